/*
 * Each call starts its own daemon thread that fetches the URL with HttpURLConnection and decodes
 * the body into a bitmap. It then posts one callback to a handler on the main looper: onSuccess
 * with a BitmapDrawable, or onFail. No state is shared between calls.
 */
package com.ucweb.union.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image off the main thread and answers once on the main thread.
 */
public final class ImageDownloader {
    public interface Delegate {
        void onSuccess(Drawable drawable);

        void onFail();
    }

    private ImageDownloader() {
    }

    public static void downloadImage(final String url, final Delegate delegate) {
        // Created on the caller's thread but bound to the main looper, so the delegate runs on the
        // UI thread whichever thread called.
        final Handler main = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        InputStream in = conn.getInputStream();
                        // decodeStream gives null for data it cannot decode, which then takes the
                        // same onFail path as a network error.
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    } finally {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            delegate.onFail();
                        } else {
                            // Building the drawable with the application's resources gives it the
                            // app's display density.
                            delegate.onSuccess(new BitmapDrawable(SdkContext.appContext.getResources(), result));
                        }
                    }
                });
            }
        }, "ImageDownloader");
        thread.setDaemon(true);
        thread.start();
    }
}
