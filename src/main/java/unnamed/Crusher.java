package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Level object of type 7: two 10 px halves, the left of block frame 13 and the right of frame 14,
 * that open up to gapMax from the cell centre and close again.
 */
public final class Crusher extends BlockObject {
    
    public Image leftHalf;
    public Image rightHalf;
    public int gap = 0;
    public int gapStep = 1;
    public int gapMax = 10;
    
    public Crusher(BufferCanvas canvas, BlockSprites assets, int y, int x, int type) {
        super(canvas, assets, y, x, type);
        leftHalf = Image.createImage(assets.blockSheet.getFrame(13), 0, 0, 10, 20, javax.microedition.lcdui.game.Sprite.TRANS_NONE);
        rightHalf = Image.createImage(assets.blockSheet.getFrame(14), 10, 0, 10, 20, javax.microedition.lcdui.game.Sprite.TRANS_NONE);
    }

    protected final void drawStill(int ypos) {
        screen.drawToScreen(leftHalf, originY + ypos - gap, x);
        screen.drawToScreen(rightHalf, originY + ypos + 10 + gap, x);
        // Open one pixel a draw up to gapMax, then close back to 0.
        gap += gapStep;
        if (gap >= gapMax || gap <= 0) {
            gapStep = -gapStep;
        }
    }
}
