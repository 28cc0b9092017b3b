/**
 * Produces a periodic offset for wobbling motion. While tumbling is true, each getValue call
 * advances a phase by freq, wraps it into 0..511 and reads table entry value >> 4, one of 32
 * values that rise to 32, fall through 0 to -32 and return. The entry is divided by (10 - force),
 * so force 1 at phase 128 gives 32 / 9 = 3; when not tumbling it returns 0 and the phase stays
 * put.
 */
class Tumbler {
    private static final int[] TUMBLE_TABLE = new int[]{
            0,  6,  12,  18,
            23,  27,  30,  31,
            32,  31,  30,  27,
            23,  18,  12,  6,
            0, -6, -12, -18,
            -23, -27, -30, -31,
            -32, -31, -30, -27,
            -23, -18, -12, -6};

    public byte force;
    public byte freq;
    public int	 value;
    public boolean	 tumbling;

    public Tumbler()
    {
        force = 1;
        freq = 1;
        value = 0;
        tumbling = true;
    }

    public Tumbler(int _force, int _freq, boolean _run)
    {
        force = (byte)_force;
        freq = (byte)_freq;
        value = 0;
        tumbling = _run;
    }

    public Tumbler(int _force, int _freq, boolean _run, int _init)
    {
        force = (byte)_force;
        freq = (byte)_freq;
        value = _init;
        tumbling = _run;
    }

    public int getValue() {
        if (tumbling) {
            value += freq;
            if (value >= 512) {
                value = value - 512;
            }
            return( TUMBLE_TABLE[value>>4] / (10 - force) );
        }
        else
            return 0;
    }


}
