// Stand-in for the chart library com.github.mikephil.charting, written from the app's calls.
// It keeps what it is given but does not draw.

package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Keeps axis settings and ends that calculate takes from the data unless set by hand.
 */
public abstract class AxisBase extends ComponentBase {

    private IAxisValueFormatter m_valueFormatter = null;
    private float m_granularity = 1f;
    private boolean m_granularityEnabled = false;
    private float m_axisMinimum = 0f;
    private float m_axisMaximum = 0f;
    private boolean m_customAxisMin = false;
    private boolean m_customAxisMax = false;
    private int m_axisLineColor = 0xFF808080;
    private int m_textColor = 0xFF000000;
    private int m_gridColor = 0xFF808080;
    private boolean m_drawAxisLine = true;
    private boolean m_drawGridLines = true;

    /** Takes the data's range for the ends that were not set with setAxisMinimum/Maximum. */
    public void calculate(float dataMin, float dataMax) {
        // No padding is added and equal ends stay equal, unlike the library, which pads and widens
        // a zero range.
        if (!m_customAxisMin) {
            m_axisMinimum = dataMin;
        }

        if (!m_customAxisMax) {
            m_axisMaximum = dataMax;
        }
    }

    public void setAxisMinimum(float min) {
        m_customAxisMin = true;
        m_axisMinimum = min;
    }

    public float getAxisMinimum() {
        return m_axisMinimum;
    }

    public void setAxisMaximum(float max) {
        m_customAxisMax = true;
        m_axisMaximum = max;
    }

    public float getAxisMaximum() {
        return m_axisMaximum;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        m_valueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return m_valueFormatter;
    }

    public void setGranularity(float granularity) {
        // Unlike the library, granularity is not switched on here.
        m_granularity = granularity;
    }

    public float getGranularity() {
        return m_granularity;
    }

    public void setGranularityEnabled(boolean enabled) {
        m_granularityEnabled = enabled;
    }

    public boolean isGranularityEnabled() {
        return m_granularityEnabled;
    }

    public void setAxisLineColor(int color) {
        m_axisLineColor = color;
    }

    public int getAxisLineColor() {
        return m_axisLineColor;
    }

    public void setTextColor(int color) {
        m_textColor = color;
    }

    public int getTextColor() {
        return m_textColor;
    }

    public void setGridColor(int color) {
        m_gridColor = color;
    }

    public int getGridColor() {
        return m_gridColor;
    }

    public void setDrawAxisLine(boolean enabled) {
        m_drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return m_drawAxisLine;
    }

    public void setDrawGridLines(boolean enabled) {
        m_drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return m_drawGridLines;
    }
}
