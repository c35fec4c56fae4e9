package unnamed;

/**
 * The part that Turret, Mover, Bouncer, Spinner and Crusher share, written the way AnimatedSprite
 * is: arguments stored crosswise (y to originY, x to x, type to originX), start() plays the
 * blowSheet animation and then removes the object, and moveBy moves, keeps the tension and draws
 * unless removed. Each kind draws its own still frames in drawStill.
 */
public abstract class BlockObject extends GameObject {

    public BufferCanvas screen;
    public BlockSprites assets;
    public boolean animating;
    public int frameIndex;
    public int frameTick = 0;

    public BlockObject(BufferCanvas canvas, BlockSprites assets, int y, int x, int type) {
        this.frameIndex = 0;
        this.screen = canvas;
        this.assets = assets;
        this.originY = y;
        this.x = x;
        this.originX = type;
        dead = false;
        removed = false;
        animating = false;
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
            // Advance the animation every second tick; the last frame removes the object
            if (frameTick++ % 2 == 0) {
                if (frameIndex++ == 11) removed = true;
            }
        } else {
            drawStill(ypos);
        }

        // True only after a draw in this call.
        dead = true;
    }

    /**
     * Draws the object's own frames at (originY + ypos, x) and takes its own motion one step.
     */
    protected abstract void drawStill(int ypos);
}
