/*
 * Builds a directional enemy that moves at three times the scale and slices its sprite sheet into
 * three animation rows, which DirectionalSprite then selects by index.
 */
package app.sprites;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.game.core.TileMap;
import norviria.gmail.com.norviria.Main.FrameAnimation;
import norviria.gmail.com.norviria.R;

import java.util.ArrayList;

// Directional enemy whose animation rows are cut out of a sprite sheet.
// Only sets up sizing/speed and the state defaults; the movement uses the
// shared DirectionalSprite code.
public class BallerSprite extends DirectionalSprite {

    public BallerSprite(TileMap tm, Context context) {
        super(tm, context);
        // speed equals maxSpeed, so a single moveStep already reaches full speed.
        maxSpeed = (3 * scale);
        speed = maxSpeed;

        int anim = R.drawable.baller1;
        // This must run before the slicing below, which uses the frameWidth and frameHeight it
        // derives from the sheet's bounds.
        loadFrames(context, anim);

        int[] frameCounts = {3, 4, 4};

        try {
            Bitmap atlas = BitmapFactory.decodeResource(context.getResources(), anim, decodeOptions);
            frames = new ArrayList<Bitmap[]>();
            for (int i = 0; i < frameCounts.length; i++) {
                Bitmap[] leftOrUp = new Bitmap[frameCounts[i]];
                for (int j = 0; j < frameCounts[i]; j++) {
                    // Row i holds frameCounts[i] frames taken left to right; with 32 by 32 frames,
                    // frame 2 of row 1 starts at x 64, y 32.
                    leftOrUp[j] = Bitmap.createBitmap(atlas, j * frameWidth, frameHeight * i, frameWidth, frameHeight);
                }
                frames.add(leftOrUp);
            }
            atlas.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        animation = new FrameAnimation();
        animation.setFrames(frames.get(0));
        animation.setFrameDuration(100);
        animIndex = 0;
        state = 0;
    }
}
