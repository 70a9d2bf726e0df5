/*
 * Runs an inventory screen on a 240 by 320 canvas. paint draws a 5 by 2 grid of slots, the held
 * item icons, a cursor, a scroll thumb, a scrolling description of the selected item and, when
 * open, a two-choice option dialog. handleInput moves the selection with key codes -1 to -5 or
 * taps in ButtonRects.bounds rows 11 to 15, and opens the dialog. On confirm it equips the item,
 * recomputes attack and defense bonuses from the equipped ids and consumes potions. Nearly all
 * state is static and shared between the instance paint and the static handleInput, so both see
 * one selection, page offset and menu state. Input is ignored until active is set, and reset
 * clears images and state back to the first slot.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InventoryPanel {
	private GameCanvas game;

	/**
	 * Values of menuState: ITEM_SELECT moves the cursor over the grid, and ITEM_OPTION_MENU shows
	 * the dialog and routes input to dialogChoice.
	 */
	private static final int ITEM_SELECT = 0;
	private static final int ITEM_OPTION_MENU = 1;


	private static int menuState;
	private static int pendingState;

	/**
	 * Gate for handleInput; within this class only reset changes it, to false, so it must be set
	 * true from outside before any input is handled.
	 */
	static boolean active;

	/**
	 * Item icon strip with 19 equal frames side by side, one per item id 0 to 18; it is static, so
	 * it survives across instances until reset clears it.
	 */
	private static Image itemSheet;

	private Image backgroundImage;
	private Image scrollThumbImage;
	private Image slotImage;
	private Image buttonImage;
	private Image dialogImage;
	private Image dialogButtonImage;

	/**
	 * The visible grid is columns by rows, 10 slots; longer lists scroll by whole rows through
	 * pageOffset.
	 */
	private static int columns = 5;
	private static int rows = 2;
	private static int itemCount = 0;
	/**
	 * selectedIndex indexes itemList rather than a screen slot and may point past the last item;
	 * pageOffset counts list rows scrolled off the top.
	 */
	private static int selectedIndex;
	private static int dialogChoice;
	private static int pageOffset;

	/**
	 * Current x of the description text; scrollText moves it left each frame and handleInput sets
	 * it back to 91 after grid input.
	 */
	private static int textX = 44;

	/**
	 * Returns the panel to a blank first-slot state; after it, paint needs images loaded again by
	 * a new InventoryPanel.
	 */
	public final void reset() {
		game = null;
		backgroundImage = null;
		scrollThumbImage = null;
		slotImage = null;
		itemSheet = null;
		dialogImage = null;
		dialogButtonImage = null;
		buttonImage = null;
		itemCount = 0;
		selectedIndex = 0;
		dialogChoice = 0;
		menuState = ITEM_SELECT;
		pageOffset = 0;
		active = false;
	}

	/**
	 * Each new instance starts with null image fields, so those loads run every time; itemSheet is
	 * static and is loaded only while null. An exception stops the remaining loads without notice
	 * and leaves itemCount unchanged.
	 */
	InventoryPanel(final GameCanvas game) {
		this.game = game;
		try {
			if (backgroundImage == null) {
				backgroundImage = GameCanvas.loadImage("/game/ui_25.png");
			}
			if (scrollThumbImage == null) {
				scrollThumbImage = GameCanvas.loadImage("/game/ui_64.png");
			}
			if (buttonImage == null) {
				buttonImage = GameCanvas.loadImage("/game/ui_3.png");
			}
			if (dialogImage == null) {
				dialogImage = GameCanvas.loadImage("/game/ui_73.png");
			}
			if (dialogButtonImage == null) {
				dialogButtonImage = GameCanvas.loadImage("/game/ui_74.png");
			}
			if (slotImage == null) {
				slotImage = GameCanvas.loadImage("/game/ui_26.png");
			}
			if (itemSheet == null) {
				itemSheet = GameCanvas.loadImage("/game/ui_51.png");
			}
			itemCount = itemList.size();
		} catch (final Exception e) {
		}
	}

	public final void paint(final Graphics g) {
		// Refreshed each frame because the static itemList can change between frames.
		itemCount = itemList.size();
		g.drawImage(backgroundImage, (240 - backgroundImage.getWidth()) / 2, (320 - backgroundImage.getHeight()) / 2,
				0);
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				// Slot pitch is half the slot image width plus 6 px, and the whole row of columns
				// is centred inside the background.
				final int x = (240 - backgroundImage.getWidth()) / 2
						+ (backgroundImage.getWidth() - (slotImage.getWidth() / 2 + 6) * columns) / 2
						+ (slotImage.getWidth() / 2 + 6) * j;
				final int y = (320 - backgroundImage.getHeight()) / 2 + slotImage.getHeight() + 15
						+ i * (slotImage.getHeight() + 5) + 20;
				// Frame 0, the left half of slotImage, is the empty slot. Frame 1 is the cursor
				// frame drawn below.
				GfxUtil.drawImageClipX(slotImage, x, y, slotImage.getWidth() / 2, slotImage.getHeight(), 0, g);
			}
		}
		// The cursor row is clamped to the bottom row, so once the list scrolls past two rows the
		// cursor stays on row 1 while the icons shift beneath it.
		if (GameCanvas.cursorVisible) {

			GfxUtil.drawImageClipX(slotImage,
					(240 - backgroundImage.getWidth()) / 2
							+ (backgroundImage.getWidth() - (slotImage.getWidth() / 2 + 6) * columns) / 2
							+ (slotImage.getWidth() / 2 + 6) * (selectedIndex % columns),
					(320 - backgroundImage.getHeight()) / 2 + slotImage.getHeight() + 15
							+ (selectedIndex / columns > rows - 1 ? rows - 1 : selectedIndex / columns)
									* (slotImage.getHeight() + 5)
							+ 20,
					slotImage.getWidth() / 2, slotImage.getHeight(), 1, g);
		}
		if (GameCanvas.cursorVisible) {
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			// The description strip is 150 px wide at (44, 192), and the clip cuts the text off as
			// it scrolls through. Colour 16711680 is 0xFF0000, pure red.
			g.setClip(44, 192, 150, 19);
			g.setColor(16711680);
			// An empty selected slot shows no description. Item ids 15 to 18 share
			// itemDescription15, and the clip is reset before scrollText so later drawing is not
			// cut.
			if (selectedIndex <= itemList.size() - 1) {
				switch ((Integer) itemList.get(selectedIndex)) {
				case 0:
					g.drawString(itemDescription0, textX, 192, 0);
					g.setClip(0, 0, 240, 320);
					scrollText(itemDescription0);
					break;
				case 1:
					g.drawString(itemDescription1, textX, 192, 0);
					g.setClip(0, 0, 240, 320);
					scrollText(itemDescription1);
					break;
				case 2:
					g.drawString(itemDescription2, textX, 192, 0);
					g.setClip(0, 0, 240, 320);
					scrollText(itemDescription2);
					break;
				case 3:
					g.drawString(itemDescription3, textX, 192, 0);
					g.setClip(0, 0, 240, 320);
					scrollText(itemDescription3);
					break;
				case 4:
					g.drawString(itemDescription4, textX, 192, 0);
					g.setClip(0, 0, 240, 320);
					scrollText(itemDescription4);
					break;
				case 5:
					g.drawString(itemDescription5, textX, 192, 0);
					g.setClip(0, 0, 240, 320);
					scrollText(itemDescription5);
					break;
				case 6:
					g.drawString(itemDescription6, textX, 192, 0);
					g.setClip(0, 0, 240, 320);
					scrollText(itemDescription6);
					break;
				case 7:
					g.drawString(itemDescription7, textX, 192, 0);
					g.setClip(0, 0, 240, 320);
					scrollText(itemDescription7);
					break;
				case 8:
					g.drawString(itemDescription8, textX, 192, 0);
					g.setClip(0, 0, 240, 320);
					scrollText(itemDescription8);
					break;
				case 9:
					g.drawString(itemDescription9, textX, 192, 0);
					g.setClip(0, 0, 240, 320);
					scrollText(itemDescription9);
					break;
				case 10:
					g.drawString(itemDescription10, textX, 192, 0);
					g.setClip(0, 0, 240, 320);
					scrollText(itemDescription10);
					break;
				case 11:
					g.drawString(itemDescription11, textX, 192, 0);
					g.setClip(0, 0, 240, 320);
					scrollText(itemDescription11);
					break;
				case 12:
					g.drawString(itemDescription12, textX, 192, 0);
					g.setClip(0, 0, 240, 320);
					scrollText(itemDescription12);
					break;
				case 13:
					g.drawString(itemDescription13, textX, 192, 0);
					g.setClip(0, 0, 240, 320);
					scrollText(itemDescription13);
					break;
				case 14:
					g.drawString(itemDescription14, textX, 192, 0);
					g.setClip(0, 0, 240, 320);
					scrollText(itemDescription14);
					break;
				case 15:
				case 16:
				case 17:
				case 18:
					g.drawString(itemDescription15, textX, 192, 0);
					g.setClip(0, 0, 240, 320);
					scrollText(itemDescription15);
					break;
				}
			}
		}
		g.setColor(255, 255, 255);
		g.setClip(0, 0, 240, 320);
		// the scroll thumb moves over a 55 pixel track, one step per item row
		int rowCount = (itemCount - 1) / columns + 1;
		// Worked numbers: 12 items give rowCount 3 and step 27, so selectedIndex 7 (row 1) puts
		// the thumb 27 px down. With 0 to 5 items rowCount is forced to 2, giving step 55 instead
		// of a division by zero.
		if (rowCount - 1 == 0) {
			rowCount = 2;
		}
		final int step = 55 / (rowCount == 0 ? 1 : rowCount - 1);
		int thumbOffset = (selectedIndex / columns >= 1 ? selectedIndex / columns : 0) * step;
		// Clamped so the thumb's bottom stays inside the track.
		if (thumbOffset >= 55 - scrollThumbImage.getHeight()) {
			thumbOffset = 55 - scrollThumbImage.getHeight();
		}
		// The 0 / columns term is zero, so the thumb's y is the top of the track plus thumbOffset;
		// x sits just right of the fifth slot.
		g.drawImage(scrollThumbImage,
				(240 - backgroundImage.getWidth()) / 2
						+ (backgroundImage.getWidth() - (slotImage.getWidth() / 2 + 6) * columns) / 2
						+ (slotImage.getWidth() / 2 + 6) * 5 + 6 + scrollThumbImage.getWidth(),
				(320 - backgroundImage.getHeight()) / 2 + slotImage.getHeight() + 15
						+ (0 / columns > rows - 1 ? rows - 1 : 0 / columns) * slotImage.getHeight() + 18
						+ scrollThumbImage.getHeight() + thumbOffset,
				0);
		// buttonImage holds four frames across; frames 0 and 3 are drawn side by side and
		// game.drawStatus draws to the right of them.
		final int buttonY = (320 - backgroundImage.getHeight()) / 2 + backgroundImage.getHeight()
				- (buttonImage.getHeight() << 2) + buttonImage.getHeight() / 2;
		final int buttonX = (240 - backgroundImage.getWidth()) / 2 + buttonImage.getWidth() / 2 + 16;
		GfxUtil.drawImageClipX(buttonImage, buttonX, buttonY + 6, buttonImage.getWidth() / 4, buttonImage.getHeight(), 0, g);
		GfxUtil.drawImageClipX(buttonImage, buttonX + buttonImage.getWidth() / 4, buttonY + 6, buttonImage.getWidth() / 4,
				buttonImage.getHeight(), 3, g);
		game.drawStatus(buttonX + (buttonImage.getWidth() / 4 << 1), buttonY + 8);
		// pageOffset is kept only while the selection is at index 9 or higher; below that the grid
		// shows the first ten items.
		if (selectedIndex < rows * columns - 1) {
			pageOffset = 0;
		}
		// Three icon layouts: fewer than 10 items are drawn each at its own slot; a longer list
		// with the selection past index 9 is drawn from row pageOffset; otherwise the first ten
		// items fill the grid. Icons use gap 8 for the first two items and 6 after.
		if (itemCount < rows * columns) {
			for (int k = 0; k < itemList.size(); k++) {
				final int itemId = (Integer) itemList.get(k + (selectedIndex > rows * columns - 1 ? (selectedIndex / columns + 1 - columns) * columns : 0));
				GfxUtil.drawImageClipX(itemSheet,
						(240 - backgroundImage.getWidth()) / 2
								+ (backgroundImage.getWidth() - (slotImage.getWidth() / 2 + 6) * columns) / 2
								+ (slotImage.getWidth() / 2 + (k >= 2 ? 6 : 8)) * (k % columns) + 3,
						(320 - backgroundImage.getHeight()) / 2 + slotImage.getHeight() + 21
								+ (k / columns > rows - 1 ? rows - 1 : k / columns) * slotImage.getHeight() + 20,
						itemSheet.getWidth() / 19, itemSheet.getHeight(), itemId, g);
			}
		} else if (selectedIndex > rows * columns - 1) {
			// Example: selectedIndex 12 with pageOffset 1 gives k from 5 to 14, list rows 1 and 2,
			// drawn on screen rows 0 and 1; the loop stops early at the last item.
			for (int k = columns * pageOffset; k < rows * columns + (selectedIndex / columns + 1 - rows)
					* columns; k++) {
				if (k > itemCount - 1) {
					break;
				}
				final int itemId = (Integer) itemList.get(k);
				int iconX = (240 - backgroundImage.getWidth()) / 2
						+ (backgroundImage.getWidth() - (slotImage.getWidth() / 2 + 6) * columns) / 2;
				int gap;
				if (k >= 2) {
					gap = 6;
				} else {
					gap = 8;
				}
				iconX += (slotImage.getWidth() / 2 + gap) * ((k - columns * pageOffset) % columns) + 5;
				final int iconY = (320 - backgroundImage.getHeight()) / 2 + slotImage.getHeight() + 21
						+ ((k - columns * pageOffset) / columns > rows - 1 ? rows - 1
								: (k - columns * pageOffset) / columns) * slotImage.getHeight() + 20;
				GfxUtil.drawImageClipX(itemSheet, iconX, iconY, itemSheet.getWidth() / 19, itemSheet.getHeight(), itemId, g);
			}
		} else {
			for (int k = 0; k < rows * columns; k++) {
				final int itemId = (Integer) itemList.get(k);
				int iconX = (240 - backgroundImage.getWidth()) / 2
						+ (backgroundImage.getWidth() - (slotImage.getWidth() / 2 + 6) * columns) / 2;
				int gap;
				if (k >= 2) {
					gap = 6;
				} else {
					gap = 8;
				}
				iconX += (slotImage.getWidth() / 2 + gap) * (k % columns) + 5;
				final int iconY = (320 - backgroundImage.getHeight()) / 2 + slotImage.getHeight() + 21
						+ (k / columns > columns - 1 ? columns - 1 : k / columns) * slotImage.getHeight() + 20;
				GfxUtil.drawImageClipX(itemSheet, iconX, iconY, itemSheet.getWidth() / 19, itemSheet.getHeight(), itemId, g);
			}
		}
		g.setClip(0, 0, 240, 320);
		switch (menuState) {
		case ITEM_OPTION_MENU: {
			// Shift binds looser than minus, so this is (240 - width) >> 1, centring the dialog.
			g.drawImage(dialogImage, 240 - dialogImage.getWidth() >> 1, 320 - dialogImage.getHeight() >> 1,
					0);
			int frame;
			// dialogButtonImage has two frames stacked vertically; the highlight moves down half
			// its height per choice, using frame 0 for choice 0 and frame 1 for choice 1.
			if (dialogChoice == 0) {
				frame = 0;
			} else {
				frame = 1;
			}
			GfxUtil.drawImageClipY(dialogButtonImage, 240 - dialogImage.getWidth() >> 1,
					(320 - dialogImage.getHeight()) / 2 + dialogChoice * (dialogButtonImage.getHeight() / 2),
					dialogButtonImage.getWidth(), dialogButtonImage.getHeight() >> 1, frame, g);
			// Label rows 0 and 1 match dialogChoice: row 0 is the choice that acts on the item,
			// and row 1 only closes the dialog.
			g.drawString("\u4f7f\u7528", (240 - dialogImage.getWidth() >> 1) + 23,
					(320 - dialogImage.getHeight()) / 2 + 0 * (dialogButtonImage.getHeight() / 2) + 5,
					0);
			g.drawString("\u53d6\u6d88", (240 - dialogImage.getWidth() >> 1) + 23,
					(320 - dialogImage.getHeight()) / 2 + 1 * (dialogButtonImage.getHeight() / 2) + 2,
					0);
			break;
		}
		}
	}

	/**
	 * Moves the description one pixel left for each painted frame. Once the text has left its
	 * strip (x 44, 150 wide) it comes back in at the strip's right edge.
	 */
	private void scrollText(final String text) {
		// Called once per painted frame while an item is selected and the cursor shows, so scroll
		// speed follows the frame rate; width is measured with GameCanvas.font.
		final int width = GameCanvas.font.stringWidth(text);
		--textX;
		if (textX + width <= 44) {
			textX = 44 + 150;
		}
	}

	/**
	 * Shared list of Integer item ids read by paint and handleInput; each id is an itemSheet frame
	 * and picks a description.
	 */
	public static ObjectList itemList = new ObjectList();

	public static void handleInput(final int keyCode) {
		if (!active) {
			return;
		}
		// Refreshed so the up and down wrap rules below use the current list length.
		itemCount = itemList.size();
		switch (menuState) {
		case ITEM_SELECT: {
			// Key code -1 or a tap in rectangle 11 moves up a row. After any hit the pointer is
			// reset to 0,0 and pointerState to -100, so the same tap is not matched again.
			if (keyCode == -1
					|| GfxUtil.containsPoint(GameCanvas.pointerX, GameCanvas.pointerY, ButtonRects.bounds[11][0], ButtonRects.bounds[11][1],
							ButtonRects.bounds[11][2], ButtonRects.bounds[11][3])) {
				GameCanvas.pointerState = -100;
				GameCanvas.pointerY = 0;
				GameCanvas.pointerX = 0;
				// With at most 10 items, up wraps inside the grid: index 2 goes to 7. With more,
				// the selection steps back a row, and pageOffset scrolls up while it stays past
				// index 9. From the top row it jumps to the last row: index 1 with 13 items
				// becomes 11, with pageOffset 1.
				if (itemCount <= columns * rows) {
					if (selectedIndex < columns) {
						selectedIndex += rows * columns - columns;
					} else {
						selectedIndex -= columns;
					}
				} else if ((selectedIndex -= columns) < 0) {
					selectedIndex = (itemCount - 1) / columns * columns + 1;
					pageOffset = (itemCount - 1) / columns + 1 - rows;
				} else if (selectedIndex > columns * rows - 1) {
					--pageOffset;
				} else {
					pageOffset = 0;
				}
			} else if (keyCode == -2 || GfxUtil.containsPoint(GameCanvas.pointerX, GameCanvas.pointerY, ButtonRects.bounds[12][0],
					ButtonRects.bounds[12][1], ButtonRects.bounds[12][2], ButtonRects.bounds[12][3])) {
				GameCanvas.pointerState = -100;
				GameCanvas.pointerY = 0;
				GameCanvas.pointerX = 0;
				// Down mirrors up: with at most 10 items, index 7 goes to 2. With more, it scrolls
				// once past index 9 and wraps to 0 past the last row, so with 13 items index 12
				// goes to 0. The selection can land past the last item (9 to 14 with 13 items),
				// which paint and fire check for.
				if (itemCount <= columns * rows) {
					if (selectedIndex > rows * columns - columns - 1) {
						selectedIndex -= rows * columns - columns;
					} else {
						selectedIndex += columns;
					}
				} else if ((selectedIndex += columns) > ((itemCount - 1) / columns + 1) * columns - 1) {
					selectedIndex = 0;
					pageOffset = 0;
				} else if (selectedIndex > columns * rows - 1) {
					++pageOffset;
				}
			} else if (keyCode == -3 || GfxUtil.containsPoint(GameCanvas.pointerX, GameCanvas.pointerY, ButtonRects.bounds[13][0],
					ButtonRects.bounds[13][1], ButtonRects.bounds[13][2], ButtonRects.bounds[13][3])) {
				GameCanvas.pointerState = -100;
				GameCanvas.pointerY = 0;
				GameCanvas.pointerX = 0;
				// Left and right wrap within the current row: left from 5 jumps to 10 and then
				// decrements to 9, and right from 9 jumps to 4 and then increments to 5.
				if (selectedIndex == (selectedIndex / columns + 1) * columns - columns) {
					selectedIndex = (selectedIndex / columns + 1) * columns;
				}
				--selectedIndex;
			} else if (keyCode == -4 || GfxUtil.containsPoint(GameCanvas.pointerX, GameCanvas.pointerY, ButtonRects.bounds[14][0],
					ButtonRects.bounds[14][1], ButtonRects.bounds[14][2], ButtonRects.bounds[14][3])) {
				GameCanvas.pointerState = -100;
				GameCanvas.pointerY = 0;
				GameCanvas.pointerX = 0;
				if (selectedIndex == (selectedIndex / columns + 1) * columns - 1) {
					selectedIndex = (selectedIndex / columns + 1) * columns - (columns + 1);
				}
				++selectedIndex;
			} else if (keyCode == -5 || GfxUtil.containsPoint(GameCanvas.pointerX, GameCanvas.pointerY, ButtonRects.bounds[15][0],
					ButtonRects.bounds[15][1], ButtonRects.bounds[15][2], ButtonRects.bounds[15][3])) {
				GameCanvas.pointerState = -100;
				GameCanvas.pointerY = 0;
				GameCanvas.pointerX = 0;
				// The dialog opens only when the selected slot holds an item; dialogChoice keeps
				// its last value, so the highlight returns where it was.
				if (selectedIndex <= itemList.size() - 1) {
					menuState = ITEM_OPTION_MENU;
				}
			}
			// Reached after every key in this state, even unmatched ones, restarting the
			// description scroll at x 91.
			textX = 91;
			return;
		}
		case ITEM_OPTION_MENU: {
			// The nested negated tests read as follows: up or rectangle 11 steps dialogChoice
			// down, and down or rectangle 12 steps it up, both wrapping between 0 and 1. Fire or
			// rectangle 15 acts, and anything else is ignored.
			if (keyCode != -1
					&& !GfxUtil.containsPoint(GameCanvas.pointerX, GameCanvas.pointerY, ButtonRects.bounds[11][0],
							ButtonRects.bounds[11][1], ButtonRects.bounds[11][2], ButtonRects.bounds[11][3])) {
				if (keyCode != -2
						&& !GfxUtil.containsPoint(GameCanvas.pointerX, GameCanvas.pointerY, ButtonRects.bounds[12][0],
								ButtonRects.bounds[12][1], ButtonRects.bounds[12][2], ButtonRects.bounds[12][3])) {
					if (keyCode != -5 && !GfxUtil.containsPoint(GameCanvas.pointerX, GameCanvas.pointerY, ButtonRects.bounds[15][0],
							ButtonRects.bounds[15][1], ButtonRects.bounds[15][2], ButtonRects.bounds[15][3])) {
						break;
					}
					GameCanvas.pointerState = -100;
					GameCanvas.pointerY = 0;
					GameCanvas.pointerX = 0;
					// Any confirm closes the dialog first; the branches below only decide what
					// else happens.
					menuState = ITEM_SELECT;
					if (dialogChoice == 0) {
						// Choice 0 equips a non-consumable item through GameCanvas.equip, then
						// rebuilds the bonuses from the first entries of weaponSlot and armorSlot.
						// Ids outside 2 to 7 or 8 to 13 leave the matching bonus as it was.
						if (selectedIndex <= itemList.size() - 1 && !GameCanvas.isConsumable(selectedIndex)) {
							GameCanvas.equip(selectedIndex);
						}
						switch ((Integer) GameCanvas.weaponSlot.get(0)) {
						case 2: {
							GameCanvas.attackBonus = 30;
							break;
						}
						case 3: {
							GameCanvas.attackBonus = 50;
							break;
						}
						case 4: {
							GameCanvas.attackBonus = 90;
							GameCanvas.critBonus = 3;
							break;
						}
						case 5: {
							GameCanvas.attackBonus = 120;
							GameCanvas.critBonus = 5;
							break;
						}
						case 6: {
							GameCanvas.attackBonus = 240;
							GameCanvas.critBonus = 8;
							break;
						}
						case 7: {
							GameCanvas.attackBonus = 600;
							GameCanvas.critBonus = 15;
							break;
						}
						}
						switch ((Integer) GameCanvas.armorSlot.get(0)) {
						case 8: {
							GameCanvas.defenseBonus = 10;
							break;
						}
						case 9: {
							GameCanvas.defenseBonus = 15;
							break;
						}
						case 10: {
							GameCanvas.defenseBonus = 30;
							break;
						}
						case 11: {
							GameCanvas.defenseBonus = 50;
							break;
						}
						case 12: {
							GameCanvas.defenseBonus = 80;
							break;
						}
						case 13: {
							GameCanvas.defenseBonus = 200;
							break;
						}
						}
						if (selectedIndex <= itemList.size() - 1) {
							switch ((Integer) itemList.get(selectedIndex)) {
							case 0: {
								// potions raise the negative offset towards zero, then are consumed
								if (GameCanvas.healthOffset < 0) {
									// Raises the offset by twice |90 + offset| single steps,
									// stopping at zero: -60 gives 60 steps and reaches 0, and -20
									// gives 140 steps and also stops at 0.
									final int abs = Math.abs(90 + GameCanvas.healthOffset);
									for (int i = 0; i < abs << 1; ++i) {
										if (GameCanvas.healthOffset < 0) {
											++GameCanvas.healthOffset;
										}
									}
									itemList.remove(new Integer(((Integer) itemList.get(selectedIndex)).intValue()));
									return;
								}
								break;
							}
							case 1: {
								// Same rule for mana. A potion is used up only when its offset is
								// below zero; otherwise it stays in the list.
								if (GameCanvas.manaOffset < 0) {
									final int abs = Math.abs(90 + GameCanvas.manaOffset);
									for (int j = 0; j < abs << 1; ++j) {
										if (GameCanvas.manaOffset < 0) {
											++GameCanvas.manaOffset;
										}
									}
									itemList.remove(new Integer(((Integer) itemList.get(selectedIndex)).intValue()));
								}
								break;
							}
							}
							return;
						}
						break;
					} else if (dialogChoice == 1) {
						menuState = ITEM_SELECT;
						return;
					} else if (dialogChoice == 2) {
						menuState = ITEM_SELECT;
						break;
					} else {
						break;
					}
				} else {
					GameCanvas.pointerState = -100;
					GameCanvas.pointerY = 0;
					GameCanvas.pointerX = 0;
					if (++dialogChoice > 1) {
						dialogChoice = 0;
						return;
					}
					break;
				}
			} else {
				GameCanvas.pointerState = -100;
				GameCanvas.pointerY = 0;
				GameCanvas.pointerX = 0;
				if (--dialogChoice < 0) {
					dialogChoice = 1;
					return;
				}
				break;
			}
		}
		default: {
			break;
		}
		}
	}

	/**
	 * One description per item id, chosen by the switch in paint and drawn as stored.
	 */
	private String itemDescription0 = "\u8840\u74f6   \u56de\u590d\u767e\u5206\u4e4b50\u7684\u8840\u503c";

	private String itemDescription1 = "\u84dd\u74f6   \u56de\u590d\u767e\u5206\u4e4b50\u7684\u84dd\u503c";

	private String itemDescription2 = "\u7ef3\u8fde\u68cd     \u653b\u51fb+30     \u7528\u7ef3\u5b50\u8fde\u8d77\u6765\u7684\u4e24\u6839\u6728\u68cd";

	private String itemDescription3 = "\u6728\u8d28\u53cc\u622a\u68cd    \u653b\u51fb+50     \u6700\u5e38\u89c1\u7684\u53cc\u622a\u68cd";

	private String itemDescription4 = "\u7cbe\u94c1\u53cc\u622a\u68cd    \u653b\u51fb+90     \u66b4\u51fb+3      \u7cbe\u94c1\u6253\u9020\uff0c\u575a\u786c\u975e\u51e1";

	private String itemDescription5 = "\u7cbe\u94a2\u516d\u68f1\u68cd    \u653b\u51fb+120  \u66b4\u51fb+5      \u5438\u8840+10    \u4e0a\u54c1\u7cbe\u94a2\u6253\u9020\uff0c\u4f46\u662f\u6709\u70b9\u6c89";

	private String itemDescription6 = "\u4e7e\u5764\u6d41\u661f\u80c6    \u653b\u51fb+240  \u66b4\u51fb+8      \u5438\u8840+20     \u65e5\u6708\u4e7e\u5764\uff0c\u65e0\u575a\u4e0d\u6467";

	private String itemDescription7 = "\u65e0\u6781\u653b      \u653b\u51fb+600  \u66b4\u51fb+15   \u5438\u8840+30    \u65e0\u6781\u751f\u592a\u6781";

	private String itemDescription8 = "\u76ae\u5236\u62a4\u5fc3          \u9632\u5fa1+10";

	private String itemDescription9 = "\u7389\u62a4\u5fc3\u955c          \u9632\u5fa1+15      \u95ea\u907f+5 ";

	private String itemDescription10 = "\u7cbe\u94a2\u62a4\u5fc3\u955c     \u9632\u5fa1+30";

	private String itemDescription11 = "\u81f3\u5c0a\u62a4\u5fc3\u955c     \u9632\u5fa1+50      \u95ea\u907f+15 ";

	private String itemDescription12 = "\u4e7e\u5764\u62a4\u5fc3\u955c     \u9632\u5fa1+80      \u95ea\u907f+20 ";

	private String itemDescription13 = "\u65e0\u6781\u9632      \u9632\u5fa1+200    \u95ea\u907f+40 ";

	private String itemDescription14 = "\u53cc\u500d\u7ecf\u9a8c   \u53ef\u4ee5\u83b7\u53d6\u53cc\u500d\u7ecf\u9a8c";

	private String itemDescription15 = "\u89e3\u836f";
}
