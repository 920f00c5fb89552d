/*
 * Holds the date range and selection lists used to filter history queries, and serialises them to
 * JSON for a request. The range follows App's current period mode: setInicio snaps a chosen day to
 * the enclosing day, week, month or year, and avancar and recuar step one period forward or back
 * before snapping again. Every date set through these methods is clamped to the 365 days ending
 * today, and the end is also capped at today. Most list getters create a missing list on demand.
 */
package pt.themis.luzverde;

import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryFilters {

    public enum periodMode {Day,Week,Month,Year};
    /**
     * Reading types with their wire values. fromInt falls back to Imediata for any value not
     * listed, so 7 gives Imediata.
     */
    public enum TpLeitura {
        Activa(0),
        Reativa(1),
        Imediata(2);

        private int value;
        TpLeitura(int value){ this.value = value;}
        public int getValue() { return value;}
        public static TpLeitura fromInt(int i) {
            TpLeitura[] ts = TpLeitura.values();
            for (int c = 0; c < ts.length; c++) {
                if (ts[c].getValue() == i) {
                    return ts[c];
                }
            }
            return Imediata;
        }
    }

    /**
     * Both ends start at today, a one-day range. Fim shares the same Date instance until a setter
     * replaces it.
     */
    Date Inicio = App.today();
    Date Fim = Inicio;
    List<Integer> ListaFases = new LinkedList<Integer>();
    List<Integer> ListaPeriodos = new LinkedList<Integer>();
    List<Integer> ListaTpHora = new LinkedList<Integer>();
    List<Long> ListaLocais = new LinkedList<Long>();
    List<Long> ListaLeitores = new LinkedList<Long>();
    List<Integer> ListaTpLeituras = new LinkedList<Integer>();

    /**
     * The default filter selects only immediate readings, value 2.
     */
    public HistoryFilters() {
        this.ListaTpLeituras.add(TpLeitura.Imediata.getValue());
    }

    public Date getInicio() {
        return Inicio;
    }

    /**
     * Clamps to [today − 365 days, today]: a future date becomes today and an older one becomes
     * the lower bound.
     */
    private Date checkMaxMin(Date date) {
        Date max = App.today();
        Date min = App.addDays(max, -365);
        if (date.after(max)) {
            date = max;
        }
         if (date.before(min)) {
            date = min;
        }
        return date;
    }

    /**
     * Moves Inicio one step of the current mode, then lets setInicio snap to the period and clamp.
     * In Month mode a start on the 1st of March becomes the 1st of April, with Fim on the 30th of
     * April, or today if that is sooner.
     */
    public void avancar() {

        Calendar actual = Calendar.getInstance();
        actual.setTimeZone(TimeZone.getDefault());
        actual.setTime(Inicio);
        periodMode mode = App.getInstance().getMode();

        switch (mode) {
            case Day:
                actual.add(Calendar.DAY_OF_MONTH, 1);
                break;
            case Week:
                actual.add(Calendar.DAY_OF_MONTH, 7);
                break;
            case Month:
                actual.add(Calendar.MONTH, 1);
                break;
            case Year:
                actual.add(Calendar.YEAR, 1);
                break;
        }
        setInicio(actual.getTime(),mode);
    }

    /**
     * Mirror of avancar. Stepping back past the 365-day floor is held at the floor, so repeated
     * calls stop moving once the start reaches it.
     */
    public void recuar() {

        Calendar actual = Calendar.getInstance();
        actual.setTimeZone(TimeZone.getDefault());
        actual.setTime(Inicio);
        periodMode mode = App.getInstance().getMode();

        switch (mode) {
            case Day:
                actual.add(Calendar.DAY_OF_MONTH, -1);
                break;
            case Week:
                actual.add(Calendar.DAY_OF_MONTH, -7);
                break;
            case Month:
                actual.add(Calendar.MONTH, -1);
                break;
            case Year:
                actual.add(Calendar.YEAR, -1);
                break;
        }
        setInicio(actual.getTime(),mode);
    }

    public void setInicio(Date since) {
        setInicio(since, App.getInstance().getMode());
    }

    /**
     * The given day is clamped first and becomes both ends; Day mode keeps it unchanged.
     */
    public void setInicio(Date since,periodMode mode) {

        Date day = checkMaxMin(since);
        Inicio = day;
        Fim = day;
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getDefault());
        c.setTime(day);

        switch (mode) {
            case Day:
                break;
            // Weeks always run Sunday to Saturday here, whatever the locale. A Wednesday moves
            // back three days, and Fim is that Sunday plus 6.
            case Week:
                // Recuar para o primeiro dia da semana (DOMINGO)
                while (c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                    c.add(Calendar.DAY_OF_MONTH, -1);
                }
                Inicio = c.getTime();
                // Avançar para o último dia da semana (SABADO)
                c.add(Calendar.DAY_OF_MONTH, 6);
                Fim = c.getTime();
                break;
            // Only calendar fields change, so Inicio and Fim keep the time of day of the given
            // date. For a day in February, the 1st plus one month is the 1st of March, and minus
            // one day gives the last day of February, leap years included.
            case Month:
                // Recuar para o primeiro dia do mes
                c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
                Inicio = c.getTime();
                // Avançar para o último dia do mes
                c.add(Calendar.MONTH, 1);
                c.add(Calendar.DATE, -1);
                Fim = c.getTime();
                break;
            case Year:
                // The same pattern applies to the year: January 1st, then one year on minus a day
                // gives December 31st.
                c.set(c.get(Calendar.YEAR), Calendar.JANUARY, 1);
                Inicio = c.getTime();
                c.add(Calendar.YEAR, 1);
                c.add(Calendar.DATE, -1);
                Fim = c.getTime();
                break;
        }

        // A current period is cut short at today, so Fim never lies in the future even when the
        // month or year has not ended.
        Date today = App.today();
        if (Fim.after(today)) {
            Fim = today;
        }
    }

    public Date getFim() {
        return Fim;
    }

    /**
     * Sets a one-day range on the clamped date, so getDays then returns 1.
     */
    public void setFim(Date fim) {
        Date day = checkMaxMin(fim);
        Fim = day;
        Inicio = day;
    }

    /**
     * Inclusive count: Inicio equal to Fim gives 1, and Sunday to Saturday gives 7. The
     * difference is taken in local time, so a daylight-saving change loses no day; convert
     * truncates partial days.
     */
    public int getDays() {
        TimeZone tz = TimeZone.getDefault();
        long diff = Fim.getTime() + tz.getOffset(Fim.getTime()) - Inicio.getTime() - tz.getOffset(Inicio.getTime());
        long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) + 1;
        return (int) diffDays;
    }

    public List<Integer> getListaFases() {
        if (ListaFases == null) {
            ListaFases = new LinkedList<Integer>();
        }
        return ListaFases;
    }

    public void setListaFases(List<Integer> listaFases) {
        ListaFases = listaFases;
    }

    public List<Integer> getListaPeriodos() {
        if (ListaPeriodos == null) {
            ListaPeriodos = new LinkedList<Integer>();
        }
        return ListaPeriodos;
    }

    public void setListaPeriodos(List<Integer> listaPeriodos) {
        ListaPeriodos = listaPeriodos;
    }

    public List<Integer> getListaTpHora() {
        if (ListaTpHora == null) {
            ListaTpHora = new LinkedList<Integer>();
        }
        return ListaTpHora;
    }

    public void setListaTpHora(List<Integer> listaTpHora) {
        ListaTpHora = listaTpHora;
    }

    public List<Long> getListaLocais() {
        return ListaLocais;
    }

    public void setListaLocais(List<Long> listaLocais) {
        if (ListaLocais == null) {
            ListaLocais = new LinkedList<Long>();
        }
        ListaLocais = listaLocais;
    }

    /**
     * Replaces the place selection with this single id; 0 or a negative id leaves the list empty.
     */
    public void setPlace(long  idPlace) {
        if (ListaLocais == null) {
            ListaLocais = new LinkedList<Long>();
        }
        ListaLocais.clear();
        if (idPlace > 0) {
            ListaLocais.add(idPlace);
        }
    }

    public List<Long> getListaLeitores() {
        if (ListaLeitores == null) {
            ListaLeitores = new LinkedList<Long>();
        }
        return ListaLeitores;
    }

    public void setListaLeitores(List<Long> listaLeitores) {
        ListaLeitores = listaLeitores;
    }

    public List<Integer> getListaTpLeituras() {
        if (ListaTpLeituras == null) {
            ListaTpLeituras = new LinkedList<Integer>();
        }
        return ListaTpLeituras;
    }

    public void setListaTpLeituras(List<Integer> listaTpLeituras) {
        ListaTpLeituras = listaTpLeituras;
    }

    /**
     * Builds the array from the list; if that throws, the empty array created first is returned
     * instead.
     */
    private JSONArray toIntArray(List<Integer> lst) {
        JSONArray a = new JSONArray();
        try {
            a = new JSONArray(lst);
        } catch (Exception ex) {
            Log.d("toIntArray", "toArray: " + ex.getMessage());
        }
        return a;
    }

    private JSONArray toLongArray(List<Long> lst) {
        JSONArray a = new JSONArray();
        try {
            a = new JSONArray(lst);
        } catch (Exception ex) {
            Log.d("toLongArray", "toArray: " + ex.getMessage());
        }
        return a;
    }

    /**
     * Dates go through App.dateTime2JSON. A failing put is only logged, so later keys may be
     * missing from the result.
     */
    public JSONObject toJSON() {
        JSONObject o = new JSONObject();
        try {
            o.put("Inicio", App.dateTime2JSON(this.Inicio));
            o.put("Fim", App.dateTime2JSON(this.Fim));
            o.put("ListaFases", toIntArray(this.ListaFases));
            o.put("ListaPeriodos", toIntArray(this.ListaPeriodos));
            o.put("ListaTpHora", toIntArray(this.ListaTpHora));
            o.put("ListaLocais", toLongArray(this.ListaLocais));
            o.put("ListaLeitores", toLongArray(this.ListaLeitores));
            o.put("ListaTpLeituras", toIntArray(this.ListaTpLeituras));
        } catch (Exception ex) {
            Log.d("HistoryFilters", "toJSON: " + ex.getMessage());
        }
        return o;
    }
}
