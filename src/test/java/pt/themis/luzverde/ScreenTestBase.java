package pt.themis.luzverde;

import android.app.Activity;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Launcher;
import standin.OperatorServer;

/**
 * Starts each test with a fresh App, the server stand-in on its own data (when the test gives it)
 * and a device id; the screens run through the launcher's host part.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    protected OperatorServer m_server = null;

    @Before
    public void freshApp() {
        App.instance = null;
        Launcher.setDeviceId("dev-1");
    }

    @After
    public void stopServer() {
        if (m_server != null) m_server.stop();
    }

    /** Starts the server stand-in on the given data (JSON text). */
    protected void serve(String json) throws Exception {
        Path file = Files.createTempFile("data", ".json");
        Files.writeString(file, json);
        m_server = Launcher.serve(file);
    }

    /** Launches MainActivity as the device does and returns the screen on top once the loads end. */
    protected Activity start() throws Exception {
        return Launcher.follow(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
