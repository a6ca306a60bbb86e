/*
 * Drives a mower sprite that moves along one axis at a time on the tile grid and tracks separate
 * cooldowns for hits and jumps. Its energy starts at 120, drops by 10 per collision blink, hit or
 * jump, and is floored at 0 on those paths. Horizontal and vertical movement use two different
 * sheets, so a change of direction swaps both the animation row and frameWidth/frameHeight. update
 * moves, resolves collisions, commits the position, expires the blink, updates the row and reports
 * whether a new collision blink began.
 */
package app.game.lawn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import app.game.core.TileMap;
import norviria.gmail.com.norviria.Main.FrameAnimation;
import norviria.gmail.com.norviria.Main.Sprite;
import norviria.gmail.com.norviria.R;

import java.util.ArrayList;

public class MowerSprite extends Sprite {
    private ArrayList<Bitmap[]> frames;
    /**
     * Column counts per row for both sheets. loadSizes divides the right/left sheet width by
     * element 0 and the down/up sheet width by element 1.
     */
    private final int[] frameCounts = {2, 2};
    private int energy;
    private boolean blinking;
    /**
     * blinkTime, hitTime and jumpTime hold System.nanoTime stamps. Elapsed time is turned into
     * milliseconds by dividing by 1000000.
     */
    private long blinkTime;
    private boolean hitCooldown;
    private boolean jumpCooldown;
    private long hitTime;
    private long jumpTime;
    /**
     * Frame sizes of the horizontal and vertical sheets, copied into frameWidth/frameHeight
     * whenever the movement axis changes.
     */
    private int frameWidthRl, frameHeightRl;
    private int frameWidthDu, frameHeightDu;
    /**
     * Only stored and returned here. Nothing in this class reads it to gate movement or drawing.
     */
    private boolean enabled;

    public MowerSprite(TileMap map, Context context) {
        super(map, context);
        loadFrames(context);
    }

    private void loadSizes(Context context) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inScaled = false;
        BitmapFactory.decodeResource(context.getResources(), R.drawable.mower_rl, opts);
        frameWidth = frameWidthRl = opts.outWidth / frameCounts[0];
        frameHeight = frameHeightRl = opts.outHeight / 2;
        // The hit box is set once from the horizontal frame and does not change when the sheet
        // switches. A 60 by 40 frame gives 49 by 26 after truncation.
        hitWidth = (int) (frameWidth * 0.83);
        hitHeight = (int) (frameHeight * 0.66);

        BitmapFactory.Options opts2 = new BitmapFactory.Options();
        opts2.inJustDecodeBounds = true;
        opts2.inScaled = false;
        BitmapFactory.decodeResource(context.getResources(), R.drawable.mower_du, opts2);
        frameWidthDu = opts2.outWidth / frameCounts[1];
        frameHeightDu = opts2.outHeight / 2;
    }

    private void loadFrames(Context context) {
        loadSizes(context);
        speed = scale * 1;
        maxSpeed = scale * 1;
        movingRight = true;
        movingLeft = false;
        energy = 120;
        // The list order 0 right, 1 left, 2 down, 3 up must match the animIndex values used in
        // setDirection and update.
        frames = new ArrayList<>();
        // frames 0/1: right/left rows of the horizontal sheet
        try {
            Bitmap sheetRl = BitmapFactory.decodeResource(context.getResources(), R.drawable.mower_rl, decodeOptions);
            for (int i = 0; i < frameCounts.length; i++) {
                Bitmap[] arr = new Bitmap[frameCounts[i]];
                if (i == 0) {
                    for (int j = 0; j < frameCounts[i]; j++) {
                        arr[j] = Bitmap.createBitmap(sheetRl, frameWidthRl * j, 0, frameWidthRl, frameHeightRl);
                    }
                } else if (i == 1) {
                    for (int j = 0; j < frameCounts[i]; j++) {
                        arr[j] = Bitmap.createBitmap(sheetRl, frameWidthRl * j, frameHeightRl, frameWidthRl, frameHeightRl);
                    }
                }
                // The second block only appends. Its down and up arrays therefore land at indices
                // 2 and 3 only when this block has already added two arrays.
                frames.add(arr);
            }
            sheetRl.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // frames 2/3: down/up rows of the vertical sheet
        try {
            Bitmap sheetDu = BitmapFactory.decodeResource(context.getResources(), R.drawable.mower_du, decodeOptions);
            for (int i = 0, phase = 2; i < frameCounts.length; i++, phase++) {
                Bitmap[] arr = new Bitmap[frameCounts[i]];
                if (phase == 2) {
                    for (int j = 0; j < frameCounts[i]; j++) {
                        arr[j] = Bitmap.createBitmap(sheetDu, frameWidthDu * j, 0, frameWidthDu, frameHeightDu);
                    }
                } else {
                    for (int j = 0; j < frameCounts[i]; j++) {
                        arr[j] = Bitmap.createBitmap(sheetDu, frameWidthDu * j, frameHeightDu, frameWidthDu, frameHeightDu);
                    }
                }
                frames.add(arr);
            }
            sheetDu.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        animation = new FrameAnimation();
        animation.setFrames(frames.get(0));
        animation.setFrameDuration(300L);
        animIndex = 0;
    }

    /**
     * Moves along one axis per tick, with priority left, right, up, down. Since speed equals
     * maxSpeed, turning left from +2 with scale 2 gives velocityX 0 on the first tick and -2 on
     * the next.
     */
    private void applyMovement() {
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
    protected void snapToGrid() {
        // Moving sideways pins the frame's bottom edge to the bottom of the tile row: row 3, 32 px
        // tiles and a 20 px frame give posY 108, which still rounds back into row 3. Moving
        // vertically centres X in the column. With no direction, nothing is snapped.
        int row = (int) Math.round(posY) / tileSize;
        int col = (int) Math.round(posX) / tileSize;
        if (movingLeft || movingRight) {
            posY = row * tileSize + tileSize - frameHeight;
            return;
        }
        if (movingUp || movingDown) {
            posX = col * tileSize + tileSize / 2;
            return;
        }
    }

    public void setEnergy(int energy) {
        this.energy = energy;
    }

    @Override
    public void draw(Canvas canvas) {
        prepareDraw();
        // while blinking, skip every other 100 ms slot
        if (blinking) {
            // The sprite is hidden from 0 to 99 ms, shown from 100 to 199 ms, and so on.
            // prepareDraw still runs for hidden frames.
            long elapsed = (System.nanoTime() - blinkTime) / 1000000;
            if (elapsed / 100 % 2 == 0) {
                return;
            }
        }
        super.draw(canvas);
    }

    @Override
    public void setDirection(Sprite.Direction dir) {
        // Returning early when the row is unchanged keeps the current animation frames. The frame
        // duration is left to update.
        super.setDirection(dir);
        if (movingLeft) {
            if (animIndex == 1) return;
            animIndex = 1;
            animation.setFrames(frames.get(1));
            frameWidth = frameWidthRl;
            frameHeight = frameHeightRl;
        } else if (movingRight) {
            if (animIndex == 0) return;
            animIndex = 0;
            animation.setFrames(frames.get(0));
            frameWidth = frameWidthRl;
            frameHeight = frameHeightRl;
        } else if (movingUp) {
            if (animIndex == 3) return;
            animIndex = 3;
            animation.setFrames(frames.get(3));
            frameWidth = frameWidthDu;
            frameHeight = frameHeightDu;
        } else if (movingDown) {
            if (animIndex == 2) return;
            animIndex = 2;
            animation.setFrames(frames.get(2));
            frameWidth = frameWidthDu;
            frameHeight = frameHeightDu;
        }
    }

    /**
     * With decrement true, a blink starts and costs 10 energy only if none is running, and true is
     * returned only then. With false, 10 energy is taken without a blink and false is returned.
     * Energy 5 ends at 0 on either path.
     */
    public boolean startBlink(boolean decrement) {
        if (decrement) {
            if (blinking) {
                return false;
            }
            blinking = true;
            blinkTime = System.nanoTime();
            energy -= 10;
            if (energy < 0) {
                energy = 0;
            }
            return true;
        }
        energy -= 10;
        if (energy < 0) {
            energy = 0;
        }
        return false;
    }

    public int getEnergy() {
        return energy;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * A successful hit costs 10 energy and starts a cooldown, and calls made during the cooldown
     * return false. The first call after 1000 ms only clears the cooldown and still returns false,
     * so the call after that is the one that succeeds.
     */
    public boolean tryHit() {
        if (hitCooldown) {
            long elapsed = (System.nanoTime() - hitTime) / 1000000;
            if (elapsed > 1000) {
                hitCooldown = false;
                return false;
            }
            return false;
        }
        hitCooldown = true;
        hitTime = System.nanoTime();
        energy -= 10;
        if (energy < 0) {
            energy = 0;
        }
        return true;
    }

    /**
     * Follows the same cooldown rule as tryHit but with its own flag and timestamp, so a hit does
     * not block a jump.
     */
    public boolean tryJump() {
        if (jumpCooldown) {
            long elapsed = (System.nanoTime() - jumpTime) / 1000000;
            if (elapsed > 1000) {
                jumpCooldown = false;
                return false;
            }
            return false;
        }
        jumpCooldown = true;
        jumpTime = System.nanoTime();
        energy -= 10;
        if (energy < 0) {
            energy = 0;
        }
        return true;
    }

    /**
     * setEnergy can store any value, so this checks for more than 0 rather than relying on the
     * floor applied by the decrement paths.
     */
    public boolean hasEnergy() {
        return energy > 0;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void stopBlink() {
        blinking = false;
    }

    public boolean update() {
        applyMovement();
        // Position is committed only after collision resolution has computed resolvedX and resolvedY.
        boolean collisionStart = moveAndCollide(this, true);
        setPosition(resolvedX, resolvedY);
        // The blink expires after more than 1000 ms, and this check runs before the collision
        // result is used. A collision in the same tick can therefore start a fresh blink.
        if (blinking) {
            long elapsed = (System.nanoTime() - blinkTime) / 1000000;
            if (elapsed > 1000) {
                blinking = false;
            }
        }
        if (movingLeft) {
            if (animIndex != 1) {
                animIndex = 1;
                animation.setFrames(frames.get(1));
                animation.setFrameDuration(300L);
                frameWidth = frameWidthRl;
                frameHeight = frameHeightRl;
            }
        } else if (movingRight) {
            if (animIndex != 0) {
                animIndex = 0;
                animation.setFrames(frames.get(0));
                animation.setFrameDuration(300L);
                frameWidth = frameWidthRl;
                frameHeight = frameHeightRl;
            }
        } else if (movingUp) {
            if (animIndex != 3) {
                animIndex = 3;
                animation.setFrames(frames.get(3));
                animation.setFrameDuration(300L);
                frameWidth = frameWidthDu;
                frameHeight = frameHeightDu;
            }
        } else if (movingDown) {
            if (animIndex != 2) {
                animIndex = 2;
                animation.setFrames(frames.get(2));
                // Moving down uses a frame duration of 100, shorter than the 300 used for the
                // other three directions.
                animation.setFrameDuration(100L);
                frameWidth = frameWidthDu;
                frameHeight = frameHeightDu;
            }
        }

        // A collision start calls startBlink(true), so it costs energy only when no blink is
        // running. The returned value is true only for the tick in which a new blink begins.
        boolean hit = collisionStart ? startBlink(true) : false;

        animation.update();
        return hit;
    }
}
