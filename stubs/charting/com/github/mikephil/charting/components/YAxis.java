// Stand-in for the chart library com.github.mikephil.charting, written from the app's calls.
// It keeps what it is given but does not draw.

package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private final AxisDependency m_axisDependency;
    private YAxisLabelPosition m_position = YAxisLabelPosition.OUTSIDE_CHART;
    private boolean m_drawZeroLine = false;

    public YAxis(AxisDependency axisDependency) {
        m_axisDependency = axisDependency;
    }

    public AxisDependency getAxisDependency() {
        return m_axisDependency;
    }

    public void setPosition(YAxisLabelPosition position) {
        m_position = position;
    }

    public YAxisLabelPosition getLabelPosition() {
        return m_position;
    }

    public void setDrawZeroLine(boolean enabled) {
        m_drawZeroLine = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return m_drawZeroLine;
    }
}
