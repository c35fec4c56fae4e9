/*
 * Draws a column of three block-sheet frames spaced 20 pixels apart. After start, all three are
 * replaced by the same blow-sheet frame until that animation ends and the sprite marks itself
 * removed. As with AnimatedSprite, the caller's per-tick moveBy calls drive drawing and animation,
 * but here the vertical origin never moves.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class TripleSprite extends GameObject {
    
    public BufferCanvas screen;
    public Image frameA;
    public Image frameB;
    public Image frameC;
    public boolean animating;
    public int frameIndex;
    public BlockSprites assets;
    public int frameTick = 0;
    
    public TripleSprite(BufferCanvas canvas, BlockSprites assets, int y, int x, int type) {
        this.frameIndex = 0;
        this.screen = canvas;
        this.assets = assets;
        this.originY = y;
        this.x = x;
        this.originX = type;
        dead = false;
        removed = false;

        frameA = assets.blockSheet.getFrame(6);
        frameB = assets.blockSheet.getFrame(7);
        frameC = assets.blockSheet.getFrame(8);
    }

    public final void start() {
        animating = true;
    }

    public final void moveBy(int xpos, int ypos) {
        x += xpos;
        height = ypos;
        
        if (removed) return;
        draw(ypos);
    }
    
     private void draw(int ypos) {
        // Only x from -20 to 340 is drawn; outside that range only dead is cleared.
        if (x <= -21 || x >= 341) {
            dead = false;
            return;
        }
        
        if (animating) {
            screen.drawToScreen(assets.blowSheet.getFrame(frameIndex), originY + ypos, x);
            // Each copy sits 20 pixels below the previous one, matching the layout of the static
            // frames.
            screen.drawToScreen(assets.blowSheet.getFrame(frameIndex), originY + 20 + ypos, x);
            screen.drawToScreen(assets.blowSheet.getFrame(frameIndex), originY + 40 + ypos, x);
            // Advance the animation every second tick; the last frame removes the sprite
            if (frameTick++ % 2 == 0) {
                // Frame 0 lasts one draw and each later frame two, so removal follows the 23rd
                // animated draw.
                if (frameIndex++ == 11) removed = true;
            }
        } else {
            screen.drawToScreen(frameA, originY + ypos, x);
            screen.drawToScreen(frameB, originY + 20 + ypos, x);
            screen.drawToScreen(frameC, originY + 40 + ypos, x);
        }
        
        dead = true;
    }
    
}
