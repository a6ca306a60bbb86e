/*
 * Drives a sprite one tile target at a time from a script of steps. planTarget reads the next step
 * and turns it into a target column or row relative to the sprite's current cell, chooseDirection
 * compares the current cell with that target and sets exactly one movement flag or clears them all
 * once the cell matches, and moveStep turns those flags into velocity. The -1 sentinels in
 * targetRow and targetColumn are the state the first two share: a column target is always handled
 * before a row target, and finished is raised once the script yields a step with no movement.
 */
package app.game.lawn;

import android.content.Context;
import android.graphics.Canvas;

import app.game.core.TileMap;
import norviria.gmail.com.norviria.Main.ScriptSequence;
import norviria.gmail.com.norviria.Main.Sprite;

/**
 * Base class for sprites that follow a {@link ScriptSequence} on a tile grid.
 */
public abstract class GridMover extends Sprite {

    /**
     * Only written in this class: true once the current target cell matches or a step had no
     * movement, false while travelling toward a target.
     */
    protected boolean reachedTarget;
    /**
     * Set only by planTarget on a step whose four counts are all zero, and never cleared in this
     * class.
     */
    protected boolean finished;
    /**
     * -1 means no target on that axis.
     */
    private int targetRow = -1;
    private int targetColumn = -1;
    /**
     * planTarget calls nextStep on it, so it must be set through the constructor or setScript
     * before planTarget runs.
     */
    private ScriptSequence script;

    public GridMover(TileMap tileMap, Context context, ScriptSequence script) {
        super(tileMap, context);
        this.script = script;
    }

    /**
     * Update and draw the sprite.
     */
    @Override
    public void draw(Canvas canvas) {
        prepareDraw();
        super.draw(canvas);
    }

    /**
     * A target already planned is kept, so the sprite finishes it before steps come from the new
     * script.
     */
    public void setScript(ScriptSequence script) {
        this.script = script;
    }

    protected void chooseDirection() {
        // Cell from position: posX 130.4 with tileSize 32 rounds to 130, giving column 4.
        int row = (int) Math.round(this.posY) / tileSize;
        int col = (int) Math.round(this.posX) / tileSize;

        // Moving horizontally.
        if (targetColumn != -1) {
            if (col - targetColumn != 0) {
                reachedTarget = false;
                // For example, column 4 with targetColumn 2 sets movingLeft.
                if (targetColumn < col) {
                    movingLeft = true;
                    movingRight = false;
                } else {
                    movingLeft = false;
                    movingRight = true;
                }
                movingUp = false;
                movingDown = false;
            } else {
                reachedTarget = true;
                targetColumn = -1;
                movingLeft = false;
                movingRight = false;
                movingUp = false;
                movingDown = false;
            }
            // Moving vertically.
        } else {
            // With no target on either axis the flags are left exactly as they were.
            if (targetRow == -1) {
                return;
            }
            if (row - targetRow != 0) {
                reachedTarget = false;
                if (targetRow < row) {
                    movingUp = true;
                    movingDown = false;
                } else {
                    movingUp = false;
                    movingDown = true;
                }
                movingLeft = false;
                movingRight = false;
            } else {
                reachedTarget = true;
                targetRow = -1;
                movingLeft = false;
                movingRight = false;
                movingUp = false;
                movingDown = false;
            }
        }
    }

    protected void planTarget() {
        int row = (int) Math.round(this.posY) / tileSize;
        int col = (int) Math.round(this.posX) / tileSize;

        // The first nonzero count wins in the order right, left, up, down, and only one target is
        // set per call.
        ScriptSequence.Step step = script.nextStep();
        if (step.stepsRight != 0) {
            targetColumn = col + step.stepsRight;
            return;
        }

        if (step.stepsLeft != 0) {
            // Leftward targets are clamped at column 0, e.g. column 4 with stepsLeft 6 gives -2,
            // stored as 0.
            targetColumn = col - step.stepsLeft;
            if (targetColumn < 0) {
                targetColumn = 0;
            }
            return;
        }

        if (step.stepsUp != 0) {
            targetRow = row - step.stepsUp;
            return;
        }

        if (step.stepsDown != 0) {
            targetRow = row + step.stepsDown;
            return;
        }

        // A step with all four counts zero ends the script.
        reachedTarget = true;
        finished = true;
    }

    /**
     * Speeds up along one axis by speed per call, capped at maxSpeed, and zeroes the other axis.
     * With no direction set, velocity is kept and snapToGrid() still runs.
     */
    protected void moveStep() {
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
        } else if (movingUp) {
            velocityY -= speed;
            velocityX = 0;
            if (velocityY < -maxSpeed) {
                velocityY = -maxSpeed;
            }
        } else if (movingDown) {
            velocityY += speed;
            velocityX = 0;
            if (velocityY > maxSpeed) {
                velocityY = maxSpeed;
            }
        }
        snapToGrid();
    }

}
