/*
 * Turns analog stick positions into press and release events for four directions and passes them
 * to registered ItemObserver listeners through onAdd and onRemove. The engine calls update with
 * each analog event. The last direction on each axis is kept, so only changes produce events.
 * Registration and notification both synchronize on the tracker.
 */
package unnamed;

import java.util.Vector;

public final class AxisTracker {

    private Vector listeners = null;
    private int horizontalState = 0;
    private int verticalState = 0;
    /**
     * Distance past which an axis on the -100 to 100 scale counts as pressed. The public
     * constructor uses 60, and only 1 to 99 is accepted.
     */
    private final int threshold;

    public AxisTracker() {
        this(60);
    }
    
    private AxisTracker(int threshold) {
        if (threshold < 1 || threshold > 99) throw new IllegalArgumentException();
        this.threshold = threshold;
    }

    public final void addListener(ItemObserver listener) {
        if (listener == null) throw new NullPointerException();
        synchronized(this) {
            if (listeners == null) {
                listeners = new Vector(1);
            }
            listeners.addElement(listener);
        }
    }

    public final void removeListener(ItemObserver listener) {
        synchronized(this) {
            listeners.removeElement(listener);
        }
    }

    private void notifyPressed(TileRef event) {
        synchronized(this) {
            if (listeners == null) return;
            for (int i = 0; i < listeners.size(); i++) {
                ((ItemObserver) listeners.elementAt(i)).onAdd(event);
            }
        }
    }

    private void notifyReleased(TileRef event) {
        synchronized(this) {
            if (listeners == null) return;
            for (int i = 0; i < listeners.size(); i++) {
                ((ItemObserver) listeners.elementAt(i)).onRemove(event);
            }
        }
    }

    // Turns analog axis positions into direction press/release events
    public final void update(AnalogEvent event) {
        int state = 0;
        // With the threshold at 60, a horizontal value of -75 gives state 3, 75 gives state 4, and
        // anything from -60 to 60 gives 0.
        int horizontal = event.getScaledX(-100, 100);
        if (horizontal < -threshold) {
            state = 3;
        } else if (horizontal > threshold) {
            state = 4;
        }
        // The old direction is released before the new one is pressed, so a swing straight from 3
        // to 4 sends release 3 and then press 4.
        if (state != horizontalState) {
            if (horizontalState != 0) notifyReleased(new TileRef(event.engine, -1, horizontalState));
            horizontalState = state;
            if (state != 0) notifyPressed(new TileRef(event.engine, -1, horizontalState));
        }
        state = 0;
        // The vertical axis keeps its own state, so a diagonal can hold one horizontal and one
        // vertical direction at the same time.
        int vertical = event.getScaledY(-100, 100);
        if (vertical < -threshold) {
            state = 1;
        } else if (vertical > threshold) {
            state = 2;
        }
        if (state != verticalState) {
            if (verticalState != 0) notifyReleased(new TileRef(event.engine, -1, verticalState));
            verticalState = state;
            if (state != 0) notifyPressed(new TileRef(event.engine, -1, verticalState));
        }
    }

}
