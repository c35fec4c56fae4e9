/*
 * Callbacks with one visit overload for each of Scaler, InvertedScaler and SelectEvent.
 */
package unnamed;

public abstract interface Visitor {

    public abstract void visit(Scaler scaler);

    public abstract void visit(InvertedScaler invertScaler);

    public abstract void visit(SelectEvent selectElem);
}
