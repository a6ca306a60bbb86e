/*
 * Shows a stationary animation facing left or right and reports when it has played through. Speed
 * is zero, so the direction flag only picks which frame set the game supplies: 1 for left, 0 for
 * right. Each update snaps the position to the tile, keeps the matching frames and marks finished
 * once the animation ends.
 */
package app.sprites;

import android.content.Context;
import android.graphics.Canvas;

import app.game.core.TileMap;
import app.game.lawn.DistanceSprite;
import norviria.gmail.com.norviria.Main.FrameAnimation;
import norviria.gmail.com.norviria.Main.Level2.Level2Game;

public class LevelTwoSprite extends DistanceSprite {
    private final Level2Game data;
    private boolean finished;

    public LevelTwoSprite(TileMap tm, Context context, Level2Game gamePanel, boolean moveRight) {
        super(tm, context);
        this.data = gamePanel;
        init(moveRight);
    }

    private void init(boolean moveRight) {
        speed = 0;
        maxSpeed = 0;
        finished = false;

        if (moveRight) {
            movingRight = true;
            movingLeft = false;
        } else {
            movingRight = false;
            movingLeft = true;
        }

        animation = new FrameAnimation();
        animation.setFrameDuration(100);
        if (movingLeft) {
            animation.setFrames(data.getTileBitmaps(1));
            animIndex = 1;
        } else {
            animation.setFrames(data.getTileBitmaps(0));
            animIndex = 0;
        }
    }

    @Override
    protected void snapToGrid() {
        int col = (int) Math.round(posX) / tileSize;
        int row = (int) Math.round(posY) / tileSize;
        // The x offset depends on frameHeight, so the size passed to setSize changes where the
        // sprite snaps. With tileSize 32 and frameHeight 20, posX 70 snaps to 64 + 32 - 18 = 78,
        // and posY 70 snaps to 80.
        posX = col * tileSize + tileSize - (frameHeight - 2);
        posY = row * tileSize + tileSize / 2;
    }

    @Override
    public void draw(Canvas g) {
        prepareDraw();
        super.draw(g);
    }

    public void setSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
        // The hit box is square at 46 percent of the width: 13 for a width of 30.
        hitWidth = hitHeight = (int) (frameWidth * 0.46);
    }

    public boolean isFinished() { return finished; }

    public void update() {
        snapToGrid();

        if (movingLeft) {
            if (animIndex != 1) {
                animIndex = 1;
                animation.setFrames(data.getTileBitmaps(1));
            }
        }
        else if (movingRight) {
            if (animIndex != 0) {
                animIndex = 0;
                animation.setFrames(data.getTileBitmaps(0));
            }
        }

        animation.update();

        // finished is cleared only in init, so once set it stays true.
        if (animation.isFinished()) {
            finished = true;
        }
    }
}
