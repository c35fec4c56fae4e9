package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;

/**
 * Each instance runs in one of four modes. execute() sets the label and a default nextAction, then
 * starts a thread. run() may replace nextAction and sets finished in its finally block.
 */
public final class BluetoothCommand extends TypedNode implements Runnable
{
	private static final int MODE_SCANNING = 0;
	private static final int MODE_CONNECT = 1;
	private static final int MODE_ABORT = 2;
	private static final int STYLE_SCAN = 3;

	private int mode;
	public BluetoothConnection device;
	public Action target;

	public BluetoothCommand(Session session, int style)
	{
		super(session);
		// The style is kept as the mode; only 0..3 are accepted.
		this.mode = style;
		switch (style)
		{
		case MODE_SCANNING:
			break;
		case MODE_CONNECT:
			break;
		case MODE_ABORT:
			break;
		case STYLE_SCAN:
			setChild(this.session.getHelpAction());
			break;
		default:
			throw new IllegalStateException();
		}
	}

	public final void execute()
	{
		switch (mode)
		{
		case MODE_SCANNING:
			if (session.active)
			{
				nextAction = session.getInitialAction();
			}
			else
			{
				nextAction = session.getRetryAction();
			}
			
			LocalizedMessages.getInstance().getMessage(0);
			LocalizedMessages pool = null;
			pool = LocalizedMessages.getInstance();
			
			super.setName(
					pool.getMessage(8));
			// start thread
			finished = false;
			new Thread(this).start();
			break;
		case MODE_CONNECT:
			finished = false;
			
			// change text of action
			LocalizedMessages.getInstance().getMessage(0);
			pool = null;
			pool = LocalizedMessages.getInstance();
			this.setName(
				pool.getMessage(
				10,
				new String[]{ device.getName() }));
			
			// This is the result unless run() replaces it with success or a specific error.
			nextAction = session.errorAction((Throwable)null, target);
			new Thread(this).start();
			break;

		case MODE_ABORT:
			finished = false;
			
			LocalizedMessages.getInstance().getMessage(0);
			pool = null;
			pool = LocalizedMessages.getInstance();
			BluetoothConnection current = session.getDevice();
			setName(
					pool.getMessage(13,
					new String[]{ current.getName() }));
			
			nextAction = session.getPairAction();
			// start thread
			new Thread(this).start();
			break;
			
		case STYLE_SCAN:
			finished = false;
			LocalizedMessages.getInstance().getMessage(0);
			pool = null;
			pool = LocalizedMessages.getInstance();
			setName(
					pool.getMessage(5));
			nextAction = session.getNotFoundAction();
			// start thread
			new Thread(this).start();
			break;
		default:
			throw new IllegalStateException();
		}
	}

	public final void run()
	{
		switch (mode)
		{
		// cancel running inquiry
		case MODE_SCANNING:
			try
			{
				try
				{
					DeviceInquiry inquiry = session.getSettings();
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

				// The outcome follows engine.isConnecting(), not the exceptions. A connecting
				// engine overrides an error action set above.
				if (engine.isConnecting())
				{
					session.setDevice(device);
					nextAction = session.getConnectedAction();
				}
			}
			catch (Throwable e)
			{
				nextAction = session.errorAction((Throwable)null, target);
			}
			finally
			{
				finished = true;
			}
			break;

		case MODE_ABORT:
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
				
				// The pair action set in execute() stays only while the engine still reports
				// connecting.
				if (!engine.isConnecting())
				{
					nextAction = session.getFailedAction();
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
		case STYLE_SCAN:
			try
			{
				DeviceInquiry inquiry = session.getSettings();
				BluetoothCommand command = this;

				try
				{
					// Blocks until the inquiry ends. With at least one device the next action is
					// quit; otherwise it stays not-found.
					inquiry.inquire(command);

					Vector results;
					results = inquiry.getResults();
					if (results != null && results.size() > 0)
					{
						nextAction = session.getQuitAction();
					}
				}
				catch (SecurityException e)
				{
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
	
	public final void setName(String name)
	{
		super.setName(name);
	}
}
