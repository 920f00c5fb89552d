/*
 * Keeps the installations the user may pick, each a name and a database, in App's list, and
 * chooses the active database from them. fromJSON reads the Instalations array and passes it to
 * parseInstalations, which rebuilds the list from entries marked Associada.
 */
package pt.themis.luzverde;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Instalation {

    String Basedados = "";
    String Nome = "";

    public Instalation() {
    }

    public String getBasedados() {
        return Basedados;
    }

    public String getNome() {
        return Nome;
    }

    @Override
    public String toString() {
        return "Basedados=" + Basedados +
                ", Nome=" + Nome;
    }

    /**
     * Looks up a name without regard to case and returns the first match, or an empty Instalation
     * with both fields empty when none matches.
     */
    public static Instalation get(String Nome) {
        List<Instalation> inst = App.getInstance().getInstalations();
        for (int i = 0; i < inst.size(); i++) {
            Instalation it = inst.get(i);
            if (it.Nome.equalsIgnoreCase(Nome)) {
                return it;
            }
        }
        return new Instalation();
    }

    /**
     * Converter um objeto JSON num objeto Instalation e adiciona-lo a lista, se estiver associada
     *
     * @param o - objeto JSON a converter
     */
    public static void parseInstalation(JSONObject o) {
        try {
            if (o != null) {
                // A missing or non-boolean Associada throws, so that entry is logged and skipped.
                boolean Associada = o.getBoolean("Associada");
                if (Associada) {
                    Instalation r = new Instalation();
                    r.Nome = o.getString("Nome");
                    r.Basedados = o.getString("Basedados");
                    App.getInstance().getInstalations().add(r);
                }
            }
        } catch (JSONException ex) {
            App.log("ERRO", "parseInstalation", o.toString(), ex.getMessage());
        }
    }

    /**
     * Converter um array JSON na lista de Instalation da aplicacao
     *
     * @param array - Array JSON a converter
     */
    public static void parseInstalations(JSONArray array) {
        // The list and selected database are reset before parsing, so a reply with no associated
        // entries leaves none selected.
        App.getInstance().getInstalations().clear();
        App.setDatabase("");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    parseInstalation(array.getJSONObject(i));
                } catch (JSONException ex) {
                    App.log("ERRO", "parseInstalation", Integer.toString(i), ex.getMessage());
                }
            }
        }
        // With exactly one installation its database is chosen at once; with zero or several, the
        // database stays empty.
        if (App.getInstance().getInstalations().size() == 1) {
            App.setDatabase(App.getInstance().getInstalations().get(0).getBasedados());
        }
    }

    /**
     * Carregar a lista de instalacoes
     *
     * @param o - Objeto JSON com as instalacoes
     */
    public static void fromJSON(JSONObject o) {
        try {
            // Without an Instalations key, the current list and database are left as they were.
            if (o != null && o.has("Instalations")) {
                JSONArray array = o.getJSONArray("Instalations");
                parseInstalations(array);
            }
        } catch (Exception ex) {
            App.log("ERRO", "Instalations.fromJSON", o.toString(), ex.getMessage());
        }
    }

}
