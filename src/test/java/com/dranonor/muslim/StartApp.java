/*
 * Drives a whole launch inside one Robolectric test method. It starts a StandInServer over
 * stubs/data and rewrites each server setting to the same path on that server. It then builds the
 * launcher activity, waits for the data step and builds whichever activity the launcher starts
 * next. The visible text of both screens is printed by a depth-first walk, and the home screen is
 * drawn into a bitmap and written as a PNG. The server is stopped in finally even when a step
 * throws.
 */
package com.dranonor.muslim;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranonor.muslim.util.ServerSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The start: runs the app the way Robolectric hosts it. Starts the stand-in server and points the
 * server settings at it, launches the manifest's launcher activity, waits for the data step,
 * follows into the home screen, prints the text it shows and saves its picture as
 * target/home.png. Not a test (the suite skips it); run it with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 picks a free port, so runs do not clash over a fixed one.
        StandInServer server = StandInServer.start(0, new File("stubs/data"));
        try {
            // Pairs of a setting key and an address; only the address's path is used below.
            String[][] servers = {{ServerSettings.QURAN_AUDIO, "http://everyayah.com/data/"},
                    {ServerSettings.ADHAN, "http://praytimes.org/audio/adhan/"},
                    {ServerSettings.TRANSLATION, "http://files.example/download/quran/translation/"},
                    {ServerSettings.GOOGLE_PLACES, "https://maps.googleapis.com/maps/api/place/nearbysearch/json"},
                    {ServerSettings.FOURSQUARE, "https://api.foursquare.com/v2/venues/search"},
                    {ServerSettings.FEEDBACK, "http://feedback.example/muslim/feedback"}};
            android.content.SharedPreferences.Editor editor =
                    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
            for (String[] entry : servers) {
                // The host is swapped for the local server while the path is kept, so each
                // service's requests reach the local server under the same path.
                editor.putString(entry[0], server.url(new URL(entry[1]).getPath()));
            }
            // commit writes synchronously, so the settings are stored before the launcher activity
            // reads them.
            editor.commit();

            // Resolving MAIN with LAUNCHER through the package manager finds whatever activity the
            // manifest marks as the entry point; get(0) throws if none resolves.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launch, 0).get(0);
            Class<? extends Activity> launcherClass =
                    Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
            Activity splash = Robolectric.buildActivity(launcherClass, launch).setup().get();
            System.out.println("Launcher " + launcherClass.getName() + " shows:");
            print(splash.getWindow().getDecorView());
            // The data step is polled with no deadline, so a step that never finishes keeps this
            // loop running.
            while (!MuslimApp.isDataReady()) {
                Thread.sleep(20);
            }
            Intent next = null;
            // Advances the main looper half a second at a time, up to 40 times (20 seconds of
            // looper time), until the launcher has started its next activity.
            for (int i = 0; i < 40 && next == null; i++) {
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                next = shadowOf(splash).getNextStartedActivity();
            }
            Class<? extends Activity> homeClass =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity home = Robolectric.buildActivity(homeClass, next).setup().get();
            // A second of looper time lets work the home screen posted during setup run before its
            // text is read.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            System.out.println("Home screen " + homeClass.getName() + " shows:");
            View decor = home.getWindow().getDecorView();
            print(decor);
            // The bitmap matches the laid-out decor size; native graphics mode makes the draw
            // produce real pixels.
            Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(picture));
            File png = new File("target/home.png");
            FileOutputStream out = new FileOutputStream(png);
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Picture saved: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Skips any view that is not shown together with its whole subtree, prints each TextView with
     * non-empty text indented by two spaces, and recurses into groups in child order.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
