/*
 * Drives the shop screen with key presses on one shared game canvas whose loop is stopped. It
 * checks money, the bag's item list, the shop's screenMode and private cursor fields read by
 * reflection. Before each test, panels are closed, money is set to 1000, the bag is emptied and
 * '1' reopens the shop, so every test starts from the same tabs. Painted frames are checked at
 * only a few pixels, to see whether the result message is shown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ShopTest {
    /**
     * Key codes fed to keyPressed; BACK is the same -7 that closePanels presses three times.
     */
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -7;
    /**
     * Started once for the class, so shop state carries from test to test unless newShop resets
     * it.
     */
    private static GameCanvas canvas;

    @BeforeClass
    public static void startGame() throws Exception {
        canvas = TestGame.start();
    }

    @Before
    public void newShop() throws Exception {
        // Closes whatever the last test left open, even a dialog, so the '1' press below reopens
        // the shop from the start screen.
        TestGame.closePanels(canvas);
        // Money and the bag are static and outlive each test, so both are reset here.
        GameCanvas.money = 1000;
        InventoryPanel.itemList.clear();
        TestGame.key(canvas, '1');
    }

    private ShopScreen shop() throws Exception {
        // Read again on each call because closing the shop sets this field to null and reopening
        // fills it again, as TouchTest shows.
        return (ShopScreen) TestGame.get(canvas, "shop");
    }

    // The result message dims the rows 132..159 over the shop's info panel.
    private static boolean messageShown(Image screen) {
        // Row 160 must not be black, which proves only the band is dimmed rather than the whole
        // frame being dark.
        return TestGame.pixel(screen, 200, 132) == 0 && TestGame.pixel(screen, 200, 159) == 0
                && TestGame.pixel(screen, 200, 160) != 0;
    }

    @Test
    public void buyingTakesThePriceAndPutsTheItemInTheBag() throws Exception {
        TestGame.paint(canvas);
        // buy tab, the blue bottle (id 1, price 100), its dialog, down to the buy row, confirm
        TestGame.keys(canvas, new int[] {FIRE, RIGHT, FIRE, DOWN, FIRE});
        // 1000 minus the price of 100 leaves 900.
        assertEquals(900, GameCanvas.money);
        assertEquals(1, InventoryPanel.itemList.size());
        assertEquals(new Integer(1), InventoryPanel.itemList.get(0));
        // After a buy the shop goes back to mode 0; TouchTest reads the tabs as 2 and the dialog
        // as 3.
        assertEquals(0, shop().screenMode);
        assertTrue(messageShown(TestGame.paint(canvas)));

        // three more: the dialog again, the quantity up to 3, the buy row, confirm
        TestGame.keys(canvas, new int[] {FIRE, RIGHT, RIGHT, RIGHT, DOWN, FIRE});
        // Three more at 100 each: 900 - 300 = 600.
        assertEquals(600, GameCanvas.money);
    }

    @Test
    public void sellingGivesTheSellPriceAndTakesTheItemFromTheBag() throws Exception {
        // Buys one blue bottle first, so the bag holds item 1 and money is 900.
        TestGame.keys(canvas, new int[] {FIRE, RIGHT, FIRE, DOWN, FIRE});
        // back to the tabs, over to the sell tab, its grid, the dialog, down to the sell row
        TestGame.keys(canvas, new int[] {BACK, UP, FIRE, FIRE, DOWN, FIRE});
        // 900 plus the sell price of 5 gives 905.
        assertEquals(905, GameCanvas.money);
        assertEquals(0, InventoryPanel.itemList.size());
        // A sale goes back to mode 1, not to the buy grid's 0.
        assertEquals(1, shop().screenMode);
        assertTrue(messageShown(TestGame.paint(canvas)));
    }

    @Test
    public void purchasesThatFailChangeNothing() throws Exception {
        // 40 is too little for the item under the starting cursor, so this buy must fail.
        GameCanvas.money = 40;
        TestGame.keys(canvas, new int[] {FIRE, FIRE, DOWN, FIRE});
        assertEquals(40, GameCanvas.money);
        assertEquals(0, InventoryPanel.itemList.size());
        // The result message shows for a failure as well.
        assertTrue(messageShown(TestGame.paint(canvas)));

        // item 14, double experience, at the end of the fourth row
        GameCanvas.money = 1000;
        // As the wrap test shows, three DOWNs step the cursor 0, 4, 8, 12 and two RIGHTs reach 14.
        TestGame.keys(canvas, new int[] {DOWN, DOWN, DOWN, RIGHT, RIGHT});
        assertEquals(14, TestGame.get(shop(), "buyCursor"));
        TestGame.keys(canvas, new int[] {FIRE, DOWN, FIRE});
        // Money is ample here, so this refusal does not come from the price.
        assertEquals(1000, GameCanvas.money);
        assertEquals(0, InventoryPanel.itemList.size());
    }

    @Test
    public void sellingMoreThanIsOwnedFails() throws Exception {
        // none of the rope sticks (id 2) is owned at the start
        InventoryPanel.itemList.add(new Integer(2));
        // UP moves from the buy tab to the sell tab, as in the selling test.
        TestGame.keys(canvas, new int[] {UP, FIRE, FIRE, DOWN, FIRE});
        assertEquals(1000, GameCanvas.money);
        assertEquals(1, InventoryPanel.itemList.size());
        assertTrue(messageShown(TestGame.paint(canvas)));
    }

    @Test
    public void cancelClosesTheDialogWithNothingBought() throws Exception {
        // A second DOWN passes the buy row to the row that closes the dialog without a purchase.
        TestGame.keys(canvas, new int[] {FIRE, FIRE, DOWN, DOWN, FIRE});
        assertEquals(0, shop().screenMode);
        // BACK closes a reopened dialog and also returns to mode 0.
        TestGame.keys(canvas, new int[] {FIRE, BACK});
        assertEquals(0, shop().screenMode);
        assertEquals(1000, GameCanvas.money);
        assertEquals(0, InventoryPanel.itemList.size());
    }

    @Test
    public void theQuantityStaysWithinOneToNinetyNine() throws Exception {
        TestGame.keys(canvas, new int[] {FIRE, FIRE});
        // 120 presses overshoot the range both ways, so the quantity must clamp at each end, not
        // wrap.
        for (int i = 0; i < 120; i++) {
            TestGame.key(canvas, RIGHT);
        }
        assertEquals(99, TestGame.get(shop(), "quantity"));
        for (int i = 0; i < 120; i++) {
            TestGame.key(canvas, LEFT);
        }
        assertEquals(1, TestGame.get(shop(), "quantity"));
    }

    @Test
    public void theBuyCursorWrapsAtTheRowEndsAndScrollsPastTheThirdRow() throws Exception {
        TestGame.key(canvas, FIRE);
        // Each triple is a key, the expected buyCursor and the expected buyPageStart. LEFT from 0
        // wraps to 3 and RIGHT from 3 back to 0. DOWN to 12 scrolls the page to 1, DOWN from 12
        // wraps to 0 at page 0, and UP from 0 gives 13 at page 1.
        int[][] moves = {{LEFT, 3, 0}, {RIGHT, 0, 0}, {DOWN, 4, 0}, {DOWN, 8, 0}, {DOWN, 12, 1}, {DOWN, 0, 0},
            {UP, 13, 1}};
        for (int i = 0; i < moves.length; i++) {
            TestGame.key(canvas, moves[i][0]);
            assertEquals("move " + i, moves[i][1], TestGame.get(shop(), "buyCursor"));
            assertEquals("move " + i, moves[i][2], TestGame.get(shop(), "buyPageStart"));
        }
    }

    @Test
    public void theDescriptionWrapsBackIntoItsStrip() throws Exception {
        TestGame.key(canvas, FIRE);
        int width = GameCanvas.font.stringWidth((String) TestGame.get(shop(), "bloodBottleDesc"));
        boolean wrapped = false;
        // Paints enough frames for the whole text width plus 140 more.
        for (int i = 0; i < width + 140; i++) {
            TestGame.paint(canvas);
            int textX = ((Integer) TestGame.get(shop(), "textX")).intValue();
            // The text's right end must always stay right of x 89, so it never fully leaves the
            // strip.
            assertTrue(textX + width > 89);
            // textX equal to 219 (89 + 130) counts as the text restarting.
            wrapped |= textX == 89 + 130;
        }
        assertTrue(wrapped);
    }
}
