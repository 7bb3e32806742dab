/*
 * Launches the app the way a launcher would, using the package's launch intent under Robolectric.
 * It then lets queued main-thread work run, prints every visible non-empty text in the view tree,
 * and saves a PNG of the window. NATIVE graphics mode makes Robolectric really draw, so the bitmap
 * holds the rendered screen.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as Android starts it: its launcher intent, under Robolectric as the host. Prints
 * the texts on the first screen and saves it as target/start-screen.png. Run by the README's start
 * command; not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Finding the launcher through the package manager follows the manifest, so no activity
        // class is named here.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume, as a real launch does.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs whatever the activity posted to the main looper, so the texts and drawing reflect
        // its state once loading is done.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        System.out.println("Started " + launcher.getSimpleName() + ":");
        print(screen);
        // The bitmap takes the decor view's laid-out size, so the screen must have been laid out
        // with a nonzero size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create folders, so target must already exist, or this throws.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as target/start-screen.png");
    }

    /**
     * A view that is not VISIBLE is skipped along with all of its children. TextViews with empty
     * text print nothing, but their children are still walked.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
