/*
 * Builds short sound effects as Siemens Melody objects chosen by id. CreateMelody picks a case by
 * the MELO_ constant, sets the tempo with setBPM, appends a fixed run of notes through the
 * inherited MelodyComposer methods and takes the result with getMelody. The ids 0 to 11 each have
 * a case, and MELO_COUNT equals that number, so callers can create every effect by looping from 0
 * to MELO_COUNT - 1.
 */
import com.siemens.mp.game.Melody;
import com.siemens.mp.game.MelodyComposer;

public class SoundManager extends MelodyComposer {

	/**
	 * Returns null when melodyID matches no case or when any composer call throws, because
	 * myMelody keeps its initial null on both paths; callers must check for null before playing
	 * it.
	 */
	public Melody CreateMelody(int melodyID)
  // create a melody
	{
		Melody myMelody = null;
		try
		{
			switch(melodyID)
			{
			// Each case sets its own tempo before appending notes, since the composer instance is
			// shared by every case.
			case MELO_SPECIAL:
				setBPM(360);
				appendNote(12, 2);
				appendNote(58, 2);
				appendNote(12, 3);
				appendNote(58, 4);
				appendNote(12, 3);
				appendNote(58, 2);
				appendNote(29, 3);
				appendNote(58, 4);
				appendNote(33, 3);
				appendNote(58, 2);
				appendNote(29, 3);
				appendNote(58, 4);
				appendNote(33, 3);
				appendNote(58, 2);
				appendNote(29, 3);
				appendNote(58, 4);
				appendNote(12, 1);
				myMelody = getMelody();
				break;
			case MELO_SHOT:
				setBPM(360);
				appendNote(0, 5);
				appendNote(12, 5);
				appendNote(24, 5);
				myMelody = getMelody();
				break;
			case MELO_S_CATCHED:
				setBPM(360);
				appendNote(12, 5);
				appendNote(0, 5);
				myMelody = getMelody();
				break;
			case MELO_V_CATCHED:
				setBPM(360);
				appendNote(24, 5);
				appendNote(58, 5);
				appendNote(24, 5);
				appendNote(58, 5);
				appendNote(12, 4);
				appendNote(0, 4);
				myMelody = getMelody();
				break;
			// MELO_SPECIAL_TRIG and MELO_SPECIAL_OVER run at 200 BPM instead of 360 and use the
			// same six notes, with the first four (0, 12, 24, 36) rising here and falling in
			// MELO_SPECIAL_OVER.
			case MELO_SPECIAL_TRIG:
				setBPM(200);
				appendNote(0, 4);
				appendNote(12, 4);
				appendNote(24, 4);
				appendNote(36, 4);
				appendNote(58, 4);
				appendNote(61, 3);
				myMelody = getMelody();
				break;
			case MELO_SPECIAL_OVER:
				setBPM(200);
				appendNote(36, 4);
				appendNote(24, 4);
				appendNote(12, 4);
				appendNote(0, 4);
				appendNote(58, 4);
				appendNote(61, 3);
				myMelody = getMelody();
				break;
			case MELO_SPECIAL_ROCKET:
				setBPM(360);
				appendNote(36, 5);
				appendNote(24, 5);
				appendNote(12, 5);
				appendNote(0, 5);
				appendNote(61, 2);
				myMelody = getMelody();
				break;
			case MELO_SPECIAL_BIG:
				setBPM(360);
				appendNote(0, 4);
				appendNote(12, 5);
				appendNote(24, 5);
				appendNote(36, 5);
				appendNote(48, 5);
				myMelody = getMelody();
				break;
			// The shot upgrades share one shape: three notes 12 apart, then 58 and 61. The
			// starting note climbs with the upgrade (16, 19, 23, 24), and the last note's second
			// argument goes 2, 3, 4, 5.
			case MELO_SHOT_DOUBLE:
				setBPM(360);
				appendNote(16, 5);
				appendNote(28, 5);
				appendNote(40, 5);
				appendNote(58, 4);
				appendNote(61, 2);
				myMelody = getMelody();
				break;
			case MELO_SHOT_TRIPLE:
				setBPM(360);
				appendNote(19, 5);
				appendNote(31, 5);
				appendNote(43, 5);
				appendNote(58, 4);
				appendNote(61, 3);
				myMelody = getMelody();
				break;
			case MELO_SHOT_QUADRO:
				setBPM(360);
				appendNote(23, 5);
				appendNote(35, 5);
				appendNote(47, 5);
				appendNote(58, 4);
				appendNote(61, 4);
				myMelody = getMelody();
				break;
			case MELO_SHOT_FIVE:
				setBPM(360);
				appendNote(24, 5);
				appendNote(36, 5);
				appendNote(48, 5);
				appendNote(58, 4);
				appendNote(61, 5);
				myMelody = getMelody();
				break;
			}
		}
		catch(Exception ex) {}
		return(myMelody);
	}

	public final static int MELO_COUNT = 12;

	public final static int MELO_SPECIAL = 0;
	public final static int MELO_S_CATCHED = 1;
	public final static int MELO_V_CATCHED = 2;
	public final static int MELO_SPECIAL_TRIG = 3;
	public final static int MELO_SPECIAL_ROCKET = 4;
	public final static int MELO_SPECIAL_OVER = 5;

	public final static int MELO_SHOT = 6;
	public final static int MELO_SHOT_DOUBLE = 7;
	public final static int MELO_SHOT_TRIPLE = 8;
	public final static int MELO_SHOT_QUADRO = 9;
	public final static int MELO_SHOT_FIVE = 10;

	public final static int MELO_SPECIAL_BIG = 11;
}
