/*
 * Plays short sound effects numbered 0 to 13, keeping one MediaPlayer field per sound. playSound
 * only queues work on a single-thread executor shared by all instances; that work stops and
 * releases the previous player for the number, creates a fresh one from the matching soundIds
 * entry and starts it, so replaying a sound cuts its earlier playback short. releaseAll stops and
 * releases every player created so far. Sound numbers link three places that must stay in step:
 * the soundIds order, the switch cases and the player fields.
 */
package norviria.gmail.com.norviria.Main;

import android.content.Context;
import android.media.MediaPlayer;

import norviria.gmail.com.norviria.R;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SoundManager
{
   /**
    * Resource ids indexed by sound number; the index order here must match the cases in playSound,
    * where the same number picks the player field.
    */
   private int[] soundIds;

   /**
    * Every playSound request runs on this one thread, in order, so two requests for the same sound
    * never replace its player at the same time.
    */
   private static final Executor SOUND_THREAD = Executors.newSingleThreadExecutor();

   /**
    * Passed to every MediaPlayer.create call on the sound thread.
    */
   private final Context context;

   /**
    * Each field holds the latest player created for one sound index, or null before its first
    * successful play; playSound replaces it on every request.
    */
   private MediaPlayer lawnPlayer;
   private MediaPlayer collisionPlayer;
   private MediaPlayer groundhogPlayer;
   private MediaPlayer beesPlayer;
   private MediaPlayer goosePlayer;
   private MediaPlayer parkworkerPlayer;
   private MediaPlayer boozerPlayer;
   private MediaPlayer dizzyPlayer;
   private MediaPlayer footballPlayer;
   private MediaPlayer crocoPlayer;
   private MediaPlayer waterPlayer;
   private MediaPlayer spiderPlayer;
   private MediaPlayer turtlePlayer;
   private MediaPlayer rainPlayer;

   public SoundManager (Context context)
   {
      this.context = context;
      // The id table has to exist before any playSound runs, since the queued work reads
      // soundIds[soundIndex].
      initSoundIds();
   }

   private void initSoundIds ()
   {
      // Post-increment fills indexes 0 to 12; the final line uses cnt unchanged, so rain lands at
      // index 13, the last of the 14 slots.
      int cnt = 0;

      // Size 14 matches the fourteen player fields and cases 0..13; a new sound needs a larger
      // array, a field, a case and a releaseAll block.
      soundIds = new int[14];
      soundIds[cnt++] = R.raw.lawn_sound;
      soundIds[cnt++] = R.raw.collision;
      soundIds[cnt++] = R.raw.groundhog;
      soundIds[cnt++] = R.raw.bees;
      soundIds[cnt++] = R.raw.goose;
      soundIds[cnt++] = R.raw.parkworker;
      soundIds[cnt++] = R.raw.boozer;
      soundIds[cnt++] = R.raw.dizzy;
      soundIds[cnt++] = R.raw.football;
      soundIds[cnt++] = R.raw.croco;
      soundIds[cnt++] = R.raw.water;
      soundIds[cnt++] = R.raw.spider;
      soundIds[cnt++] = R.raw.turtle;
      soundIds[cnt]   = R.raw.rain;
   }


   /**
    * Stops and releases each player playSound has created, skipping fields that are still null
    * because that sound was never played or its create failed.
    */
   public void releaseAll ()
   {
      if (lawnPlayer != null)
      {
         lawnPlayer.stop();
         lawnPlayer.release();
      }
      if (collisionPlayer != null)
      {
         collisionPlayer.stop();
         collisionPlayer.release();
      }
      if (groundhogPlayer != null)
      {
         groundhogPlayer.stop();
         groundhogPlayer.release();
      }
      if (beesPlayer != null)
      {
         beesPlayer.stop();
         beesPlayer.release();
      }
      if (goosePlayer != null)
      {
         goosePlayer.stop();
         goosePlayer.release();
      }
      if (parkworkerPlayer != null)
      {
         parkworkerPlayer.stop();
         parkworkerPlayer.release();
      }
      if (boozerPlayer != null)
      {
         boozerPlayer.stop();
         boozerPlayer.release();
      }
      if (dizzyPlayer != null)
      {
         dizzyPlayer.stop();
         dizzyPlayer.release();
      }
      if (footballPlayer != null)
      {
         footballPlayer.stop();
         footballPlayer.release();
      }
      if (crocoPlayer != null)
      {
         crocoPlayer.stop();
         crocoPlayer.release();
      }
      if (waterPlayer != null)
      {
         waterPlayer.stop();
         waterPlayer.release();
      }
      if (spiderPlayer != null)
      {
         spiderPlayer.stop();
         spiderPlayer.release();
      }
      if (turtlePlayer != null)
      {
         turtlePlayer.stop();
         turtlePlayer.release();
      }
      if (rainPlayer != null)
      {
         rainPlayer.stop();
         rainPlayer.release();
      }
   }


   // Restarts the given sound on a background thread, replacing any earlier instance
   public void playSound (final int soundIndex)
   {
      // MediaPlayer.create loads and prepares the sound synchronously, so it runs on the sound
      // thread instead of the caller's.
      SOUND_THREAD.execute(new Runnable() {
         // Runs later on SOUND_THREAD, one request at a time; soundIndex is final so this
         // anonymous Runnable can capture it.
         @Override public void run() {
            // Set by whichever case matched to the freshly created player; the default case
            // returns before it is read.
            MediaPlayer mp;

            try {
               // Each case repeats one pattern for its own field: stop the old player if it is
               // playing, release it, create a new one from soundIds at the same index, then start
               // it below.
               switch (soundIndex) {
                  case 0:
                     // Releasing before creating keeps at most one player per sound holding native
                     // resources, and starting a new player means the sound always plays from its
                     // beginning.
                     if (lawnPlayer != null) {
                        if (lawnPlayer.isPlaying()) {
                           lawnPlayer.stop();
                        }
                        lawnPlayer.release();
                     }
                     // MediaPlayer.create returns an already prepared player, or null on failure;
                     // null is stored in the field and the request returns without playing, so the
                     // next request for this index skips the release step.
                     lawnPlayer = MediaPlayer.create(context, soundIds[soundIndex]);
                     if (lawnPlayer != null) {
                        mp = lawnPlayer;
                     } else return;
                     break;
                  // Index 1, soundIds[1], the collision resource; same steps as index 0.
                  case 1:
                     if (collisionPlayer != null) {
                        if (collisionPlayer.isPlaying()) {
                           collisionPlayer.stop();
                        }
                        collisionPlayer.release();
                     }
                     collisionPlayer = MediaPlayer.create(context, soundIds[soundIndex]);
                     if (collisionPlayer != null) {
                        mp = collisionPlayer;
                     } else return;
                     break;
                  case 2:
                     if (groundhogPlayer != null) {
                        if (groundhogPlayer.isPlaying()) {
                           groundhogPlayer.stop();
                        }
                        groundhogPlayer.release();
                     }
                     groundhogPlayer = MediaPlayer.create(context, soundIds[soundIndex]);
                     if (groundhogPlayer != null) {
                        mp = groundhogPlayer;
                     } else return;
                     break;
                  case 3:
                     if (beesPlayer != null) {
                        if (beesPlayer.isPlaying()) {
                           beesPlayer.stop();
                        }
                        beesPlayer.release();
                     }
                     beesPlayer = MediaPlayer.create(context, soundIds[soundIndex]);
                     if (beesPlayer != null) {
                        mp = beesPlayer;
                     } else return;
                     break;
                  // Index 4, the goose resource; same steps as index 0.
                  case 4:
                     if (goosePlayer != null) {
                        if (goosePlayer.isPlaying()) {
                           goosePlayer.stop();
                        }
                        goosePlayer.release();
                     }
                     goosePlayer = MediaPlayer.create(context, soundIds[soundIndex]);
                     if (goosePlayer != null) {
                        mp = goosePlayer;
                     } else return;
                     break;
                  case 5:
                     if (parkworkerPlayer != null) {
                        if (parkworkerPlayer.isPlaying()) {
                           parkworkerPlayer.stop();
                        }
                        parkworkerPlayer.release();
                     }
                     parkworkerPlayer = MediaPlayer.create(context, soundIds[soundIndex]);
                     if (parkworkerPlayer != null) {
                        mp = parkworkerPlayer;
                     } else return;
                     break;
                  // Index 6, the boozer resource; same steps as index 0.
                  case 6:
                     if (boozerPlayer != null) {
                        if (boozerPlayer.isPlaying()) {
                           boozerPlayer.stop();
                        }
                        boozerPlayer.release();
                     }
                     boozerPlayer = MediaPlayer.create(context, soundIds[soundIndex]);
                     if (boozerPlayer != null) {
                        mp = boozerPlayer;
                     } else return;
                     break;
                  case 7:
                     if (dizzyPlayer != null) {
                        if (dizzyPlayer.isPlaying()) {
                           dizzyPlayer.stop();
                        }
                        dizzyPlayer.release();
                     }
                     dizzyPlayer = MediaPlayer.create(context, soundIds[soundIndex]);
                     if (dizzyPlayer != null) {
                        mp = dizzyPlayer;
                     } else return;
                     break;
                  // Index 8, the football resource; same steps as index 0.
                  case 8:
                     if (footballPlayer != null) {
                        if (footballPlayer.isPlaying()) {
                           footballPlayer.stop();
                        }
                        footballPlayer.release();
                     }
                     footballPlayer = MediaPlayer.create(context, soundIds[soundIndex]);
                     if (footballPlayer != null) {
                        mp = footballPlayer;
                     } else return;
                     break;
                  case 9:
                     if (crocoPlayer != null) {
                        if (crocoPlayer.isPlaying()) {
                           crocoPlayer.stop();
                        }
                        crocoPlayer.release();
                     }
                     crocoPlayer = MediaPlayer.create(context, soundIds[soundIndex]);
                     if (crocoPlayer != null) {
                        mp = crocoPlayer;
                     } else return;
                     break;
                  // Index 10, the water resource; same steps as index 0.
                  case 10:
                     if (waterPlayer != null) {
                        if (waterPlayer.isPlaying()) {
                           waterPlayer.stop();
                        }
                        waterPlayer.release();
                     }
                     waterPlayer = MediaPlayer.create(context, soundIds[soundIndex]);
                     if (waterPlayer != null) {
                        mp = waterPlayer;
                     } else return;
                     break;
                  case 11:
                     if (spiderPlayer != null) {
                        if (spiderPlayer.isPlaying()) {
                           spiderPlayer.stop();
                        }
                        spiderPlayer.release();
                     }
                     spiderPlayer = MediaPlayer.create(context, soundIds[soundIndex]);
                     if (spiderPlayer != null) {
                        mp = spiderPlayer;
                     } else return;
                     break;
                  // Index 12, the turtle resource; same steps as index 0.
                  case 12:
                     if (turtlePlayer != null) {
                        if (turtlePlayer.isPlaying()) {
                           turtlePlayer.stop();
                        }
                        turtlePlayer.release();
                     }
                     turtlePlayer = MediaPlayer.create(context, soundIds[soundIndex]);
                     if (turtlePlayer != null) {
                        mp = turtlePlayer;
                     } else return;
                     break;
                  // Index 13, the rain resource in the last slot of soundIds; the highest index
                  // handled.
                  case 13:
                     if (rainPlayer != null) {
                        if (rainPlayer.isPlaying()) {
                           rainPlayer.stop();
                        }
                        rainPlayer.release();
                     }
                     rainPlayer = MediaPlayer.create(context, soundIds[soundIndex]);
                     if (rainPlayer != null) {
                        mp = rainPlayer;
                     } else return;
                     break;
                  // Indexes outside 0..13, such as 14 or -1, return here before soundIds is read,
                  // so no player changes and nothing plays.
                  default:
                     return;
               }

               // Reached only when a case stored a non-null player, so mp is always set here; a
               // prepared player from create can start at once.
               mp.start();
            }
            catch (Exception ex) {
               ;
            }
         }
      });
   }
}
