package jp.co.telvezo.orkit;

/**
 * ORkit core engine.
 */
public class ORCoreEngine {
}
