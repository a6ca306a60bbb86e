/*
 * Moves a projectile in a straight line at a fixed angle. Each update adds speed to a travelled
 * count until that count reaches range, and then it only raises the finished flag for the caller
 * to read. Its three-frame sheet is measured, cut into frames and handed to a FrameAnimation that
 * draw renders after prepareDraw.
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

public class SandSprite extends DistanceSprite{
    private Bitmap[] frames;
    private final double angle;
    private final double range;
    private boolean finished;
    private double travelled;

    public SandSprite(TileMap tileMap, Context context, double angle, double range){
        super(tileMap, context);
        this.angle = angle;
        this.range = range;
        travelled = 0D;
        measureSprite(context, R.drawable.sand);
        speed = 3.5D * scale;
        try{
            Bitmap spritesheet = BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.sand, decodeOptions);
            frames = new Bitmap[3];
            for(int f=0; f<3; f++)
                frames[f] =
                        Bitmap.createBitmap(spritesheet, frameWidth*f, 0, frameWidth, frameHeight);
            spritesheet.recycle();
        }catch(Exception e) { e.printStackTrace(); }

        animation = new FrameAnimation();
        animation.setFrames(frames);
    }

    /**
     * Reads only the image bounds (inJustDecodeBounds) at unscaled size. The sheet holds three
     * frames side by side, and the hit box is 69% by 62% of a frame.
     */
    private void measureSprite(Context context, int resId){
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        o.inScaled = false;
        BitmapFactory.decodeResource(
                context.getResources(), resId, o);
        frameWidth = o.outWidth/3;
        frameHeight = o.outHeight;
        hitWidth = (int)(frameWidth * .69);
        hitHeight = (int)(frameHeight * .62);
    }

    private void advance(){
        // Angle is in degrees, with sin driving x and cos driving y: 0 moves along +y and 90 along
        // +x.
        velocityX = speed * Math.sin(Math.toRadians(angle));
        velocityY = speed * Math.cos(Math.toRadians(angle));
        travelled += speed;
    }

    @Override
    public void draw(Canvas canvas){
        prepareDraw();
        super.draw(canvas);
    }

    public boolean isFinished(){
        return finished;
    }

    public void update(){
        // Travelled counts the requested speed, not the resolved movement. With scale 1 and range
        // 35, the sprite advances on ten updates (3.5 each) and the eleventh sets finished.
        if(travelled < range) {
            advance();
            moveAndCollide(this, false);
            setPosition(resolvedX, resolvedY);
        }else{
            finished = true;
        }
    }

}
