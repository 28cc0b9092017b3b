// Stand-in for the Siemens handset's com.siemens.mp.color_game.TiledLayer: hands on to MIDP 2.0's
// TiledLayer, which has the same constructor, setCell, setPosition and paint.
package com.siemens.mp.color_game;

import javax.microedition.lcdui.Image;

public class TiledLayer extends javax.microedition.lcdui.game.TiledLayer {
    public TiledLayer(int columns, int rows, Image image, int tileWidth, int tileHeight) {
        super(columns, rows, image, tileWidth, tileHeight);
    }
}
