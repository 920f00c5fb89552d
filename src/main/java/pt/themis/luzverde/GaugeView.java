/*
 * Draws a dial gauge: a grey 270-degree track, a coloured arc and a needle up to the current
 * value, a red tick at the safe limit, and the value with its unit in the centre. The setters only
 * store values, and reInit invalidates the view so that onDraw runs again. onDraw works out the
 * geometry from the padded size on every pass. fraction maps each value onto 0..1 of the range, so
 * values outside min..max sit at the ends of the dial. The paints and the oval are kept in fields
 * and reused on each draw.
 */
package pt.themis.luzverde;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * Simple dial gauge: a 270 degree arc from min to max, a coloured arc and a needle up to the
 * current value, a tick at the safe limit, the value as text in the middle and the unit under it.
 */
public class GaugeView extends View {

    /**
     * Canvas angles run clockwise from 3 o'clock, so the dial starts at the lower left (135) and
     * ends at 135 + 270 = 405, which is 45 degrees, at the lower right, leaving the gap at the
     * bottom.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    /**
     * With the defaults (0..100, safe limit 100) the safe tick sits at the end of the dial until a
     * caller sets the limit.
     */
    private float   m_minSpeed = 0f;
    private float   m_maxSpeed = 100f;
    private float   m_safeSpeedLimit = 100f;
    private float   m_speed = 0f;
    private String  m_unit = "";

    private int     m_dialSpeedColor = Color.GREEN;
    private int     m_speedTextColor = Color.BLACK;
    private int     m_speedUnitTextColor = Color.BLACK;
    /**
     * Held in pixels; init sets it from 40dp, and setmSpeedTextSize also takes pixels.
     */
    private int     m_speedTextSize;

    private final Paint m_arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF m_oval = new RectF();

    public GaugeView(Context context) {
        super(context);
        init();
    }

    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Converts 40dp to pixels, so density 2 gives 80 px; onDraw can still shrink it to fit a
        // small dial.
        m_speedTextSize = (int) (40 * getResources().getDisplayMetrics().density);
        // STROKE style makes drawArc paint only the rim, not a pie wedge.
        m_arcPaint.setStyle(Paint.Style.STROKE);
        m_arcPaint.setStrokeCap(Paint.Cap.ROUND);
        m_needlePaint.setStyle(Paint.Style.STROKE);
        m_needlePaint.setStrokeCap(Paint.Cap.ROUND);
        m_textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * None of these setters invalidate the view, so a change shows only after reInit or another
     * redraw.
     */
    public void setmMinSpeed(float minSpeed) { m_minSpeed = minSpeed; }

    public void setmMaxSpeed(float maxSpeed) { m_maxSpeed = maxSpeed; }

    public void setmSafeSpeedLimit(float safeSpeedLimit) { m_safeSpeedLimit = safeSpeedLimit; }

    public void setSpeed(float speed) { m_speed = speed; }

    public float getSpeed() { return m_speed; }

    /**
     * Null becomes "" because the unit is passed to drawText.
     */
    public void setUnitOfMeasurement(String unit) { m_unit = (unit == null) ? "" : unit; }

    public String getUnitOfMeasurement() { return m_unit; }

    public void setDialSpeedColor(int color) { m_dialSpeedColor = color; }

    public void setSpeedTextColor(int color) { m_speedTextColor = color; }

    public void setSpeedUnitTextColor(int color) { m_speedUnitTextColor = color; }

    public void setmSpeedTextSize(int size) { m_speedTextSize = size; }

    // Redraws the gauge with the values set
    //
    public void reInit() {
        invalidate();
    }

    // Fraction (0..1) of the dial for a value, clamped to the range
    //
    private float fraction(float value) {
        // A range of zero or less returns 0, which avoids a division by zero or NaN. Example: min
        // 0, max 10 and value 2.5 gives 0.25, while value 12.5 gives 1.25, which is clamped to 1.
        float range = m_maxSpeed - m_minSpeed;
        if (range <= 0) return 0f;
        float f = (value - m_minSpeed) / range;
        return Math.max(0f, Math.min(1f, f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn before layout or when the padding uses up the whole view.
        if (w <= 0 || h <= 0) return;

        // The dial fits the smaller side. The radius is reduced by one stroke so that the ring,
        // drawn centred on the oval, and the tick's outer end at radius + stroke/2 both stay
        // inside. Example: a 280 px side gives stroke 20, radius 120.
        float size = Math.min(w, h);
        float stroke = size / 14f;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        float radius = size / 2f - stroke;
        m_oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        // Background arc over the whole range
        m_arcPaint.setStrokeWidth(stroke);
        m_arcPaint.setColor(Color.LTGRAY);
        canvas.drawArc(m_oval, START_ANGLE, SWEEP_ANGLE, false, m_arcPaint);

        // Coloured arc up to the current value
        float sweep = SWEEP_ANGLE * fraction(m_speed);
        m_arcPaint.setColor(m_dialSpeedColor);
        // At or below the minimum the sweep is 0 and no coloured arc is drawn.
        if (sweep > 0) canvas.drawArc(m_oval, START_ANGLE, sweep, false, m_arcPaint);

        // Tick at the safe limit
        double safeAngle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * fraction(m_safeSpeedLimit));
        // The tick runs from one stroke inside the ring's centre line to half a stroke outside it,
        // so it crosses the whole ring.
        float rIn = radius - stroke;
        float rOut = radius + stroke / 2f;
        m_needlePaint.setColor(Color.RED);
        m_needlePaint.setStrokeWidth(stroke / 4f);
        canvas.drawLine(cx + (float) Math.cos(safeAngle) * rIn, cy + (float) Math.sin(safeAngle) * rIn,
                cx + (float) Math.cos(safeAngle) * rOut, cy + (float) Math.sin(safeAngle) * rOut, m_needlePaint);

        // Needle at the current value
        double angle = Math.toRadians(START_ANGLE + sweep);
        // The needle is shorter than the ring's inner edge, so it never covers the arc.
        float rNeedle = radius - stroke * 1.5f;
        m_needlePaint.setColor(m_dialSpeedColor);
        m_needlePaint.setStrokeWidth(stroke / 3f);
        canvas.drawLine(cx, cy, cx + (float) Math.cos(angle) * rNeedle,
                cy + (float) Math.sin(angle) * rNeedle, m_needlePaint);
        canvas.drawCircle(cx, cy, stroke / 2f, m_needlePaint);

        // Value in the middle, unit under it
        float textSize = Math.min(m_speedTextSize, radius * 0.6f);
        m_textPaint.setTextSize(textSize);
        m_textPaint.setFakeBoldText(true);
        m_textPaint.setColor(m_speedTextColor);
        // The baseline sits below the centre, in the open gap at the bottom of the dial.
        float textY = cy + radius * 0.55f;
        canvas.drawText(formatSpeed(m_speed), cx, textY, m_textPaint);

        m_textPaint.setTextSize(textSize / 2f);
        m_textPaint.setFakeBoldText(false);
        m_textPaint.setColor(m_speedUnitTextColor);
        // The unit uses half the value's size and sits 0.7 of the value's text size lower.
        canvas.drawText(m_unit, cx, textY + textSize * 0.7f, m_textPaint);
    }

    // Whole values without decimals, the others with one
    //
    private static String formatSpeed(float value) {
        // Math.rint tests for a whole number, so 600.0 shows as "600" and 1.4 as "1.4". The
        // default locale decides the decimal separator.
        if (value == Math.rint(value)) return String.format(Locale.getDefault(), "%.0f", value);
        return String.format(Locale.getDefault(), "%.1f", value);
    }
}
