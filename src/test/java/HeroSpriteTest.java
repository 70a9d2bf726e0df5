/*
 * Checks how a SpriteSet reads its binary frame data and draws frames: the hero's three tiles on
 * the start screen, the flips around the anchor point, the skipping of tiles wholly off the left
 * or top, the clip each draw call leaves, and how many bytes read consumes. A hand-built stream
 * and a 10x6 sheet with a red top-left quarter let each expected pixel be traced by hand.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class HeroSpriteTest {
    private static final int RED = 0xC83C3C, GREEN = 0x3CA03C, BLUE = 0x3C5AC8;
    private static GameCanvas canvas;

    @BeforeClass
    public static void startGame() throws Exception {
        canvas = TestGame.start();
    }

    @Test
    public void theStartScreenDrawsTheHerosTilesAtTheirOffsets() {
        // paint picks the hero's frame as frameCount / 5 % 2, so 0 here gives frame 0.
        GameCanvas.frameCount = 0;
        Image screen = TestGame.paint(canvas);
        // frame 0 at 120, 220: three 16x16 tiles stacked, from -8, -48
        int[][] expected = {{112, 172, RED}, {127, 187, RED}, {112, 188, GREEN}, {127, 203, GREEN},
            {112, 204, BLUE}, {127, 219, BLUE}, {111, 172, 0}, {128, 172, 0}, {112, 171, 0}, {112, 220, 0}};
        for (int i = 0; i < expected.length; i++) {
            // The last four entries lie one pixel outside the tiles' outer edges and must stay
            // black.
            assertEquals("pixel " + i, expected[i][2], TestGame.pixel(screen, expected[i][0], expected[i][1]));
        }
    }

    // One 10x6 tile; frame 0 draws it at 3, 5 with no bounds, frame 1 at -30, -30 with both
    // bounds; one sequence; the rectangle byte 2; then a marker.
    private static DataInputStream testSprite() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(1);
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(10);
        out.writeShort(6);
        out.writeShort(2);
        out.writeShort(2);
        out.write(new byte[] {0, 1, 0, 0, 3, 5});
        // The 0xC0 flag byte marks the frame with both bounds, and its eight bytes 1..8 are what
        // the read test expects in frameBounds[8..15].
        out.write(new byte[] {(byte) 0xC0, 1, 0, 0, -30, -30, 1, 2, 3, 4, 5, 6, 7, 8});
        out.writeShort(1);
        out.write(new byte[] {2, 0, 0, 0, 1, 4});
        // Twelve shorts follow the count 2, because read takes one rectangle more than stored:
        // three rectangles of four shorts each.
        out.write(2);
        for (int i = 0; i < 12; i++) {
            out.writeShort(i);
        }
        // The marker after the sprite data lets the read test prove that read stopped exactly at
        // the end.
        out.writeInt(12345);
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    private static SpriteSet readTestSprite() throws IOException {
        SpriteSet sprite = new SpriteSet();
        sprite.read(testSprite());
        return sprite;
    }

    // The tile's top-left 5x3 quarter is red, the rest green.
    private static SpriteRenderer quarteredTile() {
        Image sheet = Image.createImage(10, 6);
        Graphics g = sheet.getGraphics();
        g.setColor(GREEN);
        g.fillRect(0, 0, 10, 6);
        g.setColor(RED);
        g.fillRect(0, 0, 5, 3);
        // The tile is as large as the sheet, so tile 0 of layer 0 is the whole quartered image.
        return new SpriteRenderer(sheet, 10, 6);
    }

    @Test
    public void flipsMirrorTheTilesAroundThePoint() throws IOException {
        SpriteSet sprite = readTestSprite();
        sprite.renderer = quarteredTile();
        // {flipX, flipY, red corner x, y, opposite corner x, y} for the point 100, 100
        int[][] cases = {{0, 0, 103, 105, 112, 110}, {1, 0, 96, 105, 87, 110}, {0, 1, 103, 94, 112, 89},
            {1, 1, 96, 94, 87, 89}};
        for (int i = 0; i < cases.length; i++) {
            Image image = Image.createImage(240, 320);
            // drawFrame draws through the static GameCanvas.graphics, so each case points it at a
            // fresh image, which starts white.
            GameCanvas.graphics = image.getGraphics();
            sprite.drawFrame(0, 0, 100, 100, cases[i][0] == 1, cases[i][1] == 1);
            assertEquals("case " + i, RED, TestGame.pixel(image, cases[i][2], cases[i][3]));
            assertEquals("case " + i, GREEN, TestGame.pixel(image, cases[i][4], cases[i][5]));
        }
    }

    @Test
    public void tilesWhollyOffTheLeftOrTopAreSkipped() throws IOException {
        // With no renderer a drawn tile goes to drawRegion with no image, which throws.
        SpriteSet sprite = readTestSprite();
        GameCanvas.graphics = Image.createImage(240, 320).getGraphics();
        // Frame 1's tile sits at -30, -30 and is 10x6, so at x 20 it covers columns -10..-1 and at
        // y 20 it covers rows -10..-5, both wholly off screen.
        sprite.drawFrame(0, 1, 20, 100, false, false);
        sprite.drawFrame(0, 1, 100, 20, false, false);
        try {
            // At x 25 it covers columns -5..4, so part of it is on screen and a draw is attempted.
            sprite.drawFrame(0, 1, 25, 100, false, false);
            fail("a tile partly on the screen is drawn");
        } catch (NullPointerException e) {
        }
    }

    @Test
    public void drawFrameDirectLeavesTheClipItFound() throws IOException {
        SpriteSet sprite = readTestSprite();
        sprite.renderer = quarteredTile();
        Image image = Image.createImage(240, 320);
        GameCanvas.graphics = image.getGraphics();
        // The tile at 103..112 is cut by this clip after column 107.
        GameCanvas.graphics.setClip(0, 0, 108, 320);
        sprite.drawFrameDirect(0, 0, 100, 100, false, false);
        assertEquals(108, GameCanvas.graphics.getClipWidth());
        // 110, 105 lies inside the tile but outside the clip, so it stays white, while the clip
        // width of 108 shows that drawFrameDirect neither set nor reset the clip.
        assertEquals(0xFFFFFF, TestGame.pixel(image, 110, 105));
        sprite.drawFrame(0, 0, 100, 100, false, false);
        // drawFrame, unlike drawFrameDirect, leaves the clip at the full 240 width.
        assertEquals(240, GameCanvas.graphics.getClipWidth());
    }

    @Test
    public void readTakesTheBoundsItsFlagsNameAndOneRectangleMoreThanStored() throws Exception {
        DataInputStream in = testSprite();
        SpriteSet sprite = new SpriteSet();
        sprite.read(in);
        for (int i = 0; i < 8; i++) {
            // Frame 0 stores no bounds and keeps zeros, while frame 1's eight bound bytes land in
            // the second half.
            assertEquals(0, sprite.frameBounds[i]);
            assertEquals(i + 1, sprite.frameBounds[8 + i]);
        }
        assertEquals(12, ((short[]) TestGame.get(sprite, "sequenceRects")).length);
        // Reading the marker straight after shows that read consumed every byte of the sprite,
        // including all twelve shorts.
        assertEquals(12345, in.readInt());
    }
}
