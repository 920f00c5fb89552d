/*
 * Holds a result code and a text description read from a JSON object. fromJSON maps the JSON
 * through Gson with a Date adapter, then sets Code from ResultCode.fromInt applied to the integer
 * "Code" field. Any failure along the way is logged through App.log and yields null, as does a
 * null input.
 */
package pt.themis.luzverde;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;

import org.json.JSONObject;

public class OperationResult {

    /**
     * Starts as InvalidRegistration, so an instance created directly keeps that code until setCode
     * is called.
     */
    ResultCode Code = ResultCode.InvalidRegistration;
    String Description = "";

    public ResultCode getCode() {
        return Code;
    }

    public void setCode(ResultCode code) {
        this.Code = code;
    }

    public String getDescription() {
        return this.Description;
    }

    public void setDescription(String description) {
        this.Description = description;
    }

    public static OperationResult fromJSON(JSONObject json) {
        if (json != null) {
            try {
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(Date.class, new DateDeserializer())
                        .create();

                Type type = new TypeToken<OperationResult>() {
                }.getType();

                OperationResult r = gson.fromJson(json.toString(), type);

                if (r != null) {
                    // Code is reread as an int and converted, replacing whatever Gson assigned. A
                    // missing or non-integer "Code" throws into the catch, so the whole call
                    // returns null.
                    r.Code = ResultCode.fromInt(json.getInt("Code"));
                }

                return r;
            } catch (Exception ex) {
                App.log("ERRO",
                        "OperationResult.fromJSON",
                        json == null ? "" : json.toString(),
                        ex.getMessage());
                return null;
            }
        } else {
            return null;
        }
    }
}
