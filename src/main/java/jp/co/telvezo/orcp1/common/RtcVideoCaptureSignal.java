/*
 * Lets an IVideoCapturer push frames into native code: each post method forwards the two native
 * handles fixed at construction plus the frame data, and returns the native boolean. Frames come
 * as an Android Bitmap (always sent as FourCC ARGB), or as a byte array or Buffer with the
 * caller's FourCC, size and rotation. setMaxPixels passes a pixel cap to the capturer handle and
 * keeps a Java copy, so getMaxPixels never calls native code.
 */
package jp.co.telvezo.orcp1.common;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.Buffer;

/**
 * IVideoCapturerのframe情報を提供するためのクラスです。
 * 外部からはこのクラスを利用しません。
 */
public class RtcVideoCaptureSignal {
  /**
   * Log tag built from the simple class name, used by setMaxPixels.
   */
  private static final String TAG = RtcVideoCaptureSignal.class.getSimpleName();
  // This class is created from jni, keep the objects.
  private final long mNativeSignalHandle;
  /**
   * Capturer handle, used by setMaxPixels as well as by every post call.
   */
  private final long mNativeCapturerHandle;

  /**
   * Java-side copy of the last cap set, 0 until setMaxPixels runs; it is never read back from
   * native code.
   */
  private int mMaxPixels = 0;

  private RtcVideoCaptureSignal(
      long nativeSignalHandle, long nativeCapturerHandle) {
    mNativeSignalHandle = nativeSignalHandle;
    mNativeCapturerHandle = nativeCapturerHandle;
  }

  /**
   * A negative value throws before native code is reached, while 0 is allowed. The boolean from
   * the native call is not checked, so mMaxPixels takes the new value whenever the sign check
   * passes; for example, a first call with 921600 logs "MaxPixels: 0 -> 921600".
   */
  public void setMaxPixels(int maxPixels) {
    if (maxPixels < 0) {
      throw new IllegalArgumentException("maxPixels must be 0 or positive value.");
    }

    setMaxPixels(mNativeCapturerHandle, maxPixels);

    Log.d(TAG, String.format("MaxPixels: %d -> %d", mMaxPixels, maxPixels));
    mMaxPixels = maxPixels;
  }

  public int getMaxPixels() {
    return mMaxPixels;
  }

  private static native boolean setMaxPixels(long nativeCapturerHandle, int maxPixels);

  /**
   * The fourCc sent is always Rtc.FourCC.ARGB, whatever the bitmap's own config; rotation is
   * passed as given.
   */
  public boolean postFrame(Bitmap bitmap, long elapsedNanos, long timeStampNanos, int rotation) {
    return postFrame(mNativeSignalHandle, mNativeCapturerHandle,
            bitmap, elapsedNanos, timeStampNanos, Rtc.FourCC.ARGB, rotation);
  }

  /**
   * Shorthand for rotation 0.
   */
  public boolean postFrame(Bitmap bitmap, long elapsedNanos, long timeStampNanos) {
    return postFrame(bitmap, elapsedNanos, timeStampNanos, 0);
  }

  /**
   * width, height and fourCc describe the buffer; Java does not check that its length fits them.
   */
  public boolean postRawBytes(int width, int height, int fourCc,
                          long elapsedNanos, long timeStampNanos, int rotation, byte[] buffer) {
    return postRawBytes(mNativeSignalHandle, mNativeCapturerHandle, width,
            height, fourCc, elapsedNanos, timeStampNanos, rotation, buffer);
  }

  private static native boolean postFrame(long nativeSignalHandle, long nativeCapturerHandle,
                                         Bitmap bitmap, long elapsedNanos, long timeStampNanos, int fourCc, int rotation);

  private static native boolean postRawBytes(long nativeSignalHandle, long nativeCapturerHandle, int width,
                                         int height, int fourCc, long elapsedNanos, long timeStampNanos, int rotation, byte[] buffer);

  // byte[] の代わりに Buffer を直接渡す post メソッド
  public boolean postRawBuffer(int width, int height, int fourCc,
                            long elapsedNanos, long timeStampNanos, int rotation, Buffer buffer) {
    // The Buffer object goes to native code as-is; its position and limit are not adjusted here.
    return postRawBuffer(mNativeSignalHandle, mNativeCapturerHandle,
            width, height, fourCc, elapsedNanos, timeStampNanos, rotation, buffer);
  }

  private static native boolean postRawBuffer(long nativeSignalHandle, long nativeCapturerHandle, int width,
                                               int height, int fourCc, long elapsedNanos, long timeStampNanos, int rotation, Buffer buffer);
}
