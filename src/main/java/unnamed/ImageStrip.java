package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A PNG strip cut into count frames of w x h, left to right. A strip that fails to load leaves
 * every frame null.
 */
public final class ImageStrip {

    public Image[] frames;
    public int frameWidth;
    public int frameHeight;

    public ImageStrip(String path, int count, int w, int h) {
        this.frameWidth = w;
        this.frameHeight = h;
        frames = new Image[count];
        try {
            Image strip = Image.createImage(path);
            for (int i = 0; i < count; i++) {
                frames[i] = Image.createImage(strip, i * w, 0, w, h, javax.microedition.lcdui.game.Sprite.TRANS_NONE);
            }
        } catch (IOException e) {
            System.out.println("Image ex: " + path);
        }
    }

    public final Image getFrame(int i) {
        return frames[i];
    }

    /**
     * getFrame must not be called afterwards.
     */
    public final void releaseFrames() {
        frames = null;
    }
}
