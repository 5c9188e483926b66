/*
 * Passes the bitmap and context to ZXingUtils.saveImageToGallery, which takes them in reverse
 * order.
 */
package com.valbevan.rebate.util;

import android.content.Context;
import android.graphics.Bitmap;

public class BitmapUtils {

    public static void saveImage(Bitmap bitmap, Context context) {
        ZXingUtils.saveImageToGallery(context, bitmap);
    }
}
