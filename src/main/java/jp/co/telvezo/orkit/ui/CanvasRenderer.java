/*
 * Callback that paints one frame onto the canvas it is given.
 */
package jp.co.telvezo.orkit.ui;

import android.graphics.Canvas;

/**
 * Canvas Renderer
 */
public interface CanvasRenderer {

    void draw(Canvas canvas);
}
