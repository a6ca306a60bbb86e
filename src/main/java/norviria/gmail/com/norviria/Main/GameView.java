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
 * Base game view; subclasses implement onTick. map, player and mower start null until initMap,
 * restoreState or subclass code creates them.
 */
public abstract class GameView extends View
{

    protected int           mapRows;
    protected int           mapCols;

    protected TileMap       map;
    protected MowerSprite   mower;
    protected BaseActivity.GameStatus gameState;
    protected int           tileSize;
    protected Mower         player;
    protected HealthIndicator mowerAi;
    protected boolean       mowerMissing, ready;

    public abstract void onTick();

    // set up resources
    protected final DisplayMetrics displayMetrics;
    protected final Context        context;

    protected final Handler        handler    = new Handler();

    private Bitmap         gameOverBitmap;

    protected int          tileSet;

    protected boolean      loaded;

    protected GameLoop controller;

    private Bitmap         levelClearedBitmap;

    /**
     * Releases the sound manager once, since later runs find ticker null. It reports 1 for game
     * over and 2 for level completed, and nothing for other states, so gameCallback must be set
     * before either end state is reached.
     */
    protected final Runnable		endGameRunnable = new Runnable()
    {

        @Override public void run()
        {

            if(ticker !=  null) {
                ticker.releaseAll();
                ticker = null;
            }

            if (gameState == BaseActivity.GameStatus.GAME_OVER)
            {
                // game over
                gameCallback.onValue(1);
            }
            else if (gameState == BaseActivity.GameStatus.LEVEL_COMPLETED)
            {
                // level completed
                gameCallback.onValue(2);
            }
        }
    };

    protected SoundManager ticker;

    protected ValueListener gameCallback;

    public GameView(Context context)
    {

        super(context);

        // never scheduled
        new Runnable()
        {

            @Override public void run()
            {
                gameState = BaseActivity.GameStatus.GAME_ONGOING;
            }
        };

        displayMetrics = getResources().getDisplayMetrics();

        this.context = context;

        setLongClickable(true);
        setOnTouchListener(getSwipeListener());
        ticker = new SoundManager(context);

        levelClearedBitmap = gameOverBitmap = null;

        ready = true;
    }

    /**
     * Unlike the other constructor, this one installs no swipe listener and creates no
     * SoundManager, so ticker stays null unless set elsewhere.
     */
    public GameView(final Context context, final boolean canInstantiate)
    {
        super(context);

        // never scheduled
        new Runnable()
        {

            @Override public void run()
            {
                gameState = BaseActivity.GameStatus.GAME_ONGOING;
            }
        };

        displayMetrics = getResources().getDisplayMetrics();

        this.context = context;
        ready = true;
    }

    private void loadGameOverBitmap(final Context context)
    {
        // Decoded on first draw. If decoding throws, the field stays null, nothing is drawn, and
        // the next call tries again.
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
    protected double distance(final int x1, final int y1, final int x2, final int y2)
    {
        final double dx = x1 - x2, dy = y1 - y2;

        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Creates the tile map from the current tileset and map values.
     */
    protected void initMap()
    {
        // initialize tile map
        map = new TileMap(context);
        map.loadTileset(mapCols, mapRows);
        map.loadMap(tileSet);
        map.moveToward(0.0, 0.0);

        map.setSmoothing(1.0);

        tileSize = map.countOnes();
    }

    protected void drawGameOver(final Canvas canvas, final Context context)
    {

        loadGameOverBitmap(context);

        if (gameOverBitmap != null)
        {
            final int w = gameOverBitmap.getWidth(), h = gameOverBitmap.getHeight();
            // Centres the image on the display: a width of 1080 and a bitmap width of 400 give x
            // 340.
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
        map = new TileMap(context);

        // Rebuilds the game from a bundle written through the getters below (map, mapRows,
        // mapCols, mapTween, playerXpos, playerYpos, playerDirection, playerState, mowerDamage,
        // mowerXpos, mowerYpos, mowerDirection). Only levels 1 to 4 load a tileset. The map is
        // then moved so the saved player position sits at screen centre: a width of 1080 and
        // playerXpos 300 give 240.
        switch (level)
        {
        case 4:
            map.loadTileset(R.drawable.tiles4, mapRows);
            break;

        case 3:
            map.loadTileset(R.drawable.tiles3, mapRows);
            break;

        case 2:
            map.loadTileset(R.drawable.tiles2, mapRows);
            break;

        case 1:
            map.loadTileset(R.drawable.tiles, mapRows);
            break;
        }

        // get map values from bundle
        final Object[] tmpMap = (Object[]) b.getSerializable("map"); // retrieve un-typed map
        // A serialized int[][] comes back as Object[], and each row is cast back into a typed
        // array. If the key is absent, setMap receives null.
        int[][] savedMap = null;

        if (tmpMap != null)
        {
            savedMap = new int[tmpMap.length][];

            for (int row = 0; row < tmpMap.length; row++)
                savedMap[row] = (int[]) tmpMap[row]; // re-assign it to typed map
        }

        // reset the map
        map.setMap(savedMap, b.getInt("mapRows"), b.getInt("mapCols"));

        // restore tween
        map.setSmoothing(b.getDouble("mapTween"));

        // center the map at the player
        map.moveToward((double) (displayMetrics.widthPixels / 2 - b.getInt("playerXpos")),
                (double) (displayMetrics.heightPixels / 2 - b.getInt("playerYpos")));

        tileSize = map.countOnes();

        // move sprites to retrieved locations
        mower = new MowerSprite(map, context);
        mower.setEnergy(b.getInt("mowerDamage"));
        mowerAi = new HealthIndicator(mower, context);
        player = new Mower(context, mower, map, Sprite.Direction.RIGHT);
        player.setPosition(b.getInt("playerXpos"), b.getInt("playerYpos"));

        final String playerDirection = b.getString("playerDirection");

        // restore movement direction
        player.movingLeft = false;
        player.movingRight = false;
        player.movingUp = false;
        player.movingDown = false;

        // Letters come from getPlayerDirection, and any value other than l, r or u means down.
        // facingRight is set only for l and r. A missing key makes this switch throw
        // NullPointerException.
        switch (playerDirection)
        {
        case "l":
            player.movingLeft = true;
            player.facingRight = false;
            break;

        case "r":
            player.movingRight = player.facingRight = true;
            break;

        case "u":
            player.movingUp = true;
            break;

        default:
            player.movingDown = true;
            break;
        }

        // Any state other than "normal", a missing one included, restores the player without the
        // mower and puts the mower back at its saved position and direction.
        if (("normal").equals(b.getString("playerState")))
            player.setMode(Mower.MowerMode.NORMAL);
        else
        {
            player.setMode(Mower.MowerMode.WITHOUT_MOWER);
            mowerMissing = true;

            // place the mower
            mower.setPosition(b.getInt("mowerXpos"), b.getInt("mowerYpos"));

            // get the mower's direction
            final String dir = b.getString("mowerDirection");

            switch (dir)
            {
            case "l":
                mower.setDirection(Sprite.Direction.LEFT);
                break;

            case "r":
                mower.setDirection(Sprite.Direction.RIGHT);
                break;

            case "u":
                mower.setDirection(Sprite.Direction.UP);
                break;

            default:
                mower.setDirection(Sprite.Direction.DOWN);
                break;
            }
        }

        // Called last, once the map, mode, position and movement flags are all restored.
        player.onStateRestored();
    }

    /**
     * Finds the point in the list closest to the given position.
     * @return the smallest distance and the index of that point
     */
    protected int[] findNearestTile(final int[] currentPos, final Vector<Point2> list)
    {
        // An empty list returns {Integer.MAX_VALUE, 0}. Distances are truncated to int, and only a
        // strictly smaller one replaces the best, so ties keep the earliest point.
        int smallestDistance = Integer.MAX_VALUE;
        int index = 0;

        for (int i = 0; i < list.size(); i++)
        {
            final int[] point = list.get(i).toArray();
            final int distance = (int) distance(currentPos[0], currentPos[1], point[0], point[1]);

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
        gameState = BaseActivity.GameStatus.GAME_PAUSED;

        // Player and mower may not exist yet when pause runs, so both are checked for null.
        if (player != null)
            player.pause();

        if (mower != null)
            mower.stopBlink();
    }

    protected void drawLevelCleared(final Canvas canvas, final Context context)
    {
        loadLevelClearedBitmap(context);

        if (levelClearedBitmap != null)
        {
            final int w = levelClearedBitmap.getWidth(), h = levelClearedBitmap.getHeight();
            final int x = (displayMetrics.widthPixels / 2) - (w / 2), y = (displayMetrics.heightPixels / 2) - (h / 2);

            // draw the level cleared image centered on screen
            canvas.drawBitmap(levelClearedBitmap, x, y, null);
        }
    }

    public int[][] getMap()
    {
        return map.getMap();
    }

    public int[] getMapDimens()
    {
        return new int[] { map.getRows(), map.getColumns() };
    }

    public double[] getMapPos()
    {
        return new double[] { map.getOffsetX(), map.getOffsetY() };
    }

    public int getMowerDamage()
    {
        return mower.getEnergy();
    }

    public String getMowerDirection()
    {
        // Letters match what restoreState reads. Checks go left, right, then up, and with no flag
        // set this still reports down.
        if (mower.movingLeft)
            return "l";
        else if (mower.movingRight)
            return "r";
        else if (mower.movingUp)
            return "u";

        return "d";
    }

    public int[] getMowerPos()
    {
        return new int[] { mower.getPosX(), mower.getPosY() };
    }

    public String getPlayerDirection()
    {
        if (player.movingLeft)
            return "l";
        else if (player.movingRight)
            return "r";
        else if (player.movingUp)
            return "u";

        return "d";
    }

    public int[] getPlayerPos()
    {
        return new int[] { player.getPosX(), player.getPosY() };
    }

    public String getPlayerState()
    {
        return player.getMode() == Mower.MowerMode.NORMAL ? "normal" : "without_mower";
    }

    public BaseActivity.GameStatus getState()
    {
        return gameState;
    }

    OnTouchListener getSwipeListener()
    {
        return new OnTouchListener()
        {

            private final GestureDetector detector = new GestureDetector(getContext(),
                    new GestureDetector.SimpleOnGestureListener()
                    {

                        // Returning true on down lets the detector keep receiving the gesture, so
                        // onFling can be reported.
                        @Override  public boolean onDown(final MotionEvent e)
                        {
                            return true;
                        }

                        @Override public boolean onFling(final MotionEvent e1, final MotionEvent e2,
                                                         final float velocityX, final float velocityY)
                        {

                            final boolean invertedControls = player.areControlsInverted();

                            // Flings are ignored unless the game is ongoing, and returning false
                            // leaves the event unconsumed.
                            if (gameState == BaseActivity.GameStatus.GAME_ONGOING)
                            {
                                // A fling counts only when it travels more than 120 pixels and its
                                // velocity on that axis exceeds 200 pixels per second. Horizontal
                                // tests come first, so a diagonal fling that passes both goes left
                                // or right. With inverted controls each direction is swapped for
                                // its opposite.
                                if (e1.getX() - e2.getX() > 120.0F
                                        && Math.abs(velocityX) > 200.0F)
                                {
                                    if (!invertedControls)
                                    {
                                        player.setMovingLeft(true);
                                        player.setMovingRight(false);
                                    }
                                    else
                                    {
                                        player.setMovingLeft(false);
                                        player.setMovingRight(true);
                                    }

                                    player.setMovingUp(false);
                                    player.setMovingDown(false);
                                    return true;
                                }
                                else if (e2.getX() - e1.getX() > 120.0F
                                        && Math.abs(velocityX) > 200.0F)
                                {
                                    if (!invertedControls)
                                    {
                                        player.setMovingRight(true);
                                        player.setMovingLeft(false);
                                    }
                                    else
                                    {
                                        player.setMovingRight(false);
                                        player.setMovingLeft(true);
                                    }

                                    player.setMovingUp(false);
                                    player.setMovingDown(false);
                                    return true;
                                }
                                else if (e1.getY() - e2.getY() > 120.0F
                                        && Math.abs(velocityY) > 200.0F)
                                {
                                    if (!invertedControls)
                                    {
                                        player.setMovingUp(true);
                                        player.setMovingRight(false);
                                        player.setMovingLeft(false);
                                        player.setMovingDown(false);
                                    }
                                    else
                                    {
                                        player.setMovingUp(false);
                                        player.setMovingRight(false);
                                        player.setMovingLeft(false);
                                        player.setMovingDown(true);
                                    }

                                    return true;
                                }
                                else if (e2.getY() - e1.getY() > 120.0F
                                        && Math.abs(velocityY) > 200.0F)
                                {
                                    if (!invertedControls)
                                    {
                                        player.setMovingDown(true);
                                        player.setMovingRight(false);
                                        player.setMovingLeft(false);
                                        player.setMovingUp(false);
                                    }
                                    else
                                    {
                                        player.setMovingDown(false);
                                        player.setMovingRight(false);
                                        player.setMovingLeft(false);
                                        player.setMovingUp(true);
                                    }

                                    return true;
                                }
                            }

                            return false;
                        }
                    });

            @Override public boolean onTouch(final View v, final MotionEvent event)
            {
                return detector.onTouchEvent(event);
            }
        };
    }

    public double getTween()
    {
        return map.getSmoothing();
    }

    public void setGameCallback(final ValueListener gameCallback)
    {
        this.gameCallback = gameCallback;
    }

    public void resume()
    {
        gameState = BaseActivity.GameStatus.GAME_ONGOING;
    }

    public void setTween(final double tween)
    {
        map.setSmoothing(tween);
    }
}
