package unnamed;

/**
 * Bitmap font: the strip holds the 95 printable ASCII glyphs ' ' to '~' in order, each w x h.
 */
public final class FontRenderer {

    public BufferCanvas canvas;
    public ImageStrip glyphs;
    public int charWidth;
    public int charHeight;

    public FontRenderer(BufferCanvas canvas, String path, int w, int h) {
        this.canvas = canvas;
        this.charWidth = w;
        this.charHeight = h;
        glyphs = new ImageStrip(path, 95, w, h);
    }

    /**
     * Draws each glyph charWidth apart into the screen buffer. Characters outside ' '..'~' are
     * skipped and leave a gap.
     */
    public final void drawText(String text, int x, int y) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= ' ' && c <= '~') {
                canvas.drawToScreen(glyphs.getFrame(c - ' '), x + i * charWidth, y);
            }
        }
    }

    public final void dispose() {
        glyphs.releaseFrames();
        glyphs = null;
    }
}
