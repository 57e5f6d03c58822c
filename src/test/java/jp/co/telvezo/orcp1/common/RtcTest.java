/*
 * Drives an Rtc through the shadow engine. Setup initialises the Android globals and lets
 * ShadowRtc create the Rtc, which the callback stores. The tests then configure it, open it, feed
 * frames to the capturer's signal, offer, answer and hang up. Along the way they check which calls
 * the current state allows and which arguments are refused. State changes and capturer start and
 * stop are added to one events list, so their relative order can be asserted.
 */
package jp.co.telvezo.orcp1.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.telvezo.stubs.ShadowRtc;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RtcTest {
  private Rtc rtc;
  private final List<String> events = new ArrayList<>();
  private RtcVideoCaptureSignal signal;
  private RtcStats stats;

  /**
   * onCreate is the only place rtc is set, so the tests rely on ShadowRtc.create calling it before
   * they run.
   */
  private final Rtc.ICallback callback = new Rtc.ICallback() {
    @Override public void onCreate(Rtc created) { rtc = created; }
    @Override public void onDestroy() { }
    @Override public void onStateChanged(int oldState, int newState) { events.add(Rtc.statusString(newState)); }
  };

  /**
   * A capturer that reports the given formats, logs start and stop, and keeps the signal it is
   * started with, so tests can post frames through it.
   */
  private Rtc.IVideoCapturer capturer(final RtcVideoFormat... formats) {
    return new Rtc.IVideoCapturer() {
      @Override public RtcVideoFormat[] getSupportedVideoFormats() { return formats; }
      @Override public int[] getPreferedFourccs() { return null; }
      @Override public boolean start(RtcVideoFormat format, RtcVideoCaptureSignal captureSignal) {
        events.add("start " + format.width + "x" + format.height);
        signal = captureSignal;
        return true;
      }
      @Override public void stop() { events.add("stop"); }
      @Override public boolean isRunning() { return signal != null; }
      @Override public boolean isScreencast() { return false; }
    };
  }

  @Before
  public void createRtc() {
    assertEquals(0, Rtc.initAndroidGlobals(RuntimeEnvironment.getApplication()));
    // the native engine makes the Rtc and hands it to the app's callback
    ShadowRtc.create(callback);
  }

  @Test
  public void configuresOpensCapturesAndHangsUp() {
    // Before open only configuration is allowed, not an offer.
    assertTrue(rtc.canOperate(Rtc.Operation.CONFIGURE));
    assertFalse(rtc.canOperate(Rtc.Operation.OFFER));
    assertTrue(rtc.configureVP8EncoderBitrate(300, 100, 1000));
    // Refused, while the VP8 call above, with the last two values swapped, was accepted.
    assertFalse(rtc.configureH264EncoderBitrate(300, 1000, 100));
    assertTrue(rtc.configureVideoBandWidthInKbpsMax(2000));
    assertTrue(rtc.configureAutoOfferEnabled(true));
    assertTrue(rtc.setProxy("agent", "proxy.example", 8080, null, null));
    assertTrue(rtc.addVideoCapturer(capturer(new RtcVideoFormat(640, 480, 30, Rtc.FourCC.I420))));
    // A capturer with no supported formats is refused.
    assertFalse(rtc.addVideoCapturer(capturer()));

    // An empty server string is refused; after a successful open, both configuring and opening
    // again are refused.
    assertFalse(rtc.open(""));
    assertTrue(rtc.open("stun:stun.example.org"));
    assertFalse(rtc.canOperate(Rtc.Operation.CONFIGURE));
    assertFalse(rtc.configureAutoAnswerEnabled(true));
    assertFalse(rtc.open("stun:stun.example.org"));

    // Negative limits throw, while zero is accepted and read back as 0.
    assertThrows(IllegalArgumentException.class, () -> signal.setMaxPixels(-1));
    signal.setMaxPixels(0);
    assertEquals(0, signal.getMaxPixels());
    signal.setMaxPixels(640 * 480);
    assertEquals(640 * 480, signal.getMaxPixels());
    Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
    assertTrue(signal.postFrame(frame, 1, 2));
    // I420 at 640x480 needs 640*480*3/2 = 460800 bytes. 307200 bytes is too short, and fourcc 99
    // is refused even with 4 bytes per pixel.
    assertTrue(signal.postRawBytes(640, 480, Rtc.FourCC.I420, 1, 2, 90, new byte[640 * 480 * 3 / 2]));
    assertFalse(signal.postRawBytes(640, 480, Rtc.FourCC.I420, 1, 2, 90, new byte[640 * 480]));
    assertFalse(signal.postRawBytes(640, 480, 99, 1, 2, 90, new byte[640 * 480 * 4]));
    frame.recycle();
    // A recycled bitmap cannot be posted.
    assertFalse(signal.postFrame(frame, 1, 2, 0));

    assertTrue(rtc.offer());
    assertTrue(rtc.answer());
    assertTrue(rtc.hangUp());
    assertFalse(rtc.hangUp());
    // The capturer starts right after OPENED and stops between HANG_UP_BY_SELF and the final IDLE.
    assertEquals(Arrays.asList("IDLE", "OPENED", "start 640x480", "OFFER_SENT", "ANSWER_SENT", "HANG_UP_BY_SELF",
        "stop", "IDLE"), events);
  }

  @Test
  public void nullArgumentsAndUnknownCodecsAreRefusedBeforeTheEngine() {
    assertThrows(IllegalArgumentException.class, () -> rtc.setAudioRenderer(null));
    assertThrows(IllegalArgumentException.class, () -> rtc.setStatsCallback(null));
    // An unknown codec type throws here, yet configureVideoDecodingPerformance below just returns
    // false for it.
    assertThrows(IllegalArgumentException.class, () -> rtc.getPeerVideoDecodingPerformance(99));

    RtcVideoDecodingPerformanceDescription hd = new RtcVideoDecodingPerformanceDescription(1280, 720, 30);
    assertTrue(rtc.configureVideoDecodingPerformance(RtcVideoCodecType.H264, hd));
    assertFalse(rtc.configureVideoDecodingPerformance(99, hd));
    // The same description object comes back, and no peer performance is known yet for VP8.
    assertSame(hd, rtc.getPreferredVideoDecodingPerformance());
    assertNull(rtc.getPeerVideoDecodingPerformance(RtcVideoCodecType.VP8));
  }

  @Test
  public void trackFlagsAndStatsComeBackFromTheEngine() {
    // Audio tracks start enabled, and each setter's value is read back.
    assertTrue(rtc.getLocalAudioTrackEnabled(0, 1));
    assertTrue(rtc.setLocalAudioTrackEnabled(0, 1, false));
    assertFalse(rtc.getLocalAudioTrackEnabled(0, 1));
    assertTrue(rtc.getRemoteAudioTrackEnabled(0, 1));
    assertTrue(rtc.setRemotePrimaryAudioTrackEnabled(false));
    assertFalse(rtc.getRemotePrimaryAudioTrackEnabled());
    assertTrue(rtc.getLocalPrimaryAudioTrackEnabled());

    // getStats fails until a stats callback is set.
    assertFalse(rtc.getStats());
    rtc.configureVP8EncoderBitrate(300, 100, 1000);
    rtc.configureVideoBandWidthInKbpsMax(2000);
    assertTrue(rtc.setStatsCallback(new Rtc.IStatsCallback() {
      @Override public void statsCallbackOnCreate() { }
      @Override public void statsCallbackOnDestroy() { }
      @Override public void statsCallbackOnComplete(RtcStats completed) { stats = completed; }
    }));
    assertTrue(rtc.getStats());
    assertEquals("VP8", stats.getVideo().getSendCodecName());
    // Configured kbps come back in bits per second: 300 becomes 300000 and 2000 becomes 2000000.
    assertEquals(300000, stats.getVideo().getTargetEncodeBitrate());
    assertEquals(2000000, stats.getVideo().getAvailableSentBw());
  }
}
