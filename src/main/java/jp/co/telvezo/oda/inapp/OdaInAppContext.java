/*
 * Pairs the bitmap provider given to the engine with an Android Context; getBitmapProvider returns
 * the provider exactly as passed to the constructor.
 */
package jp.co.telvezo.oda.inapp;

import android.content.Context;

import jp.co.telvezo.oda.IOdaContext;

/**
 * ODA context of the in-app engine.
 */
public class OdaInAppContext implements IOdaContext {

    private final IBitmapProvider mBitmapProvider;
    private final Context mContext;

    public OdaInAppContext(IBitmapProvider bitmapProvider, Context context) {
        mBitmapProvider = bitmapProvider;
        mContext = context;
    }

    @Override
    public IBitmapProvider getBitmapProvider() {
        return mBitmapProvider;
    }
}
