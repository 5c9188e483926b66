/*
 * Forwards a click to onNoDoubleClick only when more than 1000 ms have passed since the last
 * forwarded one.
 */
package com.valbevan.rebate.custom.listener;

import android.view.View;

/** Ignores a second tap within 1000 ms. */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    /**
     * Starts at 0, so the first click always passes.
     */
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime > 1000) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
