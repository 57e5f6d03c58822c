package jp.co.telvezo.orkit.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

import jp.co.telvezo.graphics.BitmapUtils;
import jp.co.telvezo.oda.inapp.IBitmapProvider;
import jp.co.telvezo.orkit.app.ActivityUtils;

/**
 * Draws a renderer into a bitmap the size of the activity's root view, at most once an interval.
 */
public class BitmapProviderWrapper implements IBitmapProvider {

    private final Activity mActivity;
    private final CanvasRenderer mRenderer;
    private final long mInterval;
    private Bitmap mBitmap = null;
    private long mDrawTime = 0;

    /**
     * @param interval 取得頻度. ミリ秒
     */
    public BitmapProviderWrapper(final Activity activity, final CanvasRenderer renderer, final long interval) {
        mActivity = activity;
        mRenderer = renderer;
        mInterval = interval;
    }

    /**
     * Within the interval since the last drawing, the last bitmap is given again.
     */
    @Override
    public synchronized Bitmap getBitmap() {
        final long now = SystemClock.uptimeMillis();
        // uptimeMillis only moves forward, so the age never goes negative. An interval of 0 or
        // less redraws on every call.
        if (mBitmap != null && now - mDrawTime < mInterval) {
            return mBitmap;
        }
        final View rootView = ActivityUtils.getRootView(mActivity);
        // The old bitmap is passed in and may come back as the same instance, so a bitmap returned
        // earlier can be drawn over.
        mBitmap = BitmapUtils.createBitmap(mBitmap, rootView.getWidth(), rootView.getHeight());
        mRenderer.draw(new Canvas(mBitmap));
        // The time taken before drawing, so time spent drawing counts toward the interval.
        mDrawTime = now;
        return mBitmap;
    }
}
