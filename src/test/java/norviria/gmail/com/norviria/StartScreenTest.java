/*
 * Tests the start screen: the view's own game loop cuts cells of the title lawn, and a press on
 * the top-right start button darkens it. Releasing on the button opens level selection, while
 * releasing off it starts nothing. The title MediaPlayer keeps playing as the same object after
 * the start screen is destroyed. A second test covers a release reported before the service
 * connects. Helpers count cut cells, send raw touch events, measure a pixel's brightness from a
 * rendering, and read BackgroundMusic's private player by reflection.
 */
package norviria.gmail.com.norviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.lang.reflect.Field;

import norviria.gmail.com.norviria.Main.BackgroundMusic;
import norviria.gmail.com.norviria.Main.LevelSelection.LevelSelectionState;
import norviria.gmail.com.norviria.Main.StartScreen.StartScreenState;
import norviria.gmail.com.norviria.Main.StartScreen.StartScreenView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 1: the writer mows the title lawn; releasing the start button opens level selection. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest
{
    @Before
    public void setUp() throws Exception
    {
        GameHost.setUp();
    }

    @Test
    public void writerMowsAndReleasingStartOpensSelectionWithTitleMusicOn() throws Exception
    {
        ActivityController<StartScreenState> controller = Robolectric.buildActivity(StartScreenState.class).setup();
        // The content view's first child is the start screen's game view.
        StartScreenView view = (StartScreenView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);

        // the view's own game loop runs its updates on a background thread
        for (int wait = 0; wait < 400 && cut(view.getMap()) < 3; wait++)
        {
            // The sleep lets the background loop run in real time, and the idle advances the main
            // looper by the same 25 ms; at most 400 rounds, about 10 seconds.
            Thread.sleep(25);
            GameHost.idle(25);
        }
        assertTrue("the writer mows cells of the title lawn", cut(view.getMap()) >= 3);

        // the start button sits in the top-right corner
        float inX = view.getWidth() - 20, inY = 20;
        // Measured before the press, as a baseline for the darker held button.
        int released = brightnessAt(view, (int) inX, (int) inY);
        touch(view, MotionEvent.ACTION_DOWN, inX, inY);
        assertTrue("the held button is drawn darker", brightnessAt(view, (int) inX, (int) inY) < released);
        // Moved 300 px left and down off the button and released there: a press that leaves the
        // button must start nothing.
        touch(view, MotionEvent.ACTION_MOVE, inX - 300, inY + 300);
        touch(view, MotionEvent.ACTION_UP, inX - 300, inY + 300);
        GameHost.idle(100);
        assertNull("a press moved off the button starts nothing", GameHost.nextStarted());
        assertFalse(controller.get().isFinishing());

        MediaPlayer music = titleMusic();
        assertTrue(music.isPlaying());
        touch(view, MotionEvent.ACTION_DOWN, inX, inY);
        touch(view, MotionEvent.ACTION_UP, inX, inY);
        GameHost.idle(100);
        assertEquals(LevelSelectionState.class.getName(), GameHost.startedName(GameHost.nextStarted()));
        assertTrue(controller.get().isFinishing());

        controller.pause().stop().destroy();
        // Same instance and still playing: destroying the start screen neither releases nor
        // restarts the music.
        assertSame("the title music carries on into the selection", music, titleMusic());
        assertTrue(music.isPlaying());
    }

    @Test
    public void startReleasedBeforeTheServiceConnectsOpensSelectionOnceConnected()
    {
        // Built step by step up to resume with no idling, so the service has not connected when
        // the release is reported.
        ActivityController<StartScreenState> controller =
                Robolectric.buildActivity(StartScreenState.class).create().start().postCreate(null).resume();
        controller.get().onValue(2); // what the view reports when the start button is released
        assertNull(GameHost.nextStarted());
        GameHost.idle(0); // the service connection
        assertEquals(LevelSelectionState.class.getName(), GameHost.startedName(GameHost.nextStarted()));
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    /**
     * Counts cells equal to 2, the value the level tests also read as a cut cell.
     */
    private static int cut(int[][] map)
    {
        int n = 0;
        for (int[] row : map)
            for (int cell : row)
                if (cell == 2)
                    n++;
        return n;
    }

    private static void touch(StartScreenView view, int action, float x, float y)
    {
        // Down time and event time are both the current uptime, and the meta state is 0.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static int brightnessAt(StartScreenView view, int x, int y)
    {
        // Draws the whole view into a new bitmap, so the colour reflects the current pressed
        // state.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        int c = shot.getPixel(x, y);
        // Sums the red, green and blue channels, giving 0 for black up to 765 for white.
        return Color.red(c) + Color.green(c) + Color.blue(c);
    }

    private static MediaPlayer titleMusic() throws Exception
    {
        // The private field is read straight off the singleton, so assertSame can compare the very
        // player object.
        Field f = BackgroundMusic.class.getDeclaredField("player");
        f.setAccessible(true);
        return (MediaPlayer) f.get(BackgroundMusic.getInstance(RuntimeEnvironment.getApplication()));
    }
}
