/*
 * Drives one app start under Robolectric with native graphics. It starts StandInServer unless its
 * port is already taken, then launches through AppHost and lets the looper settle. Then it renders
 * the window's decor view into a PNG at target/screen-main.png and prints the title and every
 * visible, non-empty TextView text.
 */
package cardgallery.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as its host does: the launcher intent, then the main looper and the network
 * settle; writes target/screen-main.png and prints the texts shown. Run it as README says, with
 * the stand-in server already running (if not, it is started here).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        try {
            // A BindException means something already holds the server's port, and the run goes on
            // against whatever answers there.
            standin.StandInServer.start();
        } catch (java.net.BindException alreadyRunning) {
            // the stand-in server started as README says answers on its port
        }
        Activity activity = AppHost.launch();
        // A condition that is always false gives settle no early exit.
        AppHost.settle(() -> false);
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen-main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Title: " + activity.getTitle());
        printTexts(root);
    }

    /**
     * Depth-first walk over the view tree; isShown also requires every ancestor to be visible, so
     * texts in hidden branches are skipped.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
