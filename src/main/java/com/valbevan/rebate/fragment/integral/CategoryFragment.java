/*
 * Returns a single centred 分类 title on a white background as the fragment's whole view, built in
 * code with no layout or data.
 */
package com.valbevan.rebate.fragment.integral;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbevan.rebate.base.BaseFragment;

/**
 * 分类 tab, in its plainest form.
 */
public class CategoryFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView tv = new TextView(getContext());
        tv.setText("分类");
        tv.setTextColor(0xFF333333);
        tv.setTextSize(18);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        // The 40 px top padding is in raw pixels, not scaled by screen density.
        tv.setPadding(0, 40, 0, 0);
        tv.setBackgroundColor(0xFFFFFFFF);
        return tv;
    }
}
