/*
 * Abstract engine base that keeps the Android context for its subclasses, which must supply the
 * Oda context, the echo and timer builders, and the paint and point views the engine hands out.
 */
package jp.co.telvezo.orkit.app;

import android.content.Context;

import jp.co.telvezo.oda.IOdaContext;
import jp.co.telvezo.orcp1.common.Echo;
import jp.co.telvezo.orcp1.host.Timer;
import jp.co.telvezo.ore1.host.widget.IPaintView;
import jp.co.telvezo.ore1.host.widget.IPointView;
import jp.co.telvezo.orkit.ORCoreEngine;

/**
 * ORkit Engine
 */
public abstract class OREngine {

    protected final Context mContext;

    public OREngine(Context context, ORCoreEngine coreEngine, IOREngineBuilder engineBuilder) {
        mContext = context;
    }

    protected abstract IOdaContext createOdaContext();

    public abstract Echo.IBuilder createEchoBuilder();

    public abstract Timer.IBuilder createTimerBuilder();

    public abstract IPaintView createPaintView();

    public abstract IPointView createPointView();
}
