// Stand-in for the chart library com.github.mikephil.charting, written from the app's calls.
// It keeps what it is given but does not draw.

package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/** A chart with an x axis and left and right y axes. */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    private final XAxis m_xAxis = new XAxis();
    private final YAxis m_axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis m_axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private boolean m_drawBorders = false;
    private boolean m_pinchZoom = false;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Axis ends that were not set explicitly follow the data. Both y axes take the range of all
     * data sets.
     */
    @Override
    public void notifyDataSetChanged() {
        T data = getData();

        if (data != null) {
            m_xAxis.calculate(data.getXMin(), data.getXMax());
            m_axisLeft.calculate(data.getYMin(), data.getYMax());
            m_axisRight.calculate(data.getYMin(), data.getYMax());
        }
    }

    public XAxis getXAxis() {
        return m_xAxis;
    }

    public YAxis getAxisLeft() {
        return m_axisLeft;
    }

    public YAxis getAxisRight() {
        return m_axisRight;
    }

    public void setDrawBorders(boolean enabled) {
        m_drawBorders = enabled;
    }

    public boolean isDrawBordersEnabled() {
        return m_drawBorders;
    }

    public void setPinchZoom(boolean enabled) {
        m_pinchZoom = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return m_pinchZoom;
    }
}
