package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Level object of type 13: a still cell that blinks between block frames 1 and 2.
 */
public final class Turret extends GameObject {
    
    public BufferCanvas screen;
    public Image frameA;
    public Image frameB;
    public boolean animating;
    public int frameIndex;
    public BlockSprites assets;
    public int frameTick = 0;
    public int blinkTick = 0;
    
    public Turret(BufferCanvas canvas, BlockSprites assets, int y, int x, int type) {
        this.frameIndex = 0;
        this.screen = canvas;
        this.assets = assets;
        this.originY = y;
        this.x = x;
        this.originX = type;
        dead = false;
        removed = false;
        animating = false;

        frameA = assets.blockSheet.getFrame(1);
        frameB = assets.blockSheet.getFrame(2);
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
            // Advance the animation every second tick; the last frame removes the turret
            if (frameTick++ % 2 == 0) {
                if (frameIndex++ == 11) removed = true;
            }
        } else {
            // Switches frame every 4 draws.
            if ((blinkTick++ / 4) % 2 == 0) {
                screen.drawToScreen(frameA, originY + ypos, x);
            } else {
                screen.drawToScreen(frameB, originY + ypos, x);
            }
        }
        
        // True only after a draw in this call.
        dead = true;
    }
    
}
