/*
 * Holds one hourly record: a day string, an hour and two float values. parseJSONRecord builds it
 * from a JSON object. A missing or mistyped key is logged, and that field and the ones after it
 * keep their defaults.
 */
package pt.themis.luzverde;

import org.json.JSONException;
import org.json.JSONObject;

// Hourly values record
//
public class OMIE {

    String          Day      = "";
    int             Hour     = 0;
    float           ValueES  = 0;
    float           ValuePT  = 0;


    // Parses one record from a JSON object
    //
    public static OMIE parseJSONRecord(JSONObject obj) {
        OMIE omie = new OMIE();
        try {
            omie.Day      = obj.getString("Day");
            omie.Hour     = obj.getInt("Hour");
            omie.ValueES  = (float)obj.getDouble("ValueES");
            omie.ValuePT  = (float)obj.getDouble("ValuePT");
        } catch (JSONException e) {
            App.log("ERRO", "OMIE.parseJSONRecord", obj.toString(), e.getMessage());
        }
        return omie;
    }
}
