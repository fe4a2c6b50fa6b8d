/*
 * Starts the launcher activity in Robolectric with native graphics on a 360x640 dp xhdpi screen,
 * waits about five seconds while running the main looper, then prints the visible view tree with
 * each TextView's text and saves the drawn window as a PNG. The show test runs these steps in
 * order; print walks the tree recursively.
 */
package com.calmetra.etxtbook;

import android.app.Activity;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shows the launcher, lets the first tab load from the server, prints the views and texts and
 * writes target/screen.png. Run by Launch, not by Surefire.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenDump {
    @Test
    public void show() throws Exception {
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        // Each of the 50 rounds sleeps 100 ms of real time and then runs what is queued on the
        // main looper, so results posted from background threads reach the views within about five
        // seconds.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // The bitmap takes the laid-out size of the decor view; at xhdpi (2x), 360 dp becomes 720
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder is created when missing; the PNG goes into it at quality 100, a value
        // the lossless PNG format does not use.
        new File("target").mkdirs();
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("wrote target/screen.png");
    }

    private static void print(View v, String indent) {
        // A view that is INVISIBLE or GONE is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE) return;
        // Any TextView subclass, such as a Button or EditText, also gets its text printed in
        // quotes after the class name.
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Each level of depth adds two spaces of indent.
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
