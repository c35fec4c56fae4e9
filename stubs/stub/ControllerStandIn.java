// Stand-in for the Bluetooth joystick controller device: a plain emulated controller that the
// game's controller library finds, connects to and reads, for runs and tests on this machine.
package stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.rmi.server.RMISocketFactory;
import java.util.Arrays;
import java.util.Vector;

import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;
import com.intel.bluetooth.MicroeditionConnector;
import com.intel.bluetooth.rmi.Server;

/**
 * The controller on BlueCove's emulated stack. It runs on a stack of its own at ADDRESS, to which
 * stubs/bluecove.emulator.properties gives a peripheral's class and its name, offers a serial
 * port service on channel 1 and sends every client the handshake that PacketReader reads, then
 * the key, joystick and selection packets that press(), release(), stick() and select() ask for.
 * main() also hosts the emulator's RMI server on localhost and reads those commands from standard
 * input.
 */
public final class ControllerStandIn implements Runnable
{
	public static final String ADDRESS = "0B10000000C0";
	public static final String NAME = "Stand-in Controller";
	/** Logical button indices 0..4 and, at the same place, the controller's key code for each. */
	public static final String[] BUTTONS = { "fire", "up", "down", "left", "right" };
	public static final int[] CODES = { 8, 9, 10, 11, 12 };

	private StreamConnectionNotifier notifier;
	private Exception error;
	private Thread thread;
	private Vector clients = new Vector();
	private boolean[] held = new boolean[BUTTONS.length];

	/**
	 * Creates the device on a new emulated stack and opens the service; returns once clients can
	 * find and connect to it.
	 */
	public synchronized void start() throws IOException
	{
		// Going thread-local would take the JVM's shared stack away from the threads that use it
		// (the game's, beside a test): it stays the stack of every thread without one of its own.
		BlueCoveImpl.useThreadLocalBluetoothStack();
		BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getCurrentThreadBluetoothStackID());
		thread = new Thread(this, "stand-in controller");
		thread.start();
		while (notifier == null && error == null)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				throw new IOException(e);
			}
		}
		if (error != null)
		{
			throw new IOException("the stand-in controller did not start", error);
		}
	}

	/** Closes the service and every connection, and removes the device. */
	public void stop() throws IOException
	{
		notifier.close();
		try
		{
			thread.join();
		}
		catch (InterruptedException e)
		{
			// the device goes when the thread ends
		}
	}

	public void run()
	{
		try
		{
			// the thread's own emulated device, at the address the properties file names
			EmulatorTestsHelper.useThreadLocalEmulator(null, ADDRESS);
			LocalDevice device = LocalDevice.getLocalDevice();
			StreamConnectionNotifier opened = (StreamConnectionNotifier)MicroeditionConnector.open(
					"btspp://localhost:" + new UUID(0x1101) + ";name=" + NAME);
			System.out.println(device.getFriendlyName() + ", major class 0x"
					+ Integer.toHexString(device.getDeviceClass().getMajorDeviceClass()) + ", offers "
					+ device.getRecord(opened).getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
			synchronized (this)
			{
				notifier = opened;
				notifyAll();
			}
			while (true)
			{
				StreamConnection connection = notifier.acceptAndOpen();
				OutputStream out = connection.openOutputStream();
				System.out.println("connected to " + RemoteDevice.getRemoteDevice(connection).getBluetoothAddress());
				sendHandshake(out);
				clients.addElement(out);
			}
		}
		catch (Exception e)
		{
			// the notifier closed by stop(), or a failed start
			synchronized (this)
			{
				error = e;
				notifyAll();
			}
		}
		finally
		{
			// closes the connections and removes the device
			BlueCoveImpl.shutdownThreadBluetoothStack();
			System.out.println("stopped");
		}
	}

	private void sendHandshake(OutputStream out) throws IOException
	{
		// info: id, minX, minY, maxX, maxY, the name; 45 bytes at least
		byte[] info = packet(3, 45);
		put(info, 2, 1, 2);
		put(info, 8, 255, 2);
		put(info, 10, 255, 2);
		putName(info, 12, NAME);
		write(out, info);
		// one channel a button: key code, logical index, name; 37 bytes at least
		for (int i = 0; i < CODES.length; i++)
		{
			byte[] channel = packet(4, 37);
			channel[2] = (byte)CODES[i];
			channel[3] = (byte)i;
			putName(channel, 4, BUTTONS[i]);
			write(out, channel);
		}
		// settings, sub-type and value: mode 1, speed 1, limit 100, the selection range (max 9, min
		// 0, default 0), then the closing 0xFF
		int[][] settings = { { 1, 1 }, { 2, 1 }, { 3, 100 }, { 14, 9 }, { 15, 0 }, { 16, 0 }, { 0xFF, 0 } };
		for (int i = 0; i < settings.length; i++)
		{
			byte[] setting = packet(5, 7);
			setting[2] = (byte)settings[i][0];
			put(setting, 3, settings[i][1], 4);
			write(out, setting);
		}
		System.out.println("handshake sent");
	}

	public synchronized void press(int button)
	{
		held[button] = true;
		sendKeys(BUTTONS[button] + " pressed");
	}

	public synchronized void release(int button)
	{
		held[button] = false;
		sendKeys(BUTTONS[button] + " released");
	}

	/** The held keys' codes, ascending, in six slots; 0xFE marks an empty one. */
	private void sendKeys(String what)
	{
		byte[] keys = packet(7, 8);
		int slot = 2;
		for (int i = 0; i < CODES.length; i++)
		{
			if (held[i])
			{
				keys[slot++] = (byte)CODES[i];
			}
		}
		while (slot < 8)
		{
			keys[slot++] = (byte)0xFE;
		}
		send(what, keys);
	}

	/** Absolute position of the stick (axis 0), x and y in -128..127; negative y is up. */
	public synchronized void stick(int x, int y)
	{
		byte[] axes = packet(8, 5);
		axes[3] = (byte)x;
		axes[4] = (byte)y;
		send("stick at " + x + " " + y, axes);
	}

	public synchronized void select(int position)
	{
		byte[] selection = packet(17, 4);
		put(selection, 2, position, 2);
		send("selected " + position, selection);
	}

	private void send(String what, byte[] payload)
	{
		for (int i = clients.size() - 1; i >= 0; i--)
		{
			OutputStream out = (OutputStream)clients.elementAt(i);
			try
			{
				write(out, payload);
			}
			catch (IOException e)
			{
				clients.removeElementAt(i);
				System.out.println("a connection closed");
			}
		}
		System.out.println(what + ", sent to " + clients.size() + " connection(s)");
	}

	private static byte[] packet(int type, int length)
	{
		byte[] payload = new byte[length];
		payload[0] = (byte)0xA1;
		payload[1] = (byte)type;
		return payload;
	}

	/** Big-endian, in size bytes. */
	private static void put(byte[] payload, int offset, int value, int size)
	{
		for (int i = size - 1; i >= 0; i--)
		{
			payload[offset + i] = (byte)value;
			value >>= 8;
		}
	}

	/** A length byte, then the name in UTF-8. */
	private static void putName(byte[] payload, int offset, String name)
	{
		byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
		payload[offset] = (byte)bytes.length;
		System.arraycopy(bytes, 0, payload, offset + 1, bytes.length);
	}

	/** One packet: its length byte, then the payload. */
	private static void write(OutputStream out, byte[] payload) throws IOException
	{
		byte[] packet = new byte[payload.length + 1];
		packet[0] = (byte)payload.length;
		System.arraycopy(payload, 0, packet, 1, payload.length);
		out.write(packet);
		out.flush();
	}

	/**
	 * Hosts the emulator's RMI server on localhost (port bluecove.emu.rmiRegistryPort, 8090 when
	 * unset), starts the controller and reads commands from standard input.
	 */
	public static void main(String[] args) throws IOException
	{
		if (System.getProperty("bluecove.emulator.properties") == null)
		{
			System.setProperty("bluecove.emulator.properties", "stubs/bluecove.emulator.properties");
		}
		System.setProperty("java.rmi.server.hostname", "localhost");
		RMISocketFactory.setSocketFactory(new RMISocketFactory()
		{
			public ServerSocket createServerSocket(int port) throws IOException
			{
				return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
			}

			public Socket createSocket(String host, int port) throws IOException
			{
				return new Socket(host, port);
			}
		});
		Server.start(System.getProperty("bluecove.emu.rmiRegistryPort"));
		ControllerStandIn controller = new ControllerStandIn();
		controller.start();
		System.out.println("commands: press BUTTON, release BUTTON (fire up down left right), stick X Y, select N, quit");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("quit"))
		{
			String[] words = line.trim().split("\\s+");
			int button = words.length == 2 ? Arrays.asList(BUTTONS).indexOf(words[1]) : -1;
			try
			{
				if (words[0].equals("press") && button >= 0)
				{
					controller.press(button);
				}
				else if (words[0].equals("release") && button >= 0)
				{
					controller.release(button);
				}
				else if (words[0].equals("stick") && words.length == 3)
				{
					controller.stick(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
				}
				else if (words[0].equals("select") && words.length == 2)
				{
					controller.select(Integer.parseInt(words[1]));
				}
				else if (words[0].length() > 0)
				{
					System.out.println("unknown command: " + line);
				}
			}
			catch (NumberFormatException e)
			{
				System.out.println("not a number: " + line);
			}
		}
		controller.stop();
		System.exit(0);
	}
}
