package unnamed;

/**
 * Base step of a session; enter is a no-op unless overridden.
 */
public abstract class Action {
    public int id;
    public Session session;

    public Action(int id, Session session) {
        this.id = id;
        this.session = session;
    }

    public void enter() {
    }
}
