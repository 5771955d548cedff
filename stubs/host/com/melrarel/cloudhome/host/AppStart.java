// Host part, not the app's: starts the backend replacement on 127.0.0.1 and the app in Robolectric
// (there is no device here). SplashActivity is launched as the launcher does; each screen the app
// then starts by itself is followed; the screen shown last (with its dialog, if one is up) has its
// visible texts printed and is written as a PNG.
// Run: tools/start.sh [screenshot.png]
package com.melrarel.cloudhome.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrarel.cloudhome.activity.login.SplashActivity;
import com.melrarel.cloudhome.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class AppStart {
    public static void main(String[] args) throws Exception {
        // The launcher runs in Robolectric's class loader: the path goes over as a system property.
        System.setProperty("start.screenshot", args.length > 0 ? args[0] : "target/start.png");
        StubServer server = new StubServer().start(StubServer.DEFAULT_PORT);
        System.out.println("Backend replacement on http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/");
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launcher {
        @Test
        public void launch() throws Exception {
            Intent intent = new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
            Activity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
            settle();
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                activity = Robolectric.buildActivity(type, next).setup().get();
                settle();
            }
            View screen = activity.getWindow().getDecorView();
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            print(screen);
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog:");
                print(dialog.getWindow().getDecorView());
            }
            int width = screen.getWidth(), height = screen.getHeight();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            screen.draw(canvas);
            if (dialog != null && dialog.isShowing()) {
                View top = dialog.getWindow().getDecorView();
                canvas.translate((width - top.getWidth()) / 2f, (height - top.getHeight()) / 2f);
                top.draw(canvas);
            }
            String screenshot = System.getProperty("start.screenshot");
            try (FileOutputStream out = new FileOutputStream(screenshot)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + screenshot);
        }

        private static void settle() throws InterruptedException {
            for (int i = 0; i < 50; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
        }

        private static void print(View root) {
            List<String> texts = new ArrayList<>();
            collect(root, texts);
            for (String text : texts) System.out.println("  " + text);
        }

        private static void collect(View view, List<String> texts) {
            if (!view.isShown()) return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
            }
        }
    }
}
