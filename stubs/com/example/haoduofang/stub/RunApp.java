// The run command (README): starts the stand-in server, launches the app's MainActivity under Robolectric (the host),
// lets the main looper run while replies arrive, prints the texts on screen and writes target/screenshots/run-main.png (and run-top.png for a screen
// MainActivity opened on top of itself, such as the privacy policy at a first start).
// Not a test: surefire runs it only when named (-Dtest=RunApp).
package com.example.haoduofang.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    @Test
    public void run() throws Exception {
        StubServer.start();
        try (ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup()) {
            long end = System.currentTimeMillis() + Long.getLong("run.seconds", 8) * 1000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                Thread.sleep(50);
            }
            show(app.get(), "run-main.png");
            // a screen MainActivity opened on top of itself (the privacy policy at a first start), as the phone shows it
            Intent next = shadowOf(app.get()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Activity top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                show(top, "run-top.png");
            }
        } finally {
            StubServer.stop();
        }
    }

    private static void show(Activity activity, String png) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder out = new StringBuilder("---- on screen: " + activity.getClass().getSimpleName() + " ----\n");
        texts(root, out);
        System.out.println(out);
        TestSupport.screenshot(root, png);
        System.out.println("screenshot: target/screenshots/" + png);
    }

    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
        }
    }
}
