package jp.co.telvezo.orcp1.common;

/**
 * The default Echo.IBuilder.
 */
public class EchoBuilderDefault implements Echo.IBuilder {
}
