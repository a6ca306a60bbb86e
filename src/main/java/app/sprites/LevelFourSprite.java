/*
 * Plays a one-tile mushroom that idles, holds still, then runs once and reports when it is done.
 * init loads the idle frames from the game view. Each update snaps to the current tile, switches
 * rows on the request flags, and after the idle row has played through holds frame 3 for six
 * seconds before asking for the run row; the end of that row sets done.
 */
package app.sprites;

import android.content.Context;
import android.graphics.Canvas;

import app.game.core.TileMap;
import app.game.lawn.DistanceSprite;
import norviria.gmail.com.norviria.Main.FrameAnimation;
import norviria.gmail.com.norviria.Main.Level4.YardGameView;

public class LevelFourSprite extends DistanceSprite {
    private final YardGameView data;
    private long startTime;
    private boolean done;
    private boolean pauseStarted;
    private boolean idleRequested;
    private boolean runRequested;

    public LevelFourSprite(TileMap tm, Context context, YardGameView gamePanel) {
        super(tm, context);
        this.data = gamePanel;
        init();
    }

    private void init() {
        frameHeight = frameWidth = tileSize;
        hitHeight = hitWidth = (int) (frameWidth * 0.5);

        done = false;
        pauseStarted = false;

        animation = new FrameAnimation();
        animation.setFrameDuration(150);
        animation.setFrames(data.getMushroomFrames(0));
        animIndex = 0;
    }

    @Override
    protected void snapToGrid() {
        int col = (int) Math.round(posX) / tileSize;
        // row holds the pixel y here and is divided down below. With tileSize 32 and frameHeight
        // 32, the point 70, 70 snaps to 80, 80; column 2 gives 64 + 32 - 16.
        int row = (int) Math.round(posY);
        posX = col * tileSize + tileSize - frameHeight / 2;
        posY = row / tileSize * tileSize + (tileSize / 2);
    }

    @Override
    public void draw(Canvas g) {
        prepareDraw();
        super.draw(g);
    }

    public boolean isIdle()  { return animIndex == 0; }
    public boolean isDone()  { return done; }

    public void update() {
        snapToGrid();

        if (idleRequested) {
            // Both request flags start false, so the idle row set in init plays until the pause
            // below asks for the run row.
            if (animIndex != 0) {
                animIndex = 0;
                animation.setFrames(data.getMushroomFrames(0));
                animation.setFrameDuration(150);
            }
        } else if (runRequested && animIndex != 1) {
            animIndex = 1;
            animation.setFrames(data.getMushroomFrames(1));
            animation.setFrameDuration(100);
        }

        animation.update();

        if (animIndex == 0) {
            // pauseStarted makes the freeze and the timestamp happen only once; later calls only
            // check the elapsed time.
            if (!pauseStarted && animation.isFinished()) {
                pauseStarted = true;
                animation.setFrameDuration(-1);
                animation.setFrameIndex(3);
                startTime = System.nanoTime();
            } else if (pauseStarted) {
                // Dividing the nanoTime difference by a million gives milliseconds, so the run
                // starts just over six seconds after the freeze.
                long elapsed = (System.nanoTime() - startTime) / 1000000L;
                if (elapsed > 6000L) {
                    runRequested = true;
                    idleRequested = false;
                }
            }
        } else if (animIndex == 1) {
            // Only init clears done, so once set it stays true.
            if (animation.isFinished()) done = true;
        }
    }
}
