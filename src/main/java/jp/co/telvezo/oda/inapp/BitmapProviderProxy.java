package jp.co.telvezo.oda.inapp;

import android.graphics.Bitmap;

/**
 * Hands getBitmap() on to the provider set, which can be replaced at any time.
 */
public class BitmapProviderProxy implements IBitmapProvider {

    /**
     * volatile, so a provider set on one thread is seen by getBitmap() on another.
     */
    private volatile IBitmapProvider mProvider;

    public void setProvider(IBitmapProvider provider) {
        mProvider = provider;
    }

    /**
     * @return the set provider's bitmap, null while none is set
     */
    @Override
    public Bitmap getBitmap() {
        // Read once, so a concurrent setProvider(null) cannot clear it between the check and the
        // call.
        final IBitmapProvider provider = mProvider;
        return provider == null ? null : provider.getBitmap();
    }
}
