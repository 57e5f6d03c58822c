package jp.co.telvezo.orcp1.common;

/**
 * Video codecs that Rtc configures.
 */
public class RtcVideoCodecType {
  public static final int VP8 = 0;
  public static final int H264 = 1;

  /**
   * Throws IllegalArgumentException for any value that is not one of the codecs above.
   */
  public static void verify(int type) {
    // Only 0 (VP8) and 1 (H264) pass.
    if (type != VP8 && type != H264) {
      throw new IllegalArgumentException("unknown video codec type: " + type);
    }
  }
}
