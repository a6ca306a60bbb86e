package norviria.gmail.com.norviria.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import norviria.gmail.com.norviria.GameHost;
import norviria.gmail.com.norviria.Main.BaseActivity.GameStatus;
import norviria.gmail.com.norviria.Main.Level4.Level4State;
import norviria.gmail.com.norviria.Main.Level4.YardGameView;
import norviria.gmail.com.norviria.Main.Level5.Level5State;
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
 * Level 4 on its map yard4: the player starts at (20,1) facing up, grass lies at
 * (16..18,1), the boozer starts at (4,8) and walks down column 8 towards the grass.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "app.", "norviria.gmail.com.norviria.Main." })
public class Level4Test
{
    private ActivityController<Level4State> controller;
    private YardGameView view;

    @Before
    public void setUp() throws Exception
    {
        GameHost.setUp();
        controller = Robolectric.buildActivity(Level4State.class).setup();
        view = GameHost.afterHelp(controller.get());
    }

    @After
    public void tearDown()
    {
        controller.pause().stop().destroy();
    }

    @Test
    public void clearingTheLawnUnlocksAndStartsLevel5()
    {
        GameHost.tick(view, 100);
        assertEquals(GameStatus.LEVEL_COMPLETED, view.getState());

        GameHost.idle(2000);
        assertEquals("true", GameHost.get(controller.get(), R.string.level5));
        assertEquals(Level5State.class.getName(), GameHost.startedName(GameHost.nextStarted()));
    }

    /**
     * Along the bottom row to column 8 and up it into the boozer: he takes the mower and drives it
     * down to the bottom wall while the player walks on. Back down there, a touch takes it back.
     */
    @Test
    public void theBoozerTakesTheMowerDownTheLawnUntilATouchTakesItBack()
    {
        int tile = view.tileMap.getTileSize();
        GameHost.fling(view, 300, 0);
        for (int i = 0; i < 200 && view.mower.getX() / tile < 8; i++) GameHost.tick(view, 1);
        GameHost.fling(view, 0, -300);
        for (int i = 0; i < 300 && view.getPlayerState().equals("normal"); i++) GameHost.tick(view, 1);
        assertEquals("without_mower", view.getPlayerState());
        assertEquals("the boozer has the mower", "without_mower", view.getBoozerState());
        assertTrue(view.getBoozerPos()[1] / tile < 12);

        GameHost.tick(view, 100);
        assertEquals("he drove it down to the bottom row", 20, view.getBoozerPos()[1] / tile);
        assertEquals("without_mower", view.getBoozerState());

        GameHost.fling(view, 0, 300);
        for (int i = 0; i < 300 && view.getPlayerState().equals("without_mower"); i++) GameHost.tick(view, 1);
        assertEquals("normal", view.getPlayerState());
        assertEquals("normal", view.getBoozerState());
    }
}
