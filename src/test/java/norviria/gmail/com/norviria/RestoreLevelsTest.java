/*
 * Runs one restore test once for each level class from 2 to 6, with the parameterized runner
 * giving each run its level through the constructor. A run builds the level, passes its help
 * second, plays 20 ticks and records PauseAndRestoreTest.snapshot. After a recreate the level must
 * show paused with its dialog and give the same snapshot, then continue must let it tick out of
 * the paused state.
 */
package norviria.gmail.com.norviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;

import norviria.gmail.com.norviria.Main.BaseActivity;
import norviria.gmail.com.norviria.Main.BaseActivity.GameStatus;
import norviria.gmail.com.norviria.Main.GameView;
import norviria.gmail.com.norviria.Main.Level2.Level2State;
import norviria.gmail.com.norviria.Main.Level3.Level3State;
import norviria.gmail.com.norviria.Main.Level4.Level4State;
import norviria.gmail.com.norviria.Main.Level5.Level5State;
import norviria.gmail.com.norviria.Main.Level6.Level6State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Job 17 for levels 2-6: each level's own save and restore code brings the game back paused. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(instrumentedPackages = { "app.", "norviria.gmail.com.norviria.Main." })
public class RestoreLevelsTest
{
    // "{0}" puts the level class into each run's test name.
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> levels()
    {
        return Arrays.asList(new Object[][] { { Level2State.class }, { Level3State.class }, { Level4State.class },
                { Level5State.class }, { Level6State.class } });
    }

    private final Class<? extends Activity> level;

    public RestoreLevelsTest(Class<? extends Activity> level)
    {
        this.level = level;
    }

    @Test
    public void aRecreatedLevelResumesPausedWhereItWas() throws Exception
    {
        // Without an @Before, each run resets the host itself before building its level.
        GameHost.setUp();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(level).setup();
        GameView view = GameHost.afterHelp(controller.get());
        GameHost.tick(view, 20);
        // Taken after 20 ticks, so the game has moved away from its start state.
        String before = PauseAndRestoreTest.snapshot(view);

        controller.recreate();
        BaseActivity activity = (BaseActivity) controller.get();
        view = GameHost.shownGame(activity);
        assertEquals(GameStatus.GAME_PAUSED, view.getState());
        assertTrue(activity.dialog.isShowing());
        // Equal strings mean the level's own restore code brought back every saved value.
        assertEquals(before, PauseAndRestoreTest.snapshot(view));

        activity.dialog.findViewById(R.id.continueButton).performClick();
        GameHost.tick(view, 10);
        // Ten ticks after continue, the state must no longer be paused.
        assertNotEquals("continue resumes, and the rebuilt level ticks", GameStatus.GAME_PAUSED, view.getState());
        controller.pause().stop().destroy();
    }
}
