/*
 * Checks four helpers in isolation: BufferedInput's reads over a byte stream, StringUtil.split,
 * Scaler.remap's clamping and rounding, and SoundPlayer closing its old player.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Player;

import org.junit.Test;

public class UtilTest
{
    @Test
    public void bufferedInputRefillsAndKeepsFullBytes() throws Exception
    {
        byte[] data = new byte[600];
        for (int i = 0; i < data.length; i++)
        {
            data[i] = (byte)i;
        }
        BufferedInput in = new BufferedInput(new ByteArrayInputStream(data));
        assertEquals(0, in.read());
        assertEquals(599, in.available());
        // skip returns 0 and moves nothing, as the next read still gives 1.
        assertEquals(0, in.skip(10));
        for (int i = 1; i < data.length; i++)
        {
            // Bytes were stored as (byte)i, so byte 300 holds 44 and must read as 300 & 0xff = 44,
            // never negative.
            assertEquals(i & 0xff, in.read());
        }
        assertEquals(-1, in.read());
    }

    @Test
    public void splitKeepsEmptyParts() throws Exception
    {
        assertArrayEquals(new String[] {"a", "", "b", ""}, StringUtil.split("a,,b,", ","));
        assertArrayEquals(new String[] {"a", "b"}, StringUtil.split("a::b", "::"));
    }

    @Test
    public void remapClampsAndRoundsHalvesUp() throws Exception
    {
        assertEquals(10, Scaler.remap(0, 2, 10, 10, 110));
        assertEquals(110, Scaler.remap(20, 2, 10, 10, 110));
        // 3 sits 1 of 8 into 2..10, so 10 + 100 / 8 = 22.5, rounded up to 23.
        assertEquals(23, Scaler.remap(3, 2, 10, 10, 110));
    }

    /** src/test/resources/sounds/note.mid is one note: MIDI gets a player here, a WAV does not. */
    @Test
    public void aNewSoundClosesTheOneBefore() throws Exception
    {
        SoundPlayer sound = new SoundPlayer();
        sound.playMidi("/sounds/note.mid");
        Player first = sound.player;
        sound.playMidi("/sounds/note.mid");
        // The second call must close the first player, not just replace it.
        assertNotSame(first, sound.player);
        assertEquals(Player.CLOSED, first.getState());
        sound.release();
    }
}
