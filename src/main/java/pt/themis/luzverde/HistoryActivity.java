/*
 * Shows an energy history screen: a tab strip over six fragments that chart or list data held in
 * the App singleton for one place, one period mode and one start date. A change of date, period,
 * place or chart switch goes through atualizarDados or onOptionsItemSelected, which write the
 * HistoryFilters start, clear the cached lists and call loadData. LoadData shows a progress dialog
 * and runs loadDataThread, whose synchronous REST calls refill what is missing; then updateData
 * redraws only the selected tab through onPageSelected. Each tab's refreshData rereads App state,
 * so it shows current data only after a load has finished.
 */
package pt.themis.luzverde;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Listens to page changes so the tab that comes into view is redrawn, and listens to clicks so
 * TabCarga's switches can trigger a redraw through onClick.
 */
public class HistoryActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Shown by LoadData.preExecute and hidden by its postExecute; onDestroy dismisses it.
     */
    ProgressDialog m_prgDialog = null;

    private Spinner m_places = null;
    /**
     * Position of the place last acted on. The spinner listener compares against it, so picking
     * the same place again does not reload. An initial selection callback at position 0 also does
     * nothing, because onStart already loads.
     */
    private int m_lastPlacePos = 0;

    /**
     * The tab fragments in pager order. Pager positions index this list in getItem, getPageTitle,
     * getSelectedPage and onPageSelected.
     */
    List<Fragment> m_lstPages = new LinkedList<>();

    ViewPager m_pager = null;
    SlidingTabLayout m_tabs = null;
    /**
     * Holds the start date as text. atualizarDados, onOptionsItemSelected and the date picker
     * parse it back with App.parseDate, so it must hold the same format that App.date2String
     * writes.
     */
    TextView m_tvData = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        App.getInstance().setExitApp(false);

        m_prgDialog = new ProgressDialog(this);
        m_prgDialog.setMessage(getString(R.string.wait));
        // With cancel turned off, the back key cannot close the dialog while a load runs; only
        // hide in postExecute or dismiss in onDestroy closes it.
        m_prgDialog.setCancelable(false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getTitle());
        }

        m_tvData = findViewById(R.id.tvData);

        m_pager = findViewById(R.id.pager);

        m_tabs = findViewById(R.id.tabs);
        // The tab strip gets this activity as its page listener and is bound to the pager below,
        // so page changes arrive here and reach onPageSelected.
        m_tabs.setSelectedIndicatorColors(Color.WHITE);
        m_tabs.setDistributeEvenly(true);
        m_tabs.setOnPageChangeListener(this);

        // Adding order fixes the tab order; getPageTitle and onPageSelected find each tab by its
        // type, not its index.
        m_lstPages.add(new TabCarga());
        m_lstPages.add(new TabGrafico());
        m_lstPages.add(new TabRelatorio());
        m_lstPages.add(new TabContagens());
        m_lstPages.add(new TabRendimentos());
        m_lstPages.add(new TabOMIE());
        // A recreated activity gets back the tabs that the fragment manager restored, and the
        // pager shows those (named by the pager's id and the position), not the new ones.
        for (int i = 0; i < m_lstPages.size(); i++) {
            Fragment f = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
            if (f != null) m_lstPages.set(i, f);
        }

        // The adapter is set only after the restore loop, so getItem hands out the restored
        // fragments rather than the fresh ones.
        m_pager.setAdapter(new PagerApater(getSupportFragmentManager()));
        m_tabs.setViewPager(m_pager);

        // Every new instance of this screen starts in Day mode, whatever mode App held before;
        // onStart then loads with it.
        App.getInstance().setMode(HistoryFilters.periodMode.Day);

        m_places = findViewById(R.id.places);

        m_places.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) view).setTextColor(Color.WHITE);

                // A reload happens only when the position really changed.
                if (m_lastPlacePos != position) {
                    m_lastPlacePos = position;
                    atualizarDados();
                }
            }

            // Falls back to the first place and reloads unless that place was already in use.
            public void onNothingSelected(AdapterView<?> parent) {
                if (m_lastPlacePos != 0) {
                    m_lastPlacePos = 0;
                    atualizarDados();
                }
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Holds the four period items; onPrepareOptionsMenu marks the active one.
        inflater.inflate(R.menu.menu_historico, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // Each period item sets the mode and breaks to the shared reload below; every other
            // item goes to the superclass unchanged.
            case R.id.dia:
                App.getInstance().setMode(HistoryFilters.periodMode.Day);
                break;

            case R.id.semana:
                App.getInstance().setMode(HistoryFilters.periodMode.Week);
                break;

            case R.id.mes:
                App.getInstance().setMode(HistoryFilters.periodMode.Month);
                break;

            case R.id.ano:
                App.getInstance().setMode(HistoryFilters.periodMode.Year);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        // Reads the date from the label, not from the filter, and sets it again under the new
        // mode, so the start is laid out anew for that period.
        App.getInstance().getHistoryFilter().setInicio(App.parseDate(m_tvData.getText().toString()), App.getInstance().getMode());
        // Empties the cached lists that the tabs read. loadDataThread fetches totals and histogram
        // again only when these lists are empty, so skipping the clear would leave the old
        // period's data on screen.
        App.getInstance().getTotalsType().clear();
        App.getInstance().getHistogram().clear();
        App.getInstance().getOMIE().clear();
        App.getInstance().getPeriodValues().clear();
        App.getInstance().getRevenueValues().clear();

        // Unlike atualizarDados, this path does not set the local id first; loadData does it
        // before the load starts.
        loadData();

        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, including after updateData calls
        // invalidateOptionsMenu, so the mark follows the mode after every load.
        HistoryFilters.periodMode p = App.getInstance().getMode();

        // Parallel arrays: ids[i] is the menu item for mode ps[i]. A new mode must be added to
        // both at the same index.
        int ids[] = {R.id.dia, R.id.semana, R.id.mes, R.id.ano};
        HistoryFilters.periodMode ps[] = {HistoryFilters.periodMode.Day,
                                            HistoryFilters.periodMode.Week,
                                            HistoryFilters.periodMode.Month,
                                            HistoryFilters.periodMode.Year};

        for (int i = 0; i < ids.length; i++) {
            if (p == ps[i]) {
                MenuItem item = menu.findItem(ids[i]);
                // Wraps the title so that underline and color span its full length.
                SpannableString spanString = new SpannableString(item.getTitle());
                spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
                spanString.setSpan(new ForegroundColorSpan(App.getColor(R.color.light_green_A200)), 0, spanString.length(), 0);
                item.setTitle(spanString);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onStart() {
        super.onStart();

        HistoryFilters hf = App.getInstance().getHistoryFilter();
        // Each time the screen becomes visible, whether on first start or on return, the label is
        // set back from the filter, so atualizarDados below parses the date the filter holds.
        m_tvData.setText(App.date2String(hf.getInicio()));

        // Places are listed before the load, so the spinner already has an adapter when
        // atualizarDados reads the selected place.
        listaLocais();
        atualizarDados();
    }

    protected void listaLocais() {
        // The spinner appears only when there are two or more places; with one place or none, the
        // id falls back as set in atualizarDados.
        if (App.getInstance().getPlaces().size() > 1) {
            m_places.setVisibility(View.VISIBLE);
        } else {
            m_places.setVisibility(View.GONE);
        }

        // The adapter is built once, and later onStart calls keep it and the user's selection. A
        // negative position from Place.getPosition is clamped to 0, the first entry.
        if (m_places.getAdapter() == null) {
            m_places.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, Place.getStringArray()));
            m_places.setSelection(Math.max(0, Place.getPosition(App.getLocalId())));
        }
    }

    /**
     * Shared reload for date, place and navigation changes. It keeps the current mode, moves the
     * filter start to the label's date, resolves the place, clears the cached lists and starts
     * loadData.
     */
    protected void atualizarDados() {
        HistoryFilters hf = App.getInstance().getHistoryFilter();
        hf.setInicio(App.parseDate(m_tvData.getText().toString()), App.getInstance().getMode());

        // Defaults to place id 0, and keeps that when the spinner has no adapter yet; otherwise
        // the selected name is mapped back to an id.
        App.setLocalId(0);
        if ((m_places != null) && (m_places.getAdapter() != null)) {
            App.setLocalId(Place.getId(m_places.getSelectedItem().toString()));
        }
        // Same five lists as in onOptionsItemSelected, cleared so the tabs do not mix data from
        // two filters.
        App.getInstance().getTotalsType().clear();
        App.getInstance().getHistogram().clear();
        App.getInstance().getOMIE().clear();
        App.getInstance().getPeriodValues().clear();
        App.getInstance().getRevenueValues().clear();

        loadData();
    }

    protected void onDestroy() {
        super.onDestroy();

        // Dismisses a dialog that may still be showing, so it is not left attached to the window
        // of a destroyed activity.
        if (m_prgDialog != null) {
            m_prgDialog.dismiss();
        }

    }

    /**
     * Click handler that opens a date picker set to the label's date; the date picked becomes the
     * new start.
     */
    @SuppressWarnings("deprecation")
    public void onData(View view) {
        if (m_tvData == null) {
            return;
        }

        // Sets the process-wide default locale to the one in the app's resources, so the picker
        // and any later formatting that uses the default locale follow the app's language.
        Locale.setDefault(getResources().getConfiguration().locale);
        final dlgDatePicker dlgd = new dlgDatePicker();
        // The callback writes the label before atualizarDados, because atualizarDados reads the
        // start date back from that label.
        dlgd.setStartValues(this, App.parseDate(m_tvData.getText().toString()), new dlgDatePicker.SetDate() {

            public void onSetDate(Calendar data) {
                m_tvData.setText(App.date2String(data.getTime()));
                atualizarDados();
            }

        });

        dlgd.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Returns null for an index outside the list, such as -1, so the instanceof checks in
     * onDataAnt and onDataSeg just see no report tab.
     */
    private Fragment getSelectedPage() {
        int idx = m_tabs.getSelectedPage();
        if ((idx < 0) || (idx >= m_lstPages.size())) {
            return null;
        } else {
            return m_lstPages.get(idx);
        }
    }

    /**
     * Moves one step back. On the weekly report tab the step is always 7 days, whatever the mode;
     * the other tabs let HistoryFilters.recuar decide the step.
     */
    public void onDataAnt(View view) {
        HistoryFilters hf = App.getInstance().getHistoryFilter();

        if (getSelectedPage() instanceof TabRelatorio) {
            hf.setInicio(App.addDays(hf.getInicio(), -7));
        } else {
            hf.recuar();
        }

        // The label is refreshed from the filter first, since atualizarDados parses it and sets
        // the start again with the mode.
        m_tvData.setText(App.date2String(hf.getInicio()));

        atualizarDados();
    }

    /**
     * Moves one step forward: 7 days on the weekly report tab, otherwise the step from
     * HistoryFilters.avancar; the label is then synced as in onDataAnt.
     */
    public void onDataSeg(View view) {
        HistoryFilters hf = App.getInstance().getHistoryFilter();

        if (getSelectedPage() instanceof TabRelatorio) {
            hf.setInicio(App.addDays(hf.getInicio(), 7));
        } else {
            hf.avancar();
        }

        m_tvData.setText(App.date2String(hf.getInicio()));

        atualizarDados();
    }

    /**
     * Runs after each load and after each switch click. It reports the last REST error as a toast,
     * has the menu marked again, rewrites the date label from the filter, and redraws only the
     * selected tab. Other tabs redraw when they are selected.
     */
    private void updateData() {
        // Shows one message: whatever RESTClient stored last, which after loadDataThread comes
        // from the WeekReport call.
        if (RESTClient.getLastResult() != RESTClient.HttpResults.Ok) {
            Toast.makeText(HistoryActivity.this, RESTClient.getLastErrorMsg(), Toast.LENGTH_LONG).show();
        }

        invalidateOptionsMenu();

        HistoryFilters hf = App.getInstance().getHistoryFilter();
        m_tvData.setText(App.date2String(hf.getInicio()));

        onPageSelected(m_tabs.getSelectedPage());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Dispatches by type, because the six tabs share no common type with refreshData. A new tab
     * needs a branch here and one in getPageTitle.
     */
    @Override
    public void onPageSelected(int position) {
        Fragment f = m_lstPages.get(position);

        if (f instanceof TabCarga) {
            ((TabCarga) f).refreshData();
        } else if (f instanceof TabGrafico) {
            ((TabGrafico) f).refreshData();
        } else if (f instanceof TabRelatorio) {
            ((TabRelatorio) f).refreshData();
        } else if (f instanceof TabContagens) {
            ((TabContagens) f).refreshData();
        } else if (f instanceof TabRendimentos) {
            ((TabRendimentos) f).refreshData();
        } else if (f instanceof TabOMIE) {
            ((TabOMIE) f).refreshData();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Serves the fixed fragment list. FragmentPagerAdapter keeps each fragment in the manager
     * under the "android:switcher:<pager id>:<position>" tag that onCreate looks up, and it calls
     * getItem only when no fragment with that tag exists.
     */
    class PagerApater extends FragmentPagerAdapter {

        public PagerApater(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are chosen by fragment type; an unknown type falls back to the app name.
            Fragment f = m_lstPages.get(position);

            if (f instanceof TabCarga) {
                return getString(R.string.ChargeDiagram);
            } else if (f instanceof TabGrafico) {
                return getString(R.string.Totals);
            } else if (f instanceof TabRelatorio) {
                return getString(R.string.WeekReport);
            } else if (f instanceof TabContagens) {
                return getString(R.string.Contagens);
            } else if (f instanceof TabRendimentos) {
                return getString(R.string.Rendimentos);
            } else if (f instanceof TabOMIE) {
                return getString(R.string.MercadoIberico);
            }

            return getString(R.string.app_name);
        }

        @Override
        public Fragment getItem(int position) {
            return m_lstPages.get(position);
        }

        @Override
        public int getCount() {
            return m_lstPages.size();
        }

    }

    /**
     * Charges tab. In Day mode it draws one filled line per hour series from App's histogram; in
     * other modes it draws grouped bars of per-day sums. Four switches choose the series, and
     * their clicks reach HistoryActivity.onClick, which redraws without loading again.
     */
    public static class TabCarga extends Fragment {

        LineChart m_chartLine = null;
        BarChart m_chartBar = null;
        SwitchCompat m_production = null;
        SwitchCompat m_consumption = null;
        SwitchCompat m_autoConsumption = null;
        SwitchCompat m_battery = null;

        /**
         * Maps each day to the bar index it was first seen at: the first new date gets 0, the next
         * 1, and so on. dadosPeriodo clears it on each draw, so indices start again from 0.
         */
        Map<Date, Float> m_dias = new HashMap<>();

        /**
         * Returns the index already stored or gives the next one. With {d1: 0, d2: 1}, a new d3
         * gets 2. Dates match by equals, so two dates a millisecond apart get separate indices.
         */
        private float getDayKey(Date d) {
            if (m_dias.containsKey(d)) {
                return m_dias.get(d);
            }

            float i = m_dias.keySet().size();

            m_dias.put(d, i);

            return i;
        }

        /**
         * Reverse lookup by linear scan, with exact float equality on the unboxed index. When
         * nothing matches, it returns the epoch Date(0), which the bar axis formatter then prints.
         */
        private Date getDayKey(float day) {
            for (Date d : m_dias.keySet()) {
                if (m_dias.get(d) == day) {
                    return d;
                }
            }

            return new Date(0);
        }

        /**
         * Linear search for the bar at a given x. A null result tells addEntry to create one.
         */
        private BarEntry getEntry(List<BarEntry> entries, float day) {
            for (int i = 0; i < entries.size(); i++) {
                BarEntry e = entries.get(i);
                if (e.getX() == day) {
                    return e;
                }
            }

            return null;
        }

        /**
         * Styles a line series: no circles, a 1px line and a fill at alpha 100 in the series
         * color, with its own highlight color.
         */
        private void prepareSet(LineDataSet set, int color, int hilight) {
            set.setAxisDependency(YAxis.AxisDependency.LEFT);
            set.setColor(color);
            set.setDrawCircles(false);
            set.setLineWidth(1f);
            set.setCircleRadius(0.0f);
            set.setFillAlpha(100);
            set.setDrawFilled(true);
            set.setFillColor(color);
            set.setHighLightColor(hilight);
            set.setDrawCircleHole(false);
            // The fill ends at the left axis minimum, read at draw time, so the area reaches the
            // bottom of the axis even when min is negative, as when a battery value is below zero.
            set.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return m_chartLine.getAxisLeft().getAxisMinimum();
                }
            });
        }

        /**
         * Bar overload: axis side, color and highlight color only, with none of the line fill
         * settings.
         */
        private void prepareSet(BarDataSet set, int color, int hilight) {
            set.setAxisDependency(YAxis.AxisDependency.LEFT);
            set.setColor(color);
            set.setHighLightColor(hilight);
        }

        /**
         * Builds the hourly line chart. Each enabled series adds one Entry per histogram row at x
         * = h.Hour, while min tracks the lowest y plotted, and the axes are then set for a 0 to 24
         * hour day.
         */
        private void dadosHora(Place p) {
            LineData data = new LineData();

            // Starts at 0, so the left axis never starts above zero; a reading of -150 lowers it
            // to -150.
            float min = 0;

            try {
                // Each switch gates its own series, and only where the place has that reading.
                boolean consumption = m_consumption.isChecked();
                boolean production = m_production.isChecked();
                boolean autoconsumption = m_autoConsumption.isChecked();

                if (p != null) {
                    // A series is drawn only if its switch is on and the place records that
                    // reading. The & here gives the same result as &&. When p is null, only the
                    // switches decide.
                    consumption = consumption & p.HasConsumption;
                    production = production & p.HasProduction;
                }

                List<Entry> entriesProd = new LinkedList<>();
                List<Entry> entriesCons = new LinkedList<>();
                List<Entry> entriesAuto = new LinkedList<>();
                List<Entry> entriesBateria = new LinkedList<>();

                List<Histogram> lstHistogram = App.getInstance().getHistogram();

                for (int i = 0; i < lstHistogram.size(); i++) {
                    Histogram h = lstHistogram.get(i);

                    if (consumption) {
                        entriesCons.add(new Entry(h.Hour, h.Consumption));
                        if (h.Consumption < min) {
                            min = h.Consumption;
                        }
                    }

                    if (production) {
                        entriesProd.add(new Entry(h.Hour, h.Production));
                        if (h.Production < min) {
                            min = h.Production;
                        }
                    }

                    if (autoconsumption) {
                        // Self-consumption is production minus energy sold, floored at 0.
                        // Production 800 and sold 300 give 500; sold 900 gives 0. So this series
                        // never lowers min.
                        float autocons = Math.max(0f, h.Production - h.Sold);
                        entriesAuto.add(new Entry(h.Hour, autocons));

                        if (autocons < min) {
                            min = autocons;
                        }
                    }

                    // The battery series also needs App.hasBattery, checked on each row, since the
                    // switch may stay on when there is no battery.
                    if (App.hasBattery() && m_battery.isChecked()) {
                        entriesBateria.add(new Entry(h.Hour, h.Battery));
                        if (h.Battery < min) {
                            min = h.Battery;
                        }
                    }
                }

                if (consumption) {
                    // An empty enabled series gets a single point at (0, 0), so its data set is
                    // never empty.
                    if (entriesCons.isEmpty()) {
                        entriesCons.add(new Entry(0, 0));
                    }

                    LineDataSet setCons = new LineDataSet(entriesCons, getString(R.string.CONSUMPTION));

                    prepareSet(setCons, App.getColor(R.color.red), App.getColor(R.color.orange));

                    data.addDataSet(setCons);
                }

                if (production) {
                    if (entriesProd.isEmpty()) {
                        entriesProd.add(new Entry(0, 0));
                    }

                    LineDataSet setProd = new LineDataSet(entriesProd, getString(R.string.PRODUCTION));

                    prepareSet(setProd, App.getColor(R.color.light_green_A200), App.getColor(R.color.darkgreen));

                    data.addDataSet(setProd);
                }

                if (autoconsumption) {
                    if (entriesAuto.isEmpty()) {
                        entriesAuto.add(new Entry(0, 0));
                    }

                    LineDataSet setAuto = new LineDataSet(entriesAuto, getString(R.string.AutoCons));

                    prepareSet(setAuto,  App.getColor(R.color.darkblue), App.getColor(R.color.blue));

                    data.addDataSet(setAuto);
                }

                // INVISIBLE, not GONE, keeps the switch's space in the row when there is no
                // battery.
                m_battery.setVisibility(App.hasBattery() ? View.VISIBLE : View.INVISIBLE);

                if (App.hasBattery() && m_battery.isChecked()) {
                    if (entriesBateria.isEmpty()) {
                        entriesBateria.add(new Entry(0, 0));
                    }

                    LineDataSet setBattery = new LineDataSet(entriesBateria, getString(R.string.BATTERY));

                    prepareSet(setBattery,  App.getColor(R.color.yellow), App.getColor(R.color.khaki));

                    data.addDataSet(setBattery);
                }

            } catch (Exception e) {
                // Any exception is logged, and the chart is still set with whatever series were
                // added before the failure.
                App.log("ERRO", "refreshData", "", e.getMessage());
            }

            data.setHighlightEnabled(true);
            data.setDrawValues(true);

            XAxis xAxis = m_chartLine.getXAxis();

            // The x axis spans 0 to 24 hours with a granularity of 0.25, that is 15 minutes.
            xAxis.setGranularity(0.25f);
            xAxis.setAxisMinimum(0f);
            xAxis.setAxisMaximum(24f);
            xAxis.setAxisLineColor(Color.WHITE);
            xAxis.setTextColor(Color.WHITE);

            // Turns a fractional hour into "HHhMM": 13.75 gives h = 13 and m = (int)(60 × 0.75) =
            // 45, so "13h45".
            xAxis.setValueFormatter((dColumn, axis) -> {
                int h = (int) Math.floor(dColumn);
                int m = (int) (60d * (dColumn - h));

                return String.format("%02dh%02d", h, m);
            });

            YAxis axisLeft = m_chartLine.getAxisLeft();

            axisLeft.setAxisLineColor(App.getColor(R.color.light_green_A200));
            axisLeft.setDrawAxisLine(true);
            // Sets the axis minimum to the lowest value plotted, which the fill formatter reads
            // back.
            axisLeft.setAxisMinimum(min);
            axisLeft.setDrawZeroLine(true);
            axisLeft.setDrawGridLines(true);
            axisLeft.setTextColor(Color.WHITE);
            axisLeft.setGridColor(Color.WHITE);

            // Only positive values get a label; zero and negatives are left blank. The value is
            // floored to two decimals before formatting: 1234.567 becomes 1234.56.
            axisLeft.setValueFormatter((value, axis) -> {
                if (value > 0) {
                    return App.formatPower(Math.floor(value * 100.0) / 100.0,"W");
                } else {
                    return "";
                }
            });

            m_chartLine.setData(data);
            // Clears any highlight left over from the previous data.
            m_chartLine.highlightValues(null);
            m_chartLine.animateY(500, Easing.EasingOption.EaseInOutCubic);

            // Data bounds are recomputed first, then the chart's axes, and only then is it
            // redrawn, so the new min and max are used.
            m_chartLine.getData().notifyDataChanged();
            m_chartLine.notifyDataSetChanged();
            m_chartLine.invalidate();
        }

        /**
         * Sums all rows of one day into a single bar. Two rows for the same date, with 100 and
         * 250, give one bar of 350 at that day's index.
         */
        private void addEntry(List<BarEntry> entries, Date day, float value) {
            float idx = getDayKey(day);

            BarEntry entry = getEntry(entries, idx);

            if (entry == null) {
                entries.add(new BarEntry(idx, value));
            } else {
                entry.setY(entry.getY() + value);
            }
        }

        /**
         * Builds the per-day bar chart. Rows are summed by day into one bar set per enabled
         * series, the sets are grouped side by side from the earliest day's index, and the axis
         * formatter maps grouped x positions back to dates.
         */
        private void dadosPeriodo(Place p) {
            BarData data = new BarData();

            // The extremes make the first row replace both bounds. If the histogram is empty,
            // dtStart keeps the Long.MAX_VALUE date.
            Date dtStart = new Date(Long.MAX_VALUE);
            Date dtEnd = new Date(Long.MIN_VALUE);

            // Restarts the day indices, so each draw numbers days from 0 in the order they appear
            // in the histogram.
            m_dias.clear();

            float min = 0;

            try {
                // The switches gate the bars as in dadosHora.
                boolean consumption = m_consumption.isChecked();
                boolean production = m_production.isChecked();
                boolean autoconsumption = m_autoConsumption.isChecked();

                if (p != null) {
                    consumption = consumption & p.HasConsumption;
                    production = production & p.HasProduction;
                }

                LinkedList<BarEntry> entriesProd = new LinkedList<>();
                LinkedList<BarEntry> entriesCons = new LinkedList<>();
                LinkedList<BarEntry> entriesAuto = new LinkedList<>();
                LinkedList<BarEntry> entriesBateria = new LinkedList<>();

                List<Histogram> lstHistogram = App.getInstance().getHistogram();

                for (int i = 0; i < lstHistogram.size(); i++) {
                    Histogram h = lstHistogram.get(i);

                    if (h.Day.before(dtStart)) {
                        dtStart = h.Day;
                    }

                    if (h.Day.after(dtEnd)) {
                        dtEnd = h.Day;
                    }

                    if (consumption) {
                        addEntry(entriesCons, h.Day, h.Consumption);
                        if (h.Consumption < min) {
                            min = h.Consumption;
                        }
                    }

                    if (production) {
                        addEntry(entriesProd, h.Day, h.Production);
                        if (h.Production < min) {
                            min = h.Production;
                        }
                    }

                    if (autoconsumption) {
                        float autocons = Math.max(0f, h.Production - h.Sold);
                        addEntry(entriesAuto, h.Day, autocons);

                        if (autocons < min) {
                            min = autocons;
                        }
                    }

                    if (App.hasBattery() && m_battery.isChecked()) {
                        addEntry(entriesBateria, h.Day, h.Battery);

                        if (h.Battery < min) {
                            min = h.Battery;
                        }
                    }
                }

                if (consumption) {
                    BarDataSet barCons = new BarDataSet(entriesCons, getString(R.string.CONSUMPTION));

                    prepareSet(barCons, App.getColor(R.color.red), App.getColor(R.color.orange));

                    data.addDataSet(barCons);
                }

                if (production) {
                    BarDataSet barProd = new BarDataSet(entriesProd, getString(R.string.PRODUCTION));

                    prepareSet(barProd, App.getColor(R.color.light_green_A200), App.getColor(R.color.green));

                    data.addDataSet(barProd);
                }

                if (autoconsumption) {
                    BarDataSet barAuto = new BarDataSet(entriesAuto, getString(R.string.AutoCons));

                    prepareSet(barAuto,  App.getColor(R.color.darkblue), App.getColor(R.color.blue));

                    data.addDataSet(barAuto);
                }

                m_battery.setVisibility(App.hasBattery() ? View.VISIBLE : View.INVISIBLE);

                if (App.hasBattery() && m_battery.isChecked()) {
                    BarDataSet barBattery = new BarDataSet(entriesBateria, getString(R.string.BATTERY));

                    prepareSet(barBattery,  App.getColor(R.color.yellow), App.getColor(R.color.khaki));

                    data.addDataSet(barBattery);
                }
            } catch (Exception e) {
                App.log("ERRO", "refreshData", "", e.getMessage());
            }

            // Number of days in the filter's period; it sets the x axis span below.
            float n = App.getInstance().getHistoryFilter().getDays();

            data.setValueTextSize(10f);
            data.setHighlightEnabled(true);
            data.setDrawValues(false);
            // Bar width 0.2, with the 0.1 group space and 0.1 bar space below, gives group width =
            // sets × (0.2 + 0.1) + 0.1. Three sets give 1.0, four give 1.3 and two give 0.7.
            data.setBarWidth(0.2f);

            XAxis xAxis = m_chartBar.getXAxis();

            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            // Together with the -45 degree labels, this keeps at most one label per day step.
            xAxis.setGranularity(1f); // only intervals of 1 day
            xAxis.setAxisLineColor(Color.WHITE);
            xAxis.setTextColor(Color.WHITE);
            xAxis.setGranularityEnabled(true);
            xAxis.setLabelRotationAngle(-45);

            // Index of the earliest day, which is 0 when the histogram is in ascending date order.
            // On an empty histogram, the Long.MAX_VALUE date is given index 0 here, since the map
            // was cleared.
            float mv1 = getDayKey(dtStart);

            xAxis.setAxisMinimum(mv1);
            // The axis spans n groups from mv1: 7 days with 3 series give 0 + 7 × 1.0 = 7.
            xAxis.setAxisMaximum(mv1 + n * data.getGroupWidth(0.1f, 0.1f));
            // Reverses the grouping to find a label. With mv1 = 0 and a group width of 1.3, x =
            // 2.6 gives floor(2.0) = 2, which is day index 2, shown as its date. Dividing by the
            // width is needed because groupBars shifts the entries off their whole-number day
            // indices.
            xAxis.setValueFormatter((value, axis) -> App.date2String(getDayKey((float) Math.floor((value - mv1) / data.getGroupWidth(0.1f, 0.1f)))));

            YAxis axisLeft = m_chartBar.getAxisLeft();

            axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            axisLeft.setTextColor(Color.WHITE);
            axisLeft.setDrawAxisLine(true);
            axisLeft.setDrawZeroLine(true);
            axisLeft.setAxisLineColor(Color.WHITE);
            axisLeft.setAxisMinimum(min);
            axisLeft.setDrawGridLines(true);
            axisLeft.setGridColor(Color.WHITE);

            axisLeft.setValueFormatter((value, axis) -> {
                if (value > 0) {
                    // Bar values are energy per day, so the label uses Wh rather than W.
                    return App.formatPower(value,"Wh");
                } else {
                    return "";
                }
            });

            m_chartBar.setData(data);
            // Clears any highlight from the previous data before the new bars are drawn.
            m_chartBar.highlightValues(null);
            m_chartBar.animateY(500, Easing.EasingOption.EaseInOutCubic);

            m_chartBar.getData().notifyDataChanged();

            // groupBars changes the x of each entry in the chart's data, so it must follow
            // setData. It starts the first group at mv1, with the same spaces used in the width
            // sums above.
            m_chartBar.groupBars(mv1, 0.1f, 0.1f);

            m_chartBar.notifyDataSetChanged();
            m_chartBar.invalidate();
        }

        /**
         * Redraws for the current place and mode. The three series switches are shown only when
         * the place has both production and consumption, which overrides the flags onCreateView
         * used. The chart calls run only after onCreateView has set m_chartLine. The place
         * returned is read with no null check.
         */
        public void refreshData() {
            Place p = Place.get(App.getLocalId());

            if (m_production != null) {
                m_production.setVisibility((p.HasProduction & p.HasConsumption) ? View.VISIBLE : View.GONE);
            }

            if (m_consumption != null) {
                m_consumption.setVisibility((p.HasProduction & p.HasConsumption) ? View.VISIBLE : View.GONE);
            }

            if (m_autoConsumption != null) {
                m_autoConsumption.setVisibility((p.HasProduction & p.HasConsumption) ? View.VISIBLE : View.GONE);
            }

            if (m_chartLine != null) {
                HistoryFilters.periodMode m = App.getInstance().getMode();

                // Day mode shows the hourly line chart; every other mode shows the per-day bars.
                m_chartLine.setVisibility((m == HistoryFilters.periodMode.Day) ? View.VISIBLE : View.GONE);
                m_chartBar.setVisibility((m == HistoryFilters.periodMode.Day) ? View.GONE : View.VISIBLE);

                if (m == HistoryFilters.periodMode.Day) {
                    dadosHora(p);
                } else {
                    dadosPeriodo(p);
                }

            }
        }

        /**
         * Builds the view. Series switches start on and battery starts off, and each sends its
         * clicks to the host, so the host must be a HistoryActivity. Both charts get markers and
         * legends, and then refreshData draws them.
         */
        public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_chargediagram, container, false);

            m_production = v.findViewById(R.id.production);
            m_production.setChecked(true);
            m_production.setOnClickListener(((HistoryActivity)getActivity()));

            m_autoConsumption = v.findViewById(R.id.autoconsumption);
            m_autoConsumption.setChecked(true);
            m_autoConsumption.setOnClickListener(((HistoryActivity)getActivity()));

            m_consumption = v.findViewById(R.id.consumption);
            m_consumption.setChecked(true);
            m_consumption.setOnClickListener(((HistoryActivity)getActivity()));

            m_battery = v.findViewById(R.id.battery);
            m_battery.setChecked(false);
            m_battery.setOnClickListener(((HistoryActivity)getActivity()));

            // Sets visibility from each place flag, but refreshData at the end of this method
            // replaces it with the both-flags rule for the three series switches.
            Place p = Place.get(App.getLocalId());

            m_production.setVisibility(p.HasProduction ? View.VISIBLE : View.GONE);
            m_consumption.setVisibility(p.HasConsumption ? View.VISIBLE : View.GONE);
            m_autoConsumption.setVisibility((p.HasProduction | p.HasConsumption) ? View.VISIBLE : View.GONE);

            // ---------------------

            m_chartLine = v.findViewById(R.id.chartLine);

            m_chartLine.setDrawBorders(true);
            m_chartLine.getDescription().setEnabled(false);
            m_chartLine.setPinchZoom(false);
            m_chartLine.setHighlightPerTapEnabled(true);

            m_chartBar = v.findViewById(R.id.chartBar);

            m_chartBar.setDrawBorders(true);
            m_chartBar.getDescription().setEnabled(false);
            m_chartBar.setPinchZoom(false);
            m_chartBar.setHighlightPerTapEnabled(true);

            // Marker for the line chart: values as power in W, kept inside the chart's bounds.
            ChartMarkerView mv = new ChartMarkerView(getActivity(), R.layout.radar_markerview);
            mv.Powermode = true;
            mv.Unit = "W";
            mv.setChartView(m_chartLine); // For bounds control
            mv.setBackgroundColor(Color.BLACK);
            m_chartLine.setMarker(mv);

            // On a tap, builds one highlight per data set at the tapped x, so all series are
            // marked together. A set with no point at that x leaves a null slot in the array.
            m_chartLine.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    int nDataSets = m_chartLine.getData().getDataSets().size();

                    Highlight[] highs = new Highlight[nDataSets];

                    for (int i = 0; i < nDataSets; i++) {
                        List<Entry> lst = ((LineDataSet) m_chartLine.getData().getDataSets().get(i)).getValues();

                        for (int k = 0; k < lst.size(); k++) {
                            Entry en = lst.get(k);
                            if (en.getX() == e.getX()) {
                                highs[i] = new Highlight(e.getX(), e.getY(), i);
                            }
                        }
                    }

                    m_chartLine.highlightValues(highs);

                }

                @Override
                public void onNothingSelected() {

                }
            });

            YAxis rightAxis = m_chartLine.getAxisRight();
            rightAxis.setEnabled(false);

            Legend leg = m_chartLine.getLegend();
            leg.setEnabled(true);

            // ------------------

            mv = new ChartMarkerView(getActivity(), R.layout.radar_markerview);
            mv.Powermode = true;
            mv.Unit = "Wh";
            mv.setChartView(m_chartBar); // For bounds control
            mv.setBackgroundColor(Color.BLACK);

            YAxis rightAxisBar = m_chartBar.getAxisRight();
            rightAxisBar.setEnabled(false);

            m_chartBar.setMarker(mv);
            leg = m_chartBar.getLegend();
            leg.setEnabled(true);
            leg.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);

            refreshData();

            return v;
        }
    }

    /**
     * Totals tab. Two donut charts split production and consumption across the four hour types
     * from TotalsType, with a Wh total above each; a chart's block is hidden when the place lacks
     * that reading.
     */
    public static class TabGrafico extends Fragment {

        private LinearLayout m_production;
        private LinearLayout m_consumption;

        private TextView m_totalProd = null;
        private TextView m_totalCons = null;

        private PieChart m_chartProd = null;
        private PieChart m_chartCons = null;
        /**
         * Text size in dp, changed to pixels with App.convertDpToPixel where it is used.
         */
        private final int FONT_SIZE =4 ;

        private LinkedList<PieEntry> m_entriesProd = new LinkedList<PieEntry>();
        private LinkedList<PieEntry> m_entriesCons = new LinkedList<PieEntry>();

        private LinkedList<Integer> m_colorsProd = new LinkedList<Integer>();
        private LinkedList<Integer> m_colorsCons = new LinkedList<Integer>();

        /**
         * Adds a slice only for values above 0.1, with the color added in the same step, so colors
         * stay in line with entries. A 0.05 Wh hour type gets no slice.
         */
        private void addValues(float val, String desc, int color, LinkedList<PieEntry> entries, LinkedList<Integer> colors) {

            if (val > 0.1) {
                colors.add(color);
                entries.add(new PieEntry(val, desc));
            }
        }

        /**
         * Rebuilds both pies from TotalsType. The blocks are shown or hidden with no null check,
         * so the view must exist before this runs; the charts themselves are guarded.
         */
        public void refreshData() {
            double prodTotal = 0;
            double consTotal = 0;

            Place p = Place.get(App.getLocalId());

            m_production.setVisibility(p.HasProduction ? View.VISIBLE : View.GONE);
            m_consumption.setVisibility(p.HasConsumption ? View.VISIBLE : View.GONE);

            if (m_chartProd != null) {

                if (m_entriesProd == null) {
                    m_entriesProd = new LinkedList<>();
                }
                m_entriesProd.clear();

                if (m_colorsProd == null) {
                    m_colorsProd = new LinkedList<>();
                }
                m_colorsProd.clear();

                if (p.HasProduction) {
                    addValues(TotalsType.getValuesByHourType(Record.RUSH, true), App.getString(R.string.Rush), ColorTemplate.COLORFUL_COLORS[0], m_entriesProd, m_colorsProd);
                    addValues(TotalsType.getValuesByHourType(Record.FULL, true), App.getString(R.string.Full), ColorTemplate.COLORFUL_COLORS[1], m_entriesProd, m_colorsProd);
                    addValues(TotalsType.getValuesByHourType(Record.EMPTY, true), App.getString(R.string.Empty), ColorTemplate.COLORFUL_COLORS[2], m_entriesProd, m_colorsProd);
                    addValues(TotalsType.getValuesByHourType(Record.SUPER_EMPTY, true), App.getString(R.string.SuperEmpty), ColorTemplate.COLORFUL_COLORS[3], m_entriesProd, m_colorsProd);

                    // The total sums all four hour types, including values too small for a slice:
                    // 500 + 0.05 gives 500.05.
                    prodTotal = TotalsType.getValuesByHourType(Record.RUSH, true) +
                            TotalsType.getValuesByHourType(Record.FULL, true) +
                            TotalsType.getValuesByHourType(Record.EMPTY, true) +
                            TotalsType.getValuesByHourType(Record.SUPER_EMPTY, true);
                }

                m_totalProd.setText(App.formatPower(prodTotal, "Wh"));

                // The set label is empty because initChart hides the legend.
                PieDataSet set = new PieDataSet(m_entriesProd, "");
                set.setDrawIcons(false);
                set.setSliceSpace(1f);
                set.setIconsOffset(new MPPointF(0, 40));
                set.setSelectionShift(5f);
                set.setColors(m_colorsProd);

                // The set and the data both get the same Wh formatter, so values print the same
                // whichever one the chart uses.
                set.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) -> {
                    return App.formatPower(value, "Wh");
                });

                PieData data = new PieData(set);
                data.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) -> {
                    return App.formatPower(value, "Wh");
                });

                data.setValueTextSize(App.convertDpToPixel(FONT_SIZE, getActivity()));
                data.setValueTextColor(Color.WHITE);

                m_chartProd.setData(data);
                m_chartProd.setDrawEntryLabels(true);
                m_chartProd.highlightValues(null);
                m_chartProd.animateY(500, Easing.EasingOption.EaseInOutCubic);
                m_chartProd.notifyDataSetChanged();
            }

            if (m_chartCons != null) {

                if (m_entriesCons == null) {
                    m_entriesCons = new LinkedList<>();
                }
                m_entriesCons.clear();

                if (m_colorsCons == null) {
                    m_colorsCons = new LinkedList<>();
                }
                m_colorsCons.clear();

                // Consumption uses the same hour types with the production flag false; it is
                // filled only when the place has consumption, and otherwise the total stays 0.
                if (p.HasConsumption) {
                    addValues(TotalsType.getValuesByHourType(Record.RUSH, false), App.getString(R.string.Rush), ColorTemplate.COLORFUL_COLORS[0], m_entriesCons, m_colorsCons);
                    addValues(TotalsType.getValuesByHourType(Record.FULL, false), App.getString(R.string.Full), ColorTemplate.COLORFUL_COLORS[1], m_entriesCons, m_colorsCons);
                    addValues(TotalsType.getValuesByHourType(Record.EMPTY, false), App.getString(R.string.Empty), ColorTemplate.COLORFUL_COLORS[2], m_entriesCons, m_colorsCons);
                    addValues(TotalsType.getValuesByHourType(Record.SUPER_EMPTY, false), App.getString(R.string.SuperEmpty), ColorTemplate.COLORFUL_COLORS[3], m_entriesCons, m_colorsCons);

                    consTotal = TotalsType.getValuesByHourType(Record.RUSH, false) +
                            TotalsType.getValuesByHourType(Record.FULL, false) +
                            TotalsType.getValuesByHourType(Record.EMPTY, false) +
                            TotalsType.getValuesByHourType(Record.SUPER_EMPTY, false);
                }

                m_totalCons.setText(App.formatPower(consTotal, "Wh"));

                PieDataSet set = new PieDataSet(m_entriesCons, "");
                set.setDrawIcons(false);
                set.setSliceSpace(1f);
                set.setIconsOffset(new MPPointF(0, 40));
                set.setSelectionShift(5f);
                set.setColors(m_colorsCons);

                set.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) -> {
                    return App.formatPower(value, "Wh");
                });

                PieData data = new PieData(set);

                data.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) -> {
                    return App.formatPower(value, "Wh");
                });
                data.setValueTextSize(App.convertDpToPixel(FONT_SIZE, getActivity()));
                data.setValueTextColor(Color.WHITE);

                m_chartCons.setData(data);
                m_chartCons.setDrawEntryLabels(true);
                m_chartCons.highlightValues(null);
                m_chartCons.animateY(500, Easing.EasingOption.EaseInOutCubic);
                m_chartCons.notifyDataSetChanged();
            }
        }

        /**
         * Donut with a 20% transparent hole and no legend. Percent values are off, so slices show
         * the Wh text from the formatter.
         */
        private void initChart(PieChart chart) {
            chart.setUsePercentValues(false);
            chart.getDescription().setEnabled(false);
            chart.setExtraOffsets(5, 10, 5, 5);
            chart.setDragDecelerationFrictionCoef(0.95f);
            chart.setTransparentCircleRadius(0f);
            chart.setDrawCenterText(false);
            chart.setDrawHoleEnabled(true);
            chart.setRotationEnabled(true);
            chart.setHoleColor(Color.TRANSPARENT);
            chart.setHoleRadius(20f);
            chart.setRotationAngle(0);
            chart.getLegend().setEnabled(false);   // Hide the legend

            chart.setEntryLabelColor(Color.WHITE);
            chart.setEntryLabelTextSize(App.convertDpToPixel(FONT_SIZE, getActivity()));
        }

        public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_chart, container, false);

            m_totalProd = v.findViewById(R.id.totalProd);
            m_totalProd.setVisibility(View.VISIBLE);

            m_totalCons = v.findViewById(R.id.totalCons);
            m_totalCons.setVisibility(View.VISIBLE);

            m_production = v.findViewById(R.id.llProd);
            m_consumption = v.findViewById(R.id.llCons);

            m_chartProd = v.findViewById(R.id.chartProd);
            m_chartCons = v.findViewById(R.id.chartCons);

            initChart(m_chartProd);
            initChart(m_chartCons);

            refreshData();

            return v;
        }
    }

    /**
     * Weekly report tab. It copies the strings from App's WeekReportResult into text views and
     * shows each row according to the place flags.
     */
    public static class TabRelatorio extends Fragment {

        TextView m_tvPeriod = null;
        TextView m_tvProduction = null;
        LinearLayout m_llProduction = null;
        TextView m_tvConsumption = null;
        LinearLayout m_llConsumption = null;
        TextView m_tvPurchase = null;
        LinearLayout m_llPurchase = null;
        TextView m_tvSold = null;
        LinearLayout m_llSold = null;
        TextView m_tvAuto = null;
        LinearLayout m_llAuto = null;

        public void refreshData() {
            WeekReportResult wr = App.getInstance().getWeekReport();

            // With no report yet, the text views keep what they last showed, and only visibility
            // is updated.
            if (wr != null) {
                if (m_tvPeriod != null) {
                    m_tvPeriod.setText(wr.getPeriod());
                }

                if (m_tvProduction != null) {
                    m_tvProduction.setText(wr.getProductionStr());
                }

                if (m_tvConsumption != null) {
                    m_tvConsumption.setText(wr.getConsumptionStr());
                }

                if (m_tvPurchase != null) {
                    m_tvPurchase.setText(wr.getPurchasedStr());
                }

                if (m_tvSold != null) {
                    m_tvSold.setText(wr.getSoldStr());
                }

                if (m_tvAuto != null) {
                    m_tvAuto.setText(wr.getAutoConsumptionStr());
                }
            }

            Place p = Place.get(App.getLocalId());

            if (m_llProduction != null) {
                m_llProduction.setVisibility(p.HasProduction ? View.VISIBLE : View.GONE);
            }

            if (m_llConsumption != null) {
                m_llConsumption.setVisibility(p.HasConsumption ? View.VISIBLE : View.GONE);
            }

            if (m_llSold != null) {
                m_llSold.setVisibility(p.HasSale ? View.VISIBLE : View.GONE);
            }

            if (m_llPurchase != null) {
                m_llPurchase.setVisibility(p.HasBuy ? View.VISIBLE : View.GONE);
            }

            // The self-consumption row follows the consumption flag alone.
            if (m_llAuto != null) {
                m_llAuto.setVisibility(p.HasConsumption ? View.VISIBLE : View.GONE);
            }

        }

        /**
         * Sets a child's visibility. A null root view or a missing id is ignored.
         */
        public void show(View v, int id, boolean visivel) {
            if (v != null) {
                View lay = v.findViewById(id);
                if (lay != null) {
                    lay.setVisibility(visivel ? View.VISIBLE : View.GONE);
                }
            }
        }

        public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_weekreport, container, false);

            m_tvPeriod = v.findViewById(R.id.period);
            m_tvProduction = v.findViewById(R.id.production);
            m_llProduction = v.findViewById(R.id.llProduction);

            m_tvConsumption = v.findViewById(R.id.consumption);
            m_llConsumption = v.findViewById(R.id.llConsumption);

            m_tvPurchase = v.findViewById(R.id.purchased);
            m_llPurchase = v.findViewById(R.id.llBuy);

            m_tvSold = v.findViewById(R.id.sold);
            m_llSold = v.findViewById(R.id.llSell);

            m_tvAuto = v.findViewById(R.id.autoconsumption);
            m_llAuto = v.findViewById(R.id.llAuto);

            // Fills the texts and applies the place-based visibility before the reader flags
            // below.
            refreshData();

            ReadersResult rres = App.getInstance().getReadersResult();

            // When reader results exist, their flags replace the place-based visibility, and
            // self-consumption needs both consumption and production. This happens only at view
            // creation; later refreshData calls apply the place flags again.
            if (rres != null) {
                show(v, R.id.llSell, rres.hasSell());
                show(v, R.id.llConsumption, rres.hasConsumption());
                show(v, R.id.llProduction, rres.hasProduction());
                show(v, R.id.llBuy, rres.hasBuy());
                show(v, R.id.llAuto, rres.hasConsumption() & rres.hasProduction());
            }

            return v;
        }
    }

    /**
     * Counts tab. It lists App's period values, with an adapter built on the first refresh and
     * notified on later ones.
     */
    public static class TabContagens extends Fragment {

        private ListView m_listView = null;

        public void refreshData() {
            if (m_listView != null) {
                // The adapter is made once; after that, refreshData only notifies it, since the
                // adapter reads App's list directly.
                AdapterPeriods ol = ((AdapterPeriods) m_listView.getAdapter());

                if (ol == null) {
                    ol = new AdapterPeriods();
                    m_listView.setAdapter(ol);
                }

                ol.notifyDataSetChanged();
            }
        }

        public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_lista, container, false);

            m_listView = v.findViewById(R.id.listItems);
            m_listView.setEmptyView(v.findViewById(R.id.empty));

            refreshData();

            return v;
        }

        /**
         * Reads App's period list on every call and keeps no copy, so changes show after
         * notifyDataSetChanged.
         */
        class AdapterPeriods extends BaseAdapter {

            public int getCount() {
                return App.getInstance().getPeriodValues().size();
            }

            public Object getItem(int i) {
                return App.getInstance().getPeriodValues().get(i);
            }

            /**
             * The id is the hash of "Start-End", so two periods with the same start and end share
             * an id.
             */
            public long getItemId(int i) {
                PeriodValue lc = App.getInstance().getPeriodValues().get(i);

                String dt = lc.Start + "-" + lc.End;

                return dt.hashCode();
            }

            public View getView(int i, View v, ViewGroup viewGroup) {
                // Reuses the recycled row and inflates only when none was passed in.
                if (v == null) {
                    LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    if (li != null) {
                        v = li.inflate(R.layout.row_contagens, viewGroup, false);
                    }
                }

                PeriodValue lc = App.getInstance().getPeriodValues().get(i);

                if (lc != null) {
                    TextView tv = null;

                    tv = v.findViewById(R.id.start);
                    if (tv != null)
                        tv.setText(lc.Start);

                    tv = v.findViewById(R.id.end);
                    if (tv != null)
                        tv.setText(lc.End);

                    tv = v.findViewById(R.id.production);
                    if (tv != null)
                        tv.setText(App.formatPower(lc.Production, "Wh"));

                    tv = v.findViewById(R.id.consumption);
                    if (tv != null)
                        tv.setText(App.formatPower(lc.Consumption, "Wh"));

                    tv = v.findViewById(R.id.buy);
                    if (tv != null)
                        tv.setText(App.formatPower(lc.Bought, "Wh"));

                    tv = v.findViewById(R.id.sale);
                    if (tv != null)
                        tv.setText(App.formatPower(lc.Sold, "Wh"));

                    tv = v.findViewById(R.id.autoconsumption);
                    if (tv != null)
                        tv.setText(App.formatPower(lc.Auto, "Wh") + " (" + Double.toString(lc.AutoPc) + "%)");
                }

                return v;
            }
        }

    }

    /**
     * Revenue tab. One stacked bar per day holds the self-consumption value and the sale value,
     * with the three totals in text views below it; it reuses the charges layout with the switches
     * and the line chart hidden.
     */
    public static class TabRendimentos extends Fragment {

        TextView m_total = null;
        TextView m_totalAuto = null;
        TextView m_totalVenda = null;
        BarChart m_chartBar = null;

        /**
         * Day label to x index in first-seen order, cleared on each refresh.
         */
        Map<String, Float> m_dias = new HashMap<>();

        /**
         * Returns the index already stored or gives the next one: with two days known, a third
         * label gets 2.
         */
        private float getDayKey(String day) {
            if (m_dias.containsKey(day)) {
                return m_dias.get(day);
            }

            float i = m_dias.keySet().size();

            m_dias.put(day, i);

            return i;
        }

        /**
         * Reverse lookup for the axis labels, with exact float equality. When nothing matches, it
         * returns "", so x positions between days get no label.
         */
        private String getDayKey(float day) {
            for (String d : m_dias.keySet()) {
                if (m_dias.get(d) == day) {
                    return d;
                }
            }

            return "";
        }

        private BarEntry getEntry(List<BarEntry> entries, float day) {

            for (int i = 0; i < entries.size(); i++) {
                BarEntry e = entries.get(i);
                if (e.getX() == day) {
                    return e;
                }
            }

            return null;
        }

        /**
         * Adds into the existing stack for that day, or creates one: rows (1.0, 2.0) and (0.5,
         * 0.25) for one day give the stack [1.5, 2.25].
         */
        private void addEntry(List<BarEntry> entries, String day, float value1, float value2) {
            float idx = getDayKey(day);

            BarEntry entry = getEntry(entries, idx);

            if (entry == null) {
                entries.add(new BarEntry(idx, new float[]{value1, value2}));
            } else {
                float[] vals = entry.getYVals();
                vals[0] += value1;
                vals[1] += value2;
            }
        }

        public void refreshData() {
            BarData data = new BarData();

            // Totals are summed from the raw rows, not read back from the bars.
            float autoTotal = 0;
            float vendaTotal = 0;

            try {
                m_dias.clear();
                LinkedList<BarEntry> entries = new LinkedList<>();

                List<RevenueValue> lstRevenue = App.getInstance().getRevenueValues();

                for (int i = 0; i < lstRevenue.size(); i++) {
                    RevenueValue r = lstRevenue.get(i);

                    addEntry(entries, r.Day, r.Autoconsumption, r.Value);

                    autoTotal += r.Autoconsumption;
                    vendaTotal += r.Value;
                }

                BarDataSet bar1 = new BarDataSet(entries, getString(R.string.Rendimentos));

                // Colors and stack labels go by stack position: index 0 is self-consumption and
                // index 1 is sale, as addEntry fills them.
                bar1.setColors(new int[]{App.getColor(R.color.blue), App.getColor(R.color.green)});
                bar1.setStackLabels(new String[]{App.getString(R.string.AutoCons), App.getString(R.string.SALE)});
                bar1.setAxisDependency(YAxis.AxisDependency.LEFT);
                bar1.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) -> {
                    return App.formatCurrency(value);
                });

                data.addDataSet(bar1);
            } catch (Exception e) {
                App.log("ERRO", "refreshData", "", e.getMessage());
            }

            data.setValueTextSize(10f);
            data.setHighlightEnabled(true);
            data.setDrawValues(false);
            data.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) -> {
                return App.formatCurrency(value);
            });

            XAxis xAxis = m_chartBar.getXAxis();

            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setAxisLineColor(Color.WHITE);
            xAxis.setTextColor(Color.WHITE);
            xAxis.setAxisMinimum(0f);
            // The x axis runs from 0 to the last day index.
            xAxis.setAxisMaximum(data.getXMax());
            xAxis.setGranularityEnabled(false);

            // Outside Day mode, labels are rotated and set one day apart; in Day mode granularity
            // stays off and labels are flat.
            if (App.getInstance().getMode() != HistoryFilters.periodMode.Day) {
                xAxis.setLabelRotationAngle(-45);
                xAxis.setGranularity(1f); // only intervals of 1 day
                xAxis.setGranularityEnabled(true);
            } else {
                xAxis.setLabelRotationAngle(0);
            }

            xAxis.setValueFormatter((value, axis) -> getDayKey(value));

            YAxis axisLeft = m_chartBar.getAxisLeft();

            axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            axisLeft.setTextColor(Color.WHITE);
            axisLeft.setDrawAxisLine(true);
            axisLeft.setDrawZeroLine(true);
            axisLeft.setAxisLineColor(Color.WHITE);
            axisLeft.setAxisMinimum(0f);
            axisLeft.setDrawGridLines(true);
            axisLeft.setGridColor(Color.WHITE);
            axisLeft.setGranularityEnabled(true);

            // Only positive values get a currency label; zero is left blank.
            axisLeft.setValueFormatter((value, axis) -> {
                if (value > 0) {
                    return App.formatCurrency(value);
                } else {
                    return "";
                }
            });

            m_chartBar.setData(data);
            m_chartBar.highlightValues(null);
            m_chartBar.animateY(500, Easing.EasingOption.EaseInOutCubic);

            m_chartBar.getData().notifyDataChanged();
            m_chartBar.notifyDataSetChanged();
            m_chartBar.invalidate();

            // The grand total is the sum of the two totals below it.
            m_total.setText(App.formatCurrency(autoTotal + vendaTotal));
            m_totalAuto.setText(App.formatCurrency(autoTotal));
            m_totalVenda.setText(App.formatCurrency(vendaTotal));
        }


        private void show(View v, int id) {
            View lay = v.findViewById(id);

            if (lay != null) {
                lay.setVisibility(View.VISIBLE);
            }
        }

        public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            // Reuses the charges layout. The switches row and the line chart are hidden, and the
            // totals block and its labels are shown.
            View v = inflater.inflate(R.layout.fragment_chargediagram, container, false);

            LinearLayout llOpcoes = v.findViewById(R.id.options);
            llOpcoes.setVisibility(View.GONE);

            LineChart ch = v.findViewById(R.id.chartLine);
            ch.setVisibility(View.GONE);

            show(v,R.id.glTotais);

            show(v,R.id.totallbl);
            m_total = v.findViewById(R.id.total);
            m_total.setVisibility(View.VISIBLE);
            show(v,R.id.totalAutolbl);

            m_totalAuto = v.findViewById(R.id.totalAuto);
            m_totalAuto.setVisibility(View.VISIBLE);
            show(v,R.id.totalVendalbl);

            m_totalVenda = v.findViewById(R.id.totalVenda);
            m_totalVenda.setVisibility(View.VISIBLE);

            // ------------------

            m_chartBar = v.findViewById(R.id.chartBar);

            m_chartBar.setDrawBorders(true);
            m_chartBar.getDescription().setEnabled(false);
            m_chartBar.setPinchZoom(false);

            YAxis rightAxisBar = m_chartBar.getAxisRight();
            rightAxisBar.setEnabled(false);

            m_chartBar.setHighlightPerTapEnabled(true);

            ChartMarkerView mv = new ChartMarkerView(getActivity(), R.layout.radar_markerview);
            // With power mode off, the marker shows plain values rather than W or Wh.
            mv.Powermode = false;
            mv.setBackgroundColor(Color.BLACK);

            m_chartBar.setMarker(mv);

            Legend leg = m_chartBar.getLegend();
            leg.setEnabled(true);
            leg.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);

            refreshData();

            return v;
        }

    }

    /**
     * Iberian market tab. It draws Spanish and Portuguese prices as two lines, with x positions
     * given to time labels in the order they first appear.
     */
    public static class TabOMIE extends Fragment {

        LineChart m_chartLine = null;
        /**
         * Label to x index in first-seen order, so points sit in list order and equal labels share
         * one x.
         */
        Map<String, Float> m_dias = new HashMap<>();

        private float getDayKey(String day) {
            if (m_dias.containsKey(day)) {
                return m_dias.get(day);
            }

            float i = m_dias.keySet().size();

            m_dias.put(day, i);

            return i;
        }

        /**
         * Reverse lookup for axis labels. An x with no label, such as a 0.25 step between points,
         * gets "".
         */
        private String getDayKey(float day) {
            for (String d : m_dias.keySet()) {
                if (m_dias.get(d) == day) {
                    return d;
                }
            }

            return "";
        }

        /**
         * Thicker 2px lines without fill, unlike TabCarga's filled series.
         */
        private void prepareSet(LineDataSet set, int color, int hilight) {
            set.setAxisDependency(YAxis.AxisDependency.LEFT);
            set.setColor(color);
            set.setDrawCircles(false);
            set.setLineWidth(2f);
            set.setCircleRadius(0.0f);
            set.setDrawFilled(false);
            set.setFillColor(color);
            set.setHighLightColor(hilight);
            set.setDrawCircleHole(false);
        }

        /**
         * Fractional hour to "HHhMM": 7.5 gives "07h30".
         */
        private String hour(float hour) {
            int h = (int) Math.floor(hour);
            int m = (int) (60d * (hour - h));

            return String.format("%02dh%02d", h, m);
        }

        public void refreshData() {
            LineData data = new LineData();

            HistoryFilters.periodMode m = App.getInstance().getMode();

            try {
                m_dias.clear();
                List<Entry> entriesPT = new LinkedList<>();
                List<Entry> entriesES = new LinkedList<>();

                List<OMIE> lstOMIE = App.getInstance().getOMIE();

                for (int i = 0; i < lstOMIE.size(); i++) {
                    OMIE o = lstOMIE.get(i);

                    // Se o filtro for um dia, usar a hora para o eixo dos X, senão utilizar o dia + a hora
                    float v = getDayKey( ( m == HistoryFilters.periodMode.Day) ? hour(o.Hour) : o.Day + " @ " + hour(o.Hour) );

                    entriesPT.add(new Entry(v, o.ValuePT));
                    entriesES.add(new Entry(v, o.ValueES));
                }

                // Spain is added first and Portugal second, which fixes the legend order and the
                // set indices the tap listener uses.
                LineDataSet setES = new LineDataSet(entriesES, getString(R.string.Spain));
                prepareSet(setES, App.getColor(R.color.red), App.getColor(R.color.orange));

                data.addDataSet(setES);

                LineDataSet setPT = new LineDataSet(entriesPT, getString(R.string.Portugal));
                prepareSet(setPT, App.getColor(R.color.green), App.getColor(R.color.darkgreen));

                data.addDataSet(setPT);
            } catch (Exception e) {
                App.log("ERRO", "refreshData", "", e.getMessage());
            }

            data.setHighlightEnabled(true);
            data.setDrawValues(true);
            data.setValueTextColor(Color.WHITE);

            XAxis xAxis = m_chartLine.getXAxis();

            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setGranularity(0.25f);
            // In Day mode the axis ends at 24, which fits hourly labels with indices 0 to 23; in
            // other modes it ends at the last index.
            xAxis.setAxisMaximum( (m == HistoryFilters.periodMode.Day) ? 24f : data.getXMax() );
            xAxis.setAxisLineColor(Color.WHITE);
            xAxis.setTextColor(Color.WHITE);
            // Outside Day mode, the longer "day @ hour" labels are drawn at -45 degrees.
            xAxis.setLabelRotationAngle( (m == HistoryFilters.periodMode.Day) ? 0 : -45);

            xAxis.setValueFormatter((dColumn, axis) -> {
                return getDayKey(dColumn);
            });

            YAxis axisLeft = m_chartLine.getAxisLeft();

            axisLeft.setAxisLineColor(App.getColor(R.color.light_green_A200));
            axisLeft.setDrawAxisLine(true);
            axisLeft.setDrawZeroLine(true);
            axisLeft.setDrawGridLines(true);
            axisLeft.setTextColor(Color.WHITE);
            axisLeft.setGridColor(Color.WHITE);

            // Positive prices get four decimals and a euro sign: 0.05123 gives "0.0512 €".
            // DecimalFormat follows the default locale, so the separator may be a comma.
            axisLeft.setValueFormatter((value, axis) -> {
                if (value > 0) {
                    return new DecimalFormat("#0.0000").format(value) + " €";
                } else {
                    return "";
                }
            });

            m_chartLine.setData(data);
            m_chartLine.highlightValues(null);
            m_chartLine.animateY(500, Easing.EasingOption.EaseInOutCubic);

            m_chartLine.getData().notifyDataChanged();
            m_chartLine.notifyDataSetChanged();
            m_chartLine.invalidate();
        }

        public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_chargediagram, container, false);

            LinearLayout llOpcoes = v.findViewById(R.id.options);
            llOpcoes.setVisibility(View.GONE);

            BarChart b = v.findViewById(R.id.chartBar);
            b.setVisibility(View.GONE);

            View llTotais = v.findViewById(R.id.glTotais);
            llTotais.setVisibility(View.VISIBLE);

            // ------------------

            m_chartLine = v.findViewById(R.id.chartLine);

            m_chartLine.setDrawBorders(true);
            m_chartLine.getDescription().setEnabled(false);
            m_chartLine.setPinchZoom(false);
            m_chartLine.setHighlightPerTapEnabled(true);

            ChartMarkerView mv = new ChartMarkerView(getActivity(), R.layout.radar_markerview);
            mv.Powermode = false;
            // Four decimals in the marker, the same as the axis labels.
            mv.DecimalPlaces = 4;
            mv.setChartView(m_chartLine);
            mv.setBackgroundColor(Color.BLACK);
            m_chartLine.setMarker(mv);

            // Same handler as TabCarga's: one highlight per set at the tapped x.
            m_chartLine.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    int nDataSets = m_chartLine.getData().getDataSets().size();

                    Highlight[] highs = new Highlight[nDataSets];

                    for (int i = 0; i < nDataSets; i++) {
                        List<Entry> lst = ((LineDataSet) m_chartLine.getData().getDataSets().get(i)).getValues();

                        for (int k = 0; k < lst.size(); k++) {
                            Entry en = lst.get(k);
                            if (en.getX() == e.getX()) {
                                highs[i] = new Highlight(e.getX(), e.getY(), i);
                            }
                        }
                    }

                    m_chartLine.highlightValues(highs);

                }

                @Override
                public void onNothingSelected() {

                }
            });

            YAxis rightAxis = m_chartLine.getAxisRight();
            rightAxis.setEnabled(false);

            Legend leg = m_chartLine.getLegend();
            leg.setEnabled(true);

            refreshData();

            return v;
        }

    }

    /**
     * Only the four switch ids count. updateData redraws the selected tab without loading, since
     * the switches only filter data already held.
     */
    public void onClick(View v) { // Foi clicado em um botão
        if ((v.getId() == R.id.production) || (v.getId() == R.id.consumption) || (v.getId() == R.id.autoconsumption) || (v.getId() == R.id.battery)) {
            updateData();
        }
    }

    /**
     * Called from LoadData.doInBackground, it makes blocking calls in a fixed order. Filters runs
     * only when places or readers are missing, totals and histogram only when their lists are
     * empty, and the week report always runs. Each callback overwrites RESTClient's last result
     * and message, so the last one to report decides what updateData shows.
     */
    private void loadDataThread() {
        App app = App.getInstance();

        // Places and readers are fetched only when either list is empty, so later loads reuse
        // them.
        if (app.getPlaces().isEmpty() || app.getReaders().isEmpty()) {

            RESTClient.doSyncCall( "Filters", (function, result, statusCode, responseMessage, jResponse) -> {
                try {

                    // Each key is parsed only if present, so a reply without it leaves the data
                    // already held untouched.
                    if (jResponse.has("Places")) {
                        JSONArray jLocais = jResponse.getJSONArray("Places");
                        Place.parsePlaces(jLocais);
                    }

                    if (jResponse.has("Readers")) {
                        JSONArray jLeituras = jResponse.getJSONArray("Readers");
                        Reader.parseReaders(jLeituras);
                    }

                    if (result != RESTClient.HttpResults.Ok)
                        App.log("ERRO", "Filters", "", responseMessage);

                    RESTClient.setLastResult(result);
                    RESTClient.setLastErrorMsg(responseMessage);
                } catch (JSONException jse) {
                    RESTClient.setLastResult(RESTClient.HttpResults.Exception);
                    RESTClient.setLastErrorMsg(jse.getMessage());
                    App.log("ERRO", "Filters", "", jse.getMessage());
                }

            });
        }

        if (app.getTotalsType().isEmpty()) {
            HashMap<String,String> hmPostParam = new HashMap<>();
            // Sends the filter, with its place, mode and start, as JSON in the "filter" post
            // field.
            hmPostParam.put("filter", App.getInstance().getHistoryFilter().toJSON().toString());

            RESTClient.doSyncCall( "TotalType", new RequestParams(), hmPostParam,  (function, result, statusCode, responseMessage, jResponse) -> {

                // Parsing happens before the result is checked, so the reply is passed on even
                // when the call failed.
                TotalsType.parseJSON(jResponse);

                RESTClient.setLastResult(result);
                if (result != RESTClient.HttpResults.Ok)
                    App.log("ERRO", "Histogram", "", responseMessage);

                RESTClient.setLastErrorMsg(responseMessage);
            });
        }

        if (app.getHistogram().isEmpty()) {
            HashMap<String,String> hmPostParam = new HashMap<>();
            hmPostParam.put("filter", App.getInstance().getHistoryFilter().toJSON().toString());

            RESTClient.doSyncCall( "Histogram", new RequestParams(), hmPostParam, (function, result, statusCode, responseMessage, jResponse) -> {

                Histogram.parseJSON(jResponse);

                RESTClient.setLastResult(result);
                if (result != RESTClient.HttpResults.Ok)
                    App.log("ERRO", "Histogram", "", responseMessage);

                RESTClient.setLastErrorMsg(responseMessage);
            });
        }

        // The week report is requested on every load, whatever is cached.
        HashMap<String,String> hmPostParam = new HashMap<>();
        hmPostParam.put("filter", app.getHistoryFilter().toJSON().toString());

        RESTClient.doSyncCall( "WeekReport", new RequestParams(), hmPostParam, (function, result, statusCode, responseMessage, jResponse) -> {

            app.setWeekReport(jResponse);

            RESTClient.setLastResult(result);
            if (result != RESTClient.HttpResults.Ok)
                App.log("ERRO", "WeekReport", "", responseMessage);

            RESTClient.setLastErrorMsg(responseMessage);
        });
    }

    /**
     * Resolves the place id from the spinner, or uses 0 with no adapter, and stores it in the
     * filter before the job starts, so every request's filter JSON carries it.
     */
    private void loadData() {
        App.setLocalId(0);
        if ((m_places != null) && (m_places.getAdapter() != null)) {
            App.setLocalId(Place.getId(m_places.getSelectedItem().toString()));
        }

        App.getInstance().getHistoryFilter().setPlace(App.getLocalId());

        new LoadData().run();
    }

    /**
     * Loading job: preExecute shows the dialog and clears the last REST result, so errors from an
     * earlier load are not shown again; doInBackground runs the calls; postExecute redraws and
     * hides the dialog.
     */
    class LoadData extends AsyncJob {

        protected void preExecute () {
            m_prgDialog.show();
            RESTClient.clearResult();
        }

        protected void doInBackground() {
            loadDataThread();
        }

        protected void postExecute() {
            updateData();
            // Uses hide, not dismiss, so the same dialog is shown again on the next load;
            // onDestroy dismisses it.
            m_prgDialog.hide();
        }
    }

    /**
     * Date picker dialog. setStartValues must run before show, since onCreateDialog uses the
     * stored activity as context and the stored date as the first value.
     */
    public static class dlgDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        /**
         * Epoch until setStartValues replaces it; a null date there becomes today.
         */
        private Date m_startDate = new Date(0);
        private dlgDatePicker.SetDate m_onSetDate = null;
        private HistoryActivity m_parent = null;

        public interface SetDate {
            public void onSetDate(Calendar data);
        }

        public void setStartValues(HistoryActivity parent, Date startDate, dlgDatePicker.SetDate onSetDate) {
            m_parent = parent;
            m_startDate = startDate;
            if (m_startDate == null) {
                m_startDate = App.today();
            }
            m_onSetDate = onSetDate;
        }

        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar c = Calendar.getInstance();
            c.setTime(m_startDate);

            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog picker = new DatePickerDialog(m_parent,  this, year, month, day);

            // Dates can be picked only from 365 days before today up to today.
            picker.getDatePicker().setMinDate(App.addDays(App.today(), -365 ).getTime()); // 1 ano

            picker.getDatePicker().setMaxDate(App.today().getTime());        // Hoje

            return picker;
        }

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if (m_onSetDate != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeZone(TimeZone.getDefault());
                // Builds the picked date at 00:00:00 local time; the milliseconds stay those of
                // the current moment.
                cal.set(year, monthOfYear, dayOfMonth, 0, 0, 0);

                Calendar minDate = Calendar.getInstance();
                minDate.setTimeZone(TimeZone.getDefault());
                minDate.add(Calendar.YEAR, -1);

                Calendar maxDate = Calendar.getInstance();
                maxDate.setTimeZone(TimeZone.getDefault());

                // Clamps to between one year ago and now. Both bounds carry the current time of
                // day, so a clamped date keeps that time rather than midnight. Today at 00:00 is
                // before now, so it is kept as is.
                if (cal.after(maxDate)) cal = maxDate;
                if (cal.before(minDate)) cal = minDate;

                m_onSetDate.onSetDate(cal);

            }
        }
    }

}
