package com.ucweb.union.ads;

public class NativeAdAssets {
    /**
     * An image of a native ad; width and height are 0 when the size is unknown.
     */
    public static class Image {
        public final String url;
        public final int width;
        public final int height;

        public Image(String url) {
            // A url-only image reports 0 x 0. Check the size before using it for a layout ratio.
            this(url, 0, 0);
        }

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }
    }
}
