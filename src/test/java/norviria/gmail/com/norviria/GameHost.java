package norviria.gmail.com.norviria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;

import norviria.gmail.com.norviria.Main.BackgroundMusic;
import norviria.gmail.com.norviria.Main.GameStateManager;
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
    public static void fling(android.view.View view, float dx, float dy)
    {
        long t = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++)
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10,
                    android.view.MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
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
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString(key, value).commit();
    }

    public static String get(Activity a, int keyId)
    {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(a)
                .getString(a.getString(keyId), null);
    }

    /**
     * The game view a level activity shows, with its game loop stopped, so that only tick() runs
     * the game. The loop reads System.nanoTime(): for it (and the game's timers) to follow
     * Robolectric's clock, the test class needs
     * {@code @Config(instrumentedPackages = { "app.", "norviria.gmail.com.norviria.Main." })}.
     */
    @SuppressWarnings("unchecked")
    public static <T extends norviria.gmail.com.norviria.Main.GameView> T shownGame(Activity a) throws Exception
    {
        T view = (T) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        Field loop = norviria.gmail.com.norviria.Main.GameView.class.getDeclaredField("gameLoop");
        loop.setAccessible(true);
        norviria.gmail.com.norviria.Main.GameLoop gameLoop = (norviria.gmail.com.norviria.Main.GameLoop) loop.get(view);
        gameLoop.cancel(true);
        // Finished once its thread has left the loop and the main looper has run the result.
        while (gameLoop.getStatus() != android.os.AsyncTask.Status.FINISHED)
            shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /** Up to n times while the game is ongoing, what the game loop does: update(), then 16 ms pass. */
    public static void tick(norviria.gmail.com.norviria.Main.GameView view, int n)
    {
        for (int i = 0; i < n && view.getState() == norviria.gmail.com.norviria.Main.BaseActivity.GameStatus.GAME_ONGOING; i++)
        {
            view.update();
            idle(16);
        }
    }
}
