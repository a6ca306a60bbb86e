/*
 * Robolectric tests that play level 1 on its real activity. setUp builds it, lets its help pass
 * and takes the game view with its loop stopped. Each test steers with GameHost.fling, steps the
 * game with GameHost.tick and advances the main looper with GameHost.idle. The checks read mower
 * energy, map cells, game state, the drawn end image, the stored level 2 unlock and which activity
 * starts next. Because of the Config line, the game's timers follow Robolectric's clock, so the
 * two-second hand-over and the half-second remount can be timed exactly.
 */
package norviria.gmail.com.norviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import norviria.gmail.com.norviria.Main.BaseActivity.GameStatus;
import norviria.gmail.com.norviria.Main.Level1.Level1State;
import norviria.gmail.com.norviria.Main.Level1.Level1View;
import norviria.gmail.com.norviria.Main.Level2.Level2State;
import norviria.gmail.com.norviria.Main.LevelSelection.LevelSelectionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Level 1 (job 8) on its map yard1: the player starts at (11,1) facing right, grass lies at
 * (11,3..5); walking row 12 wakes the bees of the nests at (9,10) and (12,16).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "app.", "norviria.gmail.com.norviria.Main." })
public class Level1Test
{
    private ActivityController<Level1State> controller;
    private Level1View view;

    @Before
    public void setUp() throws Exception
    {
        GameHost.setUp();
        controller = Robolectric.buildActivity(Level1State.class).setup();
        view = GameHost.afterHelp(controller.get());
    }

    @After
    public void tearDown()
    {
        controller.pause().stop().destroy();
    }

    @Test
    public void flingsSteerThePlayerWhoMowsTheLawnAndLevel2Starts()
    {
        GameHost.fling(view, -300, 0);
        GameHost.tick(view, 30);
        // Flinging left from (11,1) runs straight into the wall; thirty ticks leave the energy at
        // 110.
        assertEquals("the wall stops the player and costs energy", 110, view.getMowerEnergy());
        assertEquals(1, view.getMap()[11][3]);

        GameHost.fling(view, 300, 0);
        GameHost.tick(view, 200);
        assertEquals(GameStatus.LEVEL_COMPLETED, view.getState());
        assertEquals(2, view.getMap()[11][5]);
        assertTrue(GameHost.shows(view, R.drawable.level_cleared));

        // The delayed start lands between 1.9 s and 2 s: nothing has started after 1900 ms, and
        // 100 ms more bring the level 2 unlock and the start.
        GameHost.idle(1900);
        assertNull(GameHost.nextStarted());
        GameHost.idle(100);
        assertEquals("true", GameHost.get(controller.get(), R.string.level2));
        assertEquals(Level2State.class.getName(), GameHost.startedName(GameHost.nextStarted()));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void pushingIntoAWallUntilTheEnergyIsGoneEndsTheGame()
    {
        GameHost.fling(view, -300, 0);
        // Up to 1000 ticks; tick returns as soon as the state leaves GAME_ONGOING.
        GameHost.tick(view, 1000);
        assertEquals(GameStatus.GAME_OVER, view.getState());
        assertTrue(GameHost.shows(view, R.drawable.game_over));

        GameHost.idle(2000);
        assertEquals(LevelSelectionState.class.getName(), GameHost.startedName(GameHost.nextStarted()));
        assertTrue(controller.get().isFinishing());
        // A lost game does not store the level 2 unlock.
        assertNotEquals("true", GameHost.get(controller.get(), R.string.level2));
    }

    @Test
    public void aBeeKnocksTheMowerLooseAndItCanBeRemountedAfterHalfASecond()
    {
        // Twenty ticks moving down come before the turn to the right, so the player walks right on
        // a lower row.
        GameHost.fling(view, 0, 300);
        GameHost.tick(view, 20);
        GameHost.fling(view, 300, 0);
        // One tick at a time, at most 300, stopping at the first tick where the player state is no
        // longer "normal".
        for (int i = 0; i < 300 && "normal".equals(view.getPlayerState()); i++)
            GameHost.tick(view, 1);
        assertEquals("without_mower", view.getPlayerState());
        assertNotEquals("the nest's bee is out", -1, view.getBeePosition(2)[0]);
        assertEquals("the player bounces back", "l", view.getPlayerDirection());

        // With the player dismounted, one update must move the mower left, to a smaller x.
        int mowerX = view.getMowerPos()[0];
        view.update();
        assertTrue("the mower drives on alone", view.getMowerPos()[0] < mowerX);
        assertEquals("not picked up at once", "without_mower", view.getPlayerState());

        // 500 ms on the looper clock is enough for the remount; the next update picks the mower
        // up.
        GameHost.idle(500);
        view.update();
        assertEquals("normal", view.getPlayerState());
    }
}
