package norviria.gmail.com.norviria.Main.Level7;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import app.game.core.TileMap;
import app.game.lawn.CloudSprite;
import app.game.lawn.HealthIndicator;
import app.game.lawn.Mower;
import app.game.lawn.MowerSprite;
import app.game.lawn.engine.listener.Updatable;
import app.sprite.listener.ValueListener;
import app.sprites.TurtleSprite;

import norviria.gmail.com.norviria.Main.BaseActivity;
import norviria.gmail.com.norviria.Main.GameLoop;
import norviria.gmail.com.norviria.Main.GameView;
import norviria.gmail.com.norviria.Main.Sprite;
import norviria.gmail.com.norviria.R;

import java.util.ArrayList;

/**
 * Level 7's game view.
 */

public class Level7GameView extends GameView implements Updatable
{
    /**
     * CloudSprite objects checked by collideClouds and moved with update.
     */
    private ArrayList<CloudSprite> clouds;
    /**
     * TurtleSprite objects checked by collideTurtles and moved with update.
     */
    private ArrayList<TurtleSprite> turtles;

    public Level7GameView(Context context)
    {
        super(context);
        clouds = new ArrayList<>();
        turtles = new ArrayList<>();
    }

    /** Create three cloud objects at chosen locations. */
    private void createClouds()
    {
        CloudSprite sprite = new CloudSprite(tileMap, context);
        sprite.setCell(14, 12);
        clouds.add(sprite);

        sprite = new CloudSprite(tileMap, context);
        sprite.setCell(7, 23);
        clouds.add(sprite);

        sprite = new CloudSprite(tileMap, context);
        sprite.setCell(14, 33);
        clouds.add(sprite);
    }

    /** Create three turtle objects at chosen locations. */
    private void createTurtles()
    {
        // The third argument is the direction each turtle starts in. Two of the three start left.
        TurtleSprite sprite = new TurtleSprite(tileMap, context, Sprite.Direction.RIGHT);
        sprite.setCell(1, 9);
        turtles.add(sprite);

        sprite = new TurtleSprite(tileMap, context, Sprite.Direction.LEFT);
        sprite.setCell(11, 13);
        turtles.add(sprite);

        sprite = new TurtleSprite(tileMap, context, Sprite.Direction.LEFT);
        sprite.setCell(14, 34);
        turtles.add(sprite);
    }

    @Override
    protected void loadMap()
    {
        // create the tilemap
        tileMap = new TileMap(context);
        // The tileset is loaded before the map. tilesetResId and topRowTiles must be set before
        // loadMap is called.
        tileMap.loadTileset(tilesetResId, topRowTiles);
        tileMap.loadMap(mapResId);

        // reposition so that top-left is 0,0
        tileMap.moveToward(0, 0);
        // Starts at 1.0. onDraw lowers it to 0.1 the first time smoothingPending is set.
        tileMap.setSmoothing(1.0);
        // Counted down in update for every top tile cut. The level is complete when it reaches 0.
        remainingTargets = tileMap.countTopTiles();
    }

    /** Create map, tileset, sprites, and define initial positions. */
    public void startLevel(boolean playSoundFx)
    {
        tilesetResId = R.drawable.tiles7;
        mapResId = R.raw.yard7;
        // Read by loadMap, so it must be assigned first.
        topRowTiles = 11;
        loadMap();

        this.playSoundFx = playSoundFx;
        status = BaseActivity.GameStatus.GAME_ONGOING;

        mowerSprite = new MowerSprite(tileMap, context);
        mower = new Mower(context, mowerSprite, tileMap, Sprite.Direction.RIGHT);
        // Centring offset is half the screen minus the mower centre. For example, a width of 1080
        // with centre x 300 gives 540 - 300 = 240.
        mower.setCell(8, 1);

        // reposition tilemap relative to the sprite
        tileMap.moveToward(displayMetrics.widthPixels/2 - mower.getX(),
                displayMetrics.heightPixels/2 - mower.getY());

        createClouds();
        createTurtles();
        healthIndicator = new HealthIndicator(mowerSprite, context);
        // Created last. startLevel must run before the view is attached, because
        // onWindowVisibilityChanged and onDetachedFromWindow both use gameLoop.
        gameLoop = new GameLoop(this);
    }

    /** The update() method of Updatable. Provides movement and game logic. */
    @Override
    public synchronized void update()
    {
        // Once status leaves GAME_ONGOING, nothing more is updated, so endRunnable is posted only
        // once.
        if (status == BaseActivity.GameStatus.GAME_ONGOING)
        {
            // if mowersprite has energy
            if (mowerSprite.hasEnergy())
            {
                // reposition the tile map
                tileMap.moveToward(displayMetrics.widthPixels/2 - mower.getX(),
                        displayMetrics.heightPixels/2 - mower.getY());

                // if mower moves, play sound
                if (mower.updateMower() && playSoundFx) soundManager.playSound(1);

                // Collisions and cutting are checked only in NORMAL mode. At most one applies per
                // update, in this order: cloud hit, turtle hit, then cut.
                if (mower.getMode() == Mower.MowerMode.NORMAL)
                {
                    if (mower.collideClouds(clouds))
                    {
                        if (playSoundFx) soundManager.playSound(13);
                        // A cloud hit only blinks. A turtle hit below also respawns the mower.
                        mowerSprite.startBlink(false);
                    }

                    else if (mower.collideTurtles(turtles))
                    {
                        if (playSoundFx) soundManager.playSound(12);
                        mowerSprite.startBlink(false);
                        mower.respawn();
                    }

                    else if (mower.stepTile())
                    {
                        if (playSoundFx) soundManager.playSound(0); // play sound

                        // count down and check if level complete
                        remainingTargets--;
                        // The status changes here, so later updates cannot complete the level
                        // again.
                        if (remainingTargets <= 0)
                        {
                            status = BaseActivity.GameStatus.LEVEL_COMPLETED;
                            handler.postDelayed(endRunnable, 2000);
                        }
                    }

                }

                // update position of turtles
                for (int i = 0; i < turtles.size(); i++)
                {
                    // Turtles and clouds move only while the mower has energy and the game is
                    // ongoing.
                    turtles.get(i).update();
                }

                // move clouds
                for (int i = 0; i < clouds.size(); i++)
                {
                    clouds.get(i).update();
                }
            }
            else
            {
                // GAME_OVER stops further updates. The activity ignores onValue(0).
                status = BaseActivity.GameStatus.GAME_OVER;
                gameCallback.onValue(0);
                handler.postDelayed(endRunnable, 2000);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Stops the loop once the view leaves the window.
        gameLoop.cancel(true);
    }

    /** Draw all game elements. **/
    @Override
    public synchronized void onDraw(Canvas canvas)
    {
        if (canvas != null)
        {
            // Draw order sets the layering: tiles, turtles, mower, clouds, then health. Clouds
            // are drawn over the mower.
            tileMap.drawTiles(canvas);

            // draw the turtle sprites
            for (int i = 0; i < turtles.size(); i++) turtles.get(i).draw(canvas);

            // draw the mower sprite
            mower.draw(canvas);

            // draw the cloud sprites
            for (int i = 0; i < clouds.size(); i++) clouds.get(i).draw(canvas);

            // draw the health indicator
            healthIndicator.draw(canvas);


            // draw alert message once player loses or completes the level
            if (status == BaseActivity.GameStatus.GAME_OVER) drawGameOver(canvas, context);
            else if (status == BaseActivity.GameStatus.LEVEL_COMPLETED)
                    drawLevelCompleted(canvas, context);

            if (smoothingPending)
            {
                smoothingPending = false;
                // Runs only once per setting of smoothingPending.
                tileMap.setSmoothing(0.1);
            }
        }
    }

    /** Start the game loop when the view becomes visible. */
    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        // The running check keeps repeated visibility changes from starting the loop twice.
        if (visibility == View.VISIBLE && !gameLoop.isRunning()) gameLoop.start();
    }

    /** Assigns the activity as a callback or listener. */
    @Override
    public void setGameCallback(ValueListener gameCallback)
    {
        this.gameCallback = gameCallback;
    }
}
