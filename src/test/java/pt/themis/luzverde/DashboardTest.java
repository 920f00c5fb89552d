/*
 * Robolectric tests that start the app against a local server fed with JSON built by data,
 * installation, place and reading, then check which screen opens (MainActivity, MainActivityPrd or
 * InformationActivity) and what it shows. Helpers read gauge values and units, text colours,
 * background colours and the alert on top. The reload tests stop m_server, then either serve new
 * data or leave the server stopped so the error path runs. Launcher.waitLoads or Launcher.follow
 * are used after actions that load in the background.
 */
package pt.themis.luzverde;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Launcher;
import standin.OperatorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard, through MainActivity and the screens it opens, over HTTP to the server stand-in. */
public class DashboardTest extends ScreenTestBase {

    // ---- the stand-in's data, kept tiny: device dev-1 owns every installation given; energy sells at 0.2 euro/kWh

    static String data(String latestVersion, String... installations) {
        // Collects each installation's Basedados value with its quotes kept, so that device dev-1
        // lists every installation given. installation("CASA", …) contributes "CASA".
        List<String> dbs = new ArrayList<>();
        Matcher m = Pattern.compile("\"Basedados\":(\"\\w+\")").matcher(String.join(",", installations));
        while (m.find()) dbs.add(m.group(1));
        // 24 hourly entries: every hour is tariff type Full, and both markets have a flat price of
        // 0.05.
        String hours = String.join(",", Collections.nCopies(24, "\"Full\"")), prices = String.join(",", Collections.nCopies(24, "0.05"));
        // With no installations, both the device's list and the installations array are empty.
        return "{\"latestVersion\":\"" + latestVersion + "\","
                + "\"devices\":[{\"id\":\"dev-1\",\"validated\":true,\"installations\":[" + String.join(",", dbs) + "]}],"
                + "\"tariff\":{\"hourTypes\":[" + hours + "],\"purchasePrice\":{\"Full\":0.2},\"salePrice\":0.2},"
                + "\"omie\":{\"ES\":[" + prices + "],\"PT\":[" + prices + "]},\"readingRule\":{\"days\":1},"
                + "\"installations\":[" + String.join(",", installations) + "]}";
    }

    /** An installation named as its database, gauges 0 to 10 kW; more: further fields, each ending in a comma. */
    static String installation(String db, String more, String... places) {
        // more is pasted as it is, just before "places", so it must end in a comma or the JSON
        // breaks.
        return "{\"Nome\":\"" + db + "\",\"Basedados\":\"" + db + "\",\"company\":\"Coop " + db + "\","
                + "\"ranges\":{\"min\":0,\"max\":10,\"unit\":\"kW\"}," + more + "\"places\":[" + String.join(",", places) + "]}";
    }

    /** A place that meters everything. */
    static String place(int id, String name, String... readings) {
        return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"hasBuy\":true,\"hasConsumption\":true,\"hasProduction\":true,"
                + "\"hasSale\":true,\"readings\":[" + String.join(",", readings) + "]}";
    }

    /** A reading in kW, so many minutes ago. */
    static String reading(int minutesAgo, double production, double consumption) {
        // Doubles are written with Java's toString, for example 239.4 or 0.0.
        return "{\"minutesAgo\":" + minutesAgo + ",\"production\":" + production + ",\"consumption\":" + consumption + "}";
    }

    static GaugeView gauge(Activity screen, int id) {
        return (GaugeView) screen.findViewById(id);
    }

    /** The alert showing on top (the wait dialog aside), or null. */
    static AlertDialog notice() {
        // Walks from the most recent dialog backwards. ProgressDialog extends AlertDialog, so it
        // has to be excluded by name.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog))
                return (AlertDialog) shown.get(i);
        return null;
    }

    static String noticeText() {
        // Returns null when no alert is showing.
        return notice() == null ? null : shadowOf(notice()).getMessage().toString();
    }

    static int background(Activity screen, int id) {
        // Assumes the view's background is a plain ColorDrawable; any other drawable fails the
        // cast.
        return ((ColorDrawable) screen.findViewById(id).getBackground()).getColor();
    }

    static int textColour(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getCurrentTextColor();
    }

    /** The minute of the reading made so many minutes before now, as the dashboard writes it. */
    static String minute(int minutesAgo) {
        // Uses the default time zone and the same minute pattern that is compared with the
        // last-update text.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
    }

    @Test
    public void startShowsTheReadingsOfTheOnlyInstallation() throws Exception {
        // 6 minutes ago 239.4 kW all sold, now 0.6 kW made and 2 kW used: 60 kWh made today, 59.85 kWh sold
        serve(data("1.0", installation("CASA", "\"showColors\":true,", place(1, "Casa", reading(6, 239.4, 0), reading(5, 0.6, 2.0)))));
        // Taken before start, and compared with a second value taken afterwards, so the test
        // passes even if the minute changes during start.
        String before = minute(5);

        Activity screen = start();

        assertEquals(MainActivity.class, screen.getClass());
        // The production of 0.6 kW is expected as 600 with unit W, while consumption 2 stays in
        // kW.
        assertEquals(600f, gauge(screen, R.id.sgProduction).getSpeed(), 0.01);
        assertEquals("W", gauge(screen, R.id.sgProduction).getUnitOfMeasurement());
        assertEquals(2f, gauge(screen, R.id.sgConsumption).getSpeed(), 0.01);
        assertEquals("kW", gauge(screen, R.id.sgConsumption).getUnitOfMeasurement());
        // Purchase is consumption minus production: 2 − 0.6 = 1.4.
        assertEquals(1.4f, gauge(screen, R.id.sgBuy).getSpeed(), 0.01);
        // 59.85 kWh sold at 0.2 €/kWh gives 11.97.
        assertEquals("11.97 € hoje", text(screen, R.id.revenueToday));
        assertEquals("60.00 kWh hoje", text(screen, R.id.outputToday));
        // 60 kWh gives 24.0, which matches 0.4 per kWh, the same rate as the panel test's 1 kWh
        // giving 0.4.
        assertEquals("24.0", text(screen, R.id.co2));
        assertEquals("1", text(screen, R.id.arvores));
        assertEquals("Coop CASA", text(screen, R.id.tvCompany));
        assertEquals("dev-1", text(screen, R.id.deviceid));
        String shown = text(screen, R.id.tvLastUpdate);
        assertTrue(shown, shown.equals(screen.getString(R.string.MSG_LASTUPDATE, before)) || shown.equals(screen.getString(R.string.MSG_LASTUPDATE, minute(5))));
        assertEquals(screen.getColor(R.color.light_green_A200), background(screen, R.id.tvLastUpdate));
        assertNull(notice());
        // production is 30% of consumption
        assertEquals(Color.YELLOW, textColour(screen, R.id.tvProd));
    }

    @Test
    public void oldReadingsAreMarkedRedAndWithoutColoursTheGaugesStayGreen() throws Exception {
        // The only reading is 20 minutes old, and showColors is off.
        serve(data("1.0", installation("CASA", "\"showColors\":false,", place(1, "Casa", reading(20, 0.1, 2.0)))));

        Activity screen = start();

        assertEquals(screen.getColor(R.color.red), background(screen, R.id.tvLastUpdate));
        assertEquals(screen.getString(R.string.MSG_NOTUPDATED), noticeText());
        // With colours off, the production text stays green, even though production is only 5% of
        // consumption here.
        assertEquals(Color.GREEN, textColour(screen, R.id.tvProd));
    }

    @Test
    public void choosingAnotherPlaceShowsItsReadings() throws Exception {
        serve(data("1.0", installation("CASA", "", place(1, "Casa", reading(5, 0.5, 0.5)), place(2, "Oficina", reading(5, 3.0, 2.0)))));
        Activity screen = start();
        Spinner places = screen.findViewById(R.id.places);
        // The spinner is shown because the installation has two places.
        assertEquals(View.VISIBLE, places.getVisibility());

        places.setSelection(1);
        // The place change loads in the background; the test waits before reading the gauges.
        Launcher.waitLoads();

        assertEquals(3f, gauge(screen, R.id.sgProduction).getSpeed(), 0.01);
        assertEquals(2f, gauge(screen, R.id.sgConsumption).getSpeed(), 0.01);
    }

    @Test
    public void aTapOnTheLastUpdateLoadsAgain() throws Exception {
        serve(data("1.0", installation("CASA", "", place(1, "Casa", reading(5, 0.5, 0.5)))));
        Activity screen = start();
        // the readings change: the same data with new values, from a new stand-in
        m_server.stop();
        serve(data("1.0", installation("CASA", "", place(1, "Casa", reading(5, 2.5, 0.5)))));

        screen.findViewById(R.id.tvLastUpdate).performClick();
        Launcher.waitLoads();

        assertEquals(2.5f, gauge(screen, R.id.sgProduction).getSpeed(), 0.01);
        // The surplus is production minus consumption: 2.5 − 0.5 = 2.
        assertEquals(2f, gauge(screen, R.id.sgSurplus).getSpeed(), 0.01);
    }

    @Test
    public void aProductionPanelOpensItsOwnScreen() throws Exception {
        // Points at a real PNG next to the data file, so the logo decodes to a bitmap.
        String logo = OperatorServer.shippedDataFile().resolveSibling("logo.png").toString();
        serve(data("1.0", installation("ESCOLA", "\"productionPanel\":true,\"logo\":\"" + logo + "\",", place(1, "Telhado", reading(5, 4.0, 0)))));

        Activity screen = start();

        assertEquals(MainActivityPrd.class, screen.getClass());
        assertEquals("4.00 kW", text(screen, R.id.ppower));
        assertEquals("1.00 kWh", text(screen, R.id.ptotalpower));
        assertEquals("0.4", text(screen, R.id.pco2));
        assertEquals("0", text(screen, R.id.ptree));
        assertNotNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.logo)).getDrawable()).getBitmap());
    }

    @Test
    public void anUnreachableServerOpensTheInformationScreen() throws Exception {
        // Binds a free port and closes it at once, so connections to that port are refused.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Points both the API and the version check at the closed port.
        System.setProperty("luzverde.api", "http://127.0.0.1:" + closed + "/api/");
        System.setProperty("luzverde.version", "http://127.0.0.1:" + closed + "/update/version");

        Activity screen = start();

        assertEquals(InformationActivity.class, screen.getClass());
        assertEquals(screen.getString(R.string.ERR_INTERNALEXCEPTION), text(screen, R.id.tvWaitRegistration));
    }

    @Test
    public void aFailedReloadOpensTheInformationScreenOnBothScreens() throws Exception {
        serve(data("1.0", installation("CASA", "", place(1, "Casa", reading(5, 0.5, 0.5)))));
        Activity screen = start();
        m_server.stop();

        screen.findViewById(R.id.tvLastUpdate).performClick();

        // Moves on to the activity that the failed reload started.
        screen = Launcher.follow(screen);
        assertEquals(InformationActivity.class, screen.getClass());
        assertEquals(screen.getString(R.string.ERR_INTERNALEXCEPTION), text(screen, R.id.tvWaitRegistration));

        // the production panel's own reload
        App.instance = null;
        serve(data("1.0", installation("ESCOLA", "\"productionPanel\":true,", place(1, "Telhado", reading(5, 4.0, 0)))));
        Activity panel = start();
        m_server.stop();
        panel.findViewById(R.id.tvLastUpdate).performClick();
        Launcher.waitLoads();
        // The panel's reload is checked only by the intent it starts, not by a new activity.
        assertEquals(InformationActivity.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBackgroundCallHandsAnErrorAnswerToItsCallerOnceAndLeavesNoThreadBehind() throws Exception {
        // Data with no installations; only the REST call matters here.
        serve(data("1.0"));
        // Initialises the app before RESTClient is used outside an activity.
        App.getInstance().init(RuntimeEnvironment.getApplication());
        List<String> ended = new ArrayList<>();
        List<Thread> worker = new ArrayList<>();

        new AsyncJob() {
            @Override
            protected void doInBackground() {
                // A call to an unknown function is answered with 404, and the callback records its
                // result and status.
                RESTClient.doSyncCall("Unknown", (function, result, status, msg, obj) -> ended.add(result + " " + status));
                worker.add(Thread.currentThread());
            }
        }.run();
        while (worker.isEmpty()) Thread.sleep(10);
        worker.get(0).join(5000);

        // A single entry shows that the callback ran exactly once.
        assertEquals("[HttpError 404]", ended.toString());
        assertFalse(worker.get(0).isAlive());
    }

    @Test
    public void aNewerVersionIsAnnouncedAndItsButtonOpensTheUpdatePage() throws Exception {
        // A version string that differs from the app's own version, which triggers the update
        // notice.
        serve(data("1.2025.0101", installation("CASA", "", place(1, "Casa", reading(5, 1.0, 1.0)))));

        Activity screen = start();

        assertEquals(screen.getString(R.string.MSG_NOVAVERSAO), noticeText());
        notice().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted on the main looper by the button, which includes starting the VIEW
        // intent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void theSameVersionIsNotAnnounced() throws Exception {
        // Serving the app's own version name means no update notice is shown.
        serve(data(BuildConfig.VERSION_NAME, installation("CASA", "", place(1, "Casa", reading(5, 1.0, 1.0)))));

        start();

        assertNull(notice());
    }
}
