/*
 * Runs a blocking general Bluetooth inquiry and turns the devices it finds into
 * BluetoothConnection results. inquire() starts the inquiry with this object as listener, then
 * blocks in waitForInquiry() until inquiryCompleted() notifies it or a timed cancel ends the scan.
 * After that it reads each device's friendly name. The Bluetooth stack calls deviceDiscovered(),
 * which collects devices and relabels the command with the running count. Every instance shares
 * one static DiscoveryAgent.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

public final class DeviceInquiry implements DiscoveryListener
{
	private BluetoothCommand command;
	private Vector foundDevices;
	private Vector results;
	/**
	 * Volatile because BluetoothCommand's cancel thread polls isInquiring() while another thread
	 * runs inquire().
	 */
	private volatile boolean inquiring;
	/**
	 * Starts true so a new instance counts as idle. inquiryCompleted() sets it on the stack's
	 * thread, and waitForInquiry() reads it.
	 */
	private volatile boolean inquiryDone;
	private static DiscoveryAgent agent;

	public DeviceInquiry()
	{
		this.command = null;
		this.foundDevices = null;
		this.results = null;
		this.inquiring = false;
		this.inquiryDone = true;
	}

	public final boolean isInquiring()
	{
		return inquiring;
	}

	public final void inquire(BluetoothCommand scanCommand) throws IOException
	{
		if (inquiring)
		{
			// A second call during a scan throws instead of replacing the lists mid-scan.
			throw new IllegalStateException();
		}
		this.command = scanCommand;
		this.inquiring = true;
		try
		{
			this.foundDevices = new Vector();
			this.results = new Vector();
			// Cleared before startInquiry so a completion callback that comes quickly is not lost.
			inquiryDone = false;

			DiscoveryAgent agent = getAgent();

			// start scanning
			boolean result = agent.startInquiry(DiscoveryAgent.GIAC, this);
			if (!result)
			{
				// If startInquiry refuses, an IOException is thrown, the finally clears inquiring,
				// and results stays an empty Vector.
				throw new IOException();
			}

			// wait for scanning to finish
			waitForInquiry();

			// build the result list from the found devices
			int number = 0;
			int max = foundDevices.size();
			// Holds position and total. For example, the third of five devices gives {3, 5} for
			// message 7.
			int[] progress = new int[2];
			for (Enumeration e = foundDevices.elements(); e.hasMoreElements();)
			{
				number++;
				progress[0] = number;
				progress[1] = max;
				
				this.command.setName(
						LocalizedMessages.getInstance().getMessage(
								7, progress)
						);

				RemoteDevice remoteDevice = (RemoteDevice)e.nextElement();

				String address = remoteDevice.getBluetoothAddress();

				// read device name
				String deviceName = null;
				try
				{
					// Passing false lets the stack return a cached name instead of asking the
					// device again.
					deviceName = remoteDevice.getFriendlyName(false);
					if (deviceName != null)
					{
						deviceName = deviceName.trim();
						if (deviceName.length() <= 0)
						{
							deviceName = null;
						}
					}
				}
				catch (IOException e2)
				{
					// deviceName = null if no name
				}

				// friendly name sometimes blank -- if so, use bluetooth address
				if (deviceName == null)
				{
					// A name that trims to empty, such as "  ", also falls back to the address.
					deviceName = address;
				}

				// add connection to results
				BluetoothConnection device = new BluetoothConnection(deviceName, remoteDevice);
				this.results.addElement(device);
			}
		}
		finally
		{
			this.inquiring = false;
		}
	}

	public final void cancel() throws IOException
	{
		getAgent().cancelInquiry(this);
	}

	public final Vector getResults()
	{
		return results;
	}

	private synchronized void waitForInquiry()
	{
		while (!inquiryDone)
		{
			try
			{
				// inquiry should stop in one minute
				this.wait(1000 * 60);

				if (!inquiryDone)
				{
					try
					{
						cancel();
					}
					catch (IOException e)
					{
						// problem while cancelling -- cancel failed
					}

					// wait up to 5 seconds for cancel to complete
					this.wait(5000);
				}
			}
			catch (InterruptedException e)
			{
				// ignore
			}
		}

		inquiryDone = true;
	}

	public final void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass)
	{
		int classType = deviceClass.getMajorDeviceClass();
		switch (classType)
		{
		case 0x0100:
		case 0x0200:
		case 0x0300:
			// filter out computers, phones, and network access points
			break;
		default:
			// foundDevices is created in inquire(), so this callback relies on a scan being under
			// way.
			foundDevices.addElement(device);
			int number = foundDevices.size();
			command.setName(
					LocalizedMessages.getInstance().getMessage(
							6, new int[]{ number }));
		}
	}

	/**
	 * Synchronized so that notify() holds the monitor that waitForInquiry() waits on.
	 */
	public final synchronized void inquiryCompleted(int discType)
	{
		inquiryDone = true;
		this.notify();
	}

	public final void servicesDiscovered(int transID, ServiceRecord[] serviceRecord)
	{
		// This listener is used only for device inquiry, so the service-search callbacks reject
		// any call.
		throw new IllegalStateException();
	}

	public final void serviceSearchCompleted(int transID, int respCode)
	{
		throw new IllegalStateException();
	}

	private static DiscoveryAgent getAgent() throws IOException
	{
		if (agent == null)
		{
			LocalDevice localDevice;
			// getLocalDevice can throw BluetoothStateException, an IOException, which goes up to
			// inquire() or cancel().
			localDevice = LocalDevice.getLocalDevice();

			if (localDevice == null)
			{
				throw new IOException();
			}
			agent = localDevice.getDiscoveryAgent();
		}

		return agent;
	}
}
