package jp.co.telvezo.ore1.host.widget;

/**
 * The engine's paint target.
 */
public interface IPaintView {
}
