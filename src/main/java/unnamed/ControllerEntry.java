package unnamed;

/**
 * Makes the inquiry and the connections that the session uses.
 */
public final class ControllerEntry
{
    public static DeviceInquiry createInquiry()
    {
        return new DeviceInquiry();
    }

    public static BluetoothConnection parse(String name, String address)
    {
        return new BluetoothConnection(name, address);
    }
}
