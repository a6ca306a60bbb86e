/*
 * Animates one falling circle: create places it at a random point on the screen with a heading
 * near straight down, a speed of 2 to 2.5 and a radius of 4 to 5.5, and each draw first moves it
 * and then paints it. Its heading grows a little on every move, bending the drift leftward, and
 * when it leaves the screen it is reset to a random column just above the top.
 */
package app.game.lawn;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.Random;

public class Snowflake {

    private final Paint paint;
    private final Random random;
    private final PointF point;
    private float angle;
    private final float speed;
    private final float radius;

    private Snowflake(Random random, PointF point, float angle, float speed,
                      float radius, Paint paint) {
        this.random = random;
        this.point = point;
        this.angle = angle;
        this.speed = speed;
        this.radius = radius;
        this.paint = paint;
    }

    public static Snowflake create(int screenW, int screenH, Paint paint) {
        Random rand = new Random();
        // nextInt throws for a width or height of zero or less.
        PointF point = new PointF(rand.nextInt(screenW), rand.nextInt(screenH));
        float angle;
        float speed;
        float radius;

        // (1 to 26) / 25 * 0.1 gives 0.004 to 0.104, so after adding π/2 and subtracting 0.05 the
        // heading is within about 0.05 rad of straight down, since canvas y grows downward.
        angle = (float) (Math.random() * 25 + 1);
        angle /= 25;
        angle *= 0.1f;
        angle += (float) (Math.PI / 2);
        angle -= 0.05f;

        speed = (float) (Math.random() * 0.5 + 2);
        radius = (float) (Math.random() * 1.5 + 4);

        return new Snowflake(rand, point, angle, speed, radius, paint);
    }

    private void reset(int screenW) {
        float angle;
        this.point.x = random.nextInt(screenW);
        // Placed radius + 1 above the top, which isInside still accepts; speed and radius keep
        // their values.
        this.point.y = (int) (-radius - 1);

        angle = (float) (Math.random() * 25 + 1);
        angle /= 25;
        angle *= 0.1f;
        angle += (float) (Math.PI / 2);
        angle -= 0.05f;
        this.angle = angle;
    }

    private boolean isInside(int screenW, int screenH) {
        PointF p = this.point;
        // The bottom test lets the flake pass fully below the screen before it counts as outside.
        return p.x >= -radius - 1
                && p.x + radius <= screenW
                && p.y >= -radius - 1
                && p.y - radius < screenH;
    }

    private void move(int screenW, int screenH) {
        double newX = this.point.x + speed * Math.cos(angle);
        double newY = this.point.y + speed * Math.sin(angle);
        double angle = this.angle;
        // Adds between 0 and 0.0025 rad per move, never a negative amount, so the heading turns
        // steadily leftward.
        angle += (Math.random() * -25 + 25) / 10000;
        this.angle = (float) angle;

        // Crossing x = 0 resets the flake before the new position is stored.
        if (newX < 0) {
            reset(screenW);
            return;
        }

        // The position keeps its fractions, so steps under one pixel add up.
        this.point.set((float) newX, (float) newY);
        if (!isInside(screenW, screenH)) {
            reset(screenW);
        }
    }

    public void draw(Canvas canvas) {
        move(canvas.getWidth(), canvas.getHeight());
        PointF p = this.point;
        canvas.drawCircle(p.x, p.y, radius, paint);
    }

}
