/*
 * A manual tool for looking at one screen rather than checking it. It picks an activity and
 * optional intent data from system properties, launches it under native graphics, and advances
 * both real and looper time. It then renders the window and each still-showing dialog to PNG files
 * and prints their visible texts. save and print each work on any view tree, so the window and the
 * dialogs share them.
 */
package se.tg3.startclock;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts one screen in Robolectric, as the README says (not part of the normal test run):
 * mvn -q test -Dtest=ScreenRunner -Dactivity=MainActivity [-Ddata=uri] [-Dqualifiers=land]
 * It lets the main looper run a few seconds, saves target/screens/<activity>.png and prints the
 * texts that the screen and its dialogs show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenRunner {

    @Test
    public void run() throws Exception {
        // Qualifiers are set before the activity is built so its resources resolve for them; an
        // empty string keeps Robolectric's default configuration.
        RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", ""));
        String name = System.getProperty("activity", "MainActivity");
        // A name without a dot is treated as a class in the app package; an unknown name stops the
        // run with ClassNotFoundException.
        Class<?> type = Class.forName(name.contains(".") ? name : "se.tg3.startclock." + name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        String data = System.getProperty("data");
        if (data != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(data));
        }
        // The cast is unchecked, so a class that is not an Activity fails only when Robolectric
        // tries to create it.
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<Activity>) type, intent).setup().get();
        // Real time for background threads, fake time for the clock.
        for (int i = 0; i < 30; i++) {
            // Thirty rounds of 100 ms give about 3 s on both clocks. Sleeping first means work
            // that background threads post is already queued when the looper idles.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        save(activity.getWindow().getDecorView(), new File(dir, type.getSimpleName() + ".png"));
        System.out.println("== " + type.getSimpleName());
        print(activity.getWindow().getDecorView());
        // n counts only dialogs that are still showing, so headers and file names stay
        // consecutive. The first such dialog prints "dialog 0" and saves "-dialog0.png", and only
        // after that does n become 1.
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog " + n);
                print(dialog.getWindow().getDecorView());
                save(dialog.getWindow().getDecorView(), new File(dir, type.getSimpleName() + "-dialog" + n++ + ".png"));
            }
        }
    }

    private static void save(View view, File file) throws Exception {
        int width = view.getResources().getDisplayMetrics().widthPixels;
        int height = view.getResources().getDisplayMetrics().heightPixels;
        // The width is the full screen width, while the height is at most the screen height, so a
        // short dialog yields a short image.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Bitmap.createBitmap rejects a zero width or height, so an empty measurement still gives
        // a 1×1 image. PNG is lossless, so the quality argument of 100 is ignored.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }

    private static void print(View view) {
        // Any view that is not VISIBLE (INVISIBLE or GONE) is skipped along with all its children.
        // Empty texts are also left out, and the output follows child order depth first.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
