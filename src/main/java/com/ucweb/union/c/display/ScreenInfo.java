/*
 * Gathers screen facts for the SDK: density and orientation are read once at construction, while
 * the pixel size is read lazily on the first getShortSide or getLongSide call and cached. That
 * step also picks a horizontal dpi by testing densityDpi, xdpi and ydpi against Android's standard
 * density buckets.
 */
package com.ucweb.union.c.display;

import android.graphics.Point;
import android.util.DisplayMetrics;

import com.ucweb.union.ads.SdkContext;
import com.ucweb.union.filecache.ReportBase;

public class ScreenInfo extends ReportBase {
    private static final int[] DENSITY_BUCKETS = new int[]{DisplayMetrics.DENSITY_LOW, DisplayMetrics.DENSITY_MEDIUM, DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_XXHIGH};
    /**
     * Tolerance for the bucket at the same index; a value is near a bucket only when strictly
     * inside it, so 300 is near 320 (off by 20, under 40).
     */
    private static final int[] DENSITY_TOLERANCES = new int[]{10, 20, 40, 40, 60};
    public final float density;
    private final DisplayMetrics metrics;
    public int orientation;
    private Point screenSize;

    protected ScreenInfo() {
        metrics = SdkContext.appContext.getResources().getDisplayMetrics();
        density = this.metrics.density;
        int densityDpi = this.metrics.densityDpi;
        // Orientation comes from the SDK config, not from the display metrics.
        this.orientation = SdkContext.config().orientation;
    }

    private static boolean isNearStandardDensity(float density) {
        boolean isNearStandardDensity = false;

        for (int i = 0; i < 5; ++i) {
            // Example: 200 misses 160 (off by 40, tolerance 20) and 240 (off by 40, not under 40),
            // so it is near no bucket.
            if (Math.abs(density - (float) DENSITY_BUCKETS[i]) < (float) DENSITY_TOLERANCES[i]) {
                isNearStandardDensity = true;
                break;
            }
        }

        return isNearStandardDensity;
    }

    private static boolean isOutOfStandardRange(float density) {
        // True below 120 or above 480, the lowest and highest buckets.
        return density < (float) DENSITY_BUCKETS[0] || density > (float) DENSITY_BUCKETS[4];
    }

    private void updateScreenSize() {
        if (this.screenSize == null) {
            Point point = new Point();
            // A new Point starts at (0, 0), so the size always comes from widthPixels and
            // heightPixels.
            if (!((point.x > 0) && (point.y > 0))) {
                DisplayMetrics displayMetrics = SdkContext.appContext.getResources().getDisplayMetrics();
                point.x = displayMetrics.widthPixels;
                point.y = displayMetrics.heightPixels;
            }
            this.screenSize = point;

            DisplayMetrics displayMetrics = SdkContext.appContext.getResources().getDisplayMetrics();
            float dpi = displayMetrics.densityDpi;
            float xDpi = displayMetrics.xdpi;
            float yDpi = displayMetrics.ydpi;

            boolean xDpiNear = isNearStandardDensity(xDpi);
            boolean yDpiNear = isNearStandardDensity(yDpi);

            if (isNearStandardDensity(dpi)) {
                // With a standard densityDpi and xdpi within 20 of ydpi, xdpi is kept unless it is
                // near a bucket or out of range; then a non-standard in-range ydpi wins, else
                // densityDpi. Example: 320, 320, 330 gives 320 from densityDpi, since 330 is also
                // near 320.
                if (Math.abs(xDpi - yDpi) < 20.0F) {
                    if (xDpiNear || isOutOfStandardRange(xDpi)) {
                        if (!yDpiNear && !isOutOfStandardRange(yDpi)) {
                            xDpi = yDpi;
                        } else {
                            xDpi = dpi;
                        }
                    }
                } else {
                    xDpi = dpi;
                }
            } else if (!xDpiNear) {
                if (yDpiNear) {
                    xDpi = yDpi;
                } else {
                    xDpi = dpi;
                }
            }

            // Diagonal size in inches; the result is not used.
            double width = screenSize.x / xDpi;
            double height = screenSize.y / xDpi;
            Math.sqrt(width * width + height * height);
        }
    }

    public final int getShortSide() {
        this.updateScreenSize();
        // Taking min and max makes the answer independent of which side the cached size reported
        // as width.
        return Math.min(this.screenSize.x, this.screenSize.y);
    }

    public final int getLongSide() {
        this.updateScreenSize();
        return Math.max(this.screenSize.x, this.screenSize.y);
    }
}
