/*
 * Displays one padded TextView titled 我的订单 as the whole screen, built in code with no layout
 * resource, data loading or click handling.
 */
package com.valbevan.rebate.activity.order;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class MyOrderActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv = new TextView(this);
        tv.setText("我的订单");
        tv.setTextColor(0xFF333333);
        tv.setPadding(40, 60, 40, 40);
        setContentView(tv);
    }
}
