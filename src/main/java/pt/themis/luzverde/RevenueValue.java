/*
 * Holds one day's value and autoconsumption from JSON. A missing or mistyped key is logged, and
 * the record is returned with the fields read before it set and the rest at their defaults.
 */
package pt.themis.luzverde;

import org.json.JSONException;
import org.json.JSONObject;

public class RevenueValue {
	String Day = "";
	float Value = 0;
	float Autoconsumption = 0;

	public static RevenueValue parseJSONRecord(JSONObject rec) {
		RevenueValue record = new RevenueValue();

		try {
			record.Day = rec.getString("Day");
			record.Value = (float)rec.getDouble("Value");
			record.Autoconsumption = (float)rec.getDouble("Autoconsumption");

		} catch(JSONException e) {
			App.log("ERRO", "RevenueValue.parseJSONRecord", rec == null ? "" : rec.toString(), e.getMessage());	
		}

		return record;
	}
}
