/*
 * Saves and loads the three slots with keys 4-6 and 7-9 and checks what comes back: money, quest,
 * settings, flags, counters, the bag, the worn items and the picked items. Each test starts with
 * all three stores deleted and the bag and picked-item lists empty, so a slot holds only what the
 * test itself saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class SaveLoadTest {
    private static GameCanvas canvas;

    @BeforeClass
    public static void startGame() throws Exception {
        canvas = TestGame.start();
    }

    @Before
    public void noSaves() {
        for (int slot = 0; slot < 3; slot++) {
            RecordStoreManager.deleteStore(slot);
        }
        InventoryPanel.itemList.clear();
        Item.items.clear();
        Item.selectedIds.clear();
    }

    private static void bag(int[] ids) {
        InventoryPanel.itemList.clear();
        for (int i = 0; i < ids.length; i++) {
            InventoryPanel.itemList.add(new Integer(ids[i]));
        }
    }

    /**
     * equip clears the slot before adding, so ids under 8 end in the weapon slot, the rest in the
     * armour slot, and the last of each kind stays worn.
     */
    private static void wear(int[] ids) {
        bag(ids);
        for (int i = 0; i < ids.length; i++) {
            GameCanvas.equip(i);
        }
    }

    private static void assertList(int[] ids, ObjectList list) {
        assertEquals(ids.length, list.size());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(new Integer(ids[i]), list.get(i));
        }
    }

    @Test
    public void aLoadBringsBackWhatTheSlotSaved() {
        wear(new int[] {3, 9});
        GameCanvas.money = 777;
        GameCanvas.questIndex = 5;
        GameCanvas.soundOn = false;
        GameCanvas.gold = 42;
        canvas.flag03 = true;
        canvas.flag21 = true;
        canvas.count04 = 9;
        Item.addItem(new Item(6));
        ((Item) Item.items.get(0)).count = 3;
        // '5' is KEY_NUM5, so this saves to slot index 5 - 4 = 1.
        TestGame.key(canvas, '5');

        // Every saved value is overwritten so that the load must restore each one; potion 0 is
        // below 8, so it replaces weapon 7 and the weapon slot becomes [0].
        wear(new int[] {7, 13, 0});
        GameCanvas.money = 1;
        GameCanvas.questIndex = 0;
        GameCanvas.soundOn = true;
        GameCanvas.gold = 0;
        canvas.flag03 = false;
        canvas.flag21 = false;
        canvas.count04 = 0;
        Item.items.clear();
        Item.selectedIds.clear();
        Item.addItem(new Item(2));
        // '8' loads slot index 1, the one just saved.
        TestGame.key(canvas, '8');

        assertEquals(777, GameCanvas.money);
        assertEquals(5, GameCanvas.questIndex);
        assertFalse(GameCanvas.soundOn);
        assertEquals(42, GameCanvas.gold);
        assertTrue(canvas.flag03 && canvas.flag21);
        assertEquals(9, canvas.count04);
        assertList(new int[] {3, 9}, InventoryPanel.itemList);
        // The load replaces the worn slots, so the weapon is 3 again instead of 0.
        assertList(new int[] {3}, GameCanvas.weaponSlot);
        assertList(new int[] {9}, GameCanvas.armorSlot);
        assertEquals(6, Item.currentId);
        assertEquals(3, ((Item) Item.items.get(Item.indexOfId(6))).count);
    }

    @Test
    public void aSecondSaveReplacesTheFirst() {
        GameCanvas.money = 100;
        // save deletes and recreates the store, so the second save to slot 0 replaces the first
        // and '7' loads 200.
        TestGame.key(canvas, '4');
        GameCanvas.money = 200;
        TestGame.key(canvas, '4');
        GameCanvas.money = 0;
        TestGame.key(canvas, '7');
        assertEquals(200, GameCanvas.money);
    }

    @Test
    public void theSlotsAreKeptApartAndOneNeverSavedLoadsNothing() {
        GameCanvas.money = 300;
        bag(new int[] {1});
        // Slot 0 was never saved, so openExistingStore fails and money and the bag are left as
        // they are.
        TestGame.key(canvas, '7');
        assertEquals(300, GameCanvas.money);
        assertList(new int[] {1}, InventoryPanel.itemList);

        for (int slot = 0; slot < 3; slot++) {
            GameCanvas.money = 10 + slot;
            // '4' + slot gives keys 4, 5 and 6 for slots 0, 1 and 2, each saved with distinct
            // money.
            TestGame.key(canvas, '4' + slot);
        }
        for (int slot = 0; slot < 3; slot++) {
            TestGame.key(canvas, '7' + slot);
            assertEquals(10 + slot, GameCanvas.money);
        }
    }

    @Test
    public void anEmptySelectionLoadsWithTheSameCurrentId() {
        Item.currentId = 7;
        // No item has been picked, yet the load is expected to bring back currentId 7 and an item
        // with that id.
        TestGame.key(canvas, '4');
        Item.currentId = 0;
        TestGame.key(canvas, '7');
        assertEquals(7, Item.currentId);
        assertTrue(Item.indexOfId(7) >= 0);
    }

    @Test
    public void aSaveCutShortLoadsTheRecordsItHolds() {
        // slot one's store holds only its first record, the money
        RecordStoreManager.createStore(0);
        RecordStoreManager.saveInt(0, 555);
        bag(new int[] {2});
        canvas.flag03 = true;
        TestGame.key(canvas, '7');
        assertEquals(555, GameCanvas.money);
        assertList(new int[] {2}, InventoryPanel.itemList);
        assertTrue(canvas.flag03);
    }

    @Test
    public void aLoadDuringPlayLeavesExactlyTheSavedWornItems() {
        // Weapon 4 is worn and the armour slot holds -1 for nothing worn before saving to slot 2.
        wear(new int[] {4});
        GameCanvas.armorSlot.clear();
        GameCanvas.armorSlot.add(new Integer(-1));
        TestGame.key(canvas, '6');
        wear(new int[] {6, 12});
        // After weapon 6 and armour 12 are worn, loading slot 2 must leave exactly [4] and [-1],
        // with nothing left from play.
        TestGame.key(canvas, '9');
        assertList(new int[] {4}, GameCanvas.weaponSlot);
        assertList(new int[] {-1}, GameCanvas.armorSlot);
    }
}
