/*
 * Shows an image ad. The constructor creates an ImageView and forwards its taps to the callback as
 * clicks. It then downloads the image URL, reporting load on success and error 1000 on failure.
 * With no image URL it reports error 1002 and builds no view. getView returns the same ImageView,
 * and for style 2 sizes it to fit the screen.
 */
package com.ucweb.union.ads.union.creative;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.ucweb.union.ads.AdError;
import com.ucweb.union.ads.SdkContext;
import com.ucweb.union.ads.ImageDownloader;
import com.ucweb.union.base.service.ServiceLocator;
import com.ucweb.union.c.display.ScreenInfo;
import com.ucweb.union.util.view.DimensionUtils;
import com.ucweb.union.util.view.LayoutUtils;

public class ImageCreative extends Creative {
    private static final String TAG=ImageCreative.class.getSimpleName();
    private ImageView imageView;

    public ImageCreative(AdData adData, final CreativeCallback callback) {
        super(adData, callback);
        if (adData.getImageUrl() == null) {
            callback.onAdFailed(new AdError(1002, "No image"));
            return;
        }
        this.imageView = new ImageView(SdkContext.appContext);
        this.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                callback.onAdClicked();
            }
        });
        ImageDownloader.downloadImage(adData.getImageUrl(), new ImageDownloader.Delegate() {
            @Override
            public final void onSuccess(Drawable drawable) {
                imageView.setImageDrawable(drawable);
                callback.onAdLoaded();
            }

            @Override
            public final void onFail() {
                callback.onAdFailed(new AdError(1000, "Image download fail"));
            }
        });
    }

    @Override
    public final View getView() {
        switch (this.adData.getAdStyle()) {
            case 2:
                int shortSide = ServiceLocator.get(ScreenInfo.class).getShortSide();
                int longSide = ServiceLocator.get(ScreenInfo.class).getLongSide();
                ScreenInfo screenInfo = ServiceLocator.get(ScreenInfo.class);
                // Writes the configured orientation into the shared ScreenInfo, so other users of
                // that service see it too.
                screenInfo.orientation = SdkContext.config().orientation;
                // In landscape the two screen side values are swapped before fitting.
                if (screenInfo.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    longSide = ServiceLocator.get(ScreenInfo.class).getShortSide();
                    shortSide = ServiceLocator.get(ScreenInfo.class).getLongSide();
                }
                // The scale is the smaller of the two fits into 80% of the screen, which keeps the
                // 480:720 proportion: sides 1080 and 1920 give 864/480 = 1.8 and 1536/720 ≈ 2.13,
                // so 1.8 is used.
                float ratio = Math.min((float) (shortSide * 0.8) / 480.0f, (float) (longSide * 0.8) / 720.0f);
                Pair<Integer, Integer> size = Pair.create(Integer.valueOf(DimensionUtils.scaledDpToPx(480.0f, ratio)), Integer.valueOf(DimensionUtils.scaledDpToPx(720.0f, ratio)));
                LayoutUtils.applyLayoutParams(this.imageView, size.first, size.second, Gravity.CENTER);
                break;
        }
        // Styles other than 2 return the view with its layout params untouched.
        return this.imageView;
    }
}
