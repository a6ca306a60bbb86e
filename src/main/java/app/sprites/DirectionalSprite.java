/*
 * Moves a sprite across the tile grid toward a target cell, one axis per target. setTarget stores
 * the target, and computeTarget turns the axis with the larger gap into a pending row or column.
 * In state 1 or 2, each update has chooseDirection set one moving flag from that pending value,
 * moveStep turn the flag into a clamped velocity, and moveAndCollide plus setPosition apply it. A
 * pending value of -1 means there is nothing to reach, which isIdle reports.
 */
package app.sprites;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import app.game.core.TileMap;
import app.game.lawn.DistanceSprite;

import java.util.ArrayList;

// Sprite that steps tile by tile, one axis at a time, toward a target cell
// given through setTarget(). States 1 and 2 move the sprite, state 3 holds a
// still frame and state 0 plays the idle animation.
public class DirectionalSprite extends DistanceSprite {
    /**
     * Rows cut by a subclass: update reads row 0 for idle and held frames, row 1 for moving down
     * and row 2 for moving up.
     */
    protected ArrayList<Bitmap[]> frames;
    protected int state = 0;
    /**
     * computeTarget sets at most one of pendingRow and pendingColumn, and chooseDirection only
     * clears them.
     */
    private int pendingRow = -1;
    private int pendingColumn = -1;
    private int[] target;

    public DirectionalSprite(TileMap tm, Context context) {
        super(tm, context);
    }

    private void chooseDirection() {

        // The pixel position is rounded, then divided down to a cell; with tileSize 32, posX 95
        // gives column 2.
        int col = (int) Math.round(posX) / tileSize;
        int row = (int) Math.round(posY) / tileSize;

        // A pending row wins over a pending column. Reaching it clears the pending value and all
        // four flags. From row 5 with pendingRow 1 the sprite moves up, because moving up lowers
        // posY and so the row.
        if (pendingRow != -1)
        {
            if (row - pendingRow == 0)
            {
                pendingRow = -1;
                movingUp = false;
                movingDown = false;
                movingRight = false;
                movingLeft = false;
                return;
            }
            else if (pendingRow < row)
            {
                movingUp = true;
                movingDown = false;
                movingRight = false;
                movingLeft = false;
                return;
            }
            else
            {
                movingUp = false;
                movingDown = true;
                movingRight = false;
                movingLeft = false;
                return;
            }
        }
        else if (pendingColumn != -1)
        {
            // From column 5 with pendingColumn 2, movingLeft is set; from column 1, movingRight.
            if (col - pendingColumn == 0)
            {
                pendingColumn = -1;
                movingUp = false;
                movingDown = false;
                movingRight = false;
                movingLeft = false;
                return;
            }
            else if (pendingColumn < col)
            {
                movingUp = false;
                movingDown = false;
                movingRight = false;
                movingLeft = true;
                return;
            }
            else
            {
                movingUp = false;
                movingDown = false;
                movingRight = true;
                movingLeft = false;
                return;
            }
        }

        return;
    }

    /**
     * target[0] is a row and target[1] a column. Only the axis with the larger gap becomes
     * pending, the row on a tie. From column 2, row 5 toward {1, 4}, the row gap of 4 beats the
     * column gap of 2, so pendingRow becomes 1.
     */
    private void computeTarget(){

        int col = (int) Math.round(posX) / tileSize;
        int row = (int) Math.round(posY) / tileSize;

        int upDiff = 0;
        int downDiff = 0;
        int rightDiff = 0;
        int leftDiff = 0;

        int colDiff = 0;
        int rowDiff = 0;

        // upDiff and rightDiff hold the gap when the target has a smaller row or column, downDiff
        // and leftDiff when it has a larger one.
        if (row > target[0])
            upDiff = row - target[0];
        else if (row < target[0])
            downDiff = target[0] - row;

        if (col > target[1])
            rightDiff = col - target[1];
        else if (col < target[1])
            leftDiff = target[1] - col;

        colDiff = leftDiff + rightDiff;
        rowDiff = upDiff + downDiff;
        if (rowDiff > colDiff) //Distance to travel row is longer
        {colDiff = 0;leftDiff=0;rightDiff=0;}
        else if (rowDiff < colDiff)
        {rowDiff=0;upDiff=0;downDiff=0;}
        else{ //Equidistant
            // A tie moves along the row first. Standing on the target sets nothing, so any
            // earlier pending row or column stays in force.
            colDiff=0;leftDiff=0;rightDiff=0;
        }

        if (upDiff != 0)
        {
            // In both row branches pendingRow ends up equal to target[0]; the column branches
            // below likewise give target[1].
            pendingRow = row - upDiff;
            pendingColumn = -1;
            return;
        }
        else if (downDiff != 0)
        {
            pendingRow = row + downDiff;
            pendingColumn = -1;
            return;
        }
        else if(leftDiff!=0)
        {
            pendingColumn = col + leftDiff;
            pendingRow = -1;
            return;
        }
        else if(rightDiff!=0)
        {
            pendingColumn = col - rightDiff;
            pendingRow = -1;
            return;
        }

        return;
    }

    private void moveStep(){

        if(movingLeft)
        {
            // Speed is added on each step and clamped to maxSpeed, and the other axis is zeroed so
            // that motion stays on one axis. With no flag set, both velocities are left unchanged.
            velocityX -= speed;
            velocityY = 0;
            if(velocityX < -maxSpeed) {
                velocityX = -maxSpeed;
            }
        }
        else if(movingRight)
        {
            velocityX += speed;
            velocityY = 0;
            if(velocityX > maxSpeed){
                velocityX = maxSpeed;
            }
        }
        else if(movingUp)
        {
            velocityY -= speed;
            velocityX = 0;
            if(velocityY < -maxSpeed) {
                velocityY = -maxSpeed;
            }
        }
        else if(movingDown)
        {
            velocityY += speed;
            velocityX = 0;
            if(velocityY > maxSpeed){
                velocityY = maxSpeed;
            }
        }
        snapToGrid();
    }

    protected void loadFrames(Context context, int anim) {
        // Decode only the sheet's bounds; the sheet is 4 frames wide and
        // 3 rows tall.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inScaled = false;
        BitmapFactory.decodeResource(context.getResources(), anim, options);

        // A 128 by 96 sheet gives 32 by 32 frames.
        frameWidth = (options.outWidth) / 4;
        frameHeight = (options.outHeight) / 3;

        // The hit box is 84 percent of the frame: 26 pixels for a 32 pixel frame.
        hitWidth = (int)(frameWidth * 0.84);
        hitHeight = (int)(frameHeight * 0.84);
    }

    @Override
    public void draw(Canvas g) {
        prepareDraw();
        super.draw(g);
    }

    public void setTarget(int[] inputTarget){
        // Only computeTarget reads target, and only during this call.
        target = inputTarget;
        computeTarget();
    }
    public void setState (int newState){state = newState;}
    public int getState(){return state;}
    /**
     * This turns true as soon as the single pending axis is reached. A target that differs in both
     * row and column therefore needs a second setTarget call to cover the other axis.
     */
    public boolean isIdle(){
        return pendingColumn == -1 && pendingRow == -1;
    }

    public void update() {
        // set animation
        if(state == 2 || state == 1){

            // The flags must be set before moveStep reads them; moveAndCollide fills resolvedX and
            // resolvedY, which setPosition then applies.
            chooseDirection();
            moveStep();

            moveAndCollide(this, false);

            setPosition(resolvedX, resolvedY);
        }

        if(state == 3)
        {
            // animIndex 3 is a marker, not a row: it holds frame 0 of row 0 with duration -1 and
            // makes sure this setup runs only once per entry into state 3.
            if(animIndex!=3) {
                animIndex = 3;
                animation.setFrames(frames.get(0));
                animation.setFrameIndex(0);
                animation.setFrameDuration(-1);
            }
        }
        else if(state != 0) {
            // Moving left or right keeps whichever row was last shown; only up (row 2) and down
            // (row 1) switch rows.
            if(movingUp) {
                if(animIndex != 2) {
                    animIndex = 2;
                    animation.setFrames((frames.get(animIndex)));
                    animation.setFrameDuration(100);
                }
            }
            else if(movingDown && (animIndex != 1)) {
                animIndex = 1;
                animation.setFrames((frames.get(animIndex)));
                animation.setFrameDuration(100);
            }
        }
        else
        {
            if (animIndex != 0) {
                animIndex = 0;
                animation.setFrames(frames.get(0));
                animation.setFrameDuration(100);
            }
            // Once the idle row has played through, it rests on frame 0 with duration -1.
            if (animation.isFinished()) {
                animation.setFrameIndex(0);
                animation.setFrameDuration(-1);
            }
        }


        animation.update();
    }
}
