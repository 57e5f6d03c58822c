package jp.co.telvezo.orcp1.common;

/**
 * A frame handed to IVideoRenderer.renderFrame. fourCc is one of Rtc.FourCC.
 */
public class RtcVideoFrame {
  public final int width;
  public final int height;
  public final int rotation;
  public final int fourCc;
  public final byte[] buffer;

  public RtcVideoFrame(int width, int height, int rotation, int fourCc, byte[] buffer) {
    this.width = width;
    this.height = height;
    this.rotation = rotation;
    this.fourCc = fourCc;
    // The array is kept by reference, so later writes to it show in the frame.
    this.buffer = buffer;
  }
}
