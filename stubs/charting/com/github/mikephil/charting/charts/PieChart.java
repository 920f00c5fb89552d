// Stand-in for the chart library com.github.mikephil.charting, written from the app's calls.
// It keeps what it is given but does not draw.

package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;

/**
 * Stores the pie chart's settings without drawing anything from them.
 */
public class PieChart extends Chart<PieData> {

    private boolean m_drawEntryLabels = true;
    private boolean m_usePercentValues = false;
    private float[] m_extraOffsets = new float[4];
    private float m_dragDecelerationFrictionCoef = 0.9f;
    private float m_transparentCircleRadius = 55f;
    private boolean m_drawCenterText = true;
    private boolean m_drawHole = true;
    private boolean m_rotationEnabled = true;
    private int m_holeColor = 0xFFFFFFFF;
    private float m_holeRadius = 50f;
    private float m_rotationAngle = 270f;
    private int m_entryLabelColor = 0xFFFFFFFF;
    private float m_entryLabelTextSize = 13f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawEntryLabels(boolean enabled) {
        m_drawEntryLabels = enabled;
    }

    public boolean isDrawEntryLabelsEnabled() {
        return m_drawEntryLabels;
    }

    public void setUsePercentValues(boolean enabled) {
        m_usePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return m_usePercentValues;
    }

    /** Extra space around the chart: left, top, right, bottom. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        // Kept as given, while the library converts these offsets from dp to pixels.
        m_extraOffsets = new float[]{left, top, right, bottom};
    }

    public float[] getExtraOffsets() {
        return m_extraOffsets;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        // Stored unclamped, while the library keeps the coefficient at least 0 and below 1.
        m_dragDecelerationFrictionCoef = coef;
    }

    public float getDragDecelerationFrictionCoef() {
        return m_dragDecelerationFrictionCoef;
    }

    public void setTransparentCircleRadius(float percent) {
        m_transparentCircleRadius = percent;
    }

    public float getTransparentCircleRadius() {
        return m_transparentCircleRadius;
    }

    public void setDrawCenterText(boolean enabled) {
        m_drawCenterText = enabled;
    }

    public boolean isDrawCenterTextEnabled() {
        return m_drawCenterText;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        m_drawHole = enabled;
    }

    public boolean isDrawHoleEnabled() {
        return m_drawHole;
    }

    public void setRotationEnabled(boolean enabled) {
        m_rotationEnabled = enabled;
    }

    public boolean isRotationEnabled() {
        return m_rotationEnabled;
    }

    public void setHoleColor(int color) {
        m_holeColor = color;
    }

    public int getHoleColor() {
        return m_holeColor;
    }

    public void setHoleRadius(float percent) {
        m_holeRadius = percent;
    }

    public float getHoleRadius() {
        return m_holeRadius;
    }

    public void setRotationAngle(float angle) {
        m_rotationAngle = angle;
    }

    public float getRotationAngle() {
        return m_rotationAngle;
    }

    public void setEntryLabelColor(int color) {
        m_entryLabelColor = color;
    }

    public int getEntryLabelColor() {
        return m_entryLabelColor;
    }

    public void setEntryLabelTextSize(float size) {
        // Kept as given; the library converts the size from dp to pixels.
        m_entryLabelTextSize = size;
    }

    public float getEntryLabelTextSize() {
        return m_entryLabelTextSize;
    }
}
