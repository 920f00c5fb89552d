/*
 * Robolectric tests of HistoryActivity's six tabs and its period navigation. open serves BASE plus
 * one installation, starts the dashboard, taps viewDetails and follows into the history screen.
 * Each test then reads chart data sets, pie slices, list rows or texts. Readings are dated
 * relative to TODAY through SAT, WED and SUN, so each week used is a complete past week from
 * Sunday to Saturday. tab selects a page and idles the main looper; menu and click wait for
 * background loads, so all assertions see finished data. The JSON is written with single quotes,
 * and open turns them into double quotes.
 */
package pt.themis.luzverde;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import standin.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The history screen (its six tabs and navigation), opened from the dashboard's viewDetails as a
 * device does, on the server stand-in with a few explicit readings. The screen opens on the day of
 * the newest reading (the dashboard's last update).
 */
public class HistoryTest extends ScreenTestBase {

    // Tariff by hour: 0-6 Empty, 7-8 Full, 9-11 Rush, 12-17 Full, 18-20 Rush, 21 Full, 22 Empty, 23 SuperEmpty
    static final String BASE = "'latestVersion': '1.0', 'devices': [{'id': 'dev-1', 'validated': true, 'installations': ['DB']}],"
            + "'tariff': {'hourTypes': [" + "'Empty',".repeat(7) + "'Full','Full'," + "'Rush',".repeat(3) + "'Full',".repeat(6)
            + "'Rush',".repeat(3) + "'Full','Empty','SuperEmpty'],"
            + "'purchasePrice': {'Rush': 0.2, 'Full': 0.1, 'Empty': 0.05, 'SuperEmpty': 0.04}, 'salePrice': 0.05},"
            + "'omie': {'ES': [" + "0.1,".repeat(23) + "0.2], 'PT': [" + "0.3,".repeat(23) + "0.4], 'dayFactors': [1]},"
            + "'readingRule': {'days': 400, 'newestMinutesAgo': 5},";

    /**
     * Every day offset counts back from this date. SAT is day-of-week % 7 + 1: a Wednesday (3)
     * gives 4 days back, which is Saturday, and a Sunday (7) gives 1, yesterday. WED (SAT + 3) and
     * SUN (SAT + 6) then fall in that same Sunday-to-Saturday week.
     */
    static final LocalDate TODAY = LocalDate.now();
    /** Days back to the last Saturday before today, and to its Wednesday and Sunday: a whole past week. */
    static final int SAT = TODAY.getDayOfWeek().getValue() % 7 + 1, WED = SAT + 3, SUN = SAT + 6;

    /**
     * time is "HH:mm"; the values are in kW, and a negative battery value means discharging.
     */
    static String reading(int daysAgo, String time, double production, double consumption, double battery) {
        return "{'daysAgo': " + daysAgo + ", 'time': '" + time + "', 'production': " + production + ", 'consumption': "
                + consumption + ", 'battery': " + battery + "}";
    }

    static String reading(int daysAgo, String time, double production, double consumption) {
        return reading(daysAgo, time, production, consumption, 0);
    }

    /** A place with consumption and purchase, and with production and sale when produces. */
    static String place(int id, String name, boolean produces, String... readings) {
        // produces sets both hasProduction and hasSale.
        return "{'id': " + id + ", 'name': '" + name + "', 'hasBuy': true, 'hasConsumption': true, 'hasProduction': " + produces
                + ", 'hasSale': " + produces + ", 'readings': [" + String.join(",", readings) + "]}";
    }

    static String day(int daysAgo) {
        // ISO yyyy-MM-dd, the same form the screen writes in tvData.
        return TODAY.minusDays(daysAgo).toString();
    }

    /** Serves one installation with these places, starts the dashboard and opens the history. */
    HistoryActivity open(boolean battery, String... places) throws Exception {
        // Every ' is replaced with ", so names and values must not contain an apostrophe.
        // Basedados DB matches the device's installation list in BASE.
        serve(("{" + BASE + "'installations': [{'Nome': 'Casa', 'Basedados': 'DB', 'battery': " + battery
                + ", 'ranges': {'min': 0, 'max': 10}, 'places': [" + String.join(",", places) + "]}]}").replace('\'', '"'));
        Activity main = start();
        main.findViewById(R.id.viewDetails).performClick();
        return (HistoryActivity) Launcher.follow(main);
    }

    /** Selects a tab and returns its view. */
    static View tab(HistoryActivity h, int index) {
        ((ViewPager) h.findViewById(R.id.pager)).setCurrentItem(index);
        // Idling creates the page's view. m_lstPages is indexed by the same position as the pager.
        shadowOf(Looper.getMainLooper()).idle();
        return h.m_lstPages.get(index).getView();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void menu(HistoryActivity h, int id) throws Exception {
        h.onOptionsItemSelected(new RoboMenuItem(id));
        Launcher.waitLoads();
    }

    static void click(View v) throws Exception {
        v.performClick();
        Launcher.waitLoads();
    }

    /** Label and y values of each data set of the chart. */
    static String series(BarLineChartBase<?> chart) {
        List<String> out = new ArrayList<>();
        for (Object o : chart.getData().getDataSets()) {
            DataSet<?> set = (DataSet<?>) o;
            List<String> ys = new ArrayList<>();
            for (Entry e : set.getValues())
                ys.add((e instanceof BarEntry ? "" : e.getX() + ":") + Math.round(e.getY() * 1000) / 1000f);
            out.add(set.getLabel() + ys);
        }
        return String.join(" ", out);
    }

    static String pie(PieChart chart) {
        List<String> out = new ArrayList<>();
        for (PieEntry e : chart.getData().getDataSets().get(0).getValues())
            out.add(e.getLabel() + "=" + Math.round(e.getValue() * 1000) / 1000f);
        return String.join(" ", out);
    }

    // ---------------------------------------------------------------- charge diagram

    @Test
    public void chargeDiagramDrawsTheDayByHourAndTheWeekByDayWithItsSwitches() throws Exception {
        HistoryActivity h = open(false, place(1, "Casa", true,
                reading(WED, "10:00", 4, 1), reading(SAT, "13:15", 2, 1.2), reading(SAT, "20:00", 0, 0.8)));
        View v = tab(h, 0);

        assertEquals(day(SAT), text(h, R.id.tvData));
        assertEquals(View.VISIBLE, v.findViewById(R.id.chartLine).getVisibility());
        // Opens on SAT, the day of the newest reading. Autoconsumo matches min(production,
        // consumption): min(2, 1.2) = 1.2 at 13.25, and 0 at 20.0.
        assertEquals("Consumo[13.25:1.2, 20.0:0.8] Produção[13.25:2.0, 20.0:0.0] Autoconsumo[13.25:1.2, 20.0:0.0]",
                series(v.findViewById(R.id.chartLine)));
        assertEquals(View.INVISIBLE, v.findViewById(R.id.battery).getVisibility());

        menu(h, R.id.semana);
        BarChart bars = v.findViewById(R.id.chartBar);
        assertEquals(View.VISIBLE, bars.getVisibility());
        // kWh by day: Wednesday, Saturday
        assertEquals("Consumo[0.25, 0.5] Produção[1.0, 0.5] Autoconsumo[0.25, 0.3]", series(bars));

        click(v.findViewById(R.id.production));
        assertEquals("Consumo[0.25, 0.5] Autoconsumo[0.25, 0.3]", series(bars));
        click(v.findViewById(R.id.consumption));
        assertEquals("Autoconsumo[0.25, 0.3]", series(bars));
        click(v.findViewById(R.id.autoconsumption));
        assertEquals("", series(bars));
        // Clicking each switch again brings its set back, in the same order as before.
        click(v.findViewById(R.id.production));
        click(v.findViewById(R.id.consumption));
        click(v.findViewById(R.id.autoconsumption));
        assertEquals("Consumo[0.25, 0.5] Produção[1.0, 0.5] Autoconsumo[0.25, 0.3]", series(bars));
    }

    @Test
    public void chargeDiagramBatterySwitchFollowsAnInstallationWithBattery() throws Exception {
        // With a battery, Autoconsumo matches min(production, consumption + battery): Wednesday
        // min(2, 0.5) = 0.5 kW, Saturday min(3, 2.5) = 2.5 kW.
        HistoryActivity h = open(true, place(1, "Casa", true, reading(WED, "10:00", 2, 1, -0.5), reading(SAT, "13:15", 3, 1, 1.5)));
        View v = tab(h, 0);
        View battery = v.findViewById(R.id.battery);

        assertEquals(View.VISIBLE, battery.getVisibility());
        // The battery set is off until its switch is clicked, so only three sets are drawn.
        assertEquals(3, ((LineChart) v.findViewById(R.id.chartLine)).getData().getDataSetCount());
        click(battery);
        assertEquals("Consumo[13.25:1.0] Produção[13.25:3.0] Autoconsumo[13.25:2.5] Bateria[13.25:1.5]",
                series(v.findViewById(R.id.chartLine)));

        // Four bar sets make a group wider than a day's unit: the label over each group still names its day
        menu(h, R.id.semana);
        BarChart bars = v.findViewById(R.id.chartBar);
        // Battery kWh are −0.5 × 0.25 = −0.125 and 1.5 × 0.25 = 0.375.
        assertEquals("Consumo[0.25, 0.25] Produção[0.5, 0.75] Autoconsumo[0.125, 0.625] Bateria[-0.125, 0.375]", series(bars));
        assertEquals(-0.125f, bars.getAxisLeft().getAxisMinimum(), 1e-4);   // the discharging day's bar stays on the chart
        // With group and bar spaces of 0.1, the first group's centre is at half the group width
        // and the second group's centre is 1.5 widths along.
        float group = bars.getData().getGroupWidth(0.1f, 0.1f);
        assertEquals(day(WED), bars.getXAxis().getValueFormatter().getFormattedValue(group / 2, bars.getXAxis()));
        assertEquals(day(SAT), bars.getXAxis().getValueFormatter().getFormattedValue(group * 1.5f, bars.getXAxis()));

        click(battery);
        assertEquals(3, bars.getData().getDataSetCount());
    }

    // ---------------------------------------------------------------- totals

    @Test
    public void totalsPieProductionAndConsumptionByTariffHourType() throws Exception {
        HistoryActivity h = open(false, place(1, "Casa", true, reading(SAT, "10:00", 2, 1), reading(SAT, "13:00", 4, 2),
                reading(SAT, "22:00", 0.8, 2), reading(SAT, "23:00", 0.8, 4)));
        View v = tab(h, 1);

        // At 0.25 h per reading, 10:00 is Rush (Ponta), 13:00 Full (Cheias), 22:00 Empty (Vazio)
        // and 23:00 SuperEmpty. Production is 0.5, 1.0, 0.2 and 0.2, for a total of 1.90.
        assertEquals("Ponta=0.5 Cheias=1.0 Vazio=0.2 Super Vazio=0.2", pie(v.findViewById(R.id.chartProd)));
        // Consumption is 1, 2, 2 and 4 kW × 0.25 h, which is 0.25, 0.5, 0.5 and 1.0, for a total
        // of 2.25.
        assertEquals("Ponta=0.25 Cheias=0.5 Vazio=0.5 Super Vazio=1.0", pie(v.findViewById(R.id.chartCons)));
        assertEquals("1.90 kWh", text(h, R.id.totalProd));
        assertEquals("2.25 kWh", text(h, R.id.totalCons));
    }

    @Test
    public void totalsOfAPlaceWithoutProductionShowOnlyTheConsumptionPie() throws Exception {
        HistoryActivity h = open(false, place(2, "Oficina", false, reading(SAT, "10:00", 0, 2)));
        View v = tab(h, 1);

        assertEquals(View.GONE, v.findViewById(R.id.llProd).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.llCons).getVisibility());
        // 2 kW at 10:00, which is Rush, for 0.25 h gives 0.5.
        assertEquals("Ponta=0.5", pie(v.findViewById(R.id.chartCons)));
        assertEquals("0.50 kWh", text(h, R.id.totalCons));
    }

    @Test
    public void totalsTabStillDrawsOnceTheScreenIsRecreated() throws Exception {
        open(false, place(1, "Casa", true, reading(SAT, "10:00", 2, 1)));
        // A second history screen is built directly on the filters the first one left behind.
        ActivityController<HistoryActivity> history = Robolectric.buildActivity(HistoryActivity.class).setup();
        Launcher.waitLoads();
        tab(history.get(), 1);

        history.recreate();   // as on a rotation
        Launcher.waitLoads();

        // The pie must be drawn again by the recreated activity's new tab view.
        assertEquals("Ponta=0.5", pie(tab(history.get(), 1).findViewById(R.id.chartProd)));
    }

    // ---------------------------------------------------------------- week report

    @Test
    public void weekReportShowsTheWeekHoldingTheDate() throws Exception {
        // The reading at SUN + 1 falls on the Saturday before the week and is left out.
        HistoryActivity h = open(false, place(1, "Casa", true,
                reading(SUN + 1, "12:00", 8, 0), reading(WED, "10:00", 4, 1), reading(SAT, "20:00", 0, 2)));
        View v = tab(h, 2);

        assertEquals("Desde " + day(SUN) + ", até " + day(SAT), text(h, R.id.period));
        // Production is 4 × 0.25 + 0 = 1.0 and consumption 0.25 + 0.5 = 0.75. Only Saturday buys
        // (0.5), only Wednesday sells (3 × 0.25 = 0.75), and 0.25 self-consumed of 1.0 produced is
        // 25%.
        assertEquals("1.00 kWh", text(v, R.id.production));
        assertEquals("0.75 kWh", text(v, R.id.consumption));
        assertEquals("0.50 kWh", text(h, R.id.purchased));
        assertEquals("0.75 kWh", text(h, R.id.sold));
        assertEquals("25.0 %", text(v, R.id.autoconsumption));
    }

    // ---------------------------------------------------------------- counts

    @Test
    public void countsListOneRowPerPeriod() throws Exception {
        HistoryActivity h = open(false, place(1, "Casa", true,
                reading(SAT, "10:00", 4, 1), reading(SAT, "10:15", 4, 1), reading(SAT, "13:15", 2, 2)));
        ListView list = tab(h, 3).findViewById(R.id.listItems);

        // 10:00 and 10:15 fall in one hourly row and 13:15 in another, so there are 2 rows.
        assertEquals(2, list.getAdapter().getCount());
        // The first row: production 8 kW × 0.25 = 2.00, consumption 0.50, sale 1.50, and 0.50
        // self-consumed, which is 25% of production. The second row self-consumes all of its 0.5.
        String[] expected = {day(SAT) + " 10:00|" + day(SAT) + " 11:00|2.00 kWh|0.50 kWh|0.00 kWh|1.50 kWh|0.50 kWh (25.0%)",
                day(SAT) + " 13:00|" + day(SAT) + " 14:00|0.50 kWh|0.50 kWh|0.00 kWh|0.00 kWh|0.50 kWh (100.0%)"};
        int[] ids = {R.id.start, R.id.end, R.id.production, R.id.consumption, R.id.buy, R.id.sale, R.id.autoconsumption};
        for (int i = 0; i < expected.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            List<String> texts = new ArrayList<>();
            for (int id : ids)
                texts.add(text(row, id));
            assertEquals(expected[i], String.join("|", texts));
        }
    }

    // ---------------------------------------------------------------- revenue

    @Test
    public void revenueStacksSelfConsumptionAndSaleByDayWithTotals() throws Exception {
        HistoryActivity h = open(false, place(1, "Casa", true, reading(WED, "10:00", 10, 2), reading(SAT, "13:15", 6, 2)));
        menu(h, R.id.semana);
        View v = tab(h, 4);

        BarChart bars = v.findViewById(R.id.chartBar);
        assertEquals(1, bars.getData().getDataSetCount());
        List<BarEntry> entries = bars.getData().getDataSets().get(0).getValues();
        assertEquals(2, entries.size());
        // Wednesday 10:00 is Rush: production 2.5 kWh, consumption 0.5. Saturday 13:15 is Full:
        // 0.5 self-consumed × 0.1 = 0.05, and 1.0 sold × 0.05 = 0.05, so the total is 0.30.
        assertEquals(0.10f, entries.get(0).getYVals()[0], 1e-4);   // Wednesday: self-consumed 0.5 kWh at Rush 0.2
        assertEquals(0.10f, entries.get(0).getYVals()[1], 1e-4);   // sold 2 kWh at 0.05
        assertEquals(0.05f, entries.get(1).getYVals()[0], 1e-4);
        assertEquals(0.05f, entries.get(1).getYVals()[1], 1e-4);
        assertEquals(day(SAT), bars.getXAxis().getValueFormatter().getFormattedValue(entries.get(1).getX(), bars.getXAxis()));
        assertEquals("0.30 €", text(v, R.id.total));
        assertEquals("0.15 €", text(v, R.id.totalAuto));
        assertEquals("0.15 €", text(v, R.id.totalVenda));
    }

    // ---------------------------------------------------------------- Iberian market

    @Test
    public void iberianMarketDrawsTheSpanishAndPortuguesePricesOfTheDay() throws Exception {
        HistoryActivity h = open(false, place(1, "Casa", true, reading(SAT, "10:00", 1, 1)));
        LineChart chart = tab(h, 5).findViewById(R.id.chartLine);

        String es = "Espanha[" + String.join(", ", Collections.nCopies(23, "0.1")) + ", 0.2]";
        String pt = "Portugal[" + String.join(", ", Collections.nCopies(23, "0.3")) + ", 0.4]";
        // The regex removes the "N.0:" hour prefixes, leaving only the 24 prices of each country.
        assertEquals(es + " " + pt, series(chart).replaceAll("\\d+\\.0:", ""));
        assertEquals("13h00", chart.getXAxis().getValueFormatter().getFormattedValue(13, chart.getXAxis()));
    }

    // ---------------------------------------------------------------- the dates under the periods

    @Test
    public void aWeekOverTheClockChangeHasSevenDaysAndOddDateTextsGiveNoDate() {
        TimeZone zone = TimeZone.getDefault();
        // The zone is switched so the week contains the 23-hour day when the clocks go forward,
        // and the finally block restores the old zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Lisbon"));
        try {
            HistoryFilters hf = new HistoryFilters();
            hf.Inicio = App.parseDate("2026-03-29");   // the Sunday the clocks go forward
            hf.Fim = App.parseDate("2026-04-04");
            assertEquals(7, hf.getDays());
        } finally {
            TimeZone.setDefault(zone);
        }
        // A two-digit year gives null. With the second argument true, text it cannot read gives
        // date1899 instead.
        assertNull(App.parseDate("24/04/22"));
        assertEquals(App.date1899(), App.parseDate("24.4.2", true));
        assertEquals("abcde", App.getLeft("abcdef", 5));
    }

    // ---------------------------------------------------------------- navigation

    @Test
    public void navigationMovesThePeriodWithinTheLastYearAndFollowsThePlace() throws Exception {
        // The newest reading is 2 days old, so the screen opens on day(2). The second place's
        // reading is a day older.
        HistoryActivity h = open(false, place(1, "Casa", true, reading(2, "10:00", 1, 1)), place(2, "Oficina", false, reading(3, "13:00", 0, 3)));
        HistoryFilters hf = App.getInstance().getHistoryFilter();
        View next = h.findViewById(R.id.next), previous = h.findViewById(R.id.previous);
        // The Histogram call count is recorded here, so the later checks count only the loads that
        // navigation causes.
        int loads = m_server.callCount("Histogram");

        assertEquals(day(2), text(h, R.id.tvData));
        // The third next leaves the date on today: navigation does not pass the current day.
        click(next);
        click(next);
        click(next);
        assertEquals(day(0), text(h, R.id.tvData));
        tab(h, 2);
        // On the week-report tab, previous steps back 7 days, from today to day(7).
        click(previous);
        assertEquals(day(7), text(h, R.id.tvData));
        tab(h, 0);

        // The Sunday on or before 7 days ago; getValue() % 7 maps Sunday to 0.
        LocalDate sunday = TODAY.minusDays(7 + TODAY.minusDays(7).getDayOfWeek().getValue() % 7);
        menu(h, R.id.semana);
        assertEquals(sunday.toString(), text(h, R.id.tvData));
        // The end of the week is 6 days after its Sunday.
        assertEquals(sunday.plusDays(6).toString(), App.date2String(hf.getFim()));
        click(previous);
        assertEquals(sunday.minusDays(7).toString(), text(h, R.id.tvData));
        menu(h, R.id.mes);
        assertEquals(sunday.minusDays(7).withDayOfMonth(1).toString(), text(h, R.id.tvData));
        menu(h, R.id.ano);
        click(previous);
        // In year mode, previous moves to the first day of the year that was 365 days ago.
        // Switching to days then shows 365 days back, not that first day.
        assertEquals(TODAY.minusDays(365).withDayOfYear(1).toString(), text(h, R.id.tvData));
        menu(h, R.id.dia);
        assertEquals(day(365), text(h, R.id.tvData));
        // Ten loads: three nexts, three previouses and the four period menus. Changing tabs loads
        // nothing.
        assertEquals(loads + 10, m_server.callCount("Histogram"));

        click(h.findViewById(R.id.tvData));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, hence the − 1.
        picker.updateDate(TODAY.minusDays(3).getYear(), TODAY.minusDays(3).getMonthValue() - 1, TODAY.minusDays(3).getDayOfMonth());
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(day(3), text(h, R.id.tvData));
        assertEquals(day(3), App.date2String(hf.getInicio()));

        Spinner places = h.findViewById(R.id.places);
        assertEquals(View.VISIBLE, places.getVisibility());
        places.setSelection(1);
        // A forced layout pass before waiting, so the spinner's new selection is delivered to the
        // screen.
        View decor = h.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        Launcher.waitLoads();
        assertEquals("[2]", hf.getListaLocais().toString());
        // Oficina has no production, so only consumption (3 at 13.0) and a zero Autoconsumo are
        // left.
        assertEquals("Consumo[13.0:3.0] Autoconsumo[13.0:0.0]", series(tab(h, 0).findViewById(R.id.chartLine)));
        // Two more loads: one for the picked date and one for the place change.
        assertEquals(loads + 12, m_server.callCount("Histogram"));
    }
}
