/*
 * Holds one block of audio passed to IAudioRenderer: the byte buffer, stored as given without
 * copying, along with its sample count, bytes per sample, channel count and sample rate.
 */
package jp.co.telvezo.orcp1.common;

public class RtcAudioRendererSamples {
  public final byte[] buffer;
  public final int samples;
  public final int bytesPerSample;
  public final int channels;
  public final int samplesPerSec;

  public RtcAudioRendererSamples(byte[] buffer, int samples, int bytesPerSample, int channels, int samplesPerSec) {
    this.buffer = buffer;
    this.samples = samples;
    this.bytesPerSample = bytesPerSample;
    this.channels = channels;
    this.samplesPerSec = samplesPerSec;
  }
}
