package app.game.core;

/**
* Immutable pair of integer grid coordinates.
 */
public class Point2 {
    private final int x;
    private final int y;

    public Point2(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Returns a new array each call, x first; TileMap stores the row as x.
     */
    public int[] toArray() {
        return new int[]{ this.x, this.y };
    }
}
