/*
 * Activity that shows eight level tiles, toggles music and sound effects, and hands a chosen level
 * to the GameStateManager service. onCreate migrates stored unlock flags, builds the level list
 * from LevelProgress and fills the scroller. onResume binds the service and restarts music,
 * onPause stops music, and onStop unbinds. A tile tap reaches selectLevel, which waits for the
 * binding if needed, starts the level once and finishes. An OK result from the About screen
 * rebuilds the tiles with every level unlocked.
 */
package norviria.gmail.com.norviria.Main.LevelSelection;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import norviria.gmail.com.norviria.Main.About.About;
import norviria.gmail.com.norviria.Main.BackgroundMusic;
import norviria.gmail.com.norviria.Main.BaseActivity;
import norviria.gmail.com.norviria.Main.GameStateManager;
import norviria.gmail.com.norviria.Main.LevelProgress;
import norviria.gmail.com.norviria.R;

import java.util.ArrayList;

public class LevelSelectionState extends BaseActivity implements b.a.a.a.b.a_2 {

	private CenterLockHorizontalScrollview scrollView;
	private LevelSelectionAdapter adapter;
	private AlertDialog pauseDialog;
	private LevelProgress settings;
	private boolean musicOn;
	private boolean soundFxOn;
	private ImageButton musicButton;
	private ImageButton soundFxButton;
	private boolean bound;
	private GameStateManager boundService;
	private boolean selectionInProgress;
	/**
	 * Position of a tile tapped before the service connected; -1 means none is waiting.
	 */
	private int pendingLevel = -1;

	/**
	 * boundService is set only while connected. It is null before onServiceConnected runs and
	 * after onServiceDisconnected. A tile tapped before the connection starts its level then.
	 */
	private final ServiceConnection serviceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder binder) {

			boundService = ((GameStateManager.LocalBinder) binder).getService();
			// Replays a tap that arrived while boundService was still null.
			if (pendingLevel != -1)
				selectLevel(pendingLevel);
		}

		public void onServiceDisconnected(ComponentName name) {
			boundService = null;

		}

	};

	/**
	 * Function builds the level selection state and sets correct image and
	 * clickable.
	 */
	
	private ArrayList<LevelItem> buildLevelList(LevelProgress settings, boolean forceUnlock) {
		final ArrayList<LevelItem> result = new ArrayList<LevelItem>();
		
		// Builds eight levels in order, so list index i is level i+1. Level 1 is always unlocked
		// and forceUnlock opens all of them; otherwise a level opens when its named setting is
		// enabled. For example, i=4 checks the level5 string key.
		for (int i = 0; i < 8; i++) {
			final LevelItem item = new LevelItem(levelImageFor(i + 1));
			
			if (forceUnlock || (i+1) == 1) {
				item.unlock();
			} else if (settings.isSettingEnabled(levelNameFor(i+1))) {
				item.unlock();
			}
			result.add(item);
		}
		return result;		
	}
	/**
	 * Bind level selection state to the game service
	 */
	private void bindGameService() {
		Intent service = new Intent(LevelSelectionState.this,
				GameStateManager.class);

		bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
		// Records the bind so that unbindGameService calls unbindService only after a bind was
		// requested.
		bound = true;

	}
	/**Function to adjust level flags for older version codes when all levels are unlocked
	 * @param settings       LevelProgress instance       
	 */
	private void applyVersionUnlocks(LevelProgress settings) {
		int versionCode = 0;
	    try {
	    	// If the package lookup fails, versionCode stays 0 and every block below applies.
	    	versionCode = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0 ).versionCode;
	    } catch (PackageManager.NameNotFoundException e) { }
				
		// Each block turns a stored all_levels flag into one specific level flag and then clears
		// all_levels, so later checks see it off. Example: with versionCode 11, all_levels on and
		// level7 off, level7 is enabled, all_levels is cleared, and the level8 check then fails.
		if (versionCode <= 6) {
			if ( (settings.isSettingEnabled(getString(R.string.all_levels))) &&  !(settings.isSettingEnabled(getString(R.string.level5)))) {
				settings.enableSetting(getString(R.string.level5));
				settings.disableSetting(getString(R.string.all_levels));
			}
			
		}
		
		if (versionCode <= 10) {
			if ( (settings.isSettingEnabled(getString(R.string.all_levels))) &&  !(settings.isSettingEnabled(getString(R.string.level6)))) {
				settings.enableSetting(getString(R.string.level6));
				settings.disableSetting(getString(R.string.all_levels));
			}
			
		}
		
		if (versionCode <= 11) {
			if ( (settings.isSettingEnabled(getString(R.string.all_levels))) &&  !(settings.isSettingEnabled(getString(R.string.level7)))) {
				settings.enableSetting(getString(R.string.level7));
				settings.disableSetting(getString(R.string.all_levels));
			}
			
			if ( (settings.isSettingEnabled(getString(R.string.all_levels))) &&  !(settings.isSettingEnabled(getString(R.string.level8)))) {
				settings.enableSetting(getString(R.string.level8));
				settings.disableSetting(getString(R.string.all_levels));
			}
			
		}
	}
	
	/**
	 * Unbind level selection state from service
	 */
	private void unbindGameService() {
		if (bound) {
			unbindService(serviceConnection);
			bound = false;
		}
	}
	
	/** Function to get resource id of image for each level involved
	 * 
	 * @param lev   level number
	 * @return int resource id
	 */
	private int levelImageFor(int lev) {
		switch (lev) {
		case 1:
			return R.drawable.lvl1new;
		case 2:
			return R.drawable.lvl2new;
		case 3:
			return R.drawable.lvl3new;
		case 4:
			return R.drawable.lvl4new;
		case 5:
			return R.drawable.lvl5new;
		case 6:
			return R.drawable.lvl6new;
		case 7:
			return R.drawable.lvl7new;
		case 8:
			return R.drawable.lvl8new;
		// Numbers outside 1..8 fall back to the locked artwork.
		default:	
			return R.drawable.lvl_locked;
		}
	}
	
	private String levelNameFor(int lev) {
		int id;
		
		switch (lev) {
		case 1:
			id = R.string.level1;
			break;
		case 2:
			id = R.string.level2;
			break;
		case 3:
			id = R.string.level3;
			break;
		case 4:
			id = R.string.level4;
			break;
		case 5:
			id = R.string.level5;
			break;
		case 6:
			id  = R.string.level6;
			break;
		case 7:
			id = R.string.level7;
			break;
		case 8:
			id = R.string.level8;
			break;
		default:
			return "";
		}
		
		return this.getString(id);
		
	}
	/**
	 * Save settings of music prefs on/off
	 */
	private void saveMusicPreference() {
		final SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		final SharedPreferences.Editor editor = preferences.edit();

		if (musicOn) {
			// Stored as the strings "true" or "false" rather than as booleans; apply updates
			// memory at once and writes to disk asynchronously.
			editor.putString("music", "true");
		} else {
			editor.putString("music", "false");
		}

		editor.apply();
	}

	/**
	 * Save settings of soundFx prefs on/off
	 */
	private void saveSoundFxPreference() {
		final SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		final SharedPreferences.Editor editor = preferences.edit();

		if (soundFxOn) {
			editor.putString("soundFx", "true");
		} else {
			editor.putString("soundFx", "false");
		}

		editor.apply();

	}
	
	public void selectLevel(int level) {
		
		// Before the service connects, only the latest tapped position is kept, and
		// onServiceConnected retries it.
		if (boundService == null) {
			pendingLevel = level;
			return;
		}
		// Stops a second tap from starting another level before finish takes effect; onResume
		// clears the flag.
		if (!selectionInProgress)
		{
			selectionInProgress = true;
			
			// Positions are 0-based and goToLevel takes 1-based numbers, so position 3 starts
			// level 4.
			switch (level) {
			case 0:
				boundService.goToLevel(1);
				break;
			case 1:
				boundService.goToLevel(2);
				break;
			case 2:
				boundService.goToLevel(3);
				break;
			case 3:
				boundService.goToLevel(4);
				break;
			case 4:
				boundService.goToLevel(5);
				break;
			case 5:
				boundService.goToLevel(6);
				break;
			case 6:
				boundService.goToLevel(7);
				break;
			case 7:
				boundService.goToLevel(8);
				break;
			}
			finish();
			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// 4321 matches the request code used when opening About. An OK result rebuilds the tiles
		// with forceUnlock set, so all eight open, without writing any setting.
		if (requestCode == 4321) {
			if (resultCode == RESULT_OK && scrollView != null) {
				final ArrayList<LevelItem> list = buildLevelList(settings, true);
				adapter = new LevelSelectionAdapter(this, R.layout.level_list_item, list);
					
				scrollView.setAdapter(this, adapter);
		
			}
		}
	}
	/**
	 * Show quit dialog on back key
	 */

	@Override
	public void onBackPressed() {

		final View optionsScreen = LayoutInflater.from(this).inflate(
				R.layout.pause_dialog, null);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		pauseDialog = builder.create();
		pauseDialog.setView(optionsScreen);
		// Not cancelable, so only its two buttons close the dialog: the "no" image just dismisses
		// it, and the "yes" image also finishes the activity.
		pauseDialog.setCancelable(false);

		final ImageView textScreen = optionsScreen
				.findViewById(R.id.pauseImage);
		final ImageButton continueButton = optionsScreen
				.findViewById(R.id.continueButton);
		final ImageButton menuButton = optionsScreen
				.findViewById(R.id.exitButton);

		textScreen.setImageResource(R.drawable.quit);
		continueButton.setImageResource(R.drawable.no);
		menuButton.setImageResource(R.drawable.yes);

		continueButton
				.setOnTouchListener(new BaseActivity.PressFeedbackListener(
						continueButton));
		menuButton
				.setOnTouchListener(new BaseActivity.PressFeedbackListener(
						menuButton));

		continueButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				pauseDialog.dismiss();
			}
		});

		menuButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				pauseDialog.dismiss();
				finish();

			}
		});

		pauseDialog.show();

	}

	/** Handling click events on music button, soundFx button and About button
	 * 
	 */
	@Override
	public void onClick(View v) {
		int image;
		final ImageButton button;

		switch (v.getId()) {
		case R.id.bMusic:
			if (musicOn) {
				musicOn = false;
				image = R.drawable.music_off;
				button = musicButton;
				saveMusicPreference();
				
				// the boolean value in the preferences should be inverted,
				// so do the same in the Background music class

				BackgroundMusic.getInstance(getApplicationContext()).stop();
			} else {
				musicOn = true;
				image = R.drawable.music_on;
				button = musicButton;
				saveMusicPreference();
				
				// the boolean value in the preferences should be inverted,
				// so do the same in the Background music class
				BackgroundMusic.getInstance(getApplicationContext()).play();

			}
			button.setImageResource(image);
			break;

		case R.id.bSoundFx:
			if (soundFxOn) {
				soundFxOn = false;
				image = R.drawable.sfx_off;
				button = soundFxButton;
			} else {
				soundFxOn = true;
				image = R.drawable.sfx_on;
				button = soundFxButton;
			}
			button.setImageResource(image);
			// Saved after the image update; unlike the music toggle, no player is started or
			// stopped here.
			saveSoundFxPreference();		
			break;
			case R.id.bAbout:
				
				//Suppress the music stop in onPause, since opening About pauses this activity.
				BackgroundMusic.getInstance(getApplicationContext()).suppressNextStop();
				final Intent i = new Intent(LevelSelectionState.this, 
							 				   About.class);
				startActivityForResult(i, 4321);
				break;
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.level_selection);
		selectionInProgress = false;

		scrollView = findViewById(R.id.scrollView);
		settings = new LevelProgress(this.getApplicationContext());
		
		// Unlock flags are migrated before the list is built, so the tiles reflect the migrated
		// values.
		applyVersionUnlocks(settings);
		
		final ArrayList<LevelItem>list = buildLevelList(settings, false);
		adapter = new LevelSelectionAdapter(this, R.layout.level_list_item, list);
			
		scrollView.setAdapter(this, adapter);

		musicButton = findViewById(R.id.bMusic);
		musicButton.setOnClickListener(this);
		musicButton
				.setOnTouchListener(new BaseActivity.PressFeedbackListener(
						musicButton));
		// set initial image in music button
		final LevelProgress p = new LevelProgress(this.getApplicationContext());
		// The toggle fields start from LevelProgress and afterwards change only through onClick,
		// which also persists them.
		musicOn = p.isMusicEnabled();
		if (musicOn) {
			musicButton.setImageResource(R.drawable.music_on);
		} else {
			musicButton.setImageResource(R.drawable.music_off);
		}

		soundFxButton = findViewById(R.id.bSoundFx);
		soundFxButton.setOnClickListener(this);
		soundFxButton
				.setOnTouchListener(new BaseActivity.PressFeedbackListener(
						soundFxButton));

		// set initial image in sound fx button

		soundFxOn = new LevelProgress(this.getApplicationContext()).isSoundFxEnabled();
		if (soundFxOn) {
			soundFxButton.setImageResource(R.drawable.sfx_on);
		} else {
			soundFxButton.setImageResource(R.drawable.sfx_off);
		}
		
		final ImageButton aboutButton = findViewById(R.id.bAbout);
		aboutButton.setOnClickListener(this);
		aboutButton.setOnTouchListener(new PressFeedbackListener(aboutButton));

	}
	/**
	 * Close quit dialog if still open
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Dismissing here keeps the dialog's window from outliving the activity.
		if ((pauseDialog != null) && (pauseDialog.isShowing())) {
			pauseDialog.dismiss();
		}
	}

	@Override
	public void onPause() {
		super.onPause();		
		// Paired with play in onResume, so music runs only while this screen is in the foreground.
		BackgroundMusic.getInstance(getApplicationContext()).stop();	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Bound on every resume and released in onStop; a level chosen in between uses this
		// binding.
		bindGameService();
		// Re-enables tile selection when the user returns to this screen.
		selectionInProgress = false;
		BackgroundMusic.getInstance(getApplicationContext()).play();
	}

	@Override
	public void onStop() {
		super.onStop();
		unbindGameService();
	}

}
