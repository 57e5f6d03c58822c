package jp.co.telvezo.orcp1.common;

/**
 * What one side can decode: the largest frame size and frame rate.
 */
public class RtcVideoDecodingPerformanceDescription {
  public final int maxWidth;
  public final int maxHeight;
  public final int maxFrameRate;

  /**
   * Values are stored as given; no range check is made.
   */
  public RtcVideoDecodingPerformanceDescription(int maxWidth, int maxHeight, int maxFrameRate) {
    this.maxWidth = maxWidth;
    this.maxHeight = maxHeight;
    this.maxFrameRate = maxFrameRate;
  }
}
