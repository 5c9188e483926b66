/*
 * Builds a progress dialog in code rather than from a layout: a horizontal row holding a spinner
 * and a message, on white with 16dp padding.
 */
package com.valbevan.rebate.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A spinner with a message. */
public class ViewProgressDialog extends Dialog {

    public ViewProgressDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16dp to pixels by screen density; for example, 16 × 2.0 = 32 px on a density-2
        // screen.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);
        root.addView(new ProgressBar(context));
        TextView tv = new TextView(context);
        tv.setText(message);
        tv.setTextColor(0xFF333333);
        // Left padding only, so the gap sits between the spinner and the text.
        tv.setPadding(pad, 0, 0, 0);
        root.addView(tv);
        setContentView(root);
        // Outside touches do not close it, but setCancelable keeps its default, so the back key
        // still cancels it.
        setCanceledOnTouchOutside(false);
    }
}
