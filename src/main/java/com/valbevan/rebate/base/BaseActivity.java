/*
 * Base for activities that build their screen through fixed abstract hooks and can show a bar
 * warning that the network is lost. onCreate runs setContentView and adds the hidden bar. It then
 * calls findViewById, getIntentData, setViewData and setClickEvent in that order, and registers
 * with EventBus. mBaseHandler runs on the main looper, so the bar is only ever touched on the main
 * thread. onDestroy clears queued messages and unregisters.
 */
package com.valbevan.rebate.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valbevan.rebate.view.ViewProgressDialog;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends AppCompatActivity {

    protected Activity mActivity;
    protected ViewProgressDialog mProgressDialog;
    private TextView mHintBar;

    // 111: show the "network lost" hint bar; 222: hide it.
    protected Handler mBaseHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 111) {
                showHintBar(true);
            } else if (msg.what == 222) {
                showHintBar(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView();
        // Placed after the subclass's setContentView hook so the bar is added once the layout is
        // in place; it starts hidden.
        showHintBar(false);
        findViewById();
        getIntentData(getIntent());
        setViewData();
        setClickEvent();
        // Checking first avoids the exception EventBus throws when the same subscriber registers
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Creates the bar once and re-attaches it at the top of the content frame whenever it has lost
     * its parent, then toggles visibility; bringToFront keeps a shown bar above views added later.
     */
    private void showHintBar(boolean show) {
        if (mHintBar == null) {
            mHintBar = new TextView(this);
            mHintBar.setText("网络连接已断开，请检查网络设置");
            mHintBar.setTextColor(Color.WHITE);
            mHintBar.setBackgroundColor(Color.parseColor("#E6F25A5A"));
            mHintBar.setGravity(Gravity.CENTER);
            // 10 dp in pixels, e.g. 25 at density 2.5.
            int pad = (int) (10 * getResources().getDisplayMetrics().density);
            mHintBar.setPadding(pad, pad, pad, pad);
        }
        if (mHintBar.getParent() == null) {
            FrameLayout content = findViewById(android.R.id.content);
            content.addView(mHintBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        mHintBar.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            mHintBar.bringToFront();
        }
    }

    public abstract void setContentView();

    public abstract void findViewById();

    public abstract void setViewData();

    public abstract void setClickEvent();

    public abstract void getIntentData(Intent intent);

    public abstract boolean handleExtra(Bundle bundle);

    public View find(int id) {
        return findViewById(id);
    }

    public void dissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    protected void keyBackExitApp(boolean exitApp) {
        if (exitApp) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued messages keeps a pending 111 or 222 from reaching the bar of a destroyed
        // activity.
        mBaseHandler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
