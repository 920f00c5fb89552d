// Stand-in for the chart library com.github.mikephil.charting, written from the app's calls.
// It keeps what it is given but does not draw.

package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IFillFormatter;

public interface ILineDataSet extends IDataSet<Entry> {

    boolean isDrawCirclesEnabled();

    float getLineWidth();

    float getCircleRadius();

    int getFillAlpha();

    boolean isDrawFilledEnabled();

    int getFillColor();

    boolean isDrawCircleHoleEnabled();

    IFillFormatter getFillFormatter();
}
