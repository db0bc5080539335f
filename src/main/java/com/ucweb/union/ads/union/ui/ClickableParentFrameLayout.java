package com.ucweb.union.ads.union.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A frame whose own click listener hears taps even though its WebView child consumes them.
 */
public class ClickableParentFrameLayout extends FrameLayout {
    public ClickableParentFrameLayout(Context context) {
        super(context);
    }

    /**
     * Clicks at the end of each tap, then still hands the event to the child.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_UP triggers the click, so one tap gives one click however many move events
        // came before it.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
        }
        // Runs after the click, so the child still gets the whole gesture.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Keeps taps no child takes, without a second click of its own.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
