/*
 * Parses energy totals from a JSON "Records" array into the application's shared TotalsType list,
 * then sums one hour-type column over that list. parseJSON appends each record through
 * parseJSONRecord, and getValuesByHourType reads the same list later, so totals must be parsed
 * before they are summed. The list is not cleared here, so parsing the same reply twice adds every
 * record again.
 */
package pt.themis.luzverde;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TotalsType {
    boolean Production;
    float Rush;
    float Full;
    float Empty;
    float SuperEmpty;

    public boolean isProduction() {
        return Production;
    }

    public void setProduction(boolean production) {
        this.Production = production;
    }

    public float getRush() {
        return Rush;
    }
    public void setRush(float rush) { this.Rush = rush; }

    public float getFull() {
        return Full;
    }

    public void setFull(float full) {
        this.Full = full;
    }

    public float getEmpty() {
        return Empty;
    }

    public void setEmpty(float empty) {
        this.Empty = empty;
    }

    public float getSuperEmpty() {
        return SuperEmpty;
    }

    public void setSuperEmpty(float superEmpty) {
        this.SuperEmpty = superEmpty;
    }

    @Override
    public String toString() {
        return "TotalsType{" +
                "Production=" + Production +
                ", Rush=" + Rush +
                ", Full=" + Full +
                ", Empty=" + Empty +
                ", SuperEmpty=" + SuperEmpty +
                '}';
    }

    /**
     * A missing or mistyped key stops the copy at that field: earlier fields keep their values,
     * later ones stay false or 0, and the partial object is still returned after logging.
     */
    public static TotalsType parseJSONRecord(JSONObject record) {
        TotalsType totalsType = new TotalsType();

        try
        {
            totalsType.Production = record.getBoolean("Production");
            totalsType.Rush = (float) record.getDouble("Rush");
            totalsType.Full = (float) record.getDouble("Full");
            totalsType.Empty = (float) record.getDouble("Empty");
            totalsType.SuperEmpty = (float) record.getDouble("SuperEmpty");
        }
        catch (JSONException ex)
        {  App.log("ERRO", "TotalsType.parseJSONRecord", record.toString(), ex.getMessage());  }
        return totalsType;
    }

    /**
     * A null result, or one without "Records", leaves the list untouched; an error while reading
     * the array is logged and ends the loop, and records already added stay.
     */
    public static void parseJSON(JSONObject result) {
        try
        {
            if (result != null && result.has("Records"))
            {
                JSONArray records = result.getJSONArray("Records");
                int total = records.length();
                App application = App.getInstance();
                List<TotalsType> totalsTypes = application.getTotalsType();
                for (int i = 0; i < total; i++) {
                    TotalsType totalsType = TotalsType.parseJSONRecord(records.getJSONObject(i));
                    totalsTypes.add(totalsType);
                }
            }
        }
        catch (JSONException ex)
        { App.log("ERRO", "TotalsType.parseJSON", result.toString(), ex.getMessage()); }
    }

    // index: Record.RUSH, FULL, EMPTY or SUPER_EMPTY
    public static float getValuesByHourType(int index, boolean production)
    {
        float ret = 0;
        List<TotalsType> totalsTypeList = App.getInstance().getTotalsType();
        // A null list gives a sum of 0.
        if (totalsTypeList != null) {
            int total = totalsTypeList.size();
            for (int i = 0; i < total; i++) {
                TotalsType totalsType = totalsTypeList.get(i);
                // Only records whose Production flag equals the argument are added.
                if (totalsType.Production == production) {
                    // Example: records (Production=true, Rush=2), (true, 3) and (false, 5) with
                    // index RUSH and production true give 5; an index that matches none of the
                    // four constants leaves the sum at 0.
                    switch (index) {
                        case Record.RUSH:
                            ret += totalsType.Rush;
                            break;
                        case Record.FULL:
                            ret += totalsType.Full;
                            break;
                        case Record.EMPTY:
                            ret += totalsType.Empty;
                            break;
                        case Record.SUPER_EMPTY:
                            ret += totalsType.SuperEmpty;
                            break;
                    }
                }
            }
        }
        return ret;
    }
}
