/*
 * A Form redrawn by showCurrent from session.current after every command and every finished node,
 * with its commands rebuilt each time. commandAction (on the UI thread) and run (on its own
 * thread) both change session.current, and both hold this screen's monitor, as show does. show
 * must be called to start the poll thread, which keeps running until Done clears running and
 * returns to the main menu. Each command's meaning depends on the current action's id, and for id
 * 1 on the StateAction's state.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import code.GlideFactorMidlet;

/**
 * Walks a user through the session's connection steps: shows the current action and offers its
 * moves, switching on the action's id. A running TypedNode is polled every 250 ms; once finished,
 * its nextAction becomes current.
 */
public final class ControllerScreen implements CommandListener, Runnable
{
    public GlideFactorMidlet midlet;
    public Session session;
    public Form form;
    public StringItem text;
    public ChoiceGroup choices;
    /**
     * The Vector that the choice group lists, in the same order, so a selected index maps straight
     * back to its BluetoothConnection.
     */
    public Vector listed;
    /**
     * Keeps the poll thread looping; only Done clears it.
     */
    public boolean running;
    public Command connectCommand;
    public Command skipCommand;
    public Command backCommand;
    public Command cancelCommand;
    public Command okCommand;
    public Command disconnectCommand;
    public Command doneCommand;
    public Command searchCommand;

    /**
     * Commands are made once here and only added or removed later; their labels are
     * LocalizedMessages indexes.
     */
    public ControllerScreen(GlideFactorMidlet midlet)
    {
        this.midlet = midlet;
        this.session = Session.forEngine(midlet.getController(), midlet.getStorage());
        LocalizedMessages messages = LocalizedMessages.getInstance();
        form = new Form(messages.getString(0));
        form.setCommandListener(this);
        connectCommand = new Command(messages.getString(1), Command.OK, 1);
        skipCommand = new Command(messages.getString(2), Command.SCREEN, 2);
        backCommand = new Command(messages.getString(3), Command.BACK, 3);
        cancelCommand = new Command(messages.getString(4), Command.CANCEL, 1);
        okCommand = new Command(messages.getString(16), Command.OK, 1);
        disconnectCommand = new Command(messages.getString(17), Command.SCREEN, 1);
        doneCommand = new Command(messages.getString(18), Command.EXIT, 3);
        searchCommand = new Command(messages.getString(19), Command.SCREEN, 2);
    }

    /**
     * Opened while the initial MoveState is current, the automatic connection is tried once.
     */
    public final synchronized void show()
    {
        // Id 0 is always a MoveState, so the cast holds.
        if (session.current.id == 0)
        {
            ((MoveState)session.current).step();
        }
        showCurrent();
        midlet.display.setCurrent(form);
        // Set before the thread starts, or run could test it while still false and end at once.
        running = true;
        new Thread(this).start();
    }

    /**
     * Strips all eight commands first, so only those of the current action stay; MIDP ignores
     * removing a command that is not on the form.
     */
    private void showCurrent()
    {
        LocalizedMessages messages = LocalizedMessages.getInstance();
        Action action = session.current;
        form.deleteAll();
        form.removeCommand(connectCommand);
        form.removeCommand(skipCommand);
        form.removeCommand(backCommand);
        form.removeCommand(cancelCommand);
        form.removeCommand(okCommand);
        form.removeCommand(disconnectCommand);
        form.removeCommand(doneCommand);
        form.removeCommand(searchCommand);
        // A new StringItem each redraw, and choices cleared, so only state 2 and 3 append a choice
        // group.
        text = new StringItem(null, "");
        choices = null;
        switch (action.id)
        {
        case 0:
            text.setText(messages.getString(32));
            form.addCommand(connectCommand);
            form.addCommand(skipCommand);
            form.addCommand(backCommand);
            break;
        case 1:
            // State 0 names the connected device and offers Disconnect, 1 offers Search, 2 lists
            // inquiry results and 3 the session's saved devices.
            switch (((StateAction)action).state)
            {
            case 0:
                text.setText(messages.getString(20) + ": " + session.getDevice().getName());
                form.addCommand(disconnectCommand);
                form.addCommand(doneCommand);
                break;
            case 1:
                text.setText(messages.getString(23));
                form.addCommand(searchCommand);
                form.addCommand(doneCommand);
                break;
            case 2:
                showChoices(session.getInquiry().getResults());
                form.addCommand(backCommand);
                break;
            case 3:
                showChoices(session.getDevices());
                form.addCommand(searchCommand);
                break;
            }
            break;
        case 2:
            TypedNode node = (TypedNode)action;
            text.setText(node.name);
            // Cancel appears only when there is a child to fall back to; commandAction makes that
            // child current.
            if (node.child != null)
            {
                form.addCommand(cancelCommand);
            }
            break;
        case 3:
            ChainNode chain = (ChainNode)action;
            // Weight 1 marks the chain as an error, shown through the label.
            if (chain.weight == 1)
            {
                text.setLabel("Error: ");
            }
            text.setText(chain.label);
            form.addCommand(okCommand);
            break;
        }
        form.append(text);
        if (choices != null)
        {
            form.append(choices);
        }
    }

    /**
     * Connect is added here, so the Back or Search that the caller adds follows it.
     */
    private void showChoices(Vector controllers)
    {
        LocalizedMessages messages = LocalizedMessages.getInstance();
        text.setText(messages.getString(24));
        listed = controllers;
        choices = new ChoiceGroup(null, Choice.EXCLUSIVE);
        for (int i = 0; i < controllers.size(); i++)
        {
            choices.append(((BluetoothConnection)controllers.elementAt(i)).getName(), null);
        }
        form.addCommand(connectCommand);
    }

    public final synchronized void commandAction(Command c, Displayable d)
    {
        Action action = session.current;
        // Checked before anything else, so Done works in every action and skips the redraw.
        if (c == doneCommand)
        {
            running = false;
            midlet.showMain(false);
            return;
        }
        if (action.id == 0)
        {
            MoveState move = (MoveState)action;
            if (c == connectCommand)
            {
                move.step();
            }
            else if (c == skipCommand)
            {
                move.advance();
            }
            else if (c == backCommand)
            {
                move.retreat();
            }
        }
        else if (action.id == 2 && c == cancelCommand)
        {
            // The running node is swapped for its child.
            session.replaceCurrent(action, ((TypedNode)action).child);
        }
        else if (action.id == 3 && c == okCommand)
        {
            ((ChainNode)action).resolve();
        }
        else if (c == disconnectCommand)
        {
            // Disconnect, Search and Back fall through to here for any action other than id 0 that
            // did not match earlier; Back in state 2 leads to the retry action.
            session.replaceCurrent(action, session.getDisconnectAction());
        }
        else if (c == searchCommand)
        {
            session.replaceCurrent(action, session.getSearchAction());
        }
        else if (c == backCommand)
        {
            session.replaceCurrent(action, session.getRetryAction());
        }
        else if (c == connectCommand && choices.getSelectedIndex() >= 0)
        {
            BluetoothConnection chosen = (BluetoothConnection)listed.elementAt(choices.getSelectedIndex());
            Action connect = session.getConnectAction(chosen, session.getRetryAction());
            // choose gets true for an inquiry result (state 2) and false for a saved device (state
            // 3).
            session.replaceCurrent(action, session.choose(((StateAction)action).state == 2, connect));
        }
        showCurrent();
    }

    /**
     * Refreshes a running node's name and moves on once it has finished.
     */
    public final void run()
    {
        while (running)
        {
            try
            {
                // An interrupt only ends the sleep early.
                Thread.sleep(250);
            }
            catch (InterruptedException e)
            {
            }
            synchronized (this)
            {
                // Rechecked after the sleep, since Done or a command may have come while this
                // thread slept.
                if (running && session.current.id == 2)
                {
                    TypedNode node = (TypedNode)session.current;
                    if (node.finished)
                    {
                        session.replaceCurrent(node, node.nextAction);
                        showCurrent();
                    }
                    else
                    {
                        // The node's name may change while it runs, so it is shown again on every
                        // poll.
                        text.setText(node.name);
                    }
                }
            }
        }
    }
}
