/*
 * Drives an enemy that chases the mower cell by cell on the tile grid. Each update measures the
 * distance to the mower. Chasing switches on below detectRadius, and off beyond chaseRadius or
 * when moveAndCollide returns true. While chasing, chooseNextCell picks a target column or row
 * along the longer axis, chooseDirection turns it into one movement flag, and moveAlongDirection
 * sets velocity and pins the cross axis to the cell centre. The flags then select the animation
 * row: 0 right, 1 left, 2 down, 3 up.
 */
package app.sprites;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import app.game.core.TileMap;
import app.game.lawn.DistanceSprite;
import app.game.lawn.Mower;
import norviria.gmail.com.norviria.Main.FrameAnimation;
import norviria.gmail.com.norviria.Main.Sprite;
import norviria.gmail.com.norviria.R;

import java.util.ArrayList;

public class SpiderSprite extends DistanceSprite {
    private ArrayList<Bitmap[]> frames;
    /**
     * Four sheet rows of three frames each; measureSprite divides the sheet width by the first
     * count and its height by 4.
     */
    private final int[] frameCounts = {3,3,3,3};
    /**
     * Both radii are multiplied by scale in setup, so detection starts below 150*scale and the
     * chase only drops beyond 200*scale.
     */
    private double detectRadius = 150;
    private double chaseRadius = 200;
    private boolean chasing = false;
    private final Mower target;
    /**
     * A column (targetX) or row (targetY) index to walk to; -1 means no target on that axis.
     */
    private int targetX = -1, targetY = -1;

    public SpiderSprite(TileMap tm, Mower mower, Context context, Sprite.Direction direction, double speed){
        super(tm, context);
        target = mower;
        setup(context, direction, speed);
    }

    private void measureSprite(Context context){
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        o.inScaled = false;
        BitmapFactory.decodeResource(context.getResources(), R.drawable.spider, o);
        frameWidth = o.outWidth / frameCounts[0];
        frameHeight = o.outHeight / 4;
        hitWidth = (int)(frameWidth * .69);
        hitHeight = (int)(frameHeight * .62);
    }

    private void setup(Context context, Sprite.Direction direction, double speed){
        detectRadius *= scale;
        chaseRadius  *= scale;
        // speed and maxSpeed are equal, so one acceleration step in moveAlongDirection reaches
        // full speed.
        this.speed = maxSpeed = speed * scale;
        measureSprite(context);
        switch(direction){
            case RIGHT:
                movingRight=true; movingLeft=false; movingUp=false; movingDown=false;
                break;
            case UP:
                movingUp=true; movingLeft=false; movingRight=false; movingDown=false;
                break;
            case DOWN:
                movingDown=true; movingLeft=false; movingRight=false; movingUp=false;
                break;
            // LEFT and any other direction fall here.
            default:
                movingLeft=true; movingRight=false; movingUp=false; movingDown=false;
                break;
        }
        try{
            Bitmap spritesheet = BitmapFactory.decodeResource(context.getResources(), R.drawable.spider, decodeOptions);
            frames = new ArrayList<>();
            for(int f=0; f<frameCounts.length; f++){
                Bitmap[] temp = new Bitmap[frameCounts[f]];
                for(int i=0; i<frameCounts[f]; i++)
                    temp[i] = Bitmap.createBitmap(spritesheet, frameWidth*i, frameHeight*f, frameWidth, frameHeight);
                frames.add(temp);
            }
            spritesheet.recycle();
        }catch(Exception e){ e.printStackTrace(); }

        animation = new FrameAnimation();
        if(movingLeft){
            animation.setFrames(frames.get(1));
            animIndex = 1;
        }else if(movingRight){
            animation.setFrames(frames.get(0));
            animIndex = 0;
        }else if(movingUp){
            animation.setFrames(frames.get(3));
            animIndex = 3;
        }else{
            animation.setFrames(frames.get(2));
            animIndex = 2;
        }
        animation.setFrameIndex(0);
        animation.setFrameDuration(-1L);
    }

    /**
     * A horizontal target takes priority: the left or right flag is set until the spider's column
     * equals targetX, then the target is cleared and all four flags end false. Without one,
     * targetY sets up or down and clears the horizontal flags. With neither target, the flags are
     * left as they were.
     */
    private void chooseDirection(){
        int row = (int)Math.round(posY)/tileSize;
        int col = (int)Math.round(posX)/tileSize;
        if(targetX != -1){
            if(col-targetX != 0){
                if(targetX < col){
                    movingLeft = true;
                    movingRight = false;
                }else{
                    movingLeft = false;
                    movingRight = true;
                }
            }else{
                targetX = -1;
                movingLeft = false;
                movingRight = false;
            }
        }else{
            if(targetY == -1)
                return;
            if(row-targetY != 0){
                if(targetY < row){
                    movingDown = false;
                    movingUp = true;
                }else{
                    movingDown = true;
                    movingUp = false;
                }
                movingLeft = false;
                movingRight = false;
                return;
            }
            targetY = -1;
            movingLeft = false;
            movingRight = false;
        }
        movingUp = false;
        movingDown = false;
    }

    // plans the next target cell toward the mower, along the axis with the larger distance
    private void chooseNextCell(){
        // the target's cell
        int targetRow = Math.round(target.getY())/tileSize;
        int targetCol = Math.round(target.getX())/tileSize;
        // own cell
        int row = (int)Math.round(posY)/tileSize;
        int col = (int)Math.round(posX)/tileSize;
        int span=0;
        int left, right;
        if(col > targetCol) {
            left = col - targetCol;
            right = 0;
        }else{
            if(col < targetCol)
                right = targetCol - col;
            else
                right = 0;
            left = 0;
        }
        int up, down;
        if(row > targetRow) {
            up = row - targetRow;
            down = 0;
        }else if(row < targetRow) {
            down = targetRow - row;
            up = 0;
        }else{
            up = 0;
            down = 0;
        }
        // The longer axis wins. A spider at column 5, row 2 with the mower at column 8, row 4
        // gives right 3 against down 2, so span is 3 and targetX becomes 8. When vertical is
        // longer, only left is zeroed and right goes unused. On a tie, including standing in the
        // mower's cell, no branch below assigns, so targetX and targetY keep their previous
        // values.
        if(left + right > up + down){
            span = right;
            up = down = 0;
        }else if(left + right < up + down){
            left = 0;
        }else{
            up = left = down = 0;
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

    private void moveAlongDirection(){
        // Velocity moves by speed per call and is clamped to maxSpeed. Because the two are equal,
        // reversing from +maxSpeed reaches 0 on one call and -maxSpeed on the next. The other axis
        // is zeroed, keeping motion on one axis.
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
        // Pins the coordinate across the direction of travel to its cell centre: with 64 px tiles,
        // a spider moving left in row 3 gets y = 224. With no flag set, nothing changes.
        int col = (int)Math.round(posX)/tileSize;
        int row = (int)Math.round(posY)/tileSize;
        if(movingLeft || movingRight)
            posY = row * tileSize + tileSize/2;
        else if(movingUp || movingDown)
            posX = col * tileSize + tileSize/2;
    }

    @Override
    public void draw(Canvas canvas){
        prepareDraw();
        super.draw(canvas);
    }

    public void update(){
        // Between detectRadius and chaseRadius the chasing flag keeps its last value, so at 170
        // with scale 1 a chasing spider continues and an idle one stays idle.
        double dist = distanceTo(target.getX(), target.getY());
        // hysteresis
        if(!chasing && dist < detectRadius)
            chasing = true;
        else if(chasing && dist > chaseRadius)
            chasing = false;
        // move + animate
        if(chasing){
            chooseNextCell();
            chooseDirection();
            moveAlongDirection();
        }else{
            velocityX = velocityY = 0;
        }
        // Also runs for idle spiders, where velocity is zero; moving flags left over from the
        // chase still decide which axis is pinned.
        snapToGrid();
        // A true moveAndCollide result ends the chase. It restarts once the mower is within detectRadius
        // again.
        if(moveAndCollide(this, avoidWalls))
            chasing = false;
        setPosition(resolvedX, resolvedY);
        // Swaps the frame set only when the direction row changes, so the animation keeps its
        // place while heading the same way; the stop branch resets to frame 0 with duration -1.
        if(chasing){
            animation.setFrameDuration(25L);
            if(movingLeft){
                if(animIndex != 1){
                    animIndex = 1;
                    animation.setFrames(frames.get(1));
                }
            }else if(movingRight){
                if(animIndex != 0){
                    animIndex = 0;
                    animation.setFrames(frames.get(0));
                }
            }else if(movingUp){
                if(animIndex != 3){
                    animIndex = 3;
                    animation.setFrames(frames.get(3));
                }
            }else if(movingDown){
                if(animIndex != 2){
                    animIndex = 2;
                    animation.setFrames(frames.get(2));
                }
            }
        }else{
            animation.setFrameIndex(0);
            animation.setFrameDuration(-1L);
        }
        animation.update();
    }
}
