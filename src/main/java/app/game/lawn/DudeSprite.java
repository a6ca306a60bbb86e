/*
 * Builds a tile-sized walker on top of GridMover by cutting four direction rows from one sheet.
 * Each update plans a target, steps, resolves collisions, commits the resolved position and then
 * swaps the animation row to match the movement flags. checkCollision marks the map cell under the
 * sprite. stop freezes all of this, and nothing here clears stopped.
 */
package app.game.lawn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.game.core.TileMap;
import norviria.gmail.com.norviria.Main.FrameAnimation;
import norviria.gmail.com.norviria.Main.ScriptSequence;
import norviria.gmail.com.norviria.R;

import java.util.ArrayList;

public class DudeSprite extends GridMover {
    private ArrayList<Bitmap[]> frames;
    private final int[] frameCounts = {4, 4, 4, 4};
    private boolean needsInit;
    private boolean stopped;

    public DudeSprite(TileMap map, Context context, ScriptSequence script) {
        super(map, context, script);
        initSize(context, map.getTileSize());
    }

    /**
     * Frames are square at the tile size and the hit box is 84% of it, so a 50 px tile gives a 42
     * px box. needsInit makes the first update plan a target before choosing a direction.
     */
    private void initSize(Context context, int tileSize) {
        frameHeight = tileSize;
        frameWidth = tileSize;
        hitWidth = hitHeight = (int) (frameWidth * 0.84);
        speed = scale * 5;
        maxSpeed = scale * 5;
        needsInit = true;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inScaled = false;
            Bitmap sheet = BitmapFactory.decodeResource(context.getResources(), R.drawable.dude, opts);

            // one row per direction: right, left, down, up
            frames = new ArrayList<>();
            for (int i = 0; i < frameCounts.length; i++) {
                Bitmap[] arr = new Bitmap[frameCounts[i]];
                for (int j = 0; j < frameCounts[i]; j++) {
                    // Row i of the sheet is direction i and column j is frame j, both offset in
                    // whole tile sizes.
                    arr[j] = Bitmap.createBitmap(sheet, frameWidth * j, frameHeight * i, frameWidth, frameHeight);
                }
                frames.add(arr);
            }
            sheet.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        animation = new FrameAnimation();
        animation.setFrames(frames.get(0));
        animation.setFrameDuration(100L);
        animIndex = 0;
    }

    /**
     * Rounds the position and then integer-divides by tileSize, so posX 95.6 with 32 px tiles
     * lands in column 3. A cell holding 1 is set to 2, and any other value is left.
     */
    public void checkCollision() {
        int row = (int) Math.round(posY) / tileSize;
        int col = (int) Math.round(posX) / tileSize;
        if (map.getCell(row, col) == 1) {
            setCell(row, col, 2);
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public void stop() {
        stopped = true;
    }

    public void resetAnimation() {
        animation.setFrameIndex(0);
    }

    public void update() {
        if (!stopped) {
            // When both flags are set, the finished leg is reset and a new one is planned and
            // started in the same tick. If only one is set, the else branch replans instead of
            // stepping this tick.
            if (reachedTarget && finished) {
                finished = false;
                reachedTarget = false;
                planTarget();
                chooseDirection();
                moveStep();
            } else {
                if (needsInit) {
                    planTarget();
                    needsInit = false;
                }
                chooseDirection();
                if (reachedTarget || finished) {
                    planTarget();
                } else {
                    moveStep();
                }
            }
            moveAndCollide(this, false);
            setPosition(resolvedX, resolvedY);
            // setFrames is called only when the row changes. If no movement flag is set, the
            // current row is kept.
            if (movingLeft) {
                if (animIndex != 1) {
                    animIndex = 1;
                    animation.setFrames(frames.get(1));
                }
            } else if (movingRight) {
                if (animIndex != 0) {
                    animIndex = 0;
                    animation.setFrames(frames.get(0));
                }
            } else if (movingUp) {
                if (animIndex != 3) {
                    animIndex = 3;
                    animation.setFrames(frames.get(3));
                }
            } else if (movingDown) {
                if (animIndex != 2) {
                    animIndex = 2;
                    animation.setFrames(frames.get(2));
                }
            }
            animation.update();
        }
    }
}
