package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Level object of types 4 and 15: drifts sideways on every draw, towards higher originY when
 * reversed and lower otherwise. Type 15 drifts twice as fast as type 4.
 */
public final class Mover extends BlockObject {
    
    public Image frame;
    public boolean reversed;
    public int moveStep;
    
    public Mover(BufferCanvas canvas, BlockSprites assets, int y, int x, int type, boolean reversed) {
        super(canvas, assets, y, x, type);
        this.reversed = reversed;
        
        if (originX == 15) {
            frame = assets.blockSheet.getFrame(4);
            moveStep = 2;
        } else {
            frame = assets.blockSheet.getFrame(3);
            moveStep = 1;
        }
    }

    protected final void drawStill(int ypos) {
        screen.drawToScreen(frame, originY + ypos, x);
        if (reversed) {
            originY = originY + moveStep;
        } else {
            originY = originY - moveStep;
        }
    }
}
