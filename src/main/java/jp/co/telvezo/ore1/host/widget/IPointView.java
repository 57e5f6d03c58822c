package jp.co.telvezo.ore1.host.widget;

/**
 * The engine's pointer target.
 */
public interface IPointView {
}
