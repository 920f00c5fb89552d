// Stand-in for the chart library com.github.mikephil.charting, written from the app's calls.
// It keeps what it is given but does not draw.

package com.github.mikephil.charting.animation;

public class Easing {

    /** Only the curve the app asks for; the stand-in does not animate. */
    public enum EasingOption {
        EaseInOutCubic
    }
}
