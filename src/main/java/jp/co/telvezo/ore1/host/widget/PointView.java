package jp.co.telvezo.ore1.host.widget;

import android.os.Handler;
import android.view.View;

/**
 * Pointer views shown in the container that the proxy holds.
 */
public class PointView implements IPointView {

    private final PointViewContainerProxy mContainerProxy;
    private final View[] mViews;
    private final Handler mHandler;

    /**
     * All three are stored as given, and the array is not copied.
     */
    public PointView(PointViewContainerProxy containerProxy, View[] views, Handler handler) {
        mContainerProxy = containerProxy;
        mViews = views;
        mHandler = handler;
    }
}
