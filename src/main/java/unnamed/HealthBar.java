/*
 * Tracks a health value that starts at 50 and changes in steps of 10, and draws it as an outlined
 * 100-pixel bar clipped to its own 102 by 12 area.
 */
package unnamed;

public final class HealthBar {
    public BufferCanvas canvas;
    public int health;
    public int barX;
    public int barY;

    public HealthBar(BufferCanvas canvas) {
        this.canvas = canvas;
        this.health = 50;
        this.barX = 15;
        this.barY = 278;
    }

    public final void damage() {
        health -= 10;
    }

    public final void heal() {
        if (health < 50) health += 10;
    }

    public final boolean isDead() {
        if (health <= 0) return true;
        return false;
    }

    public final void draw() {
        canvas.setClip(barX - 1, barY - 1, 102, 12);
        canvas.setScreenColor(255, 153, 0);
        canvas.drawScreenRect(barX, barY, 100, 10);
        canvas.setScreenColor(255, 200, 0);
        // Each 10 health fills one 19-pixel block placed every 20 pixels, so 50 health fills five
        // blocks across the bar, and zero or negative health fills none.
        for (int h = 0; h < (health / 10); h++) {
            canvas.fillScreenRect(barX + 1 + h * 20, barY + 1, 19, 9);
        }
        canvas.restoreScreenColor();
        canvas.resetClip();
    }
}
