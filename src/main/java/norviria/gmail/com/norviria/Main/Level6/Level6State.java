package norviria.gmail.com.norviria.Main.Level6;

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
 * <h1>Level6</h1>
 * This game state hosts the sixth level of the NorviRia game.<br>
 * Besides spiders, crocodiles peek out at this level and take the player's mower when they catch it.
 */
public class Level6State extends BaseActivity implements ValueListener {
    /** Extended view that controls the state of this level.*/
    private Level6GameView gameView;
    /** Service that is notified when the game moves to another state.*/
    private GameStateManager stateManager;
    /** Whether this activity is currently bound to {@link GameStateManager}.*/
    private boolean serviceBound;
    /** Whether the exit button was tapped before the service connected.*/
    private boolean exitPending;
    /** Connection manager.*/
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder is cast to the local binder type, so the service must run in this
            // process; stateManager stays null until this callback arrives.
            stateManager = ((GameStateManager.LocalBinder) binder).getService();
            if(exitPending) {
                stateManager.goToLevel(0);
                finish();
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Calls to goToLevel made after this point find stateManager null.
            stateManager = null;
        }
    };
    /**
     * Delayed action executor.
     */
    private final Handler handler = new Handler();
    /** Enables or disables sound effects for the current game state.*/
    private boolean soundEnabled;
    /**
     * Action that starts the actual game.<br>
     * The game starts one second after the level was loaded, while the help screen is shown.
     */
    private final Runnable startGameRunnable = new Runnable() {

        @Override
        public void run() {
            // startGame builds the tiles and the game loop before the view is attached, because
            // attaching it triggers onWindowVisibilityChanged, which starts that loop.
            gameView.startGame(soundEnabled);
            setContentView(gameView);
            /*the pause menu may be opened from now on*/
            paused = true;
        }
    };
    /** Sets up a full screen window and either shows the help screen before starting
     * a new game or restores a previously saved game.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* Hide system bars: no title bar */
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //enable full screen
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LevelProgress p = new LevelProgress(getApplicationContext());
        soundEnabled = p.isSoundFxEnabled();

        gameView = new Level6GameView(getApplicationContext());
        gameView.setGameCallback(this);

        if(savedInstanceState == null) {
            /*this level was just loaded - show start up message for a while*/
            setContentView(R.layout.help);
            // The help layout stays up for 1000 ms; the game view replaces it only when
            // startGameRunnable runs.
            handler.postDelayed(startGameRunnable, 1000);
        } else {
            /*this level was recreated - restore game state*/
            gameView.pause();
            // The view is paused before restoring, so onResume finds GAME_PAUSED and opens the
            // pause menu instead of resuming play.
            gameView.restoreState(savedInstanceState, 6);
            setContentView(gameView);
            /*the pause menu may be opened from now on*/
            paused = true;
        }

    }

    /**Handle game exit request.*/
    @Override
    public void onBackPressed() {
        // paused is only set once the game view is on screen, so Back does nothing while the help
        // screen is shown.
        if(paused) {
            gameView.pause();/*force pause*/
            /*show pause menu*/
            showPauseDialog();
        }
    }

    /**
     * Method for receiving notifications about player's actions.<br>
     * Such as clicks on game dialogs or moving to a different game state.
     * @param action 1 sends the player back to the main menu, 2 marks the level as passed;
     *               other values are ignored.
     */
    @Override
    public void onValue(int action) {
        switch(action) {
            case 1:/*return to the main menu*/
                stateManager.goToLevel(0);
                break;
            case 2:/*notify level complete*/
                LevelProgress p = new LevelProgress(getApplicationContext());
                // The first completion unlocks and opens level 7; replaying an already passed
                // level returns to the main menu.
                if(!p.isSettingEnabled(getString(R.string.level7))) {
                    p.enableSetting(getString(R.string.level7));
                    stateManager.goToLevel(7);
                    /*skip next stop, because new level is about to start*/
                    MusicPlayer.getInstance(getApplicationContext()).skipNextStop();
                } else stateManager.goToLevel(0);
                break;
            default:
                // Unknown actions, including the 0 sent on game over, leave the activity open.
                return;
        }

        // The activity closes only after a new state was requested.
        finish();
    }

    /**
     * Starts {@link GameStateManager} service that should serve as a
     * centralized point for notifying other places of Android app that
     * state of the game has changed.
     */
    private void bindStateService() {
        Intent intent = new Intent(this, GameStateManager.class);
        /*if current application instance is the first one to bind to this service,
        this app will create a new instance of the service*/
        bindService(intent, serviceConnection,
                Context.BIND_AUTO_CREATE);
        // The flag is set whatever bindService returns, and only unbindStateService clears it.
        serviceBound = true;
    }

    /**
     * Halts previously initiated {@link GameStateManager} service if the service
     * was initiated successfully.
     */
    private void unbindStateService() {
        // This guard keeps a second call from unbinding twice.
        if(serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Shows pause menu for the current game state.
     */
    private void showPauseDialog() {
        //get the pause menu view
        LayoutInflater li = LayoutInflater.from(Level6State.this);
        View promptsView = li.inflate(R.layout.pause_dialog, null);

        //create the alert dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Level6State.this);

        // An open dialog is dismissed before its reference is replaced, so repeated Back presses
        // never stack dialogs or leak the old window.
        if(dialog!=null && dialog.isShowing()) dialog.dismiss();

        dialog = alertDialogBuilder.create();

        //set the view in the dialog
        dialog.setView(promptsView);

        /*prevent players from accidentally closing dialog*/
        dialog.setCancelable(false);

        //set buttons
        ImageButton continueButton = promptsView.findViewById(R.id.continueButton);
        ImageButton exitButton = promptsView.findViewById(R.id.exitButton);
        continueButton.setOnTouchListener(new PressFeedbackListener(continueButton));
        exitButton.setOnTouchListener(new PressFeedbackListener(exitButton));

        //create click listeners for the buttons
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //we don't need the dialog anymore
                dialog.dismiss();
                gameView.resume();
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //we don't need the dialog anymore
                dialog.dismiss();//do this before going to main menu
                // The dialog is dismissed first so its window is gone before the activity
                // finishes. An exit tapped before the service connects leaves when it connects.
                if(stateManager == null) {
                    exitPending = true;
                    return;
                }
                stateManager.goToLevel(0);/*send user back to main menu*/
                finish();
            }
        });

        //create the dialog
        dialog.show();
    }

    /**
     * Buttons in the pause menu use their own listeners; this handler is left empty.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * This method launches background sound for current state of this level.<br>
     * Also, shows the pause menu if the game was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Binding happens on every resume and is released in onStop.
        bindStateService();
        // A game paused by onPause or by a restore gets its pause menu back when the activity
        // returns.
        if(gameView.getState() == GameStatus.GAME_PAUSED) {
            showPauseDialog();
        }

        MusicPlayer.getInstance(getApplicationContext()).playIfEnabled();
    }


    /**
     * In order to make sure that the game will not keep running after user
     * closes this level, we make sure to pause this level when it is off
     * the screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        // A game that is being closed is not paused; only an interruption leaves a paused game to
        // resume later.
        if(!isFinishing())
            gameView.pause();
        MusicPlayer.getInstance(getApplicationContext()).stop();
    }

    @Override
    public void onStop() {
        super.onStop();
        unbindStateService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A level left during its help second is not started.
        handler.removeCallbacks(startGameRunnable);
        /*avoid window leaks (if any)*/
        if(dialog!=null && dialog.isShowing()) dialog.dismiss();
    }

    /**
     * Preserves current state of this level.<br>
     * Should not be called directly. The only way this method is triggered is by Android OS as a result of its internal actions.
     * @param outState Data container for the state of this level.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        int[] playerPos = gameView.getPlayerPos(), mapDim = gameView.getMapDimens(),
                mowerPos = gameView.getMowerPos();
        outState.putInt("playerXpos", playerPos[0]);
        outState.putInt("playerYpos", playerPos[1]);
        outState.putString("playerDirection", gameView.getPlayerDirection());
        outState.putString("playerState", gameView.getPlayerState());
        outState.putInt("mowerXpos", mowerPos[0]);
        outState.putInt("mowerYpos", mowerPos[1]);
        outState.putString("mowerDirection", gameView.getMowerDirection());
        outState.putInt("mowerDamage", gameView.getMowerEnergy());
        outState.putSerializable("map", gameView.getMap());
        outState.putInt("mapRows", mapDim[0]);
        outState.putInt("mapCols", mapDim[1]);
        outState.putDouble("mapTween", gameView.getTween());
        outState.putBoolean("playSoundFx", soundEnabled);
    }
}
