/*
 * Renders an activity's windows into a single Canvas by walking them with a ViewEnumerator and
 * drawing each one at its on-screen position. For each window reported by the enumerator, ordinary
 * views are drawn directly into the canvas, and TextureViews are copied in as bitmaps. The timing
 * code only writes output when TIMEIT is true.
 */
package jp.co.telvezo.orkit.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.TextureView;
import android.view.View;

/**
 * Canvas Renderer
 */
public class CanvasRenderForViewEnuerator implements CanvasRenderer {

    /**
     * Because this is a compile-time false, logPerform never writes anything.
     */
    private static final boolean TIMEIT = false;
    private static final boolean TEXTURE_VIEW_IS_AVAILABLE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    private final ViewEnumerator mViewEnumerator;

    public CanvasRenderForViewEnuerator(final ViewEnumerator viewEnumerator) {
        if (viewEnumerator == null) throw new IllegalArgumentException("viewEnumerator must be not null.");
        mViewEnumerator = viewEnumerator;
    }

    private void logPerform(final String message, final String ms) {
        if (TIMEIT) {
            Log.d(CanvasRenderForViewEnuerator.class.getSimpleName(), message + "> " + ms);
        }
    }

    @Override
    public void draw(final Canvas canvas) {
        mViewEnumerator.enumerate(new ViewEnumerator.ICallback() {

            private long mStart = 0;

            @Override
            public void onFindViewBegin(final int count) {
                mStart = System.nanoTime();
                try {
                    // Waits 10 ms after timing starts and before any view is drawn, so this delay
                    // is included in the CAPTURING_ALL time.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFindViewProgress(final int index, final View view) {
                // Hidden or gone views are skipped, as are views whose focused rectangle is empty
                // (for example, zero size).
                if (view.getVisibility() != View.VISIBLE) return;

                final Rect r = new Rect();
                view.getFocusedRect(r);
                if (r.isEmpty()) return;

                final int[] loc = {0, 0};
                view.getLocationOnScreen(loc);
                // Shifts the canvas so that the view's local coordinates land at its screen
                // position; a view at (0, 75) is drawn after translate(0, 75) and followed by
                // translate(0, -75), so later views are not offset.
                canvas.translate(loc[0], loc[1]);
                view.draw(canvas);
                canvas.translate(-loc[0], -loc[1]);
            }

            @Override
            public void onFindTextureViewProgress(final View view) {
                if (TEXTURE_VIEW_IS_AVAILABLE) {
                    final long start = System.nanoTime();
                    final TextureView tv = (TextureView) view;
                    // A null bitmap is logged and skipped, so that TextureView leaves no image in
                    // the capture.
                    final Bitmap bm = tv.getBitmap();
                    if (bm == null) {
                        Log.d("CanvasRenderForViewEnuerator", "bm is null.");
                    } else {
                        final int[] loc_tv = {0, 0};
                        tv.getLocationOnScreen(loc_tv);
                        canvas.drawBitmap(bm, loc_tv[0], loc_tv[1], new Paint());
                        final long duration = System.nanoTime() - start;
                        // Nanoseconds are divided twice by 1000 to get milliseconds; 12,345,678 ns
                        // is formatted as "12".
                        logPerform("CAPTURING_TEXTUREVIEW", String.format("%.0f", (double) duration / 1000 / 1000));
                    }
                }
            }

            @Override
            public void onFindViewEnd() {
                float duration = System.nanoTime() - mStart;
                logPerform("CAPTURING_ALL", String.format("%.0f", (double) duration / 1000 / 1000));
            }

        });
    }

}
