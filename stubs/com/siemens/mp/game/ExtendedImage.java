// Stand-in for the Siemens handset's com.siemens.mp.game.ExtendedImage: wraps the image it is given.
package com.siemens.mp.game;

import javax.microedition.lcdui.Image;

public class ExtendedImage {
    private final Image image;

    public ExtendedImage(Image image) {
        this.image = image;
    }
}
