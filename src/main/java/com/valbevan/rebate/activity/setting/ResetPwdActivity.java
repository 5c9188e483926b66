package com.valbevan.rebate.activity.setting;

import android.os.Bundle;

import com.valbevan.rebate.activity.ReandPassActivity;

/**
 * Resets the password by SMS: ReandPassActivity in its find mode, whatever type the caller passed.
 */
public class ResetPwdActivity extends ReandPassActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("type", "find");
        super.onCreate(savedInstanceState);
    }
}
