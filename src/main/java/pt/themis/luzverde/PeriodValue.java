/*
 * Reads a period's start and end strings and six numeric totals from a JSON object into a new
 * PeriodValue, logging bad input rather than throwing.
 */
package pt.themis.luzverde;

import org.json.JSONException;
import org.json.JSONObject;

public class PeriodValue {

    String Start = "";
    String End = "";
    double Production = 0;
    double Consumption = 0;
    double Bought = 0;
    double Sold = 0;
    double Auto = 0;
    double AutoPc = 0;

    public static PeriodValue parseJSONRecord(JSONObject record) {
        PeriodValue pv = new PeriodValue();

        // Keys are read in order, so a missing or ill-typed key stops the reads at that point.
        // Earlier fields keep their parsed values, later ones stay "" or 0, and the partly filled
        // object is still returned.
        try {
            pv.Start = record.getString("Start");
            pv.End = record.getString("End");
            pv.Production = record.getDouble("Production");
            pv.Consumption = record.getDouble("Consumption");
            pv.Bought = record.getDouble("Bought");
            pv.Sold = record.getDouble("Sold");
            pv.Auto = record.getDouble("Auto");
            pv.AutoPc = record.getDouble("AutoPc");
        } catch (JSONException ex) {
            App.log("ERRO",
                    "PeriodValue.parseJSONRecord",
                    record.toString(),
                    ex.getMessage());
        }

        return pv;
    }
}
