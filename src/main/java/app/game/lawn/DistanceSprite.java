/*
 * Adds a Euclidean distance helper measured from the sprite's posX/posY.
 */
package app.game.lawn;

import android.content.Context;

import app.game.core.TileMap;
import norviria.gmail.com.norviria.Main.Sprite;

public class DistanceSprite extends Sprite {
    public DistanceSprite(TileMap map, Context context) {
        super(map, context);
    }

    /**
     * An offset of (3, 4) from the sprite yields 5.
     */
    protected double distanceTo(double x, double y) {
        double dx = x - posX;
        double dy = y - posY;
        return Math.sqrt(dx * dx + dy * dy);
    }
}
