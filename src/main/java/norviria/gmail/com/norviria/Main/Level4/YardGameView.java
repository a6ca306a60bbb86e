/*
 * Runs level four. The player steers a mower, a boozer wanders between map cells and can take the
 * mower away, a sunbather throws shouts at the mower, and mushrooms appear every two seconds and
 * set off a chasing explosion on contact. startLevel or restoreState must run first, since they
 * build the map, sprites, lists and game loop that update and onDraw use. update moves everything
 * while the status is GAME_ONGOING and counts remainingTargets down through cut grass and boozer
 * steps. It ends with LEVEL_COMPLETED, or with GAME_OVER once the mower has no energy. onDraw
 * paints the same objects in layer order.
 */
package norviria.gmail.com.norviria.Main.Level4;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import app.game.core.Point2;
import app.game.lawn.HealthIndicator;
import app.game.lawn.Mower;
import app.game.lawn.MowerSprite;
import app.game.lawn.engine.listener.Updatable;
import app.sprite.listener.ValueListener;
import app.sprites.Boozer;
import app.sprites.LevelFourSprite;
import app.sprites.SandSprite;
import app.sprites.SporeSprite;
import app.sprites.SunbatherSprite;

import norviria.gmail.com.norviria.Main.BaseActivity;
import norviria.gmail.com.norviria.Main.GameLoop;
import norviria.gmail.com.norviria.Main.GameView;
import norviria.gmail.com.norviria.Main.Sprite;
import norviria.gmail.com.norviria.R;

import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

public class YardGameView extends GameView implements Updatable {
  
  /**
   * Frames per row of the mushroom sheet: row 0 holds 4 frames and row 1 holds 2, and
   * loadMushroomFrames cuts one tile-sized bitmap per frame.
   */
  private static final int[] mushroomFrameCounts = new int[] {4, 2};
  
  private SunbatherSprite sunbather;
  private Boozer boozer;
  private ArrayList<LevelFourSprite> mushrooms;
  private ArrayList<Bitmap[]> mushroomFrames;
  private SporeSprite explosion;
  private ArrayList<SandSprite> shouts;
  /**
   * Nanosecond time of the last shout; update turns the gap into milliseconds and fires again only
   * after 1000 ms.
   */
  private long lastShoutTime;
  
  /**
   * Cells from tileMap.findOneCells. spawnPoints refers to the same Vector, so boozer targets and
   * mushroom spawns draw from one set of cells.
   */
  private Vector<Point2> wanderTargets;
  /**
   * Milliseconds a wandering boozer waits before being sent to a new random target.
   */
  private double wanderInterval;
  private long lastWanderTime;
  private Vector<Point2> spawnPoints;
  private long lastMushroomSpawn;
  private Random random;
  
  private void placeBoozer() {
    // Math.random() * size, truncated, gives an index from 0 to size - 1; an empty wanderTargets
    // would make get(0) throw.
    boozer.setPath(wanderTargets.get((int) (Math.random() * wanderTargets.size())).toArray());
  }
  private void resetWanderInterval() {
    // nextInt(4001) gives 0 to 4000, so the interval lies between 1000 and 5000 ms inclusive; it
    // is drawn only at start and at restore.
    wanderInterval = (random.nextInt(4001) + 1000);
  }
  private void spawnMushroom() {
    LevelFourSprite mushroom = new LevelFourSprite(tileMap, context, this);
    int[] grid = spawnPoints.get((int) (Math.random() * spawnPoints.size())).toArray();
    // The first array element is used as the row and the second as the column, each scaled by the
    // tile size: with a 32 px tile, cell {3, 8} lands at x 256, y 96.
    mushroom.setPosition(grid[1] * tileMap.getTileSize(), grid[0] * tileMap.getTileSize());
    mushrooms.add(mushroom);
  }
  private void loadMushroomFrames() {
    int s = tileMap.getTileSize();
    BitmapFactory.Options options = new BitmapFactory.Options();
    // inScaled false keeps the sheet at its file size, so crops of getTileSize pixels line up with
    // the frame grid rather than a density-scaled copy.
    options.inScaled = false;
    try {
      Bitmap full = BitmapFactory.decodeResource(context.getResources(), R.drawable.mushroom, options);
      mushroomFrames = new ArrayList<Bitmap[]>();
      for (int tIdx = 0; tIdx < mushroomFrameCounts.length; tIdx++) {
        Bitmap[] tFrames = new Bitmap[mushroomFrameCounts[tIdx]];
        for (int fIdx = 0; fIdx < mushroomFrameCounts[tIdx]; fIdx++) {
          // Frame fIdx of row tIdx is cut from the sheet's column fIdx and row tIdx: with a 32 px
          // tile, row 1 frame 1 starts at x 32, y 32.
          tFrames[fIdx] = Bitmap.createBitmap(full, fIdx * s, tIdx * s, s, s);
        }
        mushroomFrames.add(tFrames);
      }
      full.recycle();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  private void fireShout() {
    // atan2 is given dx first and dy second, so the angle is measured from the downward y axis: a
    // mower 10 px right and level gives atan2(10, 0) = 90 degrees, and a mower straight below
    // gives 0.
    double dir = Math.toDegrees(Math.atan2(mower.getX() - sunbather.getX(), mower.getY() - sunbather.getY()));
    // Each shout takes both the heading and the distance to the mower as they stand at the moment
    // of firing.
    double dist = distanceBetween(mower.getX(), mower.getY(), sunbather.getX(), sunbather.getY());
    SandSprite shout = new SandSprite(tileMap, context, dir, dist);
    shout.setPosition(sunbather.getX(), sunbather.getY());
    shouts.add(shout);
    lastShoutTime = System.nanoTime();
  }
  private void spawnExplosion() {
    // Only one explosion exists at a time; further mushroom hits while it lives create nothing and
    // play no sound.
    if (explosion == null) {
      explosion = new SporeSprite(tileMap, context, mower);
      explosion.setPosition(mower.getX(), mower.getY());
      if (playSoundFx) {
        soundManager.playSound(7);
      }
    }
  }
  
  /**
   * mowerReady stays false for 500 ms after the boozer takes the mower, so the same ongoing contact
   * does not hand it straight back.
   */
  private final Runnable clearMowerFlagTask = new Runnable() {
    @Override
    public void run() {
      mowerReady = true;
    }
  };
  
  public YardGameView(Context con) {
    super(con);
  }
  
  public Bitmap[] getMushroomFrames(int id) {
    // Ids 0 and 1 return the two rows built by loadMushroomFrames.
    Bitmap[] frames = null;
    if (id == 0) {
      frames = mushroomFrames.get(0); 
    } else if (id == 1) {
      frames = mushroomFrames.get(1);
    } else {
      frames = mushroomFrames.get(2);
    }
    return frames;
  }
  private final static String DIR_LEFT = "l";
  private final static String DIR_RIGHT = "r";
  private final static String DIR_UP = "u";
  public String getBoozerDir() {
    // Directions are checked left, right, up in that order, and anything else, including standing
    // still, is reported as "d".
    if (boozer.movingLeft) {
      return DIR_LEFT;
    }
    if (boozer.movingRight) {
      return DIR_RIGHT;
    }
    if (boozer.movingUp) {
      return DIR_UP;
    }
    return "d";
  }
  public int[] getBoozerPos() {
    return new int[] {boozer.getX(), boozer.getY()};
  }
  public String getBoozerState() {
    // Any mode other than WANDER is saved as "without_mower", which restoreState maps back to
    // WITH_MOWER.
    if (boozer.getMode() == Boozer.Mode.WANDER) {
      return "normal";
    }
    return "without_mower";
  }
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Cancelling the loop stops updates once the view leaves its window; onWindowVisibilityChanged
    // starts it again when the view is visible and the loop is not running.
    gameLoop.cancel(true);
  }
  @Override
  public synchronized void onDraw(Canvas canvas) {
    if (canvas != null) {
      tileMap.drawTiles(canvas);
      // Layer order: tiles, mushrooms, mower, the separate mower sprite only while the mower is
      // taken, boozer, sunbather, shouts, explosion, health bar, then any end overlay; later items
      // cover earlier ones.
      for (int i = 0; i < mushrooms.size(); i++) {
        mushrooms.get(i).draw(canvas);
      }
      mower.draw(canvas);
      if (mower.getMode() == Mower.MowerMode.WITHOUT_MOWER) {
        mowerSprite.draw(canvas);
      }
      boozer.draw(canvas);
      sunbather.draw(canvas);
      for (int i = 0; i < shouts.size(); i++) {
        shouts.get(i).draw(canvas);
      }
      if (explosion != null) {
        explosion.draw(canvas);
      }
      healthIndicator.draw(canvas);
      if (status == BaseActivity.GameStatus.GAME_OVER) {
        drawGameOver(canvas, context);
      } else if (status == BaseActivity.GameStatus.LEVEL_COMPLETED) {
        drawLevelCompleted(canvas, context);
      }
      // The smoothing is applied once, on the first drawn frame after smoothingPending is set.
      if (smoothingPending) {
        smoothingPending = false;
        tileMap.setSmoothing(0.1);
      }
    }
  }
  @Override
  protected void onWindowVisibilityChanged(int visibility) {
    if (visibility == View.VISIBLE) {
      if (!gameLoop.isRunning()) {
        gameLoop.start();
      }
    }
  }
  @Override
  protected void restoreState(Bundle savedGame, int level) {
    // Set before the superclass restore, just as startLevel sets it before loadMap.
    topRowTiles = 7;
    super.restoreState(savedGame, level);
    playSoundFx = savedGame.getBoolean("playSoundFx");
    lastWanderTime = System.nanoTime();
    random = new Random();
    resetWanderInterval();
    shouts = new ArrayList<SandSprite>();
    boozer = new Boozer(tileMap, context);
    boozer.setPosition(savedGame.getInt("boozerXPos"), savedGame.getInt("boozerYPos"));
    // Matches getBoozerState: "normal" means WANDER, and any other saved string means WITH_MOWER.
    if ("normal".equals(savedGame.getString("boozerState"))) {
      boozer.setMode(Boozer.Mode.WANDER);
    } else {
      boozer.setMode(Boozer.Mode.WITH_MOWER);
    }
    wanderTargets = tileMap.findOneCells();
    // The boozer keeps its saved position but gets a fresh random path, and the wander timer
    // restarts from now.
    placeBoozer();
    sunbather = new SunbatherSprite(tileMap, context, mower);
    sunbather.setCell(3, 8);
    // Mushrooms are not saved, so start with none after a restore
    mushrooms = new ArrayList<LevelFourSprite>();
    spawnPoints = wanderTargets;
    loadMushroomFrames();
    lastMushroomSpawn = System.nanoTime();
    gameLoop = new GameLoop(this);
  }
  @Override
  public void setGameCallback(ValueListener callback) {
    gameCallback = callback;
  }
  public void startLevel(boolean playSound) {
    lastWanderTime = System.nanoTime();
    random = new Random();
    resetWanderInterval();
    shouts = new ArrayList<SandSprite>();
    // Resource ids and topRowTiles are set before loadMap builds tileMap, which every sprite below
    // is given.
    tilesetResId = R.drawable.tiles4;
    mapResId = R.raw.yard4;
    topRowTiles = 7;
    loadMap();
    playSoundFx = playSound;
    status = BaseActivity.GameStatus.GAME_ONGOING;
    mowerSprite = new MowerSprite(tileMap, context);
    mower = new Mower(context, mowerSprite, tileMap, Sprite.Direction.UP);
    mower.setCell(20, 1);
    // Scrolls the map so the mower sits mid-screen: on a 1080 px wide screen with mower x 100, the
    // horizontal value passed is 540 - 100 = 440.
    tileMap.moveToward(displayMetrics.widthPixels / 2 - mower.getX(), displayMetrics.heightPixels / 2 - mower.getY());
    boozer = new Boozer(tileMap, context);
    boozer.setCell(4, 8);
    wanderTargets = tileMap.findOneCells();
    spawnPoints = wanderTargets;
    // The boozer starts at cell (4, 8) and is then given a random target from the shared cell
    // list.
    placeBoozer();
    sunbather = new SunbatherSprite(tileMap, context, mower);
    sunbather.setCell(3, 8);
    mushrooms = new ArrayList<LevelFourSprite>();
    loadMushroomFrames();
    lastMushroomSpawn = System.nanoTime();
    explosion = null;
    healthIndicator = new HealthIndicator(mowerSprite, context);
    gameLoop = new GameLoop(this);
  }
  @Override
  public synchronized void update() {
    // Nothing moves unless the status is GAME_ONGOING, so once a win or loss is set, later frames
    // post no further endRunnable.
    if (status == BaseActivity.GameStatus.GAME_ONGOING) {
      if (mowerSprite.hasEnergy()) {
        tileMap.moveToward(displayMetrics.widthPixels / 2 - mower.getX(), displayMetrics.heightPixels / 2 - mower.getY());
        if (mower.updateMower() && playSoundFx) {
          soundManager.playSound(1);
        }
        // Boozer logic
        boozer.update();
        if (mower.collideBoozer(boozer)) {
          // First contact takes the mower: the player goes WITHOUT_MOWER and the boozer
          // WITH_MOWER. Contact while the mower is taken gives it back only after
          // clearMowerFlagTask has set mowerReady again.
          if (mower.getMode() != Mower.MowerMode.WITHOUT_MOWER) {
            mower.setMode(Mower.MowerMode.WITHOUT_MOWER);
            mowerReady = false;
            handler.postDelayed(clearMowerFlagTask, 500);
            boozer.setMode(Boozer.Mode.WITH_MOWER);
            if (playSoundFx) {
              soundManager.playSound(6);
            }
          } else if (mowerReady) {
            mower.setMode(Mower.MowerMode.NORMAL);
            boozer.setMode(Boozer.Mode.WANDER);
          }
        }
        if (boozer.getMode() == Boozer.Mode.WANDER) {
          // Nanoseconds divided by 1,000,000 give milliseconds to compare with wanderInterval.
          if (((System.nanoTime() - lastWanderTime) / 1000000 > wanderInterval) || boozer.isMoving()) {
            placeBoozer();
            lastWanderTime = System.nanoTime();
          }
        } else {
          // While the boozer holds the mower, each step it makes lowers remainingTargets, the same
          // counter that cut grass lowers.
          if (boozer.advanceIfFree()) {
            remainingTargets--;
            if (remainingTargets <= 0) {
              status = BaseActivity.GameStatus.LEVEL_COMPLETED;
              handler.postDelayed(endRunnable, 2000);
            }
          }
          if (boozer.isMoving() && mowerSprite.tryHit() && playSoundFx) {
            soundManager.playSound(1);
          }
        }
        // Sunbather logic
        sunbather.updateState();
        if (sunbather.getState() == SunbatherSprite.SunbatherState.SHOUT) {
          // Shouts fire at most once per 1000 ms, and only while the sunbather is in SHOUT state.
          if (((System.nanoTime() - lastShoutTime) / 1000000 > 1000)) {
            fireShout();
          }
        }
        // Update shouts
        for (int i = 0; i < shouts.size(); i++) {
          shouts.get(i).update();
          if (shouts.get(i).isFinished()) {
            shouts.remove(i);
            // i steps back after a removal so the element shifted into slot i is not skipped; the
            // mushroom loop below does the same.
            i--;
          }
        }
        if (mower.collideSands(shouts)) {
          mowerSprite.startBlink(false);
          if (playSoundFx) {
            soundManager.playSound(1);
          }
        }
        // Mushroom logic
        for (int i = 0; i < mushrooms.size(); i++) {
          mushrooms.get(i).update();
          if (mushrooms.get(i).isDone()) {
            mushrooms.remove(i);
            i--;
          }
        }
        // A new mushroom appears every 2000 ms at a random spawn point.
        if (((System.nanoTime() - lastMushroomSpawn) / 1000000 > 2000)) {
          spawnMushroom();
          lastMushroomSpawn = System.nanoTime();
        }
        // Grass is cut and mushrooms are hit only in NORMAL mode, not while the boozer holds the
        // mower.
        if (mower.getMode() == Mower.MowerMode.NORMAL) {
          if (mower.cutGrass()) {
            if (playSoundFx) {
              soundManager.playSound(0);
            }
            remainingTargets--;
            if (remainingTargets <= 0) {
              status = BaseActivity.GameStatus.LEVEL_COMPLETED;
              handler.postDelayed(endRunnable, 2000);
            }
          }
          if (mower.collideLevelFours(mushrooms)) {
            spawnExplosion();
          }
        }
        // The explosion follows the mower each frame and is dropped once expired, which lets the
        // next mushroom hit create a new one.
        if (explosion != null) {
          explosion.chaseTarget();
          if (explosion.isExpired()) {
            explosion = null;
          }
        }
        // The player's controls stay inverted for as long as an explosion exists.
        mower.setInvertedControls(explosion != null);
      } else {
        // Running out of energy ends the game: onValue(0) goes to the callback, and endRunnable
        // follows 2000 ms later.
        status = BaseActivity.GameStatus.GAME_OVER;
        gameCallback.onValue(0);
        handler.postDelayed(endRunnable, 2000);
      }
    }
  }
}
