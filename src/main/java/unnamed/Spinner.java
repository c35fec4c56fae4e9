package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Level object of type 6: a still cell cycling through block frames 9 to 12.
 */
public final class Spinner extends BlockObject {
    
    public Image[] frames;
    public int spinTick = 0;
    
    public Spinner(BufferCanvas canvas, BlockSprites assets, int y, int x, int type) {
        super(canvas, assets, y, x, type);
        frames = new Image[4];
        for (int i = 0; i < 4; i++) {
            frames[i] = assets.blockSheet.getFrame(9 + i);
        }
    }

    protected final void drawStill(int ypos) {
        // Next frame every second draw.
        screen.drawToScreen(frames[(spinTick++ / 2) % 4], originY + ypos, x);
    }
}
