package jp.co.telvezo.stubs;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.telvezo.orcp1.common.Rtc;
import jp.co.telvezo.orcp1.common.RtcStats;
import jp.co.telvezo.orcp1.common.RtcVideoCaptureSignal;
import jp.co.telvezo.orcp1.common.RtcVideoCodecType;
import jp.co.telvezo.orcp1.common.RtcVideoDecodingPerformanceDescription;
import jp.co.telvezo.orcp1.common.RtcVideoFormat;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Plain stand-in for the native RTC engine behind Rtc's native methods: no media and no network.
 * It keeps what each call sets and answers from it: 0 for a call it takes, 1 for one it refuses.
 * Like the native engine, it makes the Rtc for an app's ICallback (create), and starts each added
 * video capturer with a RtcVideoCaptureSignal when the Rtc opens.
 */
@Implements(Rtc.class)
public class ShadowRtc {
  private static final int REFUSED = 1;
  private static final Map<Long, ShadowRtc> sEngines = new HashMap<>();
  private static long sNextId = 1;

  private Rtc.ICallback mCallback;
  private int mState = Rtc.Status.INIT;
  private final Map<String, Object> mConfig = new HashMap<>();
  private final Map<Integer, RtcVideoDecodingPerformanceDescription> mDecoding = new HashMap<>();
  private RtcVideoDecodingPerformanceDescription mPreferredDecoding;
  private final Map<String, Boolean> mTrackFlags = new HashMap<>();
  private double mPlayoutGain = 1.0;
  private Rtc.IAudioRenderer mAudioRenderer;
  private final List<Rtc.IVideoCapturer> mCapturers = new ArrayList<>();
  private Rtc.IVideoRendererFactory mRendererFactory;
  private Rtc.IStatsCallback mStatsCallback;

  /** What the native engine does for an app: makes the Rtc and calls onCreate with it. */
  public static synchronized Rtc create(Rtc.ICallback callback) {
    long id = sNextId++;
    Rtc rtc = ReflectionHelpers.callConstructor(Rtc.class, ClassParameter.from(long.class, id));
    ShadowRtc engine = Shadow.extract(rtc);
    sEngines.put(id, engine);
    engine.mCallback = callback;
    callback.onCreate(rtc);
    engine.setState(Rtc.Status.IDLE);
    return rtc;
  }

  private void setState(int state) {
    int old = mState;
    mState = state;
    mCallback.onStateChanged(old, state);
  }

  private boolean allows(int op) {
    switch (op) {
      case Rtc.Operation.CONFIGURE:
      case Rtc.Operation.OPEN:
        return mState == Rtc.Status.IDLE;
      case Rtc.Operation.ACCEPT:
      case Rtc.Operation.OFFER:
      case Rtc.Operation.ANSWER:
      case Rtc.Operation.HANG_UP:
        return mState != Rtc.Status.IDLE && mState != Rtc.Status.INIT;
      default:
        return op >= Rtc.Operation.GET_LOCAL_AUDIO_TRACK_ENABLED && op <= Rtc.Operation.SET_REMOTE_AUDIO_TRACK_ENABLED;
    }
  }

  private int configure(String key, Object value) {
    if (!allows(Rtc.Operation.CONFIGURE)) {
      return REFUSED;
    }
    mConfig.put(key, value);
    return 0;
  }

  private int move(int op, int state) {
    if (!allows(op)) {
      return REFUSED;
    }
    setState(state);
    return 0;
  }

  @Implementation
  protected static int initAndroidGlobals(Context appContext) {
    return appContext == null ? REFUSED : 0;
  }

  @Implementation
  protected static void finAndroidGlobals() {
  }

  @Implementation
  protected static void setEGL14Context(Object eglCtx) {
  }

  @Implementation
  protected static void setLogLevel(int logLevel) {
  }

  /** The name of the Rtc.Status constant, "UNKNOWN" for another value. */
  @Implementation
  protected static String statusString(int status) throws IllegalAccessException {
    for (Field f : Rtc.Status.class.getFields()) {
      if (f.getInt(null) == status) {
        return f.getName();
      }
    }
    return "UNKNOWN";
  }

  @Implementation
  protected static synchronized int canOperate(long objectId, int op) {
    ShadowRtc engine = sEngines.get(objectId);
    return engine != null && engine.allows(op) ? 0 : REFUSED;
  }

  @Implementation
  protected int configurePreferIsac16k(long objectId, boolean prefer) {
    return configure("preferIsac16k", prefer);
  }

  @Implementation
  protected int configureVideoBandWidthInKbpsMax(long objectId, int videoBandWidthInKbpsMax) {
    return configure("videoBandWidthInKbpsMax", videoBandWidthInKbpsMax);
  }

  @Implementation
  protected int configureVP8EncoderBitrate(long objectId, int startBitrateKbps, int minBitrateKbps, int maxBitrateKbps) {
    return minBitrateKbps > maxBitrateKbps ? REFUSED : configure("VP8", startBitrateKbps);
  }

  @Implementation
  protected int configureH264EncoderBitrate(long objectId, int startBitrateKbps, int minBitrateKbps, int maxBitrateKbps) {
    return minBitrateKbps > maxBitrateKbps ? REFUSED : configure("H264", startBitrateKbps);
  }

  @Implementation
  protected int configureVideoDecodingPerformance(long objectId, int videoCodecType, RtcVideoDecodingPerformanceDescription desc) {
    if (!allows(Rtc.Operation.CONFIGURE) || desc == null
        || (videoCodecType != RtcVideoCodecType.VP8 && videoCodecType != RtcVideoCodecType.H264)) {
      return REFUSED;
    }
    mDecoding.put(videoCodecType, desc);
    mPreferredDecoding = desc;
    return 0;
  }

  /** With no network there is no other side: the peer is this engine itself. */
  @Implementation
  protected RtcVideoDecodingPerformanceDescription getPeerVideoDecodingPerformance(long objectId, int videoCodecType) {
    return mDecoding.get(videoCodecType);
  }

  @Implementation
  protected RtcVideoDecodingPerformanceDescription getPreferredVideoDecodingPerformance(long objectId) {
    return mPreferredDecoding;
  }

  @Implementation
  protected int configureAutoOfferEnabled(long objectId, boolean autoOfferEnabled) {
    return configure("autoOffer", autoOfferEnabled);
  }

  @Implementation
  protected int configureAutoAcceptEnabled(long objectId, boolean autoAcceptEnabled) {
    return configure("autoAccept", autoAcceptEnabled);
  }

  @Implementation
  protected int configureAutoAnswerEnabled(long objectId, boolean autoAnswerEnabled) {
    return configure("autoAnswer", autoAnswerEnabled);
  }

  @Implementation
  protected int setProxy(long objectId, String userAgent, String hostname, int portNumber, String username, String password) {
    return configure("proxy", new Object[] {userAgent, hostname, portNumber, username, password});
  }

  @Implementation
  protected int setTrickleICEEnabled(long objectId, boolean enabled) {
    return configure("trickleICE", enabled);
  }

  @Implementation
  protected int setAudioEnabled(long objectId, boolean enabled) {
    return configure("audio", enabled);
  }

  @Implementation
  protected int setAudioRenderer(long objectId, Rtc.IAudioRenderer audioRenderer) {
    mAudioRenderer = audioRenderer;
    return 0;
  }

  /** Refuses a capturer that offers no formats. */
  @Implementation
  protected int addVideoCapturer(long objectId, Rtc.IVideoCapturer capturer) {
    if (capturer == null || !allows(Rtc.Operation.CONFIGURE)) {
      return REFUSED;
    }
    RtcVideoFormat[] formats = capturer.getSupportedVideoFormats();
    if (formats == null || formats.length == 0) {
      return REFUSED;
    }
    mCapturers.add(capturer);
    return 0;
  }

  @Implementation
  protected int setRendererFactory(long objectId, Rtc.IVideoRendererFactory factory) {
    mRendererFactory = factory;
    return 0;
  }

  /** Refuses an open with no ICE server URL; starts the capturers with their first format. */
  @Implementation
  protected int open(long objectId, String iceServerUrls) {
    if (iceServerUrls == null || iceServerUrls.isEmpty() || move(Rtc.Operation.OPEN, Rtc.Status.OPENED) != 0) {
      return REFUSED;
    }
    for (int i = 0; i < mCapturers.size(); i++) {
      RtcVideoCaptureSignal signal = ReflectionHelpers.callConstructor(RtcVideoCaptureSignal.class,
          ClassParameter.from(long.class, objectId), ClassParameter.from(long.class, i + 1L));
      mCapturers.get(i).start(mCapturers.get(i).getSupportedVideoFormats()[0], signal);
    }
    return 0;
  }

  @Implementation
  protected int accept(long objectId, boolean bAccept) {
    return move(Rtc.Operation.ACCEPT, bAccept ? Rtc.Status.OPEN_ACCEPTED : Rtc.Status.OPEN_DENIED);
  }

  @Implementation
  protected int offer(long objectId) {
    return move(Rtc.Operation.OFFER, Rtc.Status.OFFER_SENT);
  }

  @Implementation
  protected int answer(long objectId) {
    return move(Rtc.Operation.ANSWER, Rtc.Status.ANSWER_SENT);
  }

  /** Stops the capturers and goes back to IDLE. */
  @Implementation
  protected int hangUp(long objectId) {
    if (move(Rtc.Operation.HANG_UP, Rtc.Status.HANG_UP_BY_SELF) != 0) {
      return REFUSED;
    }
    for (Rtc.IVideoCapturer capturer : mCapturers) {
      capturer.stop();
    }
    setState(Rtc.Status.IDLE);
    return 0;
  }

  private boolean getTrack(String key) {
    Boolean enabled = mTrackFlags.get(key);
    return enabled == null || enabled;
  }

  private boolean setTrack(String key, boolean enabled) {
    mTrackFlags.put(key, enabled);
    return true;
  }

  @Implementation
  protected boolean getLocalAudioTrackEnabled(long objectId, int streamIndex, int trackIndex) {
    return getTrack("local " + streamIndex + " " + trackIndex);
  }

  @Implementation
  protected boolean setLocalAudioTrackEnabled(long objectId, int streamIndex, int trackIndex, boolean enabled) {
    return setTrack("local " + streamIndex + " " + trackIndex, enabled);
  }

  @Implementation
  protected boolean getRemoteAudioTrackEnabled(long objectId, int streamIndex, int trackIndex) {
    return getTrack("remote " + streamIndex + " " + trackIndex);
  }

  @Implementation
  protected boolean setRemoteAudioTrackEnabled(long objectId, int streamIndex, int trackIndex, boolean enabled) {
    return setTrack("remote " + streamIndex + " " + trackIndex, enabled);
  }

  @Implementation
  protected boolean getLocalPrimaryAudioTrackEnabled(long objectId) {
    return getTrack("local primary");
  }

  @Implementation
  protected boolean setLocalPrimaryAudioTrackEnabled(long objectId, boolean enabled) {
    return setTrack("local primary", enabled);
  }

  @Implementation
  protected boolean getRemotePrimaryAudioTrackEnabled(long objectId) {
    return getTrack("remote primary");
  }

  @Implementation
  protected boolean setRemotePrimaryAudioTrackEnabled(long objectId, boolean enabled) {
    return setTrack("remote primary", enabled);
  }

  @Implementation
  protected void setPlayoutGain(long objectId, double playoutGain) {
    mPlayoutGain = playoutGain;
  }

  /**
   * Hands the stats callback an RtcStats of what it keeps: the configured video codec, its start
   * bitrate and the bandwidth limit; no media flows, so every measured rate is 0.
   */
  @Implementation
  protected int getStats(long objectId) {
    if (mStatsCallback == null) {
      return REFUSED;
    }
    String codec = mConfig.containsKey("H264") ? "H264" : mConfig.containsKey("VP8") ? "VP8" : null;
    Object start = codec == null ? null : mConfig.get(codec);
    Object bandWidth = mConfig.get("videoBandWidthInKbpsMax");
    RtcStats stats = new RtcStats();
    stats.setVideo(codec, 0, 0, start == null ? 0 : (Integer) start * 1000, 0,
        bandWidth == null ? 0 : (Integer) bandWidth * 1000, null, 0, 0, 0);
    mStatsCallback.statsCallbackOnComplete(stats);
    return 0;
  }

  @Implementation
  protected int setStatsCallback(long objectId, Rtc.IStatsCallback statsCallback) {
    if (mStatsCallback != null) {
      mStatsCallback.statsCallbackOnDestroy();
    }
    mStatsCallback = statsCallback;
    statsCallback.statsCallbackOnCreate();
    return 0;
  }
}
