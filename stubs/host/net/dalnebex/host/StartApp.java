// Host program for the README start command (stands in for the phone that runs the app). It brings up the
// API server stand-in (stubs/server) on this machine, switches the app to it with the app's own config
// broadcast, starts AdpocketApp and the launcher activity as Android would (Robolectric), lets them run,
// then prints the activity showing with its visible texts and saves a PNG of the screen.
// Not a test: surefire's default run (**/*Test.java) leaves it out. Run it with
//   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
// Settings: -Dstart.seconds=N (how long the app runs, default 20), -Dstart.autoTime=off (the phone's
// automatic date and time switched off), -Dstart.png=FILE (default <buildDir>/start-screen.png).
package net.dalnebex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.dalnebex.ServerTestRunner;
import net.dalnebex.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(StartApp.Phone.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** The phone: its settings (automatic date and time) are in place before Android creates the app. */
    public static class Phone extends ServerTestRunner {
        public Phone(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
            int autoTime = "off".equals(System.getProperty("start.autoTime")) ? 0 : 1;
            Class<?> global = sandbox.bootstrappedClass(android.provider.Settings.Global.class);
            Class<?> resolver = sandbox.bootstrappedClass(android.content.ContentResolver.class);
            Method putInt = global.getMethod("putInt", resolver, String.class, int.class);
            putInt.invoke(null, null, "auto_time", autoTime);
            putInt.invoke(null, null, "auto_time_zone", autoTime);
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }
    }

    @Test
    public void run() throws Exception {
        StubServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("app: " + app.getClass().getName());

        // the app's own config broadcast, as `am broadcast -a net.dalnebex.adpocket.app.config --ez testServer true`
        Intent config = new Intent("net.dalnebex.adpocket.app.config").setPackage(app.getPackageName());
        config.putExtra("testServer", true);
        app.sendBroadcast(config);
        shadowOf(Looper.getMainLooper()).idle();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> current = start(launch);

        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 20) * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                ResolveInfo target = app.getPackageManager().resolveActivity(next, 0);
                if (target == null || !app.getPackageName().equals(target.activityInfo.packageName)) {
                    System.out.println("started outside the app: " + next);
                    continue;
                }
                current.pause().stop();
                current = start(next);
            }
        }

        Activity activity = current.get();
        System.out.println("activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View dialogView = null;
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            dialogView = dialog.getWindow().getDecorView();
            printTexts(dialogView);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        savePng(screen, dialogView);
    }

    private static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("start: " + type.getName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void savePng(View screen, View dialog) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null) {
            canvas.drawColor(0x99000000);
            canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        File file = new File(System.getProperty("start.png", System.getProperty("buildDir", "target") + "/start-screen.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
