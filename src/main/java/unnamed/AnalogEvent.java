/*
 * Carries one analog reading that Engine.fireAnalog builds under its event lock and hands to each
 * AxisTracker listener; the getters pass a coordinate with its own bounds, plus the caller's
 * target range, to the remap inherited from Scaler.
 */
package unnamed;

/**
 * One axis reading: x and y within minX..maxX and minY..maxY.
 */
public final class AnalogEvent extends Scaler
{
    public final int axis;
    public final int x;
    public final int y;
    public final int minX;
    public final int maxX;
    public final int minY;
    public final int maxY;

    /**
     * The engine goes to Scaler; axis is the index fireAnalog received, kept unchanged.
     */
    public AnalogEvent(Engine engine, int axis, int x, int y, int minX, int maxX, int minY, int maxY)
    {
        super(engine);
        this.axis = axis;
        this.x = x;
        this.y = y;
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }

    public final int getScaledX(int lo, int hi)
    {
        return remap(x, minX, maxX, lo, hi);
    }

    public final int getScaledY(int lo, int hi)
    {
        return remap(y, minY, maxY, lo, hi);
    }
}
