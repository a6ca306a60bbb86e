/*
 * Keeps one shared, looping MediaPlayer for the title music. getInstance builds the object once
 * and rebuilds the player whenever stop() has released it, so callers get a player to use. play()
 * starts it only when LevelProgress reports music enabled. suppressNextStop arms a flag that makes
 * the next stop() clear the flag and leave the music playing.
 */
package norviria.gmail.com.norviria.Main;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import norviria.gmail.com.norviria.R;

public class BackgroundMusic
{
    private boolean pauseSuppressed;
    private MediaPlayer player;
    private static BackgroundMusic instance;
    private Context context;

    private BackgroundMusic() { }

    public static BackgroundMusic getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new BackgroundMusic();
            // Only the first caller's context is kept; play() uses it to read the music setting.
            instance.context = context;
        }
        if (instance.player == null)
        {
            instance.player = MediaPlayer.create(context, R.raw.norviria_titlescr_d);
            instance.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            instance.player.setLooping(true);
        }
        return instance;
    }

    // Keeps the music playing through the next call to stop()
    public void suppressNextStop()
    {
        pauseSuppressed = true;
    }

    public void play()
    {
        if (new LevelProgress(context).isMusicEnabled())
        {
            if (!player.isPlaying())
            {
                player.start();
            }
        }
    }

    public void stop()
    {
         if (!pauseSuppressed)
         {
             try
             {
                 if (player != null)
                 {
                     if (player.isPlaying())
                     {
                         player.stop();
                     }
                     player.release();
                     // Nulling the player makes the next getInstance create a new one; any
                     // exception from stop or release is caught and ignored.
                     player = null;
                 }
             } catch (Exception e) { }
         }
         else
         {
             // One suppressNextStop call skips exactly one stop().
             pauseSuppressed = false;
         }
    }
}
