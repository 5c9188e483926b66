/*
 * Builds a confirm dialog from the dialog_view layout. The constructor sets the content and
 * whether the dialog can be cancelled, and the setters fill in the title, the text and the two
 * buttons. When it is not cancelable, back presses and outside touches are ignored, the left
 * button is hidden, and button clicks run their listener without dismissing, so the caller must
 * close it.
 */
package com.valbevan.rebate.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valbevan.rebate.R;

/** Title, content and one or two buttons; hasLeftAndCancelable=false makes a forced dialog. */
public class ViewDialog extends Dialog {
    private final boolean cancelable;
    private final TextView tvTitle;
    private final TextView tvContent;

    public ViewDialog(Context context, boolean hasLeftAndCancelable, String content) {
        super(context, R.style.Translucent_NoTitle);
        cancelable = hasLeftAndCancelable;
        // The title feature must be requested before setContentView; the platform throws if
        // content is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_view);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        tvTitle = findViewById(R.id.tv_dialog_title);
        tvContent = findViewById(R.id.tv_dialog_content);
        tvContent.setText(content);
        // The left button stays hidden even if setLeftBtnListener is called later, because bind
        // only sets its text and listener.
        findViewById(R.id.btn_dialog_left).setVisibility(cancelable ? View.VISIBLE : View.GONE);
    }

    public void setCustomerTitle(String title) {
        tvTitle.setText(title);
    }

    public void setContentText(String content) {
        tvContent.setText(content);
    }

    public void setLeftBtnListener(int strRes, View.OnClickListener listener) {
        bind(R.id.btn_dialog_left, strRes, listener);
    }

    public void setRightBtnListener(int strRes, View.OnClickListener listener) {
        bind(R.id.btn_dialog_right, strRes, listener);
    }

    /**
     * Used by both button setters; the click runs the caller's listener first, then applies the
     * dismiss rule.
     */
    private void bind(int id, int strRes, View.OnClickListener listener) {
        Button btn = findViewById(id);
        btn.setText(strRes);
        btn.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            // A forced dialog stays open after a click, so the listener alone decides what happens
            // next.
            if (cancelable) {
                dismiss();
            }
        });
    }
}
