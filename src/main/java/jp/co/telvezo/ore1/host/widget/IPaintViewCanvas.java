package jp.co.telvezo.ore1.host.widget;

import android.graphics.Canvas;

/**
 * A paint target that draws itself.
 */
public interface IPaintViewCanvas extends IPaintView {

    /**
     * Called from PaintView.onDraw on every redraw.
     */
    void draw(Canvas canvas);
}
