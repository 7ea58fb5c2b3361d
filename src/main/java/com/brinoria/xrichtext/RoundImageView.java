/*
 * Clips the image view's drawing to a rectangle with rounded corners. The view size is stored at
 * layout time, and onDraw uses it to build a path with quadratic curves at each corner. The clip
 * is set before the superclass draws the image.
 */
package com.brinoria.xrichtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角化的ImageView
 */
public class RoundImageView extends ImageView {
    float width, height;
    /**
     * Corner size in pixels: each curve starts and ends this far from the corner it rounds.
     */
    int round = 20;


    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Below API 18 the view draws in a software layer, because hardware acceleration there
        // does not support clipping to a path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clipping is skipped when either side is no larger than round. For example, a 20x100 view
        // with round 20 draws unclipped. Before the first layout both sizes are 0, so the image
        // draws square.
        if (width > round && height > round) {
            Path path = new Path();
            path.moveTo(round, 0);
            path.lineTo(width - round, 0);
            // Each quadTo uses the corner itself as its control point, bending one edge into the
            // next. For example, with width 100 the top-right curve runs from (80,0) to (100,20).
            path.quadTo(width, 0, width, round);
            path.lineTo(width, height - round);
            path.quadTo(width, height, width - round, height);
            path.lineTo(round, height);
            path.quadTo(0, height, 0, height - round);
            path.lineTo(0, round);
            path.quadTo(0, 0, round, 0);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }


}
