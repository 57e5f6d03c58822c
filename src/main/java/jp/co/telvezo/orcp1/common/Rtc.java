/*
 * Wraps one native RTC object, identified by the long handle mObjectId, behind a Java API. Nearly
 * every public instance method forwards its arguments plus mObjectId to a private native overload
 * and turns the native int status into a boolean, true only for 0 (TLV_OK). The audio-track
 * getters and setters instead return the native boolean unchanged. Static natives handle
 * process-wide setup (Android Context, EGL context, log level) and status text. Nested constant
 * classes hold the codes passed across the native boundary, and nested interfaces describe the
 * objects handed to native code through the setter methods, plus the ICallback state listener.
 */
package jp.co.telvezo.orcp1.common;

import android.content.Context;

/**
 * Observable RTCクラスの外部からの利用可能なインターフェイスです。
 */
public class Rtc {
  /**
   * Native success status; any other value, positive or negative, makes the boolean wrappers
   * return false. Several wrappers compare against a literal 0 instead, which is the same value.
   */
  private static final int TLV_OK = 0;

  /**
   * Handle passed first to every instance native call; fixed for the life of this wrapper and
   * never 0, because the constructor refuses 0.
   */
  private final long mObjectId;

  /**
   * Private and not called from Java elsewhere in this class, so instances come only from code
   * inside Rtc or from native code; a 0 handle throws IllegalArgumentException, so no wrapper is
   * ever built around an empty handle.
   */
  private Rtc(long objectId) {
    if (objectId == 0) {
      throw new IllegalArgumentException("objectId is 0.");
    }

    mObjectId = objectId;
  }

  /**
   * Process-wide setup that takes the application Context rather than any Rtc instance; it returns
   * the raw native int, not a boolean, so the caller must read the code itself.
   */
  public static native  int initAndroidGlobals(Context appContext);

  /**
   * Static counterpart to initAndroidGlobals; it takes no handle and reports nothing.
   */
  public static native  void finAndroidGlobals();

  /**
   * The EGL context is typed as plain Object, so Java does no type check on it before native code
   * receives it.
   */
  public static native  void setEGL14Context(Object eglCtx);

  /**
   * Asks native code whether operation op, an Operation code, is allowed for this handle; true
   * only when the static native check returns 0. Example: canOperate(Operation.OFFER) forwards op
   * 3 with mObjectId.
   */
  public boolean canOperate(int op) {
    int e = canOperate(mObjectId, op);
    if (e == 0) {
      return true;
    }
    else {
      return false;
    }
  }

  private native int configurePreferIsac16k(long objectId, boolean prefer);

  /**
   * As with every configure method here, no argument is checked in Java; the flag goes straight to
   * native code and only a 0 status counts as success.
   */
  public boolean configurePreferIsac16k(boolean prefer) {
    int e = configurePreferIsac16k(mObjectId, prefer);
    if (e == 0) {
      return true;
    }
    else {
      return false;
    }
  }

  private native int configureVideoBandWidthInKbpsMax(long objectId, int videoBandWidthInKbpsMax);

  /**
   * The maximum is passed through unchanged; a zero or negative value is not rejected here, so its
   * handling is left to native code.
   */
  public boolean configureVideoBandWidthInKbpsMax(int videoBandWidthInKbpsMax) {
    int e = configureVideoBandWidthInKbpsMax(mObjectId, videoBandWidthInKbpsMax);
    if (e == 0) {
      return true;
    }
    else {
      return false;
    }
  }

  private native int configureVP8EncoderBitrate(long objectId, int startBitrateKbps, int minBitrateKbps, int maxBitrateKbps);

  /**
   * The three kbps values are forwarded in start, min, max order with no ordering check in Java;
   * start 500, min 100, max 1000 and start 2000, min 100, max 1000 both reach native code exactly
   * as given.
   */
  public boolean configureVP8EncoderBitrate(int startBitrateKbps, int minBitrateKbps, int maxBitrateKbps) {
    int e = configureVP8EncoderBitrate(mObjectId, startBitrateKbps, minBitrateKbps, maxBitrateKbps);
    if (e == 0) {
      return true;
    }
    else {
      return false;
    }
  }

  private native int configureH264EncoderBitrate(long objectId, int startBitrateKbps, int minBitrateKbps, int maxBitrateKbps);

  /**
   * Same contract as configureVP8EncoderBitrate; since all three arguments are plain ints, a
   * swapped order still compiles and reaches native code unchanged.
   */
  public boolean configureH264EncoderBitrate(int startBitrateKbps, int minBitrateKbps, int maxBitrateKbps) {
    int e = configureH264EncoderBitrate(mObjectId, startBitrateKbps, minBitrateKbps, maxBitrateKbps);
    if (e == 0) {
      return true;
    }
    else {
      return false;
    }
  }

  private native int configureVideoDecodingPerformance(long objectId, int videoCodecType, RtcVideoDecodingPerformanceDescription desc);

  /**
   * Unlike getPeerVideoDecodingPerformance, the codec type does not pass through
   * RtcVideoCodecType.verify before the native call.
   */
  public boolean configureVideoDecodingPerformance(int videoCodecType, RtcVideoDecodingPerformanceDescription desc) {
    int e = configureVideoDecodingPerformance(mObjectId, videoCodecType, desc);
    if (e == 0) {
      return true;
    }
    else {
      return false;
    }
  }

  private native RtcVideoDecodingPerformanceDescription getPeerVideoDecodingPerformance(long objectId, int videoCodecType);

  /**
   * Runs the codec type through RtcVideoCodecType.verify before touching native code, then returns
   * the native description object as-is.
   */
  public RtcVideoDecodingPerformanceDescription getPeerVideoDecodingPerformance(int videoCodecType) {
    RtcVideoCodecType.verify(videoCodecType);
    return getPeerVideoDecodingPerformance(mObjectId, videoCodecType);
  }

  private native RtcVideoDecodingPerformanceDescription getPreferredVideoDecodingPerformance(long objectId);

  /**
   * Takes no codec argument and returns whatever description native code builds for this handle,
   * with no Java-side processing.
   */
  public RtcVideoDecodingPerformanceDescription getPreferredVideoDecodingPerformance() {
    return getPreferredVideoDecodingPerformance(mObjectId);
  }

  private native int configureAutoOfferEnabled(long objectId, boolean autoOfferEnabled);

  /**
   * The offer, accept and answer auto flags each go through their own native call; setting one
   * does nothing to the other two on the Java side.
   */
  public boolean configureAutoOfferEnabled(boolean autoOfferEnabled) {
    int e = configureAutoOfferEnabled(mObjectId, autoOfferEnabled);
    if (e == 0) {
      return true;
    }
    else {
      return false;
    }
  }

  private native int configureAutoAcceptEnabled(long objectId, boolean autoAcceptEnabled);

  public boolean configureAutoAcceptEnabled(boolean autoAcceptEnabled) {
    int e = configureAutoAcceptEnabled(mObjectId, autoAcceptEnabled);
    if (e == 0) {
      return true;
    }
    else {
      return false;
    }
  }

  private native int configureAutoAnswerEnabled(long objectId, boolean autoAnswerEnabled);

  public boolean configureAutoAnswerEnabled(boolean autoAnswerEnabled) {
    int e = configureAutoAnswerEnabled(mObjectId, autoAnswerEnabled);
    if (e == 0) {
      return true;
    }
    else {
      return false;
    }
  }

  private static native int canOperate(long objectId, int op);

  /**
   * Static and takes no handle, so it is not tied to any Rtc instance; the value is meant to be a
   * LogLevel constant.
   */
  public static native  void setLogLevel(int logLevel);

  /**
   * Levels run from 0 SENSITIVE up to 5 NONE; though this is an inner class, its compile-time
   * constants are read as Rtc.LogLevel.X without an instance.
   */
  public class LogLevel {
    public static final int SENSITIVE = 0;
    public static final int VERBOSE = 1;
    public static final int INFO = 2;
    public static final int WARNING = 3;
    public static final int ERROR = 4;
    public static final int NONE = 5;
  }

  private native int setProxy(long objectId, String userAgent, String hostname, int portNumber, String username, String password);

  /**
   * Proxy settings, username and password included, are forwarded unchanged with no null or range
   * check in Java; portNumber is a plain int, so a value outside 0 to 65535 is not caught here.
   */
  public boolean setProxy(String userAgent, String hostname, int portNumber, String username, String password) {
    int e = setProxy(mObjectId, userAgent, hostname, portNumber, username, password);
    if (e == 0) {
      return true;
    }
    else {
      return false;
    }
  }

  private native int setTrickleICEEnabled(long objectId, boolean enabled);

  public boolean setTrickleICEEnabled(boolean enabled) {
    // Comparing with TLV_OK gives the same result as the if/else form used by other wrappers in
    // this class.
    return setTrickleICEEnabled(mObjectId, enabled) == TLV_OK;
  }

  private native int setAudioEnabled(long objectId, boolean enabled);

  public boolean setAudioEnabled(boolean enabled) {
    return setAudioEnabled(mObjectId, enabled) == TLV_OK;
  }

  private native int setAudioRenderer(long objectId, IAudioRenderer audioRenderer);

  public boolean setAudioRenderer(IAudioRenderer audioRenderer) {
    // A null renderer throws IllegalArgumentException rather than returning false, so it never
    // reaches native code.
    if (audioRenderer == null) {
      throw new IllegalArgumentException("audioRenderer must be not null.");
    }
    return setAudioRenderer(mObjectId, audioRenderer) == TLV_OK;
  }

  /**
   * Pixel-format codes 1 to 10 sent with raw frames; RtcVideoCaptureSignal.postFrame always sends
   * ARGB for Bitmap frames, while postRawBytes and postRawBuffer take the caller's code.
   */
  public static class FourCC {
    public static final int I420 = 1;
    public static final int IYUV = 2;
    public static final int RGB24 = 3;
    public static final int ARGB = 4;
    public static final int RGB565 = 5;
    public static final int YUY2 = 6;
    public static final int YV12 = 7;
    public static final int UYVY = 8;
    public static final int MJPEG = 9;
    public static final int BGRA = 10;
  }

  private native int addVideoCapturer(long objectId, IVideoCapturer capturer);

  /**
   * The capturer is forwarded with no null check; true means native code returned 0.
   */
  public boolean addVideoCapturer(IVideoCapturer capturer) {
    int e = addVideoCapturer(mObjectId, capturer);
    if (e == 0) {
      return true;
    } else {
        return false;
    }
  }

  private native int setRendererFactory(
      long objectId, IVideoRendererFactory factory);

  /**
   * The factory's getRenderer and removeRenderer calls are keyed by a peer id string.
   */
  public boolean setRendererFactory(IVideoRendererFactory factory) {
    return setRendererFactory(mObjectId, factory) == TLV_OK;
  }

  private native int open(long objectId, String iceServerUrls);

  /**
   * iceServerUrls is a single String handed to native code unparsed; Java does not check its
   * format.
   */
  public boolean open(String iceServerUrls) {
    int e = open(mObjectId, iceServerUrls);
    if (e == 0) {
        return true;
    }
    else {
      return false;
    }
  }

  private native int accept(long objectId, boolean bAccept);

  /**
   * bAccept is forwarded as given, so accepting and refusing both go through this one native call,
   * and either can fail with a nonzero status.
   */
  public boolean accept(boolean bAccept) {
    int e = accept(mObjectId, bAccept);
    if (e == 0) {
        return true;
    } else {
      return false;
    }
  }

  private native int offer(long objectId);

  /**
   * Takes nothing but the handle; any check that an offer fits the current Status is up to native
   * code. canOperate takes the matching Operation.OFFER code.
   */
  public boolean offer() {
    int e = offer(mObjectId);
    if (e == 0) {
        return true;
    } else {
      return false;
    }
  }

  private native int answer(long objectId);

  public boolean answer() {
    int e = answer(mObjectId);
    if (e == 0) {
        return true;
    } else {
      return false;
    }
  }

  private native int hangUp(long objectId);

  public boolean hangUp() {
    int e = hangUp(mObjectId);
    if (e == 0) {
        return true;
    } else {
      return false;
    }
  }

  private native boolean getLocalAudioTrackEnabled(long objectId, int streamIndex, int trackIndex);

  /**
   * The native boolean is returned unchanged, with no status-code mapping; streamIndex and
   * trackIndex are not range-checked in Java.
   */
  public boolean getLocalAudioTrackEnabled(int streamIndex, int trackIndex) {
      return getLocalAudioTrackEnabled(mObjectId, streamIndex, trackIndex);
  }

  private native boolean setLocalAudioTrackEnabled(long objectId, int streamIndex, int trackIndex, boolean enabled);

  public boolean setLocalAudioTrackEnabled(int streamIndex, int trackIndex, boolean enabled) {
    // The result comes straight from native code, not from a TLV_OK comparison.
    return setLocalAudioTrackEnabled(mObjectId, streamIndex, trackIndex, enabled);
  }

  private native boolean getRemoteAudioTrackEnabled(long objectId, int streamIndex, int trackIndex);

  public boolean getRemoteAudioTrackEnabled(int streamIndex, int trackIndex) {
      return getRemoteAudioTrackEnabled(mObjectId, streamIndex, trackIndex);
  }

  private native boolean setRemoteAudioTrackEnabled(long objectId, int streamIndex, int trackIndex, boolean enabled);

  public boolean setRemoteAudioTrackEnabled(int streamIndex, int trackIndex, boolean enabled) {
    return setRemoteAudioTrackEnabled(mObjectId, streamIndex, trackIndex, enabled);
  }

  private native boolean getLocalPrimaryAudioTrackEnabled(long objectId);

  /**
   * The primary-track variants take no indexes, so which track is meant is settled in native code.
   */
  public boolean getLocalPrimaryAudioTrackEnabled() {
    return getLocalPrimaryAudioTrackEnabled(mObjectId);
  }

  private native boolean setLocalPrimaryAudioTrackEnabled(long objectId, boolean enabled);

  public boolean setLocalPrimaryAudioTrackEnabled(boolean enabled) {
    return setLocalPrimaryAudioTrackEnabled(mObjectId, enabled);
  }

  private native boolean getRemotePrimaryAudioTrackEnabled(long objectId);

  public boolean getRemotePrimaryAudioTrackEnabled() {
    return getRemotePrimaryAudioTrackEnabled(mObjectId);
  }

  private native boolean setRemotePrimaryAudioTrackEnabled(long objectId, boolean enabled);

  public boolean setRemotePrimaryAudioTrackEnabled(boolean enabled) {
    return setRemotePrimaryAudioTrackEnabled(mObjectId, enabled);
  }

  private native void setPlayoutGain(long objectId, double playoutGain);

  /**
   * Nothing is reported back; the gain is a double passed through with no range check.
   */
  public void setPlayoutGain(double playoutGain) {
    setPlayoutGain(mObjectId, playoutGain);
  }

  /**
   * Gets RTC current stats.
   */
  private native int getStats(long objectId);

  /**
   * Returns only whether the native call reported TLV_OK, and no RtcStats comes back from here.
   * The only shown path that carries RtcStats is IStatsCallback.statsCallbackOnComplete,
   * registered through setStatsCallback.
   */
  public boolean getStats() {
    return getStats(mObjectId) == TLV_OK;
  }

  private native int setStatsCallback(long objectId, IStatsCallback statsCallback);

  public boolean setStatsCallback(IStatsCallback statsCallback) {
    // null is rejected with IllegalArgumentException before native code sees it.
    if (statsCallback == null) {
      throw new IllegalArgumentException("statsCallback must be not null.");
    }
    return setStatsCallback(mObjectId, statsCallback) == TLV_OK;
  }

  /**
   * Turns a Status code into text in native code; static, so it needs no Rtc instance.
   */
  public static native  String statusString(int status);

  /**
   * Consecutive state codes 0 to 43; ICallback.onStateChanged reports each transition as an old
   * and new pair of these ints.
   */
  public class Status {
    public static final int INIT = 0;
    public static final int IDLE = 1;
    public static final int OPEN_REQUEST_SENDING = 2;
    public static final int OPEN_REQUEST_SENT = 3;
    public static final int OPEN_RESPONSE_PENDING = 4;
    public static final int OPEN_RESPONSE_SENDING = 5;
    public static final int OPEN_RESPONSE_SENT = 6;
    public static final int OPEN_DENIED = 7;
    public static final int OPEN_FAILED_NOT_SUPPORTED = 8;
    public static final int OPEN_FAILED_UNEXPECTED = 9;
    public static final int OPEN_ACCEPTED = 10;
    public static final int OPENED = 11;
    public static final int OFFER_PENDING = 12;
    public static final int OFFER_QUEUED = 13;
    public static final int OFFER_SENDING = 14;
    public static final int OFFER_SENT = 15;
    public static final int ANSWER_READY = 16;
    public static final int ANSWER_PENDING = 17;
    public static final int ANSWER_QUEUED = 18;
    public static final int ANSWER_SENDING = 19;
    public static final int ANSWER_SENT = 20;
    public static final int REOFFER_PENDING = 21;
    public static final int REOFFER_QUEUED = 22;
    public static final int REOFFER_SENDING = 23;
    public static final int REOFFER_SENT = 24;
    public static final int REANSWER_READY = 25;
    public static final int REANSWER_PENDING = 26;
    public static final int REANSWER_QUEUED = 27;
    public static final int REANSWER_SENDING = 28;
    public static final int REANSWER_SENT = 29;
    public static final int OFFER_ICE_PENDING = 30;
    public static final int OFFER_ICE_SENDING = 31;
    public static final int OFFER_ICE_SENT = 32;
    public static final int OFFER_ICE_CONNECTING = 33;
    public static final int ANSWER_ICE_PENDING = 34;
    public static final int ANSWER_ICE_SENDING = 35;
    public static final int ANSWER_ICE_SENT = 36;
    public static final int ANSWER_ICE_CONNECTING = 37;
    public static final int RETIRED = 38;
    public static final int CONNECTED = 39;
    public static final int DISCONNECTED = 40;
    public static final int HANG_UP_BY_SELF = 41;
    public static final int HANG_UP_BY_PEER = 42;
    public static final int ERROR = 43;
  }

  /**
   * Operation codes 0 to 9, matching the op argument of canOperate.
   */
  public class Operation {
    public static final int CONFIGURE = 0;
    public static final int OPEN = 1;
    public static final int ACCEPT = 2;
    public static final int OFFER = 3;
    public static final int ANSWER = 4;
    public static final int HANG_UP = 5;
    public static final int GET_LOCAL_AUDIO_TRACK_ENABLED = 6;
    public static final int SET_LOCAL_AUDIO_TRACK_ENABLED = 7;
    public static final int GET_REMOTE_AUDIO_TRACK_ENABLED = 8;
    public static final int SET_REMOTE_AUDIO_TRACK_ENABLED = 9;
  }


  /**
   * onCreate hands over the Rtc wrapper, which is how an implementation gets an instance, since
   * the constructor is private.
   */
  public static interface ICallback {
    // サービス開始後に一度だけ呼び出されます。
    void onCreate(Rtc rtc);

    // サービス終了後に一度だけ呼び出されます。
    void onDestroy();

    // ステータスが変わったとき毎に呼び出されます。
    void onStateChanged(int oldState, int newState);
  }

  /**
   * Recording and playback share this interface: audioRendererOnOpen gets one RtcAudioRendererSpec
   * for each direction, and each block of audio arrives as RtcAudioRendererSamples through
   * audioRendererOnRecord or audioRendererOnPlay.
   */
  public static interface IAudioRenderer {
    // レンダラー生成後に一度だけ呼び出されます。
    void audioRendererOnCreate();

    // レンダラー終了時に一度だけ呼び出されます。
    void audioRendererOnDestroy();

    // データの再生・サンプリングを開始する時に呼ばれる。
    void audioRendererOnOpen(RtcAudioRendererSpec recordSpec, RtcAudioRendererSpec playSpec);

    // データの再生・サンプリングを終了する時に呼ばれる。
    void audioRendererOnClose();

    // サンプリングデータを送信する時に呼ばれる。
    void audioRendererOnRecord(RtcAudioRendererSamples samples);

    // 再生データを受信する時に呼ばれる。
    void audioRendererOnPlay(RtcAudioRendererSamples samples);
  }

  /**
   * start receives the RtcVideoFormat to capture in and the RtcVideoCaptureSignal through which
   * frames are posted.
   */
  public static interface IVideoCapturer {
    // サポートするフォーマットを返す。空を返すとエラーとなる。
    // getSupportedVideoFormats はキャプチャー開始前にコールされる。
    public RtcVideoFormat[] getSupportedVideoFormats();

    // サポートするFourCCの優先度を返す。nullを返すとデフォルトが使用される。
    // getPreferedFourccs はキャプチャー開始前にコールされる。
    public int[] getPreferedFourccs();

    // キャプチャーの開始と停止。キャプチャーの処理を実装する。
    public boolean start(RtcVideoFormat format, RtcVideoCaptureSignal signal);
    /**
     * Returns nothing, while start reports success as a boolean.
     */
    public void stop();

    // キャプチャー中かどうかを返す。このステータスはAPPから参照される。
    public boolean isRunning();

    // スクリーンキャストの場合は true を返す。このステータスはAPPから参照される。
    public boolean isScreencast();
  }

  /**
   * Renderers are fetched and released by the same peerId string, so getRenderer and
   * removeRenderer work as a pair for each peer.
   */
  public static interface IVideoRendererFactory {
    public IVideoRenderer getRenderer(String peerId);

    public void removeRenderer(String peerId);
  }

  /**
   * Has a single method, so an implementation can be written as a lambda.
   */
  public static interface IVideoRenderer {
    // フレームを返す
    public void renderFrame(RtcVideoFrame frame);
  }

  public static interface IStatsCallback {
    // Stats取得処理呼び出し前に一度だけ呼び出されます。
    void statsCallbackOnCreate();

    // Stats取得処理呼び出し後に一度だけ呼び出されます。
    void statsCallbackOnDestroy();

    // Stats取得処理終了毎に呼び出されます。
    void statsCallbackOnComplete(RtcStats stats);
  }

}
