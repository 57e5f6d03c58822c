package jp.co.telvezo.orkit.ui;

import android.os.Build;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Enumerate Views
 */
public abstract class ViewEnumerator {

    protected static final boolean TEXTURE_VIEW_IS_AVAILABLE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    /**
     * Callback
     */
    public interface ICallback {

        /**
         * Find view begin
         *
         * @param numOfView Number of View
         */
        void onFindViewBegin(int numOfView);

        /**
         * Find view progrss
         *
         * @param pos  Position of View
         * @param view View object
         */
        void onFindViewProgress(int pos, View view);

        /**
         * TextureView
         *
         * @param textureView TextureView
         */
        void onFindTextureViewProgress(View textureView);

        /**
         * Find view end
         */
        void onFindViewEnd();
    }

    private boolean mCapturingTextureViewIsEnabled = false;

    /**
     * Enable or disable rendering TextureView.
     * @param renderEnabled If true rendering enabled.
     */
    public void setCapturingTextureView(boolean renderEnabled) {
        mCapturingTextureViewIsEnabled = renderEnabled;
    }

    /**
     * Check rendering enable or disable.
     * @return If true rendering TextureView enabled.
     */
    public boolean capturingTextureViewIsEnabled() {
        return mCapturingTextureViewIsEnabled;
    }

    /**
     * @param callback Callback
     * @return True if successed, False if failed.
     */
    public abstract boolean enumerate(final ICallback callback);

    /**
     * Search TextureView
     * @return TextureView
     */
    protected View findTextureView(ViewGroup vg) {
        // Returns the first TextureView in depth-first order, or null if there is none or
        // TextureView is unavailable.
        if (!TEXTURE_VIEW_IS_AVAILABLE) return null;
        final int children = vg.getChildCount();
        for (int i = 0; i < children; i++) {
            final View child = vg.getChildAt(i);
            if (child instanceof ViewGroup) {
                View tv = findTextureView((ViewGroup) child);
                if (tv != null) return tv;
            } else if (child instanceof TextureView) {
                return child;
            }
        }
        return null;
    }

    /**
     * Enumerate view group.
     * @param pos Position
     * @param vg ViewGroup
     * @param callback Callback
     */
    protected void enumerateViewGroup(final int pos, final ViewGroup vg, final ICallback callback) {
        // ViewGroups are reported themselves and then walked into, so a parent is reported before
        // its children; every child shares the caller's pos.
        final int children = vg.getChildCount();
        for (int i = 0; i < children; i++) {
            final View child = vg.getChildAt(i);
            if (child instanceof ViewGroup) {
                callback.onFindViewProgress(pos, child);
                enumerateViewGroup(pos, (ViewGroup) child, callback);
            } else if (child instanceof TextureView) {
                callback.onFindTextureViewProgress(child);
            } else {
                callback.onFindViewProgress(pos, child);
            }
        }
    }
}
