// Stand-in for the chart library com.github.mikephil.charting, written from the app's calls.
// It keeps what it is given but does not draw.

package com.github.mikephil.charting.components;

/** The chart's description label; the app only switches it on or off. */
public class Description extends ComponentBase {
}
