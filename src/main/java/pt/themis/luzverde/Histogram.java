/*
 * Represents one hourly energy record (production, consumption, sold, bought, battery) and parses
 * a server reply into the lists kept by App. parseJSON reads the battery flag first. It then reads
 * the optional Records, OMIE, Periods and Revenue arrays, hands each element to the matching
 * parseJSONRecord, and appends the results to App's lists. It never clears those lists, so a fresh
 * load needs them emptied beforehand.
 */
package pt.themis.luzverde;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Histogram {

    Date Day;
    float Hour;
    float Production;
    float Consumption;
    float Sold;
    float Bought;
    float Battery;

    public Histogram() {
    }

    public Date getDay() {
        return Day;
    }

    public void setDay(Date day) {
        Day = day;
    }

    public float getHour() {
        return Hour;
    }

    public void setHour(float hour) {
        Hour = hour;
    }

    public float getProduction() {
        return Production;
    }

    public void setProduction(float production) {
        Production = production;
    }

    public float getConsumption() {
        return Consumption;
    }

    public void setConsumption(float consumption) {
        Consumption = consumption;
    }

    public float getBattery() {
        return Battery;
    }

    public void setBattery(float battery) {
        Battery = battery;
    }

    public float getSold() {
        return Sold;
    }

    public void setSold(float sold) {
        Sold = sold;
    }

    public float getBought() {
        return Bought;
    }

    public void setBought(float bought) {
        Bought = bought;
    }

    @Override
    public String toString() {
        return "Histogram{" +
                "Day=" + App.date2String(this.Day) +
                ", Hour=" + Hour +
                ", Production=" + Production +
                ", Consumption=" + Consumption +
                ", Sold=" + Sold +
                ", Bought=" + Bought +
                ", Battery=" + Battery +
                '}';
    }

    /**
     * Fields are filled in the order written. If a key is missing or not numeric, the exception is
     * logged and the record is still returned: values already read are kept and later ones stay at
     * 0, and Day stays null if Day itself failed.
     */
    public static Histogram parseJSONRecord(JSONObject o) {
        Histogram r = new Histogram();
        try {
            r.Day = App.parseDate(o.getString("Day"));
            // Numbers are read as double and narrowed to float.
            r.Hour = (float) o.getDouble("Hour");
            r.Consumption = (float) o.getDouble("Consumption");
            r.Sold = (float) o.getDouble("Sold");
            r.Bought = (float) o.getDouble("Bought");
            r.Production = (float) o.getDouble("Production");
            r.Battery = (float) o.getDouble("Battery");
        } catch (JSONException ex) {
            App.log("ERRO", "Histogram.parseJSONRecord", o.toString(), ex.getMessage());
        }
        return r;
    }

    public static void parseJSON(JSONObject o) {
        try {
            // The flag is reset first, so a reply without HasBattery leaves it false rather than
            // keeping an earlier value.
            App.setBattery(false);
            if (o != null) {
                if (o.has("HasBattery")) {
                    App.setBattery(o.getBoolean("HasBattery"));
                }
                if (o.has("Records")) {
                    JSONArray array = o.getJSONArray("Records");
                    // Records are appended after any already present in the list.
                    List<Histogram> hist = App.getInstance().getHistogram();
                    for (int i = 0; i < array.length(); i++) {
                        hist.add(parseJSONRecord(array.getJSONObject(i)));
                    }
                }
                if (o.has("OMIE")) {
                    JSONArray array = o.getJSONArray("OMIE");
                    List<OMIE> omieRec = App.getInstance().getOMIE();
                    for (int i = 0; i < array.length(); i++) {
                        omieRec.add(OMIE.parseJSONRecord(array.getJSONObject(i)));
                    }
                }
                if (o.has("Periods")) {
                    JSONArray array = o.getJSONArray("Periods");
                    List<PeriodValue> periodRec = App.getInstance().getPeriodValues();
                    for (int i = 0; i < array.length(); i++) {
                        periodRec.add(PeriodValue.parseJSONRecord(array.getJSONObject(i)));
                    }
                }
                if (o.has("Revenue")) {
                    JSONArray array = o.getJSONArray("Revenue");
                    List<RevenueValue> revRec = App.getInstance().getRevenueValues();
                    for (int i = 0; i < array.length(); i++) {
                        revRec.add(RevenueValue.parseJSONRecord(array.getJSONObject(i)));
                    }
                }

            }
        } catch (JSONException ex) {
            App.log("ERRO", "Histogram.parseJSON", o.toString(), ex.getMessage());
        }
    }
}
