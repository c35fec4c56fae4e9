package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Level object of type 5: runs side to side up to range on either side of its start column,
 * turning at each end.
 */
public final class Bouncer extends BlockObject {
    
    public Image frame;
    public int startY;
    public int range = 40;
    public int moveStep = 2;
    
    public Bouncer(BufferCanvas canvas, BlockSprites assets, int y, int x, int type) {
        super(canvas, assets, y, x, type);
        this.startY = y;
        frame = assets.blockSheet.getFrame(5);
    }

    protected final void drawStill(int ypos) {
        screen.drawToScreen(frame, originY + ypos, x);
        originY += moveStep;
        // Turn at either end of the lane.
        if (originY >= startY + range || originY <= startY - range) {
            moveStep = -moveStep;
        }
    }
}
