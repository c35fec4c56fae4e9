package unnamed;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Reads and writes the controller settings in a store's table. Every method takes a table that may
 * be null: reads then give false or null, and writes do nothing.
 */
public final class StoreUtil
{
    private static final String AC_KEY = "ac";
    private static final String MARK_PREFIX = "mark.";
    private static final String NAME_PREFIX = "name.";
    private static final String ADDRESS_PREFIX = "address.";

    /**
     * The mark is keyed by the MIDlet suite's vendor and name.
     */
    private static String markKey(MIDlet midlet)
    {
        return MARK_PREFIX + midlet.getAppProperty("MIDlet-Vendor") + "/" + midlet.getAppProperty("MIDlet-Name");
    }

    public static boolean isMarked(Hashtable table, MIDlet midlet)
    {
        return table != null && table.containsKey(markKey(midlet));
    }

    public static boolean readMarked(Hashtable table, MIDlet midlet)
    {
        return table != null && "true".equals(table.get(markKey(midlet)));
    }

    public static void setMarked(Hashtable table, MIDlet midlet, boolean marked)
    {
        if (table == null) return;
        table.put(markKey(midlet), marked ? "true" : "false");
    }

    /**
     * The controller kept for player id, or null.
     */
    public static BluetoothConnection getSetting(Hashtable table, int id)
    {
        if (table == null) return null;
        String name = (String) table.get(NAME_PREFIX + id);
        String address = (String) table.get(ADDRESS_PREFIX + id);
        if (name == null || address == null) return null;
        return ControllerEntry.parse(name, address);
    }

    /**
     * A null connection removes the controller kept for player id.
     */
    public static void putSetting(Hashtable table, int id, BluetoothConnection conn)
    {
        if (table == null) return;
        if (conn == null)
        {
            table.remove(NAME_PREFIX + id);
            table.remove(ADDRESS_PREFIX + id);
            return;
        }
        table.put(NAME_PREFIX + id, conn.getName());
        table.put(ADDRESS_PREFIX + id, conn.address);
    }

    public static boolean hasAcSetting(Hashtable table)
    {
        return table != null && table.containsKey(AC_KEY);
    }

    public static boolean readAcSetting(Hashtable table)
    {
        return table != null && "true".equals(table.get(AC_KEY));
    }

    public static void putAcSetting(Hashtable table, boolean enabled)
    {
        if (table == null) return;
        table.put(AC_KEY, enabled ? "true" : "false");
    }
}
