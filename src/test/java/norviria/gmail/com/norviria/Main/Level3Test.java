package norviria.gmail.com.norviria.Main;

import static org.junit.Assert.assertEquals;


import norviria.gmail.com.norviria.GameHost;
import norviria.gmail.com.norviria.Main.BaseActivity.GameStatus;
import norviria.gmail.com.norviria.Main.Level3.Level3State;
import norviria.gmail.com.norviria.Main.Level3.Level3View;
import norviria.gmail.com.norviria.Main.Level4.Level4State;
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
 * Level 3 on its map yard3: the player starts at (13,1) facing right, grass lies at
 * (13,3..5), the park worker starts at (3,10) and the geese stay out of the player's way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "app.", "norviria.gmail.com.norviria.Main." })
public class Level3Test
{
    private ActivityController<Level3State> controller;
    private Level3View view;

    @Before
    public void setUp() throws Exception
    {
        GameHost.setUp();
        controller = Robolectric.buildActivity(Level3State.class).setup();
        view = GameHost.afterHelp(controller.get());
    }

    @After
    public void tearDown()
    {
        controller.pause().stop().destroy();
    }

    @Test
    public void clearingTheLawnUnlocksAndStartsLevel4()
    {
        GameHost.tick(view, 100);
        assertEquals(GameStatus.LEVEL_COMPLETED, view.getState());

        GameHost.idle(2000);
        assertEquals("true", GameHost.get(controller.get(), R.string.level4));
        assertEquals(Level4State.class.getName(), GameHost.startedName(GameHost.nextStarted()));
    }

    /**
     * The player cuts (13,3) and turns back to the wall; the worker walks to the grass, stops on
     * the cut cell and, three seconds later, it is grass again and counts again.
     */
    @Test
    public void theWorkerReplantsACutCellAndTheCounterGoesUpAgain()
    {
        int tile = view.tileMap.getTileSize();
        for (int i = 0; i < 100 && view.remainingTargets == 3; i++) GameHost.tick(view, 1);
        GameHost.fling(view, -300, 0);
        for (int i = 0; i < 2000 && (view.getParkworkerPos()[0] / tile != 3 || view.getParkworkerPos()[1] / tile != 13); i++)
            GameHost.tick(view, 1);
        GameHost.tick(view, 1);
        assertEquals(2, view.getMap()[13][3]);
        assertEquals(2, view.remainingTargets);

        GameHost.tick(view, 190);
        assertEquals(1, view.getMap()[13][3]);
        assertEquals(3, view.remainingTargets);
    }
}
