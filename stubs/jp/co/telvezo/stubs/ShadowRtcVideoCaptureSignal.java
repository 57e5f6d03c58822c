package jp.co.telvezo.stubs;

import android.graphics.Bitmap;

import java.nio.Buffer;

import jp.co.telvezo.orcp1.common.Rtc;
import jp.co.telvezo.orcp1.common.RtcVideoCaptureSignal;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plain stand-in for the native RTC engine's capture signal behind RtcVideoCaptureSignal's native
 * methods: a posted frame is taken (true) when it is a Bitmap, or bytes as many as its size and
 * FourCC need; there is no encoder behind it.
 */
@Implements(RtcVideoCaptureSignal.class)
public class ShadowRtcVideoCaptureSignal {

  @Implementation
  protected static boolean setMaxPixels(long nativeCapturerHandle, int maxPixels) {
    return true;
  }

  @Implementation
  protected static boolean postFrame(long nativeSignalHandle, long nativeCapturerHandle,
      Bitmap bitmap, long elapsedNanos, long timeStampNanos, int fourCc, int rotation) {
    return bitmap != null && !bitmap.isRecycled();
  }

  @Implementation
  protected static boolean postRawBytes(long nativeSignalHandle, long nativeCapturerHandle, int width,
      int height, int fourCc, long elapsedNanos, long timeStampNanos, int rotation, byte[] buffer) {
    return buffer != null && fits(width, height, fourCc, buffer.length);
  }

  @Implementation
  protected static boolean postRawBuffer(long nativeSignalHandle, long nativeCapturerHandle, int width,
      int height, int fourCc, long elapsedNanos, long timeStampNanos, int rotation, Buffer buffer) {
    return buffer != null && fits(width, height, fourCc, buffer.remaining());
  }

  /** Whether length bytes hold a whole width x height frame in that FourCC. */
  private static boolean fits(int width, int height, int fourCc, int length) {
    if (width <= 0 || height <= 0) {
      return false;
    }
    int pixels = width * height;
    switch (fourCc) {
      case Rtc.FourCC.I420:
      case Rtc.FourCC.IYUV:
      case Rtc.FourCC.YV12:
        return length >= pixels + 2 * ((width + 1) / 2) * ((height + 1) / 2);
      case Rtc.FourCC.RGB24:
        return length >= pixels * 3;
      case Rtc.FourCC.ARGB:
      case Rtc.FourCC.BGRA:
        return length >= pixels * 4;
      case Rtc.FourCC.RGB565:
      case Rtc.FourCC.YUY2:
      case Rtc.FourCC.UYVY:
        return length >= pixels * 2;
      case Rtc.FourCC.MJPEG:
        return length > 0;
      default:
        return false;
    }
  }
}
