package jp.co.telvezo.orkit.ui;

import android.app.Activity;
import android.os.Build;

import java.lang.reflect.Field;

/**
 * Factory method for ViewEnumerator
 */
public class ViewEnumeratorFactory {

    /**
     * From KitKat on the window manager's list of root views, before it the platform's array of
     * them (WindowManagerGlobal from API 17, WindowManagerImpl before).
     *
     * @throws RuntimeException when the reflection fails
     */
    public static ViewEnumerator create(final Activity activity) {
        // KitKat and later use the WindowManager, so no reflection is needed there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return new ViewEnumeratorKitkat(activity.getWindowManager());
        }
        try {
            final boolean global = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
            final Class<?> cls = Class.forName(global ? "android.view.WindowManagerGlobal" : "android.view.WindowManagerImpl");
            // A static singleton getter, hence the null receiver.
            final Object owner = cls.getMethod(global ? "getInstance" : "getDefault").invoke(null);
            final Field viewsField = cls.getDeclaredField("mViews");
            // mViews is private; setAccessible lets the field be read.
            viewsField.setAccessible(true);
            // Before API 17 the owner itself is the lock; from API 17 it is the object in its
            // mLock field.
            Object lock = owner;
            if (global) {
                final Field lockField = cls.getDeclaredField("mLock");
                lockField.setAccessible(true);
                lock = lockField.get(owner);
            }
            return new ViewEnumeratorForArray(new ViewArrayAccessor(owner, viewsField, lock));
        } catch (Exception e) {
            // Any reflection failure, such as a missing class, method or field, surfaces
            // unchecked.
            throw new RuntimeException(e);
        }
    }
}
