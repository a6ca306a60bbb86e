/*
 * Plays level 5, where the player drives a mower over a tile map and must mow every collidable
 * tile while two ballers throw a football to each other. startLevel builds a new game, and
 * restoreState rebuilds one from a Bundle; both end by making the first throw and creating a
 * GameLoop, which onWindowVisibilityChanged starts. The loop calls update and onDraw, both
 * synchronized on the view, so a frame never draws state that is half updated. A football hit
 * knocks the player off the mower, and they can only get back on after a 500 ms cooldown. Running
 * out of energy ends the game with a report to the callback, and mowing the last tile completes
 * the level.
 */
package norviria.gmail.com.norviria.Main.Level5;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;

import app.game.lawn.HealthIndicator;
import app.game.lawn.Mower;
import app.game.lawn.MowerSprite;
import app.sprites.BallerSprite;
import app.sprites.BallerSprite2;
import app.sprites.Football;
import app.game.lawn.engine.listener.Updatable;
import app.sprite.listener.ValueListener;
import app.game.core.TileMap;

import norviria.gmail.com.norviria.Main.BaseActivity;
import norviria.gmail.com.norviria.Main.GameLoop;
import norviria.gmail.com.norviria.Main.GameView;
import norviria.gmail.com.norviria.Main.Sprite;
import norviria.gmail.com.norviria.R;

import java.util.Random;

public class YardView extends GameView implements Updatable {
    /**
     * True when the next throw goes from the horizontal baller to the vertical one; aimFootball
     * flips it after every throw.
     */
    private boolean movingTowardX;
    /**
     * The targets are tile indices drawn from minTile to maxTile inclusive; 3 and 13 are also the
     * starting cells.
     */
    private int horizontalTarget = 3, verticalTarget = 13, minTile = 3, maxTile = 13;
    private Random rand;
    private Football football;
    private MowerSprite playerSprite;
    private BallerSprite horizontalBallerSprite;
    private BallerSprite2 verticalBallerSprite;

    /**
     * Posted 500 ms after the player is knocked off the mower; until it runs, touching the mower
     * does not remount.
     */
    private final Runnable enableMowerRunnable = new Runnable() {
        @Override public void run() {
            mowerReady = true;
        }
    };

    public YardView(Context context) {
        super(context);
    }

    // throws the football from its current holder towards the other baller
    private void aimFootball() {
        // atan2 receives the x difference first and the y difference second, so the angle is
        // measured from the y axis toward x: a receiver straight below gives 0 degrees and one
        // directly to the right gives 90.
        double degrees, distance;

        // The thrower is the horizontal baller; the aim point is half a sprite width to the left
        // of the vertical baller, at the height of its centre.
        if (movingTowardX) {
            degrees = Math.toDegrees(Math.atan2(verticalBallerSprite.getX() -
                                    (verticalBallerSprite.getWidth() / 2) -
                                        horizontalBallerSprite.getX(),
                                    verticalBallerSprite.getY() +
                                        (verticalBallerSprite.getHeight() / 2) -
                                        (football.getHeight() / 2) -
                                        (horizontalBallerSprite.getY() +
                                        (horizontalBallerSprite.getHeight() / 2) -
                                        (football.getHeight() / 2))));
            distance = distanceBetween(verticalBallerSprite.getX() -
                                        (verticalBallerSprite.getWidth() / 2),
                                    verticalBallerSprite.getY() +
                                        (horizontalBallerSprite.getHeight() / 2) -
                                        (football.getHeight() / 2),
                                    horizontalBallerSprite.getX(),
                                    horizontalBallerSprite.getY() +
                                        (horizontalBallerSprite.getHeight() / 2) -
                                        (football.getHeight() / 2));
            // After the flip, movingTowardX names the receiver for update: false means the
            // vertical baller catches this throw.
            movingTowardX = false;
        } else {
            degrees = Math.toDegrees(Math.atan2(horizontalBallerSprite.getX() +
                                    (horizontalBallerSprite.getWidth() / 2) -
                                        verticalBallerSprite.getX(),
                                    horizontalBallerSprite.getY() +
                                        (horizontalBallerSprite.getHeight() / 2) -
                                        (football.getHeight() / 2) -
                                        (verticalBallerSprite.getY() +
                                        (verticalBallerSprite.getHeight() / 2) -
                                        (football.getHeight() / 2))));
            distance = distanceBetween(horizontalBallerSprite.getX() +
                                        (horizontalBallerSprite.getWidth() / 2),
                                    horizontalBallerSprite.getY() +
                                        (verticalBallerSprite.getHeight() / 2) -
                                        (football.getHeight() / 2),
                                    verticalBallerSprite.getX(),
                                    verticalBallerSprite.getY() +
                                        (verticalBallerSprite.getHeight() / 2) -
                                        (football.getHeight() / 2));
            movingTowardX = true;
        }

        football.launch(degrees, distance);
        // The target is cleared after launch, so the ball flies free until update re-attaches it
        // once isDone is true.
        football.clearTarget();
    }

    /**
     * Reads tilesetResId, mapResId and topRowTiles, so they must be set before this is called.
     */
    protected void initTiles() {
        tileMap = new TileMap(context);
        tileMap.loadTileset(tilesetResId, topRowTiles);
        tileMap.loadMap(mapResId);
        tileMap.moveToward(0.0, 0.0);
        tileMap.setSmoothing(1.0);
        // Every collidable tile counts as one tile left to mow, and the level ends when the count
        // reaches zero.
        remainingTargets = tileMap.countCollidable();
    }

    @Override protected void restoreState(Bundle savedGameState, int level) {
        // The restore path skips startLevel, so topRowTiles is set here, before the base restore.
        topRowTiles = 30;

        super.restoreState(savedGameState, level);
        // playerSprite is an alias of the base class's mowerSprite, which the base restore
        // rebuilt.
        playerSprite = super.mowerSprite;
        // Counted again from the restored map, so tiles mowed before saving are no longer counted.
        remainingTargets = tileMap.countCollidable();

        rand = new Random();
        playSoundFx = savedGameState.getBoolean("playSoundFx");

        // The ballers and the ball are not saved; they start over at their first cells, and the
        // first throw is made again from the horizontal baller.
        horizontalBallerSprite = new BallerSprite(tileMap, context);
        horizontalBallerSprite.setCell(3, 3);

        verticalBallerSprite = new BallerSprite2(tileMap, context);
        verticalBallerSprite.setCell(13, 19);

        football = new Football(tileMap, context);
        football.attachTo(horizontalBallerSprite);
        movingTowardX = true;

        aimFootball();

        gameLoop = new GameLoop(this);
    }

    public void startLevel(boolean playSoundFx) {
        tilesetResId = R.drawable.tiles5;
        mapResId = R.raw.yard5;
        topRowTiles = 30;

        // The resource ids and topRowTiles above must come first because initTiles reads them.
        initTiles();

        this.playSoundFx = playSoundFx;
        rand = new Random();
        status = BaseActivity.GameStatus.GAME_ONGOING;

        playerSprite = super.mowerSprite = new MowerSprite(tileMap, context);

        mower = new Mower(context, playerSprite, tileMap, Sprite.Direction.RIGHT);
        mower.setCell(1, 1);

        // Centres the camera on the mower: for a screen 1080 pixels wide and a mower at x = 100,
        // the map moves toward x = 440.
        tileMap.moveToward((displayMetrics.widthPixels / 2) - mower.getX(),
                            (displayMetrics.heightPixels / 2) - mower.getY());

        healthIndicator = new HealthIndicator(playerSprite, context);

        football = new Football(tileMap, context);
        movingTowardX = true;

        horizontalBallerSprite = new BallerSprite(tileMap, context);
        horizontalBallerSprite.setCell(horizontalTarget, 3);
        // The ball must have a holder before aimFootball launches it.
        football.attachTo(horizontalBallerSprite);

        verticalBallerSprite = new BallerSprite2(tileMap, context);
        verticalBallerSprite.setCell(verticalTarget, 19);

        aimFootball();
        gameLoop = new GameLoop(this);
    }

    @Override public synchronized void update() {
        int lastTarget;

        // Once the status is game over or level completed, every later tick returns here, so each
        // end runnable is posted only once.
        if (status != BaseActivity.GameStatus.GAME_ONGOING) {
            return;
        }

        if (playerSprite.hasEnergy()) {
            // The camera follows the mower each tick; touching a baller only plays a sound, and
            // the else-if plays it at most once per tick.
            tileMap.moveToward((displayMetrics.widthPixels / 2) - mower.getX(),
                    (displayMetrics.heightPixels / 2) - mower.getY());

            // check for collision with enemies
            if (mower.collideSprite(horizontalBallerSprite)) {
                if(playSoundFx) {
                    soundManager.playSound(5);
                }
            }
            else if(mower.collideSprite(verticalBallerSprite)) {
                if(playSoundFx) {
                    soundManager.playSound(5);
                }
            }
            // check for collision with football
            if (mower.collideFootball(football)) {
                // A hit while on the mower knocks the player off; a hit while already off only
                // moves the mower and plays the sound.
                if (mower.getMode() != Mower.MowerMode.WITHOUT_MOWER) {
                    playerSprite.startBlink(false);
                    if (playSoundFx) {
                        soundManager.playSound(8);
                    }
                    // change player direction
                    if (mower.movingUp) {
                        // The loose player sprite is turned to face the way the mower was moving,
                        // with rightward as the fallback.
                        playerSprite.setUp(true);
                        playerSprite.setDown(false);
                        playerSprite.setRight(false);
                        playerSprite.setLeft(false);
                    } else if (mower.movingDown) {
                        playerSprite.setDown(true);
                        playerSprite.setUp(false);
                        playerSprite.setRight(false);
                        playerSprite.setLeft(false);
                    } else if (!mower.movingRight) {
                        playerSprite.setDown(false);
                        playerSprite.setUp(false);
                        playerSprite.setRight(false);
                        playerSprite.setLeft(true);
                    } else {
                        playerSprite.setDown(false);
                        playerSprite.setUp(false);
                        playerSprite.setRight(true);
                        playerSprite.setLeft(false);
                    }
                    // Leaving the mower starts the cooldown, and the player sprite is placed at
                    // the mower's position.
                    mower.setMode(Mower.MowerMode.WITHOUT_MOWER);
                    mowerReady = false;
                    handler.postDelayed(enableMowerRunnable, 500);
                    playerSprite.setPosition(mower.getX(), mower.getY());
                } else {
                    mower.updateMower();
                    if (playSoundFx) {
                        soundManager.playSound(8);
                    }
                }
                // This runs on every football hit, as well as the updateMower calls above and
                // below.
                mower.updateMower();
            }
            // if in player mode and cooldown period has expired & player is touched, switch to mower mode
            if (mower.getMode() == Mower.MowerMode.WITHOUT_MOWER && mowerReady &&
                                                                    mower.collideMower(playerSprite)) {
                // Remounting needs the cooldown to be over and the mower to touch the player
                // sprite.
                mower.setMode(Mower.MowerMode.NORMAL);
            }
            // play step sound when moving
            if ((mower.updateMower()) && (playSoundFx)) {
                        soundManager.playSound(1);
            }
            // Tiles are mowed only in NORMAL mode; each mowed tile lowers remainingTargets by one.
            if(mower.getMode() == Mower.MowerMode.NORMAL && mower.mowTile()) {
                if(playSoundFx) {
                    soundManager.playSound(0);
                }
                remainingTargets--;
                // check if level is complete
                if (remainingTargets <= 0) {
                    status = BaseActivity.GameStatus.LEVEL_COMPLETED;
                    // Setting LEVEL_COMPLETED makes later updates return early, so
                    // endRunnable is posted only once.
                    handler.postDelayed(endRunnable, 2000);
                }
            }
            // The player sprite moves only while it is off the mower, and a true result plays the
            // step sound.
            if (mower.getMode() == Mower.MowerMode.WITHOUT_MOWER && playerSprite.update()) {
                if(playSoundFx) {
                    soundManager.playSound(1);
                }
            }
            // While the ball flies, only it moves; once it lands, it is attached to the receiver
            // and the baller state machine advances.
            if (football.isDone()) {
                // attach football to another recipient
                football.attachTo(movingTowardX ? horizontalBallerSprite : verticalBallerSprite);

                // determine what to do with horizontal baller
                if (horizontalBallerSprite.getState() == 0) {
                    // The baller is sent to the target drawn on the previous pass; the new draw is
                    // kept for the next pass, and state 1 or 2 records whether it is larger.
                    horizontalBallerSprite.setTarget(new int[]{horizontalTarget, 3});
                    // assign a random column
                    lastTarget = horizontalTarget;
                    // nextInt(13 - 3 + 1) + 3 is nextInt(11) + 3, giving 3 to 13; a repeated value
                    // is drawn again once, so a repeat is still possible and then gives state 2.
                    horizontalTarget = rand.nextInt(maxTile - minTile + 1) + minTile;
                    if(lastTarget == horizontalTarget) {
                        // try again
                        horizontalTarget = rand.nextInt(maxTile - minTile + 1) + minTile;
                    }
                    horizontalBallerSprite.setState((lastTarget < horizontalTarget) ? 1 : 2);
                } else if (horizontalBallerSprite.getState() == 1 ||
                                                horizontalBallerSprite.getState() == 2) {
                    // A baller that has reached its target moves to state 3 and waits there.
                    if (horizontalBallerSprite.isIdle()) {
                        horizontalBallerSprite.setState(3);
                    }
                } else if (verticalBallerSprite.getState() == 3) {
                    // The next throw comes only after the other baller is also waiting in state 3;
                    // this baller then returns to state 0.
                    horizontalBallerSprite.setState(0);
                    aimFootball();
                }

                // determine what to do with vertical baller
                if (verticalBallerSprite.getState() == 0) {
                    verticalBallerSprite.setTarget(new int[]{verticalTarget, 19});
                    // assign a random row
                    lastTarget = verticalTarget;
                    verticalTarget = rand.nextInt(maxTile - minTile + 1) + minTile;
                    if(lastTarget == verticalTarget) {
                        // try again
                        verticalTarget = rand.nextInt(maxTile - minTile + 1) + minTile;
                    }
                    // Same draw as for the horizontal baller, but for verticalTarget; the fixed 19
                    // is its other coordinate.
                    verticalBallerSprite.setState((lastTarget < verticalTarget) ? 1 : 2);
                } else if (verticalBallerSprite.getState() == 1 ||
                        verticalBallerSprite.getState() == 2) {
                    if (verticalBallerSprite.isIdle()) {
                        verticalBallerSprite.setState(3);
                    }
                } else if (horizontalBallerSprite.getState() == 3) {
                    verticalBallerSprite.setState(0);
                    aimFootball();
                }
            } else {
                football.update();
            }
            // Both ballers move every tick, even while the ball is in the air.
            horizontalBallerSprite.update();
            verticalBallerSprite.update();
        } else {
            // With no energy left, the game is over; onValue(0) does not finish Level5State, and
            // endRunnable follows 2000 ms later.
            status = BaseActivity.GameStatus.GAME_OVER;
            gameCallback.onValue(0);
            handler.postDelayed(endRunnable, 2000);
        }
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the game loop when the view leaves its window, so update and onDraw stop being
        // called.
        gameLoop.cancel(true);
    }

    /**
     * The draw order puts the ballers, the ball and the health indicator over the mower and
     * player, with any end-of-game overlay drawn last.
     */
    @Override public synchronized void onDraw(Canvas canvas) {
        if (canvas != null) {
            tileMap.drawTiles(canvas);
            mower.draw(canvas);
            if (mower.getMode() == Mower.MowerMode.WITHOUT_MOWER) {
                playerSprite.draw(canvas);
            }
            horizontalBallerSprite.draw(canvas);
            verticalBallerSprite.draw(canvas);
            football.draw(canvas);
            healthIndicator.draw(canvas);

            if (status == BaseActivity.GameStatus.GAME_OVER) {
                drawGameOver(canvas, context);
            } else if (status == BaseActivity.GameStatus.LEVEL_COMPLETED) {
                drawLevelCompleted(canvas, context);
            }
            // Camera smoothing starts at 1.0 from initTiles and changes to 0.1 after the first
            // frame that has smoothingPending set.
            if (smoothingPending) {
                // switch to the lighter smoothing once
                smoothingPending = false;
                tileMap.setSmoothing(0.1);
            }
        }
    }

    @Override protected void onWindowVisibilityChanged(int visibility) {
        // A view that becomes visible again restarts its existing loop only if that loop is not
        // already running.
        if (visibility == VISIBLE && !gameLoop.isRunning()) {
            gameLoop.start();
        }
    }

    @Override public void setGameCallback(ValueListener callback) {
        // Receives the outcome values, such as the 0 that update sends on game over.
        gameCallback = callback;
    }
}
