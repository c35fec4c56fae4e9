/*
 * Tests PacketReader against Radio, an emulated device that sends raw byte packets built with
 * Radio.packet. The helpers build channel, setting, key and select packets; connect starts a Radio
 * with a handshake and has the Engine connect to it. events collects what the engine passes on as
 * text such as "scene +1 -1", and await returns that text once the expected tail appears.
 * stopRadio stops any Radio a test started. The tests cover which packets count before the
 * handshake, the required info length, the device fields, how key packets are diffed, each form of
 * axis packet, a lost connection, a wait that races with finish, and a silent device.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Radio.packet;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;

/**
 * PacketReader's rules, with a plain emulated device that sends raw packets.
 */
public class PacketReaderTest
{
    /** The info packet: id 0x0102, x 3..500, y 4..600, the name "Pad". */
    private static final byte[] INFO = packet(45, 3, 1, 2, 0, 3, 0, 4, 1, 0xF4, 2, 0x58, 3, 'P', 'a', 'd');
    private static final byte[] END = packet(7, 5, 0xFF);
    private Radio radio;
    private Engine engine = new Engine(1);
    private Recorder events = new Recorder(engine);

    @After
    public void stopRadio() throws Exception
    {
        if (radio != null)
        {
            radio.stop();
        }
    }

    /** A channel packet: the key code of a button, its logical index and its name. */
    private static byte[] channel(int code, int index)
    {
        return packet(37, 4, code, index, 1, 'k');
    }

    private static byte[] setting(int type, int value)
    {
        // The value is sent as four big-endian bytes, so 0x01020304 arrives as 1, 2, 3, 4 and the
        // test reads back 0x01020304 as the limit.
        return packet(7, 5, type, value >> 24, value >> 16, value >> 8, value);
    }

    /** A key packet: the codes of the keys held, ascending, then empty slots. */
    private static byte[] keys(int... codes)
    {
        // Six slots start as 0xFE and are overwritten from byte 3 on, so at most six codes fit.
        byte[] packet = packet(8, 7, 0xFE, 0xFE, 0xFE, 0xFE, 0xFE, 0xFE);
        for (int i = 0; i < codes.length; i++)
        {
            packet[3 + i] = (byte)codes[i];
        }
        return packet;
    }

    private static byte[] select(int position)
    {
        // The position is sent as two bytes, high byte first.
        return packet(4, 17, position >> 8, position);
    }

    private void connect(byte[]... handshake) throws Exception
    {
        radio = new Radio("0B10000000D0", handshake).start();
        engine.connect(new BluetoothConnection("raw", radio.address));
    }

    @Test(timeout = 20000)
    public void onlyTheHandshakePassesBeforeItAndItNeedsAFullInfoPacket() throws Exception
    {
        // the first packet holds only the magic number
        connect(new byte[] {1, (byte)0xA1}, setting(14, 9), select(5), INFO, END);
        // Only the select sent after the handshake appears; the setting and select(5) sent before
        // INFO leave no trace.
        radio.send(select(6));
        assertEquals("scene select 6", events.await("select 6"));

        radio.stop();
        // This info packet has 44 where INFO has 45, so connect throws IOException and the engine
        // stays disconnected.
        byte[] shortInfo = packet(44, 3, 1, 2, 0, 3, 0, 4, 1, 0xF4, 2, 0x58, 3, 'P', 'a', 'd');
        Engine other = new Engine(1);
        radio = new Radio(radio.address, shortInfo, END).start();
        assertThrows(IOException.class, () -> other.connect(new BluetoothConnection("raw", radio.address)));
        assertFalse(other.isConnected());
    }

    @Test
    public void handshakeFillsTheDeviceStateAndSelectionsKeepToItsRange() throws Exception
    {
        connect(INFO, channel(8, 0), setting(1, 2), setting(2, 3), setting(3, 0x01020304),
                setting(14, 9), setting(15, 2), setting(16, 4), END);
        DeviceState device = engine.deviceState;
        assertEquals("Pad", device.deviceName);
        assertEquals(0x0102, device.deviceId);
        assertEquals(3, device.minX);
        assertEquals(4, device.minY);
        assertEquals(500, device.maxX);
        assertEquals(600, device.maxY);
        assertEquals(0, device.toIndex(8));
        assertEquals("k", device.channelNames[8]);
        assertEquals(2, device.mode);
        assertEquals(3, device.speed);
        assertEquals(0x01020304, device.limit);
        assertEquals(9, device.maxValue);
        assertEquals(2, device.minValue);
        assertEquals(4, device.defaultValue);
        // Selections are clamped to the device's range of 2..9: 12 becomes 9, 1 becomes 2, and 5
        // stays.
        radio.send(select(12), select(1), select(5));
        assertEquals("scene select 9 select 2 select 5", events.await("select 5"));
    }

    @Test
    public void keyPacketsAreDiffedIntoPressesAndReleases() throws Exception
    {
        // The channels map codes 3, 5 and 7 to indices 1, 2 and 4.
        connect(INFO, channel(3, 1), channel(5, 2), channel(7, 4), END);
        // the short packet would release 3 and 7 and press 5
        radio.send(keys(3, 5), keys(3, 7), packet(7, 7, 5), keys());
        // keys(3,5) gives +1 +2, keys(3,7) gives -2 +4, the short packet changes nothing, and
        // empty keys gives -1 -4.
        assertEquals("scene +1 +2 -2 +4 -1 -4", events.await("-1 -4"));
        // six keys held, then the last one swapped for a higher one
        radio.send(keys(0, 1, 2, 3, 4, 5), keys(0, 1, 2, 3, 4, 7));
        // Code 4 has no channel and shows up as "+-1"; swapping 5 for 7 gives -2 +4.
        assertTrue(events.await("-2 +4").endsWith("+1 +-1 +2 -2 +4"));
    }

    @Test
    public void eachFormOfAxisPacketReachesTheTracker() throws Exception
    {
        connect(INFO, END);
        // absolute x 127; velocity x -128 as a signed short; merged y 127 as an int
        radio.send(packet(5, 8, 0, 127, 0), packet(7, 9, 0, 0xFF, 0x80, 0, 0), packet(11, 10, 0, 0, 0, 0, 0, 0, 0, 0, 127));
        assertEquals("scene +4 -4 +3 -3 +2", events.await("+2"));
    }

    @Test
    public void aLostConnectionEndsWithAStepThatAsksForAReset() throws Exception
    {
        connect(INFO, END);
        radio.stop();
        // When the device goes away, the reader ends with a step that asks for a reset and the
        // engine disconnects.
        assertEquals("scene step true", events.await("step true"));
        assertFalse(engine.isConnected());
    }

    @Test
    public void theWaitForTheHandshakeSeesAnEndThatComesAsItStarts() throws Exception
    {
        final PacketReader reader = new PacketReader(engine, new BluetoothConnection("raw", "0B10000000D0"));
        Field lock = PacketReader.class.getDeclaredField("lock");
        Method finish = PacketReader.class.getDeclaredMethod("finish", boolean.class);
        lock.setAccessible(true);
        finish.setAccessible(true);
        Thread waiting = new Thread(() -> {
            try
            {
                reader.awaitDone();
            }
            catch (InterruptedException e)
            {
            }
        });
        waiting.setDaemon(true);
        // Holding the reader's lock keeps the waiting thread BLOCKED before awaitDone can wait,
        // and finish runs in that window; the thread must still see the end and exit within 2 s.
        synchronized (lock.get(reader))
        {
            waiting.start();
            while (waiting.getState() != Thread.State.BLOCKED)
            {
                Thread.sleep(10);
            }
            finish.invoke(reader, false);
        }
        waiting.join(2000);
        assertFalse(waiting.isAlive());
    }

    @Test(timeout = 25000)
    public void aSilentDeviceIsDroppedAfterFifteenSeconds() throws Exception
    {
        long start = System.currentTimeMillis();
        try
        {
            // INFO without END never completes the handshake, so connect must throw IOException
            // after at least 15 s; fail() throws an AssertionError, which this catch does not
            // take.
            connect(INFO);
            fail();
        }
        catch (IOException e)
        {
            assertTrue(System.currentTimeMillis() - start >= 15000);
        }
    }
}
