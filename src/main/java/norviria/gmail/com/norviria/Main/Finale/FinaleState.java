/*
 * Runs the closing scene full screen and returns to the level-0 screen when it ends. FinaleView
 * calls onValue once its animation finishes; onValue then plays the music, asks GameStateManager
 * for level 0 and finishes. The service is bound in onResume and unbound in onStop, and
 * gameManager is non-null only while connected. sceneEnded records an end that arrived without a
 * connection, and onServiceConnected replays it. Back presses and clicks are ignored, so the scene
 * plays out.
 */
package norviria.gmail.com.norviria.Main.Finale;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.sprite.listener.ValueListener;
import norviria.gmail.com.norviria.Main.BackgroundMusic;
import norviria.gmail.com.norviria.Main.BaseActivity;
import norviria.gmail.com.norviria.Main.GameStateManager;
import norviria.gmail.com.norviria.R;

public class FinaleState extends BaseActivity implements ValueListener
{
    private FinaleView gameView;
    private GameStateManager gameManager;
    /**
     * Guards unbindService so it runs only after a bindService call.
     */
    private boolean bound;
    private boolean sceneEnded;
    private final ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            gameManager = ((GameStateManager.LocalBinder) service).getService();
            // Replays a scene end that came while gameManager was null.
            if (sceneEnded)
            {
                onValue(1);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            gameManager = null;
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
            // Clearing gameManager here makes a scene end after onStop wait for the next
            // connection instead of using the released service.
            gameManager = null;
        }
    }

    private void setupView()
    {
        gameView = new FinaleView(getApplicationContext());
        gameView.setGameCallback(this);
        // startScene also starts the fade animation whose end triggers onValue.
        gameView.startScene();
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(gameView, rootParams);
    }

    @Override
    public void onValue(int val)
    {
        // gameManager is set only while the service is connected. A scene that ends before the
        // connection, or while the screen is stopped and unbound, returns once it connects.
        if (gameManager == null)
        {
            sceneEnded = true;
            return;
        }
        BackgroundMusic.getInstance(getApplicationContext()).play();
        // The value passed in is not read; any call leads back to level 0.
        gameManager.goToLevel(0);
        finish();
    }

    @Override
    public void onBackPressed()
    {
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
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.green));
        setupView();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        gameView.pause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        bindGameService();
        gameView.resume();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        unbindGameService();
    }
}
