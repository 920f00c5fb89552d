// Stand-in for the chart library com.github.mikephil.charting, written from the app's calls.
// It keeps what it is given but does not draw.

package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition m_position = XAxisPosition.TOP;
    private float m_labelRotationAngle = 0f;

    public void setPosition(XAxisPosition position) {
        m_position = position;
    }

    public XAxisPosition getPosition() {
        return m_position;
    }

    public void setLabelRotationAngle(float angle) {
        m_labelRotationAngle = angle;
    }

    public float getLabelRotationAngle() {
        return m_labelRotationAngle;
    }
}
