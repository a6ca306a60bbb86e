/*
 * Moves a tile-sized sprite around the map from four direction flags, mows or steps on the tile
 * beneath it, and reacts to contact with other sprites. The constructor slices two sprite sheets
 * into four direction rows of four frames and picks the starting direction; updateMower then sets
 * velocity, moves through moveAndCollide, expires the hit and turning timers, swaps frames when
 * the direction or mode changed, and reports a new overlap hit. The hit flag and hitTime are
 * shared by most collide methods, updateMower and draw: most contacts start a hit only when none
 * is running, draw flashes the sprite while it lasts, and updateMower ends it after more than 1000
 * ms.
 */
package app.game.lawn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import app.game.core.TileMap;
import app.sprites.Bee;
import app.sprites.Boozer;
import app.sprites.Crocodile;
import app.sprites.Football;
import app.sprites.GooseSprite;
import app.sprites.LevelFourSprite;
import app.sprites.LevelTwoSprite;
import app.sprites.SandSprite;
import app.sprites.SpiderSprite;
import app.sprites.TurtleSprite;
import app.sprites.WorkerSprite;
import norviria.gmail.com.norviria.Main.FrameAnimation;
import norviria.gmail.com.norviria.Main.Sprite;
import norviria.gmail.com.norviria.R;

import java.util.ArrayList;

/**
 * The player-controlled mower sprite.
 */
public class Mower extends Sprite {

    // Animation directions.
    private static final int RIGHT = 0;
    /**
     * Indices into normalFrames and alternateFrames; row i of each sheet is cut at y = i *
     * frameHeight, so RIGHT is the top row, then LEFT, DOWN and UP.
     */
    private static final int LEFT = 1;
    private static final int DOWN = 2;
    private static final int UP = 3;

    // Frames for each direction, in normal and alternate mode.
    private ArrayList<Bitmap[]> normalFrames;
    /**
     * Used instead of normalFrames whenever mode is not NORMAL; both lists are filled in the same
     * row order.
     */
    private ArrayList<Bitmap[]> alternateFrames;

    /**
     * Changing it through setMode also resets currentDirection, so the frames follow the new mode
     * on the next update.
     */
    private MowerMode mode = MowerMode.NORMAL;
    /**
     * Row now loaded into the animation, or -1 after setMode; updateMower compares it with the
     * flags to avoid reloading frames on every update.
     */
    private int currentDirection;
    /**
     * Result of moveAndCollide from the last updateMower; only an overlap in NORMAL mode turns it
     * into a hit.
     */
    private boolean overlapping;

    // Flashing when hit.
    private boolean hit;
    /**
     * Set by collideLevelTwos so a LevelTwoSprite contact turns the mower at most once until
     * updateMower clears it more than 1000 ms later.
     */
    private boolean turning;
    /**
     * System.nanoTime() readings; draw and updateMower divide the difference by 1000000 to get
     * milliseconds.
     */
    private long hitTime;
    private long turnTime;

    /**
     * Starts at 100 and only decreaseCountdown changes it in this class, by 5 per call, so 20
     * calls reach 0.
     */
    private int countdown;

    /**
     * Receives startBlink on an overlap hit and has its energy emptied by die.
     */
    private final MowerSprite mowerSprite;
    /**
     * Held for callers through setInvertedControls and hasInvertedControls.
     */
    private boolean invertedControls;

    public Mower(Context context,
                 MowerSprite mowerSprite,
                 TileMap tileMap, Sprite.Direction direction) {
        super(tileMap, context);

        // Each frame is one tile square; the hit box is 84% of that, truncated, e.g. a 64-pixel
        // tile gives 53.
        frameWidth = frameHeight = tileMap.getTileSize();
        hitWidth = hitHeight = (int) (frameWidth * 0.84);

        // speed equals maxSpeed, so one applyMovement call from rest already reaches the cap.
        speed = 3 * scale;
        maxSpeed = 3 * scale;
        // The initial velocity points left whatever the direction; for a RIGHT start the first
        // applyMovement brings it to 0 and the next to speed, while an UP or DOWN start zeroes it.
        velocityX = -speed;
        overlapping = false;
        countdown = 100;
        this.mowerSprite = mowerSprite;
        invertedControls = false;

        // Any direction other than RIGHT, UP or DOWN lands in default and starts the mower moving
        // left, with exactly one flag set.
        switch (direction) {
            case RIGHT:
                movingRight = true;
                movingDown = false;
                movingUp = false;
                movingLeft = false;
                break;

            case UP:
                movingUp = true;
                movingRight = false;
                movingDown = false;
                movingLeft = false;
                break;

            case DOWN:
                movingDown = true;
                movingRight = false;
                movingUp = false;
                movingLeft = false;
                break;

            default:
                movingLeft = true;
                movingRight = false;
                movingUp = false;
                movingDown = false;
        }

        // Number of frames per direction in the source bitmap.
        int[] frameCounts = {4, 4, 4, 4};

        // Both sheets are cut the same way: frame j of row i comes from x = j * frameWidth, y = i
        // * frameHeight. If decoding or cutting throws, the exception is only printed and the list
        // stays null or holds only the rows cut so far.
        Bitmap sheet;
        try {
            sheet = BitmapFactory.decodeResource(context.getResources(), R.drawable.dude, decodeOptions);
            normalFrames = new ArrayList<>();
            for (int i = 0; i < frameCounts.length; i++) {
                Bitmap[] rowFrames = new Bitmap[frameCounts[i]];
                for (int j = 0; j < frameCounts[i]; j++) {
                    rowFrames[j] = Bitmap.createBitmap(sheet, j * frameWidth, i * frameHeight, frameWidth, frameHeight);
                }
                normalFrames.add(rowFrames);
            }
            // The full sheet is released once its frames are cut; the same variable then holds the
            // second sheet.
            sheet.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            sheet = BitmapFactory.decodeResource(context.getResources(), R.drawable.dude2, decodeOptions);
            alternateFrames = new ArrayList<>();
            for (int i = 0; i < frameCounts.length; i++) {
                Bitmap[] rowFrames = new Bitmap[frameCounts[i]];
                for (int j = 0; j < frameCounts[i]; j++) {
                    rowFrames[j] = Bitmap.createBitmap(sheet, j * frameWidth, i * frameHeight, frameWidth, frameHeight);
                }
                alternateFrames.add(rowFrames);
            }
            sheet.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starting frames come from normalFrames, since mode is NORMAL at construction.
        animation = new FrameAnimation();
        animation.setFrameDuration(100);

        // Start animation in the initial direction.
        if (movingLeft) {
            animation.setFrames(normalFrames.get(LEFT));
            currentDirection = LEFT;
        } else if (movingRight) {
            animation.setFrames(normalFrames.get(RIGHT));
            currentDirection = RIGHT;
        } else if (movingUp) {
            animation.setFrames(normalFrames.get(UP));
            currentDirection = UP;
        } else {
            animation.setFrames(normalFrames.get(DOWN));
            currentDirection = DOWN;
        }
    }

    /**
     * Move the mower based on current directions.
     */
    private void applyMovement() {
        // Moving left
        if (movingLeft) {
            // Flags are checked in the order left, right, up, down, so if several were set only
            // the first moves the mower; with none set, velocity is left as it was.
            velocityX -= speed;
            // Zero y velocity while moving in the x direction
            velocityY = 0;

        }
        // Moving right
        else if (movingRight) {
            velocityX += speed;
            // Zero y velocity while moving in the x direction
            velocityY = 0;

        }
        // Moving up
        else if (movingUp) {
            velocityY -= speed;
            // Zero x velocity while moving in the y direction
            velocityX = 0;

        }
        // Moving down
        else if (movingDown) {
            velocityY += speed;
            // Zero x velocity while moving in the y direction
            velocityX = 0;
        }

        // Constrain maximum speed in the x direction
        if (movingLeft) {
            // Only the axis of the active flag is clamped, e.g. with speed and maxSpeed 6 and
            // velocityX -6, moving left gives -12, clamped back to -6.
            if (velocityX < -maxSpeed) {
                velocityX = -maxSpeed;
            }
        } else if (movingRight) {
            if (velocityX > maxSpeed) {
                velocityX = maxSpeed;
            }
        }
        // Constrain maximum speed in the y direction
        else if (movingUp) {
            if (velocityY < -maxSpeed) {
                velocityY = -maxSpeed;
            }
        } else if (movingDown) {
            if (velocityY > maxSpeed) {
                velocityY = maxSpeed;
            }
        }

        // Called only from updateMower, before moveAndCollide; snapToGrid runs on every call
        // whether or not a direction is set.
        snapToGrid();
    }

    /**
     * Update and draw the sprite.
     */
    @Override
    public void draw(Canvas canvas) {
        // prepareDraw runs even on frames where the sprite is hidden below.
        prepareDraw();

        if (hit) {
            // Flashing: time since the hit is split into 100 ms slots and even slots are skipped,
            // e.g. 0 to 99 ms hidden, 100 to 199 ms drawn, 200 to 299 ms hidden, until updateMower
            // clears hit.
            long elapsed = (System.nanoTime() - hitTime) / 1000000;
            if (elapsed / 100 % 2 == 0) {
                return;
            }
        }

        super.draw(canvas);
    }

    public void setMode(MowerMode mode) {
        // -1 matches no direction, so the next updateMower reloads frames from the set for the new
        // mode.
        this.mode = mode;
        currentDirection = -1;
    }

    /**
     * Test for a collision.
     *
     * @param boozer The other boozer sprite.
     * @return True if a collision was detected while not already hit, false if not.
     */
    public boolean collideBoozer(Boozer boozer) {
        // Unlike the crocodile, worker and football contacts, this one starts a hit without
        // reversing direction.
        if (collidesWith(boozer) && !hit) {
            hit = true;
            hitTime = System.nanoTime();
            return true;
        }

        return false;
    }

    public boolean collideCrocodile(Crocodile crocodile) {
        if (collidesWith(crocodile) && !hit) {
            // Direction is reversed before the hit starts, so the mower heads away and contacts
            // within the hit window are ignored.
            reverseDirection();
            hit = true;
            hitTime = System.nanoTime();
            return true;
        }

        return false;
    }

    public boolean collideFootball(Football football) {
        if (collidesWith(football) && !hit) {
            // A football that has a target neither hits nor turns the mower.
            if (football.getTarget() != null) {
                return false;
            }
            reverseDirection();
            hit = true;
            hitTime = System.nanoTime();
            return true;
        }

        return false;
    }

    public boolean collideWorker(WorkerSprite worker) {
        if (collidesWith(worker) && !hit) {
            reverseDirection();
            hit = true;
            hitTime = System.nanoTime();
            return true;
        }

        return false;
    }

    public boolean collideMower(MowerSprite mowerSprite) {
        // Ignores hit and changes no state; it only reports the overlap.
        if (collidesWith(mowerSprite)) {
            return true;
        }

        return false;
    }

    public boolean collideBees(ArrayList<Bee> bees) {
        int i;
        boolean bResult = false;

        // Only bees whose isReached is true count; the loop visits every bee but only the first
        // match can start the hit, since later ones find hit already set.
        for (i = 0; i < bees.size(); i++) {
            if (this.collidesWith(bees.get(i))) {
                if (bees.get(i).isReached()) {
                    if (!hit) {
                        hit = true;
                        hitTime = System.nanoTime();
                        bResult = true;
                    }
                }
            }
        }
        return bResult;
    }

    public boolean collideSprite(Sprite sprite) {
        // Same handling as the crocodile and worker contacts, for any sprite the caller passes.
        if (collidesWith(sprite) && !hit) {
            reverseDirection();
            hit = true;
            hitTime = System.nanoTime();
            return true;
        }
        return false;
    }

    public boolean collideGeese(ArrayList<GooseSprite> geese) {
        int i;
        boolean bResult = false;

        for (i = 0; i < geese.size(); i++) {
            // Any goose contact starts a hit when none is running; the loop keeps going but later
            // geese find hit already set.
            if (this.collidesWith(geese.get(i))) {
                if (!hit) {
                    hit = true;
                    hitTime = System.nanoTime();
                    bResult = true;
                }
            }
        }
        return bResult;
    }

    public boolean collideLevelTwos(ArrayList<LevelTwoSprite> levelTwos) {
        boolean bResult = false;
        for (int i = 0; i < levelTwos.size(); i++) {
            LevelTwoSprite levelTwo = levelTwos.get(i);
            if (collidesWith(levelTwo)) {
                // The turning flag, not hit, guards this: the mower turns to a perpendicular
                // direction chosen with even odds, and further contacts are ignored until
                // updateMower clears turning.
                if (!turning) {
                    turning = true;
                    turnTime = System.nanoTime();
                    // True picks up from a horizontal course and left from a vertical one.
                    boolean yMovement = Math.random() < 0.5;
                    // With no flag set neither branch runs, yet turning is still started and true
                    // returned.
                    if (movingLeft || movingRight) {
                        movingLeft = false;
                        movingRight = false;
                        if (yMovement) {
                            movingUp = true;
                            movingDown = false;
                        } else {
                            movingUp = false;
                            movingDown = true;
                        }
                    } else if (movingUp || movingDown) {
                        movingUp = false;
                        movingDown = false;
                        if (yMovement) {
                            movingLeft = true;
                            movingRight = false;
                        } else {
                            movingLeft = false;
                            movingRight = true;
                        }
                    }
                    bResult = true;
                }
            }
        }
        return bResult;
    }

    public boolean collideLevelFours(ArrayList<LevelFourSprite> levelFours) {
        for (int i = 0; i < levelFours.size(); i++) {
            LevelFourSprite levelFour = levelFours.get(i);
            if (collidesWith(levelFour)) {
                // Only idle ones count; the hit starts even if one is already running, and the
                // sprite is removed from the list, with the method returning right after the
                // removal.
                if (levelFour.isIdle()) {
                    hit = true;
                    hitTime = System.nanoTime();
                    levelFours.remove(i);
                    return true;
                }
            }
        }
        return false;
    }

    public boolean collideClouds(ArrayList<CloudSprite> clouds) {
        int i;
        boolean bResult = false;

        for (i = 0; i < clouds.size(); i++) {
            // Same rule as the geese: the first cloud touched while no hit runs starts one.
            if (this.collidesWith(clouds.get(i))) {
                if (!hit) {
                    hit = true;
                    hitTime = System.nanoTime();
                    bResult = true;
                }
            }
        }
        return bResult;
    }

    public void setInvertedControls(boolean invertedControls) {
        this.invertedControls = invertedControls;
    }

    public boolean collideSands(ArrayList<SandSprite> sands) {
        int i;
        boolean bResult = false;

        for (i = 0; i < sands.size(); i++) {
            if (this.collidesWith(sands.get(i))) {
                if (!hit) {
                    hit = true;
                    hitTime = System.nanoTime();
                    bResult = true;
                }
            }
        }
        return bResult;
    }

    public void reverseDirection() {
        // Flips only the first set flag, in the order left, right, up, down; with none set nothing
        // changes. Velocity is untouched, so with speed 6 and velocityX -6 the next applyMovement
        // gives 0 and the one after 6.
        if (movingLeft) {
            movingLeft = false;
            movingRight = true;
        } else if (movingRight) {
            movingRight = false;
            movingLeft = true;
        } else if (movingUp) {
            movingUp = false;
            movingDown = true;
        } else if (movingDown) {
            movingDown = false;
            movingUp = true;
        }
    }

    /**
     * The caught player dies: the MowerSprite's energy is emptied, so the level's next update
     * ends the game.
     */
    public void die() {
        mowerSprite.setEnergy(0);
    }

    /**
     * Puts the mower back where the level placed it on its cell at the start.
     */
    public void respawn() {
        setPosition(startX, startY);
    }

    public boolean collideSpiders(ArrayList<SpiderSprite> spiders) {
        for (int i = 0; i < spiders.size(); i++) {
            // Returns at the first spider that starts a hit; spiders touched while a hit runs are
            // skipped.
            if (this.collidesWith(spiders.get(i))) {
                if (!hit) {
                    hit = true;
                    hitTime = System.nanoTime();
                    return true;
                }
            }
        }
        return false;
    }

    public boolean collideTurtles(ArrayList<TurtleSprite> turtles) {
        int i;
        for (i = 0; i < turtles.size(); i++) {
            if (this.collidesWith(turtles.get(i))) {
                if (!hit) {
                    hit = true;
                    hitTime = System.nanoTime();
                    // Only the turtle that started the hit has startTurn called on it.
                    turtles.get(i).startTurn();
                    return true;
                }
            }
        }
        return false;
    }

    public double getSpeed() {
        return speed;
    }

    public MowerMode getMode() {
        return mode;
    }

    public void decreaseCountdown() {
        // Floors at 0, e.g. from 5 it goes to 0 and stays there on later calls.
        countdown -= 5;
        if (countdown < 0) {
            countdown = 0;
        }
    }

    public boolean cutGrass() {
        // Reads the cell under the mower with cellAt(false) and turns code 1 into 2; the cell is
        // located by rounding the position and dividing by tileSize, as in mowTile and stepTile.
        int cell = cellAt(false);
        if (cell == 1) {
            int row = (int) Math.round(posY) / tileSize;
            int col = (int) Math.round(posX) / tileSize;
            setCell(row, col, 2);
            return true;
        }
        return false;
    }

    /**
     * Mow the grass.
     *
     * @return True if mowing was possible at the current location, or false if
     * not.
     */
    public boolean mowTile() {
        int cell = cellAt(false);
        // Codes outside this list leave the map unchanged and return false.
        if (cell == 1 || cell == 6 || cell == 7 || cell == 8 || cell == 9
                || cell == 10 || cell == 11 || cell == 18 || cell == 24
                || cell == 25) {
            int row = (int) Math.round(posY) / tileSize;
            int col = (int) Math.round(posX) / tileSize;
            // Column parity picks one of two results for several codes, e.g. code 1 becomes 2 in
            // column 4 and 3 in column 5.
            boolean even = col % 2 == 0;

            switch (cell) {
                // Simple grass.
                case 1:
                    setCell(row, col, even ? 2 : 3);
                    break;

                case 6:
                    setCell(row, col, even ? 14 : 15);
                    break;

                case 7:
                    setCell(row, col, even ? 12 : 13);
                    break;

                case 8:
                    setCell(row, col, even ? 16 : 17);
                    break;

                case 9:
                    setCell(row, col, 28);
                    break;

                case 10:
                    setCell(row, col, 29);
                    break;

                case 11:
                    setCell(row, col, 26);
                    break;

                case 18:
                    setCell(row, col, 27);
                    break;

                case 24:
                    setCell(row, col, even ? 19 : 20);
                    // On the cells at row 6, column 1 and row 6, column 21 the cell below, in row
                    // 7, is also rewritten.
                    if (row == 6 && col == 1) {
                        setCell(7, 1, 34);
                    }
                    break;

                case 25:
                    setCell(row, col, even ? 21 : 22);
                    if (row == 6 && col == 21) {
                        setCell(7, 21, 35);
                    }
                    break;

            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Step on the tile.
     *
     * @return True if stepping was possible at the current location, or false
     * if not.
     */
    public boolean stepTile() {
        int cell = cellAt(false);
        // Odd codes 1, 3, 5 and 7 advance to the next even code, e.g. 5 becomes 6; even codes are
        // not listed, so a tile once stepped is not changed again.
        if (cell == 1 || cell == 3 || cell == 5 || cell == 7) {
            int row = (int) Math.round(posY) / tileSize;
            int col = (int) Math.round(posX) / tileSize;
            setCell(row, col, cell + 1);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Step on the alternate tile.
     *
     * @return True if stepping was possible at the current location, or false
     * if not.
     */
    public boolean stepTileAlt() {
        int cell = cellAt(false);
        // Accepts two more odd codes than stepTile, 9 and 11, and advances them the same way.
        if (cell == 1 || cell == 3 || cell == 5 || cell == 7 ||
                cell == 9 || cell == 11) {
            int row = (int) Math.round(posY) / tileSize;
            int col = (int) Math.round(posX) / tileSize;
            setCell(row, col, cell + 1);
            return true;
        } else {
            return false;
        }
    }

    public boolean hasInvertedControls() {
        return invertedControls;
    }

    public void selectFrames() {
        // Update animation to match player's direction.
        if (movingLeft) {
            currentDirection = LEFT;
            if (mode == MowerMode.NORMAL) {
                animation.setFrames(normalFrames.get(LEFT));
            } else {
                animation.setFrames(alternateFrames.get(LEFT));
            }
        } else if (movingRight) {
            currentDirection = RIGHT;
            if (mode == MowerMode.NORMAL) {
                animation.setFrames(normalFrames.get(RIGHT));
            } else {
                animation.setFrames(alternateFrames.get(RIGHT));
            }
        } else if (movingUp) {
            currentDirection = UP;
            if (mode == MowerMode.NORMAL) {
                animation.setFrames(normalFrames.get(UP));
            } else {
                animation.setFrames(alternateFrames.get(UP));
            }
        } else if (movingDown) {
            currentDirection = DOWN;
            if (mode == MowerMode.NORMAL) {
                animation.setFrames(normalFrames.get(DOWN));
            } else {
                animation.setFrames(alternateFrames.get(DOWN));
            }
        }
    }

    public void clearHit() {
        hit = false;
    }

    public boolean updateMower() {
        // Order matters: velocity is set from the flags before moveAndCollide moves and checks the
        // sprite, and the sprite is placed at resolvedX, resolvedY right after.
        applyMovement();

        // Check for overlap.
        overlapping = moveAndCollide(this, true);
        setPosition(resolvedX, resolvedY);

        // Both timers end only after more than 1000 ms; this runs before the overlap check, so an
        // overlap can start a new hit in the same update that ended the old one.
        if (hit) {
            long elapsed = (System.nanoTime() - hitTime) / 1000000;
            if (elapsed > 1000) {
                hit = false;
            }
        }
        if (turning) {
            long elapsed = (System.nanoTime() - turnTime) / 1000000;
            if (elapsed > 1000) {
                turning = false;
            }
        }

        // Update animation to match player's direction.
        if (movingLeft) {
            // Frames are reloaded only when the direction differs from the loaded one, so repeated
            // updates in one direction keep the current frames.
            if (currentDirection != LEFT) {
                currentDirection = LEFT;
                if (mode == MowerMode.NORMAL) {
                    animation.setFrames(normalFrames.get(LEFT));
                } else {
                    animation.setFrames(alternateFrames.get(LEFT));
                }
            }
        } else if (movingRight) {
            if (currentDirection != RIGHT) {
                currentDirection = RIGHT;
                if (mode == MowerMode.NORMAL) {
                    animation.setFrames(normalFrames.get(RIGHT));
                } else {
                    animation.setFrames(alternateFrames.get(RIGHT));
                }
            }
        } else if (movingUp) {
            if (currentDirection != UP) {
                currentDirection = UP;
                if (mode == MowerMode.NORMAL) {
                    animation.setFrames(normalFrames.get(UP));
                } else {
                    animation.setFrames(alternateFrames.get(UP));
                }
            }
        } else {
            if (movingDown) {
                if (currentDirection != DOWN) {
                    currentDirection = DOWN;
                    if (mode == MowerMode.NORMAL) {
                        animation.setFrames(normalFrames.get(DOWN));
                    } else {
                        animation.setFrames(alternateFrames.get(DOWN));
                    }
                }
            }
        }

        // The animation advances once per update, including while draw hides the sprite for the
        // flash.
        animation.update();

        // An overlap counts only in NORMAL mode and when no hit runs; it makes mowerSprite blink
        // and returns true just for that update, while WITHOUT_MOWER mode ignores overlaps.
        if (overlapping && mode == MowerMode.NORMAL) {
            if (!hit) {
                mowerSprite.startBlink(false);
                hit = true;
                hitTime = System.nanoTime();
                return true;
            }
        }
        return false;
    }

    public enum MowerMode {
        /**
         * NORMAL uses normalFrames and lets overlaps start hits; WITHOUT_MOWER uses
         * alternateFrames and ignores overlaps.
         */
        NORMAL, WITHOUT_MOWER
    }

}
