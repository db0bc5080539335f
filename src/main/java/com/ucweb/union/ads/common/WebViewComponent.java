/*
 * Wraps an HTML creative in a page whose head holds the given style markup and loads it into a new
 * WebView on the application context. A Bridge installed as the WebView's client reports the load
 * result back to the creative's callback and passes link navigation to HtmlCreative as a click.
 */
package com.ucweb.union.ads.common;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ucweb.union.ads.AdError;
import com.ucweb.union.ads.SdkContext;
import com.ucweb.union.ads.union.creative.HtmlCreative;

/**
 * A WebView showing an HTML creative inside the page the creative styles target.
 */
public class WebViewComponent {
    public WebView webView;

    public static WebViewComponent create(String html, Bridge bridge, String style) {
        WebViewComponent component = new WebViewComponent();
        component.webView = new WebView(SdkContext.appContext);
        component.webView.setWebViewClient(bridge);
        // The fixed body and div ids give the style markup stable targets; the creative's HTML
        // goes inside the div unchanged.
        String page = "<html><head>" + style + "</head><body id=\"main_body\"><div id=\"union_ads_unique_div\">"
                + html + "</div></body></html>";
        // The page comes from this string and is not fetched; base and history URLs are null.
        component.webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
        return component;
    }

    /**
     * Tells the creative's callback once whether the page loaded, and marks a click when the page
     * navigates to a link.
     */
    public static class Bridge extends WebViewClient {
        private final HtmlCreative creative;
        /**
         * Set by whichever load callback comes first, so onAdLoaded and onAdFailed are never both
         * called and neither is called twice.
         */
        private boolean answered;

        public Bridge(HtmlCreative creative) {
            this.creative = creative;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!answered) {
                answered = true;
                creative.callback.onAdLoaded();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (!answered) {
                answered = true;
                creative.callback.onAdFailed(new AdError(1000, "Html load fail"));
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A true result from markClicked stops the WebView from loading the URL itself.
            return HtmlCreative.markClicked(creative);
        }
    }
}
