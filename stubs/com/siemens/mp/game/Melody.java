// Stand-in for the Siemens handset's melody (com.siemens.mp.game.Melody): it holds the tempo and
// the notes a MelodyComposer gathered; playing them is the handset's speaker, so play and stop
// are accepted and do nothing.
package com.siemens.mp.game;

public class Melody {
    private final int bpm;
    private final byte[] notes; // note and length, in pairs

    Melody(int bpm, byte[] notes) {
        this.bpm = bpm;
        this.notes = notes;
    }

    public void play() {
    }

    public static void stop() {
    }
}
