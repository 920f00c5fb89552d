/*
 * Shows a searchable pick list in a dialog, with all data and row drawing supplied by a
 * SelectGetValues callback that must be set before the view is created. The adapter fetches the
 * list when it is built and again when the search button is pressed, passing the current search
 * text. Tapping a row passes the matching object to applySelect and closes the dialog. The
 * fragment and its inner adapter share m_list, so both read whatever the last fetch returned.
 */
package pt.themis.luzverde;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedList;

public class dlgSelecao extends ThemisDialog implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * getList returns the rows for a search string, getId gives a row's item id, drawItem fills a
     * row's two text views, and applySelect receives the chosen object.
     */
    public interface SelectGetValues {
        LinkedList getList(String pesquisa);
        long getId(Object object);
        void drawItem(TextView txtCode, TextView txtDescription, Object object);
        void applySelect(Object object);
    }

    private LinkedList m_list = null;
    private View m_view = null;
    private EditText m_etSearch = null;
    private ListView m_lvRegistos = null;
    private AdapterSelect m_adapter = null;
    private SelectGetValues m_iValues = null;
    /**
     * Last tapped row, -1 until a row is chosen; set just before the dialog closes.
     */
    private int m_position = -1;

    public void setGetValues(SelectGetValues vals)
    {
        m_iValues = vals;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_view = inflater.inflate(R.layout.dlgselecao, null);
        m_view.setBackgroundColor(App.getColor(R.color.colorBackDlg));
        getDialog().setTitle(getString(R.string.TSelection));

        m_etSearch = m_view.findViewById(R.id.etSearch);
        m_lvRegistos = m_view.findViewById(R.id.listItems);
        m_lvRegistos.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        // Must follow the lookup of m_etSearch, because the adapter's constructor reads the search
        // text and calls m_iValues at once, so setGetValues has to be called before the dialog is
        // shown.
        m_adapter = new AdapterSelect();
        m_lvRegistos.setAdapter(m_adapter);
        m_lvRegistos.setEmptyView(m_view.findViewById(R.id.emptySelect));
        m_lvRegistos.setOnItemClickListener(this);

        Button btnSearch = m_view.findViewById(R.id.btnPesquisar);
        btnSearch.setOnClickListener(this);

        Button btnClose = m_view.findViewById(R.id.btnFechar);
        btnClose.setOnClickListener(this);

        return m_view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only clicks on a row whose root view has the rowSelecao id are taken; any other click
        // does nothing.
        if (view.getId() == R.id.rowSelecao) {
            m_lvRegistos.setItemChecked(position, true);
            m_position = position;
            // The object is looked up by position in m_list; an out-of-range position hands null
            // to applySelect.
            m_iValues.applySelect(getItem(position));
            dismiss();
        }
    }

    private Object getItem(int position)
    {
        if (m_list == null)
            return null;
        if (m_list != null && position >=0 && position < m_list.size())
            return m_list.get(position);
        return null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnPesquisar:
                // The list is fetched again with the current search text before the view is told
                // to redraw, since the redraw reads the new count and rows.
                m_adapter.getList();
                m_adapter.notifyDataSetChanged();
                break;
            case R.id.btnFechar:
                this.dismiss();
                break;
        }
    }

    /*------------------------------------------------------------ AdapterSelect -----------------------------*/
    class AdapterSelect extends BaseAdapter {
        public AdapterSelect() {
            getList();
        }

        public void getList() {
            m_list =  m_iValues.getList(m_etSearch.getText().toString());
        }
        @Override
        public int getCount() {
            if (m_list == null)
                return 0;
            return m_list.size();
        }

        @Override
        public Object getItem(int position) {
            if (m_list == null)
                return null;
            if (m_list != null && position >=0 && position < m_list.size())
                return m_list.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            // With no callback, or a position outside m_list, the id is 0.
            if (m_iValues == null)
                return 0;
            if (m_list != null && position >=0 && position < m_list.size())
                return m_iValues.getId(m_list.get(position));
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder;
            // Rows are inflated once and reused through convertView; the ViewHolder kept in the
            // tag holds the two text views, so findViewById runs only for new rows.
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) App.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.row_selecao, parent, false);
                holder = new ViewHolder();
                holder.tvCd = row.findViewById(R.id.codigo);
                holder.tvDs = row.findViewById(R.id.descricao);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            // drawItem gets null when the position is outside m_list.
            if (m_iValues != null && holder != null)
                m_iValues.drawItem(holder.tvCd, holder.tvDs, getItem(position));
            return row;
        }

        /*------------------------------------------------------------ ViewHolder -----------------------------*/
        class ViewHolder {
            TextView tvCd;
            TextView tvDs;
        }
    }
}
