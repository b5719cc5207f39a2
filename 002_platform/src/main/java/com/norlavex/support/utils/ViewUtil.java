package com.norlavex.support.utils;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * View helpers.
 */
public class ViewUtil {

    /** The activity's content frame, where floating views are added; null before it has a window. */
    public static FrameLayout getRoot(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        View content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        return content instanceof FrameLayout ? (FrameLayout) content : null;
    }
}
