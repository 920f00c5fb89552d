/*
 * Shows a live summary of one installation's readings: text values and up to four gauges coloured
 * by how much of the consumption the production covers. Each load runs through the nested LoadData
 * job. Its preExecute picks the place id. Its doInBackground callbacks fill m_code and m_result.
 * Its postExecute stores the ReadersResult in the App singleton and calls showInfo. showInfo
 * either sends the user to another screen (installation choice, registration, information,
 * production panel) or fills the views. onStart ends the whole process when the App exit flag is
 * set; standardInfo sets that flag and showInfo clears it first.
 */
package pt.themis.luzverde;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created once in onCreate, shown by LoadData.preExecute, hidden by postExecute and dismissed
     * in onDestroy.
     */
    private ProgressDialog  m_prgDialog = null;
    private Spinner         m_places = null;
    /**
     * Spinner position that last caused a load. It starts at 0, so the first selection event for
     * position 0 does not load twice, while a selection restored to another position in
     * ListaLocais does reload.
     */
    private int             m_lastPlacePos = 0;


    // On Create Event
    //
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run before any App state is read below or in onStart.
        App.getInstance().init(this.getApplicationContext());

        m_prgDialog = new ProgressDialog(this);
        m_prgDialog.setMessage(getString(R.string.wait));
        // Not cancelable, so the user cannot dismiss the wait dialog while a load is running.
        m_prgDialog.setCancelable(false);

        // Kept invisible until standardInfo has filled the values, so empty fields never show
        // before the first load.
        findViewById(R.id.infoView).setVisibility(View.INVISIBLE);
        m_places = findViewById(R.id.places);
        m_places.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> spinner, View container, int position, long id) {
                ((TextView)container).setTextColor(Color.WHITE);
                // Ignores repeated events for the same position, so only a real change of place
                // reloads the data.
                if (m_lastPlacePos != position) {
                    m_lastPlacePos = position;
                    loadData();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Treated as a change back to position 0; it reloads only if another place was
                // selected before.
                if (m_lastPlacePos != 0) {
                    m_lastPlacePos = 0;
                    loadData();
                }
            }
        });

        // Hide Action Bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();

        // setClickToThis skips ids the layout lacks, so all three are optional in activity_main.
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

        // When the flag is set, finish alone would only close this activity; System.exit then ends
        // the whole process.
        if (App.getInstance().exitApp()) {
            finish();
            System.exit(0);
        } else {
            // Otherwise data is reloaded every time the activity becomes visible, not only on
            // first creation.
            loadData();
        }
    }

    // On Destroy Event
    //
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps the dialog's window from outliving the destroyed activity.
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

    // Prepares a speed gauge view
    //
    protected void prepareGauge(int id, double value, int color) {
        GaugeView sp = findViewById(id);
        if (sp == null) return;
        ReadersResult result = App.getInstance().getReadersResult();

        // Values above 1 use the server's range and unit as they are. Values of 1 or less are
        // scaled by 1000 and labelled "W". For example, a value of 0.75 with range 0..2 shows 750
        // on a 0..2000 dial. The safe limit always equals the maximum.
        if (value > 1) {
            sp.setmSafeSpeedLimit(result.getRanges().getMaximo());
            sp.setmMaxSpeed(result.getRanges().getMaximo());
            sp.setmMinSpeed(result.getRanges().getMinimo());
            sp.setUnitOfMeasurement(result.getRanges().getUnidade());
        } else {
            sp.setmSafeSpeedLimit(result.getRanges().getMaximo() * 1000);
            sp.setmMaxSpeed(result.getRanges().getMaximo() * 1000);
            sp.setmMinSpeed(result.getRanges().getMinimo() * 1000);
            sp.setUnitOfMeasurement("W");
        }

        sp.setDialSpeedColor(color);
        sp.setSpeedTextColor(color);
        sp.setSpeedUnitTextColor(color);

        // The speed is scaled with the same rule as the range above, so the needle and the dial
        // use one scale.
        if (value > 1) {
            sp.setSpeed((float)value);
            sp.setmSpeedTextSize(App.convertDpToPixel(45, this));
        } else {
            sp.setSpeed((float)value * 1000);
            sp.setmSpeedTextSize(App.convertDpToPixel(45, this));
        }
        sp.reInit();
    }

    // Shows one choice message to user
    //
    public void showMsgDlg(String msg) {
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
        // Not cancelable, so only the close button dismisses the message.
        dlgAlert.setTitle(getTitle());
        dlgAlert.setMessage(msg);
        dlgAlert.setCancelable(false);
        dlgAlert.setPositiveButton(getString(R.string.close), (dialog, whichButton) -> dialog.dismiss());
        dlgAlert.create().show();
    }

    // Fills the posible locals where data were read
    //
    protected void ListaLocais() {
        // Hidden when there is at most one place, but the adapter below is still filled, because
        // preExecute reads the selected item from it.
        m_places.setVisibility(App.getInstance().getPlaces().size() > 1 ? View.VISIBLE : View.GONE);
        // Filled once. onClick on the select view sets the adapter to null, so the list is rebuilt
        // for a newly chosen installation.
        if (m_places.getAdapter() == null) {
            m_places.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, Place.getStringArray()));
            // Math.max turns a negative position (no match for the stored local id) into the first
            // entry.
            m_places.setSelection(Math.max(0, Place.getPosition(App.getLocalId())));
        }
    }

    /**
     * GONE, unlike INVISIBLE, also frees the layout space of a hidden section.
     */
    protected void showHide(int id, boolean show) {
        View v = findViewById(id);
        if (v != null) v.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // Shows the information
    //
    protected void standardInfo() {
        // Setting the flag here means that when this activity starts again, onStart ends the
        // process instead of reloading.
        App.getInstance().setExitApp(true);
        findViewById(R.id.infoView).setVisibility(View.VISIBLE);
        ReadersResult result = App.getInstance().getReadersResult();

        // Show Incomes
        ((TextView) findViewById(R.id.revenueToday)).setText(App.formatCurrency(result.getSaleToday()) + " " + App.getString(R.string.THoje));
        ((TextView) findViewById(R.id.outputToday)).setText(App.formatPower(result.getTodayOutput(), "Wh") + " " + App.getString(R.string.THoje));
        ((TextView) findViewById(R.id.saleTotal)).setText(App.formatCurrency(result.getSaleTotal()) + " " + App.getString(R.string.TAcmulados));

        // Show data
        ((TextView) findViewById(R.id.co2)).setText(App.formatValue(result.getSavedCO2(), 1));
        ((TextView) findViewById(R.id.output)).setText(App.formatPower(result.getTotalOutput(), "Wh", 1));
        ((TextView) findViewById(R.id.arvores)).setText(App.formatValue(result.getPlantedTrees(), 0));

        // Without ShowColors every gauge and label stays green.
        int color = Color.GREEN;
        if (result.ShowColors) {
            double p1 = 0;
            // The guard avoids dividing by zero. With no consumption p1 stays 0 and the colour
            // becomes red.
            if (result.Consumption > 0) p1 = 100 * (result.getProduction() / result.getConsumption());

            // For example, production 3 and consumption 5 give p1 = 60, which is at least 50 and
            // below 75, so the colour is cyan.
            if (p1 >= 75)     color = Color.GREEN;
            else if (p1 >= 50)  color = Color.CYAN;
            else if (p1 >= 25)  color = Color.YELLOW;
            else                    color = Color.RED;
        }

        // Set SpeedGauges value
        showHide(R.id.llBuy, result.hasBuy());
        // Each gauge is set up only when the result has that value; otherwise its whole section is
        // GONE.
        if (result.hasBuy()) {
            setTextColor(R.id.tvBuy, color);
            prepareGauge(R.id.sgBuy, result.getBuy(), color);
        }

        showHide(R.id.llProduction, result.hasProduction());
        if (result.hasProduction()) {
            setTextColor(R.id.tvProd, color);
            prepareGauge(R.id.sgProduction, result.getProduction(), color);
        }

        showHide(R.id.llConsumption, result.hasConsumption());
        if (result.hasConsumption()) {
            setTextColor(R.id.tvCons, color);
            prepareGauge(R.id.sgConsumption, result.getConsumption(), color);
        }

        // Show Sell
        showHide(R.id.llSell, result.hasSell());
        if (result.hasSell()) {
            setTextColor(R.id.tvSurp, color);
            prepareGauge(R.id.sgSurplus, result.getSell(), color);
        }
    }

    // Shows the information by Json result
    //
    protected void showInfo() {
        // Cleared first, so that the screens opened by the redirects below do not cause an exit
        // when the user comes back; standardInfo sets it again once the summary is shown.
        App.getInstance().setExitApp(false);

        // The dialog does not block: the code below keeps running while it shows, and its close
        // button also opens the update page in a browser.
        if (App.newVersion()) {
            AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
            dlgAlert.setTitle(getTitle());
            dlgAlert.setMessage(getString(R.string.MSG_NOVAVERSAO));
            dlgAlert.setCancelable(false);
            dlgAlert.setPositiveButton(getString(R.string.close), (dialog, whichButton) -> {
                dialog.dismiss();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-updates.example")));
            });
            dlgAlert.create().show();
        }

        ReadersResult result = App.getInstance().getReadersResult();

        // Check if needed to select a instalation
        //
        if ((App.getDatabase().length() == 0) && (App.getInstance().getInstalations().size() > 0)) {
            startActivity(new Intent(this, InstalationsActivity.class));
            return;
        }

        // The select view only makes sense when there is more than one installation to switch
        // between.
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
        // No network answer or a failed Values call (see LoadData) leads to the information
        // screen, the same as an invalid registration.
        if (result.Code == ResultCode.NoServer) {
            startActivity(new Intent(this, InformationActivity.class));
            return;
        }

        // Production results are shown by MainActivityPrd instead of this layout.
        if (result.ProductionPanel) {
            MainActivity.this.startActivity(new Intent(this, MainActivityPrd.class));
            return;
        }

        ListaLocais();
        TextView lastUpdate = findViewById(R.id.tvLastUpdate);
        lastUpdate.setText(getString(R.string.MSG_LASTUPDATE, App.dateTime2String(result.getLastUpdate(), false)));
        ((TextView) findViewById(R.id.tvCompany)).setText(result.getCompany());
        ((TextView) findViewById(R.id.deviceid)).setText(App.getDeviceID());
        standardInfo();
        // The history screen's filter starts at the time of this result.
        App.getInstance().getHistoryFilter().setInicio(result.LastUpdate);

        // 1000 * 60 * 18 is 1,080,000 ms, which is 18 minutes. A result older than that marks the
        // label red and warns the user; a fresher one marks it green.
        if (App.now().getTime() - result.LastUpdate.getTime() > 1000 * 60 * 18) {
            lastUpdate.setBackgroundColor(App.getColor(R.color.red));
            lastUpdate.setTextColor(App.getColor(R.color.white));
            showMsgDlg(getString(R.string.MSG_NOTUPDATED));
        } else {
            lastUpdate.setBackgroundColor(App.getColor(R.color.light_green_A200));
            lastUpdate.setTextColor(App.getColor(R.color.black));
        }
    }

    // Load data from API of site
    //
    private void loadData() {
        // Without a network the request is not tried at all, and the information screen opens
        // instead.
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
                // Clearing the adapter makes the next preExecute send place id 0 and makes
                // ListaLocais rebuild the list for the chosen installation.
                m_places.setAdapter(null);
                startActivity(new Intent(this, InstalationsActivity.class));
                break;
        }
    }

    // Class to sync web data
    //
    class LoadData extends AsyncJob {
        /**
         * Stays NoServer when neither call sets it, so an empty load routes to the information
         * screen.
         */
        private ResultCode          m_code = ResultCode.NoServer;
        private ReadersResult m_result = null;

        @Override
        protected void preExecute() {
            m_prgDialog.show();
            RESTClient.clearResult();
            // Reset to 0 first, so a missing or empty spinner sends place 0 rather than a stale
            // id.
            App.setLocalId(0);
            if ((m_places != null) && (m_places.getAdapter() != null)) {
                App.setLocalId(Place.getId(m_places.getSelectedItem().toString()));
            }
        }

        @Override
        protected void doInBackground() {
            // Installations are fetched only while none are cached. The callback clears the chosen
            // database, and its Code is kept as the result code.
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

            // Values are requested only once a database is chosen. A failed call makes the code
            // NoServer, so the information screen tells of it.
            if (App.getDatabase().length() > 0) {
                m_code = ResultCode.Ok;
                Map<String, String> fields = new HashMap<>();
                // The server receives the place chosen in preExecute as a string.
                fields.put("placeId", Long.toString(App.getLocalId()));
                RESTClient.doSyncCall("Values", new RequestParams(), fields, (function, result, statusCode, msg, obj) -> {
                    // The result is parsed from obj whatever the HTTP result; a failure only
                    // changes m_code.
                    m_result = ReadersResult.fromJSON(obj);
                    if (result != RESTClient.HttpResults.Ok) {
                        m_code = ResultCode.NoServer;
                        App.log("ERRO", "Values", "", msg);
                    }
                    RESTClient.setLastErrorMsg(msg);
                });
            }

            // The latest version is fetched only while none is stored, and is kept only when the
            // server answers Ok.
            if (App.isNull(App.getInstance().getLastVersion())) {
                RESTClient.getVersion((function, result, statusCode, msg, obj) -> {
                    ThemisResult res = ThemisResult.fromJSON(obj);
                    if (res.Result == ResultCode.Ok) App.getInstance().setLastVersion(res.Msg);
                });
            }
        }

        @Override
        protected void postExecute() {
            m_prgDialog.hide();
            // A fresh ReadersResult stands in when no Values call produced one, so showInfo always
            // has an object whose code is m_code.
            if (m_result == null) m_result = new ReadersResult();
            m_result.setCode(m_code);
            App.getInstance().setReadersResult(m_result);
            showInfo();
        }
    }
}
