/*
 * Robolectric tests that clear level 8 through its real activity and check where the game goes
 * next. That depends on the stored all_levels flag: a first clear sets it and starts the finale,
 * while a clear with the flag already true starts the level selection. clearLevel waits 1000 ms
 * past the help and flings the player left. It then calls update() at most 200 times until the
 * state leaves GAME_ONGOING, and waits 2000 ms for the delayed finish.
 */
package norviria.gmail.com.norviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import norviria.gmail.com.norviria.Main.BaseActivity.GameStatus;
import norviria.gmail.com.norviria.Main.Finale.FinaleState;
import norviria.gmail.com.norviria.Main.Level8.Level8GameView;
import norviria.gmail.com.norviria.Main.Level8.Level8State;
import norviria.gmail.com.norviria.Main.LevelSelection.LevelSelectionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Level 8 is played to its end, which leads to the finale the first time only. */
@RunWith(RobolectricTestRunner.class)
public class Level8Test
{
    private ActivityController<Level8State> controller;

    @Before
    public void setUp() throws Exception
    {
        GameHost.setUp();
    }

    @After
    public void tearDown()
    {
        // controller stays null when a test fails before clearLevel builds the activity.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Starts level 8, flings the player (facing the right wall) left over the grass and clears it. */
    private void clearLevel()
    {
        controller = Robolectric.buildActivity(Level8State.class).setup();
        GameHost.idle(1000);
        Level8GameView view = (Level8GameView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        GameHost.fling(view, -300, 0);
        for (int i = 0; i < 200 && view.getState() == GameStatus.GAME_ONGOING; i++) view.update();
        assertEquals(GameStatus.LEVEL_COMPLETED, view.getState());
        GameHost.idle(2000);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void firstClearMarksAllLevelsAndStartsTheFinale()
    {
        clearLevel();
        assertEquals("true", GameHost.get(controller.get(), R.string.all_levels));
        assertEquals(FinaleState.class.getName(), GameHost.startedName(GameHost.nextStarted()));
    }

    @Test
    public void laterClearReturnsToTheSelection()
    {
        // Written before the activity is built, so the flag is already stored when level 8 is
        // cleared.
        GameHost.put("all_levels", "true");
        clearLevel();
        assertEquals(LevelSelectionState.class.getName(), GameHost.startedName(GameHost.nextStarted()));
    }
}
