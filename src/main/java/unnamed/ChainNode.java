/*
 * Action built with the value 3 whose resolve asks the session to replace this node with its child
 * and returns the session's result.
 */
package unnamed;

public final class ChainNode extends Action {

    public Action child;
    public String label;
    public int weight;

    public ChainNode(Session session) {
        super(3, session);
    }

    public final Action resolve() {
        return session.replaceCurrent(this, this.child);
    }
}
