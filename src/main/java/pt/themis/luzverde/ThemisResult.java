/*
 * Holds a server reply's result code and message, built from a JSON object with a fallback so that
 * callers never get null from fromJSON.
 */
package pt.themis.luzverde;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

import org.json.JSONObject;

public class ThemisResult  {
    /**
     * InvalidRegistration is the default until a parse or setter replaces it.
     */
    ResultCode Result = ResultCode.InvalidRegistration;
    String Msg = "";

    public ResultCode getResult() { return Result; }

    public void setResult(ResultCode value) { Result = value; }
    public String getMsg() { return Msg; }
    public void setMsg(String value) {
        Msg = value;
    }

    public static ThemisResult fromJSON(JSONObject jSon)
    {
        ThemisResult regs = null;
        if (jSon != null)
        {
            try {
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(Date.class, new DateDeserializer())
                        .create();

                regs = gson.fromJson(jSon.toString(), ThemisResult.class);
                // Gson fills the fields first, then Result is read again from the integer "Result"
                // key through ResultCode.fromInt.
                if (regs != null)
                    regs.Result = ResultCode.fromInt(jSon.getInt("Result"));
            }
            catch (Exception ex) { App.log("ERRO", "ThemisResult.fromJSON", jSon == null ? "" : jSon.toString(), ex.getMessage()); }
        }
        // Null input, any parse exception or a null Gson result all end up here and give a
        // NoServer result.
        if (regs == null)
        {
            regs = new ThemisResult();
            regs.Result = ResultCode.NoServer;
        }
        return regs;
    }
}
