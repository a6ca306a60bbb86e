/*
 * Plays level 1: a mower moves over a tile map while three bee nests wait to release bees.
 * startLevel builds a new level and restoreState rebuilds one from a saved Bundle. Both create the
 * nests, a Bee controller paired by index with each nest, and a new GameLoop, which starts when
 * the window becomes visible and is cancelled on detach. Each update while the game is ongoing
 * follows the mower with the camera and switches to moving without the mower on a bee hit. It also
 * counts cut cells down to completion and ends the game when the sprite runs out of energy.
 * Results reach the host through gameCallback and the posted endRunnable.
 */
package norviria.gmail.com.norviria.Main.Level1;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import app.game.lawn.HealthIndicator;
import app.game.lawn.Mower;
import app.game.lawn.MowerSprite;
import app.sprites.Bee;
import app.sprites.BeeNest;
import app.game.lawn.engine.listener.Updatable;
import norviria.gmail.com.norviria.Main.BaseActivity;
import norviria.gmail.com.norviria.Main.GameLoop;
import norviria.gmail.com.norviria.Main.GameView;
import norviria.gmail.com.norviria.Main.Sprite;
import norviria.gmail.com.norviria.R;

import java.util.ArrayList;

public class Level1View extends GameView implements Updatable
{
    /**
     * Index-aligned with beeControllers: nest i releases bee i.
     */
    private ArrayList<BeeNest> nests;
    private ArrayList<Bee> beeControllers;
    /**
     * Posted 500 ms after a bee hit, so the detached sprite can re-attach only from then on.
     */
    private final Runnable allowMowerRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            mowerReady = true;
        }
    };

    public Level1View(Context context)
    {
        super(context);
    }

    private void createNests()
    {
        nests = new ArrayList<>();
        // Every nest receives the current mower, so mower must be set before this runs, as
        // startLevel does.
        BeeNest nest1 = new BeeNest(tileMap, mower, context);
        nest1.setCell(9, 10);
        nests.add(nest1);

        BeeNest nest2 = new BeeNest(tileMap, mower, context);
        nest2.setCell(3, 5);
        nests.add(nest2);

        BeeNest nest3 = new BeeNest(tileMap, mower, context);
        nest3.setCell(12, 16);
        nests.add(nest3);
    }

    private void createBeeControllers()
    {
        beeControllers = new ArrayList<>();
        // Controllers are paired with nests by index, so createNests must run first.
        for (int i = 0; i < nests.size(); i++)
        {
            Bee beeController = new Bee(tileMap, context, mower, nests.get(i));
            beeControllers.add(beeController);
        }
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, int level)
    {
        // Set before super.restoreState, with the same value 3 that startLevel uses.
        topRowTiles = 3;
        super.restoreState(savedInstanceState, level);
        createNests();
        createBeeControllers();
        // -1 is the marker getBeePosition writes for a bee not yet released; a released bee is put
        // back at its saved spot and its nest marked triggered.
        int bee1x = savedInstanceState.getInt("bees1Xpos");
        if (bee1x != -1)
        {
            int bee1y = savedInstanceState.getInt("bees1Ypos");
            beeControllers.get(0).setPosition(bee1x, bee1y);
            nests.get(0).setTriggered(true);
        }

        int bee2x = savedInstanceState.getInt("bees2Xpos");
        if (bee2x != -1)
        {
            int bee2y = savedInstanceState.getInt("bees2Ypos");
            beeControllers.get(1).setPosition(bee2x, bee2y);
            nests.get(1).setTriggered(true);
        }

        int bee3x = savedInstanceState.getInt("bees3Xpos");
        if (bee3x != -1)
        {
            int bee3y = savedInstanceState.getInt("bees3Ypos");
            beeControllers.get(2).setPosition(bee3x, bee3y);
            nests.get(2).setTriggered(true);
        }

        playSoundFx = savedInstanceState.getBoolean("playSoundFx");
        // A fresh loop for the rebuilt view; onWindowVisibilityChanged starts it.
        gameLoop = new GameLoop(this);
    }

    public void startLevel(boolean playSoundFx)
    {
        tilesetResId = R.drawable.tiles;
        mapResId = R.raw.yard1;
        topRowTiles = 3;
        loadMap();
        this.playSoundFx = playSoundFx;
        status = BaseActivity.GameStatus.GAME_ONGOING;
        mowerSprite = new MowerSprite(tileMap, context);
        mower = new Mower(context, mowerSprite, tileMap, Sprite.Direction.RIGHT);
        mower.setCell(11, 1);
        // Centres the mower: with a 1920-pixel-high screen and the mower at y 400, the y target is
        // 960 - 400 = 560.
        tileMap.moveToward(displayMetrics.widthPixels / 2 - mower.getX(), displayMetrics.heightPixels / 2 - mower.getY());

        createNests();
        createBeeControllers();
        healthIndicator = new HealthIndicator(mowerSprite, context);
        gameLoop = new GameLoop(this);
    }

    public int[] getBeePosition(int beeNum)
    {
        // Only bees with isReached true report a position; the rest report -1, -1.
        if (beeControllers.get(beeNum).isReached())
        {
            return new int[]{beeControllers.get(beeNum).getX(), beeControllers.get(beeNum).getY()};
        }
        else
        {
            return new int[]{-1, -1};
        }
    }


    @Override
    public synchronized void update()
    {
        // After LEVEL_COMPLETED or GAME_OVER is set, update does nothing, so each ending is
        // handled once.
        if (status == BaseActivity.GameStatus.GAME_ONGOING)
        {
            if (mowerSprite.hasEnergy())
            {
                tileMap.moveToward(displayMetrics.widthPixels / 2 - mower.getX(), displayMetrics.heightPixels / 2 - mower.getY());

                // When collideBees reports true and the mower is attached, the mode switches to
                // WITHOUT_MOWER and the sprite faces the mower's direction.
                if (mower.collideBees(beeControllers))
                {
                    mower.reverseDirection();
                    if (mower.getMode() != Mower.MowerMode.WITHOUT_MOWER)
                    {
                        // The facing follows the mower's flags after reverseDirection: up wins,
                        // then down, then left when not moving right, else right. Example: a mower
                        // with all three flags false gets the sprite facing left.
                        if (mower.movingUp)
                        {
                            mowerSprite.setUp(true);
                            mowerSprite.setDown(false);
                            mowerSprite.setRight(false);
                            mowerSprite.setLeft(false);
                        }
                        else if (mower.movingDown)
                        {
                            mowerSprite.setDown(true);
                            mowerSprite.setUp(false);
                            mowerSprite.setRight(false);
                            mowerSprite.setLeft(false);
                        }
                        else if (!mower.movingRight)
                        {
                            mowerSprite.setDown(false);
                            mowerSprite.setUp(false);
                            mowerSprite.setRight(false);
                            mowerSprite.setLeft(true);
                        }
                        else
                        {
                            mowerSprite.setDown(false);
                            mowerSprite.setUp(false);
                            mowerSprite.setRight(true);
                            mowerSprite.setLeft(false);
                        }
                        mower.setMode(Mower.MowerMode.WITHOUT_MOWER);
                        mowerReady = false;
                        // The sprite is placed on the mower's own position just below, so
                        // collideMower would be true at once. The 500 ms delay stops it being
                        // picked up again on the next tick.
                        handler.postDelayed(allowMowerRunnable, 500);
                        mowerSprite.setPosition(mower.getX(), mower.getY());
                    }
                    // Frames are reselected on every bee hit, also when the sprite was already off
                    // the mower.
                    mower.selectFrames();
                    if (playSoundFx)
                    {
                        soundManager.playSound(3);
                    }
                }

                // Re-attaches only when the sprite is off, the 500 ms wait is over and the sprite
                // touches the mower.
                if (mower.getMode() == Mower.MowerMode.WITHOUT_MOWER && mowerReady && mower.collideMower(mowerSprite))
                {
                    mower.setMode(Mower.MowerMode.NORMAL);
                }
                // updateMower runs every tick; its true result only decides whether sound 1 plays.
                if (mower.updateMower() && playSoundFx)
                {
                    soundManager.playSound(1);
                }
                if (mower.getMode() == Mower.MowerMode.NORMAL && mower.cutGrass())
                {
                    if (playSoundFx)
                    {
                        soundManager.playSound(0);
                    }
                    // One cell fewer is left for each cell cut in NORMAL mode. At zero,
                    // the changed status stops further updates and endRunnable runs after 2 s.
                    remainingTargets--;
                    if (remainingTargets <= 0)
                    {
                        status = BaseActivity.GameStatus.LEVEL_COMPLETED;
                        handler.postDelayed(endRunnable, 2000);
                    }
                }
                // On each tick that a nest reports checkNearby, its paired bee is placed on the
                // nest.
                for (int i = 0; i < nests.size(); i++)
                {
                    if (nests.get(i).checkNearby())
                    {
                        beeControllers.get(i).setPosition(nests.get(i).getX(), nests.get(i).getY());
                    }
                }
                // Only bees with isReached true move, matching what getBeePosition and onDraw
                // treat as released.
                for (int i = 0; i < beeControllers.size(); i++)
                {
                    if (beeControllers.get(i).isReached())
                    {
                        beeControllers.get(i).update();
                    }
                }
                if (mower.getMode() == Mower.MowerMode.WITHOUT_MOWER)
                {
                    // The detached sprite moves by itself; sound 1 plays when its update returns
                    // true.
                    if (mowerSprite.update())
                    {
                        if (playSoundFx)
                        {
                            soundManager.playSound(1);
                        }
                    }
                }
            }
            else
            {
                // Reports 0 to the host at once, then endRunnable runs after 2 s; the status
                // change stops this branch from repeating.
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
        // Stops the loop that drives update when the view leaves the window.
        gameLoop.cancel(true);
    }

    @Override
    public synchronized void onDraw(Canvas canvas)
    {
        if (canvas != null)
        {
            tileMap.drawTiles(canvas);
            mower.draw(canvas);
            // Later layers cover earlier ones: nests over the mower, then released bees, the
            // detached sprite, the health indicator and last any end overlay.
            for (int i = 0; i < nests.size(); i++)
            {
                nests.get(i).draw(canvas);
            }
            for (int i = 0; i < beeControllers.size(); i++)
            {
                if (beeControllers.get(i).isReached())
                {
                    beeControllers.get(i).draw(canvas);
                }
            }
            if (mower.getMode() == Mower.MowerMode.WITHOUT_MOWER)
            {
                mowerSprite.draw(canvas);
            }
            healthIndicator.draw(canvas);
            if (status == BaseActivity.GameStatus.GAME_OVER)
            {
                drawGameOver(canvas, context);
            }
            else if (status == BaseActivity.GameStatus.LEVEL_COMPLETED)
            {
                drawLevelCompleted(canvas, context);
            }
            // One-shot: the smoothing is set to 0.1 on the next draw and the flag is cleared.
            if (smoothingPending)
            {
                smoothingPending = false;
                tileMap.setSmoothing(0.1);
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        if (visibility == View.VISIBLE)
        {
            // The check stops a second start of a loop that is already running when visibility
            // returns.
            if (!gameLoop.isRunning())
            {
                gameLoop.start();
            }
        }
    }
}
