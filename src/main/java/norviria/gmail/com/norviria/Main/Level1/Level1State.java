/*
 * Runs level 1 and moves on through GameStateManager. A fresh start shows the help layout for one
 * second, then starts Level1View and makes it the content. A re-creation with saved state rebuilds
 * the view, paused, from the Bundle written by onSaveInstanceState. The service is bound from
 * onResume to onStop, and an exit requested before it connects is held in exitPending. Back opens
 * a pause dialog with resume and exit, and the view's results come back through onValue.
 */
package norviria.gmail.com.norviria.Main.Level1;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import app.sprite.listener.ValueListener;
import norviria.gmail.com.norviria.Main.BaseActivity;
import norviria.gmail.com.norviria.Main.GameStateManager;
import norviria.gmail.com.norviria.Main.LevelProgress;
import norviria.gmail.com.norviria.Main.MusicPlayer;
import norviria.gmail.com.norviria.R;

public class Level1State extends BaseActivity implements ValueListener
{
    private Level1View levelView;
    private GameStateManager gameManager;
    /**
     * Read from LevelProgress on each creation and written to the saved Bundle as playSoundFx.
     */
    private boolean soundFxEnabled;
    private final Handler handler = new Handler();
    private boolean bound;
    /**
     * Set when exit is tapped before the service connects; onServiceConnected then leaves for
     * level 0.
     */
    private boolean exitPending;
    private final ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            gameManager = ((GameStateManager.LocalBinder) service).getService();
            if (exitPending)
            {
                gameManager.goToLevel(0);
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            gameManager = null;
        }
    };
    private final Runnable showHelpRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // After the one-second help screen the level is started and swapped in. Because paused
            // is set only here, back does nothing while help is shown.
            levelView.startLevel(soundFxEnabled);
            setContentView(levelView);
            paused = true;
        }
    };

    private void bindGameService()
    {
        bindService(new Intent(this, GameStateManager.class), serviceConnection, Context.BIND_AUTO_CREATE);
        bound = true;
    }

    private void unbindGameService()
    {
        if (bound)
        {
            unbindService(serviceConnection);
            bound = false;
        }
    }

    private void showPauseDialog()
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        View pause = inflater.inflate(R.layout.pause_dialog, null);
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // onResume may open the dialog again, so an earlier one still showing is dismissed and
        // only one stays open.
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
        dialog = alert.create();
        dialog.setView(pause);
        // Not cancelable, so back and outside taps cannot close it; only resume or exit do.
        dialog.setCancelable(false);

        ImageButton resume = pause.findViewById(R.id.continueButton);
        ImageButton exit = pause.findViewById(R.id.exitButton);
        resume.setOnTouchListener(new PressFeedbackListener(resume));
        exit.setOnTouchListener(new PressFeedbackListener(exit));

        resume.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                levelView.resume();
            }
        });

        exit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                // gameManager is available only once the service connection has completed, so an
                // exit tapped before that leaves when it connects.
                if (gameManager == null)
                {
                    exitPending = true;
                    return;
                }
                gameManager.goToLevel(0);
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onValue(int val)
    {
        LevelProgress progress = new LevelProgress(getApplicationContext());
        // 1 leaves to level 0 and 2 means the level was cleared. Other values, such as the 0 sent
        // on game over, match no case and change nothing here.
        switch (val)
        {
            case 1:
                gameManager.goToLevel(0);
                finish();
                break;

            case 2:
                // The first clearing enables the level2 setting and goes on to level 2; a level
                // already unlocked returns to level 0 instead. skipNextStop is called before
                // finish, so it comes ahead of the stop() in onPause.
                if (!progress.isSettingEnabled(getString(R.string.level2)))
                {
                    progress.enableSetting(getString(R.string.level2));
                    gameManager.goToLevel(2);
                    MusicPlayer.getInstance(getApplicationContext()).skipNextStop();
                }
                else
                {
                    gameManager.goToLevel(0);
                }
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Until paused is set after the help second or a restore, back is ignored. onBackPressed
        // never calls super, so back never closes this screen directly.
        if (paused)
        {
            levelView.pause();
            showPauseDialog();
        }
    }

    @Override
    public void onClick(View v)
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LevelProgress levelProgress = new LevelProgress(getApplicationContext());
        soundFxEnabled = levelProgress.isSoundFxEnabled();
        levelView = new Level1View(getApplicationContext());
        levelView.setGameCallback(this);
        if (savedInstanceState == null)
        {
            setContentView(R.layout.help);
            handler.postDelayed(showHelpRunnable, 1000);
        }
        else
        {
            // The view is paused before its state is restored; onResume opens the pause dialog
            // when the view reports GAME_PAUSED.
            levelView.pause();
            levelView.restoreState(savedInstanceState, 1);
            setContentView(levelView);
            paused = true;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // A level left during its help second is not started.
        handler.removeCallbacks(showHelpRunnable);
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // A finishing screen skips the view pause; the music stops either way.
        if (!isFinishing())
        {
            levelView.pause();
        }
        MusicPlayer.getInstance(getApplicationContext()).stop();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        bindGameService();
        // A view paused by onPause or by a restore brings the pause dialog back on return.
        if (levelView.getState() == GameStatus.GAME_PAUSED)
        {
            showPauseDialog();
        }
        MusicPlayer.getInstance(getApplicationContext()).playIfEnabled();

    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        int[] playerPos = levelView.getPlayerPos();
        int[] mapDimens = levelView.getMapDimens();
        int[] mowerPos = levelView.getMowerPos();
        // Bees not yet released come back as -1, -1, which Level1View.restoreState reads as not
        // released.
        int[] bee1Pos = levelView.getBeePosition(0);
        int[] bee2Pos = levelView.getBeePosition(1);
        int[] bee3Pos = levelView.getBeePosition(2);
        outState.putInt("playerXpos", playerPos[0]);
        outState.putInt("playerYpos", playerPos[1]);
        outState.putString("playerDirection", levelView.getPlayerDirection());
        outState.putString("playerState", levelView.getPlayerState());
        outState.putInt("mowerXpos", mowerPos[0]);
        outState.putInt("mowerYpos", mowerPos[1]);
        outState.putString("mowerDirection", levelView.getMowerDirection());
        // The mowerDamage key holds the value of getMowerEnergy.
        outState.putInt("mowerDamage", levelView.getMowerEnergy());
        outState.putInt("bees1Xpos", bee1Pos[0]);
        outState.putInt("bees1Ypos", bee1Pos[1]);
        outState.putInt("bees2Xpos", bee2Pos[0]);
        outState.putInt("bees2Ypos", bee2Pos[1]);
        outState.putInt("bees3Xpos", bee3Pos[0]);
        outState.putInt("bees3Ypos", bee3Pos[1]);
        // The map is stored with its row and column counts from getMapDimens.
        outState.putSerializable("map", levelView.getMap());
        outState.putInt("mapRows", mapDimens[0]);
        outState.putInt("mapCols", mapDimens[1]);
        outState.putDouble("mapTween", levelView.getTween());
        outState.putBoolean("playSoundFx", soundFxEnabled);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        unbindGameService();
    }
}
