package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.bluetooth.RemoteDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * One controller, known by its name and its 12-digit Bluetooth address. It reads length-prefixed
 * packets from the serial port on channel 1. close() may come from another thread and ends a
 * blocked receive().
 */
public final class BluetoothConnection
{
    public String name;
    public String address;
    private volatile StreamConnection connection;
    private volatile InputStream input;

    public BluetoothConnection(String name, RemoteDevice device)
    {
        this(name, device.getBluetoothAddress());
    }

    public BluetoothConnection(String name, String address)
    {
        this.name = name;
        this.address = address;
    }

    public final String getName()
    {
        return name;
    }

    public final String discoverConnectionUrl() throws IOException
    {
        return "btspp://" + address + ":1;authenticate=false;encrypt=false;master=false";
    }

    public final void open() throws IOException
    {
        StreamConnection conn = (StreamConnection) Connector.open(discoverConnectionUrl());
        connection = conn;
        input = conn.openInputStream();
    }

    public final boolean isOpen()
    {
        return connection != null;
    }

    /**
     * Does nothing when the connection is not open.
     */
    public final void close() throws IOException
    {
        InputStream in = input;
        StreamConnection conn = connection;
        input = null;
        connection = null;
        try
        {
            if (in != null)
            {
                in.close();
            }
        }
        finally
        {
            if (conn != null)
            {
                conn.close();
            }
        }
    }

    /**
     * Reads a length byte, then that many bytes. The buffer is grown when too small; buffer[0]
     * holds the length byte. Returns null at the end of the stream.
     */
    public final byte[] receive(byte[] buffer) throws IOException
    {
        InputStream in = input;
        if (in == null)
        {
            throw new IOException("closed");
        }
        int length = in.read();
        if (length < 0)
        {
            return null;
        }
        if (buffer == null || buffer.length < length + 1)
        {
            buffer = new byte[length + 1];
        }
        buffer[0] = (byte) length;
        int offset = 1;
        while (offset <= length)
        {
            int count = in.read(buffer, offset, length + 1 - offset);
            if (count < 0)
            {
                return null;
            }
            offset += count;
        }
        return buffer;
    }
}
