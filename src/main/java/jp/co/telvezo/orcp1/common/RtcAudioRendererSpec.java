/*
 * Fixed audio format (bits per sample, channels, sample rate) that
 * IAudioRenderer.audioRendererOnOpen receives, once for recording and once for playback.
 */
package jp.co.telvezo.orcp1.common;

public class RtcAudioRendererSpec {
  public final int bitsPerSample;
  public final int channels;
  public final int samplesPerSec;

  public RtcAudioRendererSpec(int bitsPerSample, int channels, int samplesPerSec) {
    this.bitsPerSample = bitsPerSample;
    this.channels = channels;
    this.samplesPerSec = samplesPerSec;
  }
}
