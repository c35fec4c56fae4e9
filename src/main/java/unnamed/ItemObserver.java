package unnamed;

/**
 * Hears a button or joystick direction pressed (onAdd) and released (onRemove). The event's index
 * is the logical button: 0 fire, 1 up, 2 down, 3 left, 4 right.
 */
public abstract interface ItemObserver
{
    public abstract void onAdd(TileRef event);

    public abstract void onRemove(TileRef event);
}
