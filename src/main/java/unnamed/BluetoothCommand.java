/*
 * Runs one Bluetooth step (cancel search, connect, disconnect or search) as a task node. execute()
 * sets the node's label from LocalizedMessages and a fallback nextAction, then starts a thread on
 * run(). run() does the blocking work and may replace nextAction, then sets finished in a finally
 * block. In connect mode, device and target must be set before execute(). Search mode passes this
 * command to DeviceInquiry, which relabels it with progress while the scan runs.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;

public final class BluetoothCommand extends TypedNode implements Runnable
{
	/**
	 * These values pick the branch in the constructor, execute() and run(). Any other value makes
	 * each of them throw IllegalStateException.
	 */
	private static final int MODE_CANCEL_SEARCH = 0;
	private static final int MODE_CONNECT = 1;
	private static final int MODE_DISCONNECT = 2;
	private static final int MODE_SEARCH = 3;

	private int mode;
	/**
	 * Only connect mode reads device and target, so set both before execute(). Disconnect mode
	 * takes the device from the session instead.
	 */
	public BluetoothConnection device;
	public Action target;

	public BluetoothCommand(Session session, int mode)
	{
		super(session);
		// Only the modes 0..3 are accepted.
		this.mode = mode;
		switch (mode)
		{
		case MODE_CANCEL_SEARCH:
			break;
		case MODE_CONNECT:
			break;
		case MODE_DISCONNECT:
			break;
		case MODE_SEARCH:
			// Only search mode gets a child: the session's cancel-search action.
			setChild(this.session.getCancelSearchAction());
			break;
		default:
			throw new IllegalStateException();
		}
	}

	public final void execute()
	{
		switch (mode)
		{
		case MODE_CANCEL_SEARCH:
			if (session.active)
			{
				// After a cancel, an active session goes back to its initial action and an
				// inactive one goes to the retry action.
				nextAction = session.getInitialAction();
			}
			else
			{
				nextAction = session.getRetryAction();
			}
			
			LocalizedMessages messages = LocalizedMessages.getInstance();
			
			super.setName(
					messages.getMessage(8));
			// start thread
			finished = false;
			new Thread(this).start();
			break;
		case MODE_CONNECT:
			finished = false;
			
			// change text of action
			messages = LocalizedMessages.getInstance();
			this.setName(
				messages.getMessage(
				10,
				new String[]{ device.getName() }));
			
			// A preset error action with no cause. It is the next action while the thread works,
			// and run() keeps it unless the engine ends up connected.
			nextAction = session.errorAction(null, target);
			new Thread(this).start();
			break;

		case MODE_DISCONNECT:
			finished = false;
			
			messages = LocalizedMessages.getInstance();
			// The label uses the session's current device, not the device field.
			BluetoothConnection current = session.getDevice();
			setName(
					messages.getMessage(13,
					new String[]{ current.getName() }));
			
			nextAction = session.getDisconnectFailedAction();
			// start thread
			new Thread(this).start();
			break;
			
		case MODE_SEARCH:
			finished = false;
			messages = LocalizedMessages.getInstance();
			setName(
					messages.getMessage(5));
			nextAction = session.getNotFoundAction();
			// start thread
			new Thread(this).start();
			break;
		default:
			throw new IllegalStateException();
		}
	}

	/**
	 * Runs on the thread started by execute(). Every case sets finished in its finally block, even
	 * when a catch returns early.
	 */
	public final void run()
	{
		switch (mode)
		{
		// cancel running inquiry
		case MODE_CANCEL_SEARCH:
			try
			{
				try
				{
					DeviceInquiry inquiry = session.getInquiry();
					// After cancelling, poll every 250 ms until isInquiring() turns false.
					// Interrupts are ignored, so only the inquiry ending stops the loop.
					inquiry.cancel();

					// wait until inquiry closes
					while (inquiry.isInquiring())
					{
						try
						{
							Thread.sleep(250);
						}
						catch (InterruptedException e)
						{
							// ignore
						}
					}
				}
				catch (IOException e)
				{
					// just ignore
				}
			}
			catch (Throwable e)
			{
				return;
			}
			finally
			{
				finished = true;
			}
			break;

		case MODE_CONNECT:
			try
			{
				Engine engine = session.engine;
				
				try
				{
					// session.target is set before connect() is tried, so it keeps this device
					// even if the connection fails.
					session.target = device;
					engine.connect(device);
				}
				catch (SecurityException e)
				{
					nextAction = session.errorAction(e, target);
				}
				catch (BluetoothStateException e)
				{
					nextAction = session.errorAction(e, target);
				}
				catch (IOException e)
				{
					nextAction = session.errorAction(e, target);
				}

				// The outcome follows engine.isConnected(), not the exceptions. A connected
				// engine overrides an error action set above.
				if (engine.isConnected())
				{
					session.setDevice(device);
					nextAction = session.getConnectedAction();
				}
			}
			catch (Throwable e)
			{
				// Any other Throwable, including one from setDevice or getConnectedAction, leaves
				// an error action with no cause.
				nextAction = session.errorAction(null, target);
			}
			finally
			{
				finished = true;
			}
			break;

		case MODE_DISCONNECT:
			try
			{
				Engine engine = session.engine;
				try
				{
					engine.disconnect();
				}
				catch (IOException e)
				{
					// ignore -- can't do anything
				}
				
				// The disconnect-failed action set in execute() stays only while the engine still
				// reports connected.
				if (!engine.isConnected())
				{
					nextAction = session.getDisconnectedAction();
				}
			}
			catch (Throwable e)
			{
				// remember to finish even if exception thrown
				return;
			}
			finally
			{
				finished = true;
			}
			break;

			// using a scan action
		case MODE_SEARCH:
			try
			{
				DeviceInquiry inquiry = session.getInquiry();

				try
				{
					// Blocks until the inquiry ends. With at least one device the next action is
					// the search results; otherwise it stays not-found.
					inquiry.inquire(this);

					Vector results = inquiry.getResults();
					if (results != null && results.size() > 0)
					{
						nextAction = session.getSearchResultsAction();
					}
				}
				catch (SecurityException e)
				{
					// Search failures go to errorPrompt with the exception and carry no target
					// action.
					nextAction = session.errorPrompt(e);
				}
				catch (BluetoothStateException e)
				{
					nextAction = session.errorPrompt(e);
				}
				catch (IOException e)
				{
					nextAction = session.errorPrompt(e);
				}
			}
			catch (Throwable e)
			{
				nextAction = session.errorPrompt(e);
			}
			finally
			{
				finished = true;
			}
			break;
		default:
			throw new IllegalStateException();
		}
	}
	
	/**
	 * DeviceInquiry calls this from the search thread to show the found count and the name-reading
	 * progress.
	 */
	public final void setName(String name)
	{
		super.setName(name);
	}
}
