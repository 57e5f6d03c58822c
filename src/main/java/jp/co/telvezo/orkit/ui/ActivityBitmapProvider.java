/*
 * Supplies bitmaps of the activity's own window by drawing its root view into the wrapper's
 * bitmap, which is redrawn at most once per interval in milliseconds.
 */
package jp.co.telvezo.orkit.ui;

import android.app.Activity;
import android.graphics.Canvas;

import jp.co.telvezo.orkit.app.ActivityUtils;

/**
 * Draws the activity's root view itself; the factory's fallback.
 */
public class ActivityBitmapProvider extends BitmapProviderWrapper {

    public ActivityBitmapProvider(final Activity activity, final long interval) {
        super(activity, new CanvasRenderer() {
            @Override
            public void draw(Canvas canvas) {
                // The root view is looked up again on every draw rather than captured once.
                ActivityUtils.getRootView(activity).draw(canvas);
            }
        }, interval);
    }
}
