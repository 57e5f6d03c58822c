package jp.co.telvezo.orcp1.common;

/**
 * Echo.
 */
public class Echo {

  /**
   * Builds the echo that an engine uses.
   */
  public interface IBuilder {
  }
}
