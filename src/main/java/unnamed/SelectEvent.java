package unnamed;

/**
 * Only index is kept; the max, default and min arguments are dropped.
 */
public final class SelectEvent extends Scaler {

    public final int index;

    public SelectEvent(Engine engine, int index, int max, int defaultValue, int min) {
        super(engine);
        this.index = index;
    }

}
