package com.ixviza.h5game.widet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import org.xutils.common.util.DensityUtil;

/**
 * An on/off switch: a rounded track, green when on and gray when off, with a white knob at the
 * right (on) or the left (off). The owner flips it with setToggleOn and setToggleOff.
 */
public class ToggleSingleButton extends View {

    private static final String TAG = ToggleSingleButton.class.getName();

    private static final int COLOR_ON = Color.rgb(0x4C, 0xD9, 0x64);
    private static final int COLOR_OFF = Color.rgb(0xCC, 0xCC, 0xCC);
    private static final int COLOR_KNOB = Color.WHITE;

    /** Size when the layout leaves it to the view, in dp. */
    private static final int DEFAULT_WIDTH_DP = 50;
    private static final int DEFAULT_HEIGHT_DP = 28;

    private boolean mToggleOn;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public ToggleSingleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setToggleOn() {
        mToggleOn = true;
        invalidate();
    }

    public void setToggleOff() {
        mToggleOn = false;
        invalidate();
    }

    public boolean isToggleOn() {
        return mToggleOn;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(DensityUtil.dip2px(DEFAULT_WIDTH_DP), widthMeasureSpec);
        int height = resolveSize(DensityUtil.dip2px(DEFAULT_HEIGHT_DP), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float radius = height / 2f;

        mPaint.setColor(mToggleOn ? COLOR_ON : COLOR_OFF);
        mRect.set(0, 0, width, height);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        float knobRadius = radius - DensityUtil.dip2px(2);
        float knobX = mToggleOn ? width - radius : radius;
        mPaint.setColor(COLOR_KNOB);
        canvas.drawCircle(knobX, radius, knobRadius, mPaint);
    }
}
