/*
 * A multi-line EditText that makes its LinearLayout parent one text line taller once the text
 * wraps, and restores it when the text is back to one line. onMeasure captures the parent's
 * height, this view's height and the parent's left offset. onTextChanged resizes only after both
 * heights are known, calling setHeight, and isHeight records which height is applied so each
 * change happens once.
 */
package com.dalvovio.i2wenwen.activitys;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalvovio.i2wenwen.R;
import com.dalvovio.i2wenwen.utils.PdPxUtils;

/**
 * 多行输入的EditText，文本超过一行时增加父布局高度，恢复一行时还原
 */
public class AutoFontSizeEditText extends EditText {

    private float DEFAULT_MIN_TEXTSIZE = 28;
    private float DEFAULT_MAX_TEXTSIZE = 18;
    private String TAG = AutoFontSizeEditText.class.getSimpleName();
    private int textColor = Color.BLACK;

    public AutoFontSizeEditText(Context context) {
        super(context);
        init();
    }

    public AutoFontSizeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoFontSizeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private int mParentHeight;
    private int oldmParentHeight;
    private LinearLayout mParentViewGroup;
    private int layoutHeight;
    private int mParentMagin;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both spec sizes are used whatever their mode, so the view fills what the parent offers.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        this.setMeasuredDimension(parentWidth, parentHeight);
        mParentViewGroup = (LinearLayout) getParent();
        // A zero parent height means the parent is not laid out yet, so capture is retried on
        // later measures; once set, these values are not refreshed.
        if (mParentViewGroup != null && mParentHeight == 0) {
            mParentHeight = mParentViewGroup.getHeight();
            layoutHeight = this.getHeight();
            mParentMagin = mParentViewGroup.getLeft();
        }
    }

    private boolean isHeight;

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        if (mParentHeight == 0 || layoutHeight == 0) {
            return;
        }
        int lineCount = this.getLineCount();
        // With a 100px parent and 24px lines, the first wrap sets 124px, and further lines keep
        // 124px.
        if (lineCount > 1 && !isHeight) {
            setHeight(true, mParentHeight + this.getFontHeight(getTextSize()));
        }
        // Only a return to exactly one line shrinks the parent.
        if (isHeight && lineCount == 1) {
            setHeight(false, mParentHeight);
        }

    }

    private void setHeight(boolean isH, int height) {
        // Copying the parent's params keeps their other fields; both margins take the parent's
        // left offset.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mParentViewGroup.getLayoutParams());
        params.height = height;
        params.leftMargin = mParentMagin;
        params.rightMargin = mParentMagin;
        mParentViewGroup.setLayoutParams(params);
        isHeight = isH;
    }

    /**
     * 初始化为多行输入，并让提示文字使用当前字体大小
     */
    private void init() {
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        setSingleLine(false);
        setHorizontallyScrolling(false);
        String hint = getHint() == null ? null : getHint().toString();
        // Without a hint only the multi-line setup applies.
        if (hint == null || hint.equals("")) {
            return;
        }
        SpannableString spannableString = new SpannableString(hint);
        // The true flag makes the span read its size as dip, so the pixel text size goes through
        // Px2Dp first.
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(PdPxUtils.Px2Dp(getContext(), getTextSize()), true);
        spannableString.setSpan(absoluteSizeSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setHint(new SpannedString(spannableString));
    }

    private boolean centerHorization;
    private boolean alignLeft;

    private void init(AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }
        // A resource reference reads as '@' plus a numeric id, which is parsed and resolved;
        // anything else is parsed as a color string.
        String color = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textColor");
        if (!TextUtils.isEmpty(color)) {
            if (color.contains("@")) {
                textColor = getContext().getResources().getColor(Integer.valueOf(color.substring(1, color.length())));
            } else {
                textColor = Color.parseColor(color);
            }
        }
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AutoStretchTextView);
        DEFAULT_MIN_TEXTSIZE = a.getDimension(2, DEFAULT_MIN_TEXTSIZE);
        a.recycle();
        centerHorization = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "centerHorization", false);
        alignLeft = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "alignLeft", true);
    }

    /**
     * Height from ascent to descent, rounded up, so 23.2 becomes 24. It is measured with a default
     * Paint, not with this view's typeface.
     */
    public int getFontHeight(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }
}
