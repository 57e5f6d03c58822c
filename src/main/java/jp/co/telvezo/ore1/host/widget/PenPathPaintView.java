/*
 * Draws the PenPath it is given as an anti-aliased red stroke, 8 pixels wide. Changes made to that
 * path show on the next draw, such as a PaintView's periodic redraw.
 */
package jp.co.telvezo.ore1.host.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Draws a PenPath with a stroke paint.
 */
public class PenPathPaintView implements IPaintViewCanvas {

    private final PenPath mPath;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PenPathPaintView(PenPath path) {
        mPath = path;
        // STROKE draws only the outline of the path, not its filled area.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(8f);
        mPaint.setColor(Color.RED);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }
}
