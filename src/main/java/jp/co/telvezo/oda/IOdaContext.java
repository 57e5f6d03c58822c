package jp.co.telvezo.oda;

import jp.co.telvezo.oda.inapp.IBitmapProvider;

/**
 * What the engine's core reads the screen images through.
 */
public interface IOdaContext {

    /**
     * OdaInAppContext returns the provider given to its constructor.
     */
    IBitmapProvider getBitmapProvider();
}
