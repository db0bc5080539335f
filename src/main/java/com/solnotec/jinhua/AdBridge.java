/*
 * Bridges the game script to two ad networks through static state on one Cocos2dxActivity: Tapjoy
 * placements for an offerwall and for rewarded videos, and an AdMob banner pinned to the bottom of
 * the screen. setContext must run first, because every other method posts work to that activity's
 * UI thread or hands it to an SDK. initOfferwall connects Tapjoy, and both showOfferwall and
 * showVideo build a fresh placement, request content only while Tapjoy reports a connection, and
 * show it from onContentReady. Video results go back to the script through
 * Helper.executeScriptHandler, and initBannerAd must create the banner before showBannerAd or
 * hideBannerAd have any effect.
 */
package com.solnotec.jinhua;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AdBridge {
    /**
     * Null until setContext runs, and every other method dereferences it.
     */
    static Cocos2dxActivity context;

    public static void setContext(Cocos2dxActivity activity) {
        context = activity;
    }

    /* TapJoy */
    static TJPlacement offerwallPlacement = null;
    /**
     * Replaced on each showVideo call, so it holds only the latest request's placement;
     * onPurchaseRequest reads this field rather than its own placement argument.
     */
    static TJPlacement videoPlacement = null;

    /**
     * Keeps the last callback ID given to showVideo; the listeners report to the cb captured by
     * each call instead.
     */
    static int videoCallbackId = 0;
    /**
     * Cleared by cancelVideo and set back to true by each showVideo, so a cancel only stops a
     * video whose content becomes ready after the cancel and before the next showVideo.
     */
    static boolean isVideoEnabled = true;

    public static void initOfferwall(String user_id) {

        Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
        // Passes the caller's user ID to Tapjoy as a connect option.
        connectFlags.put("TJC_OPTION_USER_ID", user_id);

        String tapjoySDKKey = "YOUR_TAPJOY_SDK_KEY";

        Tapjoy.setDebugEnabled(true);
        // The connection completes asynchronously; until it succeeds, showOfferwall and showVideo
        // see Tapjoy.isConnected as false and make no request.
        Tapjoy.connect(context, tapjoySDKKey, connectFlags, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                Log.v("connectToTapjoy", "init ok");
            }

            @Override
            public void onConnectFailure() {

            }
        });
    }

    public static void showOfferwall() {

        context.runOnUiThread(new Runnable() {
            public void run() {

                // A new placement is built on every call and stored in the shared field, replacing
                // any earlier one.
                offerwallPlacement = new TJPlacement(context, "adwallview", new TJPlacementListener() {
                    @Override
                    public void onRequestSuccess(TJPlacement placement) {
                        if (!placement.isContentAvailable()) {
                            // The notice appears only when FbBridge.luaListenerCallbackId is
                            // positive; otherwise an empty offerwall result produces just the log
                            // line.
                            if (FbBridge.luaListenerCallbackId > 0) {
                                // This callback may come on a thread without a running looper.
                                context.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(context, "No Offerwall content available", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                        Log.d("showAppAd", "onRequestSuccess");
                    }

                    @Override
                    public void onRequestFailure(TJPlacement placement, TJError error) {
                        Log.d("showAppAd", "onRequestFailure");
                    }

                    @Override
                    public void onContentReady(TJPlacement placement) {
                        Log.d("showAppAd", "onContentReady");
                        // The offerwall is shown as soon as it is ready, with no flag like the
                        // video's isVideoEnabled to hold it back.
                        placement.showContent();
                    }

                    @Override
                    public void onContentShow(TJPlacement placement) {
                        Log.d("showAppAd", "onContentShow");
                    }

                    @Override
                    public void onContentDismiss(TJPlacement placement) {
                        Log.d("showAppAd", "onContentDismiss");
                    }

                    @Override
                    public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
                        Log.d("showAppAd", "onPurchaseRequest");
                        if (offerwallPlacement.isContentReady()) {
                            offerwallPlacement.showContent();
                        }
                    }

                    @Override
                    public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId,
                                                int quantity) {
                        Log.d("showAppAd", "onRewardRequest");
                    }
                });

                if (Tapjoy.isConnected()) {
                    offerwallPlacement.requestContent();
                } else {
                    // Unlike showVideo, nothing is reported back to the script when Tapjoy is not
                    // connected.
                    Log.d("teen patti", "Tapjoy SDK must finish connecting before requesting content.");
                }
            }
        });
    }


    /**
     * Each request's results go to its own callback ID cb. The script receives "0" when the video is
     * dismissed and "1" on any failure or when no content is available.
     */
    public static void showVideo(String adname, final int cb) {
        videoCallbackId = cb;
        String placementName = "adVideoView";
        // An empty adname selects the default placement "adVideoView"; a null adname throws a
        // NullPointerException here.
        if (adname.length() > 0) {
            placementName = adname;
        }
        // Re-enables showing, so a cancelVideo from an earlier request does not block this one.
        isVideoEnabled = true;

        final String name = placementName;
        context.runOnUiThread(new Runnable() {
            public void run() {

                videoPlacement = new TJPlacement(context, name, new TJPlacementListener() {

                    @Override
                    public void onRequestSuccess(TJPlacement placement) {

                        if (!placement.isContentAvailable()) {
                            Log.v("", "No video content available");

                            // A request can succeed with no content; the script then gets "1" and
                            // nothing is shown.
                            Helper.executeScriptHandler(cb, "1", false);
                        }
                        Log.d("showAppAd", "onRequestSuccess");
                    }

                    @Override
                    public void onRequestFailure(TJPlacement placement, TJError error) {

                        Log.d("showAppAd", "onRequestFailure");

                        Helper.executeScriptHandler(cb, "1", false);
                    }

                    @Override
                    public void onContentReady(TJPlacement placement) {
                        Log.d("showAppAd", "onContentReady");

                        // If cancelVideo ran after the request, the ready video is left unshown
                        // and this path sends nothing to cb.
                        if (isVideoEnabled)
                            placement.showContent();
                    }

                    @Override
                    public void onContentShow(TJPlacement placement) {
                        Log.d("showAppAd", "onContentShow");
                    }

                    @Override
                    public void onContentDismiss(TJPlacement placement) {
                        Log.d("showAppAd", "onContentDismiss");

                        // Dismissal is the only path that sends "0"; onRewardRequest sends nothing
                        // to the script.
                        Helper.executeScriptHandler(cb, "0", false);
                    }

                    @Override
                    public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
                        Log.d("showAppAd", "onPurchaseRequest");
                        // Checks the shared field, so if a later showVideo replaced it, this looks
                        // at the newer placement.
                        if (videoPlacement.isContentReady()) {
                            videoPlacement.showContent();
                        } else {

                            Helper.executeScriptHandler(cb, "1", false);
                        }
                    }

                    @Override
                    public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId,
                                                int quantity) {
                        Log.d("showAppAd", "onRewardRequest");

                    }
                });

                if (Tapjoy.isConnected()) {

                    videoPlacement.requestContent();
                } else {
                    Log.d("teen patti", "Tapjoy SDK must finish connecting before requesting content.");

                    // Without a connection no request is made, and the script is told "1" right
                    // away on the UI thread.
                    Helper.executeScriptHandler(cb, "1", false);
                }
            }
        });
    }

    public static void cancelVideo() {
        isVideoEnabled = false;
    }


    /* Banner AD */

    static AdView mAdView = null;

    public static void showBannerAd(int rt, String type) {
        // mAdView is assigned only inside initBannerAd's posted runnable, so a call made before
        // that runnable has run does nothing.
        if (mAdView != null) {
            context.runOnUiThread(new Runnable() {
                public void run() {
                    // Each show starts a new ad request before making the banner visible.
                    mAdView.loadAd(new AdRequest.Builder().build());
                    mAdView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public static void initBannerAd() {
        if (mAdView == null) {
            context.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // create BannerAd
                        mAdView = new AdView(context);
                        mAdView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
                        mAdView.setAdSize(AdSize.BANNER);
                        mAdView.setAdListener(new AdListener() {
                        });

                        mAdView.loadAd(new AdRequest.Builder().build());

                        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Anchors the banner to the bottom of the activity's content frame, full
                        // width and its own height.
                        frameLayoutParams.gravity = Gravity.BOTTOM;
                        ViewGroup contentViewGroup = (ViewGroup) context.findViewById(android.R.id.content);
                        contentViewGroup.addView(mAdView, frameLayoutParams);
                        // Starts hidden even though an ad is already loading; showBannerAd makes
                        // it visible.
                        mAdView.setVisibility(View.GONE);

                    } catch (Exception ex) {
                        System.out.print(ex.getStackTrace());
                    }
                }
            });
        }
    }

    public static void hideBannerAd() {
        if (mAdView != null) {
            context.runOnUiThread(new Runnable() {
                public void run() {
                    mAdView.setVisibility(View.GONE);
                }
            });
        }
    }

}
