/*
 * Tests screen capture of an activity's windows. BitmapProviderFactory builds a provider that
 * draws the visible views into a bitmap at most once per given interval and reuses that bitmap in
 * between. It asks TextureViews for their own bitmap only when texture capture is turned on. The
 * ViewEnumeratorForArray classes walk a View[] that a ViewArrayAccessor reads by reflection. They
 * report each window through ICallback, plus TextureViews when asked.
 */
package jp.co.telvezo.orkit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.telvezo.oda.inapp.IBitmapProvider;
import jp.co.telvezo.orkit.app.ActivityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * These views count their onDraw calls, which shows which views a capture draws.
     */
    private final CountingView shown = new CountingView(activity);
    private final CountingView hidden = new CountingView(activity);
    private int textureBitmaps;

    static class CountingView extends View {
        int draws;

        CountingView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            draws++;
        }
    }

    private void showViews(View... views) {
        LinearLayout layout = new LinearLayout(activity);
        for (View view : views) {
            layout.addView(view, new LinearLayout.LayoutParams(100, 100));
        }
        // Set on every call, so the hidden view is laid out but never drawn by a capture.
        hidden.setVisibility(View.INVISIBLE);
        activity.setContentView(layout);
        // Runs the pending layout so the views have sizes before a capture.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void providerDrawsTheWindowsOncePerInterval() {
        showViews(shown, hidden);
        // On this Robolectric SDK the factory picks the KitKat enumerator.
        assertTrue(ViewEnumeratorFactory.create(activity) instanceof ViewEnumeratorKitkat);
        // 1000 is the redraw interval in milliseconds, as the clock step below shows.
        IBitmapProvider provider = BitmapProviderFactory.create(activity, 1000);
        assertEquals(BitmapProviderWrapper.class, provider.getClass());

        Bitmap bitmap = provider.getBitmap();
        View root = ActivityUtils.getRootView(activity);
        assertEquals(root.getWidth(), bitmap.getWidth());
        assertEquals(root.getHeight(), bitmap.getHeight());
        // The first call draws the visible view once and skips the invisible one.
        assertEquals(1, shown.draws);
        assertEquals(0, hidden.draws);

        // Inside the interval the same bitmap comes back, with no new draw.
        assertSame(bitmap, provider.getBitmap());
        assertEquals(1, shown.draws);
        // Once a whole interval has passed, the next call draws again.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        provider.getBitmap();
        assertEquals(2, shown.draws);
    }

    @Test
    public void textureViewsGiveTheirOwnBitmapWhenCaptureIsOn() {
        TextureView texture = new TextureView(activity) {
            @Override
            public Bitmap getBitmap() {
                textureBitmaps++;
                return Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            }
        };
        showViews(shown, hidden, texture);
        // Without the flag, the TextureView's own bitmap is not asked for; with it, the bitmap is
        // asked for once per capture.
        BitmapProviderFactory.create(activity, 0).getBitmap();
        assertEquals(0, textureBitmaps);
        BitmapProviderFactory.create(activity, 0, true).getBitmap();
        assertEquals(1, textureBitmaps);
        assertEquals(0, hidden.draws);
    }

    /** Holds a View[] as the platform did before KitKat. */
    static class Windows {
        /**
         * Read by reflection, as the platform's own field would be.
         */
        View[] views;
    }

    /**
     * Records each callback as a string and fails if enumerate returns false.
     */
    private static List<String> walk(ViewEnumerator enumerator) {
        final List<String> calls = new ArrayList<>();
        assertTrue(enumerator.enumerate(new ViewEnumerator.ICallback() {
            @Override public void onFindViewBegin(int numOfView) { calls.add("begin " + numOfView); }
            @Override public void onFindViewProgress(int pos, View view) { calls.add(pos + " " + view.getClass().getSimpleName()); }
            @Override public void onFindTextureViewProgress(View textureView) { calls.add("texture"); }
            @Override public void onFindViewEnd() { calls.add("end"); }
        }));
        return calls;
    }

    @Test
    public void arrayEnumeratorsWalkTheHeldViews() throws Exception {
        Windows windows = new Windows();
        LinearLayout withTexture = new LinearLayout(activity);
        withTexture.addView(new TextureView(activity));
        windows.views = new View[] {new View(activity), withTexture};
        Field field = Windows.class.getDeclaredField("views");
        field.setAccessible(true);
        // The accessor reads the views field of windows.
        ViewArrayAccessor accessor = new ViewArrayAccessor(windows, field, windows);

        ViewEnumeratorForArray enumerator = new ViewEnumeratorForArray(accessor);
        // There is one progress call per held view, and the TextureView nested in the LinearLayout
        // is reported only once texture capture is switched on.
        assertEquals(Arrays.asList("begin 2", "0 View", "1 LinearLayout", "end"), walk(enumerator));
        enumerator.setCapturingTextureView(true);
        assertEquals(Arrays.asList("begin 2", "0 View", "1 LinearLayout", "texture", "end"), walk(enumerator));
        // The capture package's enumerator does not report the TextureView by default either.
        assertEquals(Arrays.asList("begin 2", "0 View", "1 LinearLayout", "end"),
                walk(new jp.co.telvezo.orkit.capture.ViewEnumeratorForArray(accessor)));

        // With a null array, both enumerators report zero views and still succeed.
        windows.views = null;
        assertEquals(Arrays.asList("begin 0", "end"), walk(enumerator));
        assertEquals(Arrays.asList("begin 0", "end"), walk(new jp.co.telvezo.orkit.capture.ViewEnumeratorForArray(accessor)));
    }
}
