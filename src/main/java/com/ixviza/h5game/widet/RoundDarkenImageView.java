package com.ixviza.h5game.widet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.xutils.common.util.DensityUtil;

/**
 * An ImageView that shows its picture as a circle (TYPE_CIRCLE) or with rounded corners
 * (TYPE_ROUND, the default) and draws it darker while pressed.
 */
public class RoundDarkenImageView extends ImageView {

    private static final String TAG = RoundDarkenImageView.class.getName();

    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_ROUND = 1;

    /** Corner radius used until setmBorderRadius is called, in dp. */
    private static final int DEFAULT_BORDER_RADIUS_DP = 10;

    /** Laid over the picture while pressed. */
    private static final int PRESSED_MASK = Color.argb(0x66, 0, 0, 0);

    private int mType = TYPE_ROUND;

    /** Corner radius in pixels. */
    private int mBorderRadius;

    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();

    public RoundDarkenImageView(Context context) {
        super(context);
        mBorderRadius = DensityUtil.dip2px(DEFAULT_BORDER_RADIUS_DP);
    }

    public RoundDarkenImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorderRadius = DensityUtil.dip2px(DEFAULT_BORDER_RADIUS_DP);
    }

    /**
     * @param type TYPE_CIRCLE or TYPE_ROUND
     */
    public void setType(int type) {
        mType = type;
        invalidate();
    }

    /**
     * @param borderRadius corner radius in pixels, for TYPE_ROUND
     */
    public void setmBorderRadius(int borderRadius) {
        mBorderRadius = borderRadius;
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The pressed mask depends on the state, so redraw whenever it changes.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        mClipPath.reset();
        if (mType == TYPE_CIRCLE) {
            mClipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        } else {
            mRect.set(0, 0, width, height);
            mClipPath.addRoundRect(mRect, mBorderRadius, mBorderRadius, Path.Direction.CW);
        }
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        if (isPressed()) {
            canvas.drawColor(PRESSED_MASK);
        }
        canvas.restoreToCount(saveCount);
    }
}
