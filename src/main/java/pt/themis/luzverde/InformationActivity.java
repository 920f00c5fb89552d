/*
 * Shows a waiting-message screen. Without a network it reports no connection; otherwise it reads
 * App's last readers result and shows the pending-registration or internal-error text for those
 * two codes.
 */
package pt.themis.luzverde;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class InformationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        TextView tview = this.findViewById(R.id.tvWaitRegistration);
        if (RESTClient.isNetworkConnectionAvailable())
        {
            // Any other result code leaves the text defined in the layout unchanged.
            ReadersResult readersResult = App.getInstance().getReadersResult();
            if (readersResult.Code == ResultCode.InvalidRegistration) {
                tview.setText(R.string.MSG_REGPENDING);
            } else if (readersResult.Code == ResultCode.NoServer) {
                tview.setText(R.string.ERR_INTERNALEXCEPTION);
            }
        }
        else
        {
            tview.setText(getString(R.string.ERR_NONET));
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
