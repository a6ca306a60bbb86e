/*
 * Runs level four as an activity around a YardGameView. On a fresh start it shows the help layout
 * for one second, then hands the screen to the game view; after recreation it restores the saved
 * game at once. It binds to GameStateManager on every resume and unbinds on stop. It uses that
 * service to move to another level when the game reports an end through onValue, or when the
 * player exits from the pause dialog. Music stops on pause and restarts on resume, and the pause
 * dialog reappears on resume if the view is paused.
 */
package norviria.gmail.com.norviria.Main.Level4;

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

public class Level4State extends BaseActivity implements ValueListener {
  
  /**
   * True between bindService and unbindService, so onStop never unbinds a connection that was not
   * opened.
   */
  private boolean serviceBound;
  /**
   * Set when the exit button is tapped while stateManager is still null; onServiceConnected then
   * leaves for level 0 and finishes the activity.
   */
  private boolean exitPending;
  private final ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      // Leaves stateManager null until the next connection, so an exit tap in the meantime waits
      // through exitPending.
      stateManager = null;
    }
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
      stateManager = ((GameStateManager.LocalBinder) binder).getService();
      if (exitPending) {
        stateManager.goToLevel(0);
        finish();
      }
    }
  };
  private void bindGameService() {
    // BIND_AUTO_CREATE starts the service if needed; the binder only arrives later in
    // onServiceConnected, so stateManager stays null for a while after this call.
    bindService(new Intent(this, GameStateManager.class), serviceConnection, Context.BIND_AUTO_CREATE);
    serviceBound = true;
  }
  private void unbindGameService() {
    if (serviceBound) {
      unbindService(serviceConnection);
      serviceBound = false;
    }
  }
  
  private boolean playSoundFx;
  private final Handler handler = new Handler();
  /**
   * Posted one second after a fresh onCreate; it builds the level and swaps the help layout for
   * the game view.
   */
  private final Runnable startGameRunnable = new Runnable() {
    @Override
    public void run() {
      gameView.startLevel(playSoundFx);
      setContentView(gameView);
      // onBackPressed acts only while paused is true, which this class sets once the game view is
      // on screen.
      paused = true;
    }
  };

  private GameStateManager stateManager;
  private YardGameView gameView;

  @Override
  public void onClick(View view) {}
  private void showPauseDialog() {
    View dialogView = LayoutInflater.from(Level4State.this).inflate(R.layout.pause_dialog, null);
    AlertDialog.Builder builder = new AlertDialog.Builder(Level4State.this);
    // Dismissing a dialog that is still showing keeps a second pause dialog from stacking on the
    // first.
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
    dialog = builder.create();
    dialog.setView(dialogView);
    // Not cancelable, so back or an outside tap cannot close it; only the two buttons do.
    dialog.setCancelable(false);
    ImageButton continueButton = dialogView.findViewById(R.id.continueButton);
    ImageButton exitButton = dialogView.findViewById(R.id.exitButton);
    continueButton.setOnTouchListener(new PressFeedbackListener(continueButton));
    exitButton.setOnTouchListener(new PressFeedbackListener(exitButton));
    continueButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        // The view was paused before the dialog opened, and this is the only place in the activity
        // that resumes it.
        gameView.resume();
      }
    });
    exitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        // An exit tapped before the service connects leaves when it connects.
        if (stateManager == null) {
          exitPending = true;
          return;
        }
        stateManager.goToLevel(0);
        Level4State.this.finish();
      }
    });
    dialog.show();
  }
  @Override
  public void onBackPressed() {
    if (paused) {
      gameView.pause();
      showPauseDialog();
    }
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // requestWindowFeature has to run before any content is set, so it comes ahead of both
    // setContentView calls below.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    playSoundFx = (new LevelProgress(getApplicationContext())).isSoundFxEnabled();
    gameView = new YardGameView(getApplicationContext());
    // Routes the view's end-of-level values to onValue below.
    gameView.setGameCallback(this);
    if (savedInstanceState == null) {
      // Fresh start: show the help layout and let startGameRunnable replace it after 1000 ms.
      setContentView(R.layout.help);
      handler.postDelayed(startGameRunnable, 1000);
    } else {
      // After recreation the help step is skipped, and the saved game is rebuilt paused, with
      // level number 4 passed to restoreState.
      gameView.pause();
      gameView.restoreState(savedInstanceState, 4);
      setContentView(gameView);
      paused = true;
    }
  }
  @Override
  public void onDestroy() {
    super.onDestroy();
    // A level left during its help second is not started.
    handler.removeCallbacks(startGameRunnable);
    if (dialog != null && dialog.isShowing()) {
      // A dialog still showing when the activity is destroyed would leak its window.
      dialog.dismiss();
    }
  }
  @Override
  public void onPause() {
    super.onPause();
    if (!isFinishing()) {
      gameView.pause();
    }
    MusicPlayer.getInstance(getApplicationContext()).stop();
  }
  @Override
  public void onResume() {
    super.onResume();
    // Binding on every resume pairs with unbindGameService in onStop.
    bindGameService();
    // onPause paused the view, so returning to the activity brings the pause dialog back.
    if (gameView.getState() == GameStatus.GAME_PAUSED) {
      showPauseDialog();
    }
    MusicPlayer.getInstance(getApplicationContext()).playIfEnabled();
  }
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    int[] srcPos = gameView.getPlayerPos();
    int[] mapSize = gameView.getMapDimens();
    int[] mowerPos = gameView.getMowerPos();
    int[] boozerPos = gameView.getBoozerPos();
    // YardGameView.restoreState reads boozerXPos, boozerYPos, boozerState and playSoundFx under
    // these exact keys, so renaming a key here means changing it there too.
    outState.putInt("playerXpos", srcPos[0]);
    outState.putInt("playerYpos", srcPos[1]);
    outState.putString("playerDirection", gameView.getPlayerDirection());
    outState.putString("playerState", gameView.getPlayerState());
    outState.putInt("mowerXpos", mowerPos[0]);
    outState.putInt("mowerYpos", mowerPos[1]);
    outState.putString("mowerDirection", gameView.getMowerDirection());
    outState.putInt("mowerDamage", gameView.getMowerEnergy());
    outState.putInt("boozerXPos", boozerPos[0]);
    outState.putInt("boozerYPos", boozerPos[1]);
    outState.putString("boozerDirection", gameView.getBoozerDir());
    outState.putString("boozerState", gameView.getBoozerState());
    outState.putSerializable("map", gameView.getMap());
    outState.putInt("mapRows", mapSize[0]);
    outState.putInt("mapCols", mapSize[1]);
    outState.putDouble("mapTween", gameView.getTween());
    outState.putBoolean("playSoundFx", playSoundFx);
  }
  @Override
  public void onStop() {
    super.onStop();
    unbindGameService();
  }
  @Override
  public void onValue(int source) {
    // Source 1 returns to level 0. Source 2 unlocks level 5 the first time and goes there, and
    // otherwise returns to level 0. Any other value returns early, and the activity stays open.
    switch (source) {
      case 1:
        stateManager.goToLevel(0);
        break;
      case 2:
        LevelProgress levelProgress = new LevelProgress(getApplicationContext());
        if (!levelProgress.isSettingEnabled(getString(R.string.level5))) {
          levelProgress.enableSetting(getString(R.string.level5));
          stateManager.goToLevel(5);
          // Called before finish(), ahead of the onPause that stops the music.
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
   
}
