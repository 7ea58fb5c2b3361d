/*
 * A circular loading view drawing two filled wave shapes closed by the lower arc of a circle, a
 * centred image and a circle outline. init sizes everything from the measured size and runs again
 * on every onMeasure, which replaces the values set in the constructors while the size is still
 * zero. onDraw posts NextFrameAction, which rebuilds both paths one phase step further and
 * invalidates, so drawing and the runnable drive each other for as long as the view is drawn.
 */
package com.dalvovio.i2wenwen.activitys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalvovio.i2wenwen.R;
import com.dalvovio.i2wenwen.utils.PictureUtil;

public class PressImageView extends ImageView {

    int waveAmplitude;//wave高度
    int wavePhase = 0;
    int highLevel ;//高度

    Paint paint;
    Paint paint1;
    Paint paint2;
    Path path;
    Path path1;
    double startTime;
    NextFrameAction nextFrameAction;
    int width;
    int height;
    RectF rectF;
    int bitmapLeft;
    int bitmapTop;
    Bitmap backgroundBitmap;
    int  waveRange;

    public PressImageView(Context context) {
        super(context);
        init();
    }

    public PressImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PressImageView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
        init();
    }

    private void init() {
        nextFrameAction = new NextFrameAction();
        // These are zero when called from a constructor; only the call from onMeasure gives real
        // sizes.
        width =getMeasuredWidth();
        height =getMeasuredHeight();
        waveRange=width;
        // The 5px inset equals the stroke width used for the outline.
        rectF=new RectF(5,5,width-5,height-5);
        paint = new Paint();
        paint1 = new Paint();
        paint2 = new Paint();
        paint.setAntiAlias(true);
        int colorMain= ContextCompat.getColor(getContext(), R.color.loading);
        paint.setColor(colorMain);
        paint1.setAntiAlias(true);
        paint1.setColor(colorMain);
        paint2.setAntiAlias(true);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeWidth(5);
        paint2.setColor(colorMain);
        path = new Path();
        path1 = new Path();
        startTime = System.currentTimeMillis();
        //当前可见高度为waveAmplitude + height * 0.5
        waveAmplitude = 15;
        // The wave centreline sits one amplitude below the middle, so height 200 gives 115.
        highLevel= (int) (height*0.5+waveAmplitude);
        backgroundBitmap= BitmapFactory.decodeResource(getResources(), R.drawable.img_action);
        bitmapLeft=backgroundBitmap.getWidth();
        bitmapTop=backgroundBitmap.getHeight();
        // Half the size difference between image and view: a 120px image in a 200px view gives 40.
        int newWidth=(Math.abs(bitmapLeft-width)/2);
        int newHeight=(Math.abs(bitmapTop-height)/2);
        backgroundBitmap= PictureUtil.zoomImg(backgroundBitmap,newWidth,newHeight);

        bitmapLeft=backgroundBitmap.getWidth();
        bitmapTop=backgroundBitmap.getHeight();
        bitmapLeft=width/2-bitmapLeft/2;
        bitmapTop=height/2-bitmapTop/2;


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        init();

    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawPath(path,paint);
        canvas.drawPath(path1,paint1);
        canvas.drawBitmap(backgroundBitmap,bitmapLeft,bitmapTop,paint2);
        canvas.drawCircle(width/2,height/2,width/2-5,paint2);
        // Each frame schedules the next after 4ms, and the runnable's invalidate brings onDraw
        // back here.
        postDelayed(nextFrameAction, 4);
    }


    protected class NextFrameAction implements Runnable {
        @Override
        public void run() {
            //路径
            path.reset();
            path1.reset();
            // Angles run clockwise from three o'clock, so 17.5° plus a 145° sweep is the lower
            // arc; the wave then runs left to right and close joins it back to the arc start.
            path.addArc(rectF,17.5f,145);
            path1.addArc(rectF,17.5f,145);
            // One cosine period spans 2*(width-5) px of phase, so with width 200 the phase wraps
            // at 390.
            wavePhase += 5;
            if (wavePhase >= (width-5) * 2)
                wavePhase = 0;
            for (int x = 5; x < width-5; x++) {
                float y = (float) (highLevel + waveAmplitude * Math.cos((wavePhase + x) / (float) (width-5) * Math.PI));
                path.lineTo(x, y);
                // Mirrored about highLevel, the second wave is half a period out of step with the
                // first.
                float y1 = (float) (highLevel - waveAmplitude * Math.cos((wavePhase + x) / (float) (width-5) * Math.PI));
                path1.lineTo(x, y1);
            }
            path.close();
            path1.close();
            invalidate();
        }
    }
}
