// Stand-in for the chart library com.github.mikephil.charting, written from the app's calls.
// It keeps what it is given but does not draw.

package com.github.mikephil.charting.utils;

/**
 * Drawing area of a chart. The stand-in draws nothing, so this only exists for the value
 * formatter signature.
 */
public class ViewPortHandler {
}
