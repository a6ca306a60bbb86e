package norviria.gmail.com.norviria.Main.Level3;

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
 * The main controller for level 3 of the game
 */

public class Level3State extends BaseActivity implements ValueListener
{
	private Level3View gameView;
	private GameStateManager gameStateManager;
	private boolean soundFxEnabled;
	private boolean serviceBound;
	private boolean exitPending;

	private final Handler handler = new Handler();
	/**
	 * Set asynchronously when bindService connects; gameStateManager is null before that and after
	 * a disconnect, and both the exit button and onValue call into it.
	 */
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
	/**
	 * Posted for 1000 ms after a fresh start; swaps the help layout for the level, and setting
	 * paused enables the back button's pause dialog.
	 */
	private final Runnable showGameRunnable = new Runnable()
	{
		@Override public void run()
		{
			gameView.startLevel(soundFxEnabled);
			setContentView(gameView);
			paused = true;
		}
	};

	private void bindGameService()
	{
		Intent intent = new Intent(this, GameStateManager.class);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		// The flag lets unbindGameService skip unbindService when no bind was made.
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
		// Cannot be dismissed by back or an outside touch; the player must choose continue or
		// exit.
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
				// Returns to level 0 before finishing this activity.
				gameStateManager.goToLevel(0);
				finish();
			}
		});

		dialog.show();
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
				// Level 4 is unlocked and entered only on the first completion; later completions
				// return to level 0.
				if (!levelProgress.isSettingEnabled(getString(R.string.level4)))
				{
					levelProgress.enableSetting(getString(R.string.level4));
					gameStateManager.goToLevel(4);
					// Called before finish(), which leads to onPause stopping the music.
					MusicPlayer.getInstance(getApplicationContext()).skipNextStop();
				} else
				{
					gameStateManager.goToLevel(0);
				}
				break;
			default:
				// Results other than 1 and 2 leave the activity running.
				return;
		}
		finish();
	}

	@Override public void onBackPressed()
	{
		// Ignored until the game view replaces the help layout, since only then is paused set to
		// true.
		if (paused)
		{
			gameView.pause();
			showPauseDialog();
		}
	}

	@Override public void onClick(View v)
	{
		// Not used
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must precede setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		LevelProgress levelProgress = new LevelProgress(getApplicationContext());
		soundFxEnabled = levelProgress.isSoundFxEnabled();

		// Create a game view to get the resources we need. This view will not be used until the level is started
		gameView = new Level3View(getApplicationContext());
		gameView.setGameCallback(this);

		// A fresh start shows the help layout for 1000 ms before the level; saved state goes
		// straight to the paused game view.
		if (savedInstanceState == null)
		{
			setContentView(R.layout.help);
			handler.postDelayed(showGameRunnable, 1000);
		} else
		{
			gameView.pause();
			// We need to restore our game view and set the correct state
			gameView.restoreState(savedInstanceState, 3);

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

		// Skipped when finishing, so only a temporary leave pauses the game.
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

		// Bound on each resume and released in onStop.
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
		// Geese are indexed 0 to 2 and saved under the keys goose1 to goose3.
		int gooserPos1[] = gameView.getGoosePos(0);
		int gooserPos2[] = gameView.getGoosePos(1);
		int gooserPos3[] = gameView.getGoosePos(2);
		int parkworkerPos[] = gameView.getParkworkerPos();

		// Position arrays hold x at index 0 and y at index 1; the map dimensions hold rows then
		// columns.
		outState.putInt("playerXpos", playerPos[0]);
		outState.putInt("playerYpos", playerPos[1]);
		outState.putString("playerDirection", gameView.getPlayerDirection());
		outState.putString("playerState", gameView.getPlayerState());

		outState.putInt("mowerXpos", mowerPos[0]);
		outState.putInt("mowerYpos", mowerPos[1]);
		outState.putString("mowerDirection", gameView.getMowerDirection());
		outState.putInt("mowerDamage", gameView.getMowerEnergy());

		outState.putInt("parkworkerXPos", parkworkerPos[0]);
		outState.putInt("parkworkerYPos", parkworkerPos[1]);
		outState.putString("parkworkerDirection", gameView.getParkworkerDir());

		outState.putInt("goose1XPos", gooserPos1[0]);
		outState.putInt("goose1YPos", gooserPos1[1]);
		outState.putString("goose1Direction", gameView.getGooseDirection(0));

		outState.putInt("goose2XPos", gooserPos2[0]);
		outState.putInt("goose2YPos", gooserPos2[1]);
		outState.putString("goose2Direction", gameView.getGooseDirection(1));

		outState.putInt("goose3XPos", gooserPos3[0]);
		outState.putInt("goose3YPos", gooserPos3[1]);
		outState.putString("goose3Direction", gameView.getGooseDirection(2));

		outState.putSerializable("map", gameView.getMap());
		outState.putInt("mapRows", dimensions[0]);
		outState.putInt("mapCols", dimensions[1]);
		outState.putDouble("mapTween", gameView.getTween());

		// Saves the sound setting in effect for this run alongside the game state.
		outState.putBoolean("playSoundFx", soundFxEnabled);
	}

	@Override public void onStop()
	{
		super.onStop();

		unbindGameService();
	}
}
