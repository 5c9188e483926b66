// Stand-in for Matisse's MimeType: a few media types with their mime strings.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif"), WEBP("image/webp"), MP4("video/mp4"), THREEGPP("video/3gpp");

    private final String mime;

    MimeType(String mime) { this.mime = mime; }

    public static Set<MimeType> ofAll() { return EnumSet.allOf(MimeType.class); }

    @Override
    public String toString() { return mime; }
}
