package norviria.gmail.com.norviria.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import app.game.lawn.Mower.MowerMode;
import app.sprites.Football;

import java.lang.reflect.Field;

import norviria.gmail.com.norviria.GameHost;
import norviria.gmail.com.norviria.Main.BaseActivity.GameStatus;
import norviria.gmail.com.norviria.Main.Level5.Level5State;
import norviria.gmail.com.norviria.Main.Level5.YardView;
import norviria.gmail.com.norviria.Main.Level6.Level6State;
import norviria.gmail.com.norviria.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Level 5 on its map yard5: the player starts at (1,1) facing right, grass lies at
 * (1,3..5), the ballers pass the ball between columns 3 and 19, rows 3 to 13.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "app.", "norviria.gmail.com.norviria.Main." })
public class Level5Test
{
    private ActivityController<Level5State> controller;
    private YardView view;

    @Before
    public void setUp() throws Exception
    {
        GameHost.setUp();
        controller = Robolectric.buildActivity(Level5State.class).setup();
        view = GameHost.afterHelp(controller.get());
    }

    @After
    public void tearDown()
    {
        controller.pause().stop().destroy();
    }

    @Test
    public void flingsSteerThePlayerWhoMowsTheGrassAndLevel6Starts()
    {
        GameHost.fling(view, -300, 0);
        GameHost.tick(view, 30);
        assertEquals(3, view.remainingTargets);

        GameHost.fling(view, 300, 0);
        GameHost.tick(view, 200);
        assertEquals(GameStatus.LEVEL_COMPLETED, view.getState());
        assertTrue(GameHost.shows(view, R.drawable.level_cleared));

        GameHost.idle(2000);
        assertTrue(controller.get().isFinishing());
        assertEquals("true", GameHost.get(controller.get(), R.string.level6));
        assertEquals(Level6State.class.getName(), GameHost.startedName(GameHost.nextStarted()));
    }

    @Test
    public void theBallInFlightCostsEnergyAndTheMowerUntilHePicksItUpAgain() throws Exception
    {
        Field field = YardView.class.getDeclaredField("football");
        field.setAccessible(true);
        Football ball = (Football) field.get(view);
        // The player walks down column 1, clear of the ballers, while the ball flies.
        GameHost.fling(view, 0, 300);
        GameHost.tick(view, 40);
        view.mower.setPosition(ball.getX(), ball.getY());
        view.update();
        assertEquals(110, view.getMowerEnergy());
        assertEquals(MowerMode.WITHOUT_MOWER, view.mower.getMode());

        // Knocked back, he walks off with the mower behind him; for 500 ms he cannot take it.
        GameHost.tick(view, 25);
        assertEquals(MowerMode.WITHOUT_MOWER, view.mower.getMode());
        for (int i = 0; i < 200 && view.mower.getMode() != MowerMode.NORMAL; i++)
            GameHost.tick(view, 1);
        assertEquals(MowerMode.NORMAL, view.mower.getMode());
    }

    @Test
    public void aThrowStartsAndSpeedsUpAtTheSpritesScale() throws Exception
    {
        Field field = YardView.class.getDeclaredField("football");
        field.setAccessible(true);
        Football ball = (Football) field.get(view);
        int x = ball.getX();
        ball.launch(90, 1000);
        for (int i = 0; i < 10; i++)
            ball.update();
        // 0.2 px per update, times the scale of 2, to start with and added each update: 0.8 to 4.4
        assertEquals(26, ball.getX() - x, 1);
    }
}
