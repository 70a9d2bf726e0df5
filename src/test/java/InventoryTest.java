/*
 * Drives the item bag with key codes -1..-5 and checks how using an item changes the hero: a
 * weapon or armour is worn and adds its bonuses, a potion heals and is used up, and a potion at
 * full health stays. It also covers the cursor's wrapping, cancelling the use dialog, fire on an
 * empty slot, and the scrolling description. Each test starts with the panels closed, the bag
 * empty and health and mana full.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class InventoryTest {
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    private static GameCanvas canvas;

    @BeforeClass
    public static void startGame() throws Exception {
        canvas = TestGame.start();
    }

    @Before
    public void freshHero() {
        TestGame.closePanels(canvas);
        InventoryPanel.itemList.clear();
        GameCanvas.healthOffset = 0;
        GameCanvas.manaOffset = 0;
    }

    private static void openBag(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            InventoryPanel.itemList.add(new Integer(ids[i]));
        }
        // '2' is the key code of Canvas.KEY_NUM2, so this opens the bag.
        TestGame.key(canvas, '2');
        TestGame.paint(canvas);
    }

    @Test
    public void usingAWeaponAndAnArmourWearsThem() {
        openBag(new int[] {5, 10});
        // The first FIRE opens the use dialog on slot 0 and the second confirms it; weapon 5 is
        // expected to give 120 attack and 5 crit.
        TestGame.keys(canvas, new int[] {FIRE, FIRE});
        assertEquals(120, GameCanvas.attackBonus);
        assertEquals(5, GameCanvas.critBonus);
        assertEquals(new Integer(5), GameCanvas.weaponSlot.get(0));
        TestGame.keys(canvas, new int[] {RIGHT, FIRE, FIRE});
        assertEquals(30, GameCanvas.defenseBonus);
        assertEquals(new Integer(10), GameCanvas.armorSlot.get(0));
        // Weapons 2..7 and armours 8..13 fail isConsumable, so both items stay in the bag after
        // being worn.
        assertEquals(2, InventoryPanel.itemList.size());
    }

    @Test
    public void aBloodPotionHealsAndIsUsedUp() {
        GameCanvas.healthOffset = -70;
        openBag(new int[] {0});
        TestGame.keys(canvas, new int[] {FIRE, FIRE});
        // -70 + 40 = -30, so the blood potion is expected to heal 40.
        assertEquals(-30, GameCanvas.healthOffset);
        assertEquals(0, InventoryPanel.itemList.size());
    }

    @Test
    public void potionsStayInTheBagAtFullHealthAndMana() {
        openBag(new int[] {0, 1});
        // At full health and mana, using potion 0, then potion 1 after RIGHT, changes nothing and
        // both potions stay.
        TestGame.keys(canvas, new int[] {FIRE, FIRE, RIGHT, FIRE, FIRE});
        assertEquals(0, GameCanvas.healthOffset);
        assertEquals(0, GameCanvas.manaOffset);
        assertEquals(2, InventoryPanel.itemList.size());

        GameCanvas.manaOffset = -70;
        // The cursor is still on slot 1 from the earlier RIGHT, so this uses the mana potion: -70
        // becomes -30 and it leaves the bag, so id 0 moves to index 0.
        TestGame.keys(canvas, new int[] {FIRE, FIRE});
        assertEquals(-30, GameCanvas.manaOffset);
        assertEquals(1, InventoryPanel.itemList.size());
        assertEquals(new Integer(0), InventoryPanel.itemList.get(0));
    }

    @Test
    public void cancelChangesNothing() throws Exception {
        GameCanvas.healthOffset = -70;
        openBag(new int[] {0});
        // DOWN moves the dialog's choice to cancel before FIRE; a menuState of 0 means the dialog
        // is closed.
        TestGame.keys(canvas, new int[] {FIRE, DOWN, FIRE});
        assertEquals(-70, GameCanvas.healthOffset);
        assertEquals(1, InventoryPanel.itemList.size());
        assertEquals(0, TestGame.get(InventoryPanel.class, "menuState"));
    }

    @Test
    public void aFullBagStillPaintsAfterAPotionIsUsedUp() {
        GameCanvas.healthOffset = -70;
        // Ten potions fill the bag, and after one is used, painting with nine entries must still
        // succeed.
        openBag(new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        TestGame.keys(canvas, new int[] {FIRE, FIRE});
        assertEquals(9, InventoryPanel.itemList.size());
        TestGame.paint(canvas);
    }

    @Test
    public void theCursorWrapsAtTheRowEndsAndBetweenTheRows() throws Exception {
        openBag(new int[] {0});
        // From slot 0, LEFT wraps to 4 and RIGHT back to 0, so a row holds five slots; UP and DOWN
        // both switch between rows 0..4 and 5..9, keeping the column.
        int[][] moves = {{LEFT, 4}, {RIGHT, 0}, {UP, 5}, {RIGHT, 6}, {DOWN, 1}, {DOWN, 6}};
        for (int i = 0; i < moves.length; i++) {
            TestGame.key(canvas, moves[i][0]);
            assertEquals("move " + i, moves[i][1], TestGame.get(InventoryPanel.class, "selectedIndex"));
        }
    }

    @Test
    public void fireOnAnEmptySlotOpensNoDialog() throws Exception {
        openBag(new int[] {0});
        // With one item in the bag, slot 1 is empty and FIRE leaves menuState at 0, while back on
        // slot 0 FIRE opens the dialog as 1.
        TestGame.keys(canvas, new int[] {RIGHT, FIRE});
        assertEquals(0, TestGame.get(InventoryPanel.class, "menuState"));
        TestGame.keys(canvas, new int[] {LEFT, FIRE});
        assertEquals(1, TestGame.get(InventoryPanel.class, "menuState"));
    }

    @Test
    public void theDescriptionWrapsBackIntoItsStrip() throws Exception {
        openBag(new int[] {7});
        InventoryPanel bag = (InventoryPanel) TestGame.get(canvas, "bag");
        int width = GameCanvas.font.stringWidth((String) TestGame.get(bag, "itemDescription7"));
        boolean wrapped = false;
        // Painting width + 160 times is more than the text's width plus the 150 between 44 and the
        // restart point 194, so a full pass is covered.
        for (int i = 0; i < width + 160; i++) {
            TestGame.paint(canvas);
            int textX = ((Integer) TestGame.get(InventoryPanel.class, "textX")).intValue();
            // The text's right end never scrolls past 44, the strip's left edge, and at some paint
            // it restarts at 44 + 150.
            assertEquals(true, textX + width > 44);
            wrapped |= textX == 44 + 150;
        }
        assertEquals(true, wrapped);
    }
}
