package jp.co.telvezo.ore1.host.widget;

import android.view.ViewGroup;

/**
 * A pointer container over a parent view.
 */
public class PointViewContainerViewGroup {

    /**
     * The parent view this container sits over, fixed for the container's life.
     */
    private final ViewGroup mParent;

    public PointViewContainerViewGroup(ViewGroup parent) {
        mParent = parent;
    }
}
