/*
 * Encodes text into QR code bitmaps and saves bitmaps as PNG files. createQRImage encodes in UTF-8
 * with ZXing and copies each matrix module into an ARGB pixel array. saveImageToGallery writes a
 * timestamp-named PNG into the app's picture directory and reports the outcome with a short toast.
 */
package com.valbevan.rebate.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valbevan.rebate.utils.IDatas;
import com.valbevan.rebate.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

public class ZXingUtils {

    /** Black-on-white QR code of the content; null when blank or not encodable. */
    public static Bitmap createQRImage(String content, int w, int h) {
        if (content == null || TextUtils.isEmpty(content.trim())) {
            return null;
        }
        try {
            // QRCodeWriter may return a matrix larger than w by h when the code needs more room,
            // so the bitmap takes its size from the matrix.
            BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, w, h,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            int mw = m.getWidth(), mh = m.getHeight();
            int[] pixels = new int[mw * mh];
            for (int y = 0; y < mh; y++) {
                for (int x = 0; x < mw; x++) {
                    // Row-major index: module (3, 2) of a 100-wide matrix lands at 203.
                    pixels[y * mw + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, mw, mh, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            return null;
        }
    }

    /** Saves the bitmap as a PNG under APP_PIC_STORAGE_PATH and tells the user. */
    public static void saveImageToGallery(Context context, Bitmap bmp) {
        File dir = new File(IDatas.APP_PIC_STORAGE_PATH);
        // A null bitmap, or a directory that neither exists nor can be created, falls through to
        // the failure toast.
        if (bmp != null && (dir.isDirectory() || dir.mkdirs())) {
            File file = new File(dir, System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (bmp.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    ToastUtil.showShort(context, "图片已保存至" + file.getAbsolutePath());
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ToastUtil.showShort(context, "保存失败");
    }
}
