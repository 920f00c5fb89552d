// Stand-in for the Android device that hosts the app, doing the host's part and no more: it starts
// the operator's server stand-in with the shipped data, points the app at it, gives the device its
// id, launches the manifest's launcher activity under Robolectric, starts each screen that the app
// asks for, lets the loads finish, prints the texts that the screen shows and saves a PNG of it.
// Run: mvn -q test-compile exec:exec [-Ddevice=ID] [-Dtap=VIEW_ID], VIEW_ID a view that the user taps
// once the first screen shows (viewDetails opens the history).

package standin;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pt.themis.luzverde.GaugeView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

public class Launcher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Device.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Device {
        @Test
        public void start() throws Exception {
            OperatorServer server = serve(Paths.get("stubs/server/data.json"));
            try {
                setDeviceId(System.getProperty("device", "dev-demo-0001"));
                Activity screen = follow(Robolectric.buildActivity(launcherActivity()).setup().get());
                String tap = System.getProperty("tap", "");
                if (!tap.isEmpty()) {
                    screen.findViewById(screen.getResources().getIdentifier(tap, "id", screen.getPackageName())).performClick();
                    screen = follow(screen);
                }
                System.out.println("Screen: " + screen.getClass().getSimpleName());
                printTexts(screen.getWindow().getDecorView());
                for (Dialog dialog : ShadowDialog.getShownDialogs())
                    if (dialog.isShowing() && !(dialog instanceof ProgressDialog))
                        printTexts(dialog.getWindow().getDecorView());
                System.out.println("Picture: " + savePicture(screen.getWindow().getDecorView(), Paths.get("target/screen.png")));
            } finally {
                server.stop();
            }
        }
    }

    /** Starts the server stand-in on a free port and points the app's addresses at it. */
    public static OperatorServer serve(Path data) throws Exception {
        OperatorServer server = new OperatorServer(data);
        server.start(0);
        String base = "http://127.0.0.1:" + server.getPort();
        System.setProperty("luzverde.api", base + "/api/");
        System.setProperty("luzverde.version", base + "/update/version");
        return server;
    }

    /** The device's id, which Android gives the app as Settings.Secure.ANDROID_ID. */
    public static void setDeviceId(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** The activity that the manifest names as the launcher. */
    static Class<? extends Activity> launcherActivity() throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        return Class.forName(name).asSubclass(Activity.class);
    }

    /** Runs the main looper until no progress dialog shows: the app's background loads have ended. */
    public static void waitLoads() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (Dialog dialog : ShadowDialog.getShownDialogs())
                busy |= dialog instanceof ProgressDialog && dialog.isShowing();
            if (!busy)
                return;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new IllegalStateException("the app's load did not end");
    }

    /** Waits for the loads, then starts each screen that the app asked for; returns the screen on top. */
    public static Activity follow(Activity screen) throws Exception {
        waitLoads();
        Intent next = shadowOf(screen).getNextStartedActivity();
        while (next != null && next.getComponent() != null) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            waitLoads();
            next = shadowOf(screen).getNextStartedActivity();
        }
        return screen;
    }

    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof GaugeView)
            System.out.println("  " + ((GaugeView) view).getSpeed() + " " + ((GaugeView) view).getUnitOfMeasurement());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }

    static Path savePicture(View view, Path file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file.toFile())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.toAbsolutePath();
    }
}
