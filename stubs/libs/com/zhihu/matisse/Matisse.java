// Stand-in for Matisse: the selection chain opens the system content picker; obtainResult reads the chosen Uris.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Matisse {
    private final Activity activity;
    private Set<MimeType> types;
    private int maxSelectable = 1;

    private Matisse(Activity activity) { this.activity = activity; }

    public static Matisse from(Activity activity) { return new Matisse(activity); }

    public Matisse choose(Set<MimeType> types, boolean mediaTypeExclusive) { this.types = types; return this; }

    public Matisse countable(boolean countable) { return this; }

    public Matisse capture(boolean capture) { return this; }

    public Matisse captureStrategy(CaptureStrategy strategy) { return this; }

    public Matisse maxSelectable(int max) { maxSelectable = max; return this; }

    public Matisse gridExpectedSize(int size) { return this; }

    public Matisse restrictOrientation(int orientation) { return this; }

    public Matisse thumbnailScale(float scale) { return this; }

    public Matisse imageEngine(GlideEngine engine) { return this; }

    /**
     * Opens the system content picker instead of Matisse's own gallery activity, so the countable,
     * capture, grid, orientation, thumbnail and engine settings have no effect here.
     */
    public void forResult(int requestCode) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        if (types != null && !types.isEmpty()) {
            List<String> mimes = new ArrayList<>();
            for (MimeType t : types) mimes.add(t.toString());
            i.putExtra(Intent.EXTRA_MIME_TYPES, mimes.toArray(new String[0]));
        }
        if (maxSelectable > 1) i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * Reads the picker's ClipData or data Uri, where Matisse reads its own result extra.
     */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> out = new ArrayList<>();
        if (data == null) return out;
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int k = 0; k < clip.getItemCount(); k++) if (clip.getItemAt(k).getUri() != null) out.add(clip.getItemAt(k).getUri());
        } else if (data.getData() != null) {
            out.add(data.getData());
        }
        return out;
    }
}
