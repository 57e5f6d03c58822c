package jp.co.telvezo.orcp1.host;

/**
 * The default Timer.IBuilder.
 */
public class TimerBuilderDefault implements Timer.IBuilder {
}
