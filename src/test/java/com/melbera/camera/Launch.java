/*
 * Runs the app headless under Robolectric with native graphics: a sample store server is started,
 * the launcher activity is built, and each activity it starts is built in turn from that intent
 * until one starts no more. The main looper is then advanced in steps while background threads get
 * real time, and the last screen's visible texts are printed and its decor view is drawn into a
 * PNG.
 */
package com.melbera.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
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

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import storeserver.StoreServer;

import static defaultpackage.StoreDataManagerTest.serveSampleStore;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: starts the store server stand-in on a free port and points the app at it, opens the
 * manifest's launcher activity (or the one named by -Dactivity) and the screens it opens, lets
 * their loads arrive, prints the texts of the visible views and writes the window to
 * target/screen.png.
 * Run: mvn -B test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false [-Dactivity=class]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        StoreServer server = serveSampleStore();
        Activity activity = Robolectric.buildActivity(launcherClass()).setup().get();
        // Runs the tasks already posted to the main looper, so starts queued during creation are
        // recorded before nextScreen looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        Activity shown = activity;
        Intent next = nextScreen(activity);
        while (next != null) {
            System.out.println("started: " + next.getComponent().getClassName());
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            next = nextScreen(shown);
        }
        // Each round moves the looper clock 50 ms and sleeps 20 ms of real time, about 5 s
        // simulated and 2 s real in all, so worker threads can post their results and the main
        // looper then runs them.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        System.out.println("screen: " + shown.getClass().getName());
        View decor = shown.getWindow().getDecorView();
        printTexts(decor);
        // Bitmap.createBitmap rejects a zero width or height, so a decor view that was never laid
        // out still gives a 1x1 picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("picture: " + out.getAbsolutePath());
        server.stop();
    }

    /** The screen the activity opened, if any (intents naming no class, such as reports, are passed over). */
    private static Intent nextScreen(Activity activity) {
        Intent next;
        // Intents without a component are drained one by one; the loop stops at the first intent
        // naming a class, or at null when none is left.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() == null) {
        }
        return next;
    }

    private static Class<? extends Activity> launcherClass() throws ClassNotFoundException {
        String name = System.getProperty("activity");
        if (name == null || name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(main, 0);
            // Takes the first match; if the manifest declares no launcher activity, the list is
            // empty and get(0) throws.
            name = found.get(0).activityInfo.name;
        }
        return Class.forName(name).asSubclass(Activity.class);
    }

    private static void printTexts(View view) {
        // A hidden or gone view ends the walk for its whole subtree, whatever its children's own
        // visibility.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextView subclasses, so their texts print too; empty texts
        // are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
