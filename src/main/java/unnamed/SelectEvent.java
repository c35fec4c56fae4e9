package unnamed;

/**
 * Only index is kept; the key, action and state arguments are dropped.
 */
public final class SelectEvent extends Scaler {

    public final int index;

    public SelectEvent(Engine engine, int index, int keyCode, int inGameAction, int state) {
        super(engine);
        this.index = index;
    }

}
