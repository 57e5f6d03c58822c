package jp.co.telvezo.oda.inapp;

import android.graphics.Bitmap;

/**
 * Gives the app's screen as images.
 */
public interface IBitmapProvider {

    /**
     * @return the latest image of the activity's windows
     */
    Bitmap getBitmap();
}
