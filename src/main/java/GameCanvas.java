/*
 * Runs the game screen: a Canvas whose run loop repaints without pause and whose paint method
 * switches on drawItem to draw the title, the running game, the level summary, loading, the screen
 * transition, the publisher splash or the high-score list. In the running state each paint draws
 * the sprites and status bar, then advances pipe, sperms, viruses, condoms, bubbles, timers,
 * background and level script in that order, so game speed follows the frame rate. Key handlers
 * only record a pending pipeAction and pipe velocity, which updatePipe uses and then clears.
 * Moving objects keep their coordinates in parallel arrays in 1/16-pixel units, shifted right by 4
 * before being handed to sprites. InitResources must finish before InitSprites or any update runs,
 * because it builds every array and sprite those methods use.
 */
import com.siemens.mp.game.ExtendedImage;
import com.siemens.mp.game.Melody;
import com.siemens.mp.game.Sound;
import com.siemens.mp.game.Vibrator;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends Canvas implements Runnable {
	/**
	 * Starting pipe speed set by UP/DOWN; updatePipe raises its magnitude to 8 and moves the pipe
	 * by half of it in pixels each frame.
	 */
	private int pipeStep = 4;
	/**
	 * Objects whose X is at or left of this line (-400 / 16 = -25 px) are waiting off screen and
	 * are not updated, hit or counted; checkAllCatched compares against it.
	 */
	private final int catchLine = -400;
	/**
	 * 1620 / 16 = 101 px, the screen width the clip rectangles assume; an object past it, or below
	 * maxSpriteY (71 px), is respawned.
	 */
	private final int maxSpriteX = 1620;
	private final int maxSpriteY = 1136;
	private final int minSpriteY = -256;
	/**
	 * Lowest X a sperm may spawn at, and the X below which a drifting object is respawned.
	 */
	private final int killLimit = -5000;
	/**
	 * Clamp (38 px) applied to a virus's Y when its animation loops back from the half frame.
	 */
	private final int maxVirusY = 608;
	/**
	 * 1360 / 16 = 85 px: a virus passing this X without being caught ends the game.
	 */
	private final int virusCatchX = 1360;
	/**
	 * Reference Y used to fan out the minions a teleporting boss spawns.
	 */
	private final int centerY = 560;
	private static ctSperm game;
	/**
	 * Pool sizes. The high-score screen borrows spermTumblers 0 to 4, so spermCount must stay at
	 * least 5; specialCount must match the six-entry special tables.
	 */
	private int spermCount = 6;
	private int condomCount = 8;
	private int virusCount = 3;
	public int bubbleCount = 4;
	/**
	 * Pending key action: 1 up, 2 down, 3 fire, 4 to 7 special keys A to D, 9 toggle charging, 0
	 * none. updatePipe resets it to 0 every frame, so each press acts once.
	 */
	private int pipeAction = 0;
	private int[] condomSpeed;
	private int specialCount = 6;
	/**
	 * Speed and vertical base speed given to a caught or killed object so it flies off screen.
	 */
	private int boostStep = 16;
	public int lvlCount = 9;
	public int sCatched = 0;
	public int vCatched = 0;
	public int sNotCatched = 0;
	public int vNotCatched = 0;
	public int cFired = 0;
	private Random random = new Random();
	/**
	 * When false, key presses and releases are ignored; cleared when a virus reaches the pipe, set
	 * again on the level summary.
	 */
	public boolean keyOpen = true;
	/**
	 * -1 idle. While running, a positive value counts down one per frame and reaching 0 starts the
	 * blend to GS_LOST; on the high-score screen it times the pause before the list scrolls away.
	 */
	private int messageTimer = -1;
	public boolean levelScoreScreen = true;
	public MyResources resources = new MyResources();
	/**
	 * One-shot flag whose meaning depends on the state: whether the loader thread was started,
	 * whether the summary was entered, or which high-score phase is running.
	 */
	public boolean blended = true;
	/**
	 * Scratch counters shared by several states: status digit X, blend progress, boss alarm blink
	 * count and high-score scroll position. blendTo and ShowHighscore reset them before use.
	 */
	private int animX;
	private int animY;
	/**
	 * Loading progress; GS_LOAD adds level.progress to it to size the loading bar.
	 */
	private int loadStage = 0;
	public Guide guide;
	public Level level = new Level();
	private int screenWidth;
	private int screenHeight;
	private int pipeX;
	// background offsets are kept in 1/16 pixel units
	private int bgOffset = level.bgWidth << 4;
	/**
	 * Second background layer, moved twice as fast by UpdateBackground.
	 */
	private int bgOffsetSec = level.bgWidth << 4;
	public int drawItem;
	/**
	 * While flipBGColor is set, updateTimers toggles clearColor between 0 and 1 once every blink
	 * period.
	 */
	public byte clearColor = 0;
	public boolean flipBGColor = false;
	public ddlSprite title;
	public ExtendedImage titleImage;
	public Image load = LoadImage("/ui/load.png");
	private Image energyImage = LoadImage("/ui/energy.png");
	private Image numsImage;
	private Image statusImage = LoadImage("/ui/status.png");
	private Image lvlLoadImage = LoadImage("/ui/lvlload.png");
	private Font smallFont;
	private Font boldFont;
	private Melody[] themes;
	private ddlGraphicObjectManager sprites;
	public ddlGraphicObjectManager titleMan;
	private Image buffer;
	private ddlTiledBackground bgTiles;
	private ddlTiledBackground bgTilesSec;
	public ddlSprite pipe;
	private int pipeVelocity;
	private int chargeTicks;
	private boolean pipeCharging;
	private int chargeLevel;
	private int fireLevel;
	public int score;
	public int showingHS;
	public boolean levelWrap;
	/**
	 * Per special slot: -2 not owned, -1 collected but not yet triggered, above 0 frames left
	 * active, 0 expires on the next timer pass. Slots 0, 1, 3 and 2 come from sperm types 2, 3, 4
	 * and 5; slots 4 and 5 from virus types 3 and 4.
	 */
	private int[] catchStates;
	private int blinkCounter;
	/**
	 * True while a collected special icon is still sliding toward its place in the bottom bar.
	 */
	private boolean[] specialMoving;
	private ddlSprite[] specialSprites;
	/**
	 * When false, resetSperm and resetVirus park objects instead of spawning new ones, which lets
	 * the level empty out.
	 */
	private boolean spawning = true;
	public boolean drawTop = true;
	public boolean chainGunning = false;
	public int targetState;
	public ddlSprite[] bubble;
	private int[] bubbleX;
	private int[] bubbleY;
	private Tumbler[] bubbleTumblers;
	private ddlSprite[] spermSprites;
	private int[] spermX;
	private int[] spermY;
	private int[] spermSpeed;
	private int[] spermVY;
	private int[] spermType;
	private Tumbler[] spermTumblers;
	public ddlSprite[] condom;
	private int[] condomKind;
	private int condomIndex;
	private Tumbler[] condomTumblers;
	private ddlSprite[] virusSprites;
	private int[] virusX;
	private int[] virusY;
	private int[] virusSpeed;
	private int[] virusVY;
	private int[] virusType;
	private Tumbler[] virusTumblers;
	private boolean bossKilled = false;
	private boolean alarmActive = false;
	/**
	 * Hits the boss still needs; set when the boss spawns.
	 */
	private int virusCountdown = 10;
	private ddlSprite alertSprite;
	private Image publisherImage;
	/**
	 * Time in milliseconds the publisher splash is measured from.
	 */
	public int pubTimer;
	/**
	 * Per-type virus tables indexed by virusType (index 0 unused). Reaching the caught or dead
	 * frame triggers scoring in updateViruses, after which the animation stops at the matching "2"
	 * frame.
	 */
	private final byte[] virusIdle = new byte[] { 0, 0, 4, 8, 12, 16, 20, 24, 0 };
	private final byte[] virusHalf = new byte[] { 0, 3, 7, 11, 15, 19, 23, 27, 19 };
	private final byte[] virusDead = new byte[] { 0, 55, 55, 55, 55, 55, 55, 55, 55 };
	private final byte[] virusDead2 = new byte[] { 0, 59, 59, 59, 59, 59, 59, 59, 59 };
	private final byte[] virusCaught = new byte[] { 0, 28, 33, 38, 43, 48, 53, 54, 54 };
	private final byte[] virusCaught2 = new byte[] { 0, 32, 37, 42, 47, 52, 53, 54, 54 };
	private final byte[] virusRectX = new byte[] { 0, 10, 1, 2, 3, 2, 2, 1, 1 };
	private final byte[] virusRectY = new byte[] { 0, 4, 5, 4, 2, 3, 3, 5, 5 };
	/**
	 * Collision width per type, shared by both sperm and virus types.
	 */
	private final byte[] spriteRectW = new byte[] { 0, 11, 20, 19, 17, 18, 18, 20, 20 };
	private final byte[] virusRectH = new byte[] { 0, 7, 5, 8, 12, 10, 10, 5, 5 };
	private final int[] virusScores = new int[] { 0, 200, 300, 400, 350, 500, 200, 300, 350 };
	/**
	 * Per-type sperm tables indexed by spermType 1 to 5, used the same way as the virus tables.
	 */
	private final byte[] spermIdle = new byte[] { 0, 0, 6, 12, 24, 18 };
	private final byte[] spermHalf = new byte[] { 0, 5, 11, 17, 29, 23 };
	private final byte[] spermDead = new byte[] { 0, 35, 35, 35, 35, 35 };
	private final byte[] spermDead2 = new byte[] { 0, 39, 39, 39, 39, 39 };
	private final byte[] spermCaught = new byte[] { 0, 30, 30, 30, 30, 30 };
	private final byte[] spermCaught2 = new byte[] { 0, 34, 34, 34, 34, 34 };
	private final byte[] spermRectX = new byte[] { 0, 8, 8, 8, 8, 8 };
	private final byte[] spermRectY = new byte[] { 0, 5, 4, 5, 5, 5 };
	private final byte[] spermRectH = new byte[] { 0, 5, 6, 5, 5, 5 };
	private final int[] spermScores = new int[] { 0, 100, 200, 250, 200, 300 };
	/**
	 * Per special slot: icon frame, blink frame while collected, and X of its place in the bottom
	 * bar.
	 */
	private final byte[] specialIdle = new byte[] { 0, 2, 4, 6, 9, 8 };
	private final byte[] specialAlt = new byte[] { 1, 3, 5, 7, 9, 8 };
	private final byte[] specialX = new byte[] { 5, 15, 25, 35, 45, 55 };

	public GameCanvas(ctSperm sperm) {
		game = sperm;
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		screenWidth = getWidth();
		// The top 10 pixels hold the status bar; paintSprites draws the playfield 10 px lower to
		// match.
		screenHeight = getHeight() - 10;
		pipeX = screenWidth - 16;
		score = 0;
		levelWrap = false;
		try {
			// If the splash image fails to load it stays null and the exception is dropped.
			publisherImage = Image.createImage("/publisher.png");
		} catch (Exception e) {
		}

		drawTop = true;
		drawItem = -1;
	}

	/**
	 * Returns null instead of throwing when the resource cannot be read, so callers get null
	 * sprites or images.
	 */
	public Image LoadImage(String res) {
		Image image = null;

		try {
			image = Image.createImage(res);
		} catch (IOException e) {
		}

		return image;
	}

	/**
	 * Builds all game objects in stages, raising loadStage after each so the GS_LOAD screen can
	 * show progress, then switches to the title. Each pool gets its arrays, a shared image and
	 * per-object state; resetBubble, resetSperm and resetVirus then give every object a first
	 * randomized position.
	 */
	public void InitResources() {
		buffer = Image.createImage(101, 80);
		loadStage = 2;
		blended = false;

		// Spins until the Level runnable, started from paint, clears loading; the background maps
		// used below come from it.
		while(level.loading) {
		}

		Runtime.getRuntime().gc();
		sprites = new ddlGraphicObjectManager();
		loadStage = 3;
		loadStage = 5;
		animX = 0;
		animY = 0;
		showingHS = 0;
		Runtime.getRuntime().gc();
		resources.Read("res-head.bin", "res.bin");
		loadStage = 10;
		themes = new Melody[SoundManager.MELO_COUNT];

		for(int n = 0; n < SoundManager.MELO_COUNT; ++n) {
			SoundManager sm = new SoundManager();
			themes[n] = sm.CreateMelody(n);
		}

		loadStage = 15;
		// Both layers use the same tile image with different maps; the second layer starts 32 rows
		// down.
		bgTiles = new ddlTiledBackground(LoadImage("/bg.png"), level.bgMap, level.bgWidth, Level.bgHeight, true);
		bgTilesSec = new ddlTiledBackground(LoadImage("/bg.png"), level.bgMapSec, level.bgWidthSec, Level.bgHeight, true);
		bgTiles.setPositionInMap(0, 0);
		bgTiles.setVisible(true);
		bgTilesSec.setPositionInMap(0, 32);
		bgTilesSec.setVisible(true);
		loadStage = 24;
		pipeVelocity = 0;
		pipe = new ddlSprite(LoadImage("/pipe.png"), 0, 16, 16, 0, 10);
		pipe.setPosition(screenWidth - 8, 41);
		pipe.setFrame(0);
		pipe.setVisible(true);
		loadStage = 27;
		Runtime.getRuntime().gc();
		bubble = new ddlSprite[bubbleCount];
		bubbleX = new int[bubbleCount];
		bubbleY = new int[bubbleCount];
		bubbleTumblers = new Tumbler[bubbleCount];
		Image bubbleImage = LoadImage("/bubble.png");

		for(int n = 0; n < bubbleCount; ++n) {
			bubble[n] = new ddlSprite(bubbleImage, 0, 8, 8, 0, 2);
			bubbleX[n] = 0;
			bubbleY[n] = 50;
			// Addition binds tighter than the shift, so the second argument is (n + 1) << 2: 4 for
			// bubble 0, 16 for bubble 3.
			bubbleTumblers[n] = new Tumbler(8, n + 1 << 2, true);
			this.resetBubble(n);
		}

		// The first two bubbles use the other bubble frame.
		bubble[0].setFrame(1);
		bubble[1].setFrame(1);
		loadStage = 30;
		spermSpeed = new int[spermCount];
		spermVY = new int[spermCount];
		spermType = new int[spermCount];
		spermSprites = new ddlSprite[spermCount];
		spermX = new int[spermCount];
		spermY = new int[spermCount];
		spermTumblers = new Tumbler[spermCount];
		Image spermImage = LoadImage("/sperm.png");

		for(int n = 0; n < spermCount; ++n) {
			spermSprites[n] = new ddlSprite(spermImage, 0, 24, 16, 0, 40);
			spermX[n] = 8;
			// These starting values are overwritten by resetSperm, because spawning starts true.
			spermY[n] = n * 96;
			spermSpeed[n] = n * 4;
			spermVY[n] = 0;
			spermTumblers[n] = new Tumbler(3, 1, true);
			this.resetSperm(n);
		}

		loadStage = 33;
		virusSpeed = new int[virusCount];
		virusVY = new int[virusCount];
		virusType = new int[virusCount];
		virusSprites = new ddlSprite[virusCount];
		virusX = new int[virusCount];
		virusY = new int[virusCount];
		virusTumblers = new Tumbler[virusCount];
		Image virusImage = LoadImage("/virus1.png");
		Image virusImage2 = LoadImage("/virus2.png");
		if (virusImage == null) {
			System.out.println("here");
		}

		for(int n = 0; n < virusCount; ++n) {
			virusSprites[n] = new ddlSprite(virusImage, 0, 24, 16, 0, 60);
			// Each virus sprite also gets the second virus sheet.
			virusSprites[n].addSecondImage(virusImage2);
			virusX[n] = -30;
			virusY[n] = n * 128 + 256;
			virusSpeed[n] = 4;
			virusVY[n] = 0;
			virusTumblers[n] = new Tumbler(3, 1, false);
			this.resetVirus(n);
		}

		loadStage = 36;
		blinkCounter = 0;
		catchStates = new int[specialCount];
		specialSprites = new ddlSprite[specialCount];
		specialMoving = new boolean[specialCount];
		Image specialImage = LoadImage("/special.png");

		for(int n = 0; n < specialCount; ++n) {
			// All specials start unowned and hidden.
			catchStates[n] = -2;
			specialSprites[n] = new ddlSprite(specialImage, 0, 8, 8, 0, 17);
			specialSprites[n].setPosition(specialX[n], screenHeight - 8);
			specialSprites[n].setFrame(specialIdle[n]);
			specialSprites[n].setVisible(false);
			specialMoving[n] = false;
		}

		loadStage = 38;
		condom = new ddlSprite[condomCount];
		condomKind = new int[condomCount];
		condomSpeed = new int[condomCount];
		condomIndex = 0;
		condomTumblers = new Tumbler[condomCount];
		Image condomImage = LoadImage("/condom.png");

		for(int n = 0; n < condomCount; ++n) {
			this.condom[n] = new ddlSprite(condomImage, 0, 8, 16, 0, 4);
			this.condom[n].setCollisionRectangle(0, 0, 3, 8);
			this.condom[n].setPosition(20, n * 9);
			this.condom[n].setFrame(0);
			this.condom[n].setVisible(false);
			this.condomKind[n] = 0;
			// Random phase 0 to 511 so condom wobbles do not move in step.
			this.condomTumblers[n] = new Tumbler(0, 48, false, this.random.nextInt() & 511);
			this.condomSpeed[n] = 5;
		}

		loadStage = 40;
		Runtime.getRuntime().gc();
		alertSprite = new ddlSprite(LoadImage("/symbols.png"), 0, 16, 16, 0, 6);
		guide = new Guide(game);
		loadStage = 42;
		game.setGameState(ctSperm.GS_TITLE);
		numsImage = LoadImage("/ui/nums.png");
		loadStage = 45;
		// The loading image is dropped once the loading screen is no longer needed.
		this.load = null;
		Runtime.getRuntime().gc();
		game.ShowTitle();
	}

	/**
	 * Fills the sprite manager with every game object in a fixed sequence: near background after
	 * the moving objects, then the special icons and the alert symbol. Calling it twice without
	 * DeinitSprites adds each object again.
	 */
	public void InitSprites() {
		sprites.addObject(bgTiles);

		for(int n = 0; n < spermCount; ++n) {
			sprites.addObject(spermSprites[n]);
		}

		for(int n = 0; n < virusCount; ++n) {
			sprites.addObject(virusSprites[n]);
		}

		sprites.addObject(pipe);

		for(int n = 0; n < condomCount; ++n) {
			sprites.addObject(condom[n]);
		}

		for(int n = 0; n < bubbleCount; ++n) {
			sprites.addObject(bubble[n]);
		}

		sprites.addObject(bgTilesSec);

		for(int n = 0; n < specialCount; ++n) {
			sprites.addObject(specialSprites[n]);
		}

		sprites.addObject(alertSprite);
	}

	public void DeinitSprites() {
		sprites.deleteAll();
	}

	/**
	 * Both offsets are in 1/16 units: a bgSpeed of 16 moves the first layer one map step per frame
	 * and the second layer two.
	 */
	protected void UpdateBackground() {
		bgOffset -= level.bgSpeed;
		bgOffsetSec -= level.bgSpeed << 1;
		bgTiles.setPositionInMap(bgOffset >> 4, 0);
		bgTilesSec.setPositionInMap(bgOffsetSec >> 4, 0);
	}

	/**
	 * When level.Step() returns true the script has no more spawns, so spawning stops. Once every
	 * object is back behind catchLine, the level ends if the boss is dead; otherwise the boss is
	 * placed in virus slot 0.
	 */
	protected void UpdateLevel() {
		if (level.Step()) {
			spawning = false;
			if (checkAllCatched()) {
				if (bossKilled) {
					blended = false;
					this.blendTo(ctSperm.GS_LVL_CHANGE);
				} else {
					// spawn the boss virus
					virusType[0] = 6 + (level.actualLvl >> 2);
					// Just right of catchLine, so the boss is active on the next update.
					virusX[0] = -399;
					virusY[0] = 480;
					virusCountdown = (level.actualLvl << 2) + 10;
					virusSpeed[0] = 8 + (level.actualLvl >> 2);
					virusVY[0] = 0;
					virusSprites[0].setFrame(virusIdle[virusType[0]]);
					virusTumblers[0].force = (byte)(level.actualLvl >> 1);
					virusTumblers[0].freq = 4;
					virusTumblers[0].tumbling = true;
					// animY counts the alert blinks that updateTimers shows before hiding it.
					animY = 8;
					alertSprite.setPosition(0, 0);
					alertSprite.setFrame(1);
					alertSprite.setVisible(true);
					alarmActive = true;
				}
			}
		} else if (level.endReached) {
			level.DrawEnd(bgOffset);
			level.endReached = false;
		}

	}

	/**
	 * True when every sperm and virus is at or left of catchLine, either waiting or parked by a
	 * reset with spawning off.
	 */
	protected boolean checkAllCatched() {
		int n;
		for(n = 0; n < spermCount; ++n) {
			if (spermX[n] > catchLine) {
				return false;
			}
		}

		for(n = 0; n < virusCount; ++n) {
			if (virusX[n] > catchLine) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Draws the text nine times shifted by one pixel in dark blue, then once in white on top,
	 * giving a one-pixel outline.
	 */
	private void drawOutlined(Graphics g, String s, int x, int y) {
		g.setColor(0x000080);

		for(int oy = -1; oy < 2; ++oy) {
			for(int ox = -1; ox < 2; ++ox) {
				g.drawString(s, x + ox, y + oy, Graphics.TOP | Graphics.LEFT);
			}
		}

		g.setColor(0xFFFFFF);
		g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Switches on drawItem. GS_LOST and GS_SCORE leave the switch and fall through to the
	 * high-score drawing after it; every other state returns from its case.
	 */
	protected void paint(Graphics g) {
		switch(drawItem) {
		case ctSperm.GS_TITLE:
			if (titleImage != null) {
				titleMan.clear(g, 0, 0);
				moveBubbles();
				titleMan.paint(g, 0, 0);
			}
			return;
		case ctSperm.GS_RUNNING:
			paintSprites(g);
			// The status bar is redrawn only when drawTop is set, which happens whenever the score
			// changes.
			if (drawTop) {
				// setColor uses the low 24 bits, so -1 is white.
				g.setColor(-1);
				g.setClip(0, 0, 101, 80);
				g.drawImage(statusImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.setClip(9, 2, 3, 5);
				// numsImage is a strip of 3-px-wide digits: a 3x5 clip at x = 9 and the strip
				// shifted left by digit*3 show one digit. Level 12 gives digit 2, strip drawn at x
				// = 3.
				g.drawImage(numsImage, 9 - level.actualLvl % 10 * 3, 2, Graphics.TOP | Graphics.LEFT);
				animX = screenWidth - 8;
				int val = score;
				if (val < 0) {
					val = -val;
				}

				g.setColor(-1);

				// Score digits are drawn right to left, 4 px apart, from screenWidth - 8. A score
				// of 0 draws no digits, since the loop never runs.
				for(int sc = val; sc > 0; sc /= 10) {
					g.setClip(animX, 2, 3, 5);
					g.drawImage(numsImage, animX - sc % 10 * 3, 2, Graphics.TOP | Graphics.LEFT);
					animX -= 4;
				}

				g.setClip(0, 0, 101, 80);
				g.setColor(0xFF0F1C69);
				// For a negative score a minus line is drawn left of the leftmost digit.
				if (score < 0) {
					g.drawLine(animX - 1, 4, animX + 2, 4);
				}

				g.setColor(-1);
				g.setClip(0, 0, 101, 80);
				drawTop = false;
			}

			if (pipeCharging) {
				if (chargeTicks < 36) {
					// The energy bar clip grows one pixel per charge tick until it is 36 px wide.
					g.setClip(27, 1, chargeTicks, 6);
				}

				g.drawImage(energyImage, 27, 1, Graphics.TOP | Graphics.LEFT);
				g.setClip(0, 0, screenWidth, screenHeight);
			}

			// Alert frames 2 to 5 play once, one per frame, and then hide; frames 0 and 1 stay
			// until hidden elsewhere.
			if (alertSprite.getFrame() > 1) {
				if (alertSprite.getFrame() == 5) {
					alertSprite.setFrame(0);
					alertSprite.setVisible(false);
				} else {
					alertSprite.setFrame(alertSprite.getFrame() + 1);
				}
			}

			updatePipe();
			updateSperms();
			updateViruses();
			updateCondoms();
			moveBubbles();
			updateTimers();
			UpdateBackground();
			UpdateLevel();
			// Counts the 50 frames after a virus reaches the pipe, then blends to GS_LOST.
			if (messageTimer > 0) {
				--messageTimer;
				if (messageTimer == 0) {
					blended = false;
					this.blendTo(ctSperm.GS_LOST);
				}
			}
			return;
		case ctSperm.GS_LOST:
			// Only a score above the last high-score entry qualifies for name entry.
			if (score > game.hsScores[ctSperm.HIGHSCORE_COUNT - 1]) {
				game.enterName();
			} else {
				ShowHighscore();
			}
			break;
		case ctSperm.GS_SCORE:
			break;
		case ctSperm.GS_LVL_CHANGE:
			// First frame of the summary: keys are enabled again and any pending action is
			// cleared, so only a new press skips the count.
			if (!blended) {
				blended = true;
				keyOpen = true;
				pipeAction = 0;
			}

			if (levelScoreScreen) {
				g.setColor(0);
				g.setFont(smallFont);
				g.drawImage(lvlLoadImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				if (level.difficulty > 1) {
					this.drawOutlined(g, "DIFFICULTY", 12, 1);

					switch(level.difficulty) {
					case 2:
						this.drawOutlined(g, "HARD!", 28, 10);
						break;
					case 3:
						this.drawOutlined(g, "BRUTAL!", 28, 10);
						break;
					default:
						this.drawOutlined(g, "NIGHTMARE!", 28, 10);
					}
				} else {
					this.drawOutlined(g, "LEVEL", 12, 1);
					this.drawOutlined(g, "COMPLETE", 28, 10);
				}

				g.setColor(0);
				// Each frame moves 100 of lvlBonus, or else 1 bonus point worth 10, into the
				// score; a key press moves the rest at once. lvlBonus 300 and bonus 2 take five
				// frames (+100, +100, +100, +10, +10), then animX drops to 1.
				if (level.actualLvl > 1 || levelWrap) {
					// 3 while the bonus is still being counted up, 1 when done
					animX = 3;
					if (pipeAction != 0) {
						score += game.lvlBonus + game.bonus * 10;
						game.lvlBonus = 0;
						game.bonus = 0;
					}

					if (game.lvlBonus > 0) {
						score += 100;
						game.lvlBonus -= 100;
					} else if (game.bonus > 0) {
						score += 10;
						--game.bonus;
					} else {
						animX = 1;
					}

					g.drawString("Points", 12, 20, Graphics.TOP | Graphics.LEFT);
					g.drawString("Bonus", 12, 30, Graphics.TOP | Graphics.LEFT);
					g.drawString("Sperms", 12, 40, Graphics.TOP | Graphics.LEFT);
					g.drawString("Virus", 12, 50, Graphics.TOP | Graphics.LEFT);
					g.drawString("Condom", 12, 60, Graphics.TOP | Graphics.LEFT);
					g.drawString(String.valueOf(score), screenWidth - 11, 20, Graphics.TOP | Graphics.RIGHT);
					g.drawString(String.valueOf(game.lvlBonus), screenWidth - 11, 30, Graphics.TOP | Graphics.RIGHT);
					g.drawString(game.bonus + "%", screenWidth - 11, 40, Graphics.TOP | Graphics.RIGHT);
					g.drawString(String.valueOf(vCatched), screenWidth - 11, 50, Graphics.TOP | Graphics.RIGHT);
					g.drawString(String.valueOf(cFired), screenWidth - 11, 60, Graphics.TOP | Graphics.RIGHT);
					drawTop = true;
				}
			} else {
				animX = 1;
			}

			// Reset every frame; when something else clears it, the summary is skipped for that
			// frame and animX = 1 lets the level start.
			levelScoreScreen = true;
			// The next level starts only once level data is loaded and the bonus count is done.
			// Level 1 goes through resetLevel, which also clears specials and, unless the game
			// wrapped, the score.
			if (!level.loading && game.gameState != ctSperm.GS_RUNNING && animX != 3) {
				if (level.actualLvl > 1) {
					startLevel();
				} else {
					resetLevel();
				}

				if (level.actualLvl == 2) {
					// On level 2 the first sperm is forced to type 4 at -256 (-16 px), right of
					// catchLine, so it is active at once.
					spermX[0] = -256;
					spermType[0] = 4;
					spermSprites[0].setFrame(spermIdle[4]);
					updateSperms();
				}

				game.setGameState(ctSperm.GS_RUNNING);
			}

			g.fillRect(38, 73, level.progress, 4);
			return;
		// The first frame starts the Level runnable on its own thread; blended stops it from being
		// started again.
		case ctSperm.GS_LOAD:
			if (load != null) {
				g.drawImage(load, 0, 0, Graphics.TOP | Graphics.LEFT);
			}

			g.setColor(-1);
			if (!blended) {
				new Thread(level).start();
				blended = true;
			}

			g.fillRect(4, 69, loadStage + level.progress, 5);
			return;
		// Transition in four phases: 39 frames of lines closing in from top and bottom, bars at
		// row 39 growing 8 px a frame until animX reaches 64, a white circle at 64 and a black one
		// at 80, then at 88 the switch to targetState.
		case ctSperm.GS_BLEND:
			// screen transition: closing lines, closing bars, then a flash
			g.setColor(0);
			if (animY < 39) {
				g.drawLine(0, animY, screenWidth, animY);
				g.drawLine(0, 80 - animY, screenWidth, 80 - animY);
				++animY;
				return;
			}

			if (animX < 61) {
				g.fillRect(0, animY, animX, 3);
				g.fillRect(screenWidth - animX, animY, animX, 3);
				animX += 8;
				return;
			}

			if (animX < 81) {
				if (animX == 64) {
					g.setColor(-1);
					g.fillArc((screenWidth >> 1) - 10, 30, 20, 20, 0, 360);
				} else if (animX == 80) {
					g.setColor(0);
					g.fillArc((screenWidth >> 1) - 10, 30, 20, 20, 0, 360);
				}

				animX += 8;
				return;
			}

			if (animX < 100) {
				animX = 100;
				blended = false;
				game.setGameState(targetState);
			}
			return;
		// Publisher splash: starts the level loader once, then calls setLoading once more than
		// 2000 ms have passed since pubTimer.
		case 12:
			if (!blended) {
				new Thread(level).start();
				blended = true;
			}
			g.setGrayScale(255);
			g.fillRect(0, 0, 101, 80);
			g.drawImage(publisherImage, 50, 40, Graphics.HCENTER | Graphics.VCENTER);
			if ((int)System.currentTimeMillis() - pubTimer > 2000) {
				game.setLoading();
			}
			return;
		default:
			return;
		}

		// High-score screen: the rows slide in from both sides, wait, then scroll down together;
		// when the first row passes the bottom the other page of five (showingHS 0 or 5) slides
		// in.
		paintSprites(g);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, 10);
		g.setColor(-1);
		g.setFont(smallFont);
		g.drawString("HIGHSCORE", screenWidth >> 2, 0, Graphics.TOP | Graphics.LEFT);
		g.setColor(0);
		int i;
		// Scroll phase: rows move down 2 px per frame, wobbled sideways by the borrowed sperm
		// tumblers.
		if (messageTimer == 0) {
			animY += 2;
			blended = true;

			for(i = 0; i < 5; ++i) {
				if (animY < screenHeight + 20) {
					String numAndName = (i + 1 + showingHS) + "." + game.hsNames[i + showingHS];
					g.drawString(numAndName, spermTumblers[i].getValue() + 8, animY + i * 10, Graphics.TOP | Graphics.LEFT);
					g.drawString(String.valueOf(game.hsScores[i + showingHS]), screenWidth - spermTumblers[i].getValue() - 8, animY + i * 10, Graphics.TOP | Graphics.RIGHT);
				} else if (i == 0) {
					// Ends the loop and restarts the slide-in with a 30-frame pause for the other
					// page.
					i = 5;
					blended = false;
					animY = 26;
					animX = screenWidth + 50;
					messageTimer = 30;

					for(int n = 0; n < 5; ++n) {
						spermTumblers[n].tumbling = true;
						spermTumblers[n].freq = 16;
						spermTumblers[n].force = (byte)(n << 1);
						spermTumblers[n].value = n * 256 % 512;
					}
				}
			}

			// blended is false here only after the reset above, so the page flips once per
			// scroll-out.
			if (!blended && showingHS == 5) {
				showingHS = 0;
			} else if (!blended) {
				showingHS = 5;
			}
		}

		// Slide-in: row i's name sits at animX - i*10 and its score is mirrored from the left.
		// animX drops by one for each row still moving, so rows with larger i settle first and row
		// 0 last; then messageTimer drops once per frame.
		if (!blended) {
			for(i = 0; i < 5; ++i) {
				if (animX - i * 10 > 8) {
					--animX;
					g.drawString((i + 1 + showingHS) + "." + game.hsNames[i + showingHS], animX - i * 10, animY + i * 10, Graphics.TOP | Graphics.LEFT);
					g.drawString(String.valueOf(game.hsScores[i + showingHS]), screenWidth - (animX - i * 10), animY + i * 10, Graphics.TOP | Graphics.RIGHT);
				} else {
					g.drawString((i + 1 + showingHS) + "." + game.hsNames[i + showingHS], 8, animY + i * 10, Graphics.TOP | Graphics.LEFT);
					g.drawString(String.valueOf(game.hsScores[i + showingHS]), screenWidth - 8, animY + i * 10, Graphics.TOP | Graphics.RIGHT);
					if (i == 0) {
						--messageTimer;
					}
				}
			}
		}

		g.setColor(0xFFFF00);
		g.setFont(boldFont);
		g.drawString("Player", 8, 12, Graphics.TOP | Graphics.LEFT);
		g.drawString("Points", screenWidth - 8, 12, Graphics.TOP | Graphics.RIGHT);
		moveBubbles();
		UpdateBackground();
	}

	/**
	 * Drops the title objects and asks for garbage collection to free their memory.
	 */
	public void ReleaseTitle() {
		title = null;
		titleImage = null;
		titleMan = null;
		Runtime.getRuntime().gc();
	}

	/**
	 * Rebuilds the sprite list with only the backgrounds and bubbles, scrolls the background at
	 * speed 16, and primes the slide-in. Sperm tumblers 0 to 4 are borrowed to wobble the rows,
	 * with phases 0, 256, 0, 256, 0.
	 */
	public void ShowHighscore() {
		DeinitSprites();
		clearColor = 0;
		flipBGColor = false;
		level.loadBuffer();
		sprites.addObject(bgTiles);

		for(int n = 0; n < bubbleCount; ++n) {
			sprites.addObject(bubble[n]);
		}

		sprites.addObject(bgTilesSec);
		level.bgSpeed = 16;
		game.setGameState(ctSperm.GS_SCORE);
		animX = screenWidth + 50;
		animY = 26;

		for(int n = 0; n < 5; ++n) {
			spermTumblers[n].tumbling = true;
			spermTumblers[n].freq = 16;
			spermTumblers[n].force = (byte)(n << 1);
			spermTumblers[n].value = n * 256 % 512;
		}

		messageTimer = 50;
		blended = false;
	}

	/**
	 * Resets the animation counters so the blend in paint starts from its first phase, then
	 * switches to GS_BLEND.
	 */
	public void blendTo(int which) {
		animX = 0;
		animY = 0;
		targetState = which;
		game.setGameState(ctSperm.GS_BLEND);
	}

	/**
	 * Full restart at level 1: specials are cleared here, whereas startLevel keeps them across
	 * levels.
	 */
	private void resetLevel() {
		for(int n = 0; n < specialCount; ++n) {
			catchStates[n] = -2;
			specialSprites[n].setVisible(false);
		}

		messageTimer = -1;
		keyOpen = true;
		if (!levelWrap) {
			score = 0;
		}

		level.actualLvl = 1;
		startLevel();
	}

	/**
	 * Resets counters, pipe, charge and boss state, respawns every sperm and virus (spawning is
	 * set true first), hides all condoms, and rebuilds the sprite list through DeinitSprites and
	 * InitSprites so no object is added twice.
	 */
	private void startLevel() {
		levelWrap = false;
		sCatched = 0;
		vCatched = 0;
		sNotCatched = 0;
		vNotCatched = 0;
		game.bonus = 0;
		game.lvlBonus = 0;
		virusCountdown = 10;
		bossKilled = false;
		alarmActive = false;
		cFired = 0;
		pipeVelocity = 0;
		game.setDisplayed(this);
		pipe.setPosition(screenWidth - 8, 41);
		pipe.setFrame(0);
		pipeAction = 0;
		messageTimer = -1;
		chargeTicks = 0;
		clearColor = 0;
		flipBGColor = false;
		chargeLevel = 0;
		pipeCharging = false;
		spawning = true;

		for(int n = 0; n < spermCount; ++n) {
			this.resetSperm(n);
		}

		for(int n = 0; n < virusCount; ++n) {
			this.resetVirus(n);
		}

		for(int n = 0; n < condomCount; ++n) {
			condomKind[n] = 0;
			this.condom[n].setVisible(false);
		}

		bgOffset = level.bgWidth << 4;
		DeinitSprites();
		bgTiles.setPositionInMap(0, 0);
		bgTiles.setVisible(true);
		bgTilesSec.setPositionInMap(0, 0);
		bgTilesSec.setVisible(true);
		alertSprite.setVisible(false);
		alertSprite.setFrame(0);
		InitSprites();
		drawTop = true;
	}

	/**
	 * Runs once per running frame: moves the pipe, applies the pending key action, advances
	 * charging, then steps the pipe animation, which fires extra shots at set frames.
	 */
	private void updatePipe() {
		int pY = pipe.getYPosition();
		// Upward motion stops at the top edge and downward motion 15 px above the playfield
		// bottom.
		if (pY < 1) {
			if (pipeVelocity < 0) {
				pipeVelocity = 0;
			}
		} else if (pY > screenHeight - 15 && pipeVelocity > 0) {
			pipeVelocity = 0;
		}

		// Speed magnitude rises by one per frame up to 8 before moving. After UP (-4) the pipe
		// moves 3, 3, 4, 4 px; after DOWN (+4) it moves 2, 3, 3, 4, because the shift rounds
		// toward negative.
		if (pipeVelocity < 0 && pipeVelocity > -8) {
			--pipeVelocity;
		} else if (pipeVelocity > 0 && pipeVelocity < 8) {
			++pipeVelocity;
		}

		pipe.setPosition(pipeX, pY + (pipeVelocity >> 1));
		int pFrame = pipe.getFrame();
		switch(pipeAction) {
		case 3:
			// Fire pressed while the firing animation (frames 1 to 4) or the chain-gun frames (8
			// and up, when not charging) are showing toggles the chain gun instead of firing.
			if (pFrame != 0 && pFrame <= 4 || pFrame >= 8 && !pipeCharging) {
				if (chainGunning) {
					chainGunning = false;
				} else {
					chainGunning = true;
				}
			} else {
				chargeTicks = 0;
				// One charge level is used by this shot; the animation frames below spend the
				// rest.
				if (chargeLevel != 0) {
					--chargeLevel;
				}

				fireLevel = SoundManager.MELO_SHOT + chargeLevel;
				// Active specials choose the shot shape: both slots 0 and 1 give type 4, slot 0
				// type 2, slot 1 type 3, otherwise type 1.
				if (catchStates[0] > 1 && catchStates[1] > 1) {
					fireCondom(4, pipeX, pY, chargeLevel + 4, pipeCharging, chargeLevel);
					vibrate(200);
				} else if (catchStates[0] > 1) {
					fireCondom(2, pipeX + 4, pY, chargeLevel + 4, pipeCharging, chargeLevel);
				} else if (catchStates[1] > 1) {
					fireCondom(3, pipeX, pY + 4, chargeLevel + 4, pipeCharging, chargeLevel);
				} else {
					fireCondom(1, pipeX + 4, pY + 3, chargeLevel + 4, pipeCharging, chargeLevel);
				}

				// pFrame 0 makes the frame switch below do nothing this frame, so the animation
				// starts from frame 1 next frame.
				pFrame = 0;
				pipe.setFrame(1);
				score -= 50;
				pipeCharging = false;
				drawTop = true;
			}
			break;
		case 4:
			// Special keys trigger a collected special (state -1) for 224 frames.
			if (catchStates[0] == -1) {
				catchStates[0] = 224;
				playTheme(SoundManager.MELO_SPECIAL_TRIG);
			}
			break;
		case 5:
			if (catchStates[1] == -1) {
				catchStates[1] = 224;
				playTheme(SoundManager.MELO_SPECIAL_TRIG);
			}
			break;
		case 6:
			// Sets every active sperm and virus to its dead frame; state 1 makes the special
			// expire on the next timer pass.
			if (catchStates[2] == -1) {
				for(int n = 0; n < spermCount; ++n) {
					if (spermX[n] >= catchLine) {
						spermSprites[n].setFrame(spermDead[spermType[n]]);
					}
				}

				for(int n = 0; n < virusCount; ++n) {
					if (virusX[n] >= catchLine) {
						virusSprites[n].setFrame(virusDead[virusType[n]]);
					}
				}

				vibrate(500);
				catchStates[2] = 1;
			}
			break;
		case 7:
			if (catchStates[3] == -1) {
				catchStates[3] = 224;
				playTheme(SoundManager.MELO_SPECIAL_TRIG);
			}
			break;
		case 9:
			// Charging cannot be toggled during the firing animation; pFrame 5 starts the charge
			// frames, which loop 6, 7, 5.
			if (pFrame != 0 && pFrame <= 4) {
				break;
			}

			if (pipeCharging) {
				pipeCharging = false;
			} else {
				pipeCharging = true;
			}

			pFrame = 5;
			break;
		default:
			break;
		}

		// Charge levels 2, 3 and 4 are reached after 12, 24 and 36 frames, each with a rising
		// tone.
		if (pipeCharging && chargeTicks < 36) {
			++chargeTicks;
			switch(chargeTicks) {
			case 12:
				playTone(300, 50);
				chargeLevel = 2;
				vibrate(10);
				break;
			case 24:
				playTone(500, 50);
				chargeLevel = 3;
				vibrate(20);
				break;
			case 36:
				playTone(1000, 50);
				chargeLevel = 4;
				vibrate(40);
				break;
			default:
				break;
			}
		}

		switch(pFrame) {
		case 0:
			break;
		// Frames 1, 2 and 4 each fire one more shot while charge remains. A full charge (level 4)
		// fires at speeds 7, 6, 5 and 3, costing 50 + 25 + 15 + 10 = 100 points.
		case 1:
			if (chargeLevel > 0) {
				--chargeLevel;
				fireCondom(1, pipeX + 4, pY + 3, chargeLevel + 4, true, chargeLevel);
				score -= 25;
				drawTop = true;
			}

			pipe.setFrame(2);
			break;
		case 2:
			// The shot sound is chosen here from the active specials, else the charge-based sound
			// set when firing.
			if (catchStates[1] > 1) {
				fireLevel = SoundManager.MELO_SPECIAL_ROCKET;
			} else if (catchStates[0] > 1) {
				fireLevel = SoundManager.MELO_SPECIAL_BIG;
			} else if (catchStates[3] > 1) {
				++fireLevel;
			}

			playTheme(fireLevel);
			if (chargeLevel > 0) {
				--chargeLevel;
				fireCondom(1, pipeX + 4, pY + 3, chargeLevel + 4, true, chargeLevel);
				score -= 15;
				drawTop = true;
			}

			pipe.setFrame(3);
			break;
		case 3:
			// With slot 3 active an extra shot goes out above the pipe in the lower half of the
			// screen, below it in the upper half.
			if (catchStates[3] > 1) {
				if (pY > screenHeight >> 1) {
					fireCondom(1, pipeX + 4, pY - 8, 5, false, 0);
				} else {
					fireCondom(1, pipeX + 4, pY + 14, 5, false, 0);
				}
			}

			pipe.setFrame(4);
			break;
		case 4:
			if (chargeLevel > 0) {
				chargeLevel = 0;
				fireCondom(1, pipeX + 4, pY + 3, chargeLevel + 3, true, chargeLevel);
				score -= 10;
				drawTop = true;
			}

			// After firing, the pipe returns to frame 0, or to chain-gun frame 8 while slot 4 is
			// held.
			if (catchStates[4] == -2) {
				pipe.setFrame(0);
			} else {
				pipe.setFrame(8);
			}
			break;
		case 7:
			pipe.setFrame(5);
			break;
		case 8:
			// With the chain gun on, frames 8 and 9 alternate, firing one shot every second frame
			// at 15 points each.
			if (chainGunning) {
				pipe.setFrame(9);
			}
			break;
		case 9:
			fireCondom(1, pipeX + 4, pY + 3, 7, true, 2);
			playTheme(SoundManager.MELO_SHOT);
			score -= 15;
			drawTop = true;
			pipe.setFrame(8);
			break;
		default:
			pipe.setFrame(pFrame + 1);
			break;
		}

		pipeAction = 0;
	}

	/**
	 * Puts a bubble at the bottom (1280 / 16 = 80 px) with X from -800 to 1247, that is -50 to 77
	 * px.
	 */
	private void resetBubble(int which) {
		bubbleY[which] = 1280;
		bubbleX[which] = (this.random.nextInt() & 2047) - 800;
		bubble[which].setPosition(bubbleX[which] >> 4, bubbleY[which] >> 4);
	}

	private void moveBubbles() {
		for(int n = 0; n < bubbleCount; ++n) {
			bubbleX[n] += bubbleTumblers[n].getValue() + (level.bgSpeed >> 1);
			// Bubble n rises (n + 2) << 2 units per frame: half a pixel for bubble 0, 1.25 px for
			// bubble 3; it restarts once above -8 px.
			bubbleY[n] -= n + 2 << 2;
			bubble[n].setPosition(bubbleX[n] >> 4, bubbleY[n] >> 4);
			if (bubbleY[n] < -128) {
				this.resetBubble(n);
			}
		}

	}

	/**
	 * With spawning on, picks a type from level.sTypes (32 entries are indexed; negative means
	 * type 1) and places the sperm left of catchLine, so it drifts in later. With spawning off, it
	 * parks the sperm at -656 with no speed of its own.
	 */
	private void resetSperm(int n) {
		if (spawning) {
			spermType[n] = level.sTypes[this.random.nextInt() & 31];
			if (spermType[n] < 0) {
				spermType[n] = 1;
			}

			// random >> 19 lies in -4096..4095, so the sperm starts up to 4096 units (256 px)
			// further left than catchLine minus the level offset.
			spermX[n] = catchLine - level.sSeqOffset - Math.abs(this.random.nextInt() >> 19);
			if (spermX[n] < killLimit) {
				spermX[n] = killLimit;
			}

			// The shift amount is 27 - sSeqYVarity: at 0 the offset is -16..15 around 432, at 3 it
			// is -128..127; the result is clamped to 0..864.
			spermY[n] = 432 + (this.random.nextInt() >> 27 - level.sSeqYVarity);
			if (spermY[n] > 864) {
				spermY[n] = 864;
			} else if (spermY[n] < 0) {
				spermY[n] = 0;
			}

			spermSpeed[n] = level.sSeqSpeed;
			// Vertical drift is used only when the background is still. Its range is half the
			// highest set bit of the speed at or below 256: speed 20 gives bit 16, range 8 and
			// drift -3..4.
			if (level.bgSpeed == 0) {
				int range = 1;
				if (spermSpeed[n] != 0) {
					int bit;
					for(bit = 256; (bit & spermSpeed[n]) == 0; bit >>= 1) {
					}

					range = bit >> 1;
				}

				spermVY[n] = (this.random.nextInt() & range - 1) - (range - 1 >> 1);
			} else {
				spermVY[n] = 0;
			}

			spermTumblers[n].freq = (byte)(8 + (spermType[n] << 1) + level.sSeqTumb);
			spermTumblers[n].force = (byte)(1 + level.sSeqTumb);
			spermTumblers[n].tumbling = true;
			spermSprites[n].setPosition(spermX[n] >> 4, spermY[n] >> 4);
			spermSprites[n].setFrame(spermIdle[spermType[n]]);
			spermSprites[n].setCollisionRectangle(spermRectX[spermType[n]], spermRectY[spermType[n]], spriteRectW[spermType[n]], spermRectH[spermType[n]]);
			spermSprites[n].setVisible(true);
		} else {
			spermX[n] = -656;
			spermSpeed[n] = 0;
		}

	}

	/**
	 * Moves each sperm by its speed plus bgSpeed. Active ones also drift and wobble, and animate
	 * until a condom or special sets the caught or dead frame; this method then scores it once and
	 * sends it flying. Sperm leaving the screen are respawned.
	 */
	private void updateSperms() {
		for(int n = 0; n < spermCount; ++n) {
			spermX[n] += spermSpeed[n] + level.bgSpeed;
			if (spermX[n] > catchLine) {
				int frame = spermSprites[n].getFrame();
				spermY[n] += spermVY[n] + spermTumblers[n].getValue();
				spermSprites[n].setPosition(spermX[n] >> 4, spermY[n] >> 4);
				if (spermX[n] <= maxSpriteX && spermY[n] <= maxSpriteY) {
					if (frame == spermHalf[spermType[n]]) {
						spermSprites[n].setFrame(spermIdle[spermType[n]]);
					} else if (frame != spermCaught[spermType[n]] && frame != spermDead[spermType[n]]) {
						if (frame != spermCaught2[spermType[n]] && frame != spermDead2[spermType[n]]) {
							spermSprites[n].setFrame(frame + 1);
						}
					} else {
						// The fly-off speeds up downward further right: at X = 800 the vertical
						// speed is (800 >> 6) + 16 = 28 units.
						spermSpeed[n] = boostStep;
						spermVY[n] = (spermX[n] >> 6) + boostStep;
						spermTumblers[n].tumbling = false;
						switch(spermType[n]) {
						case 2:
							// The first catch of a special type grants it (state -1) and slides
							// its icon from the sperm to the bar; catching another while it is
							// active adds 112 frames, capped at 224.
							if (catchStates[0] == -2) {
								catchStates[0] = -1;
								specialSprites[0].setFrame(specialIdle[0]);
								specialSprites[0].setVisible(true);
								specialSprites[0].setPosition(spermSprites[n].getXPosition(), spermSprites[n].getYPosition());
								specialMoving[0] = true;
								playTheme(SoundManager.MELO_SPECIAL);
							} else if (catchStates[0] > 0) {
								catchStates[0] += 112;
								if (catchStates[0] > 224) {
									catchStates[0] = 224;
								}
							}
							break;
						case 3:
							if (catchStates[1] == -2) {
								catchStates[1] = -1;
								specialSprites[1].setFrame(specialIdle[1]);
								specialSprites[1].setVisible(true);
								specialSprites[1].setPosition(spermSprites[n].getXPosition(), spermSprites[n].getYPosition());
								specialMoving[1] = true;
								playTheme(SoundManager.MELO_SPECIAL);
							} else if (catchStates[1] > 0) {
								catchStates[1] += 112;
								if (catchStates[1] > 224) {
									catchStates[1] = 224;
								}
							}
							break;
						case 4:
							if (catchStates[3] == -2) {
								catchStates[3] = -1;
								specialSprites[3].setFrame(specialIdle[3]);
								specialSprites[3].setVisible(true);
								specialSprites[3].setPosition(spermSprites[n].getXPosition(), spermSprites[n].getYPosition());
								specialMoving[3] = true;
								playTheme(SoundManager.MELO_SPECIAL);
							} else if (catchStates[3] > 0) {
								catchStates[3] += 112;
								if (catchStates[3] > 224) {
									catchStates[3] = 224;
								}
							}
							break;
						case 5:
							if (catchStates[2] == -2) {
								catchStates[2] = -1;
								specialSprites[2].setFrame(specialIdle[2]);
								specialSprites[2].setVisible(true);
								specialSprites[2].setPosition(spermSprites[n].getXPosition(), spermSprites[n].getYPosition());
								specialMoving[2] = true;
								playTheme(SoundManager.MELO_SPECIAL);
							}
							break;
						default:
							playTheme(SoundManager.MELO_S_CATCHED);
							break;
						}

						// Dead sperm score too, since a kill also reaches this branch; advancing
						// the frame keeps the award from repeating.
						score += spermScores[spermType[n]];
						++sCatched;
						drawTop = true;
						spermSprites[n].setFrame(frame + 1);
					}
				} else {
					// Only sperm that leave uncaught and alive are counted as missed.
					if (frame < spermCaught[spermType[n]]) {
						++sNotCatched;
					}

					this.resetSperm(n);
				}
			} else if (spermX[n] < killLimit) {
				this.resetSperm(n);
			}
		}

	}

	/**
	 * Same spawn rules as resetSperm with the virus fields, but without the killLimit clamp; it
	 * also sets the per-type collision rectangle.
	 */
	private void resetVirus(int n) {
		if (spawning) {
			virusType[n] = level.vTypes[this.random.nextInt() & 31];
			if (virusType[n] < 0) {
				virusType[n] = 1;
			}

			virusX[n] = catchLine - level.vSeqOffset - Math.abs(this.random.nextInt() >> 19);
			virusY[n] = 432 + (this.random.nextInt() >> 27 - level.vSeqYVarity);
			if (virusY[n] > 864) {
				virusY[n] = 864;
			} else if (virusY[n] < 0) {
				virusY[n] = 0;
			}

			virusSpeed[n] = level.vSeqSpeed;
			if (level.bgSpeed == 0) {
				int range = 1;
				if (virusSpeed[n] != 0) {
					int bit;
					for(bit = 256; (bit & virusSpeed[n]) == 0; bit >>= 1) {
					}

					range = bit >> 1;
				}

				virusVY[n] = (this.random.nextInt() & range - 1) - (range - 1 >> 1);
			} else {
				virusVY[n] = 0;
			}

			virusSprites[n].setFrame(virusIdle[virusType[n]]);
			virusSprites[n].setPosition(virusX[n] >> 4, virusY[n] >> 4);
			virusSprites[n].setCollisionRectangle(virusRectX[virusType[n]], virusRectY[virusType[n]], spriteRectW[virusType[n]], virusRectH[virusType[n]]);
			virusSprites[n].setVisible(true);
			virusTumblers[n].freq = (byte)(8 + (virusType[n] << 1) + level.vSeqTumb);
			virusTumblers[n].force = (byte)(1 + level.vSeqTumb);
			virusTumblers[n].tumbling = true;
		} else {
			virusX[n] = -656;
			virusSpeed[n] = 0;
		}

	}

	/**
	 * Moves viruses like updateSperms. A virus reaching virusCatchX alive ends the game. Caught
	 * ones score and may grant a special or effect; the boss (type 6 and up) loses one hit per
	 * catch, and is knocked back or teleported until its count runs out.
	 */
	private void updateViruses() {
		for(int n = 0; n < virusCount; ++n) {
			virusX[n] += virusSpeed[n] + level.bgSpeed;
			if (virusX[n] > catchLine) {
				int frame = virusSprites[n].getFrame();
				virusY[n] += virusVY[n] + virusTumblers[n].getValue();
				virusSprites[n].setPosition(virusX[n] >> 4, virusY[n] >> 4);
				if (virusX[n] <= maxSpriteX && virusY[n] <= maxSpriteY && virusY[n] >= minSpriteY) {
					if (virusX[n] > virusCatchX) {
						// a virus reached the pipe: game over
						if (frame < virusCaught[virusType[n]]) {
							keyOpen = false;
							if (messageTimer < 1) {
								messageTimer = 50;
							}

							level.seqTime = 300;
							level.bgSpeed = 0;
							alertSprite.setPosition(screenWidth - 16, (virusY[n] >> 4) - 12);
							alertSprite.setVisible(true);
							alertSprite.setFrame(0);
							vibrate(1000);
							virusTumblers[n].tumbling = false;
							virusX[n] = virusCatchX;
							virusSpeed[n] = 0;
							clearColor = 1;
							flipBGColor = true;
							spawning = false;
							chainGunning = false;

							int i;
							for(i = 0; i < spermCount; ++i) {
								spermSprites[i].setFrame(spermDead[spermType[i]]);
							}

							for(i = 0; i < virusCount; ++i) {
								if (i != n) {
									virusSprites[i].setFrame(virusDead[virusType[i]]);
								}
							}
						}
					} else if (frame == virusHalf[virusType[n]]) {
						if (virusY[n] > maxVirusY) {
							virusY[n] = maxVirusY;
						} else if (virusY[n] < 0) {
							virusY[n] = 0;
						}

						virusSprites[n].setFrame(virusIdle[virusType[n]]);
					} else if (frame != virusCaught[virusType[n]] && frame != virusDead[virusType[n]]) {
						if (frame != virusCaught2[virusType[n]] && frame != virusDead2[virusType[n]]) {
							virusSprites[n].setFrame(frame + 1);
						}
					} else {
						int i;
						switch(virusType[n]) {
						case 3:
							// Virus type 3 turns on the chain gun (slot 4) for 224 frames at once,
							// or adds 112 frames, capped at 224.
							if (catchStates[4] == -2) {
								catchStates[4] = 224;
								specialSprites[4].setVisible(true);
								pipe.setFrame(8);
							} else {
								catchStates[4] += 112;
								if (catchStates[4] > 224) {
									catchStates[4] = 224;
								}
							}
							break;
						case 4:
							// Virus type 4 shows special 5 for 48 frames and makes every sperm and
							// virus wobble harder.
							catchStates[5] = 48;
							specialSprites[5].setVisible(true);

							for(i = 0; i < spermCount; ++i) {
								spermTumblers[i].force = 9;
								spermTumblers[i].freq = 32;
							}

							for(i = 0; i < virusCount; ++i) {
								virusTumblers[i].force = 9;
								virusTumblers[i].freq = 32;
							}
							break;
						case 5:
							// Virus type 5 slows every condom to speed 1 until it is fired again,
							// since fireCondom sets a new speed.
							for(i = 0; i < condomCount; ++i) {
								condomSpeed[i] = 1;
							}
							break;
						default:
							break;
						}

						if (virusType[n] < 6) {
							virusSpeed[n] = boostStep;
							virusVY[n] = (virusX[n] >> 6) + boostStep;
							score += virusScores[virusType[n]];
							++vCatched;
							virusTumblers[n].tumbling = false;
							virusSprites[n].setFrame(frame + 1);
						} else {
							// boss virus takes several hits
							--virusCountdown;
							if (virusCountdown == 0) {
								bossKilled = true;
								virusSpeed[n] = boostStep;
								virusVY[n] = (virusX[n] >> 6) + boostStep;
								score += virusScores[virusType[n]];
								++vCatched;
								virusTumblers[n].tumbling = false;
								virusSprites[n].setFrame(virusDead[virusType[n]] + 1);
							} else {
								// Bosses above type 6 teleport every (15 - actualLvl/2)th
								// remaining hit and release type-1 minions into slots 1 up to
								// (actualLvl >> 1) - 1. At level 6 that is every 12 hits with two
								// minions; at Y = 176 their vertical speeds are -2 and -4.
								if (virusType[n] > 6 && virusCountdown % (15 - (level.actualLvl >> 1)) == 0) {
									alertSprite.setPosition((virusX[n] >> 4) + 4, virusY[n] >> 4);
									alertSprite.setFrame(2);
									alertSprite.setVisible(true);
									virusY[n] = (this.random.nextInt() & 511) + 176;
									virusX[n] >>= 2;

									for(i = 1; i < level.actualLvl >> 1 && i < virusCount; ++i) {
										virusSprites[i].setPosition(virusX[n] >> 4, virusY[n] >> 4);
										virusSprites[i].setVisible(true);
										virusType[i] = 1;
										virusSprites[i].setFrame(virusIdle[virusType[i]]);
										virusSpeed[i] = virusSpeed[n] + 8;
										virusVY[i] = (centerY - virusY[n] - 128 >> 7) * -i;
										virusX[i] = virusX[n];
										virusY[i] = virusY[n];
									}
								}

								// A surviving boss goes back to idle, so it can be caught again,
								// and is pushed left: X = 800 at speed 9 becomes 800 - (36 + 50) =
								// 714.
								virusSprites[n].setFrame(virusIdle[virusType[n]]);
								virusX[n] -= (virusSpeed[n] << 2) + (virusX[n] >> 4);
							}
						}

						playTheme(SoundManager.MELO_V_CATCHED);
						drawTop = true;
					}
				} else {
					if (frame < virusCaught[virusType[n]]) {
						++vNotCatched;
					}

					this.resetVirus(n);
				}
			} else if (virusX[n] < killLimit) {
				this.resetVirus(n);
			}
		}

	}

	/**
	 * blinkCounter runs 8 down to -1, so the blink work below happens once every 9 frames, on the
	 * frame it resets to 8. Specials also count down and icons slide one pixel per frame.
	 */
	private void updateTimers() {
		--blinkCounter;
		if (blinkCounter < 0) {
			blinkCounter = 8;
			if (pipeCharging && chargeTicks == 36) {
				vibrate(30);
			}

			if (flipBGColor) {
				if (clearColor == 0) {
					clearColor = 1;
				} else {
					clearColor = 0;
				}
			}

			if (alarmActive) {
				--animY;
				if (alertSprite.getVisible()) {
					alertSprite.setVisible(false);
				} else {
					alertSprite.setVisible(true);
				}

				// Boss alarm: animY starts at 8, so the alert toggles eight times, then hides.
				if (animY == 0) {
					alertSprite.setVisible(false);
					alarmActive = false;
				}
			}
		}

		for(int n = 0; n < specialCount; ++n) {
			if (catchStates[n] > 0) {
				--catchStates[n];
				if (blinkCounter == 8) {
					if (specialSprites[n].getFrame() == specialIdle[n]) {
						// Active icons alternate with a frame chosen by time left: 223 frames left
						// gives 16 - 6 = 10.
						specialSprites[n].setFrame(16 - (catchStates[n] >> 5));
					} else {
						specialSprites[n].setFrame(specialIdle[n]);
					}
				}
			} else if (catchStates[n] == 0) {
				catchStates[n] = -2;
				specialSprites[n].setVisible(false);
				playTheme(SoundManager.MELO_SPECIAL_OVER);
				// When the chain gun ends the pipe leaves its chain-gun frames.
				if (n == 4) {
					pipe.setFrame(0);
					chainGunning = false;
				}
			} else if (catchStates[n] == -1 && blinkCounter == 8) {
				if (specialSprites[n].getFrame() == specialAlt[n]) {
					specialSprites[n].setFrame(specialIdle[n]);
				} else {
					specialSprites[n].setFrame(specialAlt[n]);
				}
			}

			if (specialMoving[n]) {
				specialMoving[n] = false;
				// Icons only move down and then sideways until they reach their slot at
				// (specialX[n], screenHeight - 8).
				if (specialSprites[n].getYPosition() < screenHeight - 8) {
					specialSprites[n].setPosition(specialSprites[n].getXPosition(), specialSprites[n].getYPosition() + 1);
					specialMoving[n] = true;
				}

				if (specialSprites[n].getXPosition() > specialX[n]) {
					specialSprites[n].setPosition(specialSprites[n].getXPosition() - 1, specialSprites[n].getYPosition());
					specialMoving[n] = true;
				} else if (specialSprites[n].getXPosition() < specialX[n]) {
					specialSprites[n].setPosition(specialSprites[n].getXPosition() + 1, specialSprites[n].getYPosition());
					specialMoving[n] = true;
				}
			}
		}

	}

	/**
	 * Condoms form a ring of condomCount; the index advances before use, so if all are in flight
	 * the oldest is reused. type selects collision size and frame (1 small, 2 tall, 3 wide, 4 tall
	 * and wide); tumb and tLvl set its wobble.
	 */
	private void fireCondom(int type, int x, int y, int speed, boolean tumb, int tLvl) {
		++condomIndex;
		++cFired;
		if (condomIndex >= condomCount) {
			condomIndex = 0;
		}

		condomKind[condomIndex] = type;
		condomSpeed[condomIndex] = speed;
		condomTumblers[condomIndex].tumbling = tumb;
		condomTumblers[condomIndex].force = (byte)tLvl;
		switch(condomKind[condomIndex]) {
		case 1:
			condom[condomIndex].setCollisionRectangle(0, 0, 4, 10);
			condom[condomIndex].setFrame(0);
			break;
		case 2:
			condom[condomIndex].setCollisionRectangle(0, 0, 4, 16);
			condom[condomIndex].setFrame(1);
			break;
		case 3:
			condom[condomIndex].setCollisionRectangle(0, 0, 8, 8);
			condom[condomIndex].setFrame(2);
			break;
		case 4:
			condom[condomIndex].setCollisionRectangle(0, 0, 8, 16);
			condom[condomIndex].setFrame(3);
			break;
		default:
			break;
		}

		condom[condomIndex].setPosition(x, y);
		condom[condomIndex].setVisible(true);
	}

	/**
	 * Condom positions are plain pixels, not 1/16 units; each moves left by its speed and is freed
	 * once left of -8 px. Hits only count against active targets not yet caught or dead.
	 */
	private void updateCondoms() {
		for(int n = 0; n < condomCount; ++n) {
			if (condomKind[n] > 0) {
				int cX = this.condom[n].getXPosition();
				int cY = this.condom[n].getYPosition();
				if (cX < -8) {
					this.condom[n].setVisible(false);
					condomKind[n] = 0;
				} else {
					this.condom[n].setPosition(cX - condomSpeed[n], cY + condomTumblers[n].getValue());

					int i;
					for(i = 0; i < spermCount; ++i) {
						if (spermX[i] > catchLine && spermSprites[i].getFrame() < spermCaught[spermType[i]] && this.condom[n].isCollidingWith(spermSprites[i])) {
							// Types 1 and 2 catch one target and vanish (i past the count ends the
							// loop); types 3 and 4 pass through and kill every sperm they touch.
							if (condomKind[n] != 3 && condomKind[n] != 4) {
								spermSprites[i].setFrame(spermCaught[spermType[i]]);
								condomKind[n] = 0;
								this.condom[n].setVisible(false);
								i = spermCount + 1;
							} else {
								spermSprites[i].setFrame(spermDead[spermType[i]]);
							}
						}
					}

					if (condomKind[n] > 0) {
						for(i = 0; i < virusCount; ++i) {
							if (virusX[i] > catchLine && virusSprites[i].getFrame() < virusCaught[virusType[i]] && this.condom[n].isCollidingWith(virusSprites[i])) {
								// Against the boss even types 3 and 4 catch and vanish, which the
								// boss countdown in updateViruses needs.
								if (condomKind[n] != 3 && condomKind[n] != 4 || virusType[i] >= 6) {
									virusSprites[i].setFrame(virusCaught[virusType[i]]);
									condomKind[n] = 0;
									this.condom[n].setVisible(false);
									i = virusCount + 1;
								} else {
									virusSprites[i].setFrame(virusDead[virusType[i]]);
								}
							}
						}
					}
				}
			}
		}

	}

	public void playTone(int note, int duration) {
		if (game.optFlags[0]) {
			Sound.playTone(note, duration);
		}

	}

	/**
	 * Stops any melody first so the new one starts at once; melodies that were not created are
	 * skipped.
	 */
	public void playTheme(int theme) {
		if (game.optFlags[0] && themes[theme] != null) {
			Melody.stop();
			themes[theme].play();
		}

	}

	public void vibrate(int ms) {
		if (game.optFlags[2]) {
			Vibrator.triggerVibrator(ms);
		}

	}

	/**
	 * Draws the playfield 10 px down, below the status bar.
	 */
	private void paintSprites(Graphics g) {
		sprites.clear(g, 0, 10);
		if (sprites != null) {
			sprites.paint(g, 0, 10);
		}

	}

	/**
	 * Only records the action; updatePipe applies it on the next running frame, so a second press
	 * before then replaces the first. LEFT and FIRE both fire.
	 */
	public void keyPressed(int keyCode) {
		if (keyOpen) {
			switch(getGameAction(keyCode)) {
			case UP:
				pipeAction = 1;
				pipeVelocity = -pipeStep;
				break;
			case LEFT:
			case FIRE:
				pipeAction = 3;
				break;
			case RIGHT:
				pipeAction = 9;
				break;
			case DOWN:
				pipeAction = 2;
				pipeVelocity = pipeStep;
				break;
			case GAME_A:
				pipeAction = 4;
				break;
			case GAME_B:
				pipeAction = 5;
				break;
			case GAME_C:
				pipeAction = 6;
				break;
			case GAME_D:
				pipeAction = 7;
				break;
			default:
				break;
			}
		}

	}

	public void keyReleased(int keyCode) {
		if (keyOpen) {
			switch(getGameAction(keyCode)) {
			case UP:
			case DOWN:
				pipeVelocity = 0;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Loops while drawItem is positive; drawItem is -1 after construction, so run returns at once
	 * if started before a state is set. serviceRepaints waits for paint to finish, then the thread
	 * sleeps 60 ms while running and 10 ms otherwise, which sets the game speed.
	 */
	public synchronized void run() {
		while(drawItem > 0) {
			repaint();
			serviceRepaints();

			try {
				wait(1L);
			} catch (Exception e) {
			}

			try {
				if (drawItem == ctSperm.GS_RUNNING) {
					Thread.sleep(60L);
				} else {
					Thread.sleep(10L);
				}
			} catch (Exception e) {
			}
		}

	}
}
