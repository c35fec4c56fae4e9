package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Level object of types 4 and 15: drifts sideways on every draw, towards higher originY when
 * reversed and lower otherwise. Type 15 drifts twice as fast as type 4.
 */
public final class Mover extends GameObject {
    
    public BufferCanvas screen;
    public Image frame;
    public boolean animating;
    public int frameIndex;
    public BlockSprites assets;
    public boolean reversed;
    public int frameTick = 0;
    public int moveStep;
    
    public Mover(BufferCanvas canvas, BlockSprites assets, int y, int x, int type, boolean reversed) {
        this.frameIndex = 0;
        this.screen = canvas;
        this.assets = assets;
        this.originY = y;
        this.x = x;
        this.originX = type;
        this.reversed = reversed;
        dead = false;
        removed = false;
        animating = false;
        
        if (originX == 15) {
            frame = assets.blockSheet.getFrame(4);
            moveStep = 2;
        } else {
            frame = assets.blockSheet.getFrame(3);
            moveStep = 1;
        }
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
            // Advance the animation every second tick; the last frame removes the mover
            if (frameTick++ % 2 == 0) {
                if (frameIndex++ == 11) removed = true;
            }
        } else {
            screen.drawToScreen(frame, originY + ypos, x);
            if (reversed) {
                originY = originY + moveStep;
            } else {
                originY = originY - moveStep;
            }
        }
        
        // True only after a draw in this call.
        dead = true;
    }
    
}
