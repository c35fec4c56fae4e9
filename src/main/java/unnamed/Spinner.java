package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Level object of type 6: a still cell cycling through block frames 9 to 12.
 */
public final class Spinner extends GameObject {
    
    public BufferCanvas screen;
    public Image[] frames;
    public boolean animating;
    public int frameIndex;
    public BlockSprites assets;
    public int frameTick = 0;
    public int spinTick = 0;
    
    public Spinner(BufferCanvas canvas, BlockSprites assets, int y, int x, int type) {
        this.frameIndex = 0;
        this.screen = canvas;
        this.assets = assets;
        this.originY = y;
        this.x = x;
        this.originX = type;
        dead = false;
        removed = false;
        animating = false;

        frames = new Image[4];
        for (int i = 0; i < 4; i++) {
            frames[i] = assets.blockSheet.getFrame(9 + i);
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
            // Advance the animation every second tick; the last frame removes the spinner
            if (frameTick++ % 2 == 0) {
                if (frameIndex++ == 11) removed = true;
            }
        } else {
            // Next frame every second draw.
            screen.drawToScreen(frames[(spinTick++ / 2) % 4], originY + ypos, x);
        }
        
        // True only after a draw in this call.
        dead = true;
    }
    
}
