package norviria.gmail.com.norviria.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import norviria.gmail.com.norviria.GameHost;
import norviria.gmail.com.norviria.Main.BaseActivity.GameStatus;
import norviria.gmail.com.norviria.Main.Level2.Level2Game;
import norviria.gmail.com.norviria.Main.Level2.Level2State;
import norviria.gmail.com.norviria.Main.Level3.Level3State;
import norviria.gmail.com.norviria.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Level 2 on its map yard2: the player starts at (1,1) facing right, grass lies at
 * (1,3..5), the open box spans rows 1..3 and columns 1..5.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "app.", "norviria.gmail.com.norviria.Main." })
public class Level2Test
{
    @Before
    public void setUp() throws Exception
    {
        GameHost.setUp();
    }

    /**
     * The groundhog that pops up on one of the grass cells turns the player up or down; flings
     * bring him back onto row 1 heading right, and the camera follows him.
     */
    @Test
    public void groundhogsTurnThePlayerFlingsSteerHimBackAndClearingStartsLevel3() throws Exception
    {
        ActivityController<Level2State> controller = Robolectric.buildActivity(Level2State.class).setup();
        Level2Game view = GameHost.afterHelp(controller.get());
        int tile = view.tileMap.getTileSize();
        boolean turned = false;
        for (int i = 0; i < 300 && view.getState() == GameStatus.GAME_ONGOING; i++)
        {
            if (view.mower.getY() / tile > 1)
                GameHost.fling(view, 0, -300);
            else if (!view.mower.movingRight)
                GameHost.fling(view, 300, 0);
            GameHost.tick(view, 1);
            turned |= !view.mower.movingRight;
        }
        assertTrue("a groundhog turned the player", turned);
        assertEquals(GameStatus.LEVEL_COMPLETED, view.getState());
        assertTrue("the camera followed the player right", view.tileMap.getX() < 0);

        GameHost.idle(2000);
        assertEquals("true", GameHost.get(controller.get(), R.string.level3));
        assertEquals(Level3State.class.getName(), GameHost.startedName(GameHost.nextStarted()));
        controller.pause().stop().destroy();
    }
}
