/*
 * Draws the closing scene: a tile map that follows a scripted DudeSprite, twenty-two snowflakes
 * and a centred bitmap on top. startScene must run before the view is shown, since it creates the
 * map, the sprite and the GameLoop. onWindowVisibilityChanged starts that loop and
 * onDetachedFromWindow cancels it. The loop calls update, which moves the camera and the sprite.
 * update and onDraw are synchronized on the view, so they never run at the same time. An alpha
 * animation fades the view in over 2.5 s and out over 16 s, then reports 1 to gameCallback.
 */
package norviria.gmail.com.norviria.Main.Finale;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import app.game.lawn.DudeSprite;
import app.game.lawn.Snowflake;
import app.game.lawn.engine.listener.Updatable;
import app.sprite.listener.ValueListener;
import norviria.gmail.com.norviria.Main.BaseActivity;
import norviria.gmail.com.norviria.Main.GameLoop;
import norviria.gmail.com.norviria.Main.GameView;
import norviria.gmail.com.norviria.Main.ScriptSequence;
import norviria.gmail.com.norviria.R;

import java.util.ArrayList;

public class FinaleView extends GameView implements Updatable
{
    private Bitmap backgroundBitmap;
    private DudeSprite dude;
    private GameLoop sceneLoop;
    private ArrayList<Snowflake> particles;

    public FinaleView(Context context)
    {
        super(context, false);
        particles = new ArrayList<>();
    }

    private void loadBackground(Context context)
    {
        try
        {
            // On failure backgroundBitmap stays null and onDraw leaves it out.
            backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tyfp);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void update()
    {
        if (status == BaseActivity.GameStatus.GAME_ONGOING)
        {
            // Offsets the map so the sprite sits at screen centre: with a 1080-pixel-wide screen
            // and the sprite at x 300, the x target is 540 - 300 = 240.
            tileMap.moveToward(displayMetrics.widthPixels / 2 - dude.getX(), displayMetrics.heightPixels / 2 - dude.getY());
            dude.update();
            dude.checkCollision();
            if (playSoundFx)
            {
                soundManager.playSound(0);
            }
            // When the script reports finished, the sprite is stopped and its animation reset.
            if (dude.isFinished())
            {
                dude.stop();
                dude.resetAnimation();
            }
        }
    }

    public void startScene()
    {
        setFocusable(true);
        setFocusableInTouchMode(true);
        tilesetResId = R.drawable.title_tiles;
        mapResId = R.raw.intro;
        topRowTiles = 4;
        loadMap();
        dude = new DudeSprite(tileMap, context, new ScriptSequence(ScriptSequence.Scene.OUTRO, ScriptSequence.Stage.GAME_COMPLETED));
        dude.setCell(6, 0);
        tileMap.moveToward(displayMetrics.widthPixels / 2 - dude.getX(), displayMetrics.heightPixels / 2 - dude.getY());
        tileMap.setSmoothing(0.1);
        // Created after dude because update() uses it. It is only started once the window
        // becomes visible.
        sceneLoop = new GameLoop(this);

        loadBackground(context);

        Paint fillGround = new Paint();
        fillGround.setColor(Color.WHITE);
        fillGround.setStyle(Paint.Style.FILL);
        // All flakes share one white fill Paint.
        for (int p = 0; p < 22; p++)
        {
            particles.add(Snowflake.create(displayMetrics.widthPixels, displayMetrics.heightPixels, fillGround));
        }

        ObjectAnimator showAnim = ObjectAnimator.ofFloat(this, "alpha", 0F, 1F);
        showAnim.setDuration(2500);
        ObjectAnimator hideAnim = ObjectAnimator.ofFloat(this, "alpha", 1F, 0F);
        hideAnim.setDuration(16000);
        AnimatorSet animatorSet = new AnimatorSet();
        // hideAnim starts only after showAnim ends, so the full sequence lasts 2.5 + 16 = 18.5 s.
        animatorSet.play(hideAnim).after(showAnim);

        animatorSet.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                // Tells the hosting screen that the scene is over; FinaleState treats any value as
                // the end.
                gameCallback.onValue(1);
            }
        });
        animatorSet.start();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        sceneLoop.cancel(true);
    }

    @Override
    public synchronized void onDraw(Canvas canvas)
    {
        // Drawn in the order tiles, sprite, flakes, bitmap, so the bitmap covers everything else.
        tileMap.drawTiles(canvas);
        dude.draw(canvas);
        for (Snowflake flake : particles)
        {
            flake.draw(canvas);
        }

        if (backgroundBitmap != null)
        {
            int finaleWidth = backgroundBitmap.getWidth();
            int finaleHeight = backgroundBitmap.getHeight();
            // Centres the bitmap horizontally and puts its top at twice its height. A 400 by 150
            // bitmap on a 1080-pixel screen lands at x 540 - 200 = 340, y 300.
            int finalePosX = displayMetrics.widthPixels / 2 - finaleWidth / 2;
            int finalePosY = finaleHeight * 2;
            canvas.drawBitmap(backgroundBitmap, finalePosX, finalePosY, null);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        if (visibility == View.VISIBLE)
        {
            // The check keeps a loop that is already running from being started again when the
            // window becomes visible a second time.
            if (!sceneLoop.isRunning())
            {
                sceneLoop.start();
            }
        }
    }

    @Override
    public void setGameCallback(ValueListener callback)
    {
        gameCallback = callback;
    }
}
