// Stand-in for the Siemens handset's display light (com.siemens.mp.game.Light):
// the desktop has no backlight to switch, so the calls are accepted and do nothing.
package com.siemens.mp.game;

public class Light {
    public static void setLightOn() {
    }

    public static void setLightOff() {
    }
}
