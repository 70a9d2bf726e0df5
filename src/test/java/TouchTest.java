/*
 * Drives the shop, the bag and the hint panel with taps alone, either on ButtonRects areas by
 * index or on raw points. Tests share one stopped canvas and check money, bag contents, equipment,
 * cursor fields, and that each panel's canvas field becomes null when it closes.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TouchTest {
    private static GameCanvas canvas;

    @BeforeClass
    public static void startGame() throws Exception {
        canvas = TestGame.start();
    }

    @Before
    public void startScreen() {
        // Resets the static money and bag, which tests change, and closes any panel left open.
        TestGame.closePanels(canvas);
        GameCanvas.money = 1000;
        InventoryPanel.itemList.clear();
    }

    @Test
    public void tapsAloneBuyAnItem() throws Exception {
        TestGame.key(canvas, '1');
        ShopScreen shop = (ShopScreen) TestGame.get(canvas, "shop");
        // confirm the buy tab, right to the blue bottle, confirm, the buy row, confirm
        TestGame.tap(canvas, 6);
        TestGame.tap(canvas, 1);
        TestGame.tap(canvas, 6);
        // Mode 3 is the shop's dialog.
        assertEquals(3, shop.screenMode);
        // This raw point lands on the dialog's buy row.
        TestGame.tap(canvas, 115, 155);
        TestGame.tap(canvas, 6);
        assertEquals(900, GameCanvas.money);
        assertEquals(new Integer(1), InventoryPanel.itemList.get(0));
        assertEquals(true, TestGame.get(shop, "showBuySuccess"));

        // back from the grid to the tabs, and from the tabs out of the shop
        TestGame.tap(canvas, 16);
        // Area 16 steps back one level, from the grid to the tabs in mode 2.
        assertEquals(2, shop.screenMode);
        TestGame.tap(canvas, 5);
        assertEquals(null, TestGame.get(canvas, "shop"));
    }

    @Test
    public void tapsAloneUseAnItemInTheBag() throws Exception {
        InventoryPanel.itemList.add(new Integer(0));
        InventoryPanel.itemList.add(new Integer(2));
        TestGame.key(canvas, '2');
        TestGame.tap(canvas, 14);
        TestGame.tap(canvas, 15);
        TestGame.tap(canvas, 12);
        TestGame.tap(canvas, 11);
        TestGame.tap(canvas, 15);
        // This tap sequence raises attackBonus to 30 and puts item 2 in weaponSlot 0.
        assertEquals(30, GameCanvas.attackBonus);
        assertEquals(new Integer(2), GameCanvas.weaponSlot.get(0));
        TestGame.tap(canvas, 16);
        // Area 16 also closes the bag, clearing the canvas field.
        assertEquals(null, TestGame.get(canvas, "bag"));
    }

    @Test
    public void tapsStepTheHintPanel() throws Exception {
        TestGame.key(canvas, '3');
        HintPanel hints = (HintPanel) TestGame.get(canvas, "hints");
        TestGame.tap(canvas, 11);
        // From the start, area 11 selects slot 4 and two taps of area 12 leave slot 1.
        assertEquals(4, TestGame.get(hints, "selectedSlot"));
        TestGame.tap(canvas, 12);
        TestGame.tap(canvas, 12);
        assertEquals(1, TestGame.get(hints, "selectedSlot"));
        TestGame.tap(canvas, 16);
        assertEquals(null, TestGame.get(canvas, "hints"));
    }

    @Test
    public void aTapOutsideEveryAreaChangesNothing() throws Exception {
        InventoryPanel.itemList.add(new Integer(0));
        TestGame.key(canvas, '2');
        // This point lies in no touch area, so the bag's static selection and menu state stay at
        // 0.
        TestGame.tap(canvas, 120, 160);
        assertEquals(0, TestGame.get(InventoryPanel.class, "selectedIndex"));
        assertEquals(0, TestGame.get(InventoryPanel.class, "menuState"));
        // RIGHT then still moves the selection to 1, which shows the panel kept responding.
        TestGame.key(canvas, -4);
        assertEquals(1, TestGame.get(InventoryPanel.class, "selectedIndex"));
        assertEquals(0, TestGame.get(InventoryPanel.class, "menuState"));
    }
}
