package jp.co.telvezo.orkit.ui;

import android.app.Activity;

import jp.co.telvezo.oda.inapp.IBitmapProvider;

/**
 * Factory method for image provider
 */
public class BitmapProviderFactory {

    /**
     * 画像データの提供オブジェクトを作成する。
     *
     * @param activity アクティビティ
     * @param interval 取得頻度. ミリ秒
     * @return 画像データの提供オブジェクト
     */
    public static IBitmapProvider create(final Activity activity, final long interval) {
        return create(activity, interval, false);
    }

    /**
     * 画像データの提供オブジェクトを作成する。
     *
     * @param activity アクティビティ
     * @param interval 取得頻度. ミリ秒
     * @param capturingTextureViewIsEnabled TextureViewのレンダリングを有効にする場合は`true`を指定
     * @return 画像データの提供オブジェクト
     */
    public static IBitmapProvider create(final Activity activity, final long interval, final boolean capturingTextureViewIsEnabled) {
        // Any RuntimeException while building the enumerator-based provider, such as a reflection
        // failure, falls back to ActivityBitmapProvider.
        try {
            final ViewEnumerator ve = ViewEnumeratorFactory.create(activity);
            ve.setCapturingTextureView(capturingTextureViewIsEnabled);
            final CanvasRenderer renderer = new CanvasRenderForViewEnuerator(ve);
            return new BitmapProviderWrapper(activity, renderer, interval);
        } catch (RuntimeException e) {
            return new ActivityBitmapProvider(activity, interval);
        }
    }

}
