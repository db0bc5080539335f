package com.ucweb.union.util.view;

import com.ucweb.union.base.service.ServiceLocator;
import com.ucweb.union.c.display.ScreenInfo;

public final class DimensionUtils {
    /**
     * dp times the display density, rounded.
     */
    public static int dpToPx(float dp) {
        // Example: 10 dp at density 2.75 gives 27.5, rounded to 28 px.
        return Math.round(dp * ServiceLocator.get(ScreenInfo.class).density);
    }

    /**
     * value times scale, rounded; the density is not applied again.
     */
    public static int scaledDpToPx(float value, float scale) {
        return Math.round(value * scale);
    }
}
