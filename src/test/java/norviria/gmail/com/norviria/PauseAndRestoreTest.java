/*
 * Drives level activities through Robolectric's lifecycle to check three things: the pause dialog,
 * the paused restore of a recreated level, and that no level starts after it was left during its
 * help second. Each test begins from GameHost.setUp and a Level1State controller that is already
 * set up, and levels() builds more levels around it when a test needs them. snapshot reduces a
 * GameView's saved state to one string, so a before-and-after check across a recreate is a single
 * equality; RestoreLevelsTest reuses it. With no @After, each test destroys the activities it
 * builds.
 */
package norviria.gmail.com.norviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import norviria.gmail.com.norviria.Main.BaseActivity;
import norviria.gmail.com.norviria.Main.BaseActivity.GameStatus;
import norviria.gmail.com.norviria.Main.GameView;
import norviria.gmail.com.norviria.Main.Level1.Level1State;
import norviria.gmail.com.norviria.Main.Level1.Level1View;
import norviria.gmail.com.norviria.Main.Level2.Level2State;
import norviria.gmail.com.norviria.Main.Level3.Level3State;
import norviria.gmail.com.norviria.Main.Level4.Level4State;
import norviria.gmail.com.norviria.Main.Level5.Level5State;
import norviria.gmail.com.norviria.Main.Level6.Level6State;
import norviria.gmail.com.norviria.Main.Level7.Level7State;
import norviria.gmail.com.norviria.Main.Level8.Level8State;
import norviria.gmail.com.norviria.Main.LevelSelection.LevelSelectionState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The pause dialog (job 16) and the restore of a recreated level (job 17), on level 1. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "app.", "norviria.gmail.com.norviria.Main." })
public class PauseAndRestoreTest
{
    // Rebuilt for every test; levels() puts it first, so the multi-level tests include level 1.
    private ActivityController<Level1State> controller;

    @Before
    public void setUp() throws Exception
    {
        GameHost.setUp();
        // setup() runs create, start, postCreate, resume and visible, so each test begins inside
        // the level's help second.
        controller = Robolectric.buildActivity(Level1State.class).setup();
    }

    // Uses whatever dialog the activity holds now; if none was ever made, dialog is null and this
    // throws NullPointerException.
    private static void click(BaseActivity a, int buttonId)
    {
        a.dialog.findViewById(buttonId).performClick();
    }

    @Test
    public void backPausesContinueResumesAndExitReturnsToSelection() throws Exception
    {
        Level1State activity = controller.get();
        activity.onBackPressed();
        assertNull("back does nothing during the help second", activity.dialog);
        // Idling 1000 ms lets the help second run out so the game view replaces the help screen.
        GameHost.idle(1000);
        Level1View view = GameHost.shownGame(activity);

        // Only now, with the game shown, does back pause it and open the dialog.
        activity.onBackPressed();
        assertEquals(GameStatus.GAME_PAUSED, view.getState());
        assertTrue(activity.dialog.isShowing());
        click(activity, R.id.continueButton);
        assertFalse(activity.dialog.isShowing());
        assertEquals(GameStatus.GAME_ONGOING, view.getState());

        // A lifecycle pause and resume, with the game running, brings the dialog back, so leaving
        // the app pauses the game.
        controller.pause().resume();
        assertTrue("back in front, the paused game shows the dialog", activity.dialog.isShowing());
        // Exit starts the selection and finishes this level, which is why it is destroyed by hand
        // at the end.
        click(activity, R.id.exitButton);
        assertEquals(LevelSelectionState.class.getName(), GameHost.startedName(GameHost.nextStarted()));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    /** Level 1 (the controller) and the given levels, each set up. */
    private List<ActivityController<? extends Activity>> levels(List<Class<? extends Activity>> more)
    {
        List<ActivityController<? extends Activity>> levels = new ArrayList<>();
        levels.add(controller);
        for (Class<? extends Activity> level : more)
            levels.add(Robolectric.buildActivity(level).setup());
        return levels;
    }

    /** A level left (here destroyed) during its help second is not started afterwards. */
    @Test
    public void noLevelStartsAfterItWasLeftDuringItsHelpSecond()
    {
        // All eight levels are set up inside the same help second, before any idling.
        List<ActivityController<? extends Activity>> levels = levels(Arrays.asList(Level2State.class,
                Level3State.class, Level4State.class, Level5State.class, Level6State.class, Level7State.class,
                Level8State.class));
        // Each level is destroyed before the clock passes its help second, so its pending game
        // start fires on a dead activity.
        for (ActivityController<? extends Activity> level : levels)
            level.pause().stop().destroy();
        GameHost.idle(1000);
        // The check is on the content view's first child: a GameView there would mean the level
        // started anyway.
        for (ActivityController<? extends Activity> level : levels)
            assertFalse(level.get().getClass().getSimpleName(),
                    ((ViewGroup) level.get().findViewById(android.R.id.content)).getChildAt(0) instanceof GameView);
    }

    /** Levels 1-6 restore paused: exit tapped on the pause dialog before the service connects. */
    @Test
    public void exitTappedOnARecreatedLevelBeforeTheServiceConnectsLeavesOnceConnected() throws Exception
    {
        List<ActivityController<? extends Activity>> levels = levels(Arrays.asList(Level2State.class,
                Level3State.class, Level4State.class, Level5State.class, Level6State.class));
        // Passing the help second first means every level has its game shown before its state is
        // saved.
        GameHost.idle(1000);
        for (ActivityController<? extends Activity> level : levels)
        {
            GameHost.shownGame(level.get());
            Bundle saved = new Bundle();
            // The state is saved before the teardown, as Android does, and the bundle feeds create
            // and postCreate of a fresh controller.
            level.saveInstanceState(saved).pause().stop().destroy();
            ActivityController<? extends Activity> again = Robolectric.buildActivity(level.get().getClass())
                    .create(saved).start().postCreate(saved).resume();
            // The exit is tapped before any idling, so the service has not connected; nothing may
            // start yet, as the next assertion checks.
            click((BaseActivity) again.get(), R.id.exitButton);
            assertNull(GameHost.nextStarted());
            GameHost.idle(0); // the service connection
            assertEquals(LevelSelectionState.class.getName(), GameHost.startedName(GameHost.nextStarted()));
            assertTrue(again.get().isFinishing());
            again.pause().stop().destroy();
        }
    }

    /** What a level saves: the player's and the mower's places, directions and mode, the energy, the map. */
    static String snapshot(GameView v)
    {
        // The mower's place and direction count only when the player is apart from it: "normal"
        // adds nothing, any other state adds e.g. "[x, y]" and the direction.
        String mower = "normal".equals(v.getPlayerState()) ? "" : Arrays.toString(v.getMowerPos()) + v.getMowerDirection();
        // Order: player position, direction, state, the mower part, energy, then the whole map, so
        // any one difference breaks equality.
        return Arrays.toString(v.getPlayerPos()) + v.getPlayerDirection() + v.getPlayerState() + mower
                + v.getMowerEnergy() + Arrays.deepToString(v.getMap());
    }

    private static String bees(Level1View v)
    {
        // Bees 0 to 2 are level 1's own state, beyond what snapshot covers.
        return Arrays.toString(v.getBeePosition(0)) + Arrays.toString(v.getBeePosition(1)) + Arrays.toString(v.getBeePosition(2));
    }

    @Test
    public void aRecreatedLevelResumesPausedWhereItWas() throws Exception
    {
        GameHost.idle(1000);
        Level1View view = GameHost.shownGame(controller.get());
        // 30 ticks, a fling down, 20 ticks, a fling right, then up to 300 single ticks until the
        // player's state leaves "normal", and 20 more.
        GameHost.tick(view, 30);
        GameHost.fling(view, 0, 300);
        GameHost.tick(view, 20);
        GameHost.fling(view, 300, 0);
        for (int i = 0; i < 300 && "normal".equals(view.getPlayerState()); i++)
            GameHost.tick(view, 1);
        GameHost.tick(view, 20);
        assertEquals("one cell is cut", 2, view.getMap()[11][3]);
        assertEquals("a bee knocked the mower loose", "without_mower", view.getPlayerState());
        // Recorded after the bee hit, so the restore must bring back a cut cell and a loose mower
        // together.
        String before = snapshot(view) + bees(view);

        controller.recreate();
        Level1State activity = controller.get();
        view = GameHost.shownGame(activity);
        assertEquals(GameStatus.GAME_PAUSED, view.getState());
        assertTrue(activity.dialog.isShowing());
        // Positions, map, energy and bees must match exactly: the restored game has not moved at
        // all.
        assertEquals(before, snapshot(view) + bees(view));

        click(activity, R.id.continueButton);
        // The x taken after continue must change within 10 ticks, so the restored game really runs
        // again.
        int x = view.getPlayerPos()[0];
        GameHost.tick(view, 10);
        assertNotEquals("the game goes on", x, view.getPlayerPos()[0]);
        controller.pause().stop().destroy();
    }
}
