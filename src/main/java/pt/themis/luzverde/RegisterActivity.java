/*
 * A screen that collects name, DPC, VAT and email into a Device and sends it to the server's
 * "Register" call, then reports the outcome in a Snackbar. Pressing send runs a SendRegister job.
 * Its preExecute shows a progress dialog and disables the button, doInBackground makes the
 * doSyncCall whose callback stores the parsed reply in m_result, and postExecute hides the dialog
 * and shows the message. m_result is the state the callback and the display step share.
 */
package pt.themis.luzverde;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    private ProgressDialog m_prgDialog = null;

    /**
     * Written by the REST callback and read by showInfo, and replaced on each send.
     */
    private OperationResult m_result = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // Shows the device identifier so the user can see it while registering.
        TextView deviceID = findViewById(R.id.deviceid);
        if(deviceID != null)
            deviceID.setText(App.getDeviceID());

        Button send = findViewById(R.id.send);
        if(send != null)
            send.setOnClickListener(this);

        m_prgDialog = new ProgressDialog(this);
        m_prgDialog.setMessage(getString(R.string.wait));
        // A non-cancelable dialog keeps the user from dismissing it while the request is running.
        m_prgDialog.setCancelable(false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps a dialog that is still showing from outliving the activity's
        // window.
        if(m_prgDialog != null) {
            m_prgDialog.dismiss();
        }
    }

    /**
     * Returns an empty string when the view is missing, so the Device setters never receive null.
     */
    private String getEditText(int id) {
        EditText ed = this.findViewById(id);

        if(ed != null)
            return ed.getText().toString();

        return "";
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send:
                Device dev = new Device();
                dev.setNome(getEditText(R.id.name));
                dev.setCPE(getEditText(R.id.DPC));
                dev.setNIF(getEditText(R.id.vat));
                dev.setEMail(getEditText(R.id.email));

                SendRegister sendReq = new SendRegister(dev);

                sendReq.run();
                break;
        }
    }

    /**
     * Needs a non-null m_result, which postExecute ensures before calling; a failure shows the
     * server's Description under the generic error text.
     */
    private void showInfo() {
        if(m_result.Code == ResultCode.Ok) {
            Snackbar.make(findViewById(R.id.send), getString(R.string.MSG_REGISTEROK), Snackbar.LENGTH_INDEFINITE).show();
        }
        else {
            Snackbar.make(findViewById(R.id.send), getString(R.string.ERR_OPERATIONFAILED)+"\n\n"+m_result.Description, Snackbar.LENGTH_INDEFINITE).show();
        }
    }

    class SendRegister extends AsyncJob {
        final Device mDevice;

        public SendRegister(Device p_Dev) { mDevice = p_Dev;}

        @Override
        protected void preExecute() {
            m_prgDialog.show();

            RESTClient.clearResult();
            Button send = findViewById(R.id.send);
            // The button stays disabled after the request, so the form cannot be sent twice from
            // this screen.
            if (send != null)
                send.setEnabled(false);
        }

        protected void enviarRegisto() {
            RequestParams params = new RequestParams();
            Map<String, String> fields = new HashMap<String, String>();

            fields.put("device", mDevice.toJSON().toString());

            // The callback parses whatever reply arrived, logs the error message when the HTTP
            // result is not Ok, and stores that message in RESTClient.
            RESTClient.doSyncCall("Register", params, fields, (method, httpResults, statusCode, lastErrorMsg, result) -> {
                    m_result = OperationResult.fromJSON(result);
                    if(httpResults != RESTClient.HttpResults.Ok) {
                        App.log("ERRO", "Values", "", lastErrorMsg);
                    }

                RESTClient.setLastErrorMsg(lastErrorMsg);
            });
        }

        @Override
        protected void doInBackground() {
            enviarRegisto();
        }

        @Override
        protected void postExecute() {
            // hide rather than dismiss, so the same dialog can be shown again; onDestroy dismisses
            // it.
            m_prgDialog.hide();

            // A bare ReadersResult stands in when no reply was parsed, so showInfo has an object
            // to read; its Code is whatever OperationResult sets by default.
            if (m_result == null)
                m_result = new ReadersResult();

            showInfo();
        }
    }
}
