/*
 * Displays one padded TextView titled 意见反馈 as the whole screen, built in code with no layout
 * resource, data loading or click handling.
 */
package com.valbevan.rebate.activity.setting;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class FeedBackActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv = new TextView(this);
        tv.setText("意见反馈");
        tv.setTextColor(0xFF333333);
        tv.setPadding(40, 60, 40, 40);
        setContentView(tv);
    }
}
