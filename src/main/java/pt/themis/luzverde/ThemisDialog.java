/*
 * Base dialog fragment that resets its window to full screen width on every resume and wires
 * buttons so their clicks reach this fragment's onClick, which subclasses override.
 */
package pt.themis.luzverde;

import android.app.Dialog;
import android.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

public class ThemisDialog extends DialogFragment implements View.OnClickListener {
    @Override
    public void onResume() {
        super.onResume();
        setDlgWidth(getDialog());
    }

    /**
     * A null dialog is ignored; otherwise the width fills the parent and the height wraps the
     * content.
     */
    public static void setDlgWidth(Dialog dlg) {
        if (dlg != null)
            dlg.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * A missing button id is skipped without error.
     */
    protected void prepararBotao(View v, int id) {
        Button bt = v.findViewById(id);
        if (bt != null) {
            bt.setFocusableInTouchMode(false);
            bt.setFocusable(true);
            bt.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
