/*
 * Extends the base engine with the in-app pieces: a swappable bitmap source, a paint view and a
 * point view. A single BitmapProviderProxy is handed to the OdaInAppContext once, in the
 * constructor, and setBitmapProvider later only replaces what that proxy forwards to. Likewise one
 * paint canvas and one point-view container proxy live as long as the engine, while the Android
 * views that show them are attached to and detached from parent ViewGroups as needed. Subclasses
 * supply the point views and may replace the paint canvas.
 */
package jp.co.telvezo.orkit.app;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import jp.co.telvezo.oda.IOdaContext;
import jp.co.telvezo.oda.inapp.BitmapProviderProxy;
import jp.co.telvezo.oda.inapp.IBitmapProvider;
import jp.co.telvezo.oda.inapp.OdaInAppContext;
import jp.co.telvezo.orcp1.common.Echo;
import jp.co.telvezo.orcp1.common.EchoBuilderDefault;
import jp.co.telvezo.orcp1.host.Timer;
import jp.co.telvezo.orcp1.host.TimerBuilderDefault;
import jp.co.telvezo.ore1.host.widget.IPaintView;
import jp.co.telvezo.ore1.host.widget.IPaintViewCanvas;
import jp.co.telvezo.ore1.host.widget.IPointView;
import jp.co.telvezo.ore1.host.widget.PaintView;
import jp.co.telvezo.ore1.host.widget.PenPath;
import jp.co.telvezo.ore1.host.widget.PenPathPaintView;
import jp.co.telvezo.ore1.host.widget.PointView;
import jp.co.telvezo.ore1.host.widget.PointViewContainerProxy;
import jp.co.telvezo.ore1.host.widget.PointViewContainerViewGroup;
import jp.co.telvezo.orkit.ORCoreEngine;

/**
 * ORkit IA Engine
 */
public abstract class ORIAEngine extends OREngine implements IORIAEngine {

    /**
     * Guards setProvider calls so that two threads cannot replace the provider at the same time.
     */
    private final Object mBitmapProviderLock = new Object();
    private final BitmapProviderProxy mBitmapProvider = new BitmapProviderProxy();
    private final IOdaContext mOdaContext;
    /**
     * This runs during field initialization, before any subclass constructor body, so an override
     * of createPaintViewCanvas must not rely on the subclass's own fields.
     */
    private final IPaintViewCanvas mPaintViewCanvas = createPaintViewCanvas();
    private final PointViewContainerProxy mPointViewContainerProxy = new PointViewContainerProxy();
    private PaintView mPaintView = null;

    public ORIAEngine(Context context, ORCoreEngine coreEngine, IOREngineBuilder engineBuilder) {
        super(context, coreEngine, engineBuilder);
        // The proxy, not a concrete provider, is passed in, so the context stays valid while
        // providers are swapped through setBitmapProvider.
        mOdaContext = new OdaInAppContext(mBitmapProvider, context);
    }

    @Override
    public void setBitmapProvider(IBitmapProvider bitmapProvider) {
        synchronized (mBitmapProviderLock) {
            mBitmapProvider.setProvider(bitmapProvider);
        }
    }

    protected IPaintViewCanvas getPaintViewCanvas() {
        return mPaintViewCanvas;
    }

    protected PointViewContainerProxy getPointViewContainerProxy() {
        return mPointViewContainerProxy;
    }

    @Override
    public void attachPaintView(final ViewGroup parent) {
        // Detaching first keeps at most one PaintView alive; calling attach twice moves the view
        // to the new parent.
        detachPaintView();

        final Context context = parent.getContext();
        // Every PaintView created here draws the same canvas object, so strokes survive a detach
        // and re-attach.
        mPaintView = new PaintView(context, getPaintViewCanvas(), 2L);
        mPaintView.attach(parent);
    }

    @Override
    public void detachPaintView() {
        if (mPaintView != null) {
            mPaintView.detach();
            mPaintView = null;
        }
    }

    @Override
    public void attachPointView(final ViewGroup parent) {
        detachPointView();
        // PointView instances hold this proxy instead of a container, so the container can be set
        // or cleared here after they are created.
        getPointViewContainerProxy().setContainer(new PointViewContainerViewGroup(parent));
    }

    @Override
    public void detachPointView() {
        getPointViewContainerProxy().setContainer(null);
    }

    @Override
    protected IOdaContext createOdaContext() {
        // The same context instance is returned on every call.
        return mOdaContext;
    }

    @Override
    public Echo.IBuilder createEchoBuilder() {
        return new EchoBuilderDefault();
    }

    @Override
    public Timer.IBuilder createTimerBuilder() {
        return new TimerBuilderDefault();
    }

    @Override
    public IPaintView createPaintView() {
        // Returns the shared canvas rather than a new view, the same object that attached
        // PaintViews draw.
        return mPaintViewCanvas;
    }

    @Override
    public IPointView createPointView() {
        // Each call builds a new PointView with freshly created point views and a Handler bound to
        // the main looper of the engine's context.
        return new PointView(mPointViewContainerProxy, createPointViews(), new Handler(mContext.getMainLooper()));
    }

    protected IPaintViewCanvas createPaintViewCanvas() {
        return new PenPathPaintView(new PenPath());
    }

    /**
     * Create view list for PointView.
     *
     * @return Array of View
     */
    protected abstract View[] createPointViews();
}
