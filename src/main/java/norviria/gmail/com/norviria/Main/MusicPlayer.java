/*
 * Lazily created singleton owning one looping MediaPlayer for the main music track. getInstance
 * keeps the context from its first call and rebuilds the player whenever stop has released it.
 * playIfEnabled needs that player, so after stop the instance must be fetched again through
 * getInstance before playing.
 */
package norviria.gmail.com.norviria.Main;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import norviria.gmail.com.norviria.R;

public class MusicPlayer
{
   private static MusicPlayer instance = null;

   private MediaPlayer player;
   private Context context;
   private boolean suppressStop;

   private MusicPlayer() { }

   public static MusicPlayer getInstance (Context context)
   {
      if (instance == null)
      {
         instance = new MusicPlayer();
         instance.context = context;
      }

      if (instance.player == null)
      {
         instance.player = MediaPlayer
                           .create (context, R.raw.norviria_main);

         instance.player.setAudioStreamType (AudioManager.STREAM_MUSIC);
         instance.player.setLooping (true);
      }

      return instance;
   }

   // Makes the next call to stop() do nothing
   public void skipNextStop () { suppressStop = true; }

   public void playIfEnabled ()
   {
      if (new LevelProgress (context).isMusicEnabled() && !player.isPlaying())
         player.start();
   }

   public void stop ()
   {
      try
      {
         // skipNextStop makes exactly one stop call a no-op, clearing the flag so the following
         // stop releases as usual.
         if (!suppressStop)
         {
            if (player != null)
            {
               if (player.isPlaying()) player.stop();
               player.release();
               // Nulling the field is what lets the next getInstance create a fresh player.
               player = null;
            }
         }
         else suppressStop = false;
      }
      catch (Exception ex) { }
   }
}
