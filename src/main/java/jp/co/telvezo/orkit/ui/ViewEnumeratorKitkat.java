/*
 * Enumerates every window view of the process by reading the private view list and lock of
 * WindowManagerGlobal through reflection on the given WindowManager. The constructor resolves both
 * once and keeps them, and enumerate() then walks that live list under the same lock. When
 * TextureView capture is on, windows that contain a TextureView are expanded into their children,
 * in the same way as the array-based enumerator.
 */
package jp.co.telvezo.orkit.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Enumerate Views
 */
public class ViewEnumeratorKitkat extends ViewEnumerator {

    private final Object mLock;
    private final ArrayList<View> mViews;

    public ViewEnumeratorKitkat(final WindowManager windowManager) {
        try {
            // The given WindowManager must be a WindowManagerImpl with an mGlobal field; if it is
            // not, the lookups below throw and the constructor fails.
            final Class<?> clsImpl = Class.forName("android.view.WindowManagerImpl");
            final Field globalField = clsImpl.getDeclaredField("mGlobal");
            globalField.setAccessible(true);
            final Object global = globalField.get(windowManager);

            if (global == null) throw new IllegalStateException("mGlobal is null.");

            final Class<?> clsGlobal = Class.forName("android.view.WindowManagerGlobal");

            final Field lockField = clsGlobal.getDeclaredField("mLock");
            lockField.setAccessible(true);
            final Object lock = lockField.get(global);
            if (lock == null) throw new IllegalStateException("mLock is null.");

            // The list is kept by reference, not copied, so each enumeration sees the windows that
            // exist at that moment.
            final Field viewsField = clsGlobal.getDeclaredField("mViews");
            viewsField.setAccessible(true);
            @SuppressWarnings("unchecked") final ArrayList<View> views = (ArrayList<View>) viewsField.get(global);
            if (views == null) throw new IllegalStateException("mViews is null.");
            mLock = lock;
            mViews = views;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        } catch (SecurityException e) {
            throw new RuntimeException(e);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean enumerate(final ICallback callback) {
        // The callbacks run while the window manager's own lock is held, which keeps the list
        // unchanged during the walk.
        synchronized (mLock) {
            return enumerateLocked(callback);
        }
    }

    private boolean enumerateLocked(final ICallback callback) {
        callback.onFindViewBegin(mViews.size());
        int pos = 0;
        for (final View view : mViews) {
            // Unlike the array version, this does not check TEXTURE_VIEW_IS_AVAILABLE; below API
            // 14 findTextureView returns null, so each window still ends up in the plain progress
            // call.
            if (capturingTextureViewIsEnabled()) {
                View tv = null;
                if (view instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) view;
                    tv = findTextureView(vg);
                    if (tv != null) {
                        callback.onFindViewProgress(pos, vg);
                        enumerateViewGroup(pos, vg, callback);
                        pos ++;
                        continue;
                    }
                }
            }
            callback.onFindViewProgress(pos++, view);
        }
        callback.onFindViewEnd();
        // This always returns true, since no reflection happens after construction.
        return true;
    }

}
