/*
 * Launches the main activity with a launcher intent on a Robolectric device that has three user
 * apps and a running job service. It then walks the window's view tree to print every visible text
 * and renders the whole window into a PNG. start prepares the device before the activity is built,
 * so the screen sees the apps from its first load, and printTexts recurses down from the decor
 * view.
 */
package de.ixlelia.appguard.app.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import de.ixlelia.appguard.app.pro.activity.MainActivity;
import de.ixlelia.appguard.app.pro.service.JobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the home screen's launcher does, on a device with a few user apps, prints the
 * texts on the screen and saves a screenshot to target/screenshot.png. Not part of the test run:
 * mvn test -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Device.installApp("com.example.notes", "Notes", 3, "android.permission.INTERNET", "android.permission.READ_CONTACTS");
        Device.installApp("com.example.weather", "Weather", 12, "android.permission.INTERNET", "android.permission.ACCESS_FINE_LOCATION");
        Device.installApp("com.example.messenger", "Messenger", 40, "android.permission.INTERNET", "android.permission.READ_SMS",
                "android.permission.SEND_SMS", "android.permission.READ_CONTACTS", "android.permission.CAMERA");
        Device.startJobService(JobService.class);

        // ACTION_MAIN with CATEGORY_LAUNCHER is the intent the home screen sends, so MainActivity
        // takes the same path as a tap on its icon.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // The condition is always true; the call is made for whatever waitFor does before it
        // returns, ahead of reading the screen.
        Device.waitFor(() -> true);

        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        printTexts(screen);

        // The bitmap takes the decor view's laid-out size; native graphics mode is what makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden view hides its whole subtree, so the recursion stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            // A WebView has no TextView children, so its text comes from the HTML last given to
            // loadData. Tags become spaces and runs of whitespace become one space, e.g.
            // "<p>Hi</p>\n<b>you</b>" gives "Hi you".
            String html = shadowOf((WebView) view).getLastLoadData().data;
            System.out.println("  " + html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
