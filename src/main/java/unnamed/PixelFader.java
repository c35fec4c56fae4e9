package unnamed;

/**
 * Fades ARGB pixel arrays for drawRGB with alpha processing.
 */
public final class PixelFader {

    /**
     * Sets every pixel's alpha to level, held within 0..255; the colour is kept.
     */
    public static void apply(int[] argb, int level) {
        if (level < 0) {
            level = 0;
        } else if (level > 255) {
            level = 255;
        }
        int alpha = level << 24;
        for (int i = 0; i < argb.length; i++) {
            argb[i] = (argb[i] & 0x00ffffff) | alpha;
        }
    }
}
