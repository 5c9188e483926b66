// Stand-in for Matisse's CaptureStrategy: where photos taken would be stored (kept, unused by the system picker).
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) { this.isPublic = isPublic; this.authority = authority; }
}
