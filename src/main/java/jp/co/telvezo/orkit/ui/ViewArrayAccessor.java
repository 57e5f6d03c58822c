package jp.co.telvezo.orkit.ui;

import java.lang.reflect.Field;

/**
 * The object that holds a View[] field, that field and the lock to hold while reading it.
 */
public class ViewArrayAccessor {

    /**
     * The instance whose field holds the View[] array; the field is read on this object.
     */
    private final Object mOwner;
    private final Field mViewsField;
    /**
     * Either the owner itself or a separate lock object, as the factory picks.
     */
    private final Object mLock;

    public ViewArrayAccessor(final Object owner, final Field viewsField, final Object lock) {
        mOwner = owner;
        mViewsField = viewsField;
        mLock = lock;
    }

    public Object getOwner() {
        return mOwner;
    }

    public Field getViewsField() {
        return mViewsField;
    }

    public Object getLock() {
        return mLock;
    }
}
