package norviria.gmail.com.norviria.Main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import app.game.lawn.MowerAppearSprite;
import app.sprites.Bee;
import app.sprites.Crocodile;
import app.sprites.SandSprite;
import app.game.core.TileMap;

import norviria.gmail.com.norviria.R;

/**
 * Base for map-bound sprites. posX and posY are the sprite's centre in map pixels. Collision uses
 * a hitWidth by hitHeight box around that centre, and the bitmap is drawn around the same point.
 */
public abstract class Sprite
{
    /**
     * Map scroll offsets, added to the position when drawing.
     */
    protected double offsetX, offsetY;

    /**
     * X and Y position: the pixel location of the center point
     * of the sprite's bitmap
     */
    protected double posX, posY;

    /**
     * Width and height of the sprite's bitmap.
     */
    protected int frameWidth, frameHeight;

    /**
     * Width and height of the rectangle used for collision detection.
     */
    protected int hitWidth, hitHeight;

    /**
     * Sprite movement flags
     */
    public boolean movingLeft, movingRight, movingUp, movingDown;
    public boolean stopped;
    public boolean active;

    /**
     * Tile at current position
     */
    protected int tileRow, tileCol;

    /**
     * Sprite's position AFTER a collision test, i.e. actual position.
     */
    protected double resolvedX, resolvedY;

    protected double speed;
    protected double maxSpeed, acceleration, deceleration;
    protected int animIndex;
    protected boolean avoidWalls;

    /**
     * Sprite's horizontal and vertical velocity; these are used
     * before a potential collision test, in case they need to be adjusted.
     */
    protected double velocityX, velocityY;

    /**
     * Where the sprite WOULD be if nothing got in the way.
     */
    protected double projectedX, projectedY;

    /**
     * Is sprite's current frame facing right?
     */
    protected boolean facingRight;

    /**
     * The current animation
     */
    protected FrameAnimation animation;
    /**
     * Scale factor derived from the height of the multiplier resource
     */
    protected double scale;

    public enum Direction { LEFT, RIGHT, UP, DOWN };

    // which tiles are blocked?
    protected boolean blockTopLeft, blockTopRight, blockBottomLeft, blockBottomRight;

    protected double startX, startY;

    protected final TileMap map;
    protected final int tileSize;

    /**
     * Options for bitmap decoding
     */
    protected BitmapFactory.Options decodeOptions;

    protected int delay;

    private final Rect bounds;

    /**
     * Basic constructor for the sprite.
     */
    public Sprite(final TileMap map, final Context context)
    {
        this.map = map;
        tileSize = map.getTileSize();

        bounds = new Rect(0, 0, 0, 0);

        // set the scale
        computeScale(context);

        // set decode options
        decodeOptions = new BitmapFactory.Options();
        // Bitmaps decoded with these options keep their resource pixel size, with no density
        // scaling.
        decodeOptions.inScaled = false;
    }

    private void computeScale(final Context context)
    {
        final BitmapFactory.Options tmpOptions = new BitmapFactory.Options();
        tmpOptions.inJustDecodeBounds = true; // determines the size only
        tmpOptions.inScaled = false;
        BitmapFactory.decodeResource(context.getResources(), R.drawable.multiplier, tmpOptions);

        // Only the resource's pixel height is read, since inJustDecodeBounds skips decoding
        // pixels. Heights 1 to 4 map to 0.5, 2/3, 1 and 4/3, and any other height gives 2.
        switch (tmpOptions.outHeight)
        {
        case 1:
            scale = 0.5d;
            break;

        case 2:
            scale = 2.0d / 3.0d;
            break;

        case 3:
            scale = 1.0d;
            break;

        case 4:
            scale = 4.0d / 3.0d;
            break;

        default:
            scale = 2.0d;
            break;
        }
    }

    /**
     * Gets the type of tile at or below the current position.
     * @param below <code>true</code> to get the tile below
     */
    public int cellAt(final boolean below)
    {
        //////// Compute which tile we are in ////////////

        // get start row and column (sprite position)
        final int row = ((int) Math.round(posY)) / tileSize;
        // Rounding picks the tile holding the nearer whole pixel: with tileSize 32, posX 63.6
        // rounds to 64 and gives column 2.
        final int col = ((int) Math.round(posX)) / tileSize;

        // get bottom row
        final int useRow = below ? row + 1 : row;

        // return the type of tile at that place
        return map.getCell(useRow, col);
    }

    /**
     * Aligns sprite to the grid after moving left/right or up/down.
     */
    protected void snapToGrid()
    {
        //////// Compute which tile we are in ////////////

        // get start row and column (sprite position)
        final int row = ((int) Math.round(posY)) / tileSize;
        final int col = ((int) Math.round(posX)) / tileSize;

        if (movingLeft || movingRight) // horizontal -- snap to correct row
        {
            // Horizontal flags win when both a horizontal and a vertical flag are set. Example:
            // tileSize 32, frameHeight 32 and posY 75 round into row 2, giving posY 64 + 16 = 80.
            posY = row * tileSize + frameHeight / 2;
        }
        else if (movingUp || movingDown) // vertical -- snap to correct column
        {
            posX = col * tileSize + frameWidth / 2;
        }
    }

    /**
     * Sets the sprite's position directly.
     */
    public void setPosition(final double x, final double y)
    {
        posX = x;
        posY = y;
    }

    /**
     * Places the sprite on the given tile.
     * @param row destination row
     * @param col destination column
     */
    public void setCell(final int row, final int col)
    {
        // position the sprite at the given tile
        posX = col * tileSize + hitWidth / 2;
        // X puts the hit box's left edge on the column start, and Y rests its bottom on the row's
        // bottom edge. Example: tileSize 32, hitHeight 20 and row 2 give posY 96 - 10 = 86.
        posY = (row + 1) * tileSize - hitHeight / 2;
        // The cell where the sprite is placed is its start, e.g. for Mower.respawn.
        startX = posX;
        startY = posY;
    }

    /**
     * Sets the value of a map cell.
     */
    public void setCell(final int row, final int col, final int value)
    {
        map.setCell(row, col, value);
    }

    /**
     * Draws the current animation frame onto the given canvas.
     */
    public void draw(final Canvas canvas)
    {
        final Bitmap bmp = animation.getCurrentFrame();
        // The bitmap's top-left corner on screen: the centre plus the scroll offset minus half the
        // bitmap size.
        final double left = posX + offsetX - frameWidth / 2;
        final double top = posY + offsetY - frameHeight / 2;

        canvas.drawBitmap(bmp, (int) left, (int) top, null);
    }

    /**
     * Updates the given rectangle to enclose the Sprite's hit rectangle
     * located at the Sprite's current position.  This uses top-left
     * coordinates and a width and height.
     *
     * @param rect a valid Rect object which will be updated by this method
     */
    void updateBounds(final Rect rect)
    {
        // The centre is truncated before the half width is subtracted, and right is left plus
        // hitWidth, so an odd width keeps its exact size. Example: posX 50.7 and hitWidth 11 give
        // left 45, right 56.
        final int left = ((int) posX) - hitWidth / 2;
        final int top = ((int) posY) - hitHeight / 2;

        rect.left = left;
        rect.top = top;
        rect.right = left + hitWidth;
        rect.bottom = top + hitHeight;
    }

    /**
     * Sets the movement flags for the given direction.
     */
    public void setDirection(final Direction dir)
    {
        switch (dir)
        {
        case RIGHT:
            movingRight = true;
            movingDown = false;
            movingUp = false;
            movingLeft = false;
            break;

        case UP:
            movingUp = true;
            movingDown = false;
            movingRight = false;
            movingLeft = false;
            break;

        case DOWN:
            movingDown = true;
            movingUp = false;
            movingRight = false;
            movingLeft = false;
            break;

        default:
            movingLeft = true;
            movingDown = false;
            movingUp = false;
            movingRight = false;
            break;
        }
    }

    /**
     * Returns <code>true</code> if the two sprites are overlapping.
     */
    public boolean collidesWith(final Sprite other)
    {
        // Each sprite writes its own bounds object before the test. Rect.intersects uses strict
        // comparisons, so rectangles that only share an edge do not overlap.
        updateBounds(bounds);
        other.updateBounds(other.bounds);

        return bounds.intersects(other.bounds.left, other.bounds.top, other.bounds.right, other.bounds.bottom);
    }

    /**
     * Controls the sprite's movement and makes it collide with the map and
     * any optionally supplied sprite.
     */
    public boolean moveAndCollide(final Sprite collideWith, final boolean top)
    {
        // Vertical motion is resolved first with X held at posX, then horizontal motion with Y
        // held at posY, so each axis is tested from the unmoved position. Results go to resolvedX
        // and resolvedY only, and posX and posY are left unchanged here. A blocked axis has its
        // delta zeroed.
        boolean collision = false;

        //////// Compute which tile we are in ////////////
        tileCol = ((int) posX) / tileSize;
        // These indices truncate the position, while cellAt and snapToGrid round it first, so near
        // a tile edge the two can differ by one.
        tileRow = ((int) posY) / tileSize;

        // get vector
        projectedX = posX + velocityX;
        projectedY = posY + velocityY;

        // default is no movement (won't move if we hit a wall)
        resolvedX = posX;
        resolvedY = posY;

        ////////// TOP ////////////

        // test for blocking at the projected vertical position
        updateBlocking(collideWith, posX, projectedY);

        if (velocityY < 0) // moving UP -- top test
        {
            if (blockTopLeft || blockTopRight) // collide top
            {
                collision = true;

                // Displace (align sprite with top edge)
                velocityY = 0;
                // Puts the hit box flush with the top of the current tile. Example: tileRow 3,
                // tileSize 32 and hitHeight 20 give resolvedY 96 + 10 = 106.
                resolvedY = tileRow * tileSize + hitHeight / 2;
            }
            // no collision -- move the rest
            else
                resolvedY += velocityY;
        }

        /////////// BOTTOM ////////////
        if (velocityY > 0) // moving DOWN - bottom test
        {
            if (blockBottomLeft || blockBottomRight) // yes, hit the bottom
            {
                collision = true;
                // Landing clears stopped, so the floor probe below runs again.
                stopped = false;

                // Displace (align sprite with bottom edge)
                velocityY = 0;
                // Rests the hit box's bottom on the current tile's bottom edge: with tileRow 3,
                // tileSize 32 and hitHeight 20, resolvedY is 128 - 10 = 118.
                resolvedY = (tileRow + 1) * tileSize - hitHeight / 2;
            }
            // move the rest
            else
                resolvedY += velocityY;
        }

        ///////////// LEFT or RIGHT?

        // test for block left or right
        updateBlocking(collideWith, projectedX, posY);

        //////// LEFT ///////////
        if (velocityX < 0) // moving left
        {
            if (!blockTopLeft && !blockBottomLeft) // wall to the left?
                resolvedX += velocityX; // move the rest
            else
            {
                collision = true;

                // Displace (align sprite with left edge)
                velocityX = 0;
                resolvedX = tileCol * tileSize + hitWidth / 2;
            }
        }

        //////// RIGHT /////////
        if (velocityX > 0) // moving right
        {
            if (!blockTopRight && !blockBottomRight) // wall to the right?
                resolvedX += velocityX;// move the rest
            else
            {
                collision = true;

                // Displace (align sprite with right edge)
                velocityX = 0;
                resolvedX = (tileCol + 1) * tileSize - hitWidth / 2;
            }
        }

        // check whether there is floor beneath the sprite
        if (!stopped)
        {
            // Probe one pixel below the projected position, still at the old X. Once stopped is
            // true this probe is skipped until a bottom collision clears it.
            updateBlocking(collideWith, posX, projectedY + 1);

            // Precedence groups this as top ? (both bottom corners free) : ((movingLeft and
            // bottom-left free) or (movingRight and bottom-right free)). With top set, the sprite
            // stops only when neither corner has floor. Otherwise it stops when the corner on its
            // leading side has none.
            if (top ? !blockBottomLeft && !blockBottomRight : movingLeft && !blockBottomLeft || movingRight && !blockBottomRight)
                stopped = true;
        }

        return collision;
    }

    /**
     * Updates which tiles are blocked
     */
    void updateBlocking(final Sprite collideWith, final double x, final double y)
    {
        // Only the type of collideWith matters, never its position; it picks which cell type the
        // corners may pass through. A null collideWith matches no instanceof test, so no exemption
        // applies.
        final boolean isBee = collideWith instanceof Bee;
        final boolean isSand = collideWith instanceof SandSprite;
        final boolean isCrocodile = collideWith instanceof Crocodile;
        final boolean isMowerAppear = collideWith instanceof MowerAppearSprite;

        // the tiles covered by the sprite's corners
        final int width = hitWidth, height = hitHeight;
        final int left = (int) (x - width / 2) / tileSize;
        // The right and bottom edges subtract one pixel, so a box ending exactly on a tile
        // boundary does not reach the next tile. Example: x 48, hitWidth 32 and tileSize 32 give
        // left (48-16)/32 = 1 and right (48+16-1)/32 = 1, a single column.
        final int right = (int) (x + width / 2 - 1) / tileSize;
        final int top = (int) (y - height / 2) / tileSize;
        final int bottom = (int) (y + height / 2 - 1) / tileSize;

        int tlKey = map.getTileIndex(top, left);
        int trKey = map.getTileIndex(top, right);
        int blKey = map.getTileIndex(bottom, left);
        int brKey = map.getTileIndex(bottom, right);

        final int topLeft = map.getCell(top, left);
        final int topRight = map.getCell(top, right);
        final int bottomLeft = map.getCell(bottom, left);
        final int bottomRight = map.getCell(bottom, right);

        if (isBee)
        {
            // cells of type 31 don't block
            if (topLeft == 31)
                tlKey = 0;

            if (topRight == 31)
                trKey = 0;

            if (bottomLeft == 31)
                blKey = 0;

            if (bottomRight == 31)
                brKey = 0;
        }
        else if (isSand)
        {
            // cells of type 25 don't block
            if (topLeft == 25)
                tlKey = 0;

            if (topRight == 25)
                trKey = 0;

            if (bottomLeft == 25)
                blKey = 0;

            if (bottomRight == 25)
                brKey = 0;
        }
        else if (isCrocodile || isMowerAppear) // nothing blocks
            tlKey = trKey = blKey = brKey = 0;

        // a tile index of 1 blocks
        blockTopLeft = tlKey == 1;
        blockTopRight = trKey == 1;
        blockBottomLeft = blKey == 1;
        blockBottomRight = brKey == 1;
    }

    /**
     * These are flags for controllers to move the sprite
     */
    public void setMovingDown(final boolean movingDown)
    {
        this.movingDown = movingDown;
    }

    public void setLeft(final boolean left) { movingLeft = left; }
    public void setRight(final boolean right) { movingRight = right; }
    public void setUp(final boolean up) { movingUp = up; }
    public void setDown(final boolean down) { movingDown = down; }

    public int getHeight()
    {
        return frameHeight;
    }

    public void setMovingLeft(final boolean movingLeft)
    {
        this.movingLeft = movingLeft;
    }

    public int getWidth()
    {
        return frameWidth;
    }

    public void setMovingRight(final boolean movingRight)
    {
        this.movingRight = movingRight;
    }

    /**
     * Getters
     */
    public int getX()
    {
        return (int) posX;
    }

    public void setMovingUp(final boolean movingUp)
    {
        this.movingUp = movingUp;
    }

    public int getY()
    {
        return (int) posY;
    }

    /**
     * The offsets are copied here, so draw uses the scroll position from the last call to this
     * method.
     */
    public void prepareDraw()
    {
        // save map offset
        offsetX = map.getX();
        offsetY = map.getY();
    }
}
