/*
 * Draws one block-sheet sprite and, once started, plays the blow-sheet frames until it marks
 * itself removed. Each moveBy call shifts x, records the vertical offset and draws once, so the
 * caller's per-tick moveBy calls drive both drawing and animation. Types 3 and 14 also move
 * originY up on each draw, or down when reversed.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class AnimatedSprite extends GameObject {
    
    public BufferCanvas screen;
    public Image frame;
    public boolean animating;
    public int frameIndex;
    public BlockSprites assets;
    public boolean reversed;
    public int frameTick = 0;
    public int moveStep;
    
    public AnimatedSprite(BufferCanvas canvas, BlockSprites assets, int y, int x, int type, boolean reversed) {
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
        
        if (originX == 3 || originX == 14) {
            frame = assets.blockSheet.getFrame(0);
        }
        if (originX == 3) {
            moveStep = 5;
        } else if (originX == 14) {
            moveStep = 3;
        }
       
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
        // Only x from -20 to 320 is drawn; outside that range dead is cleared, and nothing
        // animates or moves.
        if (x <= -21 || x >= 321) {
            dead = false;
            return;
        }
        
        if (animating) {
            screen.drawToScreen(assets.blowSheet.getFrame(frameIndex), originY + ypos, x);
            // Advance the animation every second tick; the last frame removes the sprite
            if (frameTick++ % 2 == 0) {
                // Frame 0 shows for one draw and frames 1 to 11 for two draws each, so frame 11 is
                // drawn on ticks 21 and 22, and removal follows the 23rd animated draw.
                if (frameIndex++ == 11) removed = true;
            }
        } else {
            screen.drawToScreen(frame, originY + ypos, x);
        }
        
        // Type 3 moves 5 pixels per draw only once x has reached 160; type 14 moves 3 pixels on
        // every draw.
        if (originX == 3) {
            if (moveStep >= 2 && x >= 160) {
                if (reversed) {
                    originY = originY + moveStep;
                } else {
                    originY = originY - moveStep;
                }
            }
        } else if (originX == 14) {
            if (reversed) {
                originY = originY + moveStep;
            } else {
                originY = originY - moveStep;
            }
        }
        
        dead = true;
    }
    
}
