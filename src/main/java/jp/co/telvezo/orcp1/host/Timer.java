package jp.co.telvezo.orcp1.host;

/**
 * Timer.
 */
public class Timer {

  /**
   * Builds the timer that an engine uses.
   */
  public interface IBuilder {
  }
}
