/*
 * Robolectric tests of the finale activity. With the choreographer paused, frames come only as
 * idleInSteps moves the main looper's clock, so the scene's timing can be measured. The first test
 * runs FinaleView.update() directly to check the mowed row, then checks that the selection starts,
 * the finale finishes and the title music plays only after the fade. The second lets the scene end
 * while the activity is stopped and checks that the start waits until it is resumed and the
 * service connects. titleMusic reads BackgroundMusic's private player by reflection.
 */
package norviria.gmail.com.norviria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.Arrays;

import norviria.gmail.com.norviria.Main.BackgroundMusic;
import norviria.gmail.com.norviria.Main.Finale.FinaleState;
import norviria.gmail.com.norviria.Main.Finale.FinaleView;
import norviria.gmail.com.norviria.Main.LevelSelection.LevelSelectionState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** Job 18: the finale plays its scene, then returns to the selection with the title music. */
@RunWith(RobolectricTestRunner.class)
public class FinaleTest
{
    @Before
    public void setUp() throws Exception
    {
        GameHost.setUp();
    }

    @Test
    public void sceneRunsToItsEndThenSelectionStartsWithTitleMusic() throws Exception
    {
        // frames come only as the test moves the clock (in steps), so the fade takes its real length
        ShadowChoreographer.setPaused(true);
        ActivityController<FinaleState> controller = Robolectric.buildActivity(FinaleState.class).setup();
        FinaleState finale = controller.get();
        // The activity's content holds the FinaleView as its first child; the test calls its
        // update() directly.
        FinaleView view = (FinaleView) ((ViewGroup) finale.findViewById(android.R.id.content)).getChildAt(0);

        // the figure mows its short path: six cells to the right of its start in row 6
        for (int tick = 0; tick < 300; tick++)
            view.update();
        int[] row = view.getMap()[6];
        int[] mowed = new int[8];
        // Expected first eight cells of row 6: indices 0 to 6 hold 2 and index 7 holds 1, giving
        // {2,2,2,2,2,2,2,1}; cells past index 7 are not compared.
        Arrays.fill(mowed, 0, 7, 2);
        mowed[7] = 1;
        assertArrayEquals(mowed, Arrays.copyOf(row, 8));

        // back does nothing, and the scene is still on before its 18.5 s of fading end
        finale.onBackPressed();
        // 18 000 ms in 100 ms steps stays short of the 18.5 s end, so nothing has started yet.
        idleInSteps(18_000);
        assertNull(GameHost.nextStarted());
        assertFalse(finale.isFinishing());

        // One more second brings the total to 19 000 ms, past the end of the fade.
        idleInSteps(1_000);
        assertEquals(LevelSelectionState.class.getName(), GameHost.startedName(GameHost.nextStarted()));
        assertTrue(finale.isFinishing());
        assertTrue("the title music plays again", titleMusic().isPlaying());
        controller.pause().stop().destroy();
    }

    @Test
    public void aSceneEndingWhileStoppedReturnsToSelectionOnceBackOnScreen()
    {
        ShadowChoreographer.setPaused(true);
        ActivityController<FinaleState> controller = Robolectric.buildActivity(FinaleState.class).setup();
        controller.pause().stop();
        // 19 s pass while the activity is stopped, longer than the scene lasts.
        idleInSteps(19_000);
        assertNull("nothing starts from the stopped, unbound screen", GameHost.nextStarted());

        controller.start().resume();
        GameHost.idle(0); // the service connection
        assertEquals(LevelSelectionState.class.getName(), GameHost.startedName(GameHost.nextStarted()));
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    private static void idleInSteps(int millis)
    {
        // Rounds up to whole 100 ms steps: 150 ms runs the loop for ms = 0 and 100, so 200 ms
        // pass.
        for (int ms = 0; ms < millis; ms += 100)
            GameHost.idle(100);
    }

    private static MediaPlayer titleMusic() throws Exception
    {
        Field f = BackgroundMusic.class.getDeclaredField("player");
        f.setAccessible(true);
        return (MediaPlayer) f.get(BackgroundMusic.getInstance(RuntimeEnvironment.getApplication()));
    }
}
