/*
 * Lets an activity receive draw and global-layout notifications from its root view's
 * ViewTreeObserver without managing listeners itself. The activity sets the callbacks, then
 * forwards onAttachedToWindow, onResume and onPause to the matching methods here. Each listener is
 * created and registered only while its field is null, and pause() unregisters it and clears the
 * field so that the next resume() registers a fresh one. Below API 16 drawing is observed through
 * an OnPreDrawListener, and from 16 through an OnDrawListener.
 */
package jp.co.telvezo.orkit.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Activity View Observer
 */
public class ActivityObserver {

    /**
     * Callback: View Draw
     */
    public interface DrawCallback {
        /**
         * Draw callback
         *
         * @return true:draw request, false:no draw request
         */
        boolean onActivityDraw();
    }

    /**
     * Callback: Global Layout
     */
    public interface GlobalLayoutCallback {
        /**
         * Global layout callback
         */
        void onActivityGlobalLayout();
    }

    /**
     * The root view is looked up from this activity every time an observer is needed, so no view
     * reference is kept here.
     */
    private final Activity mActivity;
    /**
     * The registered listeners read this field each time an event fires, so swapping in another
     * non-null callback takes effect without registering again.
     */
    private DrawCallback mDrawCallback;
    private GlobalLayoutCallback mGlobalLayoutCallback;
    /**
     * A null listener field means "not registered"; the add methods test it to avoid registering
     * twice, and the remove methods reset it.
     */
    private ViewTreeObserver.OnPreDrawListener mOnPreDrawListener;
    private ViewTreeObserver.OnDrawListener mOnDrawListener;
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

    /**
     * Constructor for Activity
     *
     * @param activity Parent activity
     */
    public ActivityObserver(Activity activity) {
        // No listener is registered here; nothing happens until onAttachedToWindow() or resume()
        // is called.
        mActivity = activity;
    }

    /**
     * Setting draw callback
     * @param callback Callback for draw
     */
    public void setDrawCallback(DrawCallback callback) {
        mDrawCallback = callback;
    }

    /**
     * Setting global layout callback
     * @param callback Callback for global layout
     */
    public void setGlobalLayoutCallback(GlobalLayoutCallback callback) {
        mGlobalLayoutCallback = callback;
    }

    /**
     * call from Activity.onAttachedToWindow()
     */
    public void onAttachedToWindow() {
        // Draw listening is split by API level: from 16 the OnDrawListener is added here and in
        // resume(), while below 16 resume() adds an OnPreDrawListener instead.
        final ViewTreeObserver observer = getViewTreeObserver();
        // The callback must be set before this call; setting it later does not add a listener
        // until the next attach or resume().
        if (mDrawCallback != null && Build.VERSION.SDK_INT >= 16) {
            // Because addOnDrawListener() does nothing while mOnDrawListener is set, a later
            // resume() on API 16 or higher does not add a second listener.
            addOnDrawListener(observer);
        }
    }

    /**
     * call from Activity.onResume()
     */
    public void resume() {
        final ViewTreeObserver observer = getViewTreeObserver();
        // Both branches require a draw callback, so an observer with only a global-layout callback
        // registers no draw listener at all.
        if (mDrawCallback != null && Build.VERSION.SDK_INT < 16) {
            addOnPreDrawListener(observer);
        } else if (mDrawCallback != null) {
            addOnDrawListener(observer);
        }
        // The global-layout listener is only ever added here, never on attach, so layout events
        // are reported only between resume() and pause().
        if (mGlobalLayoutCallback != null) {
            addOnGlobalLayoutListener(observer);
        }
    }

    /***
     * call from Activity.onPause()
     */
    public void pause() {
        final ViewTreeObserver observer = getViewTreeObserver();
        // Removal follows the same API split as registration; below 16 the layout listener must be
        // removed with the older removeGlobalOnLayoutListener, because
        // removeOnGlobalLayoutListener exists only from API 16.
        if (Build.VERSION.SDK_INT < 16) {
            removeOnPreDrawListener(observer);
            removeGlobalOnLayout(observer);
        } else {
            removeOnDrawListener(observer);
            removeOnGlobalLayout(observer);
        }
    }

    private void addOnPreDrawListener(ViewTreeObserver observer) {
        if (mOnPreDrawListener == null) {
            mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                public boolean onPreDraw() {
                    // The callback's result becomes the pre-draw result, and returning false from
                    // an OnPreDrawListener cancels the current drawing pass.
                    return mDrawCallback.onActivityDraw();
                }
            };
            observer.addOnPreDrawListener(mOnPreDrawListener);
        }
    }

    @TargetApi(16)
    private void addOnDrawListener(ViewTreeObserver observer) {
        if (mOnDrawListener == null) {
            mOnDrawListener = new ViewTreeObserver.OnDrawListener() {
                public void onDraw() {
                    // OnDrawListener.onDraw returns nothing, so on API 16 and later the callback's
                    // return value is discarded and cannot cancel drawing.
                    mDrawCallback.onActivityDraw();
                }
            };
            observer.addOnDrawListener(mOnDrawListener);
        }
    }

    private void addOnGlobalLayoutListener(ViewTreeObserver observer) {
        if (mOnGlobalLayoutListener == null) {
            mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mGlobalLayoutCallback.onActivityGlobalLayout();
                }
            };
            observer.addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
    }

    private void removeOnPreDrawListener(ViewTreeObserver observer) {
        if (mOnPreDrawListener != null) {
            observer.removeOnPreDrawListener(mOnPreDrawListener);
            mOnPreDrawListener = null;
        }
    }

    @SuppressWarnings("deprecation")
    private void removeGlobalOnLayout(ViewTreeObserver observer) {
        if (mOnGlobalLayoutListener != null) {
            observer.removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
            mOnGlobalLayoutListener = null;
        }
    }

    @TargetApi(16)
    private void removeOnDrawListener(ViewTreeObserver observer) {
        if (mOnDrawListener != null) {
            observer.removeOnDrawListener(mOnDrawListener);
            mOnDrawListener = null;
        }
    }

    @TargetApi(16)
    private void removeOnGlobalLayout(ViewTreeObserver observer) {
        if (mOnGlobalLayoutListener != null) {
            observer.removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
            mOnGlobalLayoutListener = null;
        }
    }

    /**
     * Delegates to ActivityUtils.getRootView and returns that view's observer, which add and
     * remove then act on.
     */
    private ViewTreeObserver getViewTreeObserver() {
        final View rootView = ActivityUtils.getRootView(mActivity);
        return rootView.getViewTreeObserver();
    }
}
