/*
 * Runs level 7 as an activity: it first shows the help layout, then after one second starts a
 * Level7GameView and makes it the content view. While resumed it binds to GameStateManager, whose
 * reference arrives through serviceConnection and is used to change level when the game view
 * reports through onValue or the player exits from the pause dialog. Pausing the activity pauses
 * the view and stops the music. Resuming shows the pause dialog if the view is paused, and the
 * back key opens it only once the game view is shown.
 */
package norviria.gmail.com.norviria.Main.Level7;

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

/**
 * Seventh level of the game.
 */

public class Level7State extends BaseActivity implements ValueListener
{
    /**
     * Built in onCreate with the application context, and the activity registers itself as the
     * view's callback before startLevel runs.
     */
    private Level7GameView gameView;
    private GameStateManager stateManager;
    /**
     * Read once in onCreate from LevelProgress and passed to startLevel, so a later change to the
     * setting is not seen by this level.
     */
    private boolean soundFxEnabled;
    /**
     * True from bindGameService until unbindGameService, so unbindService is only called after a
     * bind request.
     */
    private boolean serviceBound;

    /**
     * Defines interface for the connection between the state and the service.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // The binder is cast to GameStateManager.LocalBinder to get the service object, and
            // stateManager stays null until this runs.
            stateManager = ((GameStateManager.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            stateManager = null;
        }
    };

    /**
     * Created as a field, so it posts to the main thread's looper, where setContentView in
     * showGameTask must run.
     */
    private final Handler handler = new Handler();

    /** Added on itself for a delay before showing the view with game objects. */
    private final Runnable showGameTask = new Runnable()
    {
        @Override
        public void run()
        {
            // The map and sprites are loaded here rather than in onCreate, so the help layout
            // shows during the delay.
            gameView.startLevel(soundFxEnabled);
            setContentView(gameView);
            // Setting paused lets onBackPressed open the pause dialog; before this the back key
            // does nothing.
            paused = true;
        }
    };

    /** Connect to the service with bindService(). */
    private void bindGameService()
    {
        Intent i = new Intent(this, GameStateManager.class);
        // BIND_AUTO_CREATE creates the service if needed. This runs on every onResume and is
        // paired with the unbind in onStop.
        bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
    }

    /** Disconnect from the service, i.e. GameStateManager. */
    private void unbindGameService()
    {
        if (serviceBound)
        {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    private void showPauseDialog()
    {
        // Builds a new dialog on each call, dismissing any one still showing, so at most one is on
        // screen.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.pause_dialog, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        // clicking outside the dialog does nothing
        if (dialog != null && dialog.isShowing()){ dialog.dismiss();}
        dialog = dialogBuilder.create();
        dialog.setView(dialogView);
        // With cancel turned off, the back key leaves the dialog open, so the player must pick
        // continue or exit.
        dialog.setCancelable(false);

        ImageButton unpauseButton = dialogView.findViewById(R.id.continueButton);
        ImageButton exitButton = dialogView.findViewById(R.id.exitButton);
        unpauseButton.setOnTouchListener(new PressFeedbackListener(unpauseButton));
        exitButton.setOnTouchListener(new PressFeedbackListener(exitButton));

        unpauseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                gameView.resume();
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                // Level 0 is the main menu, as in onValue, and finish closes this level.
                stateManager.goToLevel(0);
                finish();
            }
        });

        dialog.show();
    }

    /** Method required by the interface. Callback that receives events from GameView. */
    @Override
    public void onValue(int action)
    {
        // The game view sends 0 when the mower runs out of energy, which falls to default and does
        // nothing here.
        switch (action)
        {
            case 1: // back to main menu
                stateManager.goToLevel(0);
                finish();
                break;

            case 2: // go to next level
                LevelProgress progress = new LevelProgress(getApplicationContext());
                // Level 8 is unlocked and opened only the first time level 7 is cleared. If its
                // setting is already enabled, clearing level 7 leads to level 0 instead.
                if (!progress.isSettingEnabled(getString(R.string.level8)))
                {
                    progress.enableSetting(getString(R.string.level8));
                    stateManager.goToLevel(8);
                    // Called before finish, which leads to onPause and its stop call on the same
                    // MusicPlayer.
                    MusicPlayer.getInstance(getApplicationContext()).skipNextStop();
                }
                else stateManager.goToLevel(0);
                finish();
                break;

            default:
                break;
        }
    }

    /** Method from interface View.OnClickListener. No buttons to handle. */
    @Override
    public void onClick(View v){}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Android requires requestWindowFeature before any setContentView, and the flags make the
        // window fullscreen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LevelProgress progress = new LevelProgress(getApplicationContext());
        soundFxEnabled = progress.isSoundFxEnabled();

        gameView = new Level7GameView(getApplicationContext());
        gameView.setGameCallback(this);

        setContentView(R.layout.help);
        // After 1000 ms showGameTask replaces the help layout with the game view.
        handler.postDelayed(showGameTask, 1000);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // A level left during its help second is not started.
        handler.removeCallbacks(showGameTask);
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        unbindGameService();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The view is paused only when the activity is not finishing.
        if (!isFinishing()) gameView.pause();
        MusicPlayer.getInstance(getApplicationContext()).stop();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        bindGameService();
        // A view paused in onPause reports GAME_PAUSED here, so returning to the app shows the
        // pause dialog instead of resuming play at once.
        if (gameView.getState() == GameStatus.GAME_PAUSED)
        {
            showPauseDialog();
        }
        MusicPlayer.getInstance(getApplicationContext()).playIfEnabled();
    }

    /** Pause the game and show the pause dialog instead of going back,
     * once the game view is shown. */
    @Override
    public void onBackPressed()
    {
        if (paused)
        {
            gameView.pause();
            showPauseDialog();
        }
    }
}
