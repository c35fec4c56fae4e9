/*
 * Runs the controller jobs end to end against a ControllerStandIn, started before each test and
 * stopped after it: steering the ship in a running game, searching, connecting and disconnecting,
 * packet delivery to listeners, the controller screen with its saved choice, and the library
 * version. Steps that work on their own threads are waited for by polling conditions through
 * Phone.await; each test puts back any connection or setting it changed so later tests start from
 * the same state.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import code.GlideFactorMidlet;
import stub.ControllerStandIn;

/**
 * The controller's jobs, run as the game runs them, with the stand-in controller as the device.
 */
public class ControllerJobsTest
{
    private static final String NAME = ControllerStandIn.NAME;
    private static final String ADDRESS = ControllerStandIn.ADDRESS;
    /**
     * JUnit makes a new test object for each test method, so each test gets its own controller.
     */
    private ControllerStandIn controller = new ControllerStandIn();

    @Before
    public void startController() throws Exception
    {
        controller.start();
    }

    @After
    public void stopController() throws Exception
    {
        controller.stop();
    }

    /**
     * Waits for a step that runs on its own thread; a search takes about 11 s.
     */
    private static void await(Phone.Condition condition) throws InterruptedException
    {
        // Gives a slow step two of Phone.await's waits; the assertion fails only when both return
        // false.
        assertTrue(Phone.await(condition) || Phone.await(condition));
    }

    /**
     * The controller screen on show.
     */
    private static ControllerScreen screen() throws Exception
    {
        assertTrue(Phone.await(() -> Phone.current() instanceof Form));
        // The Form's private listener field holds the ControllerScreen, so reading it by
        // reflection and casting reaches the screen's commands and fields.
        Field listener = Displayable.class.getDeclaredField("listener");
        listener.setAccessible(true);
        return (ControllerScreen)listener.get(Phone.current());
    }

    @Test
    public void controllerButtonsAndStickSteerTheShip() throws Exception
    {
        GlideFactorMidlet midlet = Phone.midlet();
        // Connecting before the game starts lets controller input reach the ship; the finally
        // block disconnects so later tests start unconnected.
        midlet.getController().connect(new BluetoothConnection(NAME, ADDRESS));
        try
        {
            midlet.showMain(false);
            midlet.zone = 2;
            midlet.menu.setSelectedIndex(0, true);
            midlet.commandAction(List.SELECT_COMMAND, midlet.menu);
            DialogScreen game = midlet.game.engine;
            // Input is sent only once the game has its health bar and the ship is at rest.
            assertTrue(Phone.await(() -> game.health != null && !game.ship.moving));
            int column = game.ship.shipIndex;
            // Button 3 is left, so the ship moves one column down; after release, a full-right
            // stick press brings it back to the starting column.
            controller.press(3);
            assertTrue(Phone.await(() -> game.ship.shipIndex == column - 1));
            controller.release(3);
            controller.stick(127, 0);
            assertTrue(Phone.await(() -> game.ship.shipIndex == column));
            controller.stick(0, 0);
        }
        finally
        {
            midlet.getController().disconnect();
        }
    }

    @Test
    public void searchFindsTheControllerAndSkipsAComputer() throws Exception
    {
        // A second radio with another address is running, so the search must skip it and report
        // only the controller.
        Radio computer = new Radio("0B10000000D1").start();
        try
        {
            Session session = Session.forEngine(new Engine(1), null);
            BluetoothCommand search = (BluetoothCommand)session.replaceCurrent(session.current, session.getSearchAction());
            assertEquals("Searching...", search.name);
            await(() -> search.finished);
            // When the search ends, the next step is the results list and the step's name is the
            // last progress text, message 7 with 1 and 1.
            assertSame(session.getSearchResultsAction(), search.nextAction);
            assertEquals("Reading name 1 of 1", search.name);
            Vector found = session.getInquiry().getResults();
            assertEquals(1, found.size());
            assertEquals(NAME, ((BluetoothConnection)found.elementAt(0)).getName());
            assertEquals(ADDRESS, ((BluetoothConnection)found.elementAt(0)).address);
        }
        finally
        {
            computer.stop();
        }
    }

    @Test
    public void connectAndDisconnectStepsShowTheirOutcome() throws Exception
    {
        Session session = Session.forEngine(new Engine(1), null);
        Action retry = session.getRetryAction();
        BluetoothCommand connect = (BluetoothCommand)session.replaceCurrent(session.current,
                session.getConnectAction(new BluetoothConnection(NAME, ADDRESS), retry));
        await(() -> connect.finished);
        ChainNode connected = (ChainNode)connect.nextAction;
        assertEquals("Connected to " + NAME, connected.label);
        // A successful connect gives an outcome step with weight 0, and the engine records the
        // device name.
        assertEquals(0, connected.weight);
        assertTrue(session.engine.isConnected());
        assertEquals(NAME, session.engine.deviceState.deviceName);

        // The outcome step becomes current first so that its resolved step can then be replaced by
        // the disconnect step.
        session.replaceCurrent(connect, connected);
        BluetoothCommand close = (BluetoothCommand)session.replaceCurrent(connected.resolve(), session.getDisconnectAction());
        await(() -> close.finished);
        assertEquals("Disconnected from " + NAME, ((ChainNode)close.nextAction).label);
        assertFalse(session.engine.isConnected());

        BluetoothCommand fail = (BluetoothCommand)session.replaceCurrent(close,
                session.getConnectAction(new BluetoothConnection("Nobody", "0B1000000FFF"), retry));
        await(() -> fail.finished);
        ChainNode error = (ChainNode)fail.nextAction;
        assertEquals("Could not connect", error.label);
        assertEquals(1, error.weight);
        // The failed outcome has weight 1 and keeps the retry step as its child.
        assertSame(retry, error.child);
    }

    @Test
    public void packetsReachListenersAsButtonsDirectionsAndEvents() throws Exception
    {
        Engine engine = new Engine(1);
        Recorder events = new Recorder(engine);
        engine.connect(new BluetoothConnection(NAME, ADDRESS));
        controller.press(2);
        controller.release(2);
        controller.stick(0, -128);
        controller.select(4);
        // Press 2 and release 2 log as +2 and -2, a stick pushed fully to -128 on the second axis
        // logs as +1, which is up, and the select logs as select 4.
        assertEquals("scene +2 -2 +1 select 4", events.await("select 4"));
        engine.disconnect();
        // Disconnecting adds step false to the log.
        assertEquals("scene +2 -2 +1 select 4 step false", events.await("step false"));
    }

    @Test
    public void controllerScreenWalksTheStepsAndKeepsTheChoice() throws Exception
    {
        GlideFactorMidlet midlet = Phone.midlet();
        // The awaits below read the screen's progress through this session, so it has to be the
        // one the screen drives for this engine.
        Session session = Session.forEngine(midlet.getController(), midlet.getStorage());
        midlet.showMain(false);
        midlet.menu.setSelectedIndex(1, true);
        // Menu item 1 opens the controller screen, which starts with a search.
        midlet.commandAction(List.SELECT_COMMAND, midlet.menu);
        ControllerScreen screen = screen();
        assertEquals("Searching...", screen.text.getText());
        await(() -> session.current == session.getSearchResultsAction());
        assertEquals(1, screen.choices.size());
        assertEquals(NAME, screen.choices.getString(0));
        screen.commandAction(screen.connectCommand, screen.form);
        assertEquals("Connect to the controller you chose?", screen.text.getText());
        screen.commandAction(screen.okCommand, screen.form);
        // Waits for the step with id 3, which brings the connect outcome text.
        await(() -> session.current.id == 3);
        assertEquals("Connected to " + NAME, screen.text.getText());
        screen.commandAction(screen.okCommand, screen.form);
        screen.commandAction(screen.doneCommand, screen.form);
        assertTrue(Phone.await(() -> Phone.current() == midlet.menu));

        midlet.commandAction(List.SELECT_COMMAND, midlet.menu);
        ControllerScreen again = screen();
        // Opening the screen again shows the saved controller instead of starting a new search.
        assertEquals("Connected to the saved controller: " + NAME, again.text.getText());
        again.commandAction(again.disconnectCommand, again.form);
        await(() -> session.current.id == 3);
        assertEquals("Disconnected from " + NAME, again.text.getText());
        assertFalse(midlet.getController().isConnected());
        again.commandAction(again.okCommand, again.form);
        again.commandAction(again.doneCommand, again.form);

        midlet.getStorage().setAcEnabled(false);
        // A new MIDlet's SettingsStore reads the kept address and the ac flag, which proves both
        // were written to storage and not only held in memory.
        SettingsStore kept = SettingsStore.getInstance(Phone.newMidlet());
        assertEquals(ADDRESS, kept.getSetting(1).address);
        assertFalse(kept.isAcEnabled());
        // Turns ac back on and removes player 1's controller so later tests start without a saved
        // choice.
        midlet.getStorage().setAcEnabled(true);
        midlet.getStorage().putSetting(1, null);
    }

    @Test
    public void versionComesFromTheZcvResource()
    {
        // The version text is read through Engine.getVersion.
        assertEquals("1.0.0", Engine.getVersion());
    }
}
