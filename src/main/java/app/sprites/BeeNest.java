/*
 * Shows a fixed one-tile sprite with a single frame that reports once when the watched mower comes
 * within threshold (100 times scale). checkNearby latches triggered on the first close call and
 * returns false from then on, until setTriggered(false) re-arms it.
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

public class BeeNest extends DistanceSprite {
    private final Mower target;
    private double threshold = 100;
    private boolean triggered;

    public BeeNest(TileMap tileMap, Mower target, Context context) {
        super(tileMap, context);
        threshold *= scale;
        // Frame and hit box are one tile square rather than measured from the bitmap.
        frameWidth = frameHeight = hitWidth = hitHeight = tileSize;
        this.target = target;
        triggered = false;
        Bitmap[] frame = new Bitmap[1];
        try { frame[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.beenest, decodeOptions);
        }
        catch (Exception e) {e.printStackTrace(); }
        animation = new FrameAnimation();
        animation.setFrames(frame);
    }

    @Override
    public void draw(Canvas g) {
        prepareDraw();
        super.draw(g);
    }

    public void setTriggered(boolean v) {
        triggered = v;
    }

    public boolean checkNearby() {
        if(!triggered && distanceTo(target.getX(),
                target.getY()) < threshold)
            return triggered = true;
        return false;
    }
}
