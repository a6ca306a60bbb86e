/*
 * Robolectric tests of the level selection screen, with static helpers that AboutTest also calls.
 * open builds the activity and lets the service connect, and tile and openTiles tell open tiles
 * from locked ones by comparing bitmaps. key and pref read preference strings, and playing reads a
 * music singleton's private player by reflection. level1 starts level 1 afresh to see what the
 * stored switches gave it. The tests cover tile taps before and after the service connects, the
 * music and sound switches across restarts, the quit dialog and the migration of the old
 * all_levels flag.
 */
package norviria.gmail.com.norviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Field;

import norviria.gmail.com.norviria.Main.BackgroundMusic;
import norviria.gmail.com.norviria.Main.GameView;
import norviria.gmail.com.norviria.Main.Level1.Level1State;
import norviria.gmail.com.norviria.Main.Level3.Level3State;
import norviria.gmail.com.norviria.Main.LevelSelection.LevelSelectionState;
import norviria.gmail.com.norviria.Main.MusicPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Level selection: tiles, music and sound switches, quit dialog, old-install migration. */
@RunWith(RobolectricTestRunner.class)
public class LevelSelectionTest
{
    /**
     * TILE_ART[i] is the open art of tile i+1, in the order openTiles walks the tiles.
     */
    private static final int[] TILE_ART = { R.drawable.lvl1new, R.drawable.lvl2new, R.drawable.lvl3new,
            R.drawable.lvl4new, R.drawable.lvl5new, R.drawable.lvl6new, R.drawable.lvl7new, R.drawable.lvl8new };

    @Before
    public void setUp() throws Exception
    {
        GameHost.setUp();
    }

    /**
     * GameHost.setUp registers GameStateManager's binder, and the connection is delivered on the
     * main looper; idling for zero time runs it before open returns.
     */
    static ActivityController<LevelSelectionState> open()
    {
        ActivityController<LevelSelectionState> c = Robolectric.buildActivity(LevelSelectionState.class).setup();
        GameHost.idle(0); // service connection
        return c;
    }

    static boolean shows(ImageView v, int resId)
    {
        // Compares the pixels of the shown bitmap with those of the resource's bitmap, so the
        // check fails if either drawable holds different pixels.
        return ((BitmapDrawable) v.getDrawable()).getBitmap()
                .sameAs(((BitmapDrawable) v.getContext().getDrawable(resId)).getBitmap());
    }

    static ImageView tile(Activity a, int i)
    {
        ViewGroup layer = (ViewGroup) ((ViewGroup) a.findViewById(R.id.scrollView)).getChildAt(0);
        // The scroll view's first child must hold exactly eight tile views, one per level.
        assertEquals(8, layer.getChildCount());
        return (ImageView) layer.getChildAt(i).findViewById(R.id.grid_item_image);
    }

    /** Tiles whose level image shows, "1" for open, "0" for the locked image. */
    static String openTiles(Activity a)
    {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 8; i++)
        {
            boolean open = shows(tile(a, i), TILE_ART[i]);
            // Each tile must show either its own art or the locked image; anything else fails with
            // a message naming the tile, e.g. "tile 3".
            assertTrue("tile " + (i + 1), open || shows(tile(a, i), R.drawable.lvl_locked));
            s.append(open ? '1' : '0');
        }
        return s.toString();
    }

    private static void tap(View v)
    {
        long t = SystemClock.uptimeMillis();
        // A raw down and up, 50 ms apart at (5,5), goes through the view's touch dispatch rather
        // than performClick.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    static String key(int id)
    {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String pref(String key)
    {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    private static boolean playing(Class<?> musicClass) throws Exception
    {
        Field instance = musicClass.getDeclaredField("instance"), player = musicClass.getDeclaredField("player");
        instance.setAccessible(true);
        player.setAccessible(true);
        // The singleton must already exist, since instance.get(null) is passed to player.get; a
        // null player counts as not playing.
        MediaPlayer p = (MediaPlayer) player.get(instance.get(null));
        return p != null && p.isPlaying();
    }

    /** Starts level 1 past its help screen: { the view's sound flag, level music playing }. */
    private static boolean[] level1() throws Exception
    {
        // A fresh level 1 activity per call, idled 1000 ms past its help, so the flag and the
        // music show what the stored switches gave it at start.
        ActivityController<Level1State> c = Robolectric.buildActivity(Level1State.class).setup();
        GameHost.idle(1000);
        View view = ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
        Field flag = GameView.class.getDeclaredField("playSoundFx");
        flag.setAccessible(true);
        // Index 0 is GameView's private playSoundFx, index 1 whether MusicPlayer's player is
        // playing.
        boolean[] r = { flag.getBoolean(view), playing(MusicPlayer.class) };
        c.pause().stop().destroy();
        return r;
    }

    @Test
    public void unlockedTilesStartTheirLevelLockedTilesNothing()
    {
        GameHost.put(key(R.string.level2), "true");
        GameHost.put(key(R.string.level3), "true");
        // An explicit "false" keeps level 4 locked just like a missing key, so the tiles read
        // "11100000".
        GameHost.put(key(R.string.level4), "false");
        ActivityController<LevelSelectionState> c = open();
        LevelSelectionState a = c.get();
        assertEquals("11100000", openTiles(a));

        // Index 3 is the locked level 4 tile, so the tap starts nothing; index 2 is level 3 and
        // starts Level3State.
        tap(tile(a, 3));
        assertNull(GameHost.nextStarted());
        tap(tile(a, 2));
        assertEquals(Level3State.class.getName(), GameHost.startedName(GameHost.nextStarted()));
        c.pause().resume(); // back on the screen: taps count again
        tap(tile(a, 0));
        assertEquals(Level1State.class.getName(), GameHost.startedName(GameHost.nextStarted()));
        c.pause().stop().destroy();
    }

    @Test
    public void aTileTappedBeforeTheServiceConnectsStartsItsLevelOnceConnected()
    {
        // Built without the idle that open does, so the service has not connected when the tile is
        // tapped.
        ActivityController<LevelSelectionState> c =
                Robolectric.buildActivity(LevelSelectionState.class).create().start().postCreate(null).resume();
        tap(tile(c.get(), 0));
        // The tap is held back until the connection arrives; only then does level 1 start.
        assertNull(GameHost.nextStarted());
        GameHost.idle(0); // the service connection
        assertEquals(Level1State.class.getName(), GameHost.startedName(GameHost.nextStarted()));
        c.pause().stop().destroy();
    }

    @Test
    public void musicSwitchIsKeptAndObeyedByMenuAndLevelMusic() throws Exception
    {
        ActivityController<LevelSelectionState> c = open();
        ImageView music = (ImageView) c.get().findViewById(R.id.bMusic);
        // With nothing stored, the music switch starts on and the title music plays.
        assertTrue(shows(music, R.drawable.music_on));
        assertTrue(playing(BackgroundMusic.class));
        music.performClick();
        // One click stores "false" under "music", swaps the icon and stops the title music; level
        // 1 then starts without its music.
        assertEquals("false", pref("music"));
        assertTrue(shows(music, R.drawable.music_off));
        assertFalse(playing(BackgroundMusic.class));
        c.pause().stop().destroy();
        assertFalse(level1()[1]);

        // A new selection reads the stored switch: off icon and no title music, until the click
        // turns both back on.
        c = open();
        music = (ImageView) c.get().findViewById(R.id.bMusic);
        assertTrue(shows(music, R.drawable.music_off));
        assertFalse(playing(BackgroundMusic.class));
        music.performClick();
        assertEquals("true", pref("music"));
        assertTrue(shows(music, R.drawable.music_on));
        assertTrue(playing(BackgroundMusic.class));
        c.pause().stop().destroy();
        assertTrue(level1()[1]);
    }

    @Test
    public void soundSwitchIsKeptAndPassedToTheLevels() throws Exception
    {
        ActivityController<LevelSelectionState> c = open();
        ImageView sound = (ImageView) c.get().findViewById(R.id.bSoundFx);
        // The sound switch starts on; a click stores "false" under "soundFx", and level 1's view
        // then holds playSoundFx false.
        assertTrue(shows(sound, R.drawable.sfx_on));
        sound.performClick();
        assertEquals("false", pref("soundFx"));
        assertTrue(shows(sound, R.drawable.sfx_off));
        c.pause().stop().destroy();
        assertFalse(level1()[0]);

        c = open();
        sound = (ImageView) c.get().findViewById(R.id.bSoundFx);
        assertTrue(shows(sound, R.drawable.sfx_off));
        sound.performClick();
        assertEquals("true", pref("soundFx"));
        assertTrue(shows(sound, R.drawable.sfx_on));
        c.pause().stop().destroy();
        assertTrue(level1()[0]);
    }

    @Test
    public void backAsksToQuitNoStaysYesCloses()
    {
        ActivityController<LevelSelectionState> c = open();
        LevelSelectionState a = c.get();
        // Back opens a quit dialog showing the quit image, with buttons showing no and yes.
        a.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(shows((ImageView) d.findViewById(R.id.pauseImage), R.drawable.quit));
        assertTrue(shows((ImageView) d.findViewById(R.id.continueButton), R.drawable.no));
        assertTrue(shows((ImageView) d.findViewById(R.id.exitButton), R.drawable.yes));
        // No closes the dialog and leaves the selection running; the second back followed by yes
        // closes the dialog and finishes the activity.
        d.findViewById(R.id.continueButton).performClick();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());

        a.onBackPressed();
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.exitButton).performClick();
        assertFalse(d.isShowing());
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
    }

    /** An install that had finished the game (all_levels) gets the next missing level, once. */
    @Test
    public void oldAllLevelsFlagUnlocksTheNextMissingLevel()
    {
        // With levels 2 to 6 unlocked plus all_levels, opening unlocks level 7 only, leaves level
        // 8 unset and writes "false" to all_levels; the tiles then read "11111110".
        for (int id : new int[] { R.string.level2, R.string.level3, R.string.level4, R.string.level5, R.string.level6 })
            GameHost.put(key(id), "true");
        GameHost.put(key(R.string.all_levels), "true");
        ActivityController<LevelSelectionState> c = open();
        assertEquals("true", pref(key(R.string.level7)));
        assertNull(pref(key(R.string.level8)));
        assertEquals("false", pref(key(R.string.all_levels)));
        assertEquals("11111110", openTiles(c.get()));
        c.pause().stop().destroy();
    }
}
