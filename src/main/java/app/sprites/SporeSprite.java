/*
 * Drives a projectile that homes on the mower and flags itself expired once more than 5000 ms have
 * passed since construction. loadFrames reads the mower's speed once, measures and cuts a
 * three-frame sheet and starts the timer. chaseTarget, called each update, steers on both axes,
 * moves with collision and sets the expired flag, which the caller reads through isExpired.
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
import norviria.gmail.com.norviria.R;

public class SporeSprite extends DistanceSprite{
    private Bitmap[] frames;
    private final Mower target;
    private boolean expired;
    private long startTime;

    public SporeSprite(TileMap tm, Context context, Mower mower){
        super(tm, context);
        target = mower;
        loadFrames(context);
    }

    private void loadFrames(Context context){
        maxSpeed = speed = target.getSpeed();
        measureSprite(context, R.drawable.spore);
        expired = false;
        startTime = System.nanoTime();
        // load spritesheet
        try{
            Bitmap spritesheet = BitmapFactory.decodeResource(context.getResources(), R.drawable.spore, decodeOptions);
            frames = new Bitmap[3];
            for(int f=0; f<3; f++)
                frames[f] = Bitmap.createBitmap(spritesheet, frameWidth*f, 0, frameWidth, frameHeight);
            spritesheet.recycle();
        }catch(Exception e) { e.printStackTrace(); }

        animation = new FrameAnimation();
        animation.setFrames(frames);
        animation.setFrameDuration(400L);
    }

    private void measureSprite(Context context, int resId){
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        o.inScaled = false;
        BitmapFactory.decodeResource(context.getResources(), resId, o);
        frameWidth = o.outWidth/3;
        frameHeight = o.outHeight;
        // The hit box is zero here, and the frames lie three across one row.
        hitWidth = hitHeight = 0;
    }

    @Override
    public void draw(Canvas canvas){
        prepareDraw();
        super.draw(canvas);
    }

    public boolean isExpired(){
        return expired;
    }

    public void chaseTarget(){
        double targetX = target.getX();
        double targetY = target.getY();
        // Each axis steers independently, so the spore can move diagonally. With speed equal to
        // maxSpeed, one step reaches full speed and a reversal passes through 0 first. When the
        // spore is level with the target on an axis, that axis keeps its velocity.
        if(posX > targetX){
            velocityX -= speed;
            if(velocityX < -maxSpeed)
                velocityX = -maxSpeed;
        } else if(posX < targetX){
            velocityX += speed;
            if(velocityX > maxSpeed)
                velocityX = maxSpeed;
        }
        if(posY > targetY){
            velocityY -= speed;
            if(velocityY < -maxSpeed)
                velocityY = -maxSpeed;
        } else if(posY < targetY){
            velocityY += speed;
            if(velocityY > maxSpeed)
                velocityY = maxSpeed;
        }
        moveAndCollide(this, false);
        setPosition(resolvedX, resolvedY);
        animation.update();
        // The nanoTime difference divided by 1,000,000 gives milliseconds. Expiry is only checked
        // here, so a spore whose chaseTarget is not called never expires.
        if((System.nanoTime()-startTime)/1000000 > 5000)
            expired = true;
    }
}
