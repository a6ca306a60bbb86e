/*
 * Drives the game at a fixed rate on an AsyncTask background thread. doInBackground counts elapsed
 * time in 1/60-second ticks, calls gameView.update() on that thread and requests redraws through
 * publishProgress so invalidate runs on the UI thread. It loops until the task is cancelled; start
 * calls execute, which AsyncTask allows once per instance.
 */
package norviria.gmail.com.norviria.Main;

import android.os.AsyncTask;

public class GameLoop extends AsyncTask<Void, Void, Void>
{
   private final GameView gameView;
   private boolean running;

   public GameLoop (GameView gv) { gameView = gv; running = false; }

   // Updates and redraws the view at roughly 60 ticks per second until cancelled
   @Override protected Void doInBackground (Void... params)
   {
      double nanoSecondsPerTick = 16666666;

      long lastTime = System.nanoTime();
      double delta = 0;
      double drawDelta = 0;

      while (!isCancelled())
      {
         long now = System.nanoTime();
         // E.g. 33,333,332 ns since the last pass adds 2 ticks; only one update and one redraw run
         // per pass, and the remainder carries over to later passes.
         double elapsedTicks = (now - lastTime) / nanoSecondsPerTick;
         delta += elapsedTicks;
         drawDelta += elapsedTicks;

         if (delta >= 1)
         {
            gameView.update();
            --delta;
         }

         if (drawDelta >= 1)
         {
            publishProgress();
            --drawDelta;
         }

         lastTime = now;
      }

      return null;
   }

   public boolean isRunning () { return running; }

   @Override protected void onProgressUpdate (Void... voids)
   {
      gameView.invalidate();
   }

   public void start (Void... params) { execute (params); running = true; }
}
