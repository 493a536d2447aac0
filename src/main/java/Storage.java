import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Saved data in the record stores, one store per slot: 0 level progress (Names), 1 the outfit
 * (Cursor), 2 the demo counters, 3 the settings (language, sound). Records are numbered from 1.
 */
final class Storage {

    /**
     * Array index is the slot number from the class comment; renaming a store leaves what was
     * saved under the old name unread.
     */
    private static final String[] storeNames = { "progress", "outfit", "demo", "settings" };

    /**
     * Empties a slot: its store is deleted, so the next start finds the slot as on a first start.
     */
    public static final void clear(int slot) {
        try {
            RecordStore.deleteRecordStore(storeNames[slot]);
        } catch (RecordStoreNotFoundException e) {
            // Nothing was saved in this slot, so it is already empty.
        } catch (RecordStoreException e) {
            // Any other store error is printed and the slot is left as it was.
            e.printStackTrace();
        }
    }

    /**
     * Writes data as the given record of a slot, adding empty records before it as needed.
     */
    public static final void send(int slot, int record, byte[] data) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeNames[slot], true);
            // Record IDs start at 1 and setRecord needs an existing ID, so empty records fill the
            // gap. A new store with record 3 adds records 1, 2 and 3, and getNextRecordID then
            // gives 4.
            while (store.getNextRecordID() <= record)
                store.addRecord(null, 0, 0);
            // Null data throws NullPointerException here, which no catch below takes.
            store.setRecord(record, data, 0, data.length);
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, so a store opened here is always closed again.
            close(store);
        }
    }

    /**
     * Reads the given record of a slot; null when nothing is saved there.
     */
    public static final byte[] receive(int slot, int record) {
        RecordStore store = null;
        try {
            // false: reading never creates a store, so an unwritten slot ends in
            // RecordStoreNotFoundException.
            store = RecordStore.openRecordStore(storeNames[slot], false);
            // An empty record reads as null too.
            if (record < store.getNextRecordID())
                return store.getRecord(record);
        } catch (RecordStoreNotFoundException e) {
            // The slot was never written (or was emptied by clear): nothing is saved.
            return null;
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            close(store);
        }
        // Reached for a record number past the last one, and after any other store error.
        return null;
    }

    private static void close(RecordStore store) {
        if (store == null)
            return;
        try {
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }
}
