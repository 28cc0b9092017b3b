// Stand-in for the Siemens handset's vibrator (com.siemens.mp.game.Vibrator):
// the desktop has none, so the call is accepted and does nothing.
package com.siemens.mp.game;

public class Vibrator {
    public static void triggerVibrator(int duration) {
    }
}
