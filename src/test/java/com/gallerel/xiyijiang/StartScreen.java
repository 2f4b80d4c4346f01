/*
 * Builds the app's launch activity from the package's launch intent under Robolectric and prints
 * its class, the server URL, its title and the texts of its window. If the latest dialog is still
 * showing, its texts are printed too. The activity's window is then drawn into an ARGB bitmap the
 * size of the decor view, the showing dialog is painted over it, and the bitmap is saved as a PNG
 * under target.
 */
package com.gallerel.xiyijiang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): launches the app's launcher screen under Robolectric against the stand-in
 * server, prints what the screen shows and writes it to target/start.png. Not one of the tests: surefire
 * runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen extends AppTest {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException when the launcher component is not an Activity, so
        // a wrong launcher declaration fails here rather than inside buildActivity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        waitFor(() -> true);
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + launcher.getName() + " (server " + serverUrl + ")");
        System.out.println("title: " + activity.getTitle());
        System.out.print(texts(screen));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog on top");
            System.out.print(texts(dialog.getWindow().getDecorView()));
            screen = dialog.getWindow().getDecorView();
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size after setup; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // screen differs from root only when a showing dialog was found. Its window is drawn from
        // the bitmap's origin over the activity, not at the dialog's position on screen.
        if (screen != root) {
            screen.draw(new Canvas(bitmap));
        }
        File png = new File("target/start.png");
        // try-with-resources closes the file even when compress fails; PNG is lossless, so the
        // quality argument of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }
}
