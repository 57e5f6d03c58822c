package jp.co.telvezo.orcp1.common;

/**
 * A capture format. fourCc is one of Rtc.FourCC.
 */
public class RtcVideoFormat {
  public final int width;
  public final int height;
  public final int frameRate;
  public final int fourCc;

  /**
   * Values are stored as given; none is checked.
   */
  public RtcVideoFormat(int width, int height, int frameRate, int fourCc) {
    this.width = width;
    this.height = height;
    this.frameRate = frameRate;
    this.fourCc = fourCc;
  }
}
