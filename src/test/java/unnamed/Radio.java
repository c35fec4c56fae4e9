package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.bluetooth.UUID;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;
import com.intel.bluetooth.MicroeditionConnector;

/**
 * BlueCove's emulated radio in the tests, and a plain device on it that plays raw bytes.
 * <p>
 * Surefire sets bluecove.stack=emulator and bluecove.emu.rmiRegistryPort=0. With port 0 the first
 * emulated stack made in the JVM creates the emulator's server in this JVM, once, and every later
 * stack shares it (com.intel.bluetooth.rmi.Client keeps it). EmulatorTestsHelper.startInProcessServer()
 * only sets that same property, so no test calls it. A device of its own runs on a thread-local
 * stack; before the first one starts, the stack of the thread that loads this class (the tests'
 * thread) becomes the default of every thread without one, once per JVM, as ControllerStandIn.start()
 * does, so the tests' threads and the game's share one device. A device that
 * stubs/bluecove.emulator.properties does not name is a computer.
 */
final class Radio implements Runnable
{
    static
    {
        BlueCoveImpl.useThreadLocalBluetoothStack();
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getCurrentThreadBluetoothStackID());
    }

    final String address;
    /** Sent to every client as it connects. */
    private final byte[][] greeting;
    private StreamConnectionNotifier notifier;
    private volatile OutputStream out;
    private Thread thread;

    Radio(String address, byte[]... greeting)
    {
        this.address = address;
        this.greeting = greeting;
    }

    synchronized Radio start() throws InterruptedException
    {
        thread = new Thread(this);
        thread.start();
        wait();
        return this;
    }

    public void run()
    {
        try
        {
            EmulatorTestsHelper.useThreadLocalEmulator(null, address);
            StreamConnectionNotifier opened = (StreamConnectionNotifier)MicroeditionConnector.open(
                    "btspp://localhost:" + new UUID(0x1101));
            synchronized (this)
            {
                notifier = opened;
                notifyAll();
            }
            while (true)
            {
                StreamConnection connection = notifier.acceptAndOpen();
                out = connection.openOutputStream();
                send(greeting);
            }
        }
        catch (Exception e)
        {
            // closed by stop()
        }
        finally
        {
            synchronized (this)
            {
                notifyAll();
            }
            // closes the connections and removes the device
            BlueCoveImpl.shutdownThreadBluetoothStack();
        }
    }

    /** Writes the packets, each with its length byte, to the last client. */
    void send(byte[]... packets) throws IOException
    {
        for (int i = 0; i < packets.length; i++)
        {
            out.write(packets[i]);
        }
        out.flush();
    }

    void stop() throws Exception
    {
        notifier.close();
        thread.join();
    }

    /** A packet: its length byte, 0xA1, the type, then the bytes given, zeros up to length. */
    static byte[] packet(int length, int type, int... bytes)
    {
        byte[] packet = new byte[length + 1];
        packet[0] = (byte)length;
        packet[1] = (byte)0xA1;
        packet[2] = (byte)type;
        for (int i = 0; i < bytes.length; i++)
        {
            packet[3 + i] = (byte)bytes[i];
        }
        return packet;
    }
}
