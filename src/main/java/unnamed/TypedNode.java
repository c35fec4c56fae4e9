package unnamed;

/**
 * A step that works on its own thread: entering it calls execute(), which sets the name and a
 * default nextAction and starts the work; finished tells when nextAction is final.
 */
public abstract class TypedNode extends Action
{
    public volatile Action nextAction;
    public volatile boolean finished;
    public volatile String name;
    public Action child;

    public TypedNode(Session session)
    {
        super(2, session);
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setChild(Action child)
    {
        this.child = child;
    }

    public abstract void execute();

    public void enter()
    {
        execute();
    }
}
