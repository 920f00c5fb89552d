// Stand-in for the chart library com.github.mikephil.charting, written from the app's calls.
// It keeps what it is given but does not draw.

package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Places the data sets side by side from fromX; see BarData.groupBars. Needs data. */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        if (getData() == null) {
            throw new IllegalStateException("groupBars needs data: call setData first");
        }

        getData().groupBars(fromX, groupSpace, barSpace);
        notifyDataSetChanged();
    }
}
