/*
 * Wraps an InputStream and serves single-byte reads from a 500-byte array, refilling it from the
 * source with one bulk read each time it is used up. available adds the bytes left in the array to
 * what the source reports.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class BufferedInput extends InputStream
{
    private InputStream source;
    private byte[] buffer;
    private int bufferPos = 0;
    private int bufferLength = 0;
       
    public BufferedInput(InputStream is)
    {
        this(is, 500);
    }
       
    /**
     * A null stream is rejected here at construction instead of on the first read.
     */
    private BufferedInput(InputStream is, int size)
    {
        if (is == null)
        {
            throw new NullPointerException();
        }
        else
        {
            this.source = is;
            buffer = new byte[size];
        }
    }
    public final int read() throws IOException
    {
        int bytesRead;
           
        if (this.bufferPos >= this.bufferLength)
        {
            // read(byte[]) blocks until at least one byte or end of stream arrives, so a refill
            // here never yields 0 bytes.
            if ((bytesRead = source.read(this.buffer)) == -1)
            {
                return -1;
            }
            else
            {
                this.bufferPos = 0;
                this.bufferLength = bytesRead;
            }
        }
        // Masks the signed byte to 0–255, so a 0xFF data byte is not confused with the -1 end
        // marker.
        return this.buffer[this.bufferPos++] & 0xFF;
    }
       
    public final int available() throws IOException
    {
        return this.bufferLength - this.bufferPos + source.available();
    }
       
    public final long skip(long n) throws IOException
    {
        return 0;
    }
       
    public final void close() throws IOException
    {
        source.close();
    }
}
