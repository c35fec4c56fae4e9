package unnamed;

/**
 * What the handshake tells of the controller. The channel table maps a key code to a logical
 * button index (0 fire, 1 up, 2 down, 3 left, 4 right).
 */
public final class DeviceState
{
    public int deviceId;
    public int minX;
    public int minY;
    public int maxX;
    public int maxY;
    public String deviceName;
    public int speed;
    public int minValue;
    public int maxValue;
    public int defaultValue;
    /** Range of the axis values in the axis packets. */
    public final int minRange = -128;
    public final int maxRange = 127;
    /** Number of channel slots. */
    public final int count = 16;
    public int mode;
    public int limit;
    public int[] channels = new int[count];
    public String[] channelNames = new String[count];

    public DeviceState()
    {
        for (int i = 0; i < count; i++)
        {
            channels[i] = -1;
        }
    }

    public final void setChannel(int id, int value)
    {
        channels[id] = value;
    }

    public final void setChannelName(int id, String name)
    {
        channelNames[id] = name;
    }

    /**
     * The value set for channel keyCode, or -1 when there is none.
     */
    public final int toIndex(int keyCode)
    {
        if (keyCode < 0 || keyCode >= count) return -1;
        return channels[keyCode];
    }

    public final void setMode(int mode)
    {
        this.mode = mode;
    }

    public final void setLimit(int limit)
    {
        this.limit = limit;
    }

    /**
     * True once an info packet has named the device.
     */
    public final boolean isActive()
    {
        return deviceName != null;
    }
}
