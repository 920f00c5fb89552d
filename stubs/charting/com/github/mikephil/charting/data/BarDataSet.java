// Stand-in for the chart library com.github.mikephil.charting, written from the app's calls.
// It keeps what it is given but does not draw.

package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    private String[] m_stackLabels = new String[0];

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    /** Labels for the slots of stacked entries, in slot order. */
    public void setStackLabels(String[] labels) {
        m_stackLabels = labels;
    }

    public String[] getStackLabels() {
        return m_stackLabels;
    }
}
