package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Reads length-prefixed packets on its own thread. Until the handshake finishes it accepts only
 * info, channel and settings packets (types 3, 4, 5). A settings packet with sub-type 0xFF ends
 * it; after that, key, axis and select events go to the engine.
 */
public final class PacketReader implements Runnable
{
	private Engine engine;
	private DeviceState deviceState;
	private Thread readerThread;
	private BluetoothConnection connection;
	private volatile boolean running;
	public volatile boolean connected;
	private volatile boolean done;
	private Object lock;
	private Timer timer;
	private byte[] rawBuffer;
	private byte[] packet;
	private int packetLength;
	private short[] currentValues;
	private short[] newValues;
	public Throwable error;

	public PacketReader(Engine engine, BluetoothConnection connection)
	{
		this.running = true;
		this.lock = new Object();
		this.error = null;
		this.engine = engine;
		this.readerThread = new Thread(this);
		this.connection = connection;
		this.currentValues = new short[7];
		this.newValues = new short[7];
		for (int i = 0; i < currentValues.length; i++)
		{
			// 254 (0xFE) marks an empty key slot. The key diff below stops at the first 0xFE or
			// 0xFF, so both arrays start as "no keys held". A key packet fills only the first six
			// slots, so the seventh stays 0xFE and ends a list of six held keys.
			currentValues[i] = 254;
			newValues[i] = 254;
		}
		this.deviceState = new DeviceState();
		this.timer = new Timer();
	}

	public final boolean isReady()
	{
		if (connection != null && connection.isOpen() && connected)
		{
			return true;
		}
		return false;
	}

	public final void start() throws IOException
	{
		readerThread.start();
	}

	public final void stop() throws IOException
	{
		running = false;
		connection.close();
	}
	
	private void stopQuietly()
	{
		try
		{
			stop();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Polls every 250 ms, so it can overrun the timeout by up to one delay. It returns the same
	 * way whether or not the thread stopped.
	 */
	public final void waitForFinish(long timeoutMillis) throws InterruptedException
	{
		long remaining = timeoutMillis;
		final long delay = 250;
		// wait until thread stops or until timeout
		while (remaining > 0 && readerThread.isAlive())
		{
			Thread.sleep(delay);
			remaining -= delay;
		}
	}

	public final void run()
	{
		// open connection
		this.error = null;

		try
		{
			this.connection.open();
		}
		catch (SecurityException e)
		{
			this.error = e;
			stopQuietly();
		}
		catch (IOException e)
		{
			// only report and stop if still running
			if (this.running)
			{
				this.error = e;
				stopQuietly();
			}
		}

		if (running)
		{
			// close the connection if the handshake is not done in time
			TimerTask task = new TimerTask()
			{
				public final void run()
				{
					if (!done)
					{
						stopQuietly();
					}
				}
			};
			// Stops the connection if finish() has not run within 15 s. finish() ignores repeat
			// calls, so a late timer does no harm.
			timer.schedule(task, 1000 * 15);
		}


		while (this.running)
		{
			// 0 means a packet is in packet[0..packetLength). -1 means end of stream or a bad
			// length byte, and -2 an I/O error. Any other value is unexpected.
			int result = readPacket();

			switch (result)
			{
			case -1:
			case -2:
				// close this connection
				if (running)
				{
					stopQuietly();
				}
				// stopQuietly() has cleared running, so this continue leaves the loop.
				continue;
			case 0:
				break;
			default:
				if (running)
				{
					stopQuietly();
				}
				throw new IllegalStateException();
			}

			// A packet needs its magic number and its type.
			if (packetLength < 2)
			{
				continue;
			}

			// check for magic number
			if (packet[0] != (byte)0xA1)
			{
				continue;
			}
			
			// Before the handshake only types 3-5 get through. Afterwards packets count only if
			// the handshake succeeded.
			if (!done)
			{
				switch (packet[1])
				{
				case 3:
				case 4:
				case 5:
					break;
				default:
					continue;
				}
			}
			else if (!this.connected)
			{
				continue;
			}
			
			// this switch statement is really terrible with
			// repetitive packet length tests
			int settingValue;
			short nameLength;
			switch (packet[1])
			{
			// info packet
			case 3:
				if (packetLength >= 45)
				{
					int deviceId = readUnsignedShort(packet, 2);
					int deviceMinX = readUnsignedShort(packet, 4);
					int deviceMinY = readUnsignedShort(packet, 6);
					int deviceMaxX = readUnsignedShort(packet, 8);
					int deviceMaxY = readUnsignedShort(packet, 10);
					short length = readByte(packet, 12);
					// Keeps the name inside the packet. With packetLength 45 at most 32 bytes (45
					// - 13) are decoded.
					if (length > packetLength - 13)
					{
						length = (short)(packetLength - 13);
					}
					String deviceName = readString(packet, 13, length);
					
					deviceState.deviceId = deviceId;
					deviceState.minX = deviceMinX;
					deviceState.minY = deviceMinY;
					deviceState.maxX = deviceMaxX;
					deviceState.maxY = deviceMaxY;
					deviceState.deviceName = deviceName;
				}
				break;
			// channel packet
			case 4:
				if (packetLength >= 37)
				{
					short channelId = readByte(packet, 2);
					short channelValue = readByte(packet, 3);
					nameLength = readByte(packet, 4);
					if (nameLength > packetLength - 5)
					{
						nameLength = (short)(packetLength - 5);
					}
					String channelName = readString(packet, 5, nameLength);

					// Channel ids at or above deviceState.count are dropped.
					if (channelId < deviceState.count)
					{
						deviceState.setChannel(channelId, channelValue);
						deviceState.setChannelName(channelId, channelName);
					}
				}
				break;
			// settings packet
			case 5:
				if (packetLength >= 7)
				{
					byte settingId = packet[2];
					settingValue = readInt(packet, 3);

					switch (settingId)
					{
					// last packet sent
					case (byte)0xFF:
						// Ends the handshake; the connection counts as connected only if
						// deviceState.isActive().
						if (!done)
						{
							finish(deviceState.isActive());
						}
						break;

					case 1:
						deviceState.setMode(settingValue);
						break;

					case 2:
						deviceState.speed = settingValue;
						break;

					case 3:
						deviceState.setLimit(settingValue);
						break;

					// min value limit
					case 15:
						deviceState.minValue = settingValue;
						break;

					// max value limit
					case 14:
						deviceState.maxValue = settingValue;
						break;

					// default value limit
					case 16:
						deviceState.defaultValue = settingValue;
						break;
					}
				}
				break;

			// update key states
			case 7:
				if (packetLength >= 8)
				{
					short value;
					int out = 0;
					// Bytes 2..7 fill the six key slots.
					for (int i = 2; i < 8; i++)
					{
						value = readByte(packet, i);
						newValues[out++] = value;
					}
					
					// analyze new and old presses to determine what keys
					// changed and if they were pressed or released
					int oldindex = 0;
					// Both lists are taken to be ascending and ended by 0xFE/0xFF. An equal value
					// is a key still held, and a smaller new value is a new press. A larger one
					// means the old key was released; the same new value is then checked again.
					// Example: old {3,5,FE}, new {3,7,FE}: 3 matches, 7 > 5 releases 5, then 7 <
					// 0xFE presses 7.
					for (int i = 0; i < newValues.length; i++)
					{
						if (newValues[i] == 0xfe || newValues[i] == 0xff)
						{
							break;
						}
						
						if (newValues[i] == currentValues[oldindex])
						{
							oldindex++;
							continue;
						}
						else if (newValues[i] < currentValues[oldindex])
						{
							engine.fireKeyPressed(newValues[i]);
							continue;
						}
						else
						{
							// newValues[i] > currentValues[oldindex]
							engine.fireKeyReleased(currentValues[oldindex]);
							// make sure we don't skip a new key before
							// finding its match
							i--;
							oldindex++;
							continue;
						}
					}
					
					// all remaining non-matching values
					// were released
					for (int i = oldindex; i < currentValues.length; i++)
					{
						if (currentValues[i] == 0xfe || currentValues[i] == 0xff)
						{
							break;
						}
						engine.fireKeyReleased(currentValues[i]);
					}
					
					// set current to new values
					for (int i = 0; i < currentValues.length; i++)
					{
						currentValues[i] = newValues[i];
					}
				}
				break;

			// axes absolute packet
			case 8:
				if (packetLength >= 5)
				{
					// The high bit is masked off, so axis ids are 0..127.
					byte axis = (byte)(packet[2] & 0x7f);
					
					byte x = packet[3];
					byte y = packet[4];
					
					engine.fireAnalog(axis, x, y, deviceState.minRange, deviceState.maxRange, deviceState.minRange, deviceState.maxRange);
				}
				break;

			// axes velocity packet
			case 9:
				if (packetLength >= 7)
				{
					byte axis = (byte)(packet[2] & 0x7f);
					short changeX = readShort(packet, 3);
					short changeY = readShort(packet, 5);
					engine.fireAnalog(axis, changeX, changeY, deviceState.minRange, deviceState.maxRange, deviceState.minRange, deviceState.maxRange);
				}
				break;
				
			// axes merged packet
			case 10:
				if (packetLength >= 11)
				{
					byte axis = (byte)(packet[2] & 0x7f);
					
					int changeX = readInt(packet, 3);
					int changeY = readInt(packet, 7);
					
					engine.fireAnalog(axis, changeX, changeY, deviceState.minRange, deviceState.maxRange, deviceState.minRange, deviceState.maxRange);
				}
				break;

			// selection packet
			case 17:
				if (packetLength >= 4)
				{
					int position = readUnsignedShort(packet, 2);
					int max = deviceState.maxValue;
					int mid = deviceState.defaultValue;
					int min = deviceState.minValue;
					
					// Clamps the position to [minValue, maxValue] from the settings packets.
					if (position < min)
					{
						position = min;
					}
					else if (position > max)
					{
						position = max;
					}
					
					engine.fireSelect(position, max, mid, min);
				}
				break;
			}
			// end switch
		}

		// If the handshake never finished, finish(false) still marks it done so that awaitDone()
		// returns.
		if (done)
		{
			if (connected)
			{
				engine.fireDisconnected();
			}
		}
		else
		{
			finish(false);
		}
		timer.cancel();
	}

	private int readPacket()
	{
		try
		{
			rawBuffer = connection.receive(rawBuffer);
		}
		catch (IOException e)
		{
			return -2;
		}

		if (rawBuffer == null)
		{
			// reached end of connection
			return -1;
		}

		if (rawBuffer.length == 0)
		{
			return -1;
		}
		// The length byte is signed, so values over 127 come out negative and are rejected. The
		// payload is at most 127 bytes and must fit in the buffer after the length byte.
		packetLength = rawBuffer[0];
		if (packetLength < 0 || packetLength > rawBuffer.length - 1)
		{
			return -1;
		}
		// allocate as many bytes as needed
		if (packet == null || packet.length < packetLength)
		{
			packet = new byte[packetLength];
		}
		// skip packet length indicator
		for (int i = 0; i < packetLength; i++)
		{
			packet[i] = rawBuffer[i + 1];
		}

		return 0;
	}

	private void finish(boolean success)
	{
		synchronized (lock)
		{
			// Only the first call takes effect, because the timer task and the end of run() can
			// both reach here.
			if (done)
			{
				return;
			}
			done = true;
			this.connected = success;
			if (success)
			{
				engine.deviceState = deviceState;
				engine.fireConnected(deviceState);
			}
			lock.notify();
		}
	}

	public final void awaitDone() throws InterruptedException
	{
		// done is checked under the lock that finish() takes, so its notify can't come between
		// the check and the wait. The loop re-checks done after every wakeup.
		synchronized (lock)
		{
			while (!done)
			{
				lock.wait();
			}
		}
	}

	private static short readByte(byte[] buffer, int offset)
	{
		return (short)(buffer[offset + 0] & 0xff);
	}

	/**
	 * Big-endian and signed: bytes FF FE give -2, while readUnsignedShort gives 65534.
	 */
	private static short readShort(byte[] buffer, int offset)
	{
		return (short)(
			((buffer[offset + 0] & 0xff) << 8) +
			((buffer[offset + 1] & 0xff) << 0));
	}

	private static int readUnsignedShort(byte[] buffer, int offset)
	{
		return
			((buffer[offset + 0] & 0xff) << 8) +
			((buffer[offset + 1] & 0xff) << 0);
	}

	private static int readInt(byte[] buffer, int offset)
	{
		int value =
			((buffer[offset + 0] & 0xff) << 24) +
			((buffer[offset + 1] & 0xff) << 16) +
			((buffer[offset + 2] & 0xff) << 8) +
			((buffer[offset + 3] & 0xff) << 0)
		;
		return value;
	}

	private static String readString(byte[] buffer, int offset, int length)
	{
		// decode string in UTF-8
		try
		{
			String name = new String(buffer, offset, length, "UTF-8");
			return name;
		}
		catch (UnsupportedEncodingException e)
		{
			return null;
		}
	}
}
