package pt.themis.luzverde;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Marker shown over a highlighted chart value. The layout must hold a TextView with id tvContent.
 * In power mode the value is shown with App.formatPower and Unit, otherwise as currency with
 * DecimalPlaces decimals.
 */
public class ChartMarkerView extends MarkerView {

    public boolean Powermode = false;
    public String Unit = "";
    public int DecimalPlaces = 2;

    private TextView m_tvContent = null;

    public ChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        m_tvContent = findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        if (m_tvContent != null) {
            if (Powermode) {
                m_tvContent.setText(App.formatPower(e.getY(), Unit));
            } else {
                m_tvContent.setText(App.formatCurrency(e.getY(), DecimalPlaces));
            }
        }

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Centred horizontally, just above the highlighted point.
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
