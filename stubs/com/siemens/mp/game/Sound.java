// Stand-in for the Siemens handset's tone generator (com.siemens.mp.game.Sound):
// the desktop plays no tone, so the call is accepted and does nothing.
package com.siemens.mp.game;

public class Sound {
    public static void playTone(int frequency, int duration) {
    }
}
