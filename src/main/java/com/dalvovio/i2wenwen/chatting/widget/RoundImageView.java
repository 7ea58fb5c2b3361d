/*
 * Draws an ImageView clipped to a rounded rectangle. The corner size comes from the first
 * RoundImageView attribute and defaults to 20. onLayout caches the view size, which onDraw uses to
 * build the clip path; before the first layout both values are 0, so no clipping happens.
 */
package com.dalvovio.i2wenwen.chatting.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dalvovio.i2wenwen.R;

/**
 * @Description 自定义ImagView
 */
public class RoundImageView extends ImageView {
    /**
     * Used both as the inset where each straight edge stops and as the corner's extent for the
     * quadratic curve.
     */
    float round = 20;
    float width, height;

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        TypedArray a=context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        // Index 0 is the first attribute in the RoundImageView styleable array.
        round = a.getFloat(0, 20);
        // After recycling, older platforms get a software layer, because clipPath on a
        // hardware-accelerated canvas is not supported before API 18.
        a.recycle();
        //小于18版本去除硬件加速
        if (Build.VERSION.SDK_INT<18)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public RoundImageView(Context context)
    {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cached for onDraw, which builds the path from these instead of querying the size on
        // every frame.
        this.width=getWidth();
        this.height=getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        //仅当宽高都大于圆角半径时才裁剪出圆角
        if (width>round&&height>round) {
            // Example for a 100x60 view with round 20: the top edge runs from (20,0) to (80,0),
            // curves to (100,20), runs down to (100,40), and so on around all four corners.
            Path path = new Path();
            path.moveTo(round, 0);
            path.lineTo(width - round, 0);
            path.quadTo(width, 0, width, round);//结点
            path.lineTo(width, height - round);
            path.quadTo(width, height, width - round, height);//结点
            path.lineTo(round, height);
            path.quadTo(0, height, 0, height - round);//结点
            path.lineTo(0, round);
            path.quadTo(0, 0, round, 0);//结点
            canvas.clipPath(path);
        }
        // Called after clipping, so the image is drawn only inside the rounded path.
        super.onDraw(canvas);
    }
}
