import com.siemens.mp.color_game.TiledLayer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ddlTiledBackground {
    private Image image;
    private TiledLayer layer;
    private int mapWidth;
    private int mapHeight;
    private int scrollX;
    private int scrollY;
    private byte[] map;

    public ddlTiledBackground(Image tiles, byte[] mapData, int colCount, int rowCount, boolean enabled) {
        this.image = tiles;
        this.map = mapData;
        this.mapWidth = colCount;
        this.mapHeight = rowCount;
        this.scrollX = 0;
        this.scrollY = 0;
        // The map is stored twice side by side so horizontal scrolling can wrap around
        this.layer = new TiledLayer(colCount * 2, rowCount, tiles, 8, 8);
    }

    public void setPositionInMap(int xpos, int ypos) {
        this.scrollX = xpos;
        this.scrollY = ypos;
    }

    public void draw(Graphics g) {
        // the cells are read from the map at each frame: a level loads its maps and draws its end into it
        for (int row = 0; row < this.mapHeight; row++) {
            for (int col = 0; col < this.mapWidth; col++) {
                // Map bytes are signed, so values under 3, including stored values above 127, give
                // the empty cell 0. Otherwise byte 15 gives index 12 and cell 1 + 2*7 + 1 = 16,
                // since TiledLayer cells start at 1.
                int tileIndex = this.map[row * this.mapWidth + col] - 3;
                int cell = tileIndex < 0 ? 0 : tileIndex / 10 + (tileIndex % 10) * 7 + 1;
                this.layer.setCell(col, row, cell);
                this.layer.setCell(col + this.mapWidth, row, cell);
            }
        }
        // Tiles are 8 pixels wide, so the scroll wraps at the map width in pixels. Java's % keeps
        // the sign, hence the correction: with 20 columns, scrollX -30 becomes 130.
        int x = this.scrollX % (this.mapWidth << 3);
        int y = 10;
        if (x < 0) {
            x += this.mapWidth << 3;
        }
        this.layer.setPosition(-x, y);
        this.layer.paint(g);
    }

    public void setVisible(boolean vis) {
    }
}
