package norviria.gmail.com.norviria;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import norviria.gmail.com.norviria.Main.StartScreen.StartScreenState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command (not part of the test suite): `mvn test -Dtest=RunApp` launches the app's
 * launcher activity in Robolectric, lets it run a few seconds and saves the screen as
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp
{
    @Test
    public void run() throws Exception
    {
        GameHost.setUp();
        ActivityController<StartScreenState> controller = Robolectric.buildActivity(StartScreenState.class).setup();
        for (int i = 0; i < 40; i++)
        {
            Thread.sleep(100);
            GameHost.idle(100);
        }
        View root = controller.get().getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png"))
        {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        controller.pause().stop().destroy();
        System.out.println("Saved target/start-screen.png");
    }
}
