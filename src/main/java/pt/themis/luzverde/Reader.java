/*
 * Keeps reader records (id, name, place id), builds them from JSON objects into the App's reader
 * list, and looks them up there by id.
 */
package pt.themis.luzverde;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reader
{
    long IdLeitor;
        public long getIdLeitor() { return this.IdLeitor; }
        public void setIdLeitor(long IdLeitor) { this.IdLeitor = IdLeitor; }
    String Leitor;
        public String getLeitor() { return this.Leitor; }
        public void setLeitor(String Leitor) { this.Leitor = Leitor; }
    long IdLocal;
        public long getPlaceId() { return this.IdLocal; }
        public void setPlaceId(long IdLocal) { this.IdLocal = IdLocal; }

    /**
     * Resolves the name through Place.get on IdLocal, so the result depends on that lookup; a
     * reader parsed without PlaceId keeps 0.
     */
    public String getPlaceName()
    {
        return Place.get(this.IdLocal).getPlaceName();
    }

    public Reader()
    {
        this.IdLeitor = 0;
        this.Leitor = "";
        this.IdLocal = 0;
    }

    /**
     * Linear search of the App's list where the first match wins; no match gives a new empty
     * Reader with id 0 rather than null.
     */
    public static Reader get(long idLeitor)
    {
        List<Reader> arrReaders = App.getInstance().getReaders();
        for (int i = 0; i < arrReaders.size(); i++)
        {
            Reader l = arrReaders.get(i);
            if (l.getIdLeitor() == idLeitor)
                return l;
        }
        return new Reader();
    }

    public static void parseReader(JSONObject object)
    {
        if (object != null)
        {
            try
            {
                Reader l = new Reader();
                l.IdLeitor = object.getLong("ReaderId");
                l.Leitor = object.getString("ReaderName");
                // PlaceId is optional and stays 0 when absent; a missing ReaderId or ReaderName
                // throws, is logged, and nothing is added.
                if (object.has("PlaceId"))
                    l.IdLocal = object.getLong("PlaceId");
                App.getInstance().addReader(l);
            }
            catch (JSONException ex)
            {
                App.log("ERRO", "parseReader", object.toString(), ex.getMessage());
            }
        }
    }

    public static void parseReaders(JSONArray arr)
    {
        if (arr == null)
            return;
        // Each element is parsed on its own, so a bad one is logged with its index and the rest
        // still load.
        for (int i = 0; i < arr.length(); i++)
        {
            try {
                Reader.parseReader(arr.getJSONObject(i));
            }
            catch (JSONException ex)
            {
                App.log("ERRO", "parseReaders", Integer.toString(i), ex.getMessage());
            }
        }
    }
}
