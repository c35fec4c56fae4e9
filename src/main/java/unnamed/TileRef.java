/*
 * A Scaler holding a fixed index, either converted from a key code by the engine's device state or
 * given directly.
 */
package unnamed;

public final class TileRef
extends Scaler {

    public final int index;

    public TileRef(Engine engine, int keyCode) {
        super(engine);
        this.index = engine.deviceState.toIndex(keyCode);
    }

    public TileRef(Engine engine, int tile, int index) {
        super(engine);
        this.index = index;
    }
}
