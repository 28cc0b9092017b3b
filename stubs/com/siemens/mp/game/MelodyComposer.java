// Stand-in for the Siemens handset's com.siemens.mp.game.MelodyComposer: gathers the tempo and
// the notes it is given into the Melody that getMelody returns.
package com.siemens.mp.game;

import java.io.ByteArrayOutputStream;

public class MelodyComposer {
    private int bpm;
    private final ByteArrayOutputStream notes = new ByteArrayOutputStream();

    public void setBPM(int bpm) {
        this.bpm = bpm;
    }

    public void appendNote(int note, int length) {
        notes.write(note);
        notes.write(length);
    }

    public Melody getMelody() {
        return new Melody(bpm, notes.toByteArray());
    }
}
