package norviria.gmail.com.norviria.Main.StartScreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.sprite.listener.ValueListener;
import norviria.gmail.com.norviria.Main.BaseActivity;
import norviria.gmail.com.norviria.Main.BackgroundMusic;
import norviria.gmail.com.norviria.Main.GameStateManager;
import norviria.gmail.com.norviria.R;

/**
 * Start-screen activity; its view reports value 2 when the start button is released, which starts
 * level 0 and closes this screen.
 */
public class StartScreenState extends BaseActivity implements ValueListener
{	
	private StartScreenView menuView;
	
	private GameStateManager gameManager;
	private final ServiceConnection serviceConnection = new ServiceConnection()
	{
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
    		// Assigned asynchronously after bindService, so gameManager stays null until the
    		// connection arrives and again after a disconnect. A start released before that
    		// goes on now.
    		gameManager = ((GameStateManager.LocalBinder) service).getService();
    		if (startPending)
    		{
    			onValue(2);
    		} // end if
        } // end method onServiceConnected

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
    		gameManager = null;
        } // end method onServiceDisconnected
	}; // end anonymous ServiceConnection

	private boolean bound;
	private boolean startPending;
	
	private void bindGameService()
	{
		 Intent startServiceIntent = new Intent(this, GameStateManager.class);
		 bindService(startServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		 // Set as soon as the bind is requested, whatever its result, so that unbindGameService
		 // pairs every bindGameService call.
		 bound = true;
	} // end method bindGameService
	
	private void unbindGameService()
	{
	   // The guard keeps unbindService from running without a matching bind, or twice for one
	   // bind.
	   if (bound)
	   {
		   unbindService(serviceConnection);
		   bound = false;
	   } // end if
	} // end method unbindGameService
	
	private void setupView()
    {
		menuView = new StartScreenView(getApplicationContext());
		menuView.setGameCallback(StartScreenState.this);
		menuView.init(getApplicationContext(), true);
		
        LinearLayout.LayoutParams viewParams;
        viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
        								LinearLayout.LayoutParams.MATCH_PARENT);
        setContentView(menuView, viewParams);
    } // end method setupView

	@Override
	public void onValue(int newValue)
	{
		if (newValue == 2)
		{
			if (gameManager == null)
			{
				startPending = true;
				return;
			} // end if
			// finish() leads to onPause, which calls stop(); this is called first so the music
			// continues into the level.
			BackgroundMusic.getInstance(getApplicationContext()).suppressNextStop();
	        gameManager.goToLevel(0);
	        finish();
		} // end if
	} // end method onValue	

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	} // end method onBackPressed	

	@Override
	public void onClick(View v)
	{
	} // end method onClick

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Window features must be requested before setupView calls setContentView, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.green));
		
		setupView();
	} // end method onCreate

	@Override
	public void onPause()
	{
		super.onPause();
		BackgroundMusic.getInstance(getApplicationContext()).stop();				
		menuView.pause();
	} // end method onPause	

	@Override
	public void onResume()
	{
		super.onResume();
		// Binding happens in onResume and unbinding in onStop, so every return to the foreground
		// binds again.
		bindGameService();		
    	BackgroundMusic.getInstance(getApplicationContext()).play();
		menuView.resume();
	} // end method onResume


	@Override
	public void onStop()
	{
		super.onStop();
		unbindGameService();
	} // end method onStop		
		
}
