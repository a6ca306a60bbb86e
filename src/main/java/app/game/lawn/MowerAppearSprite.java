/*
 * Plays a mower entering animation that stays hidden and inert until setState(2). Only then does
 * update move it along its column, resolve collisions and advance the animation. It starts heading
 * up with row 1 of a two-row sheet and switches to row 0 when moving down. When the animation
 * reports finished, a pending flag is raised that consumePending hands to the caller once.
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

public class MowerAppearSprite extends Sprite {
    private ArrayList<Bitmap[]> frames;
    private final int[] frameCounts = {4, 4};
    private int state = 0;
    /**
     * Set by update whenever the animation is finished and cleared by consumePending, so each
     * raise is seen by one consumePending call.
     */
    private boolean pending;

    public MowerAppearSprite(TileMap map, Context context) {
        super(map, context);
        loadFrames(context);
    }

    /**
     * Frames are four columns across and two rows down, so a 400 by 200 sheet gives 100 by 100
     * frames.
     */
    private void loadSizes(Context context) {
        BitmapFactory.Options opts1 = new BitmapFactory.Options();
        opts1.inJustDecodeBounds = true;
        opts1.inScaled = false;
        BitmapFactory.decodeResource(context.getResources(), R.drawable.mower_appear, opts1);
        frameWidth = opts1.outWidth / frameCounts[0];
        frameHeight = opts1.outHeight / 2;
    }

    private void loadFrames(Context context) {
        BitmapFactory.Options opts = decodeOptions;
        speed = scale * 1;
        maxSpeed = scale * 1;
        loadSizes(context);
        frames = new ArrayList<>();
        try {
            Bitmap sheetRl = BitmapFactory.decodeResource(context.getResources(), R.drawable.mower_appear, opts);
            // phase always equals i. Phase 0 cuts the top row into list index 0, which is used
            // when moving down, and any other phase cuts the second row into index 1, which is
            // used when moving up.
            for (int i = 0, phase = 0; i < frameCounts.length; i++, phase++) {
                Bitmap[] arr = new Bitmap[frameCounts[i]];
                if (phase == 0) {
                    for (int j = 0; j < frameCounts[i]; j++) {
                        arr[j] = Bitmap.createBitmap(sheetRl, frameWidth * j, 0, frameWidth, frameHeight);
                    }
                } else {
                    for (int j = 0; j < frameCounts[i]; j++) {
                        arr[j] = Bitmap.createBitmap(sheetRl, frameWidth * j, frameHeight, frameWidth, frameHeight);
                    }
                }
                frames.add(arr);
            }
            sheetRl.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        animation = new FrameAnimation();
        animation.setFrames(frames.get(1));
        animation.setFrameDuration(200L);
        movingUp = true;
        animIndex = 1;
    }

    /**
     * Because speed and maxSpeed both equal scale, one tick already reaches the cap: scale 2 takes
     * velocityY from 0 to -2 when moving up. Up takes priority over down, and the column snap runs
     * in every case.
     */
    private void applyMovement() {
        if (movingUp) {
            velocityY -= speed;
            velocityX = 0;
            if (velocityY < -maxSpeed) velocityY = -maxSpeed;
            snapToGrid();
            return;
        }
        if (movingDown) {
            velocityY += speed;
            velocityX = 0;
            if (velocityY > maxSpeed) velocityY = maxSpeed;
        }
        snapToGrid();
    }

    @Override
    protected void snapToGrid() {
        int col = (int) Math.round(posX) / tileSize;
        posX = col * tileSize + tileSize / 2;
    }

    public void setState(int state) {
        this.state = state;
    }

    // only visible and active in state 2
    @Override
    public void draw(Canvas canvas) {
        if (state != 2) {
            return;
        }
        prepareDraw();
        super.draw(canvas);
    }

    @Override
    public void setDirection(Sprite.Direction dir) {
        super.setDirection(dir);
        if (movingUp) {
            if (animIndex != 1) {
                animIndex = 1;
                animation.setFrames(frames.get(1));
            }
        } else if (movingDown) {
            if (animIndex != 0) {
                animIndex = 0;
                animation.setFrames(frames.get(0));
            }
        }
    }

    public int getState() {
        return state;
    }

    /**
     * Reports only the upward flag, so a sprite moving down reads as not moving.
     */
    public boolean isMoving() {
        return movingUp;
    }

    public boolean consumePending() {
        if (!pending) {
            return false;
        }
        pending = false;
        return true;
    }

    public boolean update() {
        if (state != 2) {
            return false;
        }
        applyMovement();
        moveAndCollide(this, true);
        setPosition(resolvedX, resolvedY);
        if (movingUp) {
            if (animIndex != 1) {
                animIndex = 1;
                animation.setFrames(frames.get(1));
            }
        } else if (movingDown) {
            if (animIndex != 0) {
                animIndex = 0;
                animation.setFrames(frames.get(0));
            }
        }

        animation.update();
        if (animation.isFinished()) {
            pending = true;
        }
        return false;
    }
}
