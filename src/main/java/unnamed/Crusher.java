package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Level object of type 7: two 10 px halves, the left of block frame 13 and the right of frame 14,
 * that open up to gapMax from the cell centre and close again.
 */
public final class Crusher extends GameObject {
    
    public BufferCanvas screen;
    public Image leftHalf;
    public Image rightHalf;
    public boolean animating;
    public int frameIndex;
    public BlockSprites assets;
    public int frameTick = 0;
    public int gap = 0;
    public int gapStep = 1;
    public int gapMax = 10;
    
    public Crusher(BufferCanvas canvas, BlockSprites assets, int y, int x, int type) {
        this.frameIndex = 0;
        this.screen = canvas;
        this.assets = assets;
        this.originY = y;
        this.x = x;
        this.originX = type;
        dead = false;
        removed = false;
        animating = false;

        leftHalf = Image.createImage(assets.blockSheet.getFrame(13), 0, 0, 10, 20, javax.microedition.lcdui.game.Sprite.TRANS_NONE);
        rightHalf = Image.createImage(assets.blockSheet.getFrame(14), 10, 0, 10, 20, javax.microedition.lcdui.game.Sprite.TRANS_NONE);
    }

    public final void start() {
        animating = true;
    }

    /**
     * Moves even when removed; only drawing is skipped.
     */
    public final void moveBy(int xpos, int ypos) {
        x += xpos;
        height = ypos;
        
        if (removed) return;
        draw(ypos);
    }
    
    private void draw(int ypos) {
        // Visible only for x from -20 to 320.
        if (x <= -21 || x >= 321) {
            dead = false;
            return;
        }
        
        if (animating) {
            screen.drawToScreen(assets.blowSheet.getFrame(frameIndex), originY + ypos, x);
            // Advance the animation every second tick; the last frame removes the crusher
            if (frameTick++ % 2 == 0) {
                if (frameIndex++ == 11) removed = true;
            }
        } else {
            screen.drawToScreen(leftHalf, originY + ypos - gap, x);
            screen.drawToScreen(rightHalf, originY + ypos + 10 + gap, x);
            // Open one pixel a draw up to gapMax, then close back to 0.
            gap += gapStep;
            if (gap >= gapMax || gap <= 0) {
                gapStep = -gapStep;
            }
        }
        
        // True only after a draw in this call.
        dead = true;
    }
    
}
