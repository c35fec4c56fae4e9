/*
 * Checks the controller's rules in unit tests: the stick thresholds through AxisTracker, how
 * SettingsStore merges a local and a stored settings table, the automatic-connection default read
 * from an app property, and Session's step, error and reconnection choices. The store helper
 * writes both tables before it builds a SettingsStore, so each instance reads exactly what the
 * test just set up. clearStores writes empty tables after every test so one test's settings never
 * reach the next. App properties changed on the shared emulated phone are removed in finally
 * blocks so they don't leak into later tests.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.Hashtable;

import javax.bluetooth.BluetoothStateException;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Test;

/**
 * The rules that the controller's jobs rest on: the stick's thresholds, where the settings are
 * kept, and the connection steps.
 */
public class ControllerRulesTest
{
    /** Leaves the record stores empty for the game's own settings. */
    @After
    public void clearStores() throws Exception
    {
        store(new Hashtable(), new Hashtable());
    }

    /**
     * Writes the local table, then the stored table, and only then builds the store, on a MIDlet
     * made for this call, so the returned instance starts from these two tables.
     */
    private static SettingsStore store(Hashtable local, Hashtable stored) throws Exception
    {
        StoreIo.writeLocal(local);
        StoreIo.writeStored(stored);
        return SettingsStore.getInstance(Phone.newMidlet());
    }

    private static String label(Action action)
    {
        // Formats a ChainNode as its weight, a space and its label, such as "1 Bluetooth is off";
        // a non-ChainNode action fails here with ClassCastException.
        return ((ChainNode)action).weight + " " + ((ChainNode)action).label;
    }

    @Test
    public void stickPressesPastSixtyAndReleasesBeforeItSwings()
    {
        Engine engine = new Engine(1);
        AxisTracker axis = new AxisTracker();
        Recorder events = new Recorder(engine);
        axis.addListener(events);
        // Each pair is an x and a y move, both within -100..100, and the expected text traces
        // them: (60,-60) gives nothing because 60 does not pass the threshold; (61,0) presses 4;
        // (-61,-61) first releases 4, then presses 3 and 1; (0,0) releases 3 and 1.
        int[][] moves = { { 60, -60 }, { 61, 0 }, { -61, -61 }, { 0, 0 } };
        for (int i = 0; i < moves.length; i++)
        {
            axis.update(new AnalogEvent(engine, 0, moves[i][0], moves[i][1], -100, 100, -100, 100));
        }
        assertEquals("+4 -4 +3 +1 -3 -1", events.toString());
    }

    @Test
    public void storedSettingsWinWhileTheSuiteIsMarkedAndLocalOnesFillTheirGaps() throws Exception
    {
        MIDlet midlet = Phone.newMidlet();
        Hashtable local = new Hashtable();
        StoreUtil.putSetting(local, 1, new BluetoothConnection("Local", "0B1000000A01"));
        StoreUtil.putSetting(local, 2, new BluetoothConnection("Local 2", "0B1000000A02"));
        StoreUtil.putAcSetting(local, false);
        Hashtable stored = new Hashtable();
        StoreUtil.putSetting(stored, 1, new BluetoothConnection("Stored", "0B1000000B01"));
        // With the suite marked, the stored table takes priority over the local one.
        StoreUtil.setMarked(stored, midlet, true);
        SettingsStore store = store(local, stored);
        // Setting 1 comes from the stored table, while setting 2 and the false
        // automatic-connection flag, which the stored table lacks, are filled in from the local
        // one.
        assertEquals("Stored", store.getSetting(1).getName());
        assertEquals("Local 2", store.getSetting(2).getName());
        assertFalse(store.isAcEnabled());

        // Once the mark is cleared, the local table's setting 1 wins again.
        StoreUtil.setMarked(stored, midlet, false);
        store = store(local, stored);
        assertEquals("Local", store.getSetting(1).getName());
        // putSetting writes only to the local table, so the stored table still holds "Stored" for
        // slot 1.
        store.putSetting(1, new BluetoothConnection("New", "0B1000000C01"));
        assertEquals("New", StoreUtil.getSetting(StoreIo.readLocal(), 1).getName());
        assertEquals("Stored", StoreUtil.getSetting(StoreIo.readStored(), 1).getName());
    }

    @Test
    public void automaticConnectionDefaultsToTheJadPropertyOnlyWhenExactlyTrue() throws Exception
    {
        try
        {
            // With the property as the suite starts, the flag is on; "TRUE" turns it off, so the
            // comparison is case-sensitive and only the lowercase text enables it.
            assertTrue(store(new Hashtable(), new Hashtable()).isAcEnabled());
            Phone.setAppProperty("zc-ac-enabled", "TRUE");
            assertFalse(store(new Hashtable(), new Hashtable()).isAcEnabled());
            Phone.setAppProperty("zc-ac-enabled", "true");
            assertTrue(store(new Hashtable(), new Hashtable()).isAcEnabled());
        }
        finally
        {
            Phone.setAppProperty("zc-ac-enabled", null);
        }
    }

    @Test
    public void stepPicksTheAutomaticConnection() throws Exception
    {
        Session session = Session.forEngine(new Engine(1), null);
        MoveState initial = (MoveState)session.current;
        session.setAutoConnectEnabled(false);
        // With automatic connection off, step stays on the same state.
        assertSame(initial, initial.step());

        session.setAutoConnectEnabled(true);
        session.setDevice(new BluetoothConnection("Gone", "0B1000000FFF"));
        // With a device set, step gives a command named after the device; the test only waits for
        // it to finish, whatever the outcome.
        BluetoothCommand reconnect = (BluetoothCommand)initial.step();
        assertEquals("Connecting to Gone...", reconnect.name);
        assertTrue(Phone.await(() -> reconnect.finished));

        try
        {
            Phone.setAppProperty("controller-quickconnect-1", "no address");
            Phone.setAppProperty("controller-quickconnect-2", "Pad:0B1000000A02");
            Session listed = Session.forEngine(new Engine(1), store(new Hashtable(), new Hashtable()));
            listed.setDevice(new BluetoothConnection("Gone", "0B1000000FFF"));
            // When a quick-connect list exists, step returns the quick-connect action even though
            // a device is set.
            assertSame(listed.getQuickConnectAction(), ((MoveState)listed.current).step());
            assertEquals(1, listed.getDevices().size());
            assertEquals("0B1000000A02", ((BluetoothConnection)listed.getDevices().elementAt(0)).address);
        }
        finally
        {
            Phone.setAppProperty("controller-quickconnect-1", null);
            Phone.setAppProperty("controller-quickconnect-2", null);
        }
    }

    @Test
    public void errorsBecomeMessagesByTheirType()
    {
        Session session = Session.forEngine(new Engine(1), null);
        Action next = session.getOkAction();
        // Connection errors map by type to a weight-1 message whose child is the action passed in.
        assertEquals("1 Connection not allowed", label(session.errorAction(new SecurityException(), next)));
        assertEquals("1 Bluetooth is off", label(session.errorAction(new BluetoothStateException(), next)));
        assertSame(next, ((ChainNode)session.errorAction(new SecurityException(), next)).child);
        // Search errors use their own texts, and an IOException falls through to "Search failed",
        // chained to the retry action.
        assertEquals("1 Search not allowed", label(session.errorPrompt(new SecurityException())));
        assertEquals("1 Bluetooth is off", label(session.errorPrompt(new BluetoothStateException())));
        assertEquals("1 Search failed", label(session.errorPrompt(new IOException())));
        assertSame(session.getRetryAction(), ((ChainNode)session.errorPrompt(new IOException())).child);
    }

    @Test
    public void aNewControllerTurnsAutomaticConnectionBackOnTheSameOneDoesNot()
    {
        Session session = Session.forEngine(new Engine(1), null);
        session.setAutoConnectEnabled(false);
        // Setting a device that differs from the previous one switches automatic connection back
        // on.
        session.setDevice(new BluetoothConnection("Pad", "0B1000000A02"));
        assertTrue(session.isAutoConnectEnabled());
        // The connected chain runs weight-0 nodes: the connection message, then the notice, then
        // the initial action.
        ChainNode connected = (ChainNode)session.getConnectedAction();
        assertEquals("0 Connected to Pad", label(connected));
        assertEquals("0 New controller: automatic connection is on again", label(connected.child));
        assertSame(session.getInitialAction(), ((ChainNode)connected.child).child);

        session.setAutoConnectEnabled(false);
        // The same address in lowercase counts as the same controller: the flag stays off and the
        // notice node is left out of the chain.
        session.setDevice(new BluetoothConnection("Pad", "0b1000000a02"));
        assertFalse(session.isAutoConnectEnabled());
        assertSame(session.getInitialAction(), ((ChainNode)session.getConnectedAction()).child);
    }
}
