/*
 * Turns a Hashtable of String pairs into a single record and reads it back, using one of two
 * record stores. The record holds an int count, then each key and value as writeUTF strings. read
 * opens the store without creating it, while write creates it if needed and either replaces the
 * first record or adds it. Each call opens and closes the store itself, and RecordStoreException
 * other than not-found reaches callers as IOException.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Keeps a table of String keys and values as one record: the local store is this MIDlet's own,
 * the shared one is opened with AUTHMODE_ANY so that other suites may use it. A missing store
 * reads as an empty table.
 */
public final class StoreIo
{
    private static final String LOCAL_STORE = "controller";
    private static final String SHARED_STORE = "controllers";

    public static Hashtable readLocal() throws IOException
    {
        return read(LOCAL_STORE);
    }

    public static void writeLocal(Hashtable table) throws IOException
    {
        write(LOCAL_STORE, table, false);
    }

    public static Hashtable readStored() throws IOException
    {
        return read(SHARED_STORE);
    }

    public static void writeStored(Hashtable table) throws IOException
    {
        write(SHARED_STORE, table, true);
    }

    private static Hashtable read(String storeName) throws IOException
    {
        Hashtable table = new Hashtable();
        RecordStore store = null;
        try
        {
            // Passing false makes a missing store throw RecordStoreNotFoundException, caught
            // below, so reading never creates an empty store.
            store = RecordStore.openRecordStore(storeName, false);
            if (store.getNumRecords() > 0)
            {
                // write adds a record only while the store is empty, so the table is always the
                // store's first record, which in a new store has id 1.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                // The count says how many key and value pairs follow; data shorter than that ends
                // in EOFException, which goes to the caller after the finally block closes the
                // store.
                int size = in.readInt();
                for (int i = 0; i < size; i++)
                {
                    String key = in.readUTF();
                    table.put(key, in.readUTF());
                }
            }
        }
        catch (RecordStoreNotFoundException e)
        {
            // no store yet: empty table
        }
        catch (RecordStoreException e)
        {
            // Only the message is kept; the original exception type is lost.
            throw new IOException(e.getMessage());
        }
        finally
        {
            closeQuietly(store);
        }
        return table;
    }

    /**
     * A null table writes nothing.
     */
    private static void write(String storeName, Hashtable table, boolean shared) throws IOException
    {
        if (table == null) return;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Every value is cast to String, so a table holding any other type fails here with
        // ClassCastException before any store is opened.
        out.writeInt(table.size());
        for (Enumeration e = table.keys(); e.hasMoreElements();)
        {
            String key = (String) e.nextElement();
            out.writeUTF(key);
            out.writeUTF((String) table.get(key));
        }
        // The whole table is encoded before the store opens, so an encoding failure leaves the
        // stored record as it was.
        byte[] record = bytes.toByteArray();
        RecordStore store = null;
        try
        {
            if (shared)
            {
                store = RecordStore.openRecordStore(storeName, true, RecordStore.AUTHMODE_ANY, true);
            }
            else
            {
                store = RecordStore.openRecordStore(storeName, true);
            }
            // Replacing record 1 instead of adding keeps the store at one record, the one read
            // reads.
            if (store.getNumRecords() > 0)
            {
                store.setRecord(1, record, 0, record.length);
            }
            else
            {
                store.addRecord(record, 0, record.length);
            }
        }
        catch (RecordStoreException e)
        {
            throw new IOException(e.getMessage());
        }
        finally
        {
            closeQuietly(store);
        }
    }

    /**
     * store is null when opening failed; a failure to close is swallowed so it cannot replace the
     * result or an exception already thrown in the try block.
     */
    private static void closeQuietly(RecordStore store)
    {
        if (store == null) return;
        try
        {
            store.closeRecordStore();
        }
        catch (RecordStoreException e)
        {
        }
    }
}
