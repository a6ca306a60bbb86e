/*
 * Bound service that opens game screens by number. A client binds, gets this instance through
 * LocalBinder.getService, and calls goToLevel, which hands the number to launchScreen to map it to
 * one activity class and start it.
 */
package norviria.gmail.com.norviria.Main;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import norviria.gmail.com.norviria.Main.Finale.FinaleState;
import norviria.gmail.com.norviria.Main.Level1.Level1State;
import norviria.gmail.com.norviria.Main.Level2.Level2State;
import norviria.gmail.com.norviria.Main.Level3.Level3State;
import norviria.gmail.com.norviria.Main.Level4.Level4State;
import norviria.gmail.com.norviria.Main.Level5.Level5State;
import norviria.gmail.com.norviria.Main.Level6.Level6State;
import norviria.gmail.com.norviria.Main.Level7.Level7State;
import norviria.gmail.com.norviria.Main.Level8.Level8State;
import norviria.gmail.com.norviria.Main.LevelSelection.LevelSelectionState;

public class GameStateManager extends Service
{
   /**
    * Created once per service instance and returned from every onBind, so all bound clients reach
    * the same GameStateManager.
    */
   private final IBinder binder = new LocalBinder();

   public class LocalBinder extends Binder
   {
      public GameStateManager getService() { return GameStateManager.this; }
   }

   // 0 is the level selection, 1..8 the levels, 9 the finale
   private void launchScreen (int screen)
   {
      Intent intent = null;

      switch (screen)
      {
      case 0:
         intent = new Intent (this, LevelSelectionState.class);
         break;
      case 1:
         intent = new Intent (this, Level1State.class);
         break;
      case 2:
         intent = new Intent (this, Level2State.class);
         break;
      case 3:
         intent = new Intent (this, Level3State.class);
         break;
      case 4:
         intent = new Intent (this, Level4State.class);
         break;
      case 5:
         intent = new Intent (this, Level5State.class);
         break;
      case 6:
         intent = new Intent (this, Level6State.class);
         break;
      case 7:
         intent = new Intent (this, Level7State.class);
         break;
      case 8:
         intent = new Intent (this, Level8State.class);
         break;
      case 9:
         intent = new Intent (this, FinaleState.class);
         break;

      default:
         break;
      }

      // Numbers outside 0..9 fall to default and leave the intent null, so e.g. goToLevel(10)
      // starts nothing.
      if (intent == null) return;

      // Starting an activity from a Service context, which is not an Activity, requires
      // FLAG_ACTIVITY_NEW_TASK.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity (intent);
   }

   public void goToLevel (int level)
   {
      // No range check here; launchScreen ignores unknown numbers.
      launchScreen (level);
   }

   @Override public IBinder onBind (Intent intent) { return binder; }
}
