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

    public void addObject(ddlTiledBackground obj) {
        backgrounds[backgroundCount] = obj;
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

    public void deleteAll() {
        backgroundCount = 0;
        spriteCount = 0;
        objectCount = 0;
    }

    public void clear(Graphics g, int n, int n2) {
        g.setColor(8519790);
        g.fillRect(n, n2, this.width - n, this.height - n2);
    }

    public void paint(Graphics g, int n, int n2) {
        g.translate(n, n2);
        for (int i = 0; i < objectCount; ++i) {
            int n3 = drawOrder[i] & 0xFFF;
            if ((drawOrder[i] & 0x4000) != 0) {
                g.setClip(0, 0, 101, 80);
                backgrounds[n3].draw(g);
                continue;
            }
            if (!sprites[n3].visible) continue;
            sprites[n3].draw(g);
        }
        g.translate(-n, -n2);
        g.setClip(0, 0, 101, 80);
    }
}
