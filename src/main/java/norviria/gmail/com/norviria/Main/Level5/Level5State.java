/*
 * Runs level 5 as a full-screen activity that shows a help layout for one second, then starts a
 * YardView and shows it in place of the help. After a restart with saved state it rebuilds the
 * view from the Bundle instead and skips the help. While in the foreground it binds to
 * GameStateManager; outcome values from the view arrive through onValue and choose which level
 * goToLevel opens before the activity finishes. The pause dialog's exit button uses the same
 * service, and an exit tapped while it is unbound is completed once it connects.
 */
package norviria.gmail.com.norviria.Main.Level5;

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

public class Level5State extends BaseActivity implements ValueListener {
    /**
     * serviceBound makes unbinding happen only after a bind; exitPending holds an exit chosen
     * while stateManager was still null.
     */
    private boolean serviceBound, soundFxEnabled, exitPending;
    private final Handler handler = new Handler();
    private GameStateManager stateManager;
    private YardView gameView;
    /**
     * Posted from onCreate for a fresh start; startLevel has to build the view's game before it is
     * set as content, and setting paused lets onBackPressed act from then on.
     */
    private final Runnable showGameRunnable = new Runnable() {
        @Override public void run() {
            gameView.startLevel(soundFxEnabled);
            setContentView(gameView);
            paused = true;
        }
    };
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to GameStateManager's LocalBinder, so this works only for a
            // service in the same process.
            stateManager = ((GameStateManager.LocalBinder) service).getService();
            if (exitPending) {
                stateManager.goToLevel(0);
                finish();
            }
        }
        @Override public void onServiceDisconnected(ComponentName name) {
            stateManager = null;
        }
    };

    /**
     * Called on every onResume and undone in onStop, so the service is bound only while the
     * activity is visible.
     */
    private void bindGameService() {
        bindService(new Intent(this, GameStateManager.class), serviceConnection,
                Context.BIND_AUTO_CREATE);
        serviceBound = true;
    }

    private void unbindGameService() {
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Reached from onBackPressed and from onResume; any dialog still showing is dismissed before
     * being replaced, so only one is ever on screen.
     */
    private void showPauseDialog() {
        ImageButton continueButton, exitButton;
        View view = LayoutInflater.from(this).inflate(R.layout.pause_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = builder.create();
        dialog.setView(view);
        // Not cancelable, so the game stays paused until one of the two buttons is tapped.
        dialog.setCancelable(false);

        continueButton = view.findViewById(R.id.continueButton);
        exitButton = view.findViewById(R.id.exitButton);

        continueButton.setOnTouchListener(new PressFeedbackListener(continueButton));
        exitButton.setOnTouchListener(new PressFeedbackListener(exitButton));

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                dialog.dismiss();
                gameView.resume();
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                dialog.dismiss();
                // An exit tapped before the service connects leaves when it connects.
                if (stateManager == null) {
                    exitPending = true;
                    return;
                }
                stateManager.goToLevel(0);
                finish();
            }
        });
        dialog.show();
    }

    @Override public void onClick(View view) {
    }

    @Override public void onBackPressed() {
        // paused is first set when the game view is shown, so a back press during the help second
        // does nothing.
        if (paused) {
            gameView.pause();
            showPauseDialog();
        }
    }

    /**
     * YardView reports game over with 0, which falls to default and returns without finishing; 1
     * and 2 open another level and then finish.
     */
    @Override public void onValue(int status) {
        LevelProgress levelProgress;

        switch (status) {
            case 1:
                stateManager.goToLevel(0);
                break;
            case 2:
                // unlock the next level the first time this one is completed
                levelProgress = new LevelProgress(getApplicationContext());
                // The level6 setting is checked and then enabled, so a second completion of this
                // level goes to level 0 instead of 6.
                if (!levelProgress.isSettingEnabled(getString(R.string.level6))) {
                    levelProgress.enableSetting(getString(R.string.level6));
                    stateManager.goToLevel(6);
                    // Called just before finish, and the onPause that follows finishing stops this
                    // same MusicPlayer.
                    MusicPlayer.getInstance(getApplicationContext()).skipNextStop();
                } else {
                    stateManager.goToLevel(0);
                }
                break;
            default:
                return;
        }
        finish();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        soundFxEnabled = new LevelProgress(getApplicationContext()).isSoundFxEnabled();

        gameView = new YardView(getApplicationContext());
        gameView.setGameCallback(this);

        // A null Bundle means a fresh start; otherwise the saved game is restored and shown at
        // once, without the help screen.
        if (savedInstanceState == null) {
            setContentView(R.layout.help);
            handler.postDelayed(showGameRunnable, 1000);
        } else {
            // The view is paused before its state is restored, so the game comes back paused, and
            // paused is set so the back button works.
            gameView.pause();
            gameView.restoreState(savedInstanceState, 5);
            setContentView(gameView);
            paused = true;
        }
    }

    @Override public void onPause() {
        super.onPause();
        // When finishing, the view is not paused, so onResume cannot show the pause dialog for a
        // level being left.
        if (!isFinishing()) {
            gameView.pause();
        }
        MusicPlayer.getInstance(getApplicationContext()).stop();
    }

    @Override public void onResume() {
        super.onResume();
        bindGameService();
        // A game that was paused when the activity left the foreground gets its dialog again on
        // return.
        if (gameView.getState() == BaseActivity.GameStatus.GAME_PAUSED) {
            showPauseDialog();
        }
        MusicPlayer.getInstance(getApplicationContext()).playIfEnabled();
    }

    @Override public void onStop() {
        super.onStop();
        unbindGameService();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // A level left during its help second is not started.
        handler.removeCallbacks(showGameRunnable);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Position arrays hold x at index 0 and y at index 1; the map dimensions hold rows at 0
        // and columns at 1, as the keys record.
        int[] pPos = gameView.getPlayerPos(), mapDim = gameView.getMapDimens(),
                mowrPos = gameView.getMowerPos();

        savedInstanceState.putInt("playerXpos", pPos[0]);
        savedInstanceState.putInt("playerYpos", pPos[1]);
        savedInstanceState.putString("playerDirection", gameView.getPlayerDirection());
        savedInstanceState.putString("playerState", gameView.getPlayerState());
        savedInstanceState.putInt("mowerXpos", mowrPos[0]);
        savedInstanceState.putInt("mowerYpos", mowrPos[1]);
        savedInstanceState.putString("mowerDirection", gameView.getMowerDirection());
        savedInstanceState.putInt("mowerDamage", gameView.getMowerEnergy());
        savedInstanceState.putSerializable("map", gameView.getMap());
        savedInstanceState.putInt("mapRows", mapDim[0]);
        savedInstanceState.putInt("mapCols", mapDim[1]);
        savedInstanceState.putDouble("mapTween", gameView.getTween());
        // playSoundFx is read back by YardView.restoreState.
        savedInstanceState.putBoolean("playSoundFx", soundFxEnabled);
    }
}
