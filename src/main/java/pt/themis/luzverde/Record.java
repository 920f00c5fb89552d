/*
 * Represents one reading record and parses it from org.json objects. parseJSON appends each
 * element of a "Records" array to the list from App.getInstance().getRecords() and never clears
 * it, so each call adds to what earlier calls stored. getValuesByHourType later sums over that
 * same list. Display helpers turn Period into a localised label and build a one-line summary, and
 * the reader and place names are looked up by ID through Reader.get and Place.get.
 */
package pt.themis.luzverde;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Record {

	long RecordID = 0;
	long ReaderID = 0;
	long PlaceID = 0;
	String Day = "";
	String Time = "";
	int Period = 0;
	int ReadType = 0;
	int HourType = 0;
	boolean Summer = false;
	String Unit = "";
	float Consumption = 0;
	float Acumulated = 0;
	float KwValue = 0;
	float ConsumptionValue = 0;
	boolean Production = false;
	
	// Período
	public static final int RUSH = 1;
	public static final int FULL = 2;
	public static final int EMPTY = 3;
	public static final int SUPER_EMPTY = 4;
	public static final int REACTIVE = 5;
	
	public Record() {
		// Vazio
	}

	
	public long getReaderID() {
		return ReaderID;
	}
	
	public void setReaderID(long p_value) {
		this.ReaderID = p_value;
	}
	
	/**
	 * The name comes from Reader.get for the stored ReaderID, so it reflects whatever that lookup
	 * holds when called.
	 */
	public String getReader() {
		return Reader.get(this.ReaderID).getLeitor();
	}

	public long getPlaceID() {
		return PlaceID;
	}

	public void setPlaceID(long p_value) {
		this.PlaceID = p_value;
	}

	public String getPlaceName() {
		return Place.get(PlaceID).getPlaceName();
	}
	
	public String getDay() {
		return Day;
	}

	public void setDay(String p_value) {
		this.Day = p_value;
	}

	public int getPeriod() {
		return Period;
	}

	public void setPeriod(int p_value) {
		this.Period = p_value;
	}

	public int getReadType() {
		return ReadType;
	}

	public void setReadType(int p_value) {
		this.ReadType = p_value;
	}

	public int getHourType() {
		return HourType;
	}

	public void setHourType(int p_value) {
		this.HourType = p_value;
	}

	public boolean isSummer() {
		return Summer;
	}

	public void setSummer(boolean p_value) {
		this.Summer = p_value;
	}

	public String getUnit() {
		return Unit;
	}

	public void setUnit(String p_value) {
		this.Unit = p_value;
	}

	public float getConsumption() {
		return Consumption;
	}

	public void setConsumption(float p_value) {
		this.Consumption = p_value;
	}

	public float getAcumulated() {
		return Acumulated;
	}
	
	public void setAcumulated(float p_value) {
		this.Acumulated = p_value;
	}

	public float getKwValue() {
		return KwValue;
	}
	
	public void setKwValue(float p_value) {
		this.KwValue = p_value;
	}

	public float getConsumptionValue() {
		return ConsumptionValue;
	}
	
	public void setConsumptionValue(float p_value) {
		this.ConsumptionValue = p_value;
	}

	public long getRecordID() {
		return RecordID;
	}
	
	public void setRecordID(long p_value) {
		this.RecordID = p_value;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String p_value) {
		this.Time = p_value;
	}

	public boolean getProduction() {
		return Production;
	}

	public void setProduction(boolean p_value) {
		this.Production = p_value;
	}

	public String getPeriodDesc() {
		switch(Period) {
		case RUSH:
			return App.getString(R.string.Rush);
		case FULL:
			return App.getString(R.string.Full);
		case EMPTY:
			return App.getString(R.string.Empty);	
		case SUPER_EMPTY:
			return App.getString(R.string.SuperEmpty);	
		case REACTIVE:
			return App.getString(R.string.Reactive);
		}
		
		// Reached for 0 or any code outside 1 to 5.
		return App.getString(R.string.NOTAPL);
	}
	
	/**
	 * Builds "Time | consumption unit | season | period", with the consumption passed through
	 * App.round with 2; Summer true picks the Summer label and false the Winter label.
	 */
	public String getDisplayValue() {
		StringBuilder sb = new StringBuilder();
		
		sb.append(Time).append(" | ");
		sb.append(Double.toString(App.round(this.Consumption,2))).append(" ").append(this.Unit);
		sb.append(" | ").append(App.getString(Summer ? R.string.Summer : R.string.Winter));
		sb.append(" | ").append(this.getPeriodDesc());
		
		return sb.toString();
	}
	
	/**
	 * Sums Consumption over records whose HourType equals type and whose Production flag matches.
	 * For records (1, false, 2.0), (1, false, 3.5) and (1, true, 4.0), type 1 with false gives
	 * 5.5. Returns 0 when the list is null or nothing matches.
	 */
	public static float getValuesByHourType(int type, boolean p_production) {
		float result = 0;
		
		List<Record> records = App.getInstance().getRecords();
		if(records != null) {
			for(int i = 0; i < records.size(); i++) {
				Record r = records.get(i);
				if(r.HourType == type && r.Production == p_production) {
					result += r.Consumption;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Keys are read in order, and the first missing or mistyped key stops parsing. Fields read
	 * before it keep their parsed values and the later ones keep their defaults, and the record is
	 * still returned; a missing "Time" leaves Time empty and every field after it at its default.
	 */
	public static Record parseJSONRecord(JSONObject rec) {
		Record record = new Record();
		
		try {
			record.RecordID = rec.getLong("RecordID");
			// The server's doubles are narrowed to float, so precision beyond float is lost.
			record.Acumulated = (float)rec.getDouble("Acumulated");
			record.Consumption = (float)rec.getDouble("Consumption");
			record.ConsumptionValue = (float)rec.getDouble("ConsumptionValue");
			record.Day = rec.getString("Day");
			record.Time = rec.getString("Time");
			record.HourType = rec.getInt("HourType");
			record.KwValue = (float)rec.getDouble("KwValue");
			record.Period = rec.getInt("Period");
			record.PlaceID = rec.getLong("PlaceID");
			record.ReadType = rec.getInt("ReadType");
			record.ReaderID = rec.getLong("ReaderID");
			record.Summer = rec.getBoolean("Summer");
			record.Unit = rec.getString("Unit");
			record.Production = rec.getBoolean("Production");
			
		} catch(JSONException e) {
			App.log("ERRO", "Record.parseJSONRecord", rec == null ? "" : rec.toString(), e.getMessage());	
		}
		
		return record;
	}
	
	public static void parseJSON(JSONObject values) {

		try {
			// A null object or a missing "Records" key leaves the shared list unchanged.
			if(values != null && values.has("Records")) {
				JSONArray listValues = values.getJSONArray("Records");
				if(listValues != null) {
					List<Record> records = App.getInstance().getRecords();

					for(int i=0; i < listValues.length(); i++) {
						JSONObject rec = listValues.getJSONObject(i);
						
						// A malformed element still adds a partly filled Record, because
						// parseJSONRecord catches its own exception; an element that is not an
						// object makes getJSONObject throw, which ends the loop and keeps the
						// records already added.
						records.add(Record.parseJSONRecord(rec));
					}
				}
			}
		} catch(JSONException e) {
			App.log("ERRO", "Record.parseJSON", values == null ? "" : values.toString(), e.getMessage());	
		}
		
	}
	
}
