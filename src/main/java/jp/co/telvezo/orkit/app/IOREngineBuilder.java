package jp.co.telvezo.orkit.app;

/**
 * Builder of an engine.
 */
public interface IOREngineBuilder {
}
