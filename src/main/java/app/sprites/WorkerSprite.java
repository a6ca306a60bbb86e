/*
 * Drives a worker that walks cell by cell toward an anchor cell and can switch to a planting mode.
 * In NORMAL mode, updateAnimation runs planTarget to pick the next column or row along the longer
 * axis and isAtTarget to turn it into one movement flag. It then runs applyMovement to set
 * velocity and pin the cross axis, followed by moveAndCollide and setPosition. PLANTING skips
 * movement and only shows the planting row for the last direction. capturePlantingCell records the
 * cell to plant, and setMode writes it back when planting ends.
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

public class WorkerSprite extends DistanceSprite{
    private ArrayList<Bitmap[]> frames;
    /**
     * Holds {row, col}. setAnchorCell must run before the first NORMAL update, since planTarget
     * reads it.
     */
    private int[] anchorCell;

    public enum WorkerMode{
        NORMAL, PLANTING
    }

    private WorkerMode mode = WorkerMode.NORMAL;
    private int targetX, targetY;
    /**
     * Eight sheet rows of four: rows 0 to 3 walk right, left, down, up, and rows 4 to 7 plant
     * right, left, up, down.
     */
    private final int[] frameCounts = {4,4,4,4,4,4,4,4};
    private boolean moving;
    /**
     * {row, col} of the cell to plant; before any capture it is {0, 0}.
     */
    private final int[] plantingCell = new int[2];

    public WorkerSprite(TileMap tileMap, Context context){
        super(tileMap, context);
        loadFrames(context);
    }

    private void loadFrames(Context context){
        frameWidth = frameHeight = tileSize;
        // With 64 px tiles the hit box is (int)53.76 = 53 px square.
        hitWidth = hitHeight = (int)(frameWidth * .84);
        speed = 1.5 * scale;
        maxSpeed = 1.5 * scale;
        movingRight = true;
        movingLeft = false;
        // Velocity starts at -speed while the right flag is set, so with scale 1 a first rightward
        // step brings it to 0 and the second to 1.5.
        velocityX = -speed;
        targetX = targetY = -1;
        try{
            Bitmap spritesheet = BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.parkworker, decodeOptions);
            frames = new ArrayList<>();
            for(int i=0; i<frameCounts.length; i++){
                Bitmap[] tempframes = new Bitmap[frameCounts[i]];
                for(int f=0; f<frameCounts[i]; f++){
                    tempframes[f] =
                            Bitmap.createBitmap(spritesheet, frameWidth*f, frameHeight*i, frameWidth, frameHeight);
                }
                frames.add(tempframes);
            }
            spritesheet.recycle();
        }catch(Exception e) { e.printStackTrace(); }
        animation = new FrameAnimation();
        animation.setFrames(frames.get(0));
        animation.setFrameDuration(100L);
        animIndex = 0;
    }

    // plans the next target cell toward the anchor cell, along the axis with the larger distance
    private void planTarget(){
        int row = (int)Math.round(posY)/tileSize;
        int col = (int)Math.round(posX)/tileSize;
        int span=0;
        int left, right;
        if(col > this.anchorCell[1]){
            left = col - this.anchorCell[1];
            right = 0;
        }else{
            if(col < this.anchorCell[1])
                right = this.anchorCell[1] - col;
            else
                right = 0;
            left = 0;
        }
        int up, down;
        if(row > this.anchorCell[0]){
            up = row - this.anchorCell[0];
            down = 0;
        } else if(row < this.anchorCell[0]){
            down = this.anchorCell[0] - row;
            up = 0;
        } else {
            up = 0;
            down = 0;
        }
        int horizontal = left + right;
        int vertical = up + down;
        // The longer axis wins. A worker at row 2, column 6 with anchor {5, 4} gives left 2
        // against down 3, so left is zeroed and targetY becomes 5. On a tie, including standing on
        // the anchor, no branch below assigns and the targets keep their values; isAtTarget will
        // already have cleared a reached one to -1.
        if(horizontal > vertical){
            span = right;
            up = down = 0;
        }else{
            left = 0;
            if(horizontal >= vertical)
                up = down = 0;
        }
        if(span != 0){
            targetX = col + span;
            targetY = -1;
        }else if(left != 0){
            targetX = col - left;
            targetY = -1;
        }else if(up != 0){
            targetY = row - up;
            targetX = -1;
        }else if(down != 0){
            targetY = row + down;
            targetX = -1;
        }
    }

    private void applyMovement(){
        // Speed equals maxSpeed, so each call saturates velocity along the chosen axis, and a
        // reversal takes two calls, passing through 0. The other axis is zeroed.
        if(movingLeft){
            velocityX -= speed;
            velocityY = 0;
            if(velocityX < -maxSpeed)
                velocityX = -maxSpeed;
        }else if(movingRight){
            velocityX += speed;
            velocityY = 0;
            if(velocityX > maxSpeed)
                velocityX = maxSpeed;
        }else if(movingUp){
            velocityY -= speed;
            velocityX = 0;
            if(velocityY < -maxSpeed)
                velocityY = -maxSpeed;
        }else if(movingDown){
            velocityY += speed;
            velocityX = 0;
            if(velocityY > maxSpeed)
                velocityY = maxSpeed;
        }
        snapToGrid();
    }

    @Override
    protected void snapToGrid(){
        int col = (int)Math.round(posX)/tileSize;
        int row = (int)Math.round(posY)/tileSize;
        // Pins the cross axis to the cell centre, so the worker stays on its row or column.
        // frameHeight equals tileSize, so row 3 with 64 px cells gives y = 224.
        if(movingLeft || movingRight)
            posY = row * tileSize + frameHeight/2;
        else if(movingUp || movingDown)
            posX = col * tileSize + frameWidth/2;
    }

    @Override
    public void draw(Canvas canvas){
        prepareDraw();
        super.draw(canvas);
    }

    public void setMode(WorkerMode workerMode){
        // Only a change from PLANTING to NORMAL writes value 1 at plantingCell through setCell;
        // other changes just store the mode.
        if(this.mode == WorkerMode.PLANTING && workerMode == WorkerMode.NORMAL)
            setCell(plantingCell[0], plantingCell[1],1);
        this.mode = workerMode;
    }

    public void setAnchorCell(int[] anchorCell){
        // Stores the caller's array itself, so later edits to that array move the goal.
        this.anchorCell = anchorCell;
    }

    public WorkerMode getMode(){
        return mode;
    }

    public boolean isMoving(){
        // Reports false in PLANTING even if the last NORMAL update moved.
        return mode == WorkerMode.NORMAL && moving;
    }

    public boolean capturePlantingCell(){
        // Captures only in NORMAL mode when cellAt(false) is 2. Otherwise plantingCell
        // keeps its last values.
        if(cellAt(false) == 2 && mode == WorkerMode.NORMAL){
            // Row and column come from the rounded position divided by tileSize.
            int col = (int)Math.round(posX)/tileSize;
            int row = (int)Math.round(posY)/tileSize;
            plantingCell[0] = row;
            plantingCell[1] = col;
            return true;
        }
        return false;
    }

    public void updateAnimation(){
        if(this.mode == WorkerMode.NORMAL){
            // pick the next target cell toward the anchor cell
            planTarget();
            // steer toward the planned cell
            boolean atTarget = isAtTarget();
            // move
            applyMovement();
            // isAtTarget ran before this step, so on the update that clears a reached target,
            // moving ends true whatever the collision result.
            moving = moveAndCollide(this, false);
            // A false moveAndCollide result is replaced by whether the target was reached this step.
            if(!moving)
                moving = atTarget;
            // constrain
            setPosition(resolvedX, resolvedY);
        }
        // Planting does not move the worker. The planting row follows the flags left by the last
        // NORMAL update, and with none set the current row stays.
        if(this.mode == WorkerMode.PLANTING){
            if(movingLeft){
                if(animIndex != 5){
                    animIndex = 5;
                    animation.setFrames(frames.get(5));
                }
            } else if(movingRight){
                if(animIndex != 4){
                    animIndex = 4;
                    animation.setFrames(frames.get(4));
                }
            } else if(movingUp){
                if(animIndex != 6){
                    animIndex = 6;
                    animation.setFrames(frames.get(6));
                }
            } else if(movingDown){
                if(animIndex != 7){
                    animIndex = 7;
                    animation.setFrames(frames.get(7));
                }
            }
        }else{
            if(movingLeft){
                if(animIndex != 1){
                    animIndex = 1;
                    animation.setFrames(frames.get(1));
                }
            } else if(movingRight){
                if(animIndex != 0){
                    animIndex = 0;
                    animation.setFrames(frames.get(0));
                }
            } else if(movingUp){
                if(animIndex != 3){
                    animIndex = 3;
                    animation.setFrames(frames.get(3));
                }
            } else if(movingDown){
                if(animIndex != 2){
                    animIndex = 2;
                    animation.setFrames(frames.get(2));
                }
            }
        }
        animation.update();
    }

    private boolean isAtTarget(){
        // Checks the row target first, then the column target; planTarget keeps at most one set.
        // Reaching a target clears it and all four flags and returns true, as does having no
        // target. Otherwise it sets the one flag pointing at the target and returns false.
        int col = (int)Math.round(posX)/tileSize;
        int row = (int)Math.round(posY)/tileSize;
        if(targetY != -1){
            if(row-targetY == 0){
                targetY = -1;
                movingUp = false;
                movingDown = false;
                movingLeft = false;
                movingRight = false;
                return true;
            }
            if(targetY < row){
                movingUp = true;
                movingDown = false;
            }else{
                movingUp = false;
                movingDown = true;
            }
            movingLeft = false;
            movingRight = false;
        }else if(targetX != -1){
            if(col-targetX == 0){
                targetX = -1;
                movingUp = false;
                movingDown = false;
                movingLeft = false;
                movingRight = false;
                return true;
            }
            if(targetX < col){
                movingLeft = true;
                movingRight = false;
            }else{
                movingLeft = false;
                movingRight = true;
            }
            movingUp = false;
            movingDown = false;
        }else{
            return true;
        }
        return false;
    }

}
