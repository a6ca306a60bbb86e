package app.sprites;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import app.game.core.TileMap;
import app.game.lawn.DistanceSprite;

import norviria.gmail.com.norviria.R;
import norviria.gmail.com.norviria.Main.FrameAnimation;
import norviria.gmail.com.norviria.Main.Sprite.Direction;

import java.util.ArrayList;

/**
 * Patrols sideways, reversing at walls; startTurn hides it in its shell, and after more than 5
 * seconds it resumes in the stored direction.
 */
public class TurtleSprite extends DistanceSprite {

    // [0] = right, [1] = left, [2] = shell
    private ArrayList<Bitmap[]> frames;
    /**
     * Frame count per state; row i of the turtle sheet holds state i, so the sheet needs at least
     * 4 frames across and 3 rows down.
     */
    private final int[] NUM_FRAMES = { 4, 4, 1 };
    private int stateIndex;
    private Direction newDirection; // New direction after leaving shell
    private long startTime;     // Time shell started

    public TurtleSprite(TileMap tm, Context context, Direction direction) {
        super(tm, context);
        loadSprites(context, direction);
    }

    private void loadSprites(Context context, Direction direction) {
        // Step and limit are equal, so one step reaches the clamp; with tileSize 100 both are 40.
        speed = tileSize * 0.4;
        maxSpeed = tileSize * 0.4;

        frameWidth = frameHeight = tileSize;
        hitWidth = (int) (frameWidth * 0.8);
        hitHeight = (int) (frameHeight * 0.8);

        // Have the turtle patrol in the direction it is facing
        switch(direction) {
            case RIGHT:
                movingRight = true;
                movingUp = movingDown = movingLeft = false;
                break;
            // Any direction other than RIGHT starts the turtle moving left.
            default:
                movingLeft = true;
                movingUp = movingDown = movingRight = false;
                break;
        }

        try {
            Bitmap bitmapsprites = BitmapFactory.decodeResource(context.getResources(), R.drawable.turtle, decodeOptions);

            frames = new ArrayList<Bitmap[]>();

            // First index = state
            for (int i = 0; i < NUM_FRAMES.length; i++) {
                Bitmap[] bitmaps = new Bitmap[NUM_FRAMES[i]];

                // Second index = frame for that state
                for (int j = 0; j < NUM_FRAMES[i]; j++) {
                    // Frame j of state i is cut from column j, row i of the sheet.
                    bitmaps[j] = Bitmap.createBitmap(bitmapsprites, j * frameWidth, i * frameHeight, frameWidth, frameHeight);
                }
                frames.add(bitmaps);
            }
            bitmapsprites.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        animation = new FrameAnimation();
        animation.setFrameDuration(250);

        // stateIndex records which frame set is loaded, so update only swaps frames when the state
        // changes.
        if (movingLeft) {
            animation.setFrames(frames.get(1));
            stateIndex = 1;
        } else {
            animation.setFrames(frames.get(0));
            stateIndex = 0;
        }

    }

    /**
     * Moves velocityX one step toward the current heading, capped at ±maxSpeed; velocityY is always
     * zeroed, so the turtle never drifts vertically.
     */
    private void moveTurtle() {
        // Turtle scoots when moving
        // First, take the next step
        if (movingLeft) {
            velocityX -= speed;
            velocityY = 0;
            if (velocityX < -maxSpeed) {
                velocityX = -maxSpeed;
            }
        } else if (movingRight) {
            velocityX += speed;
            velocityY = 0;
            if (velocityX > maxSpeed) {
                velocityX = maxSpeed;
            }
        }

        snapToGrid();
    }

    @Override
    public void draw(Canvas canvas) {
        // Frames advance before drawing, so every draw shows the current frame.
        prepareDraw();

        super.draw(canvas);
    }

    /*
        Stops the turtle in its shell and remembers the direction to resume in
     */
    public void startTurn() {
        // Once the shell state is showing, further calls neither restart the timer nor overwrite
        // the stored direction.
        if (stateIndex != 2) {
            // If neither flag is set, RIGHT is stored.
            newDirection = movingLeft ? Direction.LEFT : Direction.RIGHT;
            movingLeft = movingRight = false;
            // Drops any partial step, so the shell stays put.
            velocityX = 0;
            startTime = System.nanoTime();
        }
    }

    // Updates the turtle
    public boolean update() {
        // Update the actual coordinates
        moveTurtle();

        // The result is treated as a wall hit and flips the heading below.
        boolean hitWall = moveAndCollide(this, false);

        setPosition(resolvedX, resolvedY);

        // Reverse direction when we hit a wall
        if (hitWall) {
            if (movingLeft) {
                movingLeft = false;
                movingRight = true;
            } else {
                movingRight = false;
                movingLeft = true;
            }
        }

        if (movingLeft) {
            if (stateIndex != 1) {
                stateIndex = 1;
                animation.setFrames(frames.get(stateIndex));
                // The shell sets the duration to -1, so walking states restore 250 ms.
                animation.setFrameDuration(250);
            }
        } else if (movingRight) {
            if (stateIndex != 0) {
                stateIndex = 0;
                animation.setFrames(frames.get(stateIndex));
                animation.setFrameDuration(250);
            }
        } else { // Shell
            if (stateIndex != 2) {
                stateIndex = 2;
                animation.setFrames(frames.get(stateIndex));
                animation.setFrameDuration(-1);
            }

            // Timer to wake up
            double elapsed = (System.nanoTime() - startTime) / (1000 * 1000);
            // Only the movement flag is set here; the next update swaps the shell frame for
            // walking frames.
            if (elapsed > 5000) {
                // Go back to scooting in the new direction
                if (newDirection == Direction.LEFT) {
                    movingLeft = true;
                }
                if (newDirection == Direction.RIGHT) {
                    movingRight = true;
                }
            }
        }

        animation.update();
        return false;
    }
}
