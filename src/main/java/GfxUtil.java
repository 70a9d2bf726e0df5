/*
 * Static drawing and math helpers for a 240 by 320 screen: clipped sprite drawing from image
 * strips, digit rendering, a translucent overlay, sprite sheet slicing, point-in-rectangle tests
 * and bounded random numbers. Most drawing methods set the clip to the destination rectangle and
 * draw the whole source image shifted so the wanted cell falls inside it. drawClipped and
 * clearScreen reset the clip to the full screen afterwards, while the drawImageClip pair save and
 * restore the caller's clip. The shared Random is seeded once in the static initializer and used
 * only by randomInt.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GfxUtil
{
    private static Random random;
    /**
     * Pixel buffer for fillOverlay, sized to two rows of the rectangle width.
     */
    private static int[] overlayPixels;

    static
    {
        // The seed is the current time truncated to int and shifted right without sign, so it is
        // never negative.
        int i = (int)System.currentTimeMillis() >>> 1;
        random = new Random();
        random.setSeed(i);
        new Random(System.currentTimeMillis());
    }

    public static String numberToString(int value) {
      return String.valueOf(value);
    }

    /**
     * Draws number one decimal digit at a time from cells of image, where each digitRects row is
     * {srcX, srcY, width, height}, moving x right by spacing per digit. number must not be
     * negative, since '-' minus '0' gives an index of -3.
     */
    public static void drawDigits(Graphics graphics, Image image, int[][] digitRects, int number, int x, int y, int spacing)
    {
        StringBuffer digits = new StringBuffer(Integer.toString(number));
        for (int i = 0; i < digits.length(); i++)
        {
            int digit = digits.charAt(i) - '0';

            // map the digit to its cell in the digit strip
            if (digit == 0)
                digit = 9;
            else if (digit == 9)
                digit = 8;
            else if ((digit > 0) && (digit != 9))
                digit = (digit + 9) % 9 - 1;
            // By the mapping above the cells run 1 through 9 then 0: digit 0 uses cell 9, digit 9
            // uses cell 8, and 1 to 8 use digit minus one, for example 5 gives (14 % 9) - 1 = 4.
            drawClipped(graphics, image, x, y, digitRects[digit][0], digitRects[digit][1], digitRects[digit][2], digitRects[digit][3]);

            x += spacing;
        }
    }
    public static boolean containsPoint(int px, int py, int rectX, int rectY, int rectWidth, int rectHeight)
    {
      // Edges are inclusive, so a rectangle at x 0 with width 10 accepts px from 0 to 10.
      return (px >= rectX) && (px <= rectX + rectWidth) && (py >= rectY) && (py <= rectY + rectHeight);
    }
    public static void clearScreen(Graphics graphics, int color) {
      // The clip is widened to the full screen first so an earlier clip cannot limit the fill.
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(color);
      graphics.fillRect(0, 0, 240, 320);
    }
    public static void fillOverlay(Graphics graphics, int x, int y, int width, int height, int style, int pixel) {
        overlayPixels = null;
        if ((overlayPixels == null) || (0 != (overlayPixels[0] & 0xFFFFFF)) || (210 != overlayPixels[0] >>> 24))
        {
          // Two rows of black pixels with alpha 210, so drawRGB with processAlpha true darkens
          // what lies beneath instead of covering it.
          overlayPixels = new int[width << 1];
          pixel = 210 << 24 & 0xFF000000;
          for (int i = 0; i < overlayPixels.length; i++)
            overlayPixels[i] = pixel;
        }
        int offsetY;
        // Runs height / 2 times, so an odd height leaves its last row undrawn.
        for (int i = 0; i < height >> 1; i++)
        {
          offsetY = i << 1;
          graphics.setClip(x, y, width, height);
          // Each call draws a two-row strip, stepping down two rows each time over the rect's
          // height.
          graphics.drawRGB(overlayPixels, 0, width, x, y + offsetY, width, 2, true);
        }
    }
    /**
     * Cuts sheet into cells cellWidth wide and 18 high, laid out row by row, columns per row, from
     * x, y; with 4 columns, frame 5 comes from column 1, row 1, at x + cellWidth, y + 18.
     */
    public static void splitImages(Image[] frames, Image sheet, int x, int y, int columns, int cellWidth, int rows) {
        int frameHeight = 18;
        for (int k = 0; k < frames.length; k++)
            frames[k] = Image.createImage(sheet, x + cellWidth * (k % columns), y + frameHeight * (k / columns), cellWidth, frameHeight, 0);
    }
    private static void drawClipped(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int width, int height)
    {
      // A null image is logged and skipped instead of drawn.
      if (image == null)
      {
        System.out.println("img-------\ufffd\ufffd\ufffd\ufffd->" + image);
        return;
      }
      graphics.setClip(x, y, width, height);
      // The image is offset so the source cell lands at x, y under the clip.
      graphics.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
      // Restores the full-screen clip, not the clip the caller had before.
      graphics.setClip(0, 0, 240, 320);
    }
    /**
     * Draws one frame from a horizontal strip of cells each width wide by shifting the image left
     * by width * frame under a clip of the cell, so frame 2 with width 16 is drawn at x - 32.
     */
    public static final void drawImageClipX(Image image, int x, int y, int width, int height, int frame, Graphics graphics)
    {
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      graphics.setClip(x, y, width, height);
      graphics.drawImage(image, x - width * frame, y, 0);
      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    /**
     * Vertical counterpart of drawImageClipX, shifting the image up by height * frame.
     */
    public static final void drawImageClipY(Image image, int x, int y, int width, int height, int frame, Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x, y - height * frame, 0);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    public static int randomInt(int min, int max) {
      // nextInt() >>> 1 is never negative, so the result runs from min to max - 1; max must exceed
      // min or the remainder divides by zero.
      return (random.nextInt() >>> 1) % (max - min) + min;
    }

}
