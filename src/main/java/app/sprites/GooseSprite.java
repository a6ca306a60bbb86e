/*
 * Drives a goose that flees once the player's mower comes near and settles once the mower is far
 * enough away. Each update measures the distance: below fleeDistance the goose starts fleeing,
 * above the larger calmDistance it stops, and in between the current mode holds. While it flees,
 * computeEvadeTarget picks a pending row or column from the player's cell, steerFromPlayer turns
 * that into one moving flag, and moveStep turns the flag into velocity. The flags, together with
 * justStarted or justCalmed, then choose one of six sheet rows and the hit box.
 */
package app.sprites;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import app.game.core.TileMap;
import app.game.lawn.DistanceSprite;
import app.game.lawn.Mower;
import norviria.gmail.com.norviria.Main.FrameAnimation;
import norviria.gmail.com.norviria.Main.Sprite.Direction;

import java.util.ArrayList;

public class GooseSprite extends DistanceSprite {
    private final Mower player;
    private ArrayList<Bitmap[]> frames;
    /**
     * Frame counts per sheet row. update uses row 0 for fleeing right, 1 for fleeing left, 2 for
     * fleeing down, 3 for calm right, 4 for calm left and 5 for fleeing up.
     */
    private final int[] frameCounts = {3, 3, 2, 2, 2, 2};

    /**
     * These are pixel values before loadFrames scales them. Between 100 and 130 neither mode
     * switch fires, so the goose keeps its current mode.
     */
    private double fleeDistance = 100;
    private boolean fleeing;
    /**
     * Set on the switch into fleeing and cleared only on the switch back, so it stays true for the
     * whole flight; justCalmed mirrors it while calm.
     */
    private boolean justStarted;
    private boolean justCalmed;

    private double calmDistance = 130;
    private int pendingRow = -1;
    private int pendingColumn = -1;

    public GooseSprite(
            TileMap tm,
            Context context,
            Mower player,
            Direction startDir,
            double baseSpeed
    ) {
        super(tm, context);
        this.player = player;
        // speed equals maxSpeed, so one moveStep reaches full speed.
        this.maxSpeed = baseSpeed * scale;
        this.speed = maxSpeed;

        loadFrames(context, startDir);
    }

    private void loadFrames(Context context, Direction startDir) {
        fleeDistance *= scale;
        calmDistance *= scale;

        // Frames are one tile square, and the hit box is 48 percent of that: 15 pixels on a 32
        // pixel tile.
        frameWidth = frameHeight = tileSize;
        hitWidth = (int) (frameWidth * 0.48);
        hitHeight = (int) (frameHeight * 0.48);

        avoidWalls = false;

        // Any direction other than RIGHT, UP or DOWN starts the goose facing left.
        switch (startDir) {
            case RIGHT:
                movingRight = true;
                movingLeft = movingUp = movingDown = false;
                break;
            case UP:
                movingUp = true;
                movingLeft = movingRight = movingDown = false;
                break;
            case DOWN:
                movingDown = true;
                movingLeft = movingUp = movingRight = false;
                break;
            default:
                movingLeft = true;
                movingRight = movingUp = movingDown = false;
                break;
        }

        try {
            Bitmap sheet = BitmapFactory.decodeResource(
                    context.getResources(),
                    norviria.gmail.com.norviria.R.drawable.goose_anim,
                    decodeOptions
            );
            frames = new ArrayList<>();
            for (int r = 0; r < frameCounts.length; r++) {
                Bitmap[] bmp = new Bitmap[frameCounts[r]];
                for (int c = 0; c < frameCounts[r]; c++) {
                    // Frame c of row r is cut at x c*tileSize, y r*tileSize; on a 32 pixel tile,
                    // frame 1 of row 4 starts at 32, 128.
                    bmp[c] = Bitmap.createBitmap(
                            sheet,
                            c * frameWidth,
                            r * frameHeight,
                            frameWidth,
                            frameHeight
                    );
                }
                frames.add(bmp);
            }
            sheet.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        animation = new FrameAnimation();
        animation.setFrameDuration(2000);

        if (movingLeft) {
            animation.setFrames(frames.get(4));
            animIndex = 4;
        } else if (movingRight) {
            animation.setFrames(frames.get(3));
            animIndex = 3;
        }
    }

    /**
     * A pending row is chased with horizontal flags and a pending column with vertical ones. From
     * row 5 with pendingRow 2, movingLeft is set; from column 3 with pendingColumn 6, movingDown
     * is set. Reaching the pending value clears it and every flag.
     */
    private void steerFromPlayer() {
        int col = (int) Math.round(posX) / tileSize;
        int row = (int) Math.round(posY) / tileSize;

        if (pendingRow != -1) {
            if (row - pendingRow == 0) {
                pendingRow = -1;
                movingUp = movingDown = movingLeft = movingRight = false;
            } else if (pendingRow < row) {
                movingUp = movingDown = false;
                movingLeft = true;
                movingRight = false;
            } else {
                movingUp = movingDown = false;
                movingRight = true;
                movingLeft = false;
            }
            return;
        }

        // With nothing pending, the flags stay as they were.
        if (pendingColumn == -1) return;

        if (col - pendingColumn == 0) {
            pendingColumn = -1;
            movingUp = movingDown = movingLeft = movingRight = false;
        } else if (pendingColumn < col) {
            movingLeft = movingRight = false;
            movingUp = true;
            movingDown = false;
        } else {
            movingLeft = movingRight = false;
            movingUp = false;
            movingDown = true;
        }
    }

    private void computeEvadeTarget() {
        int playerCol = Math.round(player.getX()) / tileSize;
        int playerRow = Math.round(player.getY()) / tileSize;
        int col = (int) Math.round(posX) / tileSize;
        int row = (int) Math.round(posY) / tileSize;

        int up = 0, down = 0, left = 0, right = 0;
        // up and right hold the gap when the player has a smaller row or column, down and left
        // when it has a larger one.
        if (row > playerRow) up = row - playerRow;
        else if (row < playerRow) down = playerRow - row;
        if (col > playerCol) right = col - playerCol;
        else if (col < playerCol) left = playerCol - col;

        int horzGap = left + right;
        int vertGap = up + down;
        // Only the larger gap is kept. A tie clears all four, so a goose exactly two rows and two
        // columns off sets nothing new, and any earlier pending value stays.
        if (vertGap > horzGap) {
            left = right = 0;
        } else if (vertGap < horzGap) {
            up = down = 0;
        } else {
            left = right = 0;
            up = down = 0;
        }

        // Every branch sets the pending value to the player's own row or column: from row 3 with
        // the player at row 6, down is 3 and pendingRow becomes 6.
        if (down != 0) {
            pendingRow = row + down;
            pendingColumn = -1;
        } else if (up != 0) {
            pendingRow = row - up;
            pendingColumn = -1;
        } else if (right != 0) {
            pendingColumn = col - right;
            pendingRow = -1;
        } else if (left != 0) {
            pendingColumn = col + left;
            pendingRow = -1;
        }
    }

    /**
     * Adds speed along the flagged axis, clamps it to maxSpeed and zeroes the other axis, checking
     * left, right, up and down in that order. With no flag set, the velocities are unchanged.
     */
    private void moveStep() {
        if (movingLeft) {
            velocityX -= speed;
            velocityY = 0;
            if (velocityX < -maxSpeed) velocityX = -maxSpeed;
        } else if (movingRight) {
            velocityX += speed;
            velocityY = 0;
            if (velocityX > maxSpeed) velocityX = maxSpeed;
        } else if (movingUp) {
            velocityY -= speed;
            velocityX = 0;
            if (velocityY < -maxSpeed) velocityY = -maxSpeed;
        } else if (movingDown) {
            velocityY += speed;
            velocityX = 0;
            if (velocityY > maxSpeed) velocityY = maxSpeed;
        }
        snapToGrid();
    }

    @Override
    public void draw(Canvas canvas) {
        prepareDraw();
        super.draw(canvas);
    }

    public void update() {
        double distance = distanceTo(player.getX(), player.getY());

        // With scale 1, a calm goose at 90 pixels starts fleeing, at 120 either mode is kept, and
        // a fleeing goose at 140 calms.
        if (!fleeing && distance < fleeDistance) {
            fleeing = true;
            justStarted = true;
            justCalmed = false;
        } else if (fleeing && distance > calmDistance) {
            fleeing = false;
            justCalmed = true;
            justStarted = false;
        }

        if (fleeing) {
            computeEvadeTarget();
            steerFromPlayer();
            moveStep();
        } else {
            velocityY = 0;
            velocityX = 0;
        }

        // Snapping and the collision pass run in both modes, so a calm goose is still placed
        // through resolvedX and resolvedY.
        snapToGrid();
        moveAndCollide(this, avoidWalls);
        setPosition(resolvedX, resolvedY);

        // justCalmed stays true while calm, so this block runs on every calm update but only swaps
        // frames when animIndex differs; calm rows play at 2000 ms a frame.
        if (justCalmed) {
            if (movingLeft) {
                if (animIndex != 4) {
                    animIndex = 4;
                    animation.setFrames(frames.get(animIndex));
                    animation.setFrameDuration(2000);
                }
            } else if (movingRight) {
                if (animIndex != 3) {
                    animIndex = 3;
                    animation.setFrames(frames.get(animIndex));
                    animation.setFrameDuration(2000);
                }
            } else {
                // With no horizontal flag, the goose faces right when the player has a larger row
                // than its own and left otherwise. The matching flag is set so that later calm
                // updates keep the same row.
                int playerRow = (int) Math.round(player.getY()) / tileSize;
                if (playerRow > (int) Math.round(posY) / tileSize) {
                    if (animIndex != 3) {
                        animIndex = 3;
                        animation.setFrames(frames.get(animIndex));
                        animation.setFrameDuration(2000);
                        movingRight = true;
                        movingUp = movingDown = false;
                    }
                } else if (animIndex != 4) {
                    animIndex = 4;
                    animation.setFrames(frames.get(animIndex));
                    animation.setFrameDuration(2000);
                    movingLeft = true;
                    movingUp = movingDown = false;
                }
            }
        } else if (justStarted) {
            // Running rows play at 100 ms a frame. When the row is already set, the early return
            // skips the hit box lines, and animation.update still runs once.
            if (movingLeft) {
                if (animIndex != 1) {
                    animIndex = 1;
                    animation.setFrames(frames.get(animIndex));
                    animation.setFrameDuration(100);
                } else {
                    animation.update();
                    return;
                }
                hitWidth = (int) (frameWidth * 0.48);
                hitHeight = (int) (frameHeight * 0.48);
            } else if (movingRight) {
                if (animIndex != 0) {
                    animIndex = 0;
                    animation.setFrames(frames.get(animIndex));
                    animation.setFrameDuration(100);
                } else {
                    animation.update();
                    return;
                }
                hitWidth = (int) (frameWidth * 0.48);
                hitHeight = (int) (frameHeight * 0.48);
            } else if (movingUp) {
                if (animIndex != 5) {
                    animIndex = 5;
                    animation.setFrames(frames.get(animIndex));
                    animation.setFrameDuration(100);
                } else {
                    animation.update();
                    return;
                }
                // Up and down use a narrower box, 32 percent wide: 10 pixels on a 32 pixel tile.
                hitWidth = (int) (frameWidth * 0.32);
                hitHeight = (int) (frameHeight * 0.48);
            } else if (movingDown) {
                if (animIndex != 2) {
                    animIndex = 2;
                    animation.setFrames(frames.get(animIndex));
                    animation.setFrameDuration(100);
                } else {
                    animation.update();
                    return;
                }
                hitWidth = (int) (frameWidth * 0.32);
                hitHeight = (int) (frameHeight * 0.48);
            }
        }

        animation.update();
    }
}
