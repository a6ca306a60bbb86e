package app.game.core;

import android.graphics.Bitmap;

/*
Stores a tile's bitmap and its index used when rendering tiles to the screen.
 */
public class Tile {
    private final Bitmap bitmap;
    private final int index;

    /**
     * TileMap.loadTileset gives top-row tiles index 0 and second-row tiles index 1.
     */
    public Tile(Bitmap bitmap, int index) {
        this.bitmap = bitmap;
        this.index = index;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public int getIndex() {
        return this.index;
    }
}
