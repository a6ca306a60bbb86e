package norviria.gmail.com.norviria.Main.Level2;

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
 * The main controller for the level 2 of the game
 */

public class Level2State extends BaseActivity implements ValueListener
{
	/**
	 * Set asynchronously once bindService connects; gameStateManager stays null before that and
	 * after a disconnect, and the exit button and onValue both call into it.
	 */
	private Level2Game gameView;
	private GameStateManager gameStateManager;
	private boolean soundFxEnabled;
	private boolean serviceBound;
	private boolean exitPending;

	private final ServiceConnection serviceConnection = new ServiceConnection()
	{
		@Override public void onServiceConnected(ComponentName className, IBinder service)
		{
			// Bound to the game state service, get its instance from the binder
			gameStateManager = ((GameStateManager.LocalBinder) service).getService();
			if (exitPending)
			{
				gameStateManager.goToLevel(0);
				finish();
			}
		}

		@Override public void onServiceDisconnected(ComponentName arg0)
		{
			gameStateManager = null;
		}

	};
	private final Handler handler = new Handler();
	/**
	 * Runs 1000 ms after a fresh start and swaps the help layout for the game; setting paused here
	 * is what lets the back button open the pause dialog.
	 */
	private final Runnable showGameRunnable = new Runnable()
	{
		@Override public void run()
		{
			gameView.startGame(soundFxEnabled);
			setContentView(gameView);
			paused = true;
		}
	};

	private void bindGameService()
	{
		Intent intent = new Intent(this, GameStateManager.class);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		// Marked bound right after the request, so unbindGameService in onStop has a matching bind
		// to release.
		serviceBound = true;
	}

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
		View pauseDialogRoot = LayoutInflater.from(this)
											 .inflate(R.layout.pause_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Before launching a new dialog, we need to ensure we kill any other
		// outstanding dialog
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}

		// Create a dialog with buttons to continue or exit
		dialog = builder.create();
		dialog.setView(pauseDialogRoot);
		// Not cancelable, so back or an outside touch cannot close it; only the continue or exit
		// button leaves the dialog.
		dialog.setCancelable(false);

		// Set callbacks for the two buttons
		ImageButton continueButton = pauseDialogRoot.findViewById(R.id.continueButton);
		ImageButton exitButton = pauseDialogRoot.findViewById(R.id.exitButton);

		continueButton.setOnTouchListener(new PressFeedbackListener(continueButton));
		exitButton.setOnTouchListener(new PressFeedbackListener(exitButton));

		continueButton.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				dialog.dismiss();
				gameView.resume();
			}
		});

		exitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				dialog.dismiss();
				// An exit tapped before the service connects leaves when it connects.
				if (gameStateManager == null)
				{
					exitPending = true;
					return;
				}
				gameStateManager.goToLevel(0);
				finish();
			}
		});

		dialog.show();
	}

	/**
	 * Does nothing while the help layout is showing, because paused only becomes true once the
	 * game view is in place.
	 */
	@Override public void onBackPressed()
	{
		if (paused)
		{
			gameView.pause();
			showPauseDialog();
		}
	}

	// Result 1 returns to level 0, result 2 means the level was completed; other results are ignored
	@Override public void onValue(int result)
	{
		LevelProgress levelProgress = new LevelProgress(getApplicationContext());
		switch (result)
		{
			case 1:
				gameStateManager.goToLevel(0);
				break;
			case 2:
				// Level 3 is unlocked and entered only the first time this level is completed;
				// later completions return to level 0.
				if (!levelProgress.isSettingEnabled(getString(R.string.level3)))
				{
					levelProgress.enableSetting(getString(R.string.level3));
					gameStateManager.goToLevel(3);
					// Called before finish(), whose onPause stops the music.
					MusicPlayer.getInstance(getApplicationContext()).skipNextStop();
				} else
				{
					gameStateManager.goToLevel(0);
				}
				break;
			default:
				// Any other result, including the 0 sent on game over, returns without finishing
				// the activity.
				return;
		}
		finish();
	}

	@Override public void onClick(View v)
	{
		// Not used
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Window features must be requested before any setContentView call, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		LevelProgress levelProgress = new LevelProgress(getApplicationContext());
		soundFxEnabled = levelProgress.isSoundFxEnabled();

		// Create a game view to get the resources we need. This view will not be used until the level is started
		gameView = new Level2Game(getApplicationContext());
		gameView.setGameCallback(this);

		// No saved state means a fresh start: help for 1000 ms, then the game. A restore skips the
		// help screen and shows the game view directly.
		if (savedInstanceState == null)
		{
			setContentView(R.layout.help);
			handler.postDelayed(showGameRunnable, 1000);
		} else
		{
			gameView.pause();
			// We need to restore our game view and set the correct state
			gameView.restoreState(savedInstanceState, 2);

			// And now we can set the content view to that of the game
			setContentView(gameView);
			paused = true;
		}
	}

	@Override public void onDestroy()
	{
		super.onDestroy();
		// A level left during its help second is not started.
		handler.removeCallbacks(showGameRunnable);

		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
	}

	@Override public void onPause()
	{
		super.onPause();

		// The game is paused only when leaving temporarily; a finishing activity skips it.
		if (!isFinishing())
		{
			gameView.pause();
		}
		// Stop the music
		MusicPlayer.getInstance(getApplicationContext()).stop();
	}

	@Override public void onResume()
	{
		super.onResume();

		// Bound on every resume and released in onStop; the serviceBound flag keeps unbindService
		// from running without a bind.
		bindGameService();

		// And we need to display the pause dialog if we had paused before
		if (gameView.getState() == GameStatus.GAME_PAUSED)
		{
			showPauseDialog();
		}

		// We also need to start playing music if enabled
		MusicPlayer.getInstance(getApplicationContext()).playIfEnabled();
	}

	@Override public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Save the state of the game view
		int playerPos[] = gameView.getPlayerPos();
		int dimensions[] = gameView.getMapDimens();
		int mowerPos[] = gameView.getMowerPos();

		// Position arrays hold x at index 0 and y at index 1; the map dimensions hold rows at 0
		// and columns at 1.
		outState.putInt("playerXpos", playerPos[0]);
		outState.putInt("playerYpos", playerPos[1]);
		outState.putString("playerDirection", gameView.getPlayerDirection());
		outState.putString("playerState", gameView.getPlayerState());

		outState.putInt("mowerXpos", mowerPos[0]);
		outState.putInt("mowerYpos", mowerPos[1]);
		outState.putString("mowerDirection", gameView.getMowerDirection());
		outState.putInt("mowerDamage", gameView.getMowerEnergy());

		outState.putSerializable("map", gameView.getMap());
		outState.putInt("mapRows", dimensions[0]);
		outState.putInt("mapCols", dimensions[1]);
		outState.putDouble("mapTween", gameView.getTween());

		// Read back by Level2Game.restoreState, so a restored game keeps the sound setting it
		// started with.
		outState.putBoolean("playSoundFx", soundFxEnabled);
	}

	@Override public void onStop()
	{
		super.onStop();

		unbindGameService();
	}
}
