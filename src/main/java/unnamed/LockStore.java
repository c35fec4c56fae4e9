package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A record store of ints, four bytes a record. The first record holds the lock; scores lists
 * every stored value, lowest first, from open on.
 */
public final class LockStore {

    public String name;
    public RecordStore store;
    public Vector scores;

    public LockStore(String name) {
        this.name = name;
        scores = new Vector(10);
    }

    /**
     * Creates the store if needed and reads every value into scores.
     */
    public final void open() {
        try {
            store = RecordStore.openRecordStore(name, true);
            scores.removeAllElements();
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            while (records.hasNextElement()) {
                addScore(toInt(records.nextRecord()));
            }
            records.destroy();
        } catch (RecordStoreException e) {
            System.out.println("RMS ex: " + e);
        }
    }

    public final void close() {
        try {
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            System.out.println("RMS ex: " + e);
        }
    }

    /**
     * The first record's value, 0 while the store is empty.
     */
    public final int getLock() {
        try {
            if (store.getNumRecords() > 0) {
                return toInt(store.getRecord(1));
            }
        } catch (RecordStoreException e) {
            System.out.println("RMS ex: " + e);
        }
        return 0;
    }

    public final void setLock(int v) {
        byte[] data = toBytes(v);
        try {
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } catch (RecordStoreException e) {
            System.out.println("RMS ex: " + e);
        }
    }

    /**
     * Adds v as a new record and to scores.
     */
    public final void save(int v) {
        byte[] data = toBytes(v);
        try {
            store.addRecord(data, 0, data.length);
            addScore(v);
        } catch (RecordStoreException e) {
            System.out.println("RMS ex: " + e);
        }
    }

    // keeps scores sorted, lowest first
    private void addScore(int v) {
        int i = 0;
        while (i < scores.size() && ((Integer)scores.elementAt(i)).intValue() <= v) {
            i++;
        }
        scores.insertElementAt(new Integer(v), i);
    }

    private static byte[] toBytes(int v) {
        return new byte[] {(byte)(v >> 24), (byte)(v >> 16), (byte)(v >> 8), (byte)v};
    }

    private static int toInt(byte[] b) {
        return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
    }
}
