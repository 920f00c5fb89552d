// Stand-in for the chart library com.github.mikephil.charting, written from the app's calls.
// It keeps what it is given but does not draw.

package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    private T m_data = null;
    private final Description m_description = new Description();
    private final Legend m_legend = new Legend();
    private boolean m_highlightPerTap = true;
    private MarkerView m_marker = null;
    private OnChartValueSelectedListener m_selectionListener = null;
    private Highlight[] m_highlighted = null;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Replaces the data and clears the highlights. */
    public void setData(T data) {
        m_data = data;
        m_highlighted = null;
        notifyDataSetChanged();
    }

    public T getData() {
        return m_data;
    }

    /** Called after the data changed; subclasses update what depends on it. */
    public void notifyDataSetChanged() {
    }

    /** Null or an empty array clears the highlights. */
    public void highlightValues(Highlight[] highs) {
        m_highlighted = highs;
        invalidate();
    }

    public Highlight[] getHighlighted() {
        return m_highlighted;
    }

    /** No animation: the stand-in only asks for a redraw. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    public Description getDescription() {
        return m_description;
    }

    public Legend getLegend() {
        return m_legend;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        m_highlightPerTap = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return m_highlightPerTap;
    }

    public void setMarker(MarkerView marker) {
        m_marker = marker;
    }

    public MarkerView getMarker() {
        return m_marker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        m_selectionListener = listener;
    }

    public OnChartValueSelectedListener getOnChartValueSelectedListener() {
        return m_selectionListener;
    }
}
