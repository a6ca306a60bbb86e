/*
 * Drives a bee that hovers near its nest and chases the player mower when it comes close. Chasing
 * starts below chaseDistance and stops only beyond maxDistance, so between the two radii the bee
 * keeps doing what it was doing. Each update picks the player or the nest as the goal and nudges
 * the velocity toward it on each axis separately, clamped to maxSpeed. It then moves through
 * moveAndCollide and advances a four-frame animation cut from one horizontal strip.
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

public class Bee extends DistanceSprite {
    private final BeeNest nest;
    private final Mower player;
    // distance to the player below which the bee starts chasing
    private double chaseDistance = 150;
    private boolean positioned;
    private Bitmap[] frames;
    private boolean chasing;
    private double maxDistance;

    public Bee(TileMap tileMap, Context context, Mower player, BeeNest nest) {
        super(tileMap, context);
        // Must be set before initFrames runs, because initFrames multiplies it by scale; assigning
        // it afterwards would leave it unscaled.
        maxDistance = 200;
        chasing = false;
        this.player = player;
        this.nest = nest;
        initFrames(context);
    }

    private void initFrames(Context context) {
        chaseDistance *= scale;
        maxDistance *= scale;

        acceleration = 0.1 * scale;
        maxSpeed	 = 1.5 * scale;

        // Fills frameWidth and frameHeight, which the slicing loop below needs for each
        // createBitmap call.
        measureSprite(context, R.drawable.bees);

        movingRight = true;
        movingLeft = false;

        try {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bees, decodeOptions);

            frames = new Bitmap[4];
            for(int i = 0; i < frames.length; i++)
                frames[i] = Bitmap.createBitmap(bitmap, i * frameWidth, 0, frameWidth, frameHeight);
            bitmap.recycle();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        animation = new FrameAnimation();
        animation.setFrames(frames);
        animation.setFrameDuration(70);
    }

    private void measureSprite(Context context, int resource) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inScaled = false;
        BitmapFactory.decodeResource(context.getResources(), resource, options);

        // The sheet holds four equal frames side by side, so a 256-wide image gives 64-wide frames
        // and a hit box 44 pixels wide (69% of 64, truncated).
        frameWidth  = options.outWidth / 4;
        frameHeight = options.outHeight;
        hitWidth = (int)(frameWidth * 0.69);
        hitHeight = (int)(frameHeight * 0.62);
    }

    @Override
    public void setPosition(double x, double y) {
        super.setPosition(x, y);
        positioned = true;
    }

    @Override
    public void draw(Canvas g) {
        prepareDraw();
        super.draw(g);
    }

    public boolean isReached() {
        return positioned;
    }

    public void update() {
        double target;
        double distance = distanceTo(player.getX(), player.getY());
        // Example with scale 1: at distance 170 a resting bee stays home (170 is not below 150),
        // while a chasing bee keeps chasing (170 is not above 200).
        if(!chasing && distance < chaseDistance) {
            chasing = true;
        }
        else if(chasing && distance > maxDistance) {
            chasing = false;
        }
        if(chasing)
            target = player.getX();
        else
            target = nest.getX();
        double current = posX;
        // Velocity changes by acceleration per update instead of jumping, so reversing from +1.5
        // to -1.5 at scale 1 takes 30 updates; an exact match with the target leaves velocity
        // unchanged.
        if(current > target) {
            velocityX -= acceleration;
            if(velocityX < -maxSpeed) velocityX = -maxSpeed;
            movingRight = false;
            movingLeft = true;
        }
        else if(current < target) {
            velocityX += acceleration;
            if(velocityX > maxSpeed) velocityX = maxSpeed;
            movingRight = true;
        }
        // The vertical axis is steered on its own, so the bee approaches diagonally when both axes
        // differ.
        if(chasing)
            target = player.getY();
        else
            target = nest.getY();
        current = posY;
        if(current > target) {
            velocityY -= acceleration;
            if(velocityY < -maxSpeed)
                velocityY = -maxSpeed;
        }
        else if(current < target) {
            velocityY += acceleration;
            if(velocityY > maxSpeed)
                velocityY = maxSpeed;
        }
        moveAndCollide(this, avoidWalls);
        setPosition(resolvedX, resolvedY);
        animation.update();
    }
}
