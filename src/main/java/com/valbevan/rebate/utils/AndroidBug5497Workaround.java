/*
 * Watches every global layout of the activity's first content child. While more than a quarter of
 * the root height is hidden, it sets that child's height to the visible frame; otherwise it sets
 * it back to MATCH_PARENT.
 */
package com.valbevan.rebate.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Resizes the content view to the visible frame while the soft keyboard is shown. */
public class AndroidBug5497Workaround {

    private final View child;
    private int previousHeight;

    public static void assistActivity(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            // Nothing keeps the instance but the listener its constructor registers.
            new AndroidBug5497Workaround(content.getChildAt(0));
        }
    }

    private AndroidBug5497Workaround(View child) {
        this.child = child;
        child.getViewTreeObserver().addOnGlobalLayoutListener(this::resize);
    }

    private void resize() {
        Rect r = new Rect();
        child.getWindowVisibleDisplayFrame(r);
        int usable = r.bottom - r.top;
        int full = child.getRootView().getHeight();
        if (usable != previousHeight && full > 0 && child.getLayoutParams() != null) {
            // Root 2000, visible 1200: 800 > 500, so height 1200; visible 1900: 100 ≤ 500, so
            // MATCH_PARENT.
            child.getLayoutParams().height = full - usable > full / 4 ? usable : ViewGroup.LayoutParams.MATCH_PARENT;
            child.requestLayout();
            previousHeight = usable;
        }
    }
}
