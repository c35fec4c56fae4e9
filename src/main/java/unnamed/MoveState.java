package unnamed;

public final class MoveState extends Action {

    public MoveState(Session session) {
        super(0, session);
    }

    /**
     * Leaves the session inactive. It swaps itself for the OK action while the engine is
     * connecting, otherwise for the retry action.
     */
    public final Action advance() {
        session.setActive(false);
        Action action = null;
        action = session.engine.isConnecting() ? session.getOkAction() : session.getRetryAction();
        return session.replaceCurrent(this, action);
    }

    public final Action retreat() {
        session.setActive(false);
        Action action = session.getBackAction();
        return session.replaceCurrent(this, action);
    }

    /**
     * The checks run in this order and the first match picks the replacement, so a connecting
     * engine wins over everything else.
     */
    public final Action step() {
        session.setActive(true);
        Action action = null;
        Session session1 = session;
        if(session1.engine.isConnecting()) {
            action = session1.getOkAction();
        } else if(!session.isAvailable()) {
            action = session1.getInitialAction();
        } else if(session1.hasDevices()) {
            action = session1.getExitAction();
        } else if(session1.hasDevice()) {
            action = session1.getReconnectAction();
        } else {
            action = session1.getViewAction();
        }
        return session.replaceCurrent(this, action);
    }
}
