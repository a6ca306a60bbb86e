/*
 * Moves a sprite tile by tile across the map in one of two modes. In WANDER, each update has
 * planPath choose a row or column target toward the point given by setPath. alignToGrid turns that
 * target into one direction flag and clears the target once the sprite's cell matches it, and
 * moveInDirection accelerates along that single axis. In WITH_MOWER the sprite always heads down
 * at a higher speed. The flags then select one of five animation rows cut from one sheet: 0 right,
 * 1 left, 2 down, 3 up, and 4 for WITH_MOWER.
 */
package app.sprites;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import app.game.core.TileMap;
import app.game.lawn.DistanceSprite;

import norviria.gmail.com.norviria.Main.FrameAnimation;
import norviria.gmail.com.norviria.R;

import java.util.ArrayList;

public class Boozer extends DistanceSprite {
    private Mode mode = Mode.WANDER;
    private ArrayList<Bitmap[]> animations;
    /**
     * Five rows of four frames each; the sheet is cut into tile-sized cells, so row r starts at y
     * = r * tileSize.
     */
    private final int[] frameCounts = {4, 4, 4, 4, 4};

    /**
     * Holds the goal as {row, col}; it must be set through setPath before the first WANDER update,
     * since planPath reads it.
     */
    private int[] path;
    /**
     * -1 means no target on that axis; after planPath picks an axis it resets the other one to -1,
     * so at most one target is active.
     */
    private int targetCol = -1;
    private int targetRow = -1;
    private boolean moving;
    private int animationIndex;

    public Boozer(TileMap tileMap, Context context) {
        super(tileMap, context);
        loadFrames(context);
    }

    private void loadFrames(Context context) {
        frameWidth  = tileSize;
        frameHeight	= tileSize;
        hitWidth = hitHeight 	= (int)(frameWidth 	* 0.84);
        movingRight		= true;
        movingLeft		= false;
        acceleration	= .5  * scale;
        maxSpeed		= .5 * scale;
        moving = false;

        try {
            Bitmap[] sprite;
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.boozer, decodeOptions);

            animations = new ArrayList<>();
            for (int row = 0; row < frameCounts.length; row++) {
                sprite = new Bitmap[frameCounts[row]];
                for (int col = 0; col < frameCounts[row]; col++)
                    sprite[col] = Bitmap.createBitmap(bitmap, col * frameWidth, row * frameHeight, frameWidth, frameHeight);
                animations.add(sprite);
            }
            bitmap.recycle();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        animation = new FrameAnimation();
        animation.setFrames(animations.get(0));
        animation.setFrameDuration(100);
        animationIndex = 0;
    }

    private void alignToGrid() {
        // Cells come from the rounded position divided by tileSize, the same mapping planPath and
        // advanceIfFree use.
        int currentRow = (int)Math.round(posY) / tileSize;
        int currentCol = (int)Math.round(posX) / tileSize;
        // A column target takes precedence; the row target is examined only when no column target
        // is pending.
        if(targetCol != -1) {
            int diff = currentCol - targetCol;
            if(diff != 0) {
                if(targetCol < currentCol) {
                    movingLeft = true;
                    movingRight = false;
                }
                else {
                    movingLeft = false;
                    movingRight = true;
                }
                movingUp	= false;
                movingDown	= false;
            }
            else {
                // Reaching the target column clears it and drops every movement flag, so the
                // sprite stops until a new target is planned.
                targetCol = -1;
                movingUp	= false;
                movingDown	= false;
                movingLeft = false;
                movingRight = false;
            }
            return;
        }
        if(targetRow == -1)
            return;
        int diff = currentRow - targetRow;
        if(diff != 0) {
            if(targetRow < currentRow) {
                movingDown	= false;
                movingUp	= true;
            }
            else {
                movingDown	= true;
                movingUp	= false;
            }
            movingLeft		= false;
            movingRight		= false;
        }
        else {
            targetRow = -1;
            movingUp	= false;
            movingDown	= false;
            movingLeft = false;
            movingRight = false;
        }
    }

    // picks the axis with the larger distance to the path point; equal distances pick none
    private void planPath() {
        int currentRow	= (int)Math.round(posY) / tileSize;
        int currentCol	= (int)Math.round(posX) / tileSize;
        int right 	= 0;
        int left 	= 0;
        int up		= 0;
        int down	= 0;
        // Example: at row 2, col 5 with path {4, 5}, the horizontal distance is 0 and the vertical
        // one is 2, so targetRow becomes 4. With path {4, 7} both are 2, no new target is set, and
        // the previous targets stay in place.
        if(currentCol > path[1]) left	= currentCol 	- path[1];
        else if(currentCol < path[1]) right = path[1] 		- currentCol;
        if(currentRow > path[0]) up     = currentRow    - path[0];
        else if(currentRow < path[0]) down 	= path[0] 		- currentRow;
        int horizontal = right + left;
        int vertical = up + down;
        if(horizontal > vertical) {
            up    = 0;
            down  = 0;
        }
        else if(horizontal < vertical) {
            right   = 0;
            left    = 0;
        }
        else {
            right = 0;
            left  = 0;
            up   = 0;
            down = 0;
        }
        // Only the first nonzero direction is used; picking one axis resets the other axis's
        // target to -1.
        if(right != 0) {
            targetCol = currentCol + right;
            targetRow = -1;
        }
        else if(left != 0) {
            targetCol = currentCol - left;
            targetRow = -1;
        }
        else if(up != 0) {
            targetRow = currentRow - up;
            targetCol = -1;
        }
        else if(down != 0) {
            targetRow = currentRow + down;
            targetCol = -1;
        }
    }

    private void moveInDirection() {
        // Flags are checked in the order left, right, up, down, and the cross-axis velocity is
        // zeroed so motion stays on one axis.
        if (movingLeft) {
            velocityX -= acceleration;
            velocityY = 0;
            if (velocityX < -maxSpeed)
                velocityX = -maxSpeed;
        }
        else if (movingRight) {
            velocityX += acceleration;
            velocityY = 0;
            if (velocityX > maxSpeed)
                velocityX = maxSpeed;
        }
        else if (movingUp) {
            velocityY -= acceleration;
            velocityX = 0;
            if (velocityY < -maxSpeed)
                velocityY = -maxSpeed;
        }
        else if (movingDown) {
            velocityY += acceleration;
            velocityX = 0;
            if (velocityY > maxSpeed)
                velocityY = maxSpeed;
        }
        // snapToGrid runs on every call, even when no flag is set.
        snapToGrid();
    }

    @Override
    public void draw(Canvas g) {
        prepareDraw();
        super.draw(g);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setPath(int[] path) {
        this.path = path;
    }

    public Mode getMode() {
        return mode;
    }

    public boolean isMoving() {
        return moving;
    }

    // turns a tile of type 1 under the sprite into type 2
    public boolean advanceIfFree() {
        if(cellAt(false) == 1) {
            int row = (int)Math.round(posY) / tileSize;
            int col = (int)Math.round(posX) / tileSize;
            setCell(row, col, 2);
            return true;
        }
        return false;
    }

    public void update()  {
        // moving is recomputed every update from the value moveAndCollide returns.
        moving = false;
        if(mode == Mode.WANDER) {
            // With acceleration at 0.5 * scale, wandering reaches this top speed in two updates.
            maxSpeed = 1.0 * scale;
            planPath();
            alignToGrid();
        }
        else {
            movingUp 	= false;
            movingRight = false;
            movingLeft 	= false;
            movingDown	= true;
            maxSpeed    = 3.5 * scale;
        }
        moveInDirection();
        moving = moveAndCollide(this, true);
        setPosition(resolvedX, resolvedY);
        // setFrames is called only when the row changes; when no flag is set, the last row keeps
        // playing.
        if(mode == Mode.WANDER) {
            if(movingLeft) {
                if(animationIndex != 1) {
                    animationIndex = 1;
                    animation.setFrames(animations.get(animationIndex));
                }
            }
            else if(movingRight) {
                if(animationIndex != 0) {
                    animationIndex = 0;
                    animation.setFrames(animations.get(animationIndex));
                }
            }
            else if(movingUp) {
                if(animationIndex != 3) {
                    animationIndex = 3;
                    animation.setFrames(animations.get(animationIndex));
                }
            }
            else if(movingDown) {
                if(animationIndex != 2) {
                    animationIndex = 2;
                    animation.setFrames(animations.get(animationIndex));
                }
            }
        }
        else {
            if(animationIndex != 4) {
                animationIndex = 4;
                animation.setFrames(animations.get(animationIndex));
                // No WANDER branch restores the duration of 100, so this value stays after the
                // mode switches back.
                animation.setFrameDuration(200);
            }
        }
        animation.update();
    }

    public enum Mode { WANDER, WITH_MOWER }
}
