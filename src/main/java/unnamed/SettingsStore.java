/*
 * Keeps one settings object per MIDlet, held in a static table. It loads two settings tables, a
 * local one and a stored one, and uses the stored one only when it exists and readMarked reports
 * it for this MIDlet. Reads go to the stored table in that case and to the local one otherwise.
 * Writes always go to the local table, are mirrored to the stored one when it is in use, and are
 * flushed at once. A read or write IOException is dropped, leaving the in-memory table as it was.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

public final class SettingsStore
{
    /**
     * Keyed by MIDlet instance, so getInstance returns the same object for the same MIDlet.
     */
    private static Hashtable instances = new Hashtable();
    private Vector quickConnectCache = null;
    private MIDlet midlet;
    private boolean hasStoredSettings;
    private Hashtable localSettings;
    private Hashtable storedSettings;

    public static SettingsStore getInstance(MIDlet midlet)
    {
        if (!instances.containsKey(midlet))
        {
            SettingsStore store = new SettingsStore(midlet);
            instances.put(midlet, store);
        }
        return (SettingsStore) instances.get(midlet);
    }

    /**
     * Order matters: the stored table is loaded, marked for this MIDlet if it was not, written
     * back and read again. Only then is hasStoredSettings decided, from the reloaded copy.
     */
    private SettingsStore(MIDlet midlet)
    {
        this.midlet = midlet;

        loadStore();
        this.localSettings = null;
        try
        {
            this.localSettings = StoreIo.readLocal();
        }
        catch (IOException e)
        {
        }
        this.hasStoredSettings = false;
        if (this.storedSettings != null)
        {
            if (!StoreUtil.isMarked(this.storedSettings, midlet))
            {
                StoreUtil.setMarked(this.storedSettings, midlet, true);
                saveStore();
                // Reloading picks up what was actually written. If the reload fails,
                // storedSettings becomes null and hasStoredSettings stays false.
                loadStore();
            }
            if (this.storedSettings != null)
            {
                this.hasStoredSettings = StoreUtil.readMarked(this.storedSettings, this.midlet);
            }
        }
    }

    private void loadStore()
    {
        this.storedSettings = null;
        try
        {
            this.storedSettings = StoreIo.readStored();
        }
        catch (IOException e)
        {
        }
    }

    private void saveStore()
    {
        try
        {
            StoreIo.writeStored(this.storedSettings);
        }
        catch (IOException e)
        {
        }
    }

    private void flushLocal()
    {
        try
        {
            StoreIo.writeLocal(this.localSettings);
        }
        catch (IOException e)
        {
        }
    }

    public final BluetoothConnection getSetting(int preferredId)
    {
        Hashtable settings = this.hasStoredSettings ? this.storedSettings : localSettings;
        BluetoothConnection binding = StoreUtil.getSetting(settings, preferredId);
        // A binding missing from the stored table falls back to the local one; with no stored
        // table, only the local one is searched.
        if (binding == null && this.hasStoredSettings)
        {
            binding = StoreUtil.getSetting(this.localSettings, preferredId);
        }
        return binding;
    }

    public final void putSetting(int preferredId, BluetoothConnection conn)
    {
        StoreUtil.putSetting(this.localSettings, preferredId, conn);
        flushLocal();
        if (this.hasStoredSettings)
        {
            StoreUtil.putSetting(this.storedSettings, preferredId, conn);
            saveStore();
        }
    }

    public final boolean isAcEnabled()
    {
        Hashtable settings = this.hasStoredSettings ? this.storedSettings : localSettings;
        // When the stored table lacks the flag but the local one has it, the local value is
        // written to both tables before reading.
        if (this.hasStoredSettings && !StoreUtil.hasAcSetting(this.storedSettings) && StoreUtil.hasAcSetting(this.localSettings))
        {
            this.setAcEnabled(StoreUtil.readAcSetting(this.localSettings));
        }
        if (!StoreUtil.hasAcSetting(settings))
        {
            // The default is true unless the "zc-ac-enabled" property is present, in which case
            // only the exact string "true" enables it. The default is then saved.
            boolean defaultValue = true;
            String jadProperty = this.midlet.getAppProperty("zc-ac-enabled");
            if (jadProperty != null)
            {
                defaultValue = jadProperty.equals("true");
            }
            this.setAcEnabled(defaultValue);
            return defaultValue;
        }
        return StoreUtil.readAcSetting(settings);
    }

    public final void setAcEnabled(boolean enabled)
    {
        StoreUtil.putAcSetting(this.localSettings, enabled);
        flushLocal();
        if (this.hasStoredSettings)
        {
            StoreUtil.putAcSetting(this.storedSettings, enabled);
            saveStore();
        }
    }

    public final Vector getQuickConnectControllers()
    {
        if (this.quickConnectCache == null)
        {
            this.quickConnectCache = new Vector();
            int index = 1;
            String value = null;
            // Properties are read as controller-quickconnect-1, -2 and so on up to the first
            // missing number, so a gap in the numbering ends the list.
            while ((value = this.midlet.getAppProperty("controller-quickconnect-" + index)) != null)
            {
                int delim;
                // Incremented before the checks below, so a skipped entry does not stall the loop.
                ++index;
                // Splits at the first ':', so "a:b:c" gives name "a" and address "b:c"; values
                // without ':' are skipped.
                if ((delim = value.indexOf(':')) < 0) continue;
                String name = value.substring(0, delim);
                String addr = value.substring(delim + 1);
                if (name == null || addr == null) continue;
                BluetoothConnection controller = ControllerEntry.parse(name, addr);
                this.quickConnectCache.addElement(controller);
            }
        }
        return this.quickConnectCache;
    }
}
