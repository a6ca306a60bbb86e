/*
 * Shows the mower's energy as one of five preloaded bitmaps chosen by energy band and drawn 3 px
 * in from the canvas's top-left corner.
 */
package app.game.lawn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import norviria.gmail.com.norviria.R;

public class HealthIndicator {
    private final MowerSprite mower;
    private Bitmap healthFull;
    private Bitmap healthHigh;
    private Bitmap healthMid;
    private Bitmap healthLow;
    private Bitmap healthEmpty;

    public HealthIndicator(MowerSprite mower, Context context) {
        this.mower = mower;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inScaled = false;
            healthFull = BitmapFactory.decodeResource(context.getResources(), R.drawable.health, opts);
            healthHigh = BitmapFactory.decodeResource(context.getResources(), R.drawable.health1, opts);
            healthMid = BitmapFactory.decodeResource(context.getResources(), R.drawable.health2, opts);
            healthLow = BitmapFactory.decodeResource(context.getResources(), R.drawable.health3, opts);
            healthEmpty = BitmapFactory.decodeResource(context.getResources(), R.drawable.health4, opts);
        } catch (Exception e) {
            // A failed decode only prints the trace, leaving that field and the ones after it
            // null.
            e.printStackTrace();
        }
    }

    /**
     * The bands are over 90, 61 to 90, 31 to 60, 1 to 30, and 0 or less. The mower's starting
     * energy of 120 shows the full image, and 60 shows the middle one.
     */
    public void draw(Canvas canvas) {
        int energy = mower.getEnergy();
        Bitmap sprite;
        if (energy > 90) {
            sprite = healthFull;
        } else if (energy > 60) {
            sprite = healthHigh;
        } else if (energy > 30) {
            sprite = healthMid;
        } else if (energy > 0) {
            sprite = healthLow;
        } else {
            sprite = healthEmpty;
        }

        canvas.drawBitmap(sprite, 3, 3, null);
    }
}
