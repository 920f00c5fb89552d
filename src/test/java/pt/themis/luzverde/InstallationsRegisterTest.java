/*
 * Drives MainActivity and the screens it starts through Robolectric activity controllers, against
 * server data built with DashboardTest's helpers. open and pick replay the lifecycle order a
 * device uses when one screen covers another and when a list finishes back to the screen below it.
 * Both wait on Launcher's loads after each switch. The tests cover filtering and choosing an
 * installation, going from a production panel to a dashboard, and the registration form's failure,
 * success and pending states.
 */
package pt.themis.luzverde;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.themis.luzverde.DashboardTest.data;
import static pt.themis.luzverde.DashboardTest.gauge;
import static pt.themis.luzverde.DashboardTest.installation;
import static pt.themis.luzverde.DashboardTest.place;
import static pt.themis.luzverde.DashboardTest.reading;

/** Choosing an installation and registering a device, through the screens MainActivity opens. */
public class InstallationsRegisterTest extends ScreenTestBase {

    /** Starts the screen that the given one asked for, in a device's order of calls. */
    private static ActivityController<? extends Activity> open(ActivityController<? extends Activity> from) throws Exception {
        // getNextStartedActivity consumes the recorded intent, so each call takes the next screen
        // its caller started. The caller must have started one, or next is null here.
        Intent next = shadowOf(from.get()).getNextStartedActivity();
        // This follows device order: the old screen pauses, setup() creates, starts and resumes
        // the new one, and only then does the old one stop.
        from.pause();
        // The class comes from the intent's component, so any requested activity opens, and the
        // intent is passed so the new screen receives it.
        ActivityController<? extends Activity> to = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        from.stop();
        // Waits for the loads the new screen began, so callers assert on loaded data.
        Launcher.waitLoads();
        return to;
    }

    /** Picks an installation by its name from the list, which goes back to the screen below it. */
    private static void pick(ActivityController<? extends Activity> list, ActivityController<? extends Activity> below, String name) throws Exception {
        ListView items = list.get().findViewById(R.id.listItems);
        // getPosition searches the adapter's current, possibly filtered, contents, and the name
        // must be there. The click then passes that position as both position and id.
        int position = ((ArrayAdapter<String>) items.getAdapter()).getPosition(name);
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        // Choosing an item must finish the list, which the lifecycle steps below assume.
        assertTrue(list.get().isFinishing());
        list.pause();
        // The screen below restarts and resumes before the finished list is stopped and destroyed,
        // as on a device.
        below.restart().resume();
        list.stop().destroy();
        Launcher.waitLoads();
    }

    @Test
    public void aDeviceWithTwoInstallationsChoosesOneFromTheList() throws Exception {
        // Two installations, each with one place and one reading. ARMAZEM's reading has 7.0, which
        // the gauge must show after it is picked.
        serve(data("1.0", installation("ESCOLA", "", place(1, "Escola", reading(5, 3.0, 1.0))),
                installation("ARMAZEM", "", place(2, "Armazem", reading(5, 7.0, 4.0)))));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Launcher.waitLoads();
        // With two installations, MainActivity starts the list instead of choosing an installation
        // itself.
        ActivityController<? extends Activity> list = open(main);
        assertEquals(InstalationsActivity.class, list.get().getClass());
        ListView items = list.get().findViewById(R.id.listItems);
        assertEquals(2, items.getAdapter().getCount());

        Toolbar toolbar = list.get().findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery("arm", false);
        assertEquals(1, items.getAdapter().getCount());
        pick(list, main, "ARMAZEM");

        assertEquals(7f, gauge(main.get(), R.id.sgProduction).getSpeed(), 0.01);
        // The company text puts "Coop " before the chosen installation's name.
        assertEquals("Coop ARMAZEM", text(main.get(), R.id.tvCompany));
        // With two installations the select button is shown, and tapping it asks for the list
        // again.
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.select).getVisibility());
        main.get().findViewById(R.id.select).performClick();
        assertEquals(InstalationsActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fromAProductionPanelAnotherInstallationOpensTheDashboard() throws Exception {
        // The productionPanel flag is inserted into ESCOLA's JSON, so picking ESCOLA makes main
        // open MainActivityPrd.
        serve(data("1.0", installation("ESCOLA", "\"productionPanel\":true,", place(1, "Escola", reading(5, 3.0, 1.0))),
                installation("ARMAZEM", "", place(2, "Armazem", reading(5, 7.0, 4.0)))));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Launcher.waitLoads();
        ActivityController<? extends Activity> list = open(main);
        pick(list, main, "ESCOLA");
        // Takes the screen main started after the pick.
        ActivityController<? extends Activity> panel = open(main);
        assertEquals(MainActivityPrd.class, panel.get().getClass());

        panel.get().findViewById(R.id.select).performClick();
        // The panel's select button starts the list, and picking ARMAZEM returns to the panel
        // rather than to main.
        pick(open(panel), panel, "ARMAZEM");

        // the panel hands the plain installation to a new dashboard, which must not end the process
        assertEquals(MainActivity.class.getName(), shadowOf(panel.get()).peekNextStartedActivity().getComponent().getClassName());
        // The peek above leaves the intent recorded, so open(panel) below can still take it.
        // exitApp is checked between the two.
        assertFalse(App.getInstance().exitApp());
        Activity dashboard = open(panel).get();
        // The new dashboard shows ARMAZEM's reading of 7.0.
        assertEquals(7f, gauge(dashboard, R.id.sgProduction).getSpeed(), 0.01);
    }

    /** Fills the registration form and sends it; returns the text the snackbar shows. */
    private static String register(Activity screen, String name) throws Exception {
        ((EditText) screen.findViewById(R.id.name)).setText(name);
        ((EditText) screen.findViewById(R.id.DPC)).setText("PT0002000012345678AB");
        ((EditText) screen.findViewById(R.id.vat)).setText("123456789");
        ((EditText) screen.findViewById(R.id.email)).setText("ana@example.com");
        // The click sends the form. waitLoads lets the request finish so the snackbar holds its
        // result.
        screen.findViewById(R.id.send).performClick();
        Launcher.waitLoads();
        // The snackbar lives in the window's decor view, so it is found by walking that tree for
        // the design library's id.
        return ((TextView) find(screen.getWindow().getDecorView(), android.support.design.R.id.snackbar_text)).getText().toString();
    }

    private static View find(View view, int id) {
        // Depth-first: checks the view itself, then each child in order, and stops at the first
        // match. Returns null if no view has the id.
        View found = view.getId() == id ? view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            found = find(((ViewGroup) view).getChildAt(i), id);
        return found;
    }

    @Test
    public void anUnknownDeviceRegistersAndThenWaitsForValidation() throws Exception {
        // Data with no installations. The device id replaces the base class's dev-1 with one the
        // launch sends to the registration form.
        serve(data("1.0"));
        Launcher.setDeviceId("dev-new");

        Activity screen = start();
        assertEquals(RegisterActivity.class, screen.getClass());
        // An empty name fails, and the snackbar joins ERR_OPERATIONFAILED, a blank line and the
        // reason.
        assertEquals(screen.getString(R.string.ERR_OPERATIONFAILED) + "\n\nThe name (Nome) is empty", register(screen, ""));

        // the form sends once: the user starts the app again (a new process)
        App.instance = null;
        screen = start();
        assertEquals(screen.getString(R.string.MSG_REGISTEROK), register(screen, "Ana Silva"));
        // The server holds the registration under the device id, with the entered name in its Nome
        // field.
        assertEquals("Ana Silva", m_server.registration("dev-new").get("Nome").getAsString());

        // A third launch for the same device, now registered, lands on InformationActivity with
        // the pending message.
        App.instance = null;
        screen = start();
        assertEquals(InformationActivity.class, screen.getClass());
        assertEquals(screen.getString(R.string.MSG_REGPENDING), text(screen, R.id.tvWaitRegistration));
    }
}
