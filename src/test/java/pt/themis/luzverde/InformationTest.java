/*
 * Checks that when Robolectric's connectivity manager reports no active network, launching the app
 * ends on InformationActivity, which shows the ERR_NONET text in its wait-registration view.
 */
package pt.themis.luzverde;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class InformationTest extends ScreenTestBase {

    @Test
    public void withoutNetworkTheInformationScreenSaysSo() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is done before start(), so the launch already sees no active network.
        shadowOf(cm).setActiveNetworkInfo(null);

        Activity screen = start();

        assertEquals(InformationActivity.class, screen.getClass());
        assertEquals(screen.getString(R.string.ERR_NONET), text(screen, R.id.tvWaitRegistration));
    }
}
