/*
 * Cycles a bitmap array on a timer. setFrames loads the frames and restarts the clock, update is
 * polled to advance the index once more than frameDuration milliseconds pass, and getCurrentFrame
 * returns the bitmap to draw; frames must be set before either is called.
 */
package norviria.gmail.com.norviria.Main;

import android.graphics.Bitmap;

public class FrameAnimation
{
   private Bitmap[] frames;
   private int frameIndex;
   private long lastFrameTime;
   private long frameDuration;

   private boolean finished;

   public FrameAnimation ()
   {
      finished = false;
   }

   public Bitmap getCurrentFrame () { return frames[frameIndex]; }
   public void setFrameIndex (int frameIndex) { this.frameIndex = frameIndex; }

   // A duration of -1 freezes the animation on its current frame
   public void setFrameDuration (long mils) { frameDuration = mils; }

   public void setFrames (Bitmap[] frames)
   {
      this.frames = frames;
      frameIndex = 0;
      lastFrameTime = System.nanoTime();
      finished = false;
   }

   public boolean isFinished () { return finished; }

   public void update ()
   {
      if (frameDuration == -1) return;

      // Nanoseconds to milliseconds, e.g. 50,000,000 ns elapsed gives 50 ms.
      long elapsedMils = (System.nanoTime() - lastFrameTime) / 1000000;

      if (elapsedMils > frameDuration)
      {
         ++frameIndex;
         lastFrameTime = System.nanoTime();
      }

      // Running past the last frame wraps to 0 and sets finished, which stays true until setFrames
      // is called again.
      if (frameIndex == frames.length)
      {
         frameIndex = 0;
         finished = true;
      }
   }
}
