package app.game.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/*
Responsible for loading tile sets and map grids, smoothing the camera,
 * and culling off-screen tiles for rendering efficiency.
 */
public class TileMap {
    // Coordinates of overall map and screen
    private double offsetX;
    /**
     * Camera offsets stay within [min, 0], so they are never positive after clamping.
     */
    private double offsetY;

    // Start and end of map
    private int minX;
    /**
     * min is the screen size minus the map size; a 1080 px screen and 40 columns of 64 px give
     * minX = -1480.
     */
    private int maxX;
    private int minY;
    private int maxY;

    // Smoothing (how quickly we move camera)
    private double smoothing;

    // Map and metadata for that map
    private int[][] map;
    private int tileSize;
    private int rows;
    private int columns;
    private Tile[][] tiles;
    private int pixelWidth;
    private int pixelHeight;
    private int tilesPerRow;

    // Sizing for drawing
    private final Context context;
    private DisplayMetrics metrics;

    // Visibility
    private int visibleRows;
    private int visibleColumns;
    private int firstRow;
    private int firstColumn;

    /**
    * Prepares the map renderer with the shared Android context.
     */
    public TileMap(Context context) {
        this.context = context;
    }

    /*
    * Reads the tileset's height to derive the tile size; the tileset holds two rows of tiles.
     */
    private void readTileSize(int resourceId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; //Do not load bitmap
        // Unscaled bounds match the unscaled decode in loadTileset, so tileSize is measured in the
        // same raw pixels.
        options.inScaled = false;

        BitmapFactory.decodeResource(this.context.getResources(), resourceId, options);
        // A 128 px tall tileset gives 64 px tiles.
        this.tileSize = options.outHeight / 2;
    }

    /*
     * Keeps the camera offset within the map boundaries.
     */
    private void clampOffset() {
        // When the map is smaller than the screen, min exceeds max; the max checks run last, so
        // the offset ends at 0.
        if (this.offsetX < this.minX) {
            this.offsetX = this.minX;
        }
        if (this.offsetY < this.minY) {
            this.offsetY = this.minY;
        }
        if (this.offsetX > this.maxX) {
            this.offsetX = this.maxX;
        }
        if (this.offsetY > this.maxY) {
            this.offsetY = this.maxY;
        }
    }


    public int getColumns() {
        return this.columns;
    }

    /**
    * Returns the raw tile id at the requested row/column.
     */
    public int getCell(int row, int column) {
        return this.map[row][column];
    }

    /**
    * Sets how quickly the camera catches up to its target; higher values feel snappier.
     */
    public void setSmoothing(double s) {
        this.smoothing = s;
    }

    /*
    * Smoothly glides the viewport toward the target position instead of
    * snapping, then clamps the offset to keep the map on-screen.
     */
    public void moveToward(double targetX, double targetY) {
        // Each call closes the smoothing fraction of the gap; at 0.07, moving from 0 toward -1000
        // reaches -70.
        this.offsetX += (targetX - this.offsetX) * this.smoothing;
        this.offsetY += (targetY - this.offsetY) * this.smoothing;

        clampOffset();

        // Converts camera position to map coordinates
        this.firstColumn = (int) -this.offsetX / this.tileSize;
        this.firstRow = (int) -this.offsetY / this.tileSize;
    }

    /*
    * Parses the numeric grid from raw resources and precomputes the
    * scrolling bounds.
     */
    public void loadMap(int id) {
        try (InputStream in = this.context.getResources().openRawResource(id);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {

            // The format is a column count line, a row count line, then one line per row of
            // whitespace-separated ids. loadTileset must run first, since tileSize and metrics
            // come from it. Any parse error is only printed, leaving the grid partly filled.
            this.columns = Integer.parseInt(reader.readLine());
            this.rows = Integer.parseInt(reader.readLine());
            this.map = new int[this.rows][this.columns];

            this.pixelWidth = this.columns * this.tileSize;
            this.pixelHeight = this.rows * this.tileSize;

            this.minX = this.metrics.widthPixels - this.pixelWidth;
            this.maxX = 0;

            this.minY = this.metrics.heightPixels - this.pixelHeight;
            this.maxY = 0;

            // Populate the map
            String temp;
            for (int row = 0; row < this.rows; row++) {
                temp = reader.readLine();
                String[] line = temp.split("\\s+");
                for (int col = 0; col < this.columns; col++) {
                    this.map[row][col] = Integer.parseInt(line[col]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
    * Updates a single cell of the map.
     */
    public void setCell(int row, int column, int tileIndex) {
        this.map[row][column] = tileIndex;
    }

    /*
    * Loops through the visible window and draws only tiles that exist.
     */
    public void drawTiles(Canvas canvas) {
        // Draw only visible tiles
        for (int row = this.firstRow; row < this.firstRow + this.visibleRows; row++) {
            if (row >= this.rows) {
                break;
            }
            for (int col = this.firstColumn; col < this.firstColumn + this.visibleColumns; col++) {
                if (col >= this.columns) {
                    break;
                }
                // Id 0 is an empty cell and is never drawn.
                if (this.map[row][col] == 0) {
                    continue;
                }
                int tileIndex = this.map[row][col];
                // An id selects a tile by row-major position; with 12 tiles per row, id 14 gives
                // tiles[1][2].
                int r = tileIndex / this.tilesPerRow;
                int c = tileIndex % this.tilesPerRow;
                canvas.drawBitmap(this.tiles[r][c].getBitmap(),
                        (int) this.offsetX + col * this.tileSize,
                        (int) this.offsetY + row * this.tileSize,
                        null);
            }
        }
    }

    /**
    * Replaces the map grid and recalculates the derived bounds.
     */
    public void setMap(int[][] map, int row, int column) {
        // The caller's array is stored as given; row and column must match its dimensions.
        this.columns = column;
        this.rows = row;
        this.pixelWidth = this.columns * this.tileSize;
        this.pixelHeight = this.rows * this.tileSize;

        // Recalculate map boundaries
        this.minX = this.metrics.widthPixels - this.pixelWidth;
        this.maxX = 0;
        this.minY = this.metrics.heightPixels - this.pixelHeight;
        this.maxY = 0;

        this.map = map;
    }

    /**
     * Returns 0 for a top-row tile and 1 for a second-row tile.
     */
    public int getTileIndex(int row, int column) {
        int rc = this.map[row][column];
        int r = rc / this.tilesPerRow;
        int c = rc % this.tilesPerRow;
        return this.tiles[r][c].getIndex();
    }

    public int[][] getMap() {
        return this.map;
    }

    /**
    * Returns the positions of all cells whose id is 1.
     */
    public Vector<Point2> findOneCells() {
        Vector<Point2> cells = new Vector<>();
        for (int row = 0; row < this.rows; row++) {
            for (int column = 0; column < this.columns; column++) {
                if (this.map[row][column] == 1) {
                    // Stored as (row, column), so Point2's x holds the row.
                    cells.add(new Point2(row, column));
                }
            }
        }
        return cells;
    }

    /*
    * Slices the tileset into tiles: the first topRowTiles columns of the top
    * row and every column of the second row.
     */
    public void loadTileset(int resourceId, int topRowTiles) {
        readTileSize(resourceId);

        this.metrics = this.context.getResources().getDisplayMetrics();
        // Two extra rows and columns so partly visible tiles at both edges are drawn.
        this.visibleRows = this.metrics.heightPixels / this.tileSize + 2;
        this.visibleColumns = this.metrics.widthPixels / this.tileSize + 2;

        // Overrides any value passed earlier to setSmoothing.
        this.smoothing = 0.07;

        Bitmap image;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;

            image = BitmapFactory.decodeResource(this.context.getResources(), resourceId, options);
            // Tile ids must stay below 2 × tilesPerRow to fall inside the grid.
            this.tilesPerRow = image.getWidth() / this.tileSize;
            this.tiles = new Tile[2][this.tilesPerRow];

            for (int col = 0; col < this.tilesPerRow; col++) {
                // Only the first topRowTiles top-row slots are filled; the rest stay null.
                if (col < topRowTiles) {
                    Bitmap bitmap = Bitmap.createBitmap(image, col * this.tileSize, 0, this.tileSize, this.tileSize);
                    this.tiles[0][col] = new Tile(bitmap, 0);
                }

                Bitmap bitmap = Bitmap.createBitmap(image, col * this.tileSize, this.tileSize, this.tileSize, this.tileSize);
                this.tiles[1][col] = new Tile(bitmap, 1);
            }

            // The tile bitmaps are cut out before the sheet is recycled.
            image.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getRows() {
        return this.rows;
    }

    public int getTileSize() {
        return this.tileSize;
    }

    /**
    * Counts the cells whose id is 1.
     */
    public int countOnes() {
        int count = 0;
        for (int row = 0; row < this.rows; row++) {
            for (int col = 0; col < this.columns; col++) {
                if (this.map[row][col] == 1) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
    * Counts the cells whose id is 1, 6 to 11, 18, 24 or 25.
     */
    public int countCollidable() {
        int count = 0;
        for (int row = 0; row < this.rows; row++) {
            for (int col = 0; col < this.columns; col++) {
                if (this.map[row][col] == 1 || this.map[row][col] == 6 || this.map[row][col] == 7 || this.map[row][col] == 8 || this.map[row][col] == 9 || this.map[row][col] == 10 || this.map[row][col] == 11
                        || this.map[row][col] == 18 || this.map[row][col] == 24 || this.map[row][col] == 25) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
    * Counts the cells whose id is 1, 3, 5, 7, 9 or 11.
     */
    public int countEdgeTiles() {
        int count = 0;
        for (int row = 0; row < this.rows; row++) {
            for (int col = 0; col < this.columns; col++) {
                if (this.map[row][col] == 1 || this.map[row][col] == 3 || this.map[row][col] == 5 || this.map[row][col] == 7 || this.map[row][col] == 9 || this.map[row][col] == 11) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
    * Counts the cells whose id is 1, 3, 5 or 7.
     */
    public int countTopTiles() {
        int count = 0;
        for (int row = 0; row < this.rows; row++) {
            for (int col = 0; col < this.columns; col++) {
                if (this.map[row][col] == 1 || this.map[row][col] == 3 || this.map[row][col] == 5 || this.map[row][col] == 7) {
                    count++;
                }
            }
        }
        return count;
    }

    public double getSmoothing() {
        return this.smoothing;
    }

    /**
     * Returns the positions of all cells whose id is 25 or 26.
     */
    public Vector<Point2> findGoalCells() {
        Vector<Point2> cells = new Vector<>();
        for (int row = 0; row < this.rows; row++) {
            for (int col = 0; col < this.columns; col++) {
                if (this.map[row][col] == 25 || this.map[row][col] == 26) {
                    cells.add(new Point2(row, col));
                }
            }
        }
        return cells;
    }

    /*
    * Returns the positions of all cells whose id is 18, 23, 24, 25 or 26.
     */
    public Vector<Point2> findHazardCells() {
        Vector<Point2> cells = new Vector<>();
        for (int row = 0; row < this.rows; row++) {
            for (int col = 0; col < this.columns; col++) {
                if (this.map[row][col] == 18 || this.map[row][col] == 23 || this.map[row][col] == 24 || this.map[row][col] == 25 || this.map[row][col] == 26) {
                    cells.add(new Point2(row, col));
                }
            }
        }
        return cells;
    }

    /**
    * Returns the positions of all cells whose id is 23 or 24.
     */
    public Vector<Point2> findSpikeCells() {
        Vector<Point2> cells = new Vector<>();
        for(int row = 0; row < this.rows; row++) {
            for(int column = 0; column < this.columns; column++) {
                if(this.map[row][column] == 23 || this.map[row][column] == 24) {
                    cells.add(new Point2(row, column));
                }
            }
        }
        return cells;
    }

    public double getOffsetX() {
        return this.offsetX;
    }

    public double getOffsetY() {
        return this.offsetY;
    }

    /**
     * Same value as getOffsetX.
     */
    public double getX() {
        return this.offsetX;
    }

    public double getY() {
        return this.offsetY;
    }
}
