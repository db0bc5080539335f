/*
 * Sets FrameLayout params, whose gravity takes effect for a child of a FrameLayout.
 */
package com.ucweb.union.util.view;

import android.view.View;
import android.widget.FrameLayout;

public final class LayoutUtils {
    public static void applyLayoutParams(View view, int width, int height, int gravity) {
        view.setLayoutParams(new FrameLayout.LayoutParams(width, height, gravity));
    }
}
