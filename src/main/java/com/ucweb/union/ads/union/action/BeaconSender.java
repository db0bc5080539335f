package com.ucweb.union.ads.union.action;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Requests impression beacons off the main thread; answers are ignored.
 */
public final class BeaconSender {
    private BeaconSender() {
    }

    /**
     * A null list sends nothing.
     */
    public static void send(final List<String> urls) {
        // An empty list still starts a thread that does nothing.
        if (urls == null) {
            return;
        }
        // One thread requests all urls in list order. The list is read there, so changes made
        // after send show through.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        // Reading the response code makes the request happen. The body is never
                        // read.
                        conn.getResponseCode();
                        conn.disconnect();
                    } catch (Exception e) {
                        // ignored: a lost beacon is not retried
                    }
                }
            }
        }, "BeaconSender");
        // Daemon, so pending beacons do not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }
}
