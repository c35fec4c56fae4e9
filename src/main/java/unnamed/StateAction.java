package unnamed;

/**
 * A resting step: state 0 connected, 1 not connected, 2 choose from the search results, 3 choose
 * from the quick-connect list.
 */
public final class StateAction extends Action
{
    public int state;

    public StateAction(Session session, int state)
    {
        super(1, session);
        this.state = state;
    }
}
