/*
 * Shows a lane sprite that never moves on its own, since acceleration and maxSpeed are 0. Each
 * update realigns it to its tile and plays frames from row 0 or row 1 of frameSource, depending on
 * its direction. finished latches once the animation reports finished.
 */
package app.sprites;

import android.content.Context;
import android.graphics.Canvas;

import app.game.core.TileMap;
import app.game.lawn.DistanceSprite;

import norviria.gmail.com.norviria.Main.FrameAnimation;
import norviria.gmail.com.norviria.Main.Level6.Level6GameView;

public class LaneSprite extends DistanceSprite {
    private final Level6GameView frameSource;
    private boolean finished;
    private int animationIndex;

    public LaneSprite(TileMap tileMap, Context context, Level6GameView frameSource, boolean movingRight) {
        super(tileMap, context);
        this.frameSource = frameSource;
        acceleration = 0;
        maxSpeed     = 0;
        finished = false;
        if(movingRight) {
            this.movingRight = true;
            movingLeft		 = false;
        }
        else {
            this.movingRight = false;
            movingLeft		 = true;
        }
        animation = new FrameAnimation();
        animation.setFrameDuration(300);
        if(movingLeft) {
            animation.setFrames(frameSource.getSpriteRow(1));
            animationIndex = 1;
        }
        else {
            animation.setFrames(frameSource.getSpriteRow(0));
            animationIndex = 0;
        }
    }

    @Override
    protected void snapToGrid() {
        int row = (int)Math.round(posY) / tileSize;
        int col = (int)Math.round(posX) / tileSize;
        // Example with tileSize 64 and frameHeight 80: posY 130 is row 2, so posY becomes 128 + 64
        // - 78 = 114; posX 100 is column 1, so posX becomes 96, the middle of that column.
        posY = row * tileSize + tileSize - (frameHeight - 2);
        posX = col * tileSize + tileSize / 2;
    }

    @Override
    public void draw(Canvas g) {
        prepareDraw();
        super.draw(g);
    }

    public void setSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
        hitWidth = hitHeight = 0;
    }

    public boolean isFinished() {
        return finished;
    }

    public void update() {
        snapToGrid();
        if(movingLeft) {
            // setFrames is called only when the direction differs from the row already shown.
            if(animationIndex != 1) {
                animationIndex = 1;
                animation.setFrames(frameSource.getSpriteRow(1));
            }
        }
        else if(movingRight) {
            if(animationIndex != 0) {
                animationIndex = 0;
                animation.setFrames(frameSource.getSpriteRow(0));
            }
        }
        animation.update();
        // finished is never reset, so once true it stays true.
        if(animation.isFinished())
            finished = true;
    }
}
