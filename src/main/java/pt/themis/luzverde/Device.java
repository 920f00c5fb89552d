/*
 * Holds this device's registration details and turns them into a JSON object for sending. The
 * device ID is taken from App when the object is built, and the other text fields start empty
 * until they are set.
 */
package pt.themis.luzverde;

import android.util.Log;

import java.util.Date;

import org.json.JSONObject;

public class Device {

    private final String TAG = "Device";

    private long IdDispositivo = 0;
    private String DeviceID = "";
    private String CPE = "";
    private String Nome = "";
    private String NIF = "";
    private String BaseDados ="";
    private String EMail ="";
    private Boolean Validado = false;
    private Date DtHrValidacao = new Date(0);

    public Device() {
        this.DeviceID = App.getDeviceID();
    }

    public String getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(String DeviceID) {
        this.DeviceID = DeviceID;
    }

    public String getCPE() {
        return CPE;
    }

    public void setCPE(String CPE) {
        this.CPE = CPE;
    }

    public String getNome() {
        return Nome;
    }

    public void setNome(String Nome) {
        this.Nome = Nome;
    }

    public String getNIF() {
        return NIF;
    }

    public void setNIF(String NIF) {
        this.NIF = NIF;
    }

    public String getEMail() {
        return EMail;
    }

    public void setEMail(String EMail) {
        this.EMail = EMail;
    }

    public JSONObject toJSON() {
        JSONObject o = new JSONObject();
        try {
            // IdDispositivo, BaseDados and Validado are written as fixed values, not taken from
            // the fields. DtHrValidacao stays at the epoch date set at construction, because
            // nothing here changes it.
            o.put("IdDispositivo", 0);
            o.put("DeviceID", this.DeviceID);
            o.put("CPE", this.CPE);
            o.put("Nome", this.Nome);
            o.put("NIF", this.NIF);
            o.put("BaseDados", "");
            o.put("EMail", this.EMail);
            o.put("Validado", false);
            o.put("DtHrValidacao", App.dateTime2JSON(DtHrValidacao));
        } catch (Exception ex) {
            Log.d(TAG, "toJSON: " + ex.getMessage());
        }
        return o;
    }
}
