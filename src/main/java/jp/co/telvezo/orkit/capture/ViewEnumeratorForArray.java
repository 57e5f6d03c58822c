/*
 * Walks a View array that is read by reflection from the object the ViewArrayAccessor points to,
 * reporting each entry in order to the callback. The array is read and walked while the accessor's
 * lock is held.
 */
package jp.co.telvezo.orkit.capture;

import android.view.View;

import java.lang.reflect.Field;

import jp.co.telvezo.orkit.ui.ViewArrayAccessor;
import jp.co.telvezo.orkit.ui.ViewEnumerator;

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
        // Holding the owner's lock keeps the array from being replaced while it is being walked,
        // and the callbacks also run under this lock.
        synchronized (mAccessor.getLock()) {
            return enumerateLocked(callback);
        }
    }

    private boolean enumerateLocked(final ICallback callback) {
        try {
            final Field viewsField = mAccessor.getViewsField();
            // Reflection errors are caught below, so a bad field or owner makes enumerate return
            // false without calling any callback.
            final View[] views = (View[]) viewsField.get(mAccessor.getOwner());
            if (views != null) {
                callback.onFindViewBegin(views.length);
                int pos = 0;
                for (final View view : views) {
                    callback.onFindViewProgress(pos++, view);
                }
                callback.onFindViewEnd();
            } else {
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
