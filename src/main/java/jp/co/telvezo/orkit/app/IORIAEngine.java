/*
 * Lets an engine take a bitmap source and attach its paint and point views to a parent view group,
 * or detach them.
 */
package jp.co.telvezo.orkit.app;

import android.view.ViewGroup;

import jp.co.telvezo.oda.inapp.IBitmapProvider;

/**
 * ORkit IA Engine
 */
public interface IORIAEngine {

    void setBitmapProvider(IBitmapProvider bitmapProvider);

    void attachPaintView(ViewGroup parent);

    void detachPaintView();

    void attachPointView(ViewGroup parent);

    void detachPointView();
}
