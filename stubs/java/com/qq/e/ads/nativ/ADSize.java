// Stand-in for the GDT ad SDK (not rebuilt here): requested native ad size in px; the
// constants match MATCH_PARENT and WRAP_CONTENT, so they are used as layout sizes directly.
package com.qq.e.ads.nativ;

public class ADSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;
    final int width;
    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
