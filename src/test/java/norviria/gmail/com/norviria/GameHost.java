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
}
