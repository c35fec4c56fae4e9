package unnamed;

public final class MoveState extends Action {

    public MoveState(Session session) {
        super(0, session);
    }

    /**
     * Leaves the session inactive. It swaps itself for the OK action while the engine is
     * connected, otherwise for the retry action.
     */
    public final Action advance() {
        session.setActive(false);
        Action action = session.engine.isConnected() ? session.getOkAction() : session.getRetryAction();
        return session.replaceCurrent(this, action);
    }

    public final Action retreat() {
        session.setActive(false);
        Action action = session.getBackAction();
        return session.replaceCurrent(this, action);
    }

    /**
     * The checks run in this order and the first match picks the replacement, so a connected
     * engine wins over everything else.
     */
    public final Action step() {
        session.setActive(true);
        Action action = null;
        if(session.engine.isConnected()) {
            action = session.getOkAction();
        } else if(!session.isAutoConnectEnabled()) {
            action = session.getInitialAction();
        } else if(session.hasDevices()) {
            action = session.getQuickConnectAction();
        } else if(session.hasDevice()) {
            action = session.getReconnectAction();
        } else {
            action = session.getSearchAction();
        }
        return session.replaceCurrent(this, action);
    }
}
