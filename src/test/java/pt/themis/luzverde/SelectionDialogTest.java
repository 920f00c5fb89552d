/*
 * Tests the selection dialog dlgSelecao with a small caller, Names, which supplies the list, ids
 * and row text and records every search and pick. Each test shows the dialog over an
 * InformationActivity with a fresh App. It drains the main looper after each action, so posted
 * work such as showing, searching and dismissing has run before the asserts. One test searches,
 * taps a row and checks that the item reaches the caller and the dialog is gone. The other closes
 * the dialog without picking.
 */
package pt.themis.luzverde;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs under Robolectric directly instead of through ScreenTestBase, so no server or device id is
 * set.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectionDialogTest {
    /** The caller's part: a small list of names, filtered by the search text. */
    static class Names implements dlgSelecao.SelectGetValues {
        /**
         * Indexes in all serve as both ids and codes; Porto, for example, is 1.
         */
        final List<String> all = Arrays.asList("Lisboa", "Porto", "Braga");
        final List<String> searches = new ArrayList<>();
        final List<Object> picked = new ArrayList<>();

        public LinkedList getList(String pesquisa) {
            searches.add(pesquisa);
            LinkedList<String> out = new LinkedList<>();
            // Case-insensitive substring match, so an empty search keeps all three names and a
            // null search would throw.
            for (String s : all) if (s.toLowerCase().contains(pesquisa.toLowerCase())) out.add(s);
            return out;
        }
        /**
         * indexOf gives -1 for an object that is not in all.
         */
        public long getId(Object object) { return all.indexOf(object); }
        public void drawItem(TextView txtCode, TextView txtDescription, Object object) {
            // Porto's row reads "1" and "City Porto", which rowText joins as "1 City Porto".
            txtCode.setText(String.valueOf(all.indexOf(object)));
            txtDescription.setText("City " + object);
        }
        public void applySelect(Object object) { picked.add(object); }
    }

    private Names names;
    private dlgSelecao dlg;

    @Before
    public void showDialog() {
        // Clears the App singleton and initialises it with this activity's context before the
        // dialog needs it.
        App.instance = null;
        Activity activity = Robolectric.buildActivity(InformationActivity.class).setup().get();
        App.getInstance().init(activity.getApplicationContext());
        names = new Names();
        dlg = new dlgSelecao();
        dlg.setGetValues(names);
        // show() only commits a fragment transaction, and idle() runs it so the dialog exists.
        dlg.show(activity.getFragmentManager(), "select");
        idle();
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * After dismissal this may be null, which the closing asserts allow.
     */
    private Dialog dialog() { return dlg.getDialog(); }

    private String rowText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // Builds a new row view from the adapter instead of reading one already on screen.
        return ((TextView) row.findViewById(R.id.codigo)).getText() + " "
                + ((TextView) row.findViewById(R.id.descricao)).getText();
    }

    @Test
    public void searchingThenTappingARowHandsThatItemToTheCaller() {
        assertTrue(dialog().isShowing());
        ListView list = dialog().findViewById(R.id.listItems);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("1 City Porto", rowText(list, 1));

        ((TextView) dialog().findViewById(R.id.etSearch)).setText("or");
        // The search runs on the button, not while typing, and idle() lets the list refresh.
        dialog().findViewById(R.id.btnPesquisar).performClick();
        idle();
        assertEquals("or", names.searches.get(names.searches.size() - 1));
        // Read after the search, so this is whatever adapter the list now has.
        ListAdapter adapter = list.getAdapter();
        assertEquals(1, adapter.getCount());
        // Only Porto contains "or". Its code stays 1 because codes come from all, not from the
        // filtered position.
        assertEquals("1 City Porto", rowText(list, 0));

        View row = adapter.getView(0, null, list);
        list.performItemClick(row, 0, adapter.getItemId(0));
        idle();
        // The caller receives the list item object itself.
        assertEquals(Arrays.asList((Object) "Porto"), names.picked);
        assertFalse(dlg.isAdded());
        assertTrue(dialog() == null || !dialog().isShowing());
    }

    @Test
    public void theCloseButtonClosesWithoutPicking() {
        // Closing must dismiss the dialog without calling applySelect.
        dialog().findViewById(R.id.btnFechar).performClick();
        idle();
        assertFalse(dlg.isAdded());
        assertTrue(dialog() == null || !dialog().isShowing());
        assertTrue(names.picked.isEmpty());
    }
}
