// Stand-in for the chart library com.github.mikephil.charting, written from the app's calls.
// It keeps what it is given but does not draw.

package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

/**
 * Adds slice and icon settings to a data set, stored without conversion.
 */
public class PieDataSet extends DataSet<PieEntry> {

    private boolean m_drawIcons = true;
    private float m_sliceSpace = 0f;
    private MPPointF m_iconsOffset = new MPPointF(0f, 0f);
    private float m_selectionShift = 18f;

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    public void setDrawIcons(boolean enabled) {
        m_drawIcons = enabled;
    }

    public boolean isDrawIconsEnabled() {
        return m_drawIcons;
    }

    public void setSliceSpace(float space) {
        // The library converts this from dp to pixels.
        m_sliceSpace = space;
    }

    public float getSliceSpace() {
        return m_sliceSpace;
    }

    public void setIconsOffset(MPPointF offset) {
        m_iconsOffset = offset;
    }

    public MPPointF getIconsOffset() {
        return m_iconsOffset;
    }

    public void setSelectionShift(float shift) {
        m_selectionShift = shift;
    }

    public float getSelectionShift() {
        return m_selectionShift;
    }
}
