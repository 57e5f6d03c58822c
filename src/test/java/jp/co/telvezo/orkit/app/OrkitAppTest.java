/*
 * Tests the in-app engine pieces under Robolectric. ActivityObserver passes draw and global-layout
 * events of the activity's root view to its callbacks, but only between resume and pause.
 * ORIAEngine, subclassed here as an app would, hands out a bitmap provider and paint and point
 * views. It also keeps an attached paint view redrawing on a short timer until the view is
 * detached.
 */
package jp.co.telvezo.orkit.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.time.Duration;

import jp.co.telvezo.ore1.host.widget.IPaintViewCanvas;
import jp.co.telvezo.ore1.host.widget.PaintView;
import jp.co.telvezo.ore1.host.widget.PenPathPaintView;
import jp.co.telvezo.ore1.host.widget.PointView;
import jp.co.telvezo.orkit.ORCoreEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrkitAppTest {

    /**
     * A created, started and resumed activity, so its root view exists.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private int draws;
    private int layouts;
    private int pointViewLists;

    /** The in-app engine as an app subclasses it. */
    private class AppEngine extends ORIAEngine {
        AppEngine() {
            super(activity, new ORCoreEngine(), new IOREngineBuilder() { });
        }

        @Override
        protected View[] createPointViews() {
            // Counts calls so the test can see that createPointView uses this hook.
            pointViewLists++;
            return new View[] {new View(activity)};
        }
    }

    @Test
    public void observerCallsBackOnDrawsAndLayoutsUntilPausedAndAgainOnResume() {
        ActivityObserver observer = new ActivityObserver(activity);
        // Counts each draw; the callback always returns true.
        observer.setDrawCallback(() -> ++draws > 0);
        observer.setGlobalLayoutCallback(() -> layouts++);
        observer.onAttachedToWindow();
        observer.resume();
        // Resuming twice still counts one draw and one layout per dispatch below.
        observer.resume();
        ViewTreeObserver tree = ActivityUtils.getRootView(activity).getViewTreeObserver();
        tree.dispatchOnDraw();
        tree.dispatchOnGlobalLayout();
        assertEquals(1, draws);
        assertEquals(1, layouts);

        // While paused, neither event reaches the callbacks.
        observer.pause();
        tree.dispatchOnDraw();
        tree.dispatchOnGlobalLayout();
        assertEquals(1, draws);
        assertEquals(1, layouts);

        // Resuming again restores both callbacks.
        observer.resume();
        tree.dispatchOnDraw();
        tree.dispatchOnGlobalLayout();
        assertEquals(2, draws);
        assertEquals(2, layouts);
    }

    @Test
    public void engineHandsOutTheBitmapProviderAndItsViews() {
        AppEngine engine = new AppEngine();
        // Until a provider is set, the context's provider gives a null bitmap.
        assertNull(engine.createOdaContext().getBitmapProvider().getBitmap());
        final Bitmap screen = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Contexts made after this hand out the provider's own bitmap object.
        engine.setBitmapProvider(() -> screen);
        assertSame(screen, engine.createOdaContext().getBitmapProvider().getBitmap());

        assertTrue(engine.createPaintView() instanceof PenPathPaintView);
        assertTrue(engine.createPointView() instanceof PointView);
        // createPointViews was called once, by createPointView.
        assertEquals(1, pointViewLists);
        engine.attachPointView(new FrameLayout(activity));
        engine.detachPointView();
    }

    @Test
    public void paintViewIsAttachedOnceAndDrawsTheEnginesCanvas() {
        final int[] canvasDraws = new int[1];
        AppEngine engine = new AppEngine() {
            @Override
            protected IPaintViewCanvas createPaintViewCanvas() {
                return canvas -> canvasDraws[0]++;
            }
        };
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        engine.attachPaintView(parent);
        // A second attach adds no second child.
        engine.attachPaintView(parent);
        assertEquals(1, parent.getChildCount());
        PaintView paintView = (PaintView) parent.getChildAt(0);
        // The paint view takes the parent's width.
        assertEquals(parent.getWidth(), paintView.getWidth());

        // Drawing the paint view draws the engine's canvas once.
        paintView.draw(new Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertEquals(1, canvasDraws[0]);
        // drawn again every 2 ms while attached
        shadowOf(paintView).clearWasInvalidated();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2));
        assertTrue(shadowOf(paintView).wasInvalidated());

        engine.detachPaintView();
        assertEquals(0, parent.getChildCount());
        shadowOf(paintView).clearWasInvalidated();
        // After detach, 10 ms pass (five 2 ms intervals) without another invalidation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertFalse(shadowOf(paintView).wasInvalidated());
    }
}
