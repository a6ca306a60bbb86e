/*
 * Runs a crocodile through a short cycle tracked by state: 0 idle, 1 playing the facing animation,
 * 2 moving sideways for about one tile, 3 moving back until it stands on an end tile, and 4
 * playing the last animation. faceTarget starts a cycle, and update does nothing in state 0.
 * setAttacking changes which frame rows states 2 to 4 use and cuts the outward move short; the
 * flag is cleared when the cycle ends. movingLeft picks the row: rows 0, 2 and 6 are used when
 * moving right and 1, 3 and 7 when moving left, while rows 4 and 8 go with left and 5 and 9 with
 * right.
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
import norviria.gmail.com.norviria.R;

import java.util.ArrayList;

public class Crocodile extends DistanceSprite {
    private final Mower player;
    private ArrayList<Bitmap[]> frames;
    private int state = 0;
    /**
     * Ten rows; the frame width comes from the four frames of row 0, although rows 4 to 9 use only
     * three.
     */
    private final int[] frameCounts = {4, 4, 4, 4, 3, 3, 3, 3, 3, 3};
    private double timer;
    private boolean attacking;

    public Crocodile(TileMap tileMap, Context context, Mower mower) {
        super(tileMap, context);
        player = mower;
        loadFrames(context);
    }

    private void measureFrames(Context context) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inScaled = false;
        BitmapFactory.decodeResource(context.getResources(), R.drawable.croco, options);
        // Example: a 256 by 640 sheet gives 64 by 64 frames (256 / 4 and 640 / 10).
        frameWidth = options.outWidth / frameCounts[0];
        frameHeight = options.outHeight / frameCounts.length;
        hitWidth  = frameWidth;
        hitHeight = frameHeight;
    }

    private void loadFrames(Context context) {
        measureFrames(context);
        acceleration = 1.5 * scale;
        maxSpeed = 1.5 * scale;
        timer = 0.0;
        try {
            Bitmap[] sprites;
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.croco, decodeOptions);

            frames = new ArrayList<>();
            for(int row = 0; row < frameCounts.length; row++) {
                sprites = new Bitmap[frameCounts[row]];
                for(int col = 0; col < frameCounts[row]; col++)
                    sprites[col] = Bitmap.createBitmap(bitmap, col * frameWidth, row * frameHeight, frameWidth, frameHeight);
                frames.add(sprites);
            }
            bitmap.recycle();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        animation = new FrameAnimation();
        // No frames are assigned yet; the first setFrames happens in faceTarget or setAttacking.
        animation.setFrameDuration(2000);
    }

    private void moveAlongX() {
        if(movingLeft) {
            velocityX -= acceleration;
            velocityY = 0;
            if(velocityX < -maxSpeed)
                velocityX = -maxSpeed;
        }
        else if(movingRight) {
            velocityX += acceleration;
            velocityY = 0;
            if(velocityX > maxSpeed)
                velocityX = maxSpeed;
        }
    }

    // true on the tile types where the run back ends
    private boolean isAttacking() {
        int tileId = cellAt(false);
        return tileId == 18 || tileId == 23 ||
                tileId == 24 || tileId == 25 ||
                tileId == 26;
    }

    @Override
    public void draw(Canvas g) {
        prepareDraw();
        super.draw(g);
    }

    public void setAttacking(boolean v) {
        attacking = v;
        if(attacking) {
            // Only states 2 and 3 swap frames at once; in other states the flag only changes the
            // rows picked by later transitions.
            switch(state) {
                case 3:
                    animation.setFrames(movingLeft ? frames.get(8) : frames.get(9));
                    break;
                case 2:
                    animation.setFrames(movingLeft ? frames.get(7) : frames.get(6));
                    break;
            }
        }
    }

    public void faceTarget() {
        // Compares tile columns, so a mower in the same column counts as being to the right.
        if(Math.round(player.getX()) / tileSize < Math.round(getX()) / tileSize) {
            movingLeft  = true;
            movingRight = false;
        }
        else {
            movingRight = true;
            movingLeft  = false;
        }
        animation.setFrames(movingLeft ? frames.get(3) : frames.get(2));
        animation.setFrameDuration(50);
        state = 1;
    }

    public int getState() {
        return state;
    }

    public void update() {
        // The hit box is restored at the start of every update, so the zero size set on reaching
        // an end tile lasts only until the next update.
        hitWidth  = frameWidth;
        hitHeight = frameHeight;
        switch(state) {
            case 1:
                velocityY = 0;
                velocityX = 0;
                animation.update();
                // Stands still until the facing animation finishes.
                if(animation.isFinished()) {
                    state = 2;
                    if(attacking)
                        animation.setFrames(movingLeft ? frames.get(7) : frames.get(6));
                    else
                        animation.setFrames(movingLeft ? frames.get(1) : frames.get(0));
                    animation.setFrameDuration(100);
                }
                break;
            case 2:
                // timer adds acceleration on each step, so with tileSize 64 and scale 1 it reaches
                // 64 after 43 steps (43 * 1.5 = 64.5) and the crocodile turns back.
                if(timer < tileSize && !attacking) {
                    moveAlongX();
                    moveAndCollide(this, avoidWalls);
                    setPosition(resolvedX, resolvedY);
                    animation.update();
                    timer += acceleration;
                }
                else if(timer >= tileSize || attacking) {
                    state = 3;
                    timer = 0.0;
                    // The flags are flipped before moving, so the turnaround update already steps
                    // back.
                    if(movingLeft) {
                        movingLeft = false;
                        movingRight = true;
                    }
                    else {
                        movingRight = false;
                        movingLeft = true;
                    }
                    moveAlongX();
                    moveAndCollide(this, avoidWalls);
                    setPosition(resolvedX, resolvedY);
                    animation.update();
                }
                break;
            case 3:
                // Until it is on an end tile the crocodile keeps moving in the reversed direction,
                // with no step limit.
                if(isAttacking()) {
                    velocityY = 0;
                    velocityX = 0;
                    hitWidth = hitHeight = 0;
                    if(attacking)
                        animation.setFrames(movingLeft ? frames.get(8) : frames.get(9));
                    else
                        animation.setFrames(movingLeft ? frames.get(4) : frames.get(5));
                    animation.update();
                    state = 4;
                }
                else {
                    moveAlongX();
                    moveAndCollide(this, avoidWalls);
                    setPosition(resolvedX, resolvedY);
                    animation.update();
                    timer += acceleration;
                }
                break;
            case 4:
                velocityY = 0;
                velocityX = 0;
                animation.update();
                // Returns to state 0 only after the final animation finishes; clearing attacking
                // makes the next cycle start with the normal rows.
                if(animation.isFinished()) {
                    state = 0;
                    attacking = false;
                }
                break;
            default: break;
        }
    }
}
