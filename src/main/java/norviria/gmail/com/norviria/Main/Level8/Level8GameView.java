package norviria.gmail.com.norviria.Main.Level8;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import app.game.lawn.HealthIndicator;
import app.game.lawn.Mower;
import app.game.lawn.MowerSprite;
import app.game.lawn.engine.listener.Updatable;
import app.sprite.listener.ValueListener;

import norviria.gmail.com.norviria.Main.BaseActivity;
import norviria.gmail.com.norviria.Main.GameLoop;
import norviria.gmail.com.norviria.Main.GameView;
import norviria.gmail.com.norviria.Main.Sprite;
import norviria.gmail.com.norviria.R;

/**
 * Level 8's game view.
 */

public class Level8GameView extends GameView implements Updatable
{
    public Level8GameView(Context context)
    {
        super(context);
    }

    /** Create map, tileset, sprites, and define initial positions. */
    public void startLevel(boolean playSoundFx)
    {
        // set tileset
        tilesetResId = R.drawable.tiles8;
        mapResId = R.raw.yard8;
        // Read by loadMap, so it is set before the call. loadMap is not overridden in this class.
        topRowTiles = 4;
        loadMap();

        this.playSoundFx = playSoundFx;
        status = BaseActivity.GameStatus.GAME_ONGOING;

        mowerSprite = new MowerSprite(tileMap, context);
        mower = new Mower(context, mowerSprite, tileMap, Sprite.Direction.RIGHT);
        // Centring offset is half the screen minus the mower centre. For example, a height of 1920
        // with centre y 400 gives 960 - 400 = 560.
        mower.setCell(53, 20);

        // reposition tilemap relative to the sprite
        tileMap.moveToward(displayMetrics.widthPixels/2 - mower.getX(),
                displayMetrics.heightPixels/2 - mower.getY());

        healthIndicator = new HealthIndicator(mowerSprite, context);
        // Must exist before the view is attached, because onWindowVisibilityChanged and
        // onDetachedFromWindow use it.
        gameLoop = new GameLoop(this);
    }

    /** The update() method of Updatable. Provides movement and game logic. */
    @Override
    public synchronized void update()
    {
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

                // if it is the end of cutting current tile
                if (mower.getMode() == Mower.MowerMode.NORMAL && mower.cutGrass())
                {
                    // There are no other sprites, so every finished cut in NORMAL mode counts.
                    // With the pre-decrement, a remainingTargets of 1 reaches 0 and completes the
                    // level.
                    if (playSoundFx) soundManager.playSound(0); // play sound

                    // count down and check if level complete
                    if (--remainingTargets <= 0)
                    {
                        status = BaseActivity.GameStatus.LEVEL_COMPLETED;
                        // The status change stops further updates, so endRunnable is posted once.
                        handler.postDelayed(endRunnable, 2000);
                    }
                }
            }
            else
            {
                // GAME_OVER ends updates. The activity ignores onValue(0).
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
            // Draw order is tiles, mower, health, then any end message on top.
            tileMap.drawTiles(canvas);

            // draw the mower sprite
            mower.draw(canvas);

            // draw the health indicator
            healthIndicator.draw(canvas);


            // draw alert message once player loses or completes the level
            if (status == BaseActivity.GameStatus.GAME_OVER) drawGameOver(canvas, context);
            else if (status == BaseActivity.GameStatus.LEVEL_COMPLETED) drawLevelCompleted(canvas, context);

            if (smoothingPending)
            {
                smoothingPending = false;
                // Applied once per setting of smoothingPending.
                tileMap.setSmoothing(0.1);
            }
        }
    }

    /** Start the game loop when the view becomes visible. */
    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        // Starts the loop only if it is not already running.
        if (visibility == View.VISIBLE && !gameLoop.isRunning()) gameLoop.start();
    }

    /** Assigns the activity as a callback or listener. */
    @Override
    public void setGameCallback(ValueListener gameCallback)
    {
        this.gameCallback = gameCallback;
    }
}
