package unnamed;

/**
 * A Scaler that also carries an inverted flag, fixed at construction.
 */
public final class InvertedScaler extends Scaler {

    public final boolean inverted;
    
    public InvertedScaler(Engine game, boolean inverted) {
        super(game);
        this.inverted = inverted;
    }
}
