/*
 * Lets the user pick an installation from a searchable list and makes its database the active one.
 * onStart and the search box both call aplicarFiltro, which rebuilds m_items from App's
 * installation names; atualizarDados then binds m_items to the list view. A tap maps the shown
 * name back to an installation, sets the database and leaves the screen.
 */
package pt.themis.luzverde;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public class InstalationsActivity extends AppCompatActivity
        implements AdapterView.OnItemClickListener{

    private ListView m_listView = null;
    /**
     * Names currently shown. Positions here match the list view rows, which onItemClick relies on.
     */
    final List<String> m_items = new LinkedList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instalations);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Toolbar com botao de retroceder
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getTitle());
        }

        m_listView = findViewById(R.id.listItems);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears the exit flag and shows the full, unfiltered list each time the screen becomes
        // visible.
        App.getInstance().setExitApp(false);
        aplicarFiltro("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_procurar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean res = super.onPrepareOptionsMenu(menu);
        if (res) {
            MenuItem searchItem = menu.findItem(R.id.search);
            SearchView searchView = (SearchView) searchItem.getActionView();

            searchView.setQueryHint(getResources().getString(R.string.procurar));

            // Both typing and submitting refilter, so the list updates on every keystroke.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                public boolean onQueryTextChange(String newText) {
                    aplicarFiltro(newText);
                    return true;
                }

                public boolean onQueryTextSubmit(String query) {
                    aplicarFiltro(query);
                    return true;
                }
            });
        }
        return res;
    }

    private void aplicarFiltro(String filtro) {

        m_items.clear();
        // Quoting makes the typed text match literally, so characters such as . or ( are not read
        // as regex; "ab" matches any name containing "AB".
        Pattern pattern = Pattern.compile(Pattern.quote(filtro), Pattern.CASE_INSENSITIVE);
        List<Instalation> inst = App.getInstance().getInstalations();
        for (Instalation it : inst) {
            // An empty filter shows every name; otherwise each name containing the text in any
            // case is kept.
            if (filtro.isEmpty() || pattern.matcher(it.Nome).find()) {
                m_items.add(it.getNome());
            }
        }
        atualizarDados();
    }

    protected void atualizarDados() {
        // Add items to adapter
        m_listView.setEmptyView(findViewById(R.id.empty));
        // A new adapter is built on every refresh, and getView forces white text on each row.
        m_listView.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, m_items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                int color = App.getColor(R.color.white);
                textView.setTextColor(color);
                return textView;
            }
        });
        m_listView.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The name is matched exactly, case included, and the first installation with that name
        // wins if names repeat. The screen closes only after a match.
        String it = m_items.get(position);
        List<Instalation> inst = App.getInstance().getInstalations();
        for (Instalation ig : inst) {
            if (it.equals(ig.Nome)) {
                App.setDatabase(ig.Basedados);
                super.onBackPressed();
                break;
            }
        }
    }
}
