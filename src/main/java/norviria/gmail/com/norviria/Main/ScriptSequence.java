/*
 * Holds a fixed list of movement steps for a scripted scene and hands them out one at a time. The
 * constructor picks the list from the scene and stage pair, and four pairs have a list. Each Step
 * counts moves right, left, up and down, and in every list built here exactly one of the four is
 * non-zero. nextStep walks the list in order and, after its last entry, returns one all-zero idle
 * step and rewinds, so a caller polling repeatedly sees the list, an idle step, then the list
 * again.
 */
package norviria.gmail.com.norviria.Main;

import java.util.Vector;

public class ScriptSequence
{
   public enum Scene { INTRO, PARKWORKER, OUTRO }
   public enum Stage { INTRO1, INTRO2, LEVEL_3, GAME_COMPLETED }

   /**
    * Filled only in the constructor and never changed afterwards, which is why its size can be
    * cached in stepCount.
    */
   private final Vector<Step> steps;
   private final int stepCount;
   /**
    * Index of the next step nextStep returns, from 0 to stepCount.
    */
   private int position;

   /**
    * Inner, non-static class, so a Step can only be created through a ScriptSequence instance, as
    * nextStep does for the idle step.
    */
   public class Step
   {
      public final int stepsRight;
      public final int stepsLeft;
      public final int stepsUp;
      public final int stepsDown;

      public Step (int stepsRight, int stepsLeft, int stepsUp, int stepsDown)
      {
         this.stepsRight = stepsRight;
         this.stepsLeft = stepsLeft;
         this.stepsUp = stepsUp;
         this.stepsDown = stepsDown;
      }
   }

   public ScriptSequence (Scene scene, Stage stage)
   {
      steps = new Vector<>();

      // Net movement is zero: right 3+4+7=14 against left 14, and down 4+6=10 against up 10, so
      // the walker ends where it began.
      if (scene == Scene.PARKWORKER && stage == Stage.LEVEL_3)
      {
         steps.add (new Step (3, 0, 0, 0));
         steps.add (new Step (0, 0, 0, 4));
         steps.add (new Step (4, 0, 0, 0));
         steps.add (new Step (0, 0, 0, 6));
         steps.add (new Step (7, 0, 0, 0));
         steps.add (new Step (0, 0, 10, 0));
         steps.add (new Step (0, 14, 0, 0));
      }
      else if (scene == Scene.INTRO && stage == Stage.INTRO1)
      {
         // Long walk built from single-direction moves; the blank-line groups run back to back,
         // and nextStep puts no pause between them.
         steps.add (new Step (1, 0, 0, 0));

         steps.add (new Step (0, 0, 5, 0));

         steps.add (new Step (3, 0, 0, 0));
         steps.add (new Step (0, 3, 0, 0));
         steps.add (new Step (0, 0, 0, 4));

         steps.add (new Step (3, 0, 0, 0));
         steps.add (new Step (0, 0, 2, 0));
         steps.add (new Step (0, 1, 0, 0));

         steps.add (new Step (1, 0, 0, 0));
         steps.add (new Step (0, 0, 0, 3));

         steps.add (new Step (2, 0, 0, 0));
         steps.add (new Step (0, 0, 5, 0));

         steps.add (new Step (2, 0, 0, 0));
         steps.add (new Step (0, 0, 0, 1));
         steps.add (new Step (0, 0, 1, 0));
         steps.add (new Step (0, 2, 0, 0));
         steps.add (new Step (0, 0, 0, 5));

         steps.add (new Step (4, 0, 0, 0));
         steps.add (new Step (0, 0, 3, 0));

         steps.add (new Step (2, 0, 0, 0));
         steps.add (new Step (0, 0, 2, 0));
         steps.add (new Step (0, 2, 0, 0));

         steps.add (new Step (2, 0, 0, 0));
         steps.add (new Step (0, 0, 0, 4));
         steps.add (new Step (0, 1, 0, 0));
         steps.add (new Step (0, 0, 0, 1));

         steps.add (new Step (1, 0, 0, 0));
         steps.add (new Step (2, 0, 0, 0));
         steps.add (new Step (0, 0, 1, 0));

         steps.add (new Step (2, 0, 0, 0));
         steps.add (new Step (0, 0, 2, 0));
         steps.add (new Step (0, 2, 0, 0));

         steps.add (new Step (0, 0, 2, 0));
         steps.add (new Step (2, 0, 0, 0));
         steps.add (new Step (0, 2, 0, 0));
         steps.add (new Step (0, 0, 0, 2));

         steps.add (new Step (2, 0, 0, 0));
         steps.add (new Step (0, 0, 0, 3));
         steps.add (new Step (2, 0, 0, 0));
         steps.add (new Step (0, 0, 1, 0));
         steps.add (new Step (2, 0, 0, 0));
         steps.add (new Step (0, 0, 2, 0));
         steps.add (new Step (0, 2, 0, 0));
         steps.add (new Step (0, 0, 2, 0));
         steps.add (new Step (2, 0, 0, 0));
         steps.add (new Step (0, 2, 0, 0));
         steps.add (new Step (0, 0, 0, 2));

         steps.add (new Step (2, 0, 0, 0));
         steps.add (new Step (0, 0, 0, 3));
         steps.add (new Step (2, 0, 0, 0));
         steps.add (new Step (0, 0, 2, 0));
         steps.add (new Step (0, 0, 0, 1));

         steps.add (new Step (2, 0, 0, 0));
         steps.add (new Step (0, 0, 4, 0));
         steps.add (new Step (0, 0, 0, 5));

         steps.add (new Step (2, 0, 0, 0));
         steps.add (new Step (0, 0, 5, 0));
         steps.add (new Step (2, 0, 0, 0));
         steps.add (new Step (0, 0, 0, 4));
         steps.add (new Step (0, 1, 0, 0));
         steps.add (new Step (0, 0, 0, 1));

         steps.add (new Step (3, 0, 0, 0));
         steps.add (new Step (0, 0, 5, 0));
         steps.add (new Step (0, 0, 0, 2));

         steps.add (new Step (2, 0, 0, 0));
         steps.add (new Step (0, 0, 0, 2));

         steps.add (new Step (0, 1, 0, 0));
         steps.add (new Step (0, 0, 0, 1));

         steps.add (new Step (3, 0, 0, 0));
         steps.add (new Step (0, 0, 5, 0));
         steps.add (new Step (0, 0, 0, 2));

         steps.add (new Step (2, 0, 0, 0));
         steps.add (new Step (0, 0, 0, 2));

         steps.add (new Step (0, 1, 0, 0));
         steps.add (new Step (0, 0, 0, 1));

         steps.add (new Step (3, 0, 0, 0));
         steps.add (new Step (0, 0, 5, 0));
         steps.add (new Step (2, 0, 0, 0));
         steps.add (new Step (0, 0, 0, 2));
         steps.add (new Step (0, 2, 0, 0));
         steps.add (new Step (0, 0, 0, 2));

         steps.add (new Step (2, 0, 0, 0));
         steps.add (new Step (0, 0, 0, 1));

         steps.add (new Step (2, 0, 0, 0));
         steps.add (new Step (0, 0, 5, 0));
         steps.add (new Step (2, 0, 0, 0));
         steps.add (new Step (0, 0, 0, 1));
         steps.add (new Step (0, 0, 1, 0));
         steps.add (new Step (0, 2, 0, 0));
         steps.add (new Step (0, 0, 0, 5));

         steps.add (new Step (3, 0, 0, 0));
      }
      else if (scene == Scene.INTRO && stage == Stage.INTRO2)
      {
         // Left 45 then right 45, which also returns to the start.
         steps.add (new Step (0, 45, 0, 0));
         steps.add (new Step (45, 0, 0, 0));
      }
      else if (scene == Scene.OUTRO && stage == Stage.GAME_COMPLETED)
      {
         // One entry only, so repeated polling gives this move, the idle step, then this move
         // again.
         steps.add (new Step (6, 0, 0, 0));
      }

      // Any other scene and stage pair leaves the list empty; stepCount is then 0 and every
      // nextStep call returns the idle step.
      stepCount = steps.size();
      position = 0;
   }

   // Once the sequence is exhausted an empty step is returned and it starts over
   public Step nextStep ()
   {
      Step result;

      // Example with stepCount 3: calls return steps 0, 1 and 2, then the idle step with position
      // reset, then step 0 again.
      if (position < stepCount)
      {
         result = steps.get (position);
         ++position;
      }
      else
      {
         result = new Step (0, 0, 0, 0);
         position = 0;
      }

      return result;
   }

   /**
    * No bounds check: a value at or above stepCount makes the next call return the idle step and
    * rewind, while a negative value makes Vector.get throw.
    */
   public void setPosition (int position) { this.position = position; }
}
