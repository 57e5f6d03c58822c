package jp.co.telvezo.ore1.host.widget;

import android.graphics.Path;

/**
 * A stroke path.
 */
public class PenPath extends Path {
}
