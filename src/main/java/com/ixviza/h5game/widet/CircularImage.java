/*
 * An ImageView that clips its picture to a circle centred in the view, whose diameter is the
 * shorter side. A 200×100 view, for example, shows a circle of radius 50 centred at (100, 50).
 */
package com.ixviza.h5game.widet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture inside the largest circle centred in the view (avatars).
 */
public class CircularImage extends ImageView {

    private static final String TAG = CircularImage.class.getName();

    private final Path mClipPath = new Path();

    public CircularImage(Context context) {
        super(context);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        mClipPath.reset();
        mClipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        // Saving before the clip and restoring after it keeps later drawing on the same canvas
        // unclipped.
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
