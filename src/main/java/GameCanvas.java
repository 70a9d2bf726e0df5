import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's screen: the start screen, the panel opened over it, the game's state and its save
 * slots. Keys 1, 2 and 3 open the shop, the item bag and the quest hints; 4/5/6 save to slot
 * 1/2/3 and 7/8/9 load them; -7 or the back area closes the open panel.
 */
public final class GameCanvas extends Canvas implements Runnable {
    static Graphics graphics;
    static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static int frameCount;
    static boolean cursorVisible = true;
    static boolean pointerEnabled;
    static int pointerX;
    static int pointerY;
    /**
     * Stays -100 except during one pointerPressed call, which sets it to 0.
     */
    static int pointerState = -100;
    static int lastKey = -100;

    static int questIndex = 0;
    static int money = 1000;
    static int gold;
    static int coins;
    static int stage;
    static int level;
    static int score;
    static int lives;
    static int energy;
    static boolean soundOn = true;
    static boolean vibrateOn;
    static int attackBonus;
    static int critBonus;
    static int defenseBonus;
    // How far below full the hero's health and mana are: 0 is full.
    static int healthOffset;
    static int manaOffset;
    // Entry 0 of each slot is the worn item, -1 while nothing is worn.
    static ObjectList weaponSlot = new ObjectList();
    static ObjectList armorSlot = new ObjectList();

    static {
        // Gives each slot an entry 0 before anything is worn, so get(0) always has something to
        // return.
        weaponSlot.add(new Integer(-1));
        armorSlot.add(new Integer(-1));
    }

    /**
     * saveSettings and loadSettings are handed this canvas; the tests show flag03, flag21 and
     * count04 kept by a slot.
     */
    boolean flag01, flag02, flag03, flag04, flag05, flag06, flag07, flag08, flag09, flag10, flag11, flag12;
    boolean flag13, flag14, flag15, flag16, flag17, flag18, flag19, flag20, flag21, flag22, flag23;
    int count01, count02, count03, count04, count05, count06, count07, count08, count09;

    private ShopScreen shop;
    private InventoryPanel bag;
    private HintPanel hints;
    private SpriteSet hero;
    private SoundPlayer music;
    /**
     * Volatile so the loop thread sees the false that stop() writes from another thread.
     */
    private volatile boolean running;

    GameCanvas() {
        setFullScreenMode(true);
        pointerEnabled = hasPointerEvents();
        hero = new SpriteSet();
        // The sprite data is read before its renderer is set; drawing a tile with no renderer
        // throws.
        hero.read(new DataInputStream(getClass().getResourceAsStream("/game/hero.bin")));
        // The hero's tiles are 16x16, side by side in one row of hero.png.
        hero.renderer = new SpriteRenderer(loadImage("/game/hero.png"), 16, 16);
    }

    static Image loadImage(String path) {
        try {
            // On IOException the caller gets null, not an image.
            return Image.createImage(path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Starts the music while sound is on, then the loop.
    void start() {
        if (soundOn) {
            music = new SoundPlayer("/game/music.mid");
            music.playLooping(80, true);
        }
        running = true;
        new Thread(this).start();
    }

    void stop() {
        // The loop ends after its current sleep, at most 80 ms later.
        running = false;
        // music is null when sound was off at start, so stopping is skipped then.
        if (music != null) {
            SoundPlayer.stop();
            SoundPlayer.release();
            music = null;
        }
    }

    public void run() {
        while (running) {
            // One tick every 80 ms. With frameCount / 5 % 2, ticks 0 to 4 draw frame 0 and ticks 5
            // to 9 draw frame 1, so the hero changes frame about every 400 ms.
            frameCount++;
            repaint();
            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics g) {
        // drawStatus and the sprites draw through this static field, so it must be set before they
        // run.
        graphics = g;
        GfxUtil.clearScreen(g, 0);
        g.setFont(font);
        g.setColor(0xFFFFFF);
        g.drawString(new StringBuffer().append("金币:").append(money).toString(), 10, 10, Graphics.TOP | Graphics.LEFT);
        g.drawString("1 商店   2 背包   3 任务提示", 10, 40, Graphics.TOP | Graphics.LEFT);
        g.drawString("4/5/6 存档一/二/三", 10, 60, Graphics.TOP | Graphics.LEFT);
        g.drawString("7/8/9 读档一/二/三", 10, 80, Graphics.TOP | Graphics.LEFT);
        hero.drawFrame(0, frameCount / 5 % 2, 120, 220, false, false);
        // Panels open only while none is open, so at most one of these is set.
        if (shop != null) {
            shop.paint(g);
        } else if (bag != null) {
            bag.paint(g);
        } else if (hints != null) {
            hints.paint(g);
        }
    }

    protected void keyPressed(int keyCode) {
        lastKey = keyCode;
        handleInput(keyCode);
    }

    // A tap is handed to the open panel as -100, the panels' value for no key, then cleared.
    protected void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerState = 0;
        handleInput(-100);
        // Cleared so that a later key press is not tested against the tap's place in the back
        // area.
        pointerX = 0;
        pointerY = 0;
        pointerState = -100;
        lastKey = -100;
    }

    private void handleInput(int key) {
        // Entry 16 is the back area, {220, 275, 20, 20}.
        boolean back = key == -7 || GfxUtil.containsPoint(pointerX, pointerY, ButtonRects.rects[16][0],
                ButtonRects.rects[16][1], ButtonRects.rects[16][2], ButtonRects.rects[16][3]);
        if (shop != null) {
            // In its grids and dialog the shop takes back itself; from its tab selection it closes.
            if (back && shop.screenMode == 2) {
                shop.release();
                shop = null;
            } else {
                shop.onKey(key);
            }
        } else if (bag != null) {
            if (back) {
                bag.reset();
                bag = null;
            } else {
                InventoryPanel.handleInput(key);
            }
        } else if (hints != null) {
            if (back) {
                hints.unloadImage();
                hints = null;
            } else {
                hints.handleKey(key);
            }
        } else if (key == KEY_NUM1) {
            shop = new ShopScreen();
        } else if (key == KEY_NUM2) {
            bag = new InventoryPanel(this);
            InventoryPanel.active = true;
        } else if (key == KEY_NUM3) {
            hints = new HintPanel();
        } else if (key >= KEY_NUM4 && key <= KEY_NUM6) {
            save(key - KEY_NUM4);
        } else if (key >= KEY_NUM7 && key <= KEY_NUM9) {
            load(key - KEY_NUM7);
        }
        repaint();
    }

    void save(int slot) {
        // The old store is deleted and a new one made, so a second save replaces the first instead
        // of adding to it.
        RecordStoreManager.openExistingStore(slot);
        RecordStoreManager.deleteStore(slot);
        RecordStoreManager.createStore(slot);
        // Money goes first and questIndex second, the order in which load reads records 1 and 2.
        RecordStoreManager.saveInt(slot, money);
        RecordStoreManager.saveValue(slot, questIndex);
        RecordStoreManager.saveIntList(slot);
        RecordStoreManager.saveLists(slot);
        RecordStoreManager.saveSelection(slot);
        RecordStoreManager.saveSettings(slot, this);
    }

    // A slot never saved loads nothing.
    void load(int slot) {
        if (RecordStoreManager.openExistingStore(slot)) {
            money = RecordStoreManager.readRecord1Int(slot);
            questIndex = RecordStoreManager.readRecord2Int(slot);
            // A store cut short after its money still sets the money; the lists and settings it
            // lacks stay as they were.
            RecordStoreManager.loadIntList(slot);
            RecordStoreManager.loadLists(slot);
            RecordStoreManager.loadSelection(slot);
            RecordStoreManager.loadSettings(slot, this);
        }
    }

    // A sale credits the money; a purchase takes its price off itself.
    static void recordMoneyChange(int amount, int reservedA, int reservedB, boolean credit) {
        if (credit) {
            money += amount;
        }
    }

    // Potions (0, 1) and the items after the armour (14..18) are used up rather than worn.
    static boolean isConsumable(int index) {
        // index is a position in itemList, not an item id.
        int id = ((Integer) InventoryPanel.itemList.get(index)).intValue();
        return id < 2 || id > 13;
    }

    // Wears a weapon (2..7) in the weapon slot or an armour (8..13) in the armour slot.
    static void equip(int index) {
        Integer id = (Integer) InventoryPanel.itemList.get(index);
        ObjectList slot = id.intValue() < 8 ? weaponSlot : armorSlot;
        // Clearing first keeps exactly one entry, so entry 0 is the id now worn.
        slot.clear();
        slot.add(id);
    }

    void drawStatus(int x, int y) {
        graphics.setColor(0xFFFFFF);
        graphics.drawString(new StringBuffer().append("攻").append(attackBonus).append(" 暴").append(critBonus)
                .append(" 防").append(defenseBonus).append(" 血").append(healthOffset).append(" 蓝")
                .append(manaOffset).toString(), x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * These readers print the IOException and return 0, so input that ends early reads as zeros
     * instead of throwing.
     */
    static int readInt(DataInputStream in) {
        try {
            return in.readInt();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Gives 0 to 65535.
     */
    static int readUnsignedShort(DataInputStream in) {
        try {
            return in.readUnsignedShort();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    static short readShort(DataInputStream in) {
        try {
            return in.readShort();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    static byte readSignedByte(DataInputStream in) {
        return readByte(in);
    }

    static byte readByte(DataInputStream in) {
        try {
            return in.readByte();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * On failure the array may be only partly filled.
     */
    static void readBytes(DataInputStream in, byte[] array, int offset, int length) {
        try {
            in.readFully(array, offset, length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
