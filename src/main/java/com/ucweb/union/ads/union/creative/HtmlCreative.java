/*
 * Renders an HTML ad in a WebViewComponent and wraps it in a clickable frame sized by the ad
 * style. The constructor picks a CSS snippet for style 1 or 2 and builds the web view. When the
 * HTML is empty it reports failure instead and leaves the web view null. getView builds the frame
 * once, and its click listener forwards to the callback only after markClicked has set the clicked
 * flag. release detaches and destroys the web view.
 */
package com.ucweb.union.ads.union.creative;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ucweb.union.ads.AdError;
import com.ucweb.union.ads.SdkContext;
import com.ucweb.union.ads.common.WebViewComponent;
import com.ucweb.union.ads.union.ui.ClickableParentFrameLayout;
import com.ucweb.union.base.util.StringUtil;
import com.ucweb.union.util.view.DimensionUtils;
import com.ucweb.union.util.view.LayoutUtils;

import java.util.Vector;

public class HtmlCreative extends Creative {
    private static final String TAG=HtmlCreative.class.getSimpleName();
    private FrameLayout container = null;
    private boolean clicked = false;
    private Vector<String> messages = new Vector();
    private final WebViewComponent.Bridge listener = new WebViewComponent.Bridge(this);
    private WebViewComponent webView;

    public HtmlCreative(AdData adData, CreativeCallback callback) {
        super(adData, callback);
        String htmlContent = adData.getHtmlContent();
        if (StringUtil.isEmpty(htmlContent)) {
            callback.onAdFailed(new AdError(1002, "No html content!"));
            return;
        }
        String style;
        // Style 1 removes body margins and centres text; style 2 centres the element with id
        // union_ads_unique_div inside the body; other styles add no CSS.
        switch (adData.getAdStyle()) {
            case 1:
                style = "<style> #main_body { margin: 0px 0px 0px 0px; text-align:center } </style>";
                break;
            case 2:
                style = "<style> #main_body { position: relative; } #union_ads_unique_div { position:absolute; top: 50%; left: 50%; transform: translate(-50%, -50%); -webkit-transform: translate(-50%, -50%);} </style>";
                break;
            default:
                style = "";
                break;
        }
        this.webView = WebViewComponent.create(htmlContent, listener, style);
    }

    @Override
    public final View getView() {
        // Null here means the constructor found no HTML content.
        if (this.webView == null) {
            return null;
        }
        if (this.container == null) {
            this.container = new ClickableParentFrameLayout(SdkContext.appContext);
            this.container.addView(this.webView.webView);
        }
        // A fresh listener replaces the previous one on every call.
        this.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Taps are ignored until markClicked has flagged this creative.
                if (clicked) {
                    HtmlCreative.this.callback.onAdClicked();
                }
            }
        });
        switch (adData.getAdStyle()) {
            case 1:
                // The banner frame is built once around the container and returned on each call.
                if (this.container.getParent() == null) {
                    // The frame holds the container at a fixed 320 by 60 dp, pinned to the top and
                    // centred horizontally.
                    FrameLayout parent = new FrameLayout(SdkContext.appContext);
                    parent.addView(this.container, new FrameLayout.LayoutParams(DimensionUtils.dpToPx(320.0f), DimensionUtils.dpToPx(60.0f), Gravity.TOP | Gravity.CENTER_HORIZONTAL));
                }
                return (View) this.container.getParent();
            case 2:
                // Style 2 sizes the container itself to 330 by 500 dp, centred, and returns it
                // without an extra frame.
                LayoutUtils.applyLayoutParams(this.container, DimensionUtils.dpToPx(330.0f), DimensionUtils.dpToPx(500.0f), Gravity.CENTER);
                break;
        }
        return this.container;
    }

    @Override
    public final void release() {
        super.release();
        if (this.webView != null) {
            WebViewComponent component = this.webView;
            // Detaches the WebView from its frame, then destroys it; errors from destroy are ignored.
            if (this.container != null) {
                this.container.removeView(component.webView);
            }
            // If the WebView still has another parent after removal, it is left undestroyed.
            if (component.webView.getParent() == null) {
                try {
                    component.webView.destroy();
                } catch (Throwable th) {
                }
            }
        }
    }

    public static int roundToNearestTen(int i) {
        // Rounds half up to a multiple of ten: 23 has remainder 3, giving 23 - 3 = 20; 27 has
        // remainder 7, giving 27 + 10 - 7 = 30; 25 rounds to 30.
        return ((i % 10 < 5 ? 0 : 10) + i) - (i % 10);
    }

    public static String getTag() {
        return TAG;
    }

    // Static accessors for code outside this class.
    public static Vector getMessages(HtmlCreative creative) {
        // Returns the creative's own vector, so changes made by callers are seen here.
        return creative.messages;
    }

    public static boolean markClicked(HtmlCreative creative) {
        // Always returns true after setting the flag that enables click forwarding in getView.
        creative.clicked = true;
        return true;
    }
}
