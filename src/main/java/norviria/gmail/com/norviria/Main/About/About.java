/*
 * Shows the info screen with a back button and a hidden unlock. The tenth tap on the names view
 * enables the settings named by level2 through level8 in LevelProgress and sets unlocked, which
 * the back button reports as RESULT_OK. Music plays from onResume and stops in onPause. Both leave
 * paths call suppressNextStop first, so the stop() in the following onPause is skipped and the
 * music keeps playing into the next screen.
 */
package norviria.gmail.com.norviria.Main.About;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import norviria.gmail.com.norviria.Main.BackgroundMusic;
import norviria.gmail.com.norviria.Main.BaseActivity;
import norviria.gmail.com.norviria.Main.LevelProgress;
import norviria.gmail.com.norviria.R;

import java.util.ArrayList;
import java.util.List;

public class About extends BaseActivity
{
    private LevelProgress progress;
    /**
     * Set only by the tenth tap and never cleared; it decides the result code sent by the back
     * button.
     */
    private boolean unlocked;
    private int clickCount;

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Must come before the onPause that follows finish, where stop() would otherwise release
        // the player.
        BackgroundMusic.getInstance(getApplicationContext()).suppressNextStop();
        finish();
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.bBack)
        {
            BackgroundMusic.getInstance(getApplicationContext()).suppressNextStop();
            setResult(unlocked? RESULT_OK : RESULT_CANCELED);
            finish();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.info);
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.green));

        ImageButton bBack = findViewById(R.id.bBack);
        bBack.setOnClickListener(this);
        bBack.setOnTouchListener(new PressFeedbackListener(bBack));

        clickCount = 0;
        progress = new LevelProgress(getApplicationContext());
        // Tapping the names ten times unlocks all levels
        findViewById(R.id.names).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clickCount++;
                // The check is == 10, not >= 10, and clickCount is never reset, so the levels are
                // enabled once and taps eleven and on do nothing. Example: the tenth tap raises
                // clickCount from 9 to 10 and passes.
                if (clickCount == 10 && progress != null)
                {
                    List<String> levels = new ArrayList<>();
                    levels.add(getString(R.string.level2));
                    levels.add(getString(R.string.level3));
                    levels.add(getString(R.string.level4));
                    levels.add(getString(R.string.level5));
                    levels.add(getString(R.string.level6));
                    levels.add(getString(R.string.level7));
                    levels.add(getString(R.string.level8));
                    progress.enableSettings(levels);
                    unlocked = true;
                }
            }
        });
    }

    @Override
    public void onPause()
    {
        super.onPause();
        BackgroundMusic.getInstance(getApplicationContext()).stop();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Lets the volume keys change the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        BackgroundMusic.getInstance(getApplicationContext()).play();
    }
}
