/*
 * Saves and loads game state in three MIDP record stores, one per slot 0 to 2, through static
 * handles that createStore or openExistingStore must set before any save, load or delete for that
 * slot. Each save method packs values with a DataOutputStream and appends them as one new record.
 * Each load method reads one fixed record id back with a DataInputStream into static lists and
 * fields of InventoryPanel, GameCanvas and Item, or into a GameCanvas instance. Ids follow append
 * order, so a full save into an empty store appends, in order, two single ints, the inventory
 * list, the weapon and armour lists, the selection and the settings, which the loads read back as
 * ids 1 to 6. Every method picks its store with the same 0/1/2 branch and does no store work for
 * any other slot value. Store and stream failures are printed and swallowed, so callers get no
 * sign of them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Keeps one record store per save slot (0, 1 or 2). Records are appended in a
 * fixed order and read back by record id 1 to 6.
 */
public final class RecordStoreManager
{
    /**
     * Handle for slot 0's store, named CFQSL_1; secondStore and thirdStore play the same part for
     * slots 1 and 2 with CFQSL_2 and CFQSL_3. The save and load methods call these without a null
     * check, so using a slot that was never created or opened throws a NullPointerException, which
     * no catch here handles.
     */
    private static RecordStore firstStore;
    private static RecordStore secondStore;
    private static RecordStore thirdStore;
     
    static {
        // All three handles start null, and deleteStore is the only method that tests for that.
        firstStore = null;
        secondStore = null;
        thirdStore = null;
    }
    
    public static void createStore(final int slot) {
        // Passing true opens the named store if it already exists and creates it otherwise, so
        // this also works as a plain open. An existing store keeps its records, and the next
        // append gets an id past them. The loads read only ids 1 to 6, so a fresh save needs an
        // empty store, such as deleteStore followed by this call gives.
        try {
            if (slot == 0) {
                RecordStoreManager.firstStore = RecordStore.openRecordStore("CFQSL_1", true);
            }
            else if (slot == 1) {
                RecordStoreManager.secondStore = RecordStore.openRecordStore("CFQSL_2", true);
            }
            else if (slot == 2) {
                RecordStoreManager.thirdStore = RecordStore.openRecordStore("CFQSL_3", true);
            }
        }
        catch (RecordStoreFullException e) {
            e.printStackTrace();
        }
        catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        }
        catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Appends one 4-byte record holding value. On a fresh store, record ids start at 1 and go up
     * by one for each append. The first two appends become ids 1 and 2, which readRecord1Int and
     * readRecord2Int read.
     */
    public static void saveInt(final int slot, final int value) {
        // The bytes are built in memory first because addRecord takes a byte array. writeInt
        // always yields four big-endian bytes, so the record is 4 bytes for any value; for example
        // 258 becomes 00 00 01 02.
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeInt(value);
            // Closing flushes the data stream into the byte buffer before the buffer's contents
            // are copied for addRecord.
            dataOutputStream.close();
            try {
                if (slot == 0) {
                    // toByteArray returns a new copy on each call, so the array and its length
                    // come from two equal copies. addRecord stores bytes 0 to length - 1 as a new
                    // record and gives it the next id.
                    RecordStoreManager.firstStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
                }
                else if (slot == 1) {
                    RecordStoreManager.secondStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
                }
                else if (slot == 2) {
                    RecordStoreManager.thirdStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
                }
            }
            catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            }
            catch (RecordStoreFullException e) {
                e.printStackTrace();
            }
            catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Writes the same four-byte record as saveInt. The bytes don't depend on which of the two a
     * caller uses; only the call's place in the append order decides whether the value is read
     * back as id 1 or id 2.
     */
    public static void saveValue(final int slot, final int value) {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeInt(value);
            dataOutputStream.close();
            try {
                if (slot == 0) {
                    RecordStoreManager.firstStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
                }
                else if (slot == 1) {
                    RecordStoreManager.secondStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
                }
                else if (slot == 2) {
                    RecordStoreManager.thirdStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
                }
            }
            catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            }
            catch (RecordStoreFullException e) {
                e.printStackTrace();
            }
            catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Writes a length-prefixed list: the size, then each entry as four bytes, so the record is 4 +
     * 4 * size bytes. For example, entries 3, 8, 8 give 16 bytes with duplicates written as they
     * stand, and an empty list gives a 4-byte record holding 0. loadIntList reads this back as
     * record id 3, so the call must be the third append into an empty store.
     */
    public static void saveIntList(final int slot) {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeInt(InventoryPanel.itemList.size());
            for (int i = 0; i < InventoryPanel.itemList.size(); ++i) {
                // Each element must be an Integer to pass the cast. Any other type throws
                // ClassCastException, and a null element throws NullPointerException on unboxing.
                // Neither is caught here, so nothing is appended.
                dataOutputStream.writeInt((Integer)InventoryPanel.itemList.get(i));
            }
            dataOutputStream.close();
            try {
                if (slot == 0) {
                    RecordStoreManager.firstStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
                }
                else if (slot == 1) {
                    RecordStoreManager.secondStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
                }
                else if (slot == 2) {
                    RecordStoreManager.thirdStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
                }
            }
            catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            }
            catch (RecordStoreFullException e) {
                e.printStackTrace();
            }
            catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Appends both counts first and then both lists, read back as record id 4. For example, 2
     * weapon entries and 1 armour entry give 4 + 4 + 2 * 4 + 1 * 4 = 20 bytes.
     */
    public static void saveLists(final int slot) {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            // Both sizes go first, so loadLists learns how many ints belong to each list before it
            // reads any entry. A -1 entry in either list is written like any other and counted in
            // the size.
            dataOutputStream.writeInt(GameCanvas.weaponSlot.size());
            dataOutputStream.writeInt(GameCanvas.armorSlot.size());
            for (int i = 0; i < GameCanvas.weaponSlot.size(); ++i) {
                dataOutputStream.writeInt((Integer)GameCanvas.weaponSlot.get(i));
            }
            for (int j = 0; j < GameCanvas.armorSlot.size(); ++j) {
                dataOutputStream.writeInt((Integer)GameCanvas.armorSlot.get(j));
            }
            dataOutputStream.close();
            try {
                if (slot == 0) {
                    RecordStoreManager.firstStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
                }
                else if (slot == 1) {
                    RecordStoreManager.secondStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
                }
                else if (slot == 2) {
                    RecordStoreManager.thirdStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
                }
            }
            catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            }
            catch (RecordStoreFullException e) {
                e.printStackTrace();
            }
            catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public static void saveSelection(final int slot) {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            // The record holds currentId, then the number of selected ids, then the count of the
            // item whose id is currentId, but only when that number is not 0. That makes 12 bytes
            // when something is selected and 8 when nothing is; for example, currentId 7 with two
            // selected ids and a count of 3 writes 7, 2, 3.
            dataOutputStream.writeInt(Item.currentId);
            new StringBuffer().append("\ufffd\ufffd\u01f0\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdid == ").append(Item.currentId).toString();
            dataOutputStream.writeInt(Item.selectedIds.size());
            if (Item.selectedIds.size() != 0) {
                // This lookup needs an item with id currentId in Item.items whenever selectedIds
                // is non-empty. The count comes from that item, not from the selection list.
                dataOutputStream.writeInt(((Item)Item.items.get(Item.indexOfId(Item.currentId))).count);
            }
            dataOutputStream.close();
            try {
                if (slot == 0) {
                    RecordStoreManager.firstStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
                }
                else if (slot == 1) {
                    RecordStoreManager.secondStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
                }
                else if (slot == 2) {
                    RecordStoreManager.thirdStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
                }
            }
            catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            }
            catch (RecordStoreFullException e) {
                e.printStackTrace();
            }
            catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public static void saveSettings(final int slot, final GameCanvas gameCanvas) {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            // Field order here is the record format: loadSettings reads the same 25 booleans and
            // then 16 ints in the same order. A field added, removed or moved must change both
            // methods together, and settings saved before such a change would then load into the
            // wrong fields. Each boolean takes one byte and each int four, so the record is 25 +
            // 16 * 4 = 89 bytes, appended sixth and read back as id 6.
            dataOutputStream.writeBoolean(gameCanvas.flag01);
            dataOutputStream.writeBoolean(gameCanvas.flag02);
            dataOutputStream.writeBoolean(gameCanvas.flag03);
            dataOutputStream.writeBoolean(gameCanvas.flag04);
            dataOutputStream.writeBoolean(gameCanvas.flag05);
            dataOutputStream.writeBoolean(gameCanvas.flag06);
            dataOutputStream.writeBoolean(gameCanvas.flag07);
            dataOutputStream.writeBoolean(gameCanvas.flag08);
            dataOutputStream.writeBoolean(gameCanvas.flag09);
            dataOutputStream.writeBoolean(gameCanvas.flag10);
            dataOutputStream.writeBoolean(gameCanvas.flag11);
            dataOutputStream.writeBoolean(gameCanvas.flag12);
            dataOutputStream.writeBoolean(gameCanvas.flag13);
            dataOutputStream.writeBoolean(gameCanvas.flag14);
            dataOutputStream.writeBoolean(gameCanvas.flag15);
            dataOutputStream.writeBoolean(gameCanvas.flag16);
            dataOutputStream.writeBoolean(gameCanvas.flag17);
            dataOutputStream.writeBoolean(gameCanvas.flag18);
            dataOutputStream.writeBoolean(gameCanvas.flag19);
            // The two static switches sit between flag19 and flag20, not at the end, and their
            // place must match loadSettings.
            dataOutputStream.writeBoolean(GameCanvas.soundOn);
            dataOutputStream.writeBoolean(GameCanvas.vibrateOn);
            dataOutputStream.writeBoolean(gameCanvas.flag20);
            dataOutputStream.writeBoolean(gameCanvas.flag21);
            dataOutputStream.writeBoolean(gameCanvas.flag22);
            dataOutputStream.writeBoolean(gameCanvas.flag23);
            // gold and the values after it are written as full four-byte ints, so negative and
            // large values round-trip unchanged.
            dataOutputStream.writeInt(GameCanvas.gold);
            dataOutputStream.writeInt(gameCanvas.count01);
            dataOutputStream.writeInt(gameCanvas.count02);
            dataOutputStream.writeInt(gameCanvas.count03);
            dataOutputStream.writeInt(gameCanvas.count04);
            dataOutputStream.writeInt(gameCanvas.count05);
            dataOutputStream.writeInt(gameCanvas.count06);
            dataOutputStream.writeInt(gameCanvas.count07);
            dataOutputStream.writeInt(gameCanvas.count08);
            dataOutputStream.writeInt(gameCanvas.count09);
            dataOutputStream.writeInt(GameCanvas.stage);
            dataOutputStream.writeInt(GameCanvas.level);
            dataOutputStream.writeInt(GameCanvas.score);
            dataOutputStream.writeInt(GameCanvas.lives);
            dataOutputStream.writeInt(GameCanvas.energy);
            dataOutputStream.writeInt(GameCanvas.coins);
            dataOutputStream.close();
            try {
                if (slot == 0) {
                    RecordStoreManager.firstStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
                }
                else if (slot == 1) {
                    RecordStoreManager.secondStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
                }
                else if (slot == 2) {
                    RecordStoreManager.thirdStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
                }
            }
            catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            }
            catch (RecordStoreFullException e) {
                e.printStackTrace();
            }
            catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Unlike createStore, this never creates a store. It opens the slot's store with create set to
     * false only after finding its name in the device's listing, and returns true once the handle
     * is set.
     */
    public static boolean openExistingStore(final int slot) {
        try {
            final String[] listRecordStores = RecordStore.listRecordStores();
            // listRecordStores returns null when the MIDlet has no stores, so both null and an
            // empty array mean no saved game.
            if (listRecordStores == null || listRecordStores.length == 0) {
                return false;
            }
            // The slot test sits inside the loop, so each name in the listing is compared only
            // with the slot's own store name. For slot 1 and a listing of CFQSL_1 and CFQSL_2, the
            // first name is skipped and the second opens the store.
            for (int i = 0; i < listRecordStores.length; ++i) {
                if (slot == 0) {
                    if (listRecordStores[i].equals("CFQSL_1")) {
                        RecordStoreManager.firstStore = RecordStore.openRecordStore("CFQSL_1", false);
                        return true;
                    }
                }
                else if (slot == 1) {
                    if (listRecordStores[i].equals("CFQSL_2")) {
                        RecordStoreManager.secondStore = RecordStore.openRecordStore("CFQSL_2", false);
                        return true;
                    }
                }
                else if (slot == 2 && listRecordStores[i].equals("CFQSL_3")) {
                    RecordStoreManager.thirdStore = RecordStore.openRecordStore("CFQSL_3", false);
                    return true;
                }
            }
            // Reaching this point means the listing had no store for this slot, or the slot was
            // outside 0 to 2.
            return false;
        }
        catch (Exception e) {
            // Any failure, from the listing or from opening, gives the same false as an absent
            // store, so a caller cannot tell the two apart.
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Reads the first four bytes of record id 1, the first saved int, as a big-endian int. The
     * result is 0 when the slot is outside 0 to 2, when the record cannot be fetched, or when it
     * holds fewer than four bytes. A stored 0 and a failed read therefore look the same to the
     * caller.
     */
    public static int readRecord1Int(final int slot) {
        int value = 0;
        DataInputStream dataInputStream = null;
        try {
            if (slot == 0) {
                // getRecord returns the record's bytes as a new array, and the stream reads that
                // array from its start.
                dataInputStream = new DataInputStream(new ByteArrayInputStream(RecordStoreManager.firstStore.getRecord(1)));
            }
            else if (slot == 1) {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(RecordStoreManager.secondStore.getRecord(1)));
            }
            else if (slot == 2) {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(RecordStoreManager.thirdStore.getRecord(1)));
            }
        }
        catch (RecordStoreNotOpenException e) {
            System.out.println(new StringBuffer().append("\ufffd\ufffd\u0221\ufffd\ufffd\u037c \ufffd\ufffd\u00bc 2").append(e.getMessage()).append(" \ufffd\ucce3").toString());
        }
        catch (InvalidRecordIDException e) {
            System.out.println(new StringBuffer().append("\ufffd\ufffd\u0221\ufffd\ufffd\u037c \ufffd\ufffd\u00bc 2").append(e.getMessage()).append(" \ufffd\ucce3").toString());
        }
        catch (RecordStoreException e) {
            System.out.println(new StringBuffer().append("\ufffd\ufffd\u0221\ufffd\ufffd\u037c \ufffd\ufffd\u00bc 2").append(e.getMessage()).append(" \ufffd\ucce3").toString());
        }
        // A null stream here means either a caught store error or a slot outside 0 to 2, because
        // then no branch above ran.
        if (dataInputStream == null) {
            return value;
        }
        try {
            // A record shorter than four bytes makes readInt throw EOFException, an IOException,
            // so value stays 0.
            value = dataInputStream.readInt();
            dataInputStream.close();
        }
        catch (IOException e) {
            System.out.println(new StringBuffer().append("\ufffd\ufffd\u0221\ufffd\ufffd\u037c \ufffd\ufffd\u00bc 2").append(e.getMessage()).append(" \ufffd\ucce3").toString());
        }
        return value;
    }
    
    /**
     * Works like readRecord1Int but for record id 2, the second saved int, and every failure again
     * yields 0. Its printed message differs from readRecord1Int's, which tells the two readers
     * apart in the log.
     */
    public static int readRecord2Int(final int slot) {
        int value = 0;
        DataInputStream dataInputStream = null;
        try {
            if (slot == 0) {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(RecordStoreManager.firstStore.getRecord(2)));
            }
            else if (slot == 1) {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(RecordStoreManager.secondStore.getRecord(2)));
            }
            else if (slot == 2) {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(RecordStoreManager.thirdStore.getRecord(2)));
            }
        }
        catch (RecordStoreNotOpenException e) {
            System.out.println(new StringBuffer().append("\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\ufffd  \ufffd\ufffd\u00bc 3").append(e.getMessage()).append(" \ufffd\ucce3").toString());
        }
        catch (InvalidRecordIDException e) {
            System.out.println(new StringBuffer().append("\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\ufffd  \ufffd\ufffd\u00bc 3").append(e.getMessage()).append(" \ufffd\ucce3").toString());
        }
        catch (RecordStoreException e) {
            System.out.println(new StringBuffer().append("\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\ufffd  \ufffd\ufffd\u00bc 3").append(e.getMessage()).append(" \ufffd\ucce3").toString());
        }
        if (dataInputStream == null) {
            return value;
        }
        try {
            value = dataInputStream.readInt();
            dataInputStream.close();
        }
        catch (IOException e) {
            System.out.println(new StringBuffer().append("\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\ufffd  \ufffd\ufffd\u00bc 3").append(e.getMessage()).append(" \ufffd\ucce3").toString());
        }
        return value;
    }
    
    /**
     * Rebuilds InventoryPanel.itemList from record id 3, written by saveIntList as a count
     * followed by that many four-byte entries.
     */
    public static void loadIntList(final int slot) {
        DataInputStream dataInputStream = null;
        try {
            if (slot == 0) {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(RecordStoreManager.firstStore.getRecord(3)));
            }
            else if (slot == 1) {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(RecordStoreManager.secondStore.getRecord(3)));
            }
            else if (slot == 2) {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(RecordStoreManager.thirdStore.getRecord(3)));
            }
        }
        catch (RecordStoreNotOpenException e) {
            System.out.println(new StringBuffer().append("\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\ufffd  \ufffd\ufffd\u00bc 4").append(e.getMessage()).append(" \ufffd\ucce3").toString());
        }
        catch (InvalidRecordIDException e) {
            System.out.println(new StringBuffer().append("\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\ufffd  \ufffd\ufffd\u00bc 4").append(e.getMessage()).append(" \ufffd\ucce3").toString());
        }
        catch (RecordStoreException e) {
            System.out.println(new StringBuffer().append("\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\ufffd  \ufffd\ufffd\u00bc 4").append(e.getMessage()).append(" \ufffd\ucce3").toString());
        }
        // A store error or a slot outside 0 to 2 returns here with the list untouched.
        if (dataInputStream == null) {
            return;
        }
        try {
            final int count = dataInputStream.readInt();
            // The list is cleared only after the count has been read, so a record too short for
            // the count leaves the old list in place. A record cut short inside the entries leaves
            // the list holding the entries read so far, because the EOFException ends the loop.
            InventoryPanel.itemList.clear();
            // A count of 0 leaves the list empty, and so does a negative count, because the loop
            // body never runs.
            for (int i = 0; i < count; ++i) {
                // Each value is boxed as an Integer, the type saveIntList casts entries to on the
                // next save.
                InventoryPanel.itemList.add(new Integer(dataInputStream.readInt()));
            }
            dataInputStream.close();
        }
        catch (IOException e) {
            System.out.println(new StringBuffer().append("\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\ufffd  \ufffd\ufffd\u00bc 4").append(e.getMessage()).append(" \ufffd\ucce3").toString());
        }
    }
    
    /**
     * Reads record id 4 into the weapon and armour slots, emptied first. A list that comes back
     * empty holds -1 again, the entry for nothing worn.
     */
    public static void loadLists(final int slot) {
        DataInputStream dataInputStream = null;
        try {
            if (slot == 0) {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(RecordStoreManager.firstStore.getRecord(4)));
            }
            else if (slot == 1) {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(RecordStoreManager.secondStore.getRecord(4)));
            }
            else if (slot == 2) {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(RecordStoreManager.thirdStore.getRecord(4)));
            }
        }
        catch (RecordStoreNotOpenException e) {
            System.out.println(new StringBuffer().append("\ufffd\ufffd\u0221\u05f0\ufffd\ufffd  \ufffd\ufffd\u00bc 5").append(e.getMessage()).append(" \ufffd\ucce3").toString());
        }
        catch (InvalidRecordIDException e) {
            System.out.println(new StringBuffer().append("\ufffd\ufffd\u0221\u05f0\ufffd\ufffd  \ufffd\ufffd\u00bc 5").append(e.getMessage()).append(" \ufffd\ucce3").toString());
        }
        catch (RecordStoreException e) {
            System.out.println(new StringBuffer().append("\ufffd\ufffd\u0221\u05f0\ufffd\ufffd  \ufffd\ufffd\u00bc 5").append(e.getMessage()).append(" \ufffd\ucce3").toString());
        }
        if (dataInputStream == null) {
            // A store error or a slot outside 0 to 2 returns here with both lists untouched.
            return;
        }
        try {
            // Both lists are cleared before the counts are read. Unlike loadIntList, a record too
            // short for the counts therefore leaves both lists empty, without the -1 entries added
            // below, since the exception skips those steps.
            GameCanvas.weaponSlot.clear();
            GameCanvas.armorSlot.clear();
            // The counts come in the order saveLists writes them, weapons before armour, and both
            // are read before any entry, so the armour entries start right after the last weapon
            // entry.
            final int weaponCount = dataInputStream.readInt();
            final int armorCount = dataInputStream.readInt();
            // -1 entries are skipped
            for (int i = 0; i < weaponCount; ++i) {
                // For example, counts 2 and 1 with entries 5, -1 and -1 give a weapon list of 5
                // and an empty armour list. The steps below refill the armour list with -1, so a
                // saved lone -1 comes back as the same lone -1.
                final int itemId = dataInputStream.readInt();
                if (itemId != -1) {
                    GameCanvas.weaponSlot.add(new Integer(itemId));
                }
            }
            for (int j = 0; j < armorCount; ++j) {
                final int itemId = dataInputStream.readInt();
                if (itemId != -1) {
                    GameCanvas.armorSlot.add(new Integer(itemId));
                }
            }
            if (GameCanvas.weaponSlot.size() == 0) {
                GameCanvas.weaponSlot.add(new Integer(-1));
            }
            if (GameCanvas.armorSlot.size() == 0) {
                GameCanvas.armorSlot.add(new Integer(-1));
            }
            // A list that held only -1 entries, or none, ends with exactly one -1, because these
            // checks run after both loops.
            dataInputStream.close();
        }
        catch (IOException e) {
            System.out.println(new StringBuffer().append("\ufffd\ufffd\u0221\u05f0\ufffd\ufffd  \ufffd\ufffd\u00bc 5").append(e.getMessage()).append(" \ufffd\ucce3").toString());
        }
    }
    
    /**
     * Rebuilds Item.items from record id 5 as a single item. Both Item.items and Item.selectedIds
     * are emptied, an Item made from the saved id is passed to Item.addItem, and its count is set
     * from the record when the saved selection size was 1 or more. This method itself puts nothing
     * back into selectedIds.
     */
    public static void loadSelection(final int slot) {
        DataInputStream dataInputStream = null;
        try {
            if (slot == 0) {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(RecordStoreManager.firstStore.getRecord(5)));
            }
            else if (slot == 1) {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(RecordStoreManager.secondStore.getRecord(5)));
            }
            else if (slot == 2) {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(RecordStoreManager.thirdStore.getRecord(5)));
            }
        }
        catch (RecordStoreNotOpenException e) {
            System.out.println(new StringBuffer().append("\ufffd\ufffd\u0221\u05f0\ufffd\ufffd  \ufffd\ufffd\u00bc 5").append(e.getMessage()).append(" \ufffd\ucce3").toString());
        }
        catch (InvalidRecordIDException e) {
            System.out.println(new StringBuffer().append("\ufffd\ufffd\u0221\u05f0\ufffd\ufffd  \ufffd\ufffd\u00bc 5").append(e.getMessage()).append(" \ufffd\ucce3").toString());
        }
        catch (RecordStoreException e) {
            System.out.println(new StringBuffer().append("\ufffd\ufffd\u0221\u05f0\ufffd\ufffd  \ufffd\ufffd\u00bc 5").append(e.getMessage()).append(" \ufffd\ucce3").toString());
        }
        if (dataInputStream == null) {
            // A store error or a slot outside 0 to 2 returns here before anything is cleared.
            return;
        }
        try {
            // Clearing happens before the first read, so a record too short for the id leaves both
            // collections empty with no item added.
            Item.items.clear();
            Item.selectedIds.clear();
            // same order as saveSelection writes: id, selection size, count
            final int itemId = dataInputStream.readInt();
            final int selectedCount = dataInputStream.readInt();
            // saveSelection writes the count only when the selection was non-empty, and the same
            // condition guards this read. A record of 7, 0 holds just 8 bytes, gives itemCount 0,
            // and never reads past its end, which would throw EOFException and skip addItem.
            final int itemCount = selectedCount >= 1 ? dataInputStream.readInt() : 0;
            Item.addItem(new Item(itemId));
            new StringBuffer().append("\ufffd\ufffd\ufffd\ufffd\ufffdid == ").append(itemId).toString();
            new StringBuffer().append("\ufffd\ufffd\ufffd\ufffd\ufffd\u05f4\u032c == ").append(itemCount).toString();
            // The lookup below needs addItem to have placed the new item in Item.items, where
            // indexOfId can find it by itemId. With a selection size of 0, the item keeps whatever
            // count its constructor gave it.
            if (selectedCount >= 1) {
                ((Item)Item.items.get(Item.indexOfId(itemId))).count = itemCount;
            }
            dataInputStream.close();
        }
        catch (IOException e) {
            System.out.println(new StringBuffer().append("\ufffd\ufffd\u0221\u05f0\ufffd\ufffd  \ufffd\ufffd\u00bc 5").append(e.getMessage()).append(" \ufffd\ucce3").toString());
        }
    }
    
    /**
     * Reads record id 6 back into the given GameCanvas and the GameCanvas statics, field by field
     * in the order saveSettings writes them.
     */
    public static void loadSettings(final int slot, final GameCanvas gameCanvas) {
        DataInputStream dataInputStream = null;
        try {
            if (slot == 0) {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(RecordStoreManager.firstStore.getRecord(6)));
            }
            else if (slot == 1) {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(RecordStoreManager.secondStore.getRecord(6)));
            }
            else if (slot == 2) {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(RecordStoreManager.thirdStore.getRecord(6)));
            }
        }
        catch (RecordStoreNotOpenException e) {
            // Each fetch failure prints its own fixed message and leaves the stream null, so the
            // test below returns with every field as it was.
            System.out.println("\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\ufffd1");
        }
        catch (InvalidRecordIDException e) {
            System.out.println("\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\ufffd2");
        }
        catch (RecordStoreException e) {
            System.out.println("\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\ufffd3");
        }
        if (dataInputStream == null) {
            return;
        }
        try {
            // Fields are assigned one by one as bytes are read. A record shorter than 89 bytes
            // throws EOFException part way, so the fields read before that point take saved values
            // and the rest keep their current ones.
            gameCanvas.flag01 = dataInputStream.readBoolean();
            gameCanvas.flag02 = dataInputStream.readBoolean();
            gameCanvas.flag03 = dataInputStream.readBoolean();
            gameCanvas.flag04 = dataInputStream.readBoolean();
            gameCanvas.flag05 = dataInputStream.readBoolean();
            gameCanvas.flag06 = dataInputStream.readBoolean();
            gameCanvas.flag07 = dataInputStream.readBoolean();
            gameCanvas.flag08 = dataInputStream.readBoolean();
            gameCanvas.flag09 = dataInputStream.readBoolean();
            gameCanvas.flag10 = dataInputStream.readBoolean();
            gameCanvas.flag11 = dataInputStream.readBoolean();
            gameCanvas.flag12 = dataInputStream.readBoolean();
            gameCanvas.flag13 = dataInputStream.readBoolean();
            gameCanvas.flag14 = dataInputStream.readBoolean();
            gameCanvas.flag15 = dataInputStream.readBoolean();
            gameCanvas.flag16 = dataInputStream.readBoolean();
            gameCanvas.flag17 = dataInputStream.readBoolean();
            gameCanvas.flag18 = dataInputStream.readBoolean();
            gameCanvas.flag19 = dataInputStream.readBoolean();
            // soundOn and vibrateOn are statics, so loading any slot changes them for every
            // GameCanvas, not only the instance passed in.
            GameCanvas.soundOn = dataInputStream.readBoolean();
            GameCanvas.vibrateOn = dataInputStream.readBoolean();
            gameCanvas.flag20 = dataInputStream.readBoolean();
            gameCanvas.flag21 = dataInputStream.readBoolean();
            gameCanvas.flag22 = dataInputStream.readBoolean();
            gameCanvas.flag23 = dataInputStream.readBoolean();
            // From here each value takes four bytes, starting at byte 25 of the record, right
            // after the 25 one-byte booleans.
            GameCanvas.gold = dataInputStream.readInt();
            gameCanvas.count01 = dataInputStream.readInt();
            gameCanvas.count02 = dataInputStream.readInt();
            gameCanvas.count03 = dataInputStream.readInt();
            gameCanvas.count04 = dataInputStream.readInt();
            gameCanvas.count05 = dataInputStream.readInt();
            gameCanvas.count06 = dataInputStream.readInt();
            gameCanvas.count07 = dataInputStream.readInt();
            gameCanvas.count08 = dataInputStream.readInt();
            gameCanvas.count09 = dataInputStream.readInt();
            GameCanvas.stage = dataInputStream.readInt();
            GameCanvas.level = dataInputStream.readInt();
            GameCanvas.score = dataInputStream.readInt();
            GameCanvas.lives = dataInputStream.readInt();
            GameCanvas.energy = dataInputStream.readInt();
            GameCanvas.coins = dataInputStream.readInt();
        }
        catch (IOException e) {
            System.out.println(new StringBuffer().append("\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\ufffd  \ufffd\ufffd\u00bc 4").append(e.getMessage()).append(" \ufffd\ucce3").toString());
        }
    }
    
    /**
     * Deletes the slot's store by name, but only when this run has already set the slot's handle.
     * A store that was never opened or created here is left alone. The store is closed first, as
     * an open store can't be deleted.
     */
    public static void deleteStore(final int slot) {
        // If the store was opened more than once in this run, for example by two createStore
        // calls, one closeRecordStore leaves it open; the delete then throws and is only printed.
        // If the delete fails, the store stays on the device, now closed, and the handle still
        // refers to it.
        if (slot == 0) {
            try {
                if (RecordStoreManager.firstStore != null) {
                    RecordStoreManager.firstStore.closeRecordStore();
                    RecordStore.deleteRecordStore("CFQSL_1");
                }
            }
            catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            }
            catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
        else if (slot == 1) {
            try {
                if (RecordStoreManager.secondStore != null) {
                    RecordStoreManager.secondStore.closeRecordStore();
                    RecordStore.deleteRecordStore("CFQSL_2");
                }
            }
            catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            }
            catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
        else if (slot == 2) {
            try {
                if (RecordStoreManager.thirdStore != null) {
                    RecordStoreManager.thirdStore.closeRecordStore();
                    RecordStore.deleteRecordStore("CFQSL_3");
                }
            }
            catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            }
            catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
    }
}
