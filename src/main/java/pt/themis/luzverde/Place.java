/*
 * Represents a place with an id, a name and four optional flags, and offers static lookups over
 * the list returned by App.getInstance().getPlaces(). parsePlaces walks a JSON array and hands
 * each object to parsePlace, which builds a Place and registers it with addPlace. Each lookup
 * scans the list linearly and falls back to a default value when nothing matches.
 */
package pt.themis.luzverde;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Place {
    long PlaceId = 0;
    String PlaceName = "";
    boolean HasBuy = false;
    boolean HasConsumption = false;
    boolean HasProduction = false;
    boolean HasSale = false;

    public Place() {

    }

    public long getPlaceId() {
        return PlaceId;
    }

    public String getPlaceName() {
        return PlaceName;
    }

    /**
     * Returns the first place whose id equals pid. When none matches it returns a fresh Place with
     * id 0 and an empty name rather than null.
     */
    public static Place get(long pid) {
        List<Place> tmp = App.getInstance().getPlaces();

        for (int i = 0; i < tmp.size(); i++) {
            Place p = tmp.get(i);

            if (p.getPlaceId() == pid) {
                return p;
            }
        }

        return new Place();
    }

    /**
     * Names are compared without regard to case. A result of 0 means no match, which is also the
     * default PlaceId.
     */
    public static long getId(String place) {
        List<Place> tmp = App.getInstance().getPlaces();

        for (int i = 0; i < tmp.size(); i++) {
            Place p = tmp.get(i);

            if (p.getPlaceName().equalsIgnoreCase(place)) {
                return p.PlaceId;
            }
        }

        return 0;
    }

    public static List<String> getStringArray() {
        List<String> ret = new LinkedList<>();
        List<Place> tmp = App.getInstance().getPlaces();

        if (tmp != null) {
            for (Place p : tmp) {
                ret.add(p.PlaceName);
            }
        }

        return ret;
    }

    /**
     * Gives the list index of the place, for example 2 for the third entry, and -1 when it is
     * absent or the list is null.
     */
    public static int getPosition(long pid) {
        List<Place> tmp = App.getInstance().getPlaces();

        if (tmp != null) {
            for (int i = 0; i < tmp.size(); i++) {
                if (tmp.get(i).PlaceId == pid) {
                    return i;
                }
            }
        } else {
            return -1;
        }

        return -1;
    }

    public static void parsePlace(JSONObject obj) {
        if (obj != null) {
            try {
                Place tmpPlace = new Place();
                tmpPlace.PlaceId = obj.getLong("PlaceId");
                tmpPlace.PlaceName = obj.getString("PlaceName");

                // The flags are optional and stay false when absent. A missing PlaceId or
                // PlaceName throws before addPlace, so that place is logged and not registered.
                if (obj.has("HasBuy"))
                    tmpPlace.HasBuy = obj.getBoolean("HasBuy");

                if (obj.has("HasConsumption"))
                    tmpPlace.HasConsumption = obj.getBoolean("HasConsumption");

                if (obj.has("HasProduction"))
                    tmpPlace.HasProduction = obj.getBoolean("HasProduction");

                if (obj.has("HasSale"))
                    tmpPlace.HasSale = obj.getBoolean("HasSale");

                App.getInstance().addPlace(tmpPlace);
            } catch (JSONException ex) {
                App.log("ERRO",
                        "parsePlace",
                        obj.toString(),
                        ex.getMessage());
            }
        }
    }

    public static void parsePlaces(JSONArray array) {
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Each element has its own try, so an entry that is not an object is logged by its
                // index while the rest of the array still parses.
                try {
                    parsePlace(array.getJSONObject(i));
                } catch (JSONException ex) {
                    App.log("ERRO",
                            "parsePlaces",
                            Integer.toString(i),
                            ex.getMessage());
                }
            }
        }
    }
}
