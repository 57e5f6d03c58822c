/*
 * Redraws an IPaintViewCanvas on a timer. attach adds the view to a parent at full size, attaching
 * to a window starts an invalidate loop that reposts itself, and detaching from the window stops
 * the loop.
 */
package jp.co.telvezo.ore1.host.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * A view over the whole parent that draws an IPaintViewCanvas, again every interval while
 * attached.
 */
public class PaintView extends View {

    private final IPaintViewCanvas mCanvas;
    private final long mIntervalMs;

    /**
     * Each run invalidates the view, which leads to onDraw, and then reposts itself, so redraws
     * repeat every mIntervalMs until the callback is removed.
     */
    private final Runnable mRedraw = new Runnable() {
        @Override
        public void run() {
            invalidate();
            postDelayed(this, mIntervalMs);
        }
    };

    public PaintView(Context context, IPaintViewCanvas canvas, long intervalMs) {
        super(context);
        mCanvas = canvas;
        mIntervalMs = intervalMs;
    }

    public void attach(ViewGroup parent) {
        parent.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void detach() {
        // getParent() is null when the view was never added or has already been removed; in that
        // case detach does nothing.
        final ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The loop's first run comes one interval after the view is attached.
        postDelayed(mRedraw, mIntervalMs);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The callback is removed before the superclass detaches, so no further redraws are
        // scheduled once the view is off the window.
        removeCallbacks(mRedraw);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mCanvas.draw(canvas);
    }
}
