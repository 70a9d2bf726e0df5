import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the tiles of a SpriteSet from one sheet: tile n is the n-th cell of a row, and each layer
 * (palette) is a row of its own.
 */
public final class SpriteRenderer {
    private Image sheet;
    private int tileWidth;
    private int tileHeight;
    /**
     * Layer 0 until setLayer is called.
     */
    private int layer;

    SpriteRenderer(Image sheet, int tileWidth, int tileHeight) {
        this.sheet = sheet;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
    }

    public final void setLayer(int layer) {
        this.layer = layer;
    }

    // Clips to the tile, then draws it with its top-left corner at x, y.
    public final void drawTile(Graphics g, int tile, int x, int y, int mode) {
        // The caller's clip is replaced and not restored.
        g.setClip(x, y, tileWidth, tileHeight);
        drawTileDirect(g, tile, x, y, mode);
    }

    // mode is the MIDP transform: 2 mirrors left-right, 1 top-bottom, 3 both.
    public final void drawTileDirect(Graphics g, int tile, int x, int y, int mode) {
        // The cell is column tile, row layer. With 16x16 tiles, tile 2 of layer 1 is read from 32,
        // 16.
        g.drawRegion(sheet, tile * tileWidth, layer * tileHeight, tileWidth, tileHeight, mode, x, y,
                Graphics.TOP | Graphics.LEFT);
    }
}
