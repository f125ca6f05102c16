/*
 * Runs the app once with the shadowed Visualizer playing a tone and reports what it shows on
 * standard output. The tone comes from the system property tone and is set before launch. A
 * welcome screen queued at launch is built by hand, printed and closed. The bar surface then draws
 * into a 1080×720 bitmap for a while. After that, the main screen's texts, its last toast, the
 * renderer and the bar heights are printed, and the bitmap is written as a PNG.
 */
package ru.dorvovio.dgvisualizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see README): launches the app from its launcher entry, plays a tone to the
 * system Visualizer, prints what the screens show and saves the bars as target/screen.png.
 * Not a test: Surefire's default run leaves it out; `-Dtest=Start` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ToneVisualizer.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Host.ToneVisualizer.toneHz = Double.parseDouble(System.getProperty("tone", "440"));
        Activity main = Host.launch(true).get();
        // Runs posted main-thread work so a screen started during launch is queued before it is
        // looked for.
        ShadowLooper.idleMainLooper();

        // Robolectric only records started activities, so the welcome screen is built here from
        // the class named in the intent's component; null means nothing was started.
        Intent welcome = shadowOf(main).getNextStartedActivity();
        if (welcome != null) {
            Activity info = Robolectric.buildActivity(
                    Class.forName(welcome.getComponent().getClassName()).asSubclass(Activity.class), welcome)
                    .setup().get();
            print("Welcome screen", info.getWindow().getDecorView());
            info.finish();
        }

        ViewGroup bars = main.findViewById(R.id.main_activity__visualizer);
        SurfaceView view = (SurfaceView) bars.getChildAt(0);
        Host.BitmapHolder holder = Host.showSurface(view, 1080, 720);
        // The bars are drawn while real time passes, so the test sleeps; -Dmillis overrides the
        // 1500 ms, and an absent or unparsable value falls back to it.
        Thread.sleep(Long.getLong("millis", 1500));
        ShadowLooper.idleMainLooper();

        print("Main screen", main.getWindow().getDecorView());
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("renderer: " + view.getClass().getSimpleName() + ", tone " + Host.ToneVisualizer.toneHz + " Hz");
        // Row 2 of the animator's grid holds one rectangle per bar, measured against the 720 px
        // height given above.
        Rect[] rects = ((MainActivity) main).visualizer.animator.rectGrid[2];
        StringBuilder heights = new StringBuilder("bar heights (px of 720):");
        for (Rect r : rects) {
            heights.append(' ').append(r.height());
        }
        System.out.println(heights);
        Bitmap shot;
        // The copy is taken under the bitmap's monitor, so compressing works on a private
        // snapshot.
        synchronized (holder.bitmap) {
            shot = holder.bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("bars saved to " + png.getAbsolutePath());
    }

    private static void print(String title, View root) {
        System.out.println("== " + title + " ==");
        printTexts(root);
    }

    /**
     * Depth-first walk: a view that is not VISIBLE hides its whole subtree, and empty texts are
     * skipped. Buttons extend TextView, so their labels print too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
