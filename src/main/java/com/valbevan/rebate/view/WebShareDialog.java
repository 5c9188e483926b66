/*
 * Shows dialogs that let the user share a web page to WeChat, either to a chat or to the timeline.
 * The share and invite dialogs use one static slot and the poster dialog another; each show call
 * first dismisses whatever is held in its slot. Inputs come from a bean or from a JSON string read
 * by fields. build lays out an optional image, the non-empty texts and two buttons. Each button
 * sends a webpage request through shareToWx and then closes the dialog.
 */
package com.valbevan.rebate.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valbevan.rebate.javabean.app.GetAppShareContentBean;

import org.json.JSONObject;

/** Share, invite and poster dialogs of the web view; each shares a web page to WeChat. */
public class WebShareDialog {
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Holds either the share or the invite dialog, so showing one dismisses the other.
     */
    private static Dialog shareDialog;
    /**
     * Holds the poster dialog, separate from the share slot.
     */
    private static Dialog posterDialog;

    public static void showShareDialog(Activity activity, GetAppShareContentBean.ResultBean bean) {
        hideShareDialog();
        shareDialog = build(activity, null, bean.getTitle(), bean.getDes(), bean.getUrl());
    }

    /** Also closes an invite dialog. */
    public static void hideShareDialog() {
        shareDialog = hide(shareDialog);
    }

    public static void showInviteDialog(Activity activity, String json) {
        hideShareDialog();
        String[] v = fields(json, "title", "content", "url");
        // If the JSON gave no title, content or url, or did not parse, the raw text is shown as
        // the description; for example, plain text "hi" yields description "hi" with an empty url.
        if (TextUtils.isEmpty(v[0] + v[1] + v[2])) {
            v[1] = json;
        }
        shareDialog = build(activity, null, v[0], v[1], v[2]);
    }

    public static void showCommonPosterDialog(Activity activity, String json) {
        hidePosterDialog();
        String[] v = fields(json, "title", "img", "url");
        if (TextUtils.isEmpty(v[0] + v[1] + v[2])) {
            v[0] = json;
        }
        Bitmap img = null;
        // Only a data URI containing a comma is decoded; any other img value stays plain text.
        if (v[1].startsWith("data:") && v[1].contains(",")) {
            // The Base64 payload starts after the first comma, which skips the media-type header;
            // decodeByteArray gives null for bytes that are not an image.
            byte[] bytes = Base64.decode(v[1].substring(v[1].indexOf(',') + 1), Base64.DEFAULT);
            img = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        // The poster has no description. When there is no url and no decoded image, the img text
        // is used as the shared link instead.
        posterDialog = build(activity, img, v[0], null, v[2].isEmpty() && img == null ? v[1] : v[2]);
    }

    public static void hidePosterDialog() {
        posterDialog = hide(posterDialog);
    }

    /**
     * Always returns null so that callers can clear their slot in the same assignment.
     */
    private static Dialog hide(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        return null;
    }

    /** The optString values of the keys ("" when absent or not JSON). */
    private static String[] fields(String json, String... keys) {
        String[] values = new String[keys.length];
        JSONObject o = null;
        try {
            o = new JSONObject(json);
        } catch (Exception ignored) {
        }
        for (int i = 0; i < keys.length; i++) {
            // optString gives "" for a missing key and the string form of other values, so a
            // number 5 becomes "5".
            values[i] = o == null ? "" : o.optString(keys[i]);
        }
        return values;
    }

    /**
     * Shows the dialog at once and returns it. The title is bold 17sp dark grey, the description
     * and url are 14sp lighter grey, and null or empty texts are skipped.
     */
    private static Dialog build(Activity activity, Bitmap image, String title, String desc, String url) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);
        if (image != null) {
            ImageView iv = new ImageView(activity);
            iv.setAdjustViewBounds(true);
            // Caps the image at half the screen height; setAdjustViewBounds keeps its aspect ratio
            // when it is scaled down.
            iv.setMaxHeight(activity.getResources().getDisplayMetrics().heightPixels / 2);
            iv.setImageBitmap(image);
            root.addView(iv);
        }
        String[] texts = {title, desc, url};
        for (int i = 0; i < texts.length; i++) {
            if (TextUtils.isEmpty(texts[i])) {
                continue;
            }
            TextView tv = new TextView(activity);
            tv.setText(texts[i]);
            tv.setTextColor(i == 0 ? 0xFF333333 : 0xFF666666);
            tv.setTextSize(i == 0 ? 17 : 14);
            tv.setTypeface(null, i == 0 ? Typeface.BOLD : Typeface.NORMAL);
            tv.setMaxLines(6);
            tv.setPadding(0, 0, 0, pad / 2);
            root.addView(tv);
        }
        // Labels line up by index with the chat and timeline scenes below.
        String[] labels = {"分享到微信好友", "分享到朋友圈"};
        int[] scenes = {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline};
        for (int i = 0; i < labels.length; i++) {
            // Copied into a per-iteration local because the lambda cannot capture the changing
            // loop index.
            int scene = scenes[i];
            Button btn = new Button(activity);
            btn.setText(labels[i]);
            btn.setOnClickListener(v -> {
                shareToWx(activity, title, desc, url, scene);
                // Closes right after sending; the static slot keeps pointing at this dialog until
                // the next hide or show.
                dialog.dismiss();
            });
            root.addView(btn);
        }
        dialog.setContentView(root);
        dialog.show();
        return dialog;
    }

    private static void shareToWx(Activity activity, String title, String desc, String url, int scene) {
        // A fresh API object is made for each click, with signature checking turned off.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WX_APP_ID, false);
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
        msg.title = title;
        msg.description = desc;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is built from the current millisecond count, so requests sent at
        // different times get distinct ids.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }
}
