// Stand-in for the chart library com.github.mikephil.charting, written from the app's calls.
// It keeps what it is given but does not draw.

package com.github.mikephil.charting.data;

public class PieEntry extends Entry {

    private final String m_label;

    public PieEntry(float value, String label) {
        super(0f, value);
        m_label = label;
    }

    public float getValue() {
        return getY();
    }

    public String getLabel() {
        return m_label;
    }
}
