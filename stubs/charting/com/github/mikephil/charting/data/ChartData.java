// Stand-in for the chart library com.github.mikephil.charting, written from the app's calls.
// It keeps what it is given but does not draw.

package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The data sets of one chart. Bounds are computed from the entries on every read, so they are
 * never stale. The value setters apply to every data set already added.
 */
public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    private final List<T> m_dataSets = new ArrayList<>();

    public List<T> getDataSets() {
        return m_dataSets;
    }

    /** Null when the index is out of range. */
    public T getDataSetByIndex(int index) {
        if ((index < 0) || (index >= m_dataSets.size())) {
            return null;
        }
        return m_dataSets.get(index);
    }

    public int getDataSetCount() {
        return m_dataSets.size();
    }

    public void addDataSet(T set) {
        if (set != null) {
            m_dataSets.add(set);
        }
    }

    /** Nothing is cached, so there is nothing to recompute. */
    public void notifyDataChanged() {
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

    /** Bound over the data sets that hold entries; 0 when none does. */
    private float bound(boolean useX, boolean max) {
        float ret = 0f;
        boolean first = true;

        for (T set : m_dataSets) {
            if (set.getEntryCount() == 0) {
                continue;
            }

            float v = useX ? (max ? set.getXMax() : set.getXMin()) : (max ? set.getYMax() : set.getYMin());
            if (first || (max ? v > ret : v < ret)) {
                ret = v;
                first = false;
            }
        }

        return ret;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        for (T set : m_dataSets) {
            set.setValueFormatter(formatter);
        }
    }

    public void setValueTextSize(float size) {
        for (T set : m_dataSets) {
            set.setValueTextSize(size);
        }
    }

    public void setValueTextColor(int color) {
        for (T set : m_dataSets) {
            set.setValueTextColor(color);
        }
    }

    public void setDrawValues(boolean enabled) {
        for (T set : m_dataSets) {
            set.setDrawValues(enabled);
        }
    }

    public void setHighlightEnabled(boolean enabled) {
        for (T set : m_dataSets) {
            set.setHighlightEnabled(enabled);
        }
    }
}
