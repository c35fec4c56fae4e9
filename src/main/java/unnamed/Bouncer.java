package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Level object of type 5: runs side to side up to range on either side of its start column,
 * turning at each end.
 */
public final class Bouncer extends GameObject {
    
    public BufferCanvas screen;
    public Image frame;
    public boolean animating;
    public int frameIndex;
    public BlockSprites assets;
    public int frameTick = 0;
    public int startY;
    public int range = 40;
    public int moveStep = 2;
    
    public Bouncer(BufferCanvas canvas, BlockSprites assets, int y, int x, int type) {
        this.frameIndex = 0;
        this.screen = canvas;
        this.assets = assets;
        this.originY = y;
        this.startY = y;
        this.x = x;
        this.originX = type;
        dead = false;
        removed = false;
        animating = false;

        frame = assets.blockSheet.getFrame(5);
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
            // Advance the animation every second tick; the last frame removes the bouncer
            if (frameTick++ % 2 == 0) {
                if (frameIndex++ == 11) removed = true;
            }
        } else {
            screen.drawToScreen(frame, originY + ypos, x);
            originY += moveStep;
            // Turn at either end of the lane.
            if (originY >= startY + range || originY <= startY - range) {
                moveStep = -moveStep;
            }
        }
        
        // True only after a draw in this call.
        dead = true;
    }
    
}
