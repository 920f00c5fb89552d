/*
 * Holds the values the server sends back for readers: energy totals with a visibility flag for
 * each, places, range data, branding, and sale and output figures. fromJSON turns a JSONObject
 * into text and lets Gson fill the fields by matching JSON keys to the field names, so the
 * capitalised names must match the server's keys exactly. It then sets the inherited Code from the
 * integer "Code" key. A null input, or a failure before an object exists, gives a new instance
 * with Code NoServer, so callers never receive null.
 */
package pt.themis.luzverde;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.LinkedList;

import org.json.JSONObject;

public class ReadersResult extends OperationResult {
	/**
	 * Starts as a default instance, so getRanges returns an object even when the JSON has no
	 * "Ranges" key.
	 */
	ValoresPainel Ranges = new ValoresPainel();

	LinkedList<Place> Places = new LinkedList<Place>();

	/**
	 * Production, Consumption, Buy and Sell each have a Show flag, and both hasX and isShowX
	 * return that flag.
	 */
	double Production = 0;
	boolean ShowProduction = true;
	double Consumption = 0;
	boolean ShowConsumption = true;

	boolean ProductionPanel = false;

	double Buy = 0;
	boolean ShowBuy = true;
	double Sell = 0;
	boolean ShowSell = true;

	boolean ShowColors = true;

	/**
	 * The epoch is the default when no update time is supplied.
	 */
	Date LastUpdate = new Date(0);

	String Company = "";

	String Logo = "";

	double SaleValue = 0.05;

	double SavedCO2 = 0;
	double TotalOutput = 0;
	double PlantedTrees = 0;
	double SaleTotal = 0;
	double SaleToday = 0;
	double TodayOutput = 0;
	
	public ValoresPainel getRanges() {
		return Ranges;
	}

	public void setRanges(ValoresPainel p_ranges) {
		Ranges = p_ranges;
	}
	
	public double getProduction() {
		return Production;
	}

	/**
	 * Returns the visibility flag, not whether Production is nonzero, so it gives the same answer
	 * as isShowProduction.
	 */
	public boolean hasProduction() {
		return ShowProduction;
	}
	public void setProduction(double p_production) {
		this.Production = p_production;
	}

	public double getConsumption() {
		return Consumption;
	}

	public boolean hasConsumption() {
		return ShowConsumption;
	}
	public void setConsumption(double p_consumption) {
		this.Consumption = p_consumption;
	}

	public Date getLastUpdate() {
		return LastUpdate;
	}

	public void setLastUpdate(Date p_lastUpdate) {
		this.LastUpdate = p_lastUpdate;
	}

	public String getCompany() {
		return Company;
	}

	public void setCompany(String p_company) {
		this.Company = p_company;
	}

	public double getBuy() {
		return Buy;
	}

	public boolean hasBuy() {
		return ShowBuy;
	}
	public void setBuy(double p_buy) {
		this.Buy = p_buy;
	}

	public double getSell() {
		return Sell;
	}

	public boolean hasSell() {
		return ShowSell;
	}
	public void setSell(double p_sell) {
		this.Sell = p_sell;
	}

	public LinkedList<Place> getPlaces() {
		return Places;
	}

	public void setPlaces(LinkedList<Place> p_value) {
		this.Places = p_value;
	}

	public boolean isShowProduction() {
		return ShowProduction;
	}

	public void setShowProduction(boolean showProduction) {
		ShowProduction = showProduction;
	}

	public boolean isShowConsumption() {
		return ShowConsumption;
	}

	public void setShowConsumption(boolean showConsumption) {
		ShowConsumption = showConsumption;
	}

	public boolean isProductionPanel() {
		return ProductionPanel;
	}

	public void setProductionPanel(boolean productionPanel) {
		ProductionPanel = productionPanel;
	}

	public boolean isShowBuy() {
		return ShowBuy;
	}

	public void setShowBuy(boolean showBuy) {
		ShowBuy = showBuy;
	}

	public boolean isShowSell() {
		return ShowSell;
	}

	public void setShowSell(boolean showSell) {
		ShowSell = showSell;
	}

	public boolean isShowColors() {
		return ShowColors;
	}

	public void setShowColors(boolean showColors) {
		ShowColors = showColors;
	}

	public boolean hasLogo() {
		// A logo counts as present only above 10 characters, so the empty default and any short
		// string report false; length 10 gives false and 11 gives true.
		return Logo != null && Logo.length() > 10;
	}

	public String getLogo() {
		return Logo;
	}

	public void setLogo(String logo) {
		Logo = logo;
	}
	
	public double getSaleValue() {
		return SaleValue;
	}
	
	public void setSaleValue(double p_value) {
		this.SaleValue = p_value;
	}
	
	public double getSavedCO2() {
		return SavedCO2;
	}

	public void setSavedCO2(double savedCO2) {
		SavedCO2 = savedCO2;
	}

	public double getTotalOutput() {
		return TotalOutput;
	}

	public void setTotalOutput(double totalOutput) {
		TotalOutput = totalOutput;
	}

	public double getPlantedTrees() {
		return PlantedTrees;
	}

	public void setPlantedTrees(double plantedTrees) {
		PlantedTrees = plantedTrees;
	}

	public double getSaleTotal() {
		return SaleTotal;
	}

	public void setSaleTotal(double saleTotal) {
		SaleTotal = saleTotal;
	}

	public double getSaleToday() {
		return SaleToday;
	}

	public void setSaleToday(double saleToday) {
		SaleToday = saleToday;
	}

	public double getTodayOutput() {
		return TodayOutput;
	}

	public void setTodayOutput(double todayOutput) {
		TodayOutput = todayOutput;
	}

	public static ReadersResult fromJSON(JSONObject p_result) {
		ReadersResult result = null;

		if(p_result != null) {
			try {
				// Date fields are read through DateDeserializer instead of Gson's default date
				// handling.
				Gson gson = new GsonBuilder()
						.registerTypeAdapter(Date.class, new DateDeserializer())
						.create();

				// Gson reads JSON text, so the org.json object is turned back into a string first.
				String json = p_result.toString();

				result = gson.fromJson(json, ReadersResult.class);

				if(result != null) {
					// Code is taken from the integer "Code" key through ResultCode.fromInt,
					// replacing what Gson set; unknown numbers map to NotFound. If the key is
					// absent, getInt throws after result is already assigned, so the Gson-built
					// object is still returned.
					result.Code = ResultCode.fromInt(p_result.getInt("Code"));
				}
				
			} catch(Exception e) {
				// Every exception is logged here with the raw JSON and its message, and none
				// leaves the method.
				App.log("ERRO", "ReadersResult.fromJSON", p_result == null ? "" : p_result.toString(), e.getMessage());	
			}			
		} 

		
		// Reached with null input, a null from Gson, or an exception thrown before result was
		// assigned.
		if(result == null) {
			result = new ReadersResult();
			result.Code = ResultCode.NoServer;
		}

		return result;
	}

}
