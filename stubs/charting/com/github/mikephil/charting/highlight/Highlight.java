// Stand-in for the chart library com.github.mikephil.charting, written from the app's calls.
// It keeps what it is given but does not draw.

package com.github.mikephil.charting.highlight;

public class Highlight {

    private final float m_x;
    private final float m_y;
    private final int m_dataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        m_x = x;
        m_y = y;
        m_dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return m_x;
    }

    public float getY() {
        return m_y;
    }

    public int getDataSetIndex() {
        return m_dataSetIndex;
    }
}
