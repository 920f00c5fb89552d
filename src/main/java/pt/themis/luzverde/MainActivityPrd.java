/*
 * Shows the production panel of an installation: its logo, CO2 saved, trees, current power and
 * total output. Loading runs through the nested LoadData job as in MainActivity, but without the
 * version check. onStart reuses the ReadersResult already held by App when its code is Ok, and
 * reloads otherwise. showInfo sends the user to installation choice, registration, the information
 * screen, or back to MainActivity when the result is not a production panel, and sets the exit
 * flag only once the panel is shown.
 */
package pt.themis.luzverde;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class MainActivityPrd extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created in onCreate, shown and hidden by LoadData and onStart, dismissed in onDestroy.
     */
    private ProgressDialog  m_prgDialog = null;
    private Spinner         m_places = null;
    /**
     * Position of the place last loaded. Because it starts at 0, the spinner's first event for
     * position 0 does not trigger a second load.
     */
    private int             m_lastPlacePos = 0;


    // On Create Event
    //
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainprd);
        // Runs before any App state is read, including the stored result in onStart.
        App.getInstance().init(this.getApplicationContext());

        m_prgDialog = new ProgressDialog(this);
        m_prgDialog.setMessage(getString(R.string.wait));
        m_prgDialog.setCancelable(false);

        m_places = findViewById(R.id.places);
        m_places.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> spinner, View container, int position, long id) {
                ((TextView)container).setTextColor(Color.WHITE);
                // Reloads only on a real change of place, not on repeated events for the same
                // position.
                if (m_lastPlacePos != position) {
                    m_lastPlacePos = position;
                    loadData();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Counts as a return to position 0, reloading only if another place was active.
                if (m_lastPlacePos != 0) {
                    m_lastPlacePos = 0;
                    loadData();
                }
            }
        });

        // Hide Action Bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();

        // Missing views are skipped by setClickToThis, so each of these ids is optional in this
        // layout.
        setClickToThis(R.id.tvLastUpdate);
        setClickToThis(R.id.viewDetails);
        setClickToThis(R.id.select);
    }

    private void setClickToThis(int code) {
        View v = findViewById(code);
        if (v != null) {
            v.setClickable(true);
            v.setOnClickListener(this);
        }
    }

    // On Start Event
    //
    @Override
    protected void onStart() {
        super.onStart();
        // Reuses the result that MainActivity loaded before redirecting here, so the panel appears
        // without a second request. A missing result is replaced by a fresh ReadersResult, and any
        // code other than Ok starts a load.
        ReadersResult result = App.getInstance().getReadersResult();
        if (result == null) result = new ReadersResult();

        if (result.Code != ResultCode.Ok) {
            loadData();
        } else {
            // The wait dialog is hidden in case it is still showing when a stored result is used.
            m_prgDialog.hide();
            showInfo();
        }
    }

    // On Destroy Event
    //
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissed so that the dialog's window does not outlive the activity.
        if (m_prgDialog != null) m_prgDialog.dismiss();
    }

    // On Stop Event
    //
    @Override
    protected void onStop() {
        super.onStop();
    }

    // Sets the text color to one text view
    //
    protected void setTextColor(int id, int color) {
        TextView tv = findViewById(id);
        if (tv != null) tv.setTextColor(color);
    }

    // Shows one choice message to user
    //
    public void showMsgDlg(String msg) {
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
        dlgAlert.setTitle(getTitle());
        dlgAlert.setMessage(msg);
        dlgAlert.setCancelable(false);
        dlgAlert.setPositiveButton(getString(R.string.close), (dialog, whichButton) -> dialog.dismiss());
        dlgAlert.create().show();
    }

    // Fills the posible locals where data were read
    //
    protected void ListaLocais() {
        // Hidden with at most one place, but still filled, since preExecute reads the selected
        // item from the adapter.
        m_places.setVisibility(App.getInstance().getPlaces().size() > 1 ? View.VISIBLE : View.GONE);
        // Built only once. The select click clears the adapter so that the list is rebuilt for the
        // next installation.
        if (m_places.getAdapter() == null) {
            m_places.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, Place.getStringArray()));
            // A negative position from Place.getPosition becomes 0, the first entry.
            m_places.setSelection(Math.max(0, Place.getPosition(App.getLocalId())));
        }
    }

    protected void showHide(int id, boolean show) {
        View v = findViewById(id);
        if (v != null) v.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    // Set a view position
    //
    protected void setPosition(View v, int left, int top, float scale) {
        // A null view is ignored. The view's layout params must be RelativeLayout params for the
        // cast below.
        if (v == null) return;

        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
        // Margins are scaled and truncated to int; for example left 10 at scale 1.5 gives a start
        // margin of 15.
        relativeParams.setMarginStart((int) (left * scale));
        relativeParams.topMargin      = (int) (top * scale);
        v.setLayoutParams(relativeParams);
    }

    // Shows the information
    //
    protected void productionInfo() {
        ReadersResult result = App.getInstance().getReadersResult();

        // Show data
        ((TextView) findViewById(R.id.pco2)).setText(App.formatValue(result.getSavedCO2(), 1));
        ((TextView) findViewById(R.id.ptree)).setText(App.formatValue(result.getPlantedTrees(), 0));
        ((TextView) findViewById(R.id.ppower)).setText(App.formatPower(result.getProduction(), "W"));
        ((TextView) findViewById(R.id.ptotalpower)).setText(App.formatPower(result.getTotalOutput(), "Wh"));

        // The logo is set only when the layout has the view and the result carries one. It is
        // Base64 text decoded to bytes and then to a bitmap.
        if ((findViewById(R.id.logo) != null) && result.hasLogo()) {
            byte[] bytes = Base64.decode(result.getLogo(), Base64.DEFAULT);
            ((ImageView) findViewById(R.id.logo)).setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        }
    }

    // Shows the information by Json result
    //
    protected void showInfo() {
        ReadersResult result = App.getInstance().getReadersResult();

        // Check if needed to select a instalation
        //
        if ((App.getDatabase().length() == 0) && (App.getInstance().getInstalations().size() > 0)) {
            startActivity(new Intent(this, InstalationsActivity.class));
            return;
        }

        findViewById(R.id.select).setVisibility(App.getInstance().getInstalations().size() > 1 ? View.VISIBLE : View.GONE);

        // An unknown device goes to registration, and the App register flag is cleared.
        if (result.Code == ResultCode.NotFound) {
            startActivity(new Intent(this, RegisterActivity.class));
            App.setRegister(false);
            return;
        }
        if (result.Code == ResultCode.InvalidRegistration) {
            startActivity(new Intent(this, InformationActivity.class));
            return;
        }
        // Both invalid registration and no server lead to the information screen.
        if (result.Code == ResultCode.NoServer) {
            startActivity(new Intent(this, InformationActivity.class));
            return;
        }
        // Results that are not for a production panel are shown by MainActivity.
        if (!result.ProductionPanel) {
            MainActivityPrd.this.startActivity(new Intent(this, MainActivity.class));
            return;
        }

        // Set once the panel is shown, so MainActivity ends the process if it is returned to. A
        // redirect above must not set it: the new MainActivity would end the process at once.
        App.getInstance().setExitApp(true);
        ListaLocais();
        TextView lastUpdate = findViewById(R.id.tvLastUpdate);
        lastUpdate.setText(getString(R.string.MSG_LASTUPDATE, App.dateTime2String(result.getLastUpdate(), false)));
        ((TextView) findViewById(R.id.tvCompany)).setText(result.getCompany());
        ((TextView) findViewById(R.id.deviceid)).setText(App.getDeviceID());
        // The info view is made visible only after its texts are set.
        findViewById(R.id.infoView).setVisibility(View.VISIBLE);
        App.getInstance().getHistoryFilter().setInicio(result.LastUpdate);

        // 1000 * 60 * 18 ms is 18 minutes. An older result turns the label red and shows a
        // warning; otherwise the label is green.
        if (App.now().getTime() - result.LastUpdate.getTime() > 1000 * 60 * 18) {
            lastUpdate.setBackgroundColor(App.getColor(R.color.red));
            lastUpdate.setTextColor(App.getColor(R.color.white));
            showMsgDlg(getString(R.string.MSG_NOTUPDATED));
        } else {
            lastUpdate.setBackgroundColor(App.getColor(R.color.light_green_A200));
            lastUpdate.setTextColor(App.getColor(R.color.black));
        }
        // Show Production data
        productionInfo();
    }

    // Load data from API of site
    //
    private void loadData() {
        if (RESTClient.isNetworkConnectionAvailable()) {
            (new LoadData()).run();
        } else {
            startActivity(new Intent(this, InformationActivity.class));
        }
    }

    // Handles clicks on the registered views
    //
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvLastUpdate:
                loadData();
                break;

            case R.id.viewDetails:
                startActivity(new Intent(this, HistoryActivity.class));
                break;

            case R.id.select:
                // Clearing the adapter makes preExecute send place 0 and lets ListaLocais rebuild
                // the list for the newly chosen installation.
                m_places.setAdapter(null);
                startActivity(new Intent(this, InstalationsActivity.class));
                break;
        }
    }

    // Class to sync web data
    //
    class LoadData extends AsyncJob {
        /**
         * Kept as NoServer when no call sets it, so showInfo routes to the information screen.
         */
        private ResultCode          m_code = ResultCode.NoServer;
        private ReadersResult m_result = null;

        @Override
        protected void preExecute() {
            m_prgDialog.show();
            RESTClient.clearResult();
            // Reset to 0, then taken from the spinner's selected name only when a list exists.
            App.setLocalId(0);
            if ((m_places != null) && (m_places.getAdapter() != null)) {
                App.setLocalId(Place.getId(m_places.getSelectedItem().toString()));
            }
        }

        @Override
        protected void doInBackground() {
            // Runs only while no installations are cached. It clears the chosen database and takes
            // the result code from the response.
            if (App.getInstance().getInstalations().size() == 0) {
                RESTClient.doSyncCall("Instalations", (function, result, statusCode, msg, obj) -> {
                    try {
                        App.setDatabase("");
                        if (obj != null) {
                            m_code = ResultCode.fromInt(obj.getInt("Code"));
                            Instalation.fromJSON(obj);
                        }
                        RESTClient.setLastErrorMsg(msg);
                    } catch (JSONException e) {
                        App.log("ERRO", "Instalations", "", e.getMessage());
                    }
                });
            }

            // m_code becomes Ok before the call, and NoServer if the call fails.
            if (App.getDatabase().length() > 0) {
                m_code = ResultCode.Ok;
                Map<String, String> fields = new HashMap<>();
                fields.put("placeId", Long.toString(App.getLocalId()));
                RESTClient.doSyncCall("Values", new RequestParams(), fields, (function, result, statusCode, msg, obj) -> {
                    m_result = ReadersResult.fromJSON(obj);
                    if (result != RESTClient.HttpResults.Ok) {
                        m_code = ResultCode.NoServer;
                        App.log("ERRO", "Values", "", msg);
                    }
                    RESTClient.setLastErrorMsg(msg);
                });
            }
        }

        @Override
        protected void postExecute() {
            m_prgDialog.hide();
            // A fresh ReadersResult stands in when no Values result arrived, so the stored result
            // always carries m_code.
            if (m_result == null) m_result = new ReadersResult();
            m_result.setCode(m_code);
            App.getInstance().setReadersResult(m_result);
            showInfo();
        }
    }
}
