package unnamed;

/**
 * Position and flags shared by every level object.
 */
public class GameObject{

    public int x;
    public int originX;
    public int originY;
    public int height;
    public boolean visible;
    public boolean removed;
    public boolean dead;

    public final int getBottom() {
        return originY + height;
    }

    public final void markRemoved() {
        removed = true;
    }

    /**
     * Plays the object's blow animation when hit; an object without one is only removed.
     */
    public void start() {
        markRemoved();
    }

    /**
     * True from x 321 upward; Level.pruneObjects drops such objects.
     */
    public final boolean isOffscreen() {
        if (x >=  321) {

            return true;
        }
        return false;
    }
}
