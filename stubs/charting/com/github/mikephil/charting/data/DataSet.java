// Stand-in for the chart library com.github.mikephil.charting, written from the app's calls.
// It keeps what it is given but does not draw.

package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a data set's entries, colours and value styling, scanning the entries for bounds on each
 * call.
 */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {

    private final List<T> m_values;
    private final String m_label;

    private List<Integer> m_colors = new ArrayList<>();
    private YAxis.AxisDependency m_axisDependency = YAxis.AxisDependency.LEFT;
    private int m_highLightColor = 0xFFFFBB00;
    private IValueFormatter m_valueFormatter = null;
    private float m_valueTextSize = 10f;
    private int m_valueTextColor = 0xFF000000;
    private boolean m_drawValues = true;
    private boolean m_highlightEnabled = true;

    /** The list is kept, not copied, as the chart library does. */
    public DataSet(List<T> values, String label) {
        m_values = (values == null) ? new ArrayList<T>() : values;
        m_label = label;
        m_colors.add(0xFF4A90E2);
    }

    public List<T> getValues() {
        return m_values;
    }

    public String getLabel() {
        return m_label;
    }

    public int getEntryCount() {
        return m_values.size();
    }

    public T getEntryForIndex(int index) {
        return m_values.get(index);
    }

    public float getXMin() {
        return bound(true, false);
    }

    public float getXMax() {
        return bound(true, true);
    }

    public float getYMin() {
        return bound(false, false);
    }

    public float getYMax() {
        return bound(false, true);
    }

    private float bound(boolean useX, boolean max) {
        float ret = 0f;
        boolean first = true;

        // An empty set gives 0, while the library leaves float extremes.
        for (T e : m_values) {
            float v = useX ? e.getX() : e.getY();
            if (first || (max ? v > ret : v < ret)) {
                ret = v;
                first = false;
            }
        }

        return ret;
    }

    public void setColor(int color) {
        m_colors = new ArrayList<>();
        m_colors.add(color);
    }

    public void setColors(List<Integer> colors) {
        // Copies the list; the library keeps the one given.
        m_colors = new ArrayList<>(colors);
    }

    public void setColors(int... colors) {
        m_colors = new ArrayList<>();
        for (int c : colors) {
            m_colors.add(c);
        }
    }

    public List<Integer> getColors() {
        return m_colors;
    }

    /** The first colour, or 0 when the list is empty. */
    public int getColor() {
        return m_colors.isEmpty() ? 0 : m_colors.get(0);
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        m_axisDependency = dependency;
    }

    public YAxis.AxisDependency getAxisDependency() {
        return m_axisDependency;
    }

    public void setHighLightColor(int color) {
        m_highLightColor = color;
    }

    public int getHighLightColor() {
        return m_highLightColor;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        // Null is stored; the library ignores it.
        m_valueFormatter = formatter;
    }

    public IValueFormatter getValueFormatter() {
        return m_valueFormatter;
    }

    public void setValueTextSize(float size) {
        // Kept as given; the library converts it from dp to pixels.
        m_valueTextSize = size;
    }

    public float getValueTextSize() {
        return m_valueTextSize;
    }

    public void setValueTextColor(int color) {
        m_valueTextColor = color;
    }

    public int getValueTextColor() {
        return m_valueTextColor;
    }

    public void setDrawValues(boolean enabled) {
        m_drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return m_drawValues;
    }

    public void setHighlightEnabled(boolean enabled) {
        m_highlightEnabled = enabled;
    }

    public boolean isHighlightEnabled() {
        return m_highlightEnabled;
    }
}
