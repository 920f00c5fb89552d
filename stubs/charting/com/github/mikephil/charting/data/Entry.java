// Stand-in for the chart library com.github.mikephil.charting, written from the app's calls.
// It keeps what it is given but does not draw.

package com.github.mikephil.charting.data;

public class Entry {

    private float m_x;
    private float m_y;

    public Entry(float x, float y) {
        m_x = x;
        m_y = y;
    }

    public float getX() {
        return m_x;
    }

    public void setX(float x) {
        m_x = x;
    }

    public float getY() {
        return m_y;
    }

    public void setY(float y) {
        m_y = y;
    }
}
