package jp.co.telvezo.orkit.app;

import android.app.Activity;
import android.view.View;

/**
 * Activity helpers
 */
public class ActivityUtils {

    /**
     * @return the root view of the activity's window
     */
    public static View getRootView(Activity activity) {
        // Needs the activity's window; goes from the decor view up to its topmost parent.
        return activity.getWindow().getDecorView().getRootView();
    }
}
