// Stand-in for the chart library com.github.mikephil.charting, written from the app's calls.
// It keeps what it is given but does not draw.

package com.github.mikephil.charting.utils;

public final class ColorTemplate {

    /** A palette of bright colours, opaque ARGB. */
    public static final int[] COLORFUL_COLORS = {
            0xFFE0403A, 0xFFF2A93B, 0xFF4CAF50, 0xFF2F80ED
    };

    private ColorTemplate() {
    }
}
