/*
 * Keeps an ordered list of tiled backgrounds and sprites and paints them onto a 101 by 80 area in
 * the order they were added, so later objects cover earlier ones. Each add call appends a tagged
 * entry to drawOrder. Paint shifts the origin by an offset and passes each entry to the array its
 * tag selects.
 */
import javax.microedition.lcdui.Graphics;

class ddlGraphicObjectManager {
    // Each entry is a type flag (0x4000 background, 0x8000 sprite) OR'd with the index into its array
    private int[] drawOrder;
    private ddlSprite[] sprites;
    private ddlTiledBackground[] backgrounds;
    private int objectCount;
    private int spriteCount;
    private int backgroundCount;
    int width;
    int height;

    public ddlGraphicObjectManager() {
        sprites = new ddlSprite[64];
        backgrounds = new ddlTiledBackground[8];
        drawOrder = new int[64];
        objectCount = 0;
        spriteCount = 0;
        backgroundCount = 0;
        width = 101;
        height = 80;
    }

    /**
     * Callers must stay within 8 backgrounds and 64 objects in total, the sizes of the arrays.
     */
    public void addObject(ddlTiledBackground obj) {
        backgrounds[backgroundCount] = obj;
        // With two backgrounds already stored, the entry is 0x4000 | 2 = 0x4002, and paint masks
        // it back to index 2.
        drawOrder[objectCount] = 0x4000 | backgroundCount;
        ++backgroundCount;
        ++objectCount;
    }

    public void addObject(ddlSprite obj) {
        sprites[spriteCount] = obj;
        drawOrder[objectCount] = 0x8000 | spriteCount;
        ++spriteCount;
        ++objectCount;
    }

    /**
     * Only the counters are reset; later adds overwrite the old array slots.
     */
    public void deleteAll() {
        backgroundCount = 0;
        spriteCount = 0;
        objectCount = 0;
    }

    public void clear(Graphics g, int x, int y) {
        g.setColor(0x82006E);
        // Fills from (x, y) to the bottom-right corner, so x = 10 gives a 91-pixel-wide rectangle.
        g.fillRect(x, y, this.width - x, this.height - y);
    }

    public void paint(Graphics g, int x, int y) {
        g.translate(x, y);
        for (int i = 0; i < objectCount; ++i) {
            int index = drawOrder[i] & 0xFFF;
            if ((drawOrder[i] & 0x4000) != 0) {
                // The clip is reset before each background because a sprite drawn earlier leaves
                // the clip narrowed to its own frame.
                g.setClip(0, 0, 101, 80);
                backgrounds[index].draw(g);
                continue;
            }
            if (!sprites[index].visible) continue;
            sprites[index].draw(g);
        }
        g.translate(-x, -y);
        // Restores the full-area clip after the loop, which may have ended on a sprite's narrow
        // clip.
        g.setClip(0, 0, 101, 80);
    }
}
