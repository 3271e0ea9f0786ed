/*
 * Runs the app's startup path under Robolectric and captures the first screen it routes to.
 * start() calls StandIns.start() before any activity exists, builds the launcher activity, and
 * drains the main looper so its routing can run. It then rebuilds whichever activity the launcher
 * started from the recorded intent and passes it to screenshot. screenshot lays the window out at
 * a fixed 480x800 pixels, renders it to a PNG, and writes the activity's class name followed by
 * the visible texts that texts() collects depth-first.
 */
package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the stand-ins, then the app as Android would — the
 * Application, then the launcher activity — lets it route, and writes what shows to
 * target/screen.png and target/screen.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        StandIns.start();
        // setup() drives the launcher through create, start and resume, so routing code in those
        // callbacks has already run.
        Activity launcher = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // Advancing the main looper lets posted or delayed work run; without it no intent may be
        // recorded yet, and next.getComponent() would throw.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The class comes from the intent's component, so whichever screen the launcher chose is
        // built, and passing the intent keeps its extras; visible() attaches the window so it can
        // be drawn.
        Activity shown = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().visible().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        screenshot(shown, "target/screen");
    }

    /** Draws the activity's window to NAME.png and lists its visible texts in NAME.txt. */
    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force the decor view to 480x800 whatever it asks for; measure and layout
        // must come before draw, or the views have zero size and nothing is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(name + ".png")) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter(name + ".txt")) {
            out.println(activity.getClass().getName());
            texts(root, out);
        }
    }

    private static void texts(View view, PrintWriter out) {
        // Returning here skips the whole subtree, so text inside an INVISIBLE or GONE parent is
        // never listed.
        if (view.getVisibility() != View.VISIBLE) return;
        // Subclasses of TextView, such as Button and EditText, are listed too; empty texts are
        // skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order after their parent, so the file reads top-down
            // in view-tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
