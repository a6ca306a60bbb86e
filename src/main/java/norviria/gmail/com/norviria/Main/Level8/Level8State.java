/*
 * Runs level 8, the last level shown, as an activity: the help layout appears first and is
 * replaced after one second by a started Level8GameView. GameStateManager is bound on each resume
 * and unbound on stop, and its reference from serviceConnection drives the level changes made in
 * onValue and by the pause dialog's exit button. The activity's lifecycle pauses the view and the
 * music, and the pause dialog returns when the view is found paused on resume or when back is
 * pressed after the game view is shown.
 */
package norviria.gmail.com.norviria.Main.Level8;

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
 * Eighth level of the game.
 */

public class Level8State extends BaseActivity implements ValueListener
{
    /**
     * Holds the level's map, mower and game loop, and is only started from showGameTask.
     */
    private Level8GameView gameView;
    private GameStateManager stateManager;
    /**
     * Taken from LevelProgress in onCreate and handed to startLevel once.
     */
    private boolean soundFxEnabled;
    /**
     * Guards unbindGameService so unbindService runs only after bindGameService has asked for a
     * bind.
     */
    private boolean serviceBound;

    /**
     * Defines callbacks for the connection between the state and the service.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // Casting to GameStateManager.LocalBinder exposes the service object, and stateManager
            // is null until this callback runs.
            stateManager = ((GameStateManager.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            stateManager = null;
        }
    };

    /**
     * As a field it posts to the main thread, so the delayed setContentView in showGameTask runs
     * on the UI thread.
     */
    private final Handler handler = new Handler();

    /** Added on itself for a delay before showing the view with game objects. */
    private final Runnable showGameTask = new Runnable()
    {
        @Override
        public void run()
        {
            // Starting the level here gives the help layout its full delay before the game view
            // takes over.
            gameView.startLevel(soundFxEnabled);
            setContentView(gameView);
            // From now on onBackPressed pauses the game instead of ignoring the key.
            paused = true;
        }
    };

    /** Connect to the service with bindService(). */
    private void bindGameService()
    {
        Intent i = new Intent(this, GameStateManager.class);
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

    /**
     * Each call makes a new dialog, closing any one still showing, whose buttons either resume the
     * view or go to level 0 and finish.
     */
    private void showPauseDialog()
    {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.pause_dialog, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        // clicking outside the dialog does nothing
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = dialogBuilder.create();
        dialog.setView(dialogView);
        // Not cancelable, so back does not close the dialog, and only its two buttons do.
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
        switch (action)
        {
            case 1: // back to main menu
                stateManager.goToLevel(0);
                finish();
                break;

            case 2: // go to next level
                LevelProgress progress = new LevelProgress(getApplicationContext());
                // The all_levels setting is enabled and level 9 opened only the first time level 8
                // is cleared. If the setting is already on, clearing again leads to level 0.
                if (!progress.isSettingEnabled(getString(R.string.all_levels)))
                {
                    progress.enableSetting(getString(R.string.all_levels));
                    stateManager.goToLevel(9);
                    // Unlike level 7, the music is stopped here before the next level opens.
                    MusicPlayer.getInstance(this).stop();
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

        // Must come before setContentView, as Android requires, and the flags hide the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LevelProgress progress = new LevelProgress(getApplicationContext());
        soundFxEnabled = progress.isSoundFxEnabled();

        gameView = new Level8GameView(getApplicationContext());
        gameView.setGameCallback(this);

        setContentView(R.layout.help);
        // Shows the help layout for 1000 ms before showGameTask swaps in the game view.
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
        // Skipped when the activity is finishing, since the level is being left.
        if (!isFinishing()) gameView.pause();
        MusicPlayer.getInstance(getApplicationContext()).stop();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Binding on every resume and unbinding in onStop keeps the link only while the activity
        // is in use.
        bindGameService();
        // A view left in GAME_PAUSED by onPause brings back the pause dialog, so play does not
        // resume by itself.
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
