/*
 * Keeps one Session per Engine and builds the chain of Action steps for finding a Bluetooth
 * device, connecting to it and disconnecting from it. forEngine creates the session on first use,
 * and creating it enters the initial MoveState. Later steps are swapped in with replaceCurrent.
 * The chosen device and the auto-connect flag go to the SettingsStore when one is given, and
 * otherwise live in fields of this session. Message steps are ChainNode objects that carry a
 * localized label and the action that follows.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;

public final class Session {

    public Engine engine;
    private SettingsStore store;
    private DeviceInquiry inquiry;
    public Action current;
    private MoveState initialAction;
    private StateAction retryAction;
    private StateAction okAction;
    private StateAction quickConnectAction;
    private BluetoothCommand searchAction;
    private BluetoothCommand cancelSearchAction;
    private StateAction searchResultsAction;
    private BluetoothCommand disconnectAction;
    private BluetoothCommand connectAction;
    /**
     * Shared by all engines. Entries are only ever added here, so each session stays for as long
     * as the class is loaded.
     */
    private static Hashtable sessions = new Hashtable(1);
    public boolean active = true;
    public BluetoothConnection target = null;
    /**
     * Used only when store is null. When there is a store, the flag and the device are read from
     * it and written to it instead.
     */
    private boolean autoConnectEnabled = true;
    private BluetoothConnection device = null;
    /**
     * Set by setDevice when choosing a new device turned auto-connect back on. getConnectedAction
     * then inserts one more message step.
     */
    private boolean deviceChanged = false;
    
    public final void setActive(boolean isActive) {
        // Every change of the active flag also forgets target, so hasTarget returns false until
        // target is set again.
        active = isActive;
        target = null;
    }
    
    public final boolean hasTarget() {
        if (target != null) {
            return true;
        } else {
            return false;
        }
    }

    public static Session forEngine(Engine engine, SettingsStore store) {
        Session session;
        // A store passed on later calls is ignored; the session keeps the store it was created
        // with.
        if ((session = (Session) sessions.get(engine)) == null) {
            session = new Session(engine, store);
            sessions.put(engine, session);
        }
        return session;
    }

    private Session(Engine engine, SettingsStore store) {
        this.engine = engine;
        this.store = store;
        // current is still null here, which replaceCurrent requires as the old action, so the
        // first step is entered during construction.
        replaceCurrent(null, getInitialAction());
    }

    public final DeviceInquiry getInquiry() {
        if (inquiry == null) {
            inquiry = ControllerEntry.createInquiry();
        }
        return inquiry;
    }

    public final boolean isAutoConnectEnabled() {
        if (store != null) {
            return store.isAcEnabled();
        }
        return autoConnectEnabled;
    }

    public final void setAutoConnectEnabled(boolean enabled) {
        if (store != null) {
            store.setAcEnabled(enabled);
        } else {
            autoConnectEnabled = enabled;
        }
    }

    public final BluetoothConnection getDevice() {
        if (store != null) {
            return store.getSetting(engine.mode);
        }
        return device;
    }

    public final void setDevice(BluetoothConnection conn) {
        BluetoothConnection oldDevice = null;
        if (store != null) {
            oldDevice = store.getSetting(engine.mode);
            store.putSetting(engine.mode, conn);
        } else {
            oldDevice = device;
            device = conn;
        }
        // Cleared on every call, so it reflects only the most recent device choice.
        deviceChanged = false;
        
        // A newly chosen device re-enables automatic connection
        if (!isAutoConnectEnabled()) {
            try {
                // URLs compare ignoring case. If either lookup throws IOException, the flag and
                // deviceChanged stay unchanged.
                if (oldDevice == null || !oldDevice.discoverConnectionUrl().equalsIgnoreCase(conn.discoverConnectionUrl())) {
                    setAutoConnectEnabled(true);
                    deviceChanged = true;
                }
            } catch (IOException e) {}
        }
    }

    public final boolean hasDevice() {
        if (getDevice() != null) return true;
        return false;
    }

    public final Vector getDevices() {
        if (store != null) {
            return store.getQuickConnectControllers();
        }
        return null;
    }

    public final boolean hasDevices() {
        Vector quickDevices = getDevices();

        if (quickDevices != null && quickDevices.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Each action getter creates its object on first use and returns that same object afterwards,
     * so repeated steps reuse one instance and its state.
     */
    public final Action getInitialAction() {
        if (initialAction == null) {
            initialAction = new MoveState(this);
        }
        return initialAction;
    }

    public final Action getRetryAction() {
        if (retryAction == null) {
            retryAction = new StateAction(this, 1);
        }
        return retryAction;
    }

    public final Action getOkAction() {
        if (okAction == null) {
            okAction = new StateAction(this, 0);
        }
        return okAction;
    }

    public final Action getQuickConnectAction() {
        if (quickConnectAction == null) {
            quickConnectAction = new StateAction(this, 3);
        }
        return quickConnectAction;
    }

    public final Action getSearchAction() {
        if (searchAction == null) {
            searchAction = new BluetoothCommand(this, 3);
        }
        return searchAction;
    }

    public final Action getCancelSearchAction() {
        if (cancelSearchAction == null) {
            cancelSearchAction = new BluetoothCommand(this, 0);
        }
        return cancelSearchAction;
    }

    public final Action getSearchResultsAction() {
        if (searchResultsAction == null) {
            searchResultsAction = new StateAction(this, 2);
        }
        return searchResultsAction;
    }

    public final Action getDisconnectAction() {
        if (disconnectAction == null) {
            disconnectAction = new BluetoothCommand(this, 2);
        }
        return disconnectAction;
    }

    /**
     * old must be the current action or IllegalStateException is thrown. next is entered before it
     * becomes current, so if enter throws, current is unchanged.
     */
    public final Action replaceCurrent(Action old, Action next) {
        if (old != current) throw new IllegalStateException();
        next.enter();
        current = next;
        return next;
    }

    public final Action getConnectAction(BluetoothConnection name, Action next) {
        if (connectAction == null) {
            connectAction = new BluetoothCommand(this, 1);
        }
        // One command object serves every connect request. Each call therefore overwrites the
        // device and the follow-up of any connect action returned earlier.
        connectAction.target = next;
        connectAction.device = name;
        return connectAction;
    }

    public final Action getReconnectAction() {
        // Connects to the stored device, with the retry action as the follow-up.
        return getConnectAction(getDevice(), getRetryAction());
    }

    public final Action getConnectedAction() {
        ChainNode action = new ChainNode(this);
        // Weight 0 is used for the informational messages built in this class and 1 for every
        // error and failure message.
        action.weight = 0;
        // The message is formatted with the device name, so a device must be set before this is
        // called.
        action.label = LocalizedMessages.getInstance().format(11, new String[] {getDevice().getName()});
        // A changed device adds a second message between the connected notice and the initial
        // action.
        if (deviceChanged) {
            ChainNode action2 = new ChainNode(this);
            action2.weight = 0;
            action2.label = LocalizedMessages.getInstance().getString(31);
            action2.child = getInitialAction();
            action.child = action2;
        } else {
            action.child = getInitialAction();
        }
        return action;
    }

    public final Action errorAction(Throwable t, Action next) {
        ChainNode action = new ChainNode(this);
        action.weight = 1;
        String label;
        // SecurityException is checked first, then BluetoothStateException. Any other throwable,
        // and also null, gets the general message.
        if (t instanceof SecurityException) {
            label = LocalizedMessages.getInstance().getString(27);
        } else if (t instanceof BluetoothStateException) {
            label = LocalizedMessages.getInstance().getString(29);
        } else {
            label = LocalizedMessages.getInstance().getString(12);
        }
        action.label = label;
        action.child = next;
        return action;
    }

    public final Action getDisconnectedAction() {
        ChainNode action = new ChainNode(this);
        action.weight = 0;
        action.label = LocalizedMessages.getInstance().format(14, new String[] {getDevice().getName()});
        // After the disconnected notice, the flow continues to the retry action.
        action.child = getRetryAction();
        return action;
    }

    public final Action getDisconnectFailedAction() {
        ChainNode action = new ChainNode(this);
        action.weight = 1;
        action.label = LocalizedMessages.getInstance().getString(15);
        action.child = getOkAction();
        return action;
    }

    public final Action getNotFoundAction() {
        ChainNode action = new ChainNode(this);
        action.weight = 1;
        action.label = LocalizedMessages.getInstance().getString(9);
        action.child = getRetryAction();
        return action;
    }

    /**
     * Same type checks as errorAction but with its own messages, and it always continues to the
     * retry action.
     */
    public final Action errorPrompt(Throwable t) {
        ChainNode action = new ChainNode(this);
        action.weight = 1;
        action.child = getRetryAction();
        String label;
        if (t instanceof SecurityException) {
            label = LocalizedMessages.getInstance().getString(26);
        } else if (t instanceof BluetoothStateException) {
            label = LocalizedMessages.getInstance().getString(28);
        } else {
            label = LocalizedMessages.getInstance().getString(25);
        }
        action.label = label;
        return action;
    }

    private Action prompt(String prompt, Action next) {
        ChainNode action = new ChainNode(this);
        action.weight = 0;
        action.label = prompt;
        action.child = next;
        return action;
    }

    public final Action choose(boolean fromSearch, Action next) {
        // fromSearch chooses between two prompt texts; both lead to next.
        if (fromSearch) {
            return prompt(LocalizedMessages.getInstance().getString(21), next);
        }
        return prompt(LocalizedMessages.getInstance().getString(22), next);
    }

    public final Action getBackAction() {
        return prompt(LocalizedMessages.getInstance().getString(30), getRetryAction());
    }
}
