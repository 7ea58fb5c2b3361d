/*
 * Shows a bitmap scaled to fit and centred in the view, and records finger strokes on top of it.
 * onSizeChanged builds toView (picture to screen) and its inverse toBitmap. Touches are mapped
 * through toBitmap, so each MosaicPath holds picture coordinates, and onDraw replays them through
 * toView. save draws the same strokes onto a mutable copy of the picture, so the output matches
 * the screen at full resolution. The listener hears onReady once after the first layout, and
 * onRefresh after every touch and every undo that removes a stroke.
 */
package cn.hzw.graffiti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.hzw.graffiti.mosaic.MosaicPath;

/**
 * Shows a picture fitted to the view and lets the user draw on it with a pen. Strokes are kept in
 * the picture's own coordinates, so saving draws them at its full size.
 */
public class GraffitiView extends View {
    public enum Pen {
        HAND
    }

    /**
     * Width in view pixels; each stroke converts it to picture pixels when it starts.
     */
    private static final int PEN_WIDTH = 12;
    private final Bitmap bitmap;
    private final GraffitiListener listener;
    private final List<MosaicPath> strokes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix toView = new Matrix();
    private final Matrix toBitmap = new Matrix();
    /**
     * Guards onReady so it fires once, though onSizeChanged runs again on every resize.
     */
    private boolean ready;

    public GraffitiView(Context context, Bitmap bitmap, GraffitiListener listener) {
        super(context);
        this.bitmap = bitmap;
        this.listener = listener;
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The smaller ratio keeps the whole picture visible. Example: a 1080x1920 view and a
        // 2000x1000 picture give min(0.54, 1.92) = 0.54, so the picture shows as 1080x540, offset
        // vertically by (1920 - 540) / 2 = 690.
        float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        toView.setScale(scale, scale);
        toView.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
        // The inverse is needed to map touches back onto the picture, and must be rebuilt whenever
        // toView changes.
        toView.invert(toBitmap);
        if (!ready) {
            ready = true;
            listener.onReady();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // With the matrix applied, the bitmap and the strokes are both drawn in picture
        // coordinates.
        canvas.concat(toView);
        canvas.drawBitmap(bitmap, 0, 0, null);
        drawStrokes(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] point = {event.getX(), event.getY()};
        toBitmap.mapPoints(point);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                MosaicPath stroke = new MosaicPath();
                stroke.drawPath = new Path();
                stroke.drawPath.moveTo(point[0], point[1]);
                // mapRadius through the inverse turns 12 view pixels into picture pixels: at scale
                // 0.54 that is about 22.2, cast to 22. The width is fixed when the stroke starts,
                // so later resizes leave existing strokes unchanged.
                stroke.paintWidth = (int) toBitmap.mapRadius(PEN_WIDTH);
                strokes.add(stroke);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Move and up both extend the newest stroke, the one the preceding down added.
                strokes.get(strokes.size() - 1).drawPath.lineTo(point[0], point[1]);
                break;
        }
        refresh();
        return true;
    }

    public boolean canUndo() {
        return !strokes.isEmpty();
    }

    public void undo() {
        if (canUndo()) {
            strokes.remove(strokes.size() - 1);
            refresh();
        }
    }

    /** Hands the listener the picture with its strokes, at the picture's full size. */
    public void save() {
        // Drawing on a mutable ARGB_8888 copy leaves the original untouched, so it can still be
        // handed over as the background.
        Bitmap drawn = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        drawStrokes(new Canvas(drawn));
        listener.onSaved(drawn, bitmap);
    }

    private void drawStrokes(Canvas canvas) {
        for (MosaicPath stroke : strokes) {
            // One Paint is shared, so its width is reset for every stroke.
            paint.setStrokeWidth(stroke.paintWidth);
            canvas.drawPath(stroke.drawPath, paint);
        }
    }

    /**
     * Redraws and notifies the listener, which keeps the undo button's state in step.
     */
    private void refresh() {
        invalidate();
        listener.onRefresh();
    }
}
