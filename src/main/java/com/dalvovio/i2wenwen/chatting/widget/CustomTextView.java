/*
 * Draws a filled circle in a background colour with one line of text centred on it. The
 * two-argument constructor reads text size, colours and text from the CustomTextView styled
 * attributes, then init builds the paint and measures the text bounds into rect. setText
 * re-measures before asking for a redraw, so onDraw always centres with the current text's size. A
 * single paint is shared by the circle and the text, so onDraw must set its colour before each of
 * the two draws.
 */
package com.dalvovio.i2wenwen.chatting.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dalvovio.i2wenwen.R;

/**
 * @Description 自定义圆形控件类
 */
public class CustomTextView extends View {

    /**
     * Shared by the circle and the text: its text size is set once in init, while its colour is
     * reassigned in onDraw before each draw.
     */
    private Paint paint;
    /**
     * Bounds of mText as measured with paint; they must be refreshed whenever mText changes, or
     * the text is centred using the old size.
     */
    private  Rect rect;
    private float mTextSize;
    private  int mTextColor;
    private int mBackgroudColor;
    private float mRound;
    private String mText;

    public CustomTextView(Context context) {
        this(context, null);
    }

    public CustomTextView(Context context, AttributeSet attr){
        super(context, attr);
        TypedArray typedArray = null;
        try{
            typedArray = context.getTheme().obtainStyledAttributes(attr, R.styleable.CustomTextView,0,0);
            // The default of 14 is returned unchanged, so it is 14 pixels rather than 14 sp.
            mTextSize = typedArray.getDimension(R.styleable.CustomTextView_customTextSize,14);
            mTextColor = typedArray.getColor(R.styleable.CustomTextView_customTextColor,Color.BLACK);
            mBackgroudColor = typedArray.getColor(R.styleable.CustomTextView_customBackgroundColor,Color.YELLOW);
            mRound = typedArray.getColor(R.styleable.CustomTextView_customRound,5);
            mText = typedArray.getString(R.styleable.CustomTextView_customText);
            // Without the text attribute the circle shows no text.
            if (mText == null) {
                mText = "";
            }
        }finally{
            typedArray.recycle();
        }

        // Must follow the attribute reads, because init uses mTextColor, mTextSize and mText.
        init();
    }

    private void init(){
        paint = new Paint();
        paint.setColor(mTextColor);
        //设置画笔类型
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextSize(mTextSize);
        //设置抗锯齿效果
        paint.setAntiAlias(true);
        //设置防抖动
        paint.setDither(true);
        rect = new Rect();
        //获取字符串在矩形区域的坐标，为后面的绘制做准备
        paint.getTextBounds(mText,0,mText.length(),rect);
    }

    public void setBackgroudColor(int color){
        mBackgroudColor = color;
        invalidate();   //通知其重绘
    }

    /**
     * The text must not be null, since its length is read to measure the bounds.
     */
    public void setText(String text){
        mText = text;
        paint.getTextBounds(mText,0,mText.length(),rect);
        invalidate();   //通知其重绘
    }

    public CustomTextView(Context context, AttributeSet attr, int defStyleAttr){
        super(context, attr, defStyleAttr);
    }

    /**
     * EXACTLY时使用给定尺寸，否则取当前尺寸与给定尺寸中的较小值
     * Before the first layout there is no current size, and the given size is used.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = getWidth() > 0 ? getWidth() : widthSize;
        int height = getHeight() > 0 ? getHeight() : heightSize;
        // Example: AT_MOST 300 before any layout gives min(300, 300) = 300; once laid out at 200
        // wide, the same spec gives min(200, 300) = 200; EXACTLY 120 always gives 120.
        int realWidth = (widthMode == MeasureSpec.EXACTLY)?widthSize:Math.min(width,widthSize);
        int realHeight = (heightMode == MeasureSpec.EXACTLY)?heightSize:Math.min(height,heightSize);
        setMeasuredDimension(realWidth,realHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Set before the circle is drawn, because the same paint still holds the text colour from
        // the previous frame.
        paint.setColor(mBackgroudColor);
        // The centre and radius use integer division, so a 101-pixel-wide view gets centre 50 and
        // radius 50. The radius comes from the width only, so the circle overflows the top and
        // bottom when the view is wider than it is tall.
        canvas.drawCircle(getWidth()/2,getHeight()/2,getWidth()/2,paint);


        // drawText takes a baseline y, so adding half the text height moves the baseline below the
        // centre and the glyphs sit roughly centred. Example: a 100x100 view with 40x12 text
        // bounds gives y = 50 + 6 = 56.
        paint.setColor(mTextColor);
        //计算字符串居中需要的坐标
        float y = getHeight()/2 + rect.height()/2;
        // With the same example, x = 50 - 20 = 30, so the 40-pixel-wide text spans 30 to 70.
        float x = getWidth()/2 - rect.width()/2;
        //绘制文本
        canvas.drawText(mText,x,y,paint);
    }
}
