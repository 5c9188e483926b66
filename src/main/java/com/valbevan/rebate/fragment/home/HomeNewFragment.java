/*
 * Lists stores as tappable text rows built from a JSON array in a sticky DataEvent. The fragment
 * subscribes only between onStart and onStop. Because the subscription is sticky, the last posted
 * event arrives on the main thread right after each registration. Tapping a row opens
 * StoresWebviewActivity when logged in, otherwise LoginActivity with flag 26, passing the store's
 * fields as extras either way.
 */
package com.valbevan.rebate.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbevan.rebate.R;
import com.valbevan.rebate.activity.LoginActivity;
import com.valbevan.rebate.activity.StoresWebviewActivity;
import com.valbevan.rebate.base.BaseFragment;
import com.valbevan.rebate.event.DataEvent;
import com.valbevan.rebate.helper.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页: the store list that MainActivity posts as a sticky DataEvent.
 */
public class HomeNewFragment extends BaseFragment {
    /**
     * JSON keys copied, under the same names, as string extras of the launched activity.
     */
    private static final String[] EXTRAS = {"url", "name", "webId", "logo", "rebateDescribe"};
    private LinearLayout llStores;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_new, container, false);
        llStores = view.findViewById(R.id.ll_home_stores);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDataEvent(DataEvent event) {
        // Clearing first makes the sticky re-delivery on each onStart replace the rows instead of
        // doubling them.
        llStores.removeAllViews();
        try {
            JSONArray stores = new JSONArray(event.getData());
            for (int i = 0; i < stores.length(); i++) {
                addStore(stores.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addStore(JSONObject store) {
        TextView tv = new TextView(getContext());
        // A missing or JSON-null rebateDescribe gives "", so the row shows only the name.
        String desc = store.isNull("rebateDescribe") ? "" : store.optString("rebateDescribe");
        tv.setText(desc.isEmpty() ? store.optString("name") : store.optString("name") + "\n" + desc);
        tv.setTextColor(0xFF333333);
        tv.setTextSize(15);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setOnClickListener(v -> openStore(store));
        llStores.addView(tv);
    }

    private void openStore(JSONObject store) {
        boolean login = SPUtils.getBooleanData("islogin");
        Intent intent = new Intent(getActivity(), login ? StoresWebviewActivity.class : LoginActivity.class);
        if (!login) intent.putExtra("flag", 26);
        // optString yields "" for a missing key, so every extra is set even when the store lacks
        // it.
        for (String key : EXTRAS) intent.putExtra(key, store.optString(key));
        startActivity(intent);
    }
}
