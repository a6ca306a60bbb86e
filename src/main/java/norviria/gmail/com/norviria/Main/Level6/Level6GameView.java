package norviria.gmail.com.norviria.Main.Level6;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;

import app.game.lawn.engine.listener.Updatable;
import app.game.core.Point2;
import app.game.core.TileMap;
import app.game.lawn.HealthIndicator;
import app.game.lawn.Mower;
import app.game.lawn.MowerAppearSprite;
import app.game.lawn.MowerSprite;
import app.sprites.Crocodile;
import app.sprites.LaneSprite;
import app.sprites.SpiderSprite;

import norviria.gmail.com.norviria.Main.BaseActivity.GameStatus;
import norviria.gmail.com.norviria.Main.GameLoop;
import norviria.gmail.com.norviria.Main.GameView;
import norviria.gmail.com.norviria.Main.Sprite;
import norviria.gmail.com.norviria.R;

import java.util.ArrayList;
import java.util.Vector;

/**
 * <h1>Level6GameView</h1>
 * This game view implements the NorviRia game's sixth level.<br>
 * Crocodiles keep peeking out across the yard. A crocodile that gets close to the mower in the same row
 * attacks, and if it catches the player, the mower is taken. After a while the mower reappears at the
 * nearest up or down path cell and the player has to pick it up again.<br>
 * Spiders from the previous levels are present at this level as well.
 */

public class Level6GameView extends GameView implements Updatable {
    /** List of crocodiles that are peeking out at the level.*/
    private ArrayList<LaneSprite> peekers;
    /**A list of enemies made out of {@link SpiderSprite}s.*/
    private ArrayList<SpiderSprite> enemies;

    /**Creates the spiders of this level.*/
    private void createObstacles() {
        // Spiders get the mower and tile map, so this must run after both exist in startGame.
        enemies = new ArrayList<>();

        //create multiple enemies
        SpiderSprite spider = new SpiderSprite(tileMap, mower, context, Sprite.Direction.LEFT, 1.5);
        spider.setCell(18, 13);
        enemies.add(spider);

        spider = new SpiderSprite(tileMap, mower, context, Sprite.Direction.RIGHT, 1.7);
        spider.setCell(26, 1);
        enemies.add(spider);

        spider = new SpiderSprite(tileMap, mower, context, Sprite.Direction.LEFT, 2.0);
        spider.setCell(4, 13);
        enemies.add(spider);
    }
    
    /**
     * Time of the last peeker spawn, in System.nanoTime units.
     */
    private long lastSpawnTime;

    /** Crocodile that attacks the player.*/
    private Crocodile crocodile;

    /** Shows where the taken mower reappears.*/
    private MowerAppearSprite mowerAppear;

    private int frameWidth, frameHeight;

    private ArrayList<Bitmap[]> spriteFrames;

    /** Cells where peekers spawn and the up and down paths where the taken mower may reappear.*/
    private Vector<Point2> spawnPoints, upPaths, downPaths;

    /**
     * One entry per sheet row, each giving that row's frame count; e.g. a 256x128 sheet gives
     * 64x64 frames. Width uses the first entry, so all rows need the same count.
     */
    private final static int spriteCounts[] = new int[] { 4, 4};

    public Level6GameView(Context context) {
        super(context);
    }

    public void startGame(boolean soundOn) {
        levelLoaded = true;
        // The tile set, map and top-row tile count must be set before setupTiles reads them.
        tilesetResId = R.drawable.tiles6;
        mapResId = R.raw.yard6;
        topRowTiles = 11;
        setupTiles();

        /*starting new game*/
        playSoundFx = soundOn;
        lastSpawnTime = System.nanoTime();

        status = GameStatus.GAME_ONGOING;

        mowerSprite = new MowerSprite(tileMap, context);
        mower = new Mower(context, mowerSprite, tileMap, Sprite.Direction.DOWN);
        mower.setCell(2, 2);

        /*put map in proper position*/
        tileMap.moveToward(displayMetrics.widthPixels / 2 - mower.getX(), displayMetrics.heightPixels / 2 - mower.getY());

        healthIndicator = new HealthIndicator(mowerSprite, context);

        createSprites();
        
    }

    /**
     * Cell where the mower was taken, stored as row then column.
     */
    private final int mowerCell[] = new int[2];

    private final Runnable mowerReturnRunnable = new Runnable() {

        @Override
        public void run() {
            // This runs 4000 ms after the catch; it does nothing if the game ended meanwhile. A
            // paused game keeps the mower's return, which plays once the game continues.
            if(status == GameStatus.GAME_OVER || status == GameStatus.LEVEL_COMPLETED) return;

            int upCell[] = findClosestCell(mowerCell, upPaths);
            int downCell[] = findClosestCell(mowerCell, downPaths);

            // The first element is compared as the distance and the second used as the index; ties
            // go to the up path.
            Vector<Point2> selectedPath = upCell[0] <= downCell[0] ? upPaths : downPaths;
            int selectedIndex = upCell[0] <= downCell[0] ? upCell[1] : downCell[1];

            int pos[] = selectedPath.get(selectedIndex).toArray();

            // Index 1 is the column and index 0 the row; with 64 px tiles, row 3 and column 5
            // give x 320 and y 192.
            int tx = pos[1] * tileMap.getTileSize();
            int ty = pos[0] * tileMap.getTileSize();

            // State 2 makes update play the reappearance; state 1 was the countdown.
            mowerAppear.setState(2);
            mowerAppear.setDirection(upCell[0] <= downCell[0]?Sprite.Direction.UP:Sprite.Direction.DOWN);
            mowerAppear.setPosition(tx, ty);

            if(playSoundFx) soundManager.playSound(10);//play sound if needed
        }
    };

    private void placeCrocodile(int x, int y) {
        // A new crocodile replaces the previous one and starts where the peeker was.
        crocodile = new Crocodile(tileMap, context, mower);
        crocodile.setPosition(x, y);
    }

    /**A peeker is a threat when it is near the mower in the same row and the player still has the mower.*/
    private boolean isThreateningPeeker(LaneSprite peeker) {
        double dst = distanceBetween(mower.getX(), mower.getY(), peeker.getX(), peeker.getY());

        // Needs less than 1.5 tiles of distance (96 px with 64 px tiles), the same row, and the
        // player still holding the mower.
        return dst < 1.5 * tileMap.getTileSize() && (Math.round(mower.getY()) / tileMap.getTileSize()) == (Math.round(peeker.getY() / tileMap.getTileSize())) && mower.getMode() == Mower.MowerMode.NORMAL;
    }

    private void spawnPeeker() {
        LaneSprite peeker = new LaneSprite(tileMap, context, this, Math.random() < 0.5);
        peeker.setSize(frameWidth, frameHeight);

        // Each spawn cell is equally likely.
        int pos[] = spawnPoints.get((int)(Math.random() * spawnPoints.size())).toArray();

        int tx = pos[1] * tileMap.getTileSize();
        int ty = pos[0] * tileMap.getTileSize();

        peeker.setPosition(tx, ty);

        peekers.add(peeker);
    }

    private void loadSpriteFrames() {

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Only the sheet size is read here, so no pixels are allocated; inScaled is false in both
        // decodes so the sizes match.
        opt.inJustDecodeBounds = true;
        opt.inScaled = false;

        BitmapFactory.decodeResource(context.getResources(), R.drawable.croco_peeker, opt);

        int sheetWidth = opt.outWidth;
        int sheetHeight = opt.outHeight;

        frameWidth = sheetWidth / spriteCounts[0];
        frameHeight = sheetHeight / spriteCounts.length;

        opt = new BitmapFactory.Options();
        opt.inScaled = false;

        try {
            Bitmap sheet = BitmapFactory.decodeResource(context.getResources(), R.drawable.croco_peeker, opt);

            spriteFrames = new ArrayList<>();

            for (int r = 0; r < spriteCounts.length; r++) {
                Bitmap tmp[] = new Bitmap[spriteCounts[r]];
                for (int c = 0; c < spriteCounts[r]; c++) {
                    // Frames are cut row by row, left to right.
                    tmp[c] = Bitmap.createBitmap(sheet, c * frameWidth, r * frameHeight, frameWidth, frameHeight);
                }
                spriteFrames.add(tmp);
            }

            // Each frame is a copy smaller than the sheet, so the sheet can be freed.
            sheet.recycle();

        } catch (Exception ex) {
            // On failure the error is only printed and spriteFrames keeps its previous value.
            ex.printStackTrace();
        }

    }
    
    /**Initializes the tile map and resets remaining targets count.
     * */
    protected void setupTiles() {
        tileMap = new TileMap(context);
        tileMap.loadTileset(tilesetResId, topRowTiles);
        tileMap.loadMap(mapResId);
        /*scroll to the beginning*/
        tileMap.moveToward(0, 0);
        /*make moves instant*/
        tileMap.setSmoothing(1.0);

        remainingTargets = tileMap.countEdgeTiles();
    }

    public Bitmap[] getSpriteRow(int row) {
        // Row 1 selects the second sheet row; any other value gives the first.
        return spriteFrames.get(row == 1 ? 1 : 0);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (visibility == VISIBLE) {
            if(!gameLoop.isRunning()) gameLoop.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        gameLoop.cancel(true);
    }

    /**Restores the saved level along with the sound effects setting.*/
    @Override
    protected void restoreState(Bundle savedState, int level) {
        // The top-row tile count is set before the base restore so it is in place while the level
        // is rebuilt.
        topRowTiles = 11;
        super.restoreState(savedState, level);
        playSoundFx = savedState.getBoolean("playSoundFx");
        remainingTargets = tileMap.countEdgeTiles();
        lastSpawnTime = System.nanoTime();
        createSprites();
        if (IN_WATER.equals(savedState.getString("playerState"))) {
            /*the crocodile still holds the mower: count down again before it reappears*/
            mowerCell[0] = savedState.getInt("mowerYpos");
            mowerCell[1] = savedState.getInt("mowerXpos");
            mowerAppear.setState(1);
            handler.postDelayed(mowerReturnRunnable, 4000);
        } else mowerSprite.setEnabled(mower.getMode() == Mower.MowerMode.WITHOUT_MOWER);
    }

    /** Saved player state while a crocodile holds the mower, which has not come out of the water.*/
    private static final String IN_WATER = "in_water";

    @Override
    public String getPlayerState() {
        return mower.getMode() == Mower.MowerMode.WITHOUT_MOWER && !mowerSprite.isEnabled() ? IN_WATER : super.getPlayerState();
    }

    /**While the mower is in the water, its saved position is the cell where it was taken, as column then row.*/
    @Override
    public int[] getMowerPos() {
        return IN_WATER.equals(getPlayerState()) ? new int[] { mowerCell[1], mowerCell[0] } : super.getMowerPos();
    }

    /**Builds the peekers, crocodile, reappearing mower, spiders and game loop for a new or restored game.*/
    private void createSprites() {
        // Frames must be measured before spawnPeeker, which sizes peekers with frameWidth and
        // frameHeight.
        loadSpriteFrames();
        
        // spawnPoints must not be empty, since spawnPeeker picks an index from it.
        spawnPoints = tileMap.findHazardCells();
        upPaths = tileMap.findSpikeCells();
        downPaths = tileMap.findGoalCells();

        peekers = new ArrayList<>();
        spawnPeeker();

        crocodile = new Crocodile(tileMap, context, mower);

        mowerAppear = new MowerAppearSprite(tileMap, context);

        createObstacles();

        /*setup the actual game loop*/
        gameLoop = new GameLoop(this);
    }

    @Override
    public synchronized void update() {
        if(status == GameStatus.GAME_ONGOING) {
            /*check if there is still energy for the last run*/
            if(mowerSprite.hasEnergy()) {
                /*keep map in the center of the screen*/
                tileMap.moveToward(displayMetrics.widthPixels / 2 - mower.getX(), displayMetrics.heightPixels / 2 - mower.getY());

                /*play sound while walking*/
                if(mower.updateMower() && playSoundFx) soundManager.playSound(1);

                /*targets and crocodile attacks only count while the player has the mower*/
                if (mower.getMode() == Mower.MowerMode.NORMAL) {

                    if (mower.stepTileAlt()) {
                        if (playSoundFx) soundManager.playSound(0);
                        // The <= check ends the level even if the count goes below zero; once the
                        // status changes, no further targets are counted.
                        remainingTargets--;
                        if (remainingTargets <= 0) {
                            /*last target reached*/
                            status = GameStatus.LEVEL_COMPLETED;
                            handler.postDelayed(endRunnable, 2000);
                        }
                    }

                    if(crocodile.getState()!=0) {
                        if (mower.collideCrocodile(crocodile)) {
                            // Leaving NORMAL mode stops target counting and further catches until
                            // the mower is picked up again.
                            mower.setMode(Mower.MowerMode.WITHOUT_MOWER);
                            if(playSoundFx) soundManager.playSound(9);
                            crocodile.setAttacking(true);
                            /*start the countdown before the mower reappears*/
                            mowerAppear.setState(1);
                            handler.postDelayed(mowerReturnRunnable, 4000);
                            /*remember the cell where the mower was taken*/
                            mowerCell[0] = Math.round(mower.getY()) / tileMap.getTileSize();
                            mowerCell[1] = Math.round(mower.getX()) / tileMap.getTileSize();
                        }

                    }

                }

                /*the mower is reappearing*/
                if(mowerAppear.getState() == 2) {
                    if (mowerAppear.consumePending()) {
                        /*appearance finished*/
                        mowerAppear.setState(0);
                        /*place the mower sprite where it appeared*/
                        mowerSprite.setDirection(mowerAppear.isMoving()?Sprite.Direction.UP:Sprite.Direction.DOWN);
                        mowerSprite.setPosition(mowerAppear.getX(), mowerAppear.getY());
                        mowerSprite.setEnabled(true);
                    } else mowerAppear.update();
                }else if(mowerAppear.getState() == 1) {
                    // During the countdown a tryJump call that returns true also plays a sound.
                    if(mowerSprite.tryJump() && playSoundFx) soundManager.playSound(1);
                }

                /*check if player picked the mower up again*/
                if(mower.getMode() == Mower.MowerMode.WITHOUT_MOWER && mowerSprite.isEnabled() && mower.collideMower(mowerSprite)) {
                    /*this will re-enable mower controller*/
                    mower.setMode(Mower.MowerMode.NORMAL);
                    // Disabling the sprite stops it being updated, drawn or picked up again.
                    mowerSprite.setEnabled(false);
                }

                if(mowerSprite.isEnabled() && mowerSprite.update() && playSoundFx) soundManager.playSound(1);


                /*check if enemy caught mower*/
                if (mower.collideSpiders(enemies)) {
                    if(playSoundFx) soundManager.playSound(11);/*play caught sound*/
                    mower.die();
                }

                // Once a crocodile attacks, all peekers are removed and the loop stops.
                for (int i = 0; i < peekers.size(); i++) {
                    /*move the peeker*/
                    peekers.get(i).update();
                    /*a peeker near the mower turns into the attacking crocodile*/
                    if(crocodile.getState() == 0 && isThreateningPeeker(peekers.get(i))) {
                        placeCrocodile(peekers.get(i).getX(), peekers.get(i).getY());
                        crocodile.faceTarget();
                        peekers.clear();
                        break;
                    }
                    
                    /*remove peekers that have already finished their work*/
                    if(peekers.get(i).isFinished() || crocodile.getState()!=0) peekers.remove(i--);

                }

                // Only an active crocodile, one with a nonzero state, moves.
                if(crocodile.getState() != 0) crocodile.update();

                for (int i = 0; i < enemies.size(); i++) {
                    enemies.get(i).update();
                }

                // A new peeker appears every 500 ms, but only while no crocodile is active.
                if ((System.nanoTime() - lastSpawnTime)/1000000L > 500 && crocodile.getState()==0) {
                    spawnPeeker();
                    lastSpawnTime = System.nanoTime();
                }

            } else {
                status = GameStatus.GAME_OVER;
                // Level6State ignores action 0, so the activity stays open after a game over.
                gameCallback.onValue(0);
                handler.postDelayed(endRunnable, 2000);
            }
        }
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        /*check if main canvas exists*/
        if(canvas!=null) {

            tileMap.drawTiles(canvas);

            /*draw the actual mower */
            mower.draw(canvas);

            for(int i=0; i<peekers.size(); i++) {
                peekers.get(i).draw(canvas);
            }

            // Drawing order sets stacking: the reappearing mower and the health indicator go over
            // the crocodile and the spiders.
            if(crocodile.getState()!=0) crocodile.draw(canvas);

            for(int i=0; i<enemies.size(); i++) {
                enemies.get(i).draw(canvas);
            }

            /*draw the reappearing mower if needed*/
            if(mowerAppear.getState() == 2) mowerAppear.draw(canvas);

            if(mowerSprite.isEnabled()) mowerSprite.draw(canvas);

            healthIndicator.draw(canvas);

            /*display game over dialog if necessary*/
            if(status == GameStatus.GAME_OVER) drawGameOver(canvas, context);
            else if(status == GameStatus.LEVEL_COMPLETED) drawLevelCompleted(canvas, context);

            /*alter state of the tile map if it was changed previously*/
            if (smoothingPending) {
                smoothingPending = false;
                tileMap.setSmoothing(0.1);
            }
        }
    }
}
