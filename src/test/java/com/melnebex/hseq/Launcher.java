/*
 * Walks the start-up chain and asserts nothing. Each pass opens an intent: first the one from
 * TestApp.launch, then whatever the previous screen started. It lets the main looper and
 * background work run for about a second, prints the visible text tree and renders the decor view
 * to a PNG. The loop ends when a screen starts nothing.
 */
package com.melnebex.hseq;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import no.melnebex.utils.AppConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the app under Robolectric: a tap on the launcher icon, the splash screen's time,
 * then each screen that the app opens, printed and saved as target/screen-N.png.
 * Run: mvn test -Dtest=Launcher (-Dserver=URL, by default the server on this machine)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        // touch is false, so the splash screen leaves on its own timer rather than after a tap.
        Intent intent = TestApp.launch(new Intent(), System.getProperty("server", AppConfiguration.DEFAULT_SERVER_URL), false);
        for (int screen = 1; intent != null; screen++) {
            Activity activity = TestApp.open(intent);
            // About a second of real time, in 50 idle-and-sleep rounds, for posted work to land
            // before the capture.
            for (int i = 0; i < 50; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("== Screen " + screen + ": " + activity.getClass().getSimpleName());
            print(root);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen-" + screen + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Null when this screen started nothing, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /**
     * Depth-first: any TextView subclass, such as an EditText or Button, prints its text, or its
     * hint in brackets when the text is empty. A view that is not VISIBLE hides its whole subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
