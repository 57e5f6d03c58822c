/*
 * Walks a View array read by reflection from an accessor's owner, and when TextureView capture is
 * on, can expand a window that contains a TextureView into its individual children. Windows
 * without a TextureView, or all windows when capture is off, are passed to the callback whole. The
 * walk runs under the accessor's lock.
 */
package jp.co.telvezo.orkit.ui;

import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

/**
 * Enumerate Views
 */
public class ViewEnumeratorForArray extends ViewEnumerator {

    private final ViewArrayAccessor mAccessor;

    public ViewEnumeratorForArray(final ViewArrayAccessor accessor) {
        if (accessor == null) throw new IllegalArgumentException("accessor must be not null.");
        mAccessor = accessor;
    }

    @Override
    public boolean enumerate(final ICallback callback) {
        synchronized (mAccessor.getLock()) {
            return enumerateLocked(callback);
        }
    }

    private boolean enumerateLocked(final ICallback callback) {
        try {
            final Field viewsField = mAccessor.getViewsField();
            final View[] views = (View[]) viewsField.get(mAccessor.getOwner());
            if (views != null) {
                // The count given to begin is the number of top-level entries, so expanded windows
                // can cause more progress calls than this number.
                callback.onFindViewBegin(views.length);
                int pos = 0;
                for (final View view : views) {
                    if (TEXTURE_VIEW_IS_AVAILABLE && capturingTextureViewIsEnabled()) {
                        View tv = null;
                        if (view instanceof ViewGroup) {
                            ViewGroup vg = (ViewGroup) view;
                            // findTextureView searches the whole subtree depth-first and stops at
                            // the first TextureView it finds.
                            tv = findTextureView(vg);
                            if (tv != null) {
                                callback.onFindViewProgress(pos, vg);
                                // Every child in the expanded tree is reported with the window's
                                // own position. For windows [A, C], where A holds a TextureView T
                                // and a view B, the calls are progress(0, A), texture(T),
                                // progress(0, B), then progress(1, C).
                                enumerateViewGroup(pos, vg, callback);
                                pos ++;
                                continue;
                            }
                        }
                    }
                    callback.onFindViewProgress(pos++, view);
                }
                callback.onFindViewEnd();
            } else {
                // A null array still produces begin(0) and end and returns true.
                callback.onFindViewBegin(0);
                callback.onFindViewEnd();
            }
            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

}
