package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Level object of type 13: a still cell that blinks between block frames 1 and 2.
 */
public final class Turret extends BlockObject {
    
    public Image frameA;
    public Image frameB;
    public int blinkTick = 0;
    
    public Turret(BufferCanvas canvas, BlockSprites assets, int y, int x, int type) {
        super(canvas, assets, y, x, type);
        frameA = assets.blockSheet.getFrame(1);
        frameB = assets.blockSheet.getFrame(2);
    }

    protected final void drawStill(int ypos) {
        // Switches frame every 4 draws.
        if ((blinkTick++ / 4) % 2 == 0) {
            screen.drawToScreen(frameA, originY + ypos, x);
        } else {
            screen.drawToScreen(frameB, originY + ypos, x);
        }
    }
}
