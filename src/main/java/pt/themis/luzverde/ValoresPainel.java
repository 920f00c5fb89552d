/*
 * Holds the display limits and unit for a gauge panel, with three consecutive bands named G, Y and
 * R inside an overall minimum and maximum, filled from JSON by Gson.
 */
package pt.themis.luzverde;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class ValoresPainel {

    public float getMinimo() { return Minimo; }

    public void setMinimo(float value) { Minimo = value; }

    /**
     * Defaults: overall 0 to 400 with bands 0–250, 250–350 and 350–400, so the bands meet end to
     * end and together cover the overall range.
     */
    float Minimo = 0;

    public float getMaximo() { return Maximo; }

    public void setMaximo(float value) { Maximo = value; }

    float Maximo = 400;

    public float getMinimoG() { return MinimoG; }

    public void setMinimoG(float value) { MinimoG = value; }

    float MinimoG = 0;

    public float getMaximoG() { return MaximoG; }

    public void setMaximoG(float value) { MaximoG = value; }

    float MaximoG = 250;

    public float getMinimoY() { return MinimoY; }

    public void setMinimoY(float value) { MinimoY = value; }

    float MinimoY = 250;

    public float getMaximoY() { return MaximoY; }

    public void setMaximoY(float value) { MaximoY = value; }

    float MaximoY = 350;

    public float getMinimoR() { return MinimoR; }

    public void setMinimoR(float value) { MinimoR = value; }

    float MinimoR = 350;

    public float getMaximoR() { return MaximoR; }

    public void setMaximoR(float value) { MaximoR = value; }

    float MaximoR = 400;

    public String getUnidade() { return Unidade; }

    public void setUnidade(String value) { Unidade = value; }

    String Unidade = "kW";

    /**
     * Gson sets only the keys present in the JSON; because the class has a no-argument
     * constructor, absent keys keep their defaults. Null input or a parse error returns null, not
     * a default instance.
     */
    static public ValoresPainel fromJSON(JSONObject jSon)
    {
        ValoresPainel regs = null;

        if (jSon != null)
        {
            try {
                Gson gson = new GsonBuilder().create();
                regs = gson.fromJson(jSon.toString(), ValoresPainel.class);
            }
            catch (Exception ex) { App.log("ERRO", "ValoresPainel.fromJSON", jSon == null ? "" : jSon.toString(), ex.getMessage()); }
        }
        return regs;
    }
}
