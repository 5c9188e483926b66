/*
 * Shows login state from the islogin and usercode preferences that RebateApplication.login writes,
 * with buttons to LoginActivity and SettingActivity. refresh runs on every onResume and whenever
 * the fragment is shown again after being hidden. A login finished on another screen therefore
 * shows on return, and the login button is hidden once logged in.
 */
package com.valbevan.rebate.fragment.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbevan.rebate.R;
import com.valbevan.rebate.activity.LoginActivity;
import com.valbevan.rebate.activity.setting.SettingActivity;
import com.valbevan.rebate.base.BaseFragment;
import com.valbevan.rebate.helper.SPUtils;

/**
 * 我的: login state, the way to LoginActivity (flag 21) and to SettingActivity.
 */
public class MemberFragment extends BaseFragment {
    private TextView tvState;
    private View btnLogin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_member, container, false);
        tvState = view.findViewById(R.id.tv_member_state);
        btnLogin = view.findViewById(R.id.btn_member_login);
        btnLogin.setOnClickListener(v -> startActivity(new Intent(getActivity(), LoginActivity.class).putExtra("flag", 21)));
        view.findViewById(R.id.tv_member_setting).setOnClickListener(v -> startActivity(new Intent(getActivity(), SettingActivity.class)));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) refresh();
    }

    private void refresh() {
        // Skips calls made before onCreateView has bound the views, which would otherwise throw
        // NullPointerException on tvState.
        if (tvState == null) return;
        boolean login = SPUtils.getBooleanData("islogin");
        // E.g. usercode "1024" shows as "已登录 1024"; logged out shows "未登录".
        tvState.setText(login ? "已登录 " + SPUtils.getStringData("usercode") : "未登录");
        btnLogin.setVisibility(login ? View.GONE : View.VISIBLE);
    }
}
