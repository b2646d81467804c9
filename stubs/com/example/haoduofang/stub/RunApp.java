// The run command (README): starts the stand-in server, launches the app's MainActivity under Robolectric (the host),
// lets the main looper run while replies arrive, prints the texts on screen and writes target/screenshots/run-main.png.
// Not a test: surefire runs it only when named (-Dtest=RunApp).
package com.example.haoduofang.stub;

import static org.robolectric.Shadows.shadowOf;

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
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            View root = app.get().getWindow().getDecorView();
            StringBuilder out = new StringBuilder("---- on screen ----\n");
            texts(root, out);
            System.out.println(out);
            TestSupport.screenshot(root, "run-main.png");
            System.out.println("screenshot: target/screenshots/run-main.png");
        } finally {
            StubServer.stop();
        }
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
