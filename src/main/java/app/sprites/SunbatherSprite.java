/*
 * Drives a stationary sprite that reacts to the mower. updateState turns alerted on when the mower
 * comes within enterRadius while in NORMAL mode, and off once it is beyond exitRadius. It also
 * switches between an idle row of four frames at duration 1000 and a shouting row of two at 200.
 * getState exposes IDLE or SHOUT to callers.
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

import java.util.ArrayList;

public class SunbatherSprite extends DistanceSprite {
    private ArrayList<Bitmap[]> frames;

    public enum SunbatherState{
        IDLE, SHOUT
    }
    private SunbatherState state = SunbatherState.IDLE;
    private final int[] frameCounts = {4,2};
    /**
     * Scaled once in loadFrames. The gap between the radii keeps the state steady, so with scale 1
     * a mower at 170 neither alerts nor calms the sunbather.
     */
    private double enterRadius = 150;
    private double exitRadius  = 200;
    /**
     * retreating stays true after the mower leaves until the next alert; both start false,
     * matching the idle row.
     */
    private boolean alerted, retreating;
    private final Mower target;

    public SunbatherSprite(TileMap tm, Context context, Mower mower){
        super(tm, context);
        target = mower;
        loadFrames(context);
    }

    private void loadFrames(Context context){
        enterRadius *= scale;
        exitRadius  *= scale;
        hitHeight  = hitWidth   = tileSize;
        frameHeight = frameWidth = tileSize;
        movingRight = true;
        movingLeft = false;
        try{
            Bitmap spritesheet = BitmapFactory.decodeResource(context.getResources(), R.drawable.sunbather,  decodeOptions);
            frames = new ArrayList<>();
            for(int f=0; f<frameCounts.length; f++){
                Bitmap[] temp = new Bitmap[frameCounts[f]];
                for(int i=0; i<frameCounts[f]; i++)
                    temp[i] = Bitmap.createBitmap(spritesheet, frameWidth*i, frameHeight*f, frameWidth, frameHeight);
                frames.add(temp);
            }
            spritesheet.recycle();
        }catch(Exception e) { e.printStackTrace(); }
        animation = new FrameAnimation();
        animation.setFrames(frames.get(0));
        animation.setFrameDuration(1000L);
        animIndex = 0;
    }

    @Override
    public void draw(Canvas canvas){
        prepareDraw();
        super.draw(canvas);
    }

    public SunbatherState getState(){
        return state;
    }

    public void updateState(){
        double dist = distanceTo(target.getX(), target.getY());
        // The mode check applies only on entry; leaving beyond exitRadius clears the alert in any
        // mode.
        if(!alerted && dist < enterRadius && target.getMode() == Mower.MowerMode.NORMAL){
            alerted   = true;
            retreating= false;
        } else if(alerted && dist > exitRadius){
            alerted   = false;
            retreating= true;
        }
        // The animIndex checks reset the frame set only on a change, so repeated calls keep the
        // current animation running.
        if(retreating && animIndex != 0){
            animIndex = 0;
            state = SunbatherState.IDLE;
            animation.setFrames(frames.get(animIndex));
            animation.setFrameDuration(1000L);
        } else if(alerted && animIndex != 1){
                animIndex = 1;
                state = SunbatherState.SHOUT;
                animation.setFrames(frames.get(animIndex));
                animation.setFrameDuration(200L);
        }
        animation.update();
    }

}
