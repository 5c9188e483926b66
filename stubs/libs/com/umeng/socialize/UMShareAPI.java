// Stand-in for Umeng's share service (not served): get, release and onActivityResult do nothing.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) { return INSTANCE; }

    public void release() {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
