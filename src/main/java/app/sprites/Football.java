/*
 * Moves a ball in two phases. After launch, each update advances it along angle: it gains speed
 * while the distance traveled is below a third of duration, then slows toward minSpeed, until the
 * summed speed reaches duration. From then on it is done, and if a target sprite is set it steers
 * toward that sprite's position axis by axis, clamped to maxSpeed. attachTo places the ball beside
 * a sprite and chooses one of two frame rows.
 */
package app.sprites;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import app.game.core.TileMap;
import app.game.lawn.DistanceSprite;

import norviria.gmail.com.norviria.Main.FrameAnimation;
import norviria.gmail.com.norviria.Main.Sprite;
import norviria.gmail.com.norviria.R;

import java.util.ArrayList;

public class Football extends DistanceSprite {
    private ArrayList<Bitmap[]> frames;
    private final double minSpeed;
    /**
     * A distance budget, not a time: traveled sums speed on each update and is compared against
     * it. It starts at 0, so before launch the ball counts as done at once.
     */
    private double duration;
    private double speed;
    private double traveled;
    private double angle;
    private boolean done;
    private Sprite target;//can be null

    public Football(TileMap tileMap, Context context) {
        super(tileMap, context);
        measureFrames(context);
        acceleration = 0.2 * scale;
        maxSpeed = 8.0 * scale;
        speed = acceleration;
        minSpeed = 2.0 * scale;
        deceleration = 0.02 * scale;
        traveled = 0.0;
        try {
            Bitmap[] sprites;
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.football, decodeOptions);

            frames = new ArrayList<>();
            int[] counts = {3, 3};
            for(int row = 0; row < counts.length; row++) {
                sprites = new Bitmap[counts[row]];
                for(int col = 0; col < counts[row]; col++)
                    sprites[col] = Bitmap.createBitmap(bitmap, col * frameWidth, row * frameHeight, frameWidth, frameHeight);
                frames.add(sprites);
            }
            bitmap.recycle();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        animation = new FrameAnimation();
        animation.setFrames(frames.get(0));
        animation.setFrameDuration(70);
    }

    private void measureFrames(Context context) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inScaled = false;
        BitmapFactory.decodeResource(context.getResources(), R.drawable.football, options);

        frameWidth  = options.outWidth / 3;
        frameHeight = options.outHeight / 2;
        hitWidth  = frameWidth;
        hitHeight = frameHeight;
    }

    private void accelerate() {
        // Example with scale 1 and duration 300: speed grows by 0.2 per update while traveled is
        // under 100, then drops by 0.02 per update, never going below 2.0.
        if(traveled < duration / 3.0) {
            speed += acceleration;
            if(speed > maxSpeed)
                speed = maxSpeed;
        }
        else {
            speed -= deceleration;
            if(speed < minSpeed)
                speed = minSpeed;
        }
        // Sine drives x and cosine drives y, so angle 0 moves along +y and angle 90 along +x.
        velocityX = speed * Math.sin(Math.toRadians(angle));
        velocityY = speed * Math.cos(Math.toRadians(angle));
        traveled += speed;
    }

    @Override
    public void draw(Canvas g) {
        prepareDraw();
        super.draw(g);
    }

    public void attachTo(Sprite target) {
        this.target = target;
        // A BallerSprite gets the ball half the ball's width to the right of its x, using row 0;
        // any other sprite gets it one ball width to its left, using row 1. In both cases the
        // ball's y is the target's mid-height minus half a frame.
        if(target instanceof BallerSprite) {
            setPosition(target.getX() + getWidth() / 2,
                    target.getY() + target.getHeight() / 2 - frameHeight / 2);
            animation.setFrames(frames.get(0));
        }
        else {
            setPosition(target.getX() - getWidth(),
                    target.getY() + target.getHeight() / 2 - frameHeight / 2);
            animation.setFrames(frames.get(1));
        }
    }

    public void launch(double angle, double duration) {
        this.angle      = angle;
        this.duration   = duration;
        // Resets acceleration, which stays at 0.2 * scale for the homing phase too.
        acceleration = speed = 0.2 * scale;
        done = false;
        traveled = 0;
    }

    public Sprite getTarget() {
        return target;
    }

    public boolean isDone() {
        return done;
    }

    public void clearTarget() {
        target = null;
    }

    public void update () {
        if(traveled < duration) {
            accelerate();
            moveAndCollide(this, false);
            setPosition(resolvedX, resolvedY);
        }
        else {
            done = true;
            // Without a target the ball stays where it stopped and only animates; velocities keep
            // their values, but no movement is applied.
            if(target == null) {
                animation.update();
                return;
            }
            double targetX = target.getX();
            double targetY = target.getY();
            double current = posX;
            // Homing adds acceleration per update toward the target's x and y, so the ball can
            // overshoot and swing back.
            if (current > targetX) {
                velocityX -= acceleration;
                if (velocityX < -maxSpeed)
                    velocityX = -maxSpeed;
            } else if (current < targetX) {
                velocityX += acceleration;
                if (velocityX > maxSpeed)
                    velocityX = maxSpeed;
            }
            current = posY;
            if (current > targetY) {
                velocityY -= acceleration;
                if (velocityY < -maxSpeed)
                    velocityY = -maxSpeed;
            } else if (current < targetY) {
                velocityY += acceleration;
                if (velocityY > maxSpeed)
                    velocityY = maxSpeed;
            }
            moveAndCollide(this, false);
            setPosition(resolvedX, resolvedY);
        }
        animation.update();
    }
}
