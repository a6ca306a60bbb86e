/*
 * Abstract base for the game's activities, which must supply onClick; it holds a paused flag, a
 * shared dialog reference and the game status values, and provides a touch listener that darkens
 * an image button while it is pressed.
 */
package norviria.gmail.com.norviria.Main;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public abstract class BaseActivity extends Activity implements View.OnClickListener
{
   protected boolean paused;

   public AlertDialog dialog;

   public enum GameStatus { GAME_ONGOING, GAME_PAUSED, GAME_OVER, LEVEL_COMPLETED }

   // Darkens the button while it is held down
   protected class PressFeedbackListener implements View.OnTouchListener
   {
      final ImageButton button;
      public PressFeedbackListener (ImageButton button) { this.button = button; }

      @Override public boolean onTouch (View view, MotionEvent me)
      {
         // Every branch returns false, so the touch is never consumed and the view's normal click
         // handling still fires after the tint changes.
         if (me.getAction() == MotionEvent.ACTION_DOWN)
            button.setColorFilter (Color.argb (155, 0, 0, 0));
         else if (me.getAction() == MotionEvent.ACTION_UP
              ||  me.getAction() == MotionEvent.ACTION_CANCEL)
            button.setColorFilter (Color.argb (0, 0, 0, 0));
         else
            return false;

         return false;
      }
   }
}
