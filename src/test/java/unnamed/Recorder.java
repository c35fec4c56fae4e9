package unnamed;

/**
 * Writes down the controller events that reach it, in order: "+i" a press and "-i" a release of
 * button i, "scene" a connection, "step true|false" its end, "select i" a selection.
 */
final class Recorder implements ItemObserver, Visitor
{
    private final StringBuffer events = new StringBuffer();

    /** Hears the engine's keys, its stick through an AxisTracker, and its events. */
    Recorder(Engine engine)
    {
        AxisTracker axis = new AxisTracker();
        axis.addListener(this);
        engine.addAxisListener(axis);
        engine.addListener(this);
        engine.addGameListener(this);
    }

    public void onAdd(TileRef event)
    {
        events.append(" +" + event.index);
    }

    public void onRemove(TileRef event)
    {
        events.append(" -" + event.index);
    }

    public void visit(Scaler scaler)
    {
        events.append(" scene");
    }

    public void visit(InvertedScaler step)
    {
        events.append(" step " + step.needsReset);
    }

    public void visit(SelectEvent select)
    {
        events.append(" select " + select.index);
    }

    public String toString()
    {
        return events.toString().trim();
    }

    /** Waits for the events to end with these, then gives all of them. */
    String await(String last) throws InterruptedException
    {
        Phone.await(() -> toString().endsWith(last));
        return toString();
    }
}
