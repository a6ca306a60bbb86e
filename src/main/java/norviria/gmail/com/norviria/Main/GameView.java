/*
 * Drives one level of a tile-based game: a subclass supplies update, while this base holds the
 * TileMap, the player Mower, its MowerSprite and the HealthIndicator. The map and sprites come
 * either from loadMap, which reads resource ids that subclass code sets first, or from
 * restoreState, which rebuilds them from a Bundle filled through the public getters. Swipes become
 * movement flags on the mower only while status is GAME_ONGOING, which pause and resume switch. On
 * game over or level completion endRunnable frees the sounds and reports the outcome through
 * gameCallback, and the end screens are drawn centred from bitmaps decoded on first use.
 */
package norviria.gmail.com.norviria.Main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.sprite.listener.ValueListener;
import app.game.lawn.HealthIndicator;
import app.game.lawn.Mower;
import app.game.lawn.MowerSprite;
import app.game.core.Point2;
import app.game.core.TileMap;

import norviria.gmail.com.norviria.R;

import java.util.Vector;

/**
 * Base game view; subclasses implement update. tileMap, mower and mowerSprite start null until
 * loadMap, restoreState or subclass code creates them.
 */
public abstract class GameView extends View
{

    /**
     * Passed as the second argument to TileMap.loadTileset in both loadMap and restoreState, so it
     * must be set before either runs.
     */
    protected int           topRowTiles;
    /**
     * Read only by loadMap; restoreState picks its tileset from the level number instead.
     */
    protected int           tilesetResId;

    protected TileMap       tileMap;
    protected MowerSprite   mowerSprite;
    /**
     * Written by pause and resume; the fling handler acts only on GAME_ONGOING, and endRunnable
     * reports only GAME_OVER or LEVEL_COMPLETED.
     */
    protected BaseActivity.GameStatus status;
    /**
     * Set from tileMap.countOnes() each time a map is loaded or restored.
     */
    protected int           remainingTargets;
    protected Mower         mower;
    protected HealthIndicator healthIndicator;
    /**
     * restoreState sets mowerReady to true only when the saved player state is not normal; both
     * constructors set smoothingPending to true.
     */
    protected boolean       mowerReady, smoothingPending;
    protected boolean       playSoundFx;

    public abstract void update();

    // set up resources
    protected final DisplayMetrics displayMetrics;
    protected final Context        context;

    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs the
     * view.
     */
    protected final Handler        handler    = new Handler();

    private Bitmap         gameOverBitmap;

    /**
     * Map resource read by loadMap, so subclass code must set it first.
     */
    protected int          mapResId;

    protected boolean      levelLoaded;

    protected GameLoop gameLoop;

    private Bitmap         levelClearedBitmap;

    /**
     * Releases the sound manager once, since later runs find soundManager null. It reports 1 for
     * game over and 2 for level completed, and nothing for other states, so gameCallback must be
     * set before either end state is reached.
     */
    protected final Runnable		endRunnable = new Runnable()
    {

        @Override public void run()
        {

            if(soundManager !=  null) {
                soundManager.releaseAll();
                soundManager = null;
            }

            if (status == BaseActivity.GameStatus.GAME_OVER)
            {
                // game over
                gameCallback.onValue(1);
            }
            else if (status == BaseActivity.GameStatus.LEVEL_COMPLETED)
            {
                // level completed
                gameCallback.onValue(2);
            }
        }
    };

    /**
     * Created only by the one-argument constructor, and set to null by endRunnable after
     * releaseAll.
     */
    protected SoundManager soundManager;

    /**
     * Receives 1 or 2 from endRunnable; set through setGameCallback.
     */
    protected ValueListener gameCallback;

    public GameView(Context context)
    {

        super(context);

        displayMetrics = getResources().getDisplayMetrics();

        this.context = context;

        setLongClickable(true);
        // Before a level starts, status is not GAME_ONGOING, so flings are ignored and the
        // listener returns false.
        setOnTouchListener(getSwipeListener());
        soundManager = new SoundManager(context);

        // Both end-screen bitmaps start null and are decoded on their first draw.
        levelClearedBitmap = gameOverBitmap = null;

        smoothingPending = true;
    }

    /**
     * Unlike the other constructor, this one installs no swipe listener and creates no
     * SoundManager, so soundManager stays null unless set elsewhere.
     */
    public GameView(final Context context, final boolean canInstantiate)
    {
        super(context);

        displayMetrics = getResources().getDisplayMetrics();

        this.context = context;
        smoothingPending = true;
    }

    private void loadGameOverBitmap(final Context context)
    {
        // Decodes at most once while it succeeds; if decoding throws, the field stays null,
        // drawGameOver draws nothing and the next call tries again.
        if (gameOverBitmap == null)
            try
            {
                gameOverBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.game_over);
            }
            catch (final Exception e)
            {
                e.printStackTrace();
            }
    }

    private void loadLevelClearedBitmap(final Context context)
    {
        if (levelClearedBitmap == null)
            try
            {
                levelClearedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.level_cleared);
            }
            catch (final Exception e)
            {
                e.printStackTrace();
            }
    }

    /**
     * Allows us to calculate distance between two points.
     */
    protected double distanceBetween(final int x1, final int y1, final int x2, final int y2)
    {
        // Euclidean distance: (0,0) to (3,4) gives dx -3, dy -4 and a result of 5.0.
        final double dx = x1 - x2, dy = y1 - y2;

        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Creates the tile map from the current tileset and map values.
     */
    protected void loadMap()
    {
        // initialize tile map
        tileMap = new TileMap(context);
        // Relies on tilesetResId, topRowTiles and mapResId being set beforehand; the new map
        // starts at offset (0,0) with smoothing 1.0.
        tileMap.loadTileset(tilesetResId, topRowTiles);
        tileMap.loadMap(mapResId);
        tileMap.moveToward(0.0, 0.0);

        tileMap.setSmoothing(1.0);

        remainingTargets = tileMap.countOnes();
    }

    protected void drawGameOver(final Canvas canvas, final Context context)
    {

        loadGameOverBitmap(context);

        if (gameOverBitmap != null)
        {
            final int w = gameOverBitmap.getWidth(), h = gameOverBitmap.getHeight();
            // Centres the image: a 1080-pixel-wide screen and a 400-pixel-wide bitmap give x = 540
            // - 200 = 340.
            final int x = (displayMetrics.widthPixels / 2) - (w / 2);
            final int y = (displayMetrics.heightPixels / 2) - (h / 2);

            // draw the game over image centered on screen
            canvas.drawBitmap(gameOverBitmap, x, y, null);
        }
    }

    /**
     * @throws NullPointerException if the bundle object is <code>null</code>.
     */
    protected void restoreState(final Bundle b, final int level)
    {
        // reinitialize map
        tileMap = new TileMap(context);

        // Rebuilds the game from a bundle written through the getters below (map, mapRows,
        // mapCols, mapTween, playerXpos, playerYpos, playerDirection, playerState, mowerDamage,
        // mowerXpos, mowerYpos, mowerDirection). Each level loads its own tileset. The map is
        // then moved so the saved player position sits at screen centre: a width of 1080 and
        // playerXpos 300 give 240.
        switch (level)
        {
        // Levels outside 1 to 6 match no case and load no tileset.
        case 6:
            tileMap.loadTileset(R.drawable.tiles6, topRowTiles);
            break;

        case 5:
            tileMap.loadTileset(R.drawable.tiles5, topRowTiles);
            break;

        case 4:
            tileMap.loadTileset(R.drawable.tiles4, topRowTiles);
            break;

        case 3:
            tileMap.loadTileset(R.drawable.tiles3, topRowTiles);
            break;

        case 2:
            tileMap.loadTileset(R.drawable.tiles2, topRowTiles);
            break;

        case 1:
            tileMap.loadTileset(R.drawable.tiles, topRowTiles);
            break;
        }

        // get map values from bundle
        final Object[] tmpMap = (Object[]) b.getSerializable("map"); // retrieve un-typed map
        // A two-dimensional int array stored as a Serializable may come back as Object[] rows, so
        // each row is cast back to int[]; a missing map key leaves savedMap null.
        int[][] savedMap = null;

        if (tmpMap != null)
        {
            savedMap = new int[tmpMap.length][];

            for (int row = 0; row < tmpMap.length; row++)
                savedMap[row] = (int[]) tmpMap[row]; // re-assign it to typed map
        }

        // reset the map
        tileMap.setMap(savedMap, b.getInt("mapRows"), b.getInt("mapCols"));

        // restore tween
        tileMap.setSmoothing(b.getDouble("mapTween"));

        // center the map at the player
        tileMap.moveToward(displayMetrics.widthPixels / 2 - b.getInt("playerXpos"),
                displayMetrics.heightPixels / 2 - b.getInt("playerYpos"));

        remainingTargets = tileMap.countOnes();

        // move sprites to retrieved locations
        mowerSprite = new MowerSprite(tileMap, context);
        // The saved mowerDamage value is restored as the sprite's energy, the same value
        // getMowerEnergy reports; the HealthIndicator and Mower are then built on this new sprite.
        mowerSprite.setEnergy(b.getInt("mowerDamage"));
        healthIndicator = new HealthIndicator(mowerSprite, context);
        // The Mower is created facing RIGHT; the saved direction below then overrides its movement
        // flags.
        mower = new Mower(context, mowerSprite, tileMap, Sprite.Direction.RIGHT);
        mower.setPosition(b.getInt("playerXpos"), b.getInt("playerYpos"));

        final String playerDirection = b.getString("playerDirection");

        // restore movement direction
        mower.movingLeft = false;
        mower.movingRight = false;
        mower.movingUp = false;
        mower.movingDown = false;

        // All four flags are cleared first, so exactly one ends up set: l, r and u map to their
        // own flag and any other string, d included, to down. facingRight changes only for l and
        // r.
        switch (playerDirection)
        {
        case "l":
            mower.movingLeft = true;
            mower.facingRight = false;
            break;

        case "r":
            mower.movingRight = mower.facingRight = true;
            break;

        case "u":
            mower.movingUp = true;
            break;

        default:
            mower.movingDown = true;
            break;
        }

        // Any state other than the exact string normal, including a missing key, restores
        // WITHOUT_MOWER, puts the mower sprite at its saved spot and marks it ready.
        if (("normal").equals(b.getString("playerState")))
            mower.setMode(Mower.MowerMode.NORMAL);
        else
        {
            mower.setMode(Mower.MowerMode.WITHOUT_MOWER);
            mowerReady = true;

            // place the mower
            mowerSprite.setPosition(b.getInt("mowerXpos"), b.getInt("mowerYpos"));

            // get the mower's direction
            final String dir = b.getString("mowerDirection");

            // Uses the same letter codes as getMowerDirection, with anything unrecognised meaning
            // DOWN.
            switch (dir)
            {
            case "l":
                mowerSprite.setDirection(Sprite.Direction.LEFT);
                break;

            case "r":
                mowerSprite.setDirection(Sprite.Direction.RIGHT);
                break;

            case "u":
                mowerSprite.setDirection(Sprite.Direction.UP);
                break;

            default:
                mowerSprite.setDirection(Sprite.Direction.DOWN);
                break;
            }
        }

        // Runs last so the frames are chosen from the restored mode and direction.
        mower.selectFrames();
    }

    /**
     * Finds the point in the list closest to the given position.
     * @return the smallest distance and the index of that point
     */
    protected int[] findClosestCell(final int[] currentPos, final Vector<Point2> list)
    {
        // Starting at Integer.MAX_VALUE lets any real distance replace it, and an empty list
        // returns {MAX_VALUE, 0}. The strict less-than keeps the earlier index on ties, and
        // distances are truncated to int: from (0,0), points (3,4) and (5,0) both give 5, so index
        // 0 wins.
        int smallestDistance = Integer.MAX_VALUE;
        int index = 0;

        for (int i = 0; i < list.size(); i++)
        {
            final int[] point = list.get(i).toArray();
            final int distance = (int) distanceBetween(currentPos[0], currentPos[1], point[0], point[1]);

            if (distance < smallestDistance)
            {
                smallestDistance = distance;
                index = i;
            }
        }

        return new int[] { smallestDistance, index };
    }

    /**
     * Pause the game until the user is ready to resume
     */
    public void pause()
    {
        status = BaseActivity.GameStatus.GAME_PAUSED;

        // mower and mowerSprite may still be null if no level has been loaded, hence the checks.
        if (mower != null)
            mower.clearHit();

        if (mowerSprite != null)
            mowerSprite.stopBlink();
    }

    protected void drawLevelCompleted(final Canvas canvas, final Context context)
    {
        loadLevelClearedBitmap(context);

        if (levelClearedBitmap != null)
        {
            final int w = levelClearedBitmap.getWidth(), h = levelClearedBitmap.getHeight();
            // Centred the same way as the game-over image.
            final int x = (displayMetrics.widthPixels / 2) - (w / 2), y = (displayMetrics.heightPixels / 2) - (h / 2);

            // draw the level cleared image centered on screen
            canvas.drawBitmap(levelClearedBitmap, x, y, null);
        }
    }

    /**
     * This getter and the others below use tileMap, mower or mowerSprite directly, so they need a
     * loaded or restored level.
     */
    public int[][] getMap()
    {
        return tileMap.getMap();
    }

    public int[] getMapDimens()
    {
        return new int[] { tileMap.getRows(), tileMap.getColumns() };
    }

    public double[] getMapPos()
    {
        return new double[] { tileMap.getOffsetX(), tileMap.getOffsetY() };
    }

    public int getMowerEnergy()
    {
        return mowerSprite.getEnergy();
    }

    public String getMowerDirection()
    {
        // Checks left, then right, then up, and falls back to d, so a sprite with no flag set
        // reports d. restoreState reads these codes back.
        if (mowerSprite.movingLeft)
            return "l";
        else if (mowerSprite.movingRight)
            return "r";
        else if (mowerSprite.movingUp)
            return "u";

        return "d";
    }

    public int[] getMowerPos()
    {
        return new int[] { mowerSprite.getX(), mowerSprite.getY() };
    }

    public String getPlayerDirection()
    {
        // Same order and codes as getMowerDirection, read from the player mower.
        if (mower.movingLeft)
            return "l";
        else if (mower.movingRight)
            return "r";
        else if (mower.movingUp)
            return "u";

        return "d";
    }

    public int[] getPlayerPos()
    {
        return new int[] { mower.getX(), mower.getY() };
    }

    public String getPlayerState()
    {
        // Produces the string normal that restoreState compares against; every other mode is saved
        // as without_mower.
        return mower.getMode() == Mower.MowerMode.NORMAL ? "normal" : "without_mower";
    }

    public BaseActivity.GameStatus getState()
    {
        return status;
    }

    OnTouchListener getSwipeListener()
    {
        return new OnTouchListener()
        {

            private final GestureDetector detector = new GestureDetector(getContext(),
                    new GestureDetector.SimpleOnGestureListener()
                    {

                        // Returning true on down keeps the detector receiving the gesture, so it
                        // can later report a fling.
                        @Override  public boolean onDown(final MotionEvent e)
                        {
                            return true;
                        }

                        @Override public boolean onFling(final MotionEvent e1, final MotionEvent e2,
                                                         final float velocityX, final float velocityY)
                        {

                            if (status == BaseActivity.GameStatus.GAME_ONGOING)
                            {
                                // A swipe counts only if it travels more than 120 pixels and moves
                                // faster than 200 pixels per second on the same axis. Horizontal
                                // tests come first, so a diagonal swipe that passes both ways
                                // moves sideways. Example: e1.x 500, e2.x 300 and velocityX -800
                                // make a 200-pixel leftward swipe, so the mower moves left, or
                                // right when controls are inverted.
                                final boolean invertedControls = mower.hasInvertedControls();

                                if (e1.getX() - e2.getX() > 120.0F
                                        && Math.abs(velocityX) > 200.0F)
                                {
                                    if (!invertedControls)
                                    {
                                        mower.setMovingLeft(true);
                                        mower.setMovingRight(false);
                                    }
                                    else
                                    {
                                        mower.setMovingLeft(false);
                                        mower.setMovingRight(true);
                                    }

                                    mower.setMovingUp(false);
                                    mower.setMovingDown(false);
                                    return true;
                                }
                                else if (e2.getX() - e1.getX() > 120.0F
                                        && Math.abs(velocityX) > 200.0F)
                                {
                                    if (!invertedControls)
                                    {
                                        mower.setMovingRight(true);
                                        mower.setMovingLeft(false);
                                    }
                                    else
                                    {
                                        mower.setMovingRight(false);
                                        mower.setMovingLeft(true);
                                    }

                                    mower.setMovingUp(false);
                                    mower.setMovingDown(false);
                                    return true;
                                }
                                else if (e1.getY() - e2.getY() > 120.0F
                                        && Math.abs(velocityY) > 200.0F)
                                {
                                    // Swipe up; inverted controls turn it into down, and every
                                    // other flag is cleared.
                                    if (!invertedControls)
                                    {
                                        mower.setMovingUp(true);
                                        mower.setMovingRight(false);
                                        mower.setMovingLeft(false);
                                        mower.setMovingDown(false);
                                    }
                                    else
                                    {
                                        mower.setMovingUp(false);
                                        mower.setMovingRight(false);
                                        mower.setMovingLeft(false);
                                        mower.setMovingDown(true);
                                    }

                                    return true;
                                }
                                else if (e2.getY() - e1.getY() > 120.0F
                                        && Math.abs(velocityY) > 200.0F)
                                {
                                    if (!invertedControls)
                                    {
                                        mower.setMovingDown(true);
                                        mower.setMovingRight(false);
                                        mower.setMovingLeft(false);
                                        mower.setMovingUp(false);
                                    }
                                    else
                                    {
                                        mower.setMovingDown(false);
                                        mower.setMovingRight(false);
                                        mower.setMovingLeft(false);
                                        mower.setMovingUp(true);
                                    }

                                    return true;
                                }
                            }

                            // Reached when the game is not ongoing or no swipe passed the
                            // thresholds, leaving the movement flags as they were.
                            return false;
                        }
                    });

            @Override public boolean onTouch(final View v, final MotionEvent event)
            {
                // Each touch event goes to the detector, which calls onFling once a qualifying
                // gesture ends.
                return detector.onTouchEvent(event);
            }
        };
    }

    /**
     * The tween is the map's smoothing value, saved and restored as mapTween.
     */
    public double getTween()
    {
        return tileMap.getSmoothing();
    }

    public void setGameCallback(final ValueListener gameCallback)
    {
        this.gameCallback = gameCallback;
    }

    public void resume()
    {
        // Sets status back to GAME_ONGOING so swipes are acted on again.
        status = BaseActivity.GameStatus.GAME_ONGOING;
    }

    public void setTween(final double tween)
    {
        tileMap.setSmoothing(tween);
    }
}
