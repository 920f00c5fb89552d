// Stand-in for the chart library com.github.mikephil.charting, written from the app's calls.
// It keeps what it is given but does not draw.

package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Adds line, circle and fill settings to a data set, each held as given.
 */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    private boolean m_drawCircles = true;
    private float m_lineWidth = 1f;
    private float m_circleRadius = 4f;
    private int m_fillAlpha = 85;
    private boolean m_drawFilled = false;
    private int m_fillColor = 0xFF4A90E2;
    private boolean m_drawCircleHole = true;
    private IFillFormatter m_fillFormatter = null;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setDrawCircles(boolean enabled) {
        m_drawCircles = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return m_drawCircles;
    }

    public void setLineWidth(float width) {
        // The library limits the width and converts it from dp to pixels.
        m_lineWidth = width;
    }

    public float getLineWidth() {
        return m_lineWidth;
    }

    public void setCircleRadius(float radius) {
        m_circleRadius = radius;
    }

    public float getCircleRadius() {
        return m_circleRadius;
    }

    public void setFillAlpha(int alpha) {
        m_fillAlpha = alpha;
    }

    public int getFillAlpha() {
        return m_fillAlpha;
    }

    public void setDrawFilled(boolean enabled) {
        m_drawFilled = enabled;
    }

    public boolean isDrawFilledEnabled() {
        return m_drawFilled;
    }

    public void setFillColor(int color) {
        m_fillColor = color;
    }

    public int getFillColor() {
        return m_fillColor;
    }

    public void setDrawCircleHole(boolean enabled) {
        m_drawCircleHole = enabled;
    }

    public boolean isDrawCircleHoleEnabled() {
        return m_drawCircleHole;
    }

    public void setFillFormatter(IFillFormatter formatter) {
        m_fillFormatter = formatter;
    }

    public IFillFormatter getFillFormatter() {
        return m_fillFormatter;
    }
}
