package norviria.gmail.com.norviria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;

import norviria.gmail.com.norviria.Main.BackgroundMusic;
import norviria.gmail.com.norviria.Main.BaseActivity;
import norviria.gmail.com.norviria.Main.GameLoop;
import norviria.gmail.com.norviria.Main.GameStateManager;
import norviria.gmail.com.norviria.Main.GameView;
import norviria.gmail.com.norviria.Main.MusicPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's parts that a device gives the app: media info for MediaPlayer, and the service
 * binder for GameStateManager. Also clears the app's two music singletons between tests.
 */
public final class GameHost
{
    private GameHost() { }

    public static Application setUp() throws Exception
    {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        for (Class<?> c : new Class<?>[] { BackgroundMusic.class, MusicPlayer.class })
        {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GameStateManager.class),
                Robolectric.setupService(GameStateManager.class).onBind(null));
        return app;
    }

    /** Runs the main looper's posted work for the given time. */
    public static void idle(long millis)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A fling over the view by (dx, dy) pixels in 60 ms, as a finger gives it. */
    public static void fling(View view, float dx, float dy)
    {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10,
                    MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** The activity that the app asked to start last, or null. */
    public static Intent nextStarted()
    {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static String startedName(Intent intent)
    {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    public static void put(String key, String value)
    {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString(key, value).commit();
    }

    public static String get(Activity a, int keyId)
    {
        return PreferenceManager.getDefaultSharedPreferences(a)
                .getString(a.getString(keyId), null);
    }

    /**
     * The game view a level activity shows, with its game loop stopped, so that only tick() runs
     * the game. The loop reads System.nanoTime(): for it (and the game's timers) to follow
     * Robolectric's clock, the test class needs
     * {@code @Config(instrumentedPackages = { "app.", "norviria.gmail.com.norviria.Main." })}.
     */
    @SuppressWarnings("unchecked")
    public static <T extends GameView> T shownGame(Activity a) throws Exception
    {
        T view = (T) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        Field loop = GameView.class.getDeclaredField("gameLoop");
        loop.setAccessible(true);
        GameLoop gameLoop = (GameLoop) loop.get(view);
        gameLoop.cancel(true);
        // Finished once its thread has left the loop and the main looper has run the result.
        while (gameLoop.getStatus() != AsyncTask.Status.FINISHED)
            shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /** Sees a level show its help layout first, lets the help second pass and returns shownGame(a). */
    public static <T extends GameView> T afterHelp(Activity a) throws Exception
    {
        org.junit.Assert.assertFalse("the help layout comes first",
                ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0) instanceof GameView);
        idle(1000);
        return shownGame(a);
    }

    /** Up to n times while the game is ongoing, what the game loop does: update(), then 16 ms pass. */
    public static void tick(GameView view, int n)
    {
        for (int i = 0; i < n && view.getState() == BaseActivity.GameStatus.GAME_ONGOING; i++)
        {
            view.update();
            idle(16);
        }
    }

    /** Whether the view draws the given image centred (a pixel near its left edge matches). */
    public static boolean shows(GameView view, int drawable)
    {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inScaled = false;
        Bitmap image = BitmapFactory.decodeResource(view.getResources(), drawable, o);
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen.getPixel(view.getWidth() / 2 - image.getWidth() / 2 + 2, view.getHeight() / 2)
                == image.getPixel(2, image.getHeight() / 2);
    }
}
