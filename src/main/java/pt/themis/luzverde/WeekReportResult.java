/*
 * Carries a weekly energy summary read from JSON by Gson and turns its figures into display text.
 * Energy amounts go through App.formatPower with the Wh unit, the autoconsumption figure becomes a
 * percentage, and the two period strings are joined into one localized line.
 */
package pt.themis.luzverde;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

import org.json.JSONObject;

public class WeekReportResult {

    public float getAutoconsumption() { return Autoconsumption; }
    /**
     * Uses Float.toString with no rounding, so 42.5 gives "42.5 %" and one third gives "0.33333334
     * %".
     */
    public String getAutoConsumptionStr() { return Float.toString(Autoconsumption) + " %"; }

    public void setAutoconsumption(float autoconsumption) {
        Autoconsumption = autoconsumption;
    }

    float Autoconsumption = 0;

    public float getConsumption() {
        return Consumption;
    }
    public String getConsumptionStr() {
        return App.formatPower(Consumption, "Wh");
    }

    public void setConsumption(float consumption) { Consumption = consumption; }

    float Consumption = 0;

    public float getProduction() {
        return Production;
    }
    public String getProductionStr() {
        return App.formatPower(Production, "Wh");
    }

    public void setProduction(float production) {
        Production = production;
    }

    float Production = 0;

    public float getPurchased() {
        return Purchased;
    }
    public String getPurchasedStr() {
        return App.formatPower(Purchased, "Wh");
    }

    public void setPurchased(float purchased) {
        Purchased = purchased;
    }

    float Purchased = 0;

    public String getSince() {
        return Since;
    }

    public void setSince(String since) {
        Since = since;
    }

    /**
     * Since and Until stay plain strings exactly as the JSON gives them; no date parsing is done.
     */
    String Since = "";

    public float getSold() {
        return Sold;
    }

    public void setSold(float sold) {
        Sold = sold;
    }

    public String getSoldStr() {
        return App.formatPower(Sold, "Wh");
    }

    float Sold = 0;


    public String getUntil() {
        return Until;
    }

    public void setUntil(String until) {
        Until = until;
    }

    String Until = "";

    public String getPeriod() {
        // With Since "A" and Until "B" this gives the localized Since word, " A, ", then the
        // localized Until word and " B"; empty strings leave the words with nothing after them.
        return App.getString(R.string.Since) + " " + Since + ", "+ App.getString(R.string.Until) + " " + Until;
    }

    /**
     * Returns null when the input is null or parsing fails, so callers must check the result
     * before using the getters.
     */
    public static WeekReportResult fromJSON(JSONObject jSon)
    {
        WeekReportResult regs = null;

        if (jSon != null)
        {
            try {
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(Date.class, new DateDeserializer())
                        .create();
                regs = gson.fromJson(jSon.toString(), WeekReportResult.class);
            }
            catch (Exception ex) { App.log("ERRO", "WeekReportResult.fromJSON", jSon == null ? "" : jSon.toString(), ex.getMessage()); }
        }
        return regs;
    }
}
