/*
 * Robolectric tests of the About screen reached from the level selection. visitAbout clicks bAbout
 * and takes the intent the selection asked to start for a result. It builds About from that
 * intent, taps its names view the given number of times and presses its back button. It then hands
 * About's result code and intent back to the selection through receiveResult, as the system would.
 * The tests then read the level preferences and the selection's tiles with LevelSelectionTest's
 * helpers.
 */
package norviria.gmail.com.norviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import norviria.gmail.com.norviria.Main.About.About;
import norviria.gmail.com.norviria.Main.LevelSelection.LevelSelectionState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** About from level selection: back returns; ten taps on the names unlock levels 2-8. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest
{
    @Before
    public void setUp() throws Exception
    {
        GameHost.setUp();
    }

    /** Opens About from the selection, taps the names, leaves by its back button; returns the result code. */
    private static int visitAbout(LevelSelectionState selection, int taps)
    {
        selection.findViewById(R.id.bAbout).performClick();
        // Robolectric records the request instead of launching it, so the test builds the About
        // activity itself from the same intent.
        ShadowActivity.IntentForResult started = shadowOf(selection).getNextStartedActivityForResult();
        assertEquals(About.class.getName(), started.intent.getComponent().getClassName());
        ActivityController<About> c = Robolectric.buildActivity(About.class, started.intent).setup();
        About about = c.get();
        View names = about.findViewById(R.id.names);
        for (int i = 0; i < taps; i++)
            names.performClick();
        about.findViewById(R.id.bBack).performClick();
        assertTrue(about.isFinishing());
        int result = shadowOf(about).getResultCode();
        c.pause().stop().destroy();
        // Delivers About's result to the selection as an activity result, after About has been
        // destroyed.
        shadowOf(selection).receiveResult(started.intent, result, shadowOf(about).getResultIntent());
        return result;
    }

    @Test
    public void tenthTapUnlocksEveryLevel()
    {
        ActivityController<LevelSelectionState> c = LevelSelectionTest.open();
        // A fresh install shows only tile 1 open: "1" marks a tile showing its own art, "0" a tile
        // showing the locked image.
        assertEquals("10000000", LevelSelectionTest.openTiles(c.get()));
        assertEquals(Activity.RESULT_OK, visitAbout(c.get(), 10));
        for (int id : new int[] { R.string.level2, R.string.level3, R.string.level4, R.string.level5,
                R.string.level6, R.string.level7, R.string.level8 })
            assertEquals("true", LevelSelectionTest.pref(LevelSelectionTest.key(id)));
        assertEquals("11111111", LevelSelectionTest.openTiles(c.get()));
        c.pause().stop().destroy();
    }

    @Test
    public void fewerThanTenTapsUnlockNothing()
    {
        ActivityController<LevelSelectionState> c = LevelSelectionTest.open();
        assertEquals(Activity.RESULT_CANCELED, visitAbout(c.get(), 9));
        // Nine taps end with RESULT_CANCELED, and the level 2 key is still unset, so pref returns
        // null.
        assertNull(LevelSelectionTest.pref(LevelSelectionTest.key(R.string.level2)));
        assertEquals("10000000", LevelSelectionTest.openTiles(c.get()));
        c.pause().stop().destroy();
    }
}
