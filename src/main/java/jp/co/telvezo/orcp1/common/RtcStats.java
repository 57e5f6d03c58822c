/*
 * Holds one snapshot of connection, audio and video statistics, the type delivered by
 * IStatsCallback.statsCallbackOnComplete. The three section objects are created once and never
 * replaced. Because the sections are inner classes, the outer set methods can overwrite their
 * private fields in place. The getters hand out those same objects, so anyone holding a section
 * sees later set calls.
 */
package jp.co.telvezo.orcp1.common;

public class RtcStats {
  /**
   * Final and created with the stats object, so getConnection returns this same instance every
   * time, filled by setConnection.
   */
  private final Connection connection = new Connection();
  private final Audio audio = new Audio();
  private final Video video = new Video();
  /**
   * Fields are private and written only by RtcStats; until setConnection runs, the strings are
   * null and the ints are 0.
   */
  public class Connection {
    private String localCandinateType;
    private String remoteCandinateType;
    private String transportType;
    private int sendBitrate; // bit/second
    private int recieveBitrate; // bit/second
    public String getLocalCandinateType() {
      return localCandinateType;
    }
    public String getRemoteCandinateType() {
      return remoteCandinateType;
    }
    public String getTransportType() {
      return transportType;
    }
    public int getSendBitrate() {
      return sendBitrate;
    }
    public int getRecieveBitrate() {
      return recieveBitrate;
    }
  }
  /**
   * Holds only the two bitrates, both 0 until setAudio runs.
   */
  public class Audio {
    private int sendBitrate; // bit/second ※送信されたオクテット数
    private int recieveBitrate; // bit/second ※受信されたオクテット数
    public int getSendBitrate() {
      return sendBitrate;
    }
    public int getRecieveBitrate() {
      return recieveBitrate;
    }
  }
  /**
   * Send-side and receive-side figures sit side by side; actual and target encode bitrate can be
   * compared, for example actual 800000 against target 1000000. Until setVideo runs, codec names
   * are null and numbers are 0.
   */
  public class Video {
    private String sendCodecName;
    private int sendFPS;
    private int actualEncodeBitrate; // bit/second
    private int targetEncodeBitrate; // bit/second
    private int sendBitrate; // bit/second ※送信されたオクテット数
    private int availableSentBw; // bit/second
    private String recieveCodecName;
    private int recieveFPS;
    private int recieveBitrate; // bit/second ※受信されたオクテット数
    private int availableRecieveBw; // bit/second
    public String getSendCodecName() {
      return sendCodecName;
    }
    public int getSendFPS() {
      return sendFPS;
    }
    public int getActualEncodeBitrate() {
      return actualEncodeBitrate;
    }
    public int getTargetEncodeBitrate() {
      return targetEncodeBitrate;
    }
    public int getSendBitrate() {
      return sendBitrate;
    }
    public int getAvailableSentBw() {
      return availableSentBw;
    }
    public String getRecieveCodecName() {
      return recieveCodecName;
    }
    public int getRecieveFPS() {
      return recieveFPS;
    }
    public int getRecieveBitrate() {
      return recieveBitrate;
    }
    public int getAvailableRecieveBw() {
      return availableRecieveBw;
    }
  }
  /**
   * Overwrites all five connection fields in one call; a null string argument is stored as null.
   */
  public void setConnection(
      String localCandinateType, String remoteCandinateType, String transportType, int sendBitrate, int recieveBitrate) {
    this.connection.localCandinateType = localCandinateType;
    this.connection.remoteCandinateType = remoteCandinateType;
    this.connection.transportType = transportType;
    this.connection.sendBitrate = sendBitrate;
    this.connection.recieveBitrate = recieveBitrate;
  }
  /**
   * Replaces both audio bitrates together.
   */
  public void setAudio(int sendBitrate, int recieveBitrate) {
    this.audio.sendBitrate = sendBitrate;
    this.audio.recieveBitrate = recieveBitrate;
  }
  /**
   * Ten values in a fixed order, send side first and then receive side; the ints are unchecked, so
   * swapped arguments go unnoticed.
   */
  public void setVideo(String sendCodecName, int sendFPS, int actualEncodeBitrate,
      int targetEncodeBitrate, int sendBitrate, int availableSentBw, String recieveCodecName, int recieveFPS, int recieveBitrate, int availableRecieveBw) {
    video.sendCodecName = sendCodecName;
    video.sendFPS = sendFPS;
    video.actualEncodeBitrate =actualEncodeBitrate;
    video.targetEncodeBitrate = targetEncodeBitrate;
    video.sendBitrate = sendBitrate;
    video.availableSentBw = availableSentBw;
    video.recieveCodecName = recieveCodecName;
    video.recieveFPS = recieveFPS;
    video.recieveBitrate = recieveBitrate;
    video.availableRecieveBw = availableRecieveBw;
  }
  /**
   * Returns the live section, not a copy.
   */
  public Connection getConnection() {
    return connection;
  }
  public Audio getAudio() {
    return audio;
  }
  public Video getVideo() {
    return video;
  }
}
