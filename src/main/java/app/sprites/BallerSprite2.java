/*
 * Sets up a directional sprite with speed and maxSpeed of 3 times scale, then cuts its sheet into
 * three animation rows of 3, 4 and 4 frames and shows the first frame of row 0.
 */
package app.sprites;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.game.core.TileMap;
import norviria.gmail.com.norviria.Main.FrameAnimation;
import norviria.gmail.com.norviria.R;

import java.util.ArrayList;

public class BallerSprite2 extends DirectionalSprite{

    public BallerSprite2(TileMap tileMap, Context context){
        super(tileMap, context);

        //constants
        speed = maxSpeed = 3 * scale;

        //load sprites
        loadFrames(context, R.drawable.baller2);

        // animations
        int[] frameCounts = {3,4,4};
        try{
            Bitmap spritesheet = BitmapFactory.decodeResource(context.getResources(), R.drawable.baller2, decodeOptions);
            frames = new ArrayList<>();
            // Row f of the sheet sits at y = frameHeight*f and frame i at x = frameWidth*i, so
            // with 32 px frames the second frame of row 2 is cut at (32, 64).
            for(int f=0; f<frameCounts.length; f++){
                Bitmap[] tempframes = new Bitmap[frameCounts[f]];
                for(int i=0; i<frameCounts[f]; i++){
                    tempframes[i] =
                            Bitmap.createBitmap(spritesheet, frameWidth*i, frameHeight*f, frameWidth, frameHeight);
                }
                frames.add(tempframes);
            }
            spritesheet.recycle();
        }catch(Exception e) { e.printStackTrace(); }
        animation = new FrameAnimation();
        animation.setFrames(frames.get(0));
        animation.setFrameIndex(0);
        animation.setFrameDuration(-1L);
        animIndex = 3;
        state = 3;
    }

}
