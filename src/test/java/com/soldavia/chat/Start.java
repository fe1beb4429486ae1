/*
 * Walks the app's launch path in Robolectric and records where it ends. Starting from the launcher
 * intent, each loop turn builds the named activity through its lifecycle, runs the main looper,
 * and follows whatever activity that one started next. The last activity built is drawn to a PNG,
 * and its visible texts are printed by a recursive walk of its views.
 */
package com.soldavia.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, its host here (README): the manifest's application and launcher activity, then each
 * activity the app goes on to, the main looper run until the screen settles; the last screen is saved as
 * target/start-screen.png and its visible texts are printed. Run by name only (mvn test -Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = SoldaviaApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Activity activity = null;
        // At most five activities are followed, so screens that keep starting one another cannot
        // loop for ever; a null intent ends the walk.
        for (int hops = 0; intent != null && hops < 5; hops++) {
            ComponentName component = intent.getComponent();
            Class<? extends Activity> type;
            try {
                type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                // A class the test classpath can't load stops the walk, and the screen of the last
                // activity built is still saved.
                System.out.println("not in the build yet (pom.xml excludes, README): " + component.getClassName());
                break;
            }
            System.out.println("activity: " + type.getName());
            activity = Robolectric.buildActivity(type, intent).setup().get();
            // Lets messages posted with delays of up to five seconds run before the next start is
            // read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // Takes and removes the next start this activity recorded; null when it started none.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        if (activity == null) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        // Sized to the decor view that setup laid out: the class's 360 by 640 dp screen at xhdpi's
        // factor of 2 is 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View view) {
        // An INVISIBLE or GONE view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
