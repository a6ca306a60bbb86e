/*
 * Cuts a five-frame horizontal sheet into a looping cloud animation at construction and only
 * advances that animation on each update, while drawing runs prepareDraw before the base Sprite
 * draw. The frame size comes from a bounds-only decode done before the real decode, because the
 * slicing loop needs frameWidth.
 */
package app.game.lawn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import app.game.core.TileMap;
import norviria.gmail.com.norviria.Main.FrameAnimation;
import norviria.gmail.com.norviria.Main.Sprite;
import norviria.gmail.com.norviria.R;

public class CloudSprite extends Sprite {
    private Bitmap[] frames;

    public CloudSprite(TileMap map, Context context) {
        super(map, context);
        loadFrames(context);
    }

    /**
     * With inJustDecodeBounds set, decodeResource fills only outWidth and outHeight and allocates
     * no pixels. A 500 px wide sheet gives 100 px frames and an 80 px hit width.
     */
    private void loadSizes(Context context) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inScaled = false;
        BitmapFactory.decodeResource(context.getResources(), R.drawable.cloud, opts);
        // the sheet holds 5 frames side by side
        frameWidth = opts.outWidth / 5;
        hitWidth = (int) (frameWidth * 0.8);
        frameHeight = opts.outHeight;
        hitHeight = frameHeight;
    }

    private void loadFrames(Context context) {
        loadSizes(context);
        BitmapFactory.Options opts = decodeOptions;
        try {
            Bitmap sheet = BitmapFactory.decodeResource(context.getResources(), R.drawable.cloud, opts);
            frames = new Bitmap[5];
            for (int i = 0; i < 5; i++) {
                frames[i] = Bitmap.createBitmap(sheet, frameWidth * i, 0, frameWidth, frameHeight);
            }
            // The sheet can be recycled here because each frame has already been created from it.
            sheet.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        animation = new FrameAnimation();
        animation.setFrames(frames);
        animation.setFrameDuration(80L);
    }

    @Override
    public void draw(Canvas canvas) {
        prepareDraw();
        super.draw(canvas);
    }

    /**
     * Returns false on every call, and the cloud is never moved here.
     */
    public boolean update() {
        animation.update();
        return false;
    }
}
