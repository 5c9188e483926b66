/*
 * Static helpers for the status bar's icon colour, for appending the saved user id to a URL, and
 * for a substring test that tolerates null.
 */
package com.valbevan.rebate.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.valbevan.rebate.base.SPData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ZMUtils {

    /** White status-bar text, for dark pages. */
    public static void setDarkStatus(Activity activity) {
        setStatusFlags(activity, false);
    }

    /** Dark status-bar text, for light pages. */
    public static void setLightStatus(Activity activity) {
        setStatusFlags(activity, true);
    }

    private static void setStatusFlags(Activity activity, boolean lightBar) {
        View decor = activity.getWindow().getDecorView();
        // Existing flags are kept and layout-fullscreen is always added, so content draws under
        // the status bar in both modes; only the light-bar bit changes.
        int flags = decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decor.setSystemUiVisibility(lightBar ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** Adds the logged-in user's id to the URL as "userId". */
    public static String setUserId(Context context, String url) throws UnsupportedEncodingException {
        String id = SPData.getUserID(context);
        if (url == null || TextUtils.isEmpty(id) || url.contains("userId=")) {
            return url;
        }
        // Example with id "7": "a?b=1" becomes "a?b=1&userId=7" and "a" becomes "a?userId=7".
        return url + (url.contains("?") ? "&" : "?") + "userId=" + URLEncoder.encode(id, "UTF-8");
    }

    public static boolean judgeContains(String str, String sub) {
        // Returns false instead of throwing when either argument is null.
        return str != null && sub != null && str.contains(sub);
    }
}
