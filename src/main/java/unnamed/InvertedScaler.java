package unnamed;

/**
 * A Scaler that also carries the engine's needsReset flag, fixed at construction.
 */
public final class InvertedScaler extends Scaler {

    public final boolean needsReset;
    
    public InvertedScaler(Engine engine, boolean needsReset) {
        super(engine);
        this.needsReset = needsReset;
    }
}
