import com.siemens.mp.game.ExtendedImage;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that lets the player spell a name on a letter grid; run() repaints until running drops to
 * 0 and then calls owner.nameChooserOK().
 */
public class NameChooser extends Canvas implements Runnable {

    private static final int STATE_IDLE = 0;
    private static final int STATE_FLY_IN = 1;
    private static final int STATE_FALL = 2;
    private static final int STATE_RISE = 3;

    private int maxLength;      // Maximum allowed length for string
    private int running = 1;    // Flag which tells us if we are running
    private int cursorCol;      // The column position of the cursor
    private int cursorRow;      // The row position of the cursor
    private int shotTargetY;    // The y value that the shot travels to before disappearing
    private int shotTargetX;    // The x value that the shot travels to before disappearing
    private int gridTop;        // The y position of top of grid
    private int gridLeft;       // The x position of left of grid
    private int cellSize;       // The size of an individual cell
    private int shooterRestFrame;   // The frame used as a default for the shooter
    private int shooterLastFrame;   // The last frame used for the shooter
    private int shooterYOffset;     // The y offset between the top of the shooter and it's location on screen
    private int rotatorLastFrame;   // The last frame for the jumping digit

    /**
     * One entry per name slot: 0 at rest, 1 flying into its slot, 2 falling off the bottom, 3
     * rising off the top; these literals match STATE_FLY_IN, STATE_FALL and STATE_RISE.
     */
    private int slotStates[];       // Keep track of where individual name characters are

    private int cursorPulse = 60;      // The cursor starts this big, and slowly shrinks to 0
    private int idleTimer = 500;       // Once this hits 0 the screen saver keys start to fly in
    private int shooterCooldown = 250; // How soon the shooter can shoot when in demo mode
    private int shakeOffset = 0;

    private boolean shaking = false;          // Keep track of if we are shaking the text or not

    private Tumbler wobble = new Tumbler( 2, 32, true );   // Sideways wobble for the moving letters
    private Image selectImage;    // The image drawn in the bottom right corner
    private ctSperm owner;  // Class that controlls this one

    private ddlGraphicObjectManager spriteManager;  // Holds all the sprites
    private ddlSprite shooter;      //  The sprite that flashes into place
    private ddlSprite shot;         // The kukie that the shooter shoots
    private ddlSprite rotator;      // The one that rotates
    private ddlSprite background;      //  The background sprite
    private ddlSprite[] keySprites;   // The keys
    private ddlSprite[] nameSprites;  // The name as it is selected

    private ExtendedImage buffer;     // Off-screen buffer; sprites are only drawn while it exists

    /**
     * roamX, roamY, roamDx and roamDy are fixed point with 4 fraction bits; >> 4 gives pixels, so
     * roamDy 16 moves one pixel per frame.
     */
    private boolean roaming = false;   // True if ball is roaming the screen free
    private int roamDx = 0;
    private int roamX = 0;
    private int roamDy = 0;
    private int roamY = 0;


// Default to this layout ... it can be replaced with setDigits
    private String[][] digits =
        {{"A", "B", "C", "D", "E", "F", "G"},
        {"H", "I", "J", "K", "L", "M", "N"},
        {"O", "P", "Q", "R", "S", "T", "U"},
        {"V", "W", "X", "Y", "Z", "Del", "End"}};

    public String string;           // The string that will be returned when a value is selected

    private String nameLetters[];   // Keep track of what are the current letters
  /**
   * @param label the string to find
   * @return index - index of string, or the number of keys if not found
   */
    public int getIndexOfString( String label ) {
        int seek = 0;
        for (int seekY = 0; seekY < digits.length; seekY++) {
            for (int seekX = 0; seekX < digits[seekY].length; seekX++) {
                if (digits[seekY][seekX].compareTo(label) == 0) return seek;
                seek++;
            }
        }

        return seek;
    }    // End getIndexOfString

  /**

   * Called to draw whole screen.
   *
   * @param g Graphics The Graphics being drawn on.
   */
    protected void paint(Graphics g) {

        // The constructor always creates buffer, so sprites are drawn until destroy() clears it.
        if (buffer != null) {

            spriteManager.clear( g, 0, 0 );

            // Draw all our sprites
            spriteManager.paint( g, 0, 0 );

            if (shooter != null) {
                // The shooter stays at x = width - 16 and closes on the cursor row plus
                // shooterYOffset by 2 pixels per frame.
                if (((cursorRow * cellSize) + gridTop) + shooterYOffset > shooter.getYPosition()) {
                    shooter.setPosition((getWidth() - 16), shooter.getYPosition()
                        + 2);
                } else if (((cursorRow * cellSize) + gridTop)
                    + shooterYOffset < shooter.getYPosition()) {
                    shooter.setPosition((getWidth() - 16), shooter.getYPosition()
                        - 2);
                }

                // A frame above shooterRestFrame means a firing animation is playing; it steps
                // once per paint until shooterLastFrame, then returns to the rest frame.
                if (shooter.getFrame() > shooterRestFrame) {
                    if (shooter.getFrame() == shooterLastFrame) {
                        shooter.setFrame(shooterRestFrame);
                    } else {
                        shooter.setFrame((shooter.getFrame() + 1));
                    }
                }
            }

            if (rotator != null) {
                // The landing animation plays once per shot and is then hidden until the next shot
                // lands.
                if (rotator.getFrame() == rotatorLastFrame) {
                    rotator.setVisible(false);
                } else {
                    rotator.setFrame((rotator.getFrame() + 1));
                }
            }

            if (nameSprites != null) {
                for (int renderTempY = 0; renderTempY < maxLength;
                                           renderTempY++) {
                    switch (slotStates[renderTempY]) {
                        case 1:
                            // Steps 2 pixels a frame toward the slot x, plus the wobble, while
                            // falling 1 pixel a frame.
                            if (nameSprites[renderTempY].getXPosition()
                                > (renderTempY * cellSize) + gridLeft) {
                                nameSprites[renderTempY].setPosition((nameSprites[renderTempY]
                                    .getXPosition()
                                    + wobble.getValue()) - 2,
                                                                     (nameSprites[renderTempY]
                                    .getYPosition()
                                    + 1));
                            } else if (nameSprites[renderTempY].getXPosition()
                                       < (renderTempY * cellSize) + gridLeft) {
                                nameSprites[renderTempY].setPosition((nameSprites[renderTempY]
                                    .getXPosition()
                                    + wobble.getValue()) + 2,
                                                                     (nameSprites[renderTempY]
                                    .getYPosition()
                                    + 1));
                            } else {
                                nameSprites[renderTempY].setPosition((nameSprites[renderTempY]
                                    .getXPosition()
                                    + wobble.getValue()),
                                                                     (nameSprites[renderTempY]
                                    .getYPosition()
                                    + 1));
                            }

                            // Once below the grid it snaps to its slot, which removes any sideways
                            // drift left from the wobble.
                            if (nameSprites[renderTempY].getYPosition()
                                > (digits.length * cellSize)
                                + gridTop) {
                                slotStates[renderTempY] = 0;
                                nameSprites[renderTempY].setPosition((renderTempY
                                    * cellSize)
                                    + gridLeft,
                                                                     (digits.
                                    length * cellSize)
                                    + gridTop);
                            }

                            break;

                        case 2:
                            nameSprites[renderTempY].setPosition((nameSprites[renderTempY]
                                .getXPosition()
                                + wobble.getValue()),
                                                                 (nameSprites[renderTempY]
                                .getYPosition()
                                + 1));
                            // A deleted letter falls until it leaves the screen, then is hidden
                            // and its slot freed.
                            if (nameSprites[renderTempY].getYPosition()
                                > getHeight()) {
                                slotStates[renderTempY] = 0;
                                nameSprites[renderTempY].setVisible(false);
                            }

                            break;

                        case 3:
                            nameSprites[renderTempY].setPosition((nameSprites[renderTempY]
                                .getXPosition()
                                + wobble.getValue()),
                                                                 (nameSprites[renderTempY]
                                .getYPosition()
                                - 2));
                            // -8 is one sprite height above the screen. All rising letters start
                            // on the same row and move at the same speed, so the first to pass
                            // ends the screen. The name is padded to maxLength with spaces, e.g.
                            // "ABC" with maxLength 8 gets 5 spaces.
                            if (nameSprites[renderTempY].getYPosition() < -8) {
                                if (string.length() < maxLength) {
                                    for (
                                        int renderTempX =
                                        string.length() + 1; renderTempX
                                        < maxLength + 1; renderTempX++) {
                                        string = string + " ";
                                    }
                                }
                                running = 0;
                            }

                            break; // end case
                    }
                } // end for
            } // end if

            // If the shot is shooting across the screen (only happens once each)
            if (shot != null) {
                // A parked shot sits at x = getWidth(), so this only runs while a shot is flying.
                if (shot.getXPosition() < getWidth()) {
                    // The shot moves 4 pixels left and up to 2 pixels toward the target row each
                    // frame.
                    if (shot.getYPosition() < shotTargetY) {
                        shot.setPosition((shot.getXPosition() - 4),
                                         (shot.getYPosition() + 2));
                    } else if (shot.getYPosition() > shotTargetY) {
                        shot.setPosition((shot.getXPosition() - 4),
                                         (shot.getYPosition() - 2));
                    } else {
                        shot.setPosition((shot.getXPosition() - 4),
                                         shot.getYPosition());
                    }

                    // Once past the target key, the landing animation starts there and the newest
                    // letter's sprite begins flying down into its slot. Only one shot flies at a
                    // time, because select() ignores letters while it is visible.
                    if (shot.getXPosition() < shotTargetX) {
                        rotator.setPosition(shotTargetX, shotTargetY);
                        rotator.setFrame(0);
                        rotator.setVisible(true);
                        shot.setPosition(getWidth(), 0);
                        shot.setVisible(false);

                        if (string.length() > 0) {
                            nameSprites[string.length() - 1].setPosition(rotator
                                .getXPosition(),
                                                                         rotator
                                .getYPosition());
                            nameSprites[string.length() - 1].setVisible(true);
                            slotStates[string.length() - 1] = 1;
                            nameSprites[string.length() - 1].setFrame(
                                getIndexOfString(
                                    nameLetters[string.length() - 1]));
                        }
                    }
                }
            }
        } // end if 

        // Draw a box around all of the name slots
        g.setColor(0x00000000);

        // While the name rises away, the slot box slides left 2 pixels per frame.
        if (shaking) {
            shakeOffset -= 2;
        }

        g.drawRoundRect((gridLeft - 2) + shakeOffset,
                        ((gridTop + (digits.length * cellSize)) - 2),
                        (maxLength * cellSize), cellSize, 4, 4);

        // Pulse the cursor (big to little)
        if (cursorPulse > 0) {
            // 60 and 20 are multiples of 4, so the pulse stops at exactly 0 (15 and 5 frames).
            // Other start values could go below zero.
            cursorPulse -= 4;
        }

        if (!roaming) {
            // The box grows by cursorPulse and shifts by half of it, so it stays centred on the
            // cell.
            g.drawRect(((cursorCol * cellSize) + gridLeft - 2) - (cursorPulse >> 1),
                       ((cursorRow * cellSize) + gridTop - 2) - (cursorPulse >> 1),
                       11 + cursorPulse, 11 + cursorPulse);
            g.setColor(0x00FFFFFF);
            g.drawRect(((cursorCol * cellSize) + gridLeft - 2) - (cursorPulse >> 1) + 1,
                       ((cursorRow * cellSize) + gridTop - 2) - (cursorPulse >> 1) + 1,
                       9 + cursorPulse, 9 + cursorPulse);
        } else {

            // If we are roaming around the screen in demo mode ...
            shooterCooldown--;
            // Gravity adds 8, half a pixel per frame, to the vertical speed each frame.
            roamDy += 8;

            // If the roaming ball hits the walls, then flip it's direction
            if ((roamY >> 4) > getHeight() - 11) {
                // Bouncing off the floor takes 20 off the speed before reversing it, so each
                // bounce is lower.
                roamDy = -Math.abs(roamDy - 20);
            }

            if (roamY < 0) {
                roamDy = Math.abs(roamDy);
            }

            if (roamX < 0) {
                roamDx = Math.abs(roamDx + 5);
            }

            if ((roamX >> 4) > getWidth() - 11) {
                roamDx = -Math.abs(roamDx - 5);
            }

            // In demo mode the shooter chases the ball at 4 pixels per frame. When within 2 pixels
            // it fires, kicks the ball up and left, and waits 250 frames.
            if (shooterCooldown < 0) {
                if (shooter.getYPosition() < (roamY >> 4)) {
                    shooter.setPosition(shooter.getXPosition(), shooter
                                        .getYPosition() + 4);
                } else if (shooter.getYPosition() > (roamY >> 4)) {
                    shooter.setPosition(shooter.getXPosition(), shooter
                                        .getYPosition() - 4);
                }

                if (Math.abs(shooter.getYPosition() - (roamY >> 4)) < 2) {
                    shooterCooldown = 250;
                    shooter.setFrame(1);
                    roamDy -= 140;
                    roamDx -= 40;
                }
            }

            roamX += roamDx;
            roamY += roamDy;

            g.drawRect(roamX >> 4, roamY >> 4, 11, 11);
            g.setColor(0x00FFFFFF);
            g.drawRect((roamX >> 4) + 1, (roamY >> 4) + 1, 9, 9);
        }

     // Handle idle animation ... moves keys across the screen; a hit starts the roaming ball.

        idleTimer--;

        // Each key gets 4 frames of the idle animation. The shift rounds down, so idleTimer -5
        // gives -2, which restarts the cycle at 300, 75 steps before the first key moves again.
        int toShow = idleTimer >> 2;
        if (toShow == -2) {
            idleTimer = 300;
            toShow = idleTimer >> 2;
        }

        // The key at toShow moves up-left; a hit on the ball's position starts the roaming ball.
        // keySprites is read without a null check, so setTextSprite must run before the first
        // paint.
        if (toShow < keySprites.length) {
            if (toShow > -1) {
                keySprites[toShow].setPosition(keySprites[toShow].
                                               getXPosition() - 1,
                                               keySprites[toShow].
                                               getYPosition() - 2);

                if (keySprites[toShow].isCollidingWithPos(roamX >> 4,
                    roamY >> 4)) {
                    roamDx = roamDx - 5;
                    roamDy = roamDy - 50;
                    roaming = true;
                }
            }
        }

        // The next key moves down-right. Since toShow is never below -1, toShow + 1 is at least 0.
        if (toShow < keySprites.length - 1) {
            keySprites[toShow + 1].setPosition(keySprites[toShow + 1].
                                               getXPosition() + 1,
                                               keySprites[toShow + 1].
                                               getYPosition() + 2);
        }

        if (selectImage != null)
            g.drawImage(selectImage,
                        getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
    }

  /**
   * Called to create new instance.
   *
   * @param length  How many characters to hold
   * @param left    The distance the letters should be from the left of the screen
   * @param top     The distance the letters should be from the top of the screen
   * @param width   The size of each cell in pixels
   * @param o       The owner notified when a name has been chosen
   */

    public NameChooser(int length, int left, int top, int width,
                       ctSperm o) {
        super();

        owner = o;

        maxLength = length;
        nameSprites = new ddlSprite[maxLength];
        nameLetters = new String[maxLength];
        slotStates = new int[maxLength];

        cursorCol = 0;
        cursorRow = 0;

        cellSize = width;
        string = "";

        gridTop = top;
        gridLeft = left;

        spriteManager = new ddlGraphicObjectManager();

        // Creating the buffer switches on sprite drawing in paint().
        buffer = new ExtendedImage(Image.createImage(104, 80));
    }    // End NameChooser


    /**
     * Needs the rotator, shot, shooter and text sprites set; each is used here without a null
     * check.
     */
    public void Reset() {
        // start off with empty string
        string = "";
        cursorCol = 0;
        cursorRow = 0;

        // set some counters & flags
        cursorPulse = 60;
        idleTimer = 500;
        shooterCooldown = 250;

        shakeOffset = 0;
        running = 1;

        roaming = false;
        shaking = false;

        // re-position rotator. reset and make invisible
        rotator.setFrame(0);
        rotator.setPosition(0, 0);
        rotator.setVisible(false);

        // reset and hide all of the name sprites
        for (int numX = 0; numX < maxLength; numX++) {
            nameSprites[numX].setFrame(0);
            nameSprites[numX].setPosition(0, 0);
            nameSprites[numX].setVisible(false);
            slotStates[numX] = 0;
        } // end for

        shot.setPosition(getWidth(), 0);
        shot.setVisible(false);

        shooter.setFrame(shooterRestFrame);
        shooter.setPosition(getWidth() - 16, getHeight() - 16);
        shooter.setVisible(true);

    // reset and put in place all of the key sprites
        int numF = 0;

    // loop and set all items

    for (int numY = 0; numY < digits.length; numY++) {
      for (int numX = 0; numX < digits[numY].length; numX++) {
        keySprites[numF].setFrame(numF);
        keySprites[numF].setPosition((numX * cellSize) + gridLeft,
                             (numY * cellSize) + gridTop);
        keySprites[numF].setVisible(true);
        numF++;
      }
    }

  } // end Reset

  public void destroy() {
    spriteManager = null;
    slotStates = null;
    wobble = null;
    selectImage = null;
    shooter = null;
    shot = null;
    rotator = null;
    keySprites = null;
    nameSprites = null;
    buffer = null;
    digits = null;
    nameLetters = null;
    // Ending the loop in run() still calls owner.nameChooserOK(), since owner is kept.
    running = 0;

  } // end destroy

  /**
 * Ignored; this screen does not use commands.
 *
 * @param c CommandListener
 */
  public void setCommandListener(CommandListener c) {
  }

  /**
   * Called when key pressed.
   *
   * @param key int
   */
  public void keyPressed(int key) {

    // Any key stops the demo ball.
    roaming = false;
    roamDx = 0;
    roamDy = 0;

    // If the idle animation hasn't started, the timer is cut to 100 frames before the first key
    // moves, e.g. 212 with 28 keys. An animation already under way keeps going.
    if ((idleTimer >> 2) > keySprites.length) {
      idleTimer = (keySprites.length << 2) + 100;
    }

    switch (getGameAction(key)) {

        case UP:
            moveUp();

            break;

        case DOWN:
            moveDown();

            break;

        case LEFT:
            moveLeft();

            break;

        case RIGHT:
            moveRight();

            break;

        case FIRE:
            select();

            break;
        default:
    } // end switch

  } // end keyPressed

  /**
   * Move the cursor right
   */
  private void moveRight() {
    // Once the name is full, the cursor can only move right from "Del".

    if ( (string.length() < maxLength) ||
        (digits[cursorRow][cursorCol].compareTo("Del") == 0)) {
      cursorCol++;
    }

    if (cursorCol > digits[cursorRow].length - 1) {
      cursorCol = 0;
    }

    // Keeps the demo ball starting from the cursor cell, in fixed point: column 2, cell size 10,
    // left 5 gives (25 - 2) << 4 = 368.
    roamX = ( ( (cursorCol * cellSize) + gridLeft) - 2) << 4;
    roamY = ( ( (cursorRow * cellSize) + gridTop) - 2) << 4;
  }

  /**
   * Move the cursor left
   */
  public void moveLeft() {

    // When the name is full, only "End" can move left, back to "Del".
    if ( (string.length() < maxLength) ||
        (digits[cursorRow][cursorCol].compareTo("End") == 0)) {
      cursorCol--;
    }

    if (cursorCol < 0) {
      cursorCol = digits[cursorRow].length - 1;
    }

    roamX = ( ( (cursorCol * cellSize) + gridLeft) - 2) << 4;
    roamY = ( ( (cursorRow * cellSize) + gridTop) - 2) << 4;

  }

  /**
   * Move the cursor up
   */
  private void moveUp() {
    // Rows only change while the name isn't full
    if (string.length() < maxLength) {
      cursorRow--;
    }

    // Wrap around
    if (cursorRow < 0) {
      cursorRow = digits.length - 1;
    }

    // Make sure we bring the column into the same range
    if (cursorCol > digits[cursorRow].length - 1) {
      cursorCol = digits[cursorRow].length - 1;
    }

    roamX = ( ( (cursorCol * cellSize) + gridLeft) - 2) << 4;
    roamY = ( ( (cursorRow * cellSize) + gridTop) - 2) << 4;
  }

  /**
   * Move the cursor down
   */
  private void moveDown() {
    if (string.length() < maxLength) {
      cursorRow++;
    }

    if (cursorRow > digits.length - 1) {
      cursorRow = 0;
    }

    if (cursorCol > digits[cursorRow].length - 1) {
      cursorCol = digits[cursorRow].length - 1;
    }

    roamX = ( ( (cursorCol * cellSize) + gridLeft) - 2) << 4;
    roamY = ( ( (cursorRow * cellSize) + gridTop) - 2) << 4;
  }

  /**
   * Add the current selection to the current string. Do the appropriate things
   * dependant on what the cursor is over.
   */
  private void select() {
    // If we are over the word "End", the end this screen
    if (digits[cursorRow][cursorCol].compareTo("End") == 0) {
      // An empty name ends at once. Otherwise the letters rise away, and paint() ends the screen
      // once they are off the top.
      if (string.length() == 0) {
        running = 0;
      } else {
        // Show the nameSprites nicelike before ending
        for (int selectTempX = 0; selectTempX < string.length();
             selectTempX++) {
          slotStates[selectTempX] = 3;
        }
        shaking = true;
      }
    } // else, if we are over the word "Del", then delete last letter
    else if (digits[cursorRow][cursorCol].compareTo("Del") == 0) {
      deleteLast();
    } // else just add character as long as the name isn't complete and a shot isn't being fired
    else {
      // The letter is added to string now, but its slot sprite shows only when the shot lands.
      if ( (string.length() < maxLength) && (!shot.getVisible())) {
        string = string + digits[cursorRow][cursorCol];
        nameLetters[string.length() - 1] = digits[cursorRow][cursorCol];

        // Moving one past the rest frame starts the firing animation that paint() steps through.
        shooter.setFrame(shooterRestFrame + 1);
        shot.setPosition(getWidth() - 16, shooter.getYPosition() + 4);
        shot.setVisible(true);
        shotTargetY = (cursorRow * cellSize) + gridTop;
        shotTargetX = (cursorCol * cellSize) + gridLeft;

        cursorPulse = 20;

        // If this is the last letter, move to the "End" position
        if (string.length() == maxLength) {
          cursorRow = digits.length - 1;
          cursorCol = digits[digits.length - 1].length - 1;
        }
      }
    }
  }

  /**
   * Delete the last letter from the name chooser. Note the phrase 'Delete Last'
   * is apt, as characters get deleted from the right to the left.
   */
  private void deleteLast() {
    if (string.length() > 0) {
      // The deleted letter's sprite falls away in paint(). If a shot is still flying with it,
      // parking the shot keeps it from landing on the slot that is now free.
      slotStates[string.length() - 1] = 2;
      string = string.substring(0,string.length() - 1);
      cursorPulse = 20;
      // a shot still flying carries the deleted letter: it lands nowhere
      shot.setPosition(getWidth(), 0);
      shot.setVisible(false);
    }
  }

  /**
   * Set the animation shown where a shot lands.
   *
   * @param ball             The animation image
   * @param hotspotX         Unused
   * @param hotspotY         Unused
   * @param rotatorMaxFrames Number of frames in the animation
   */
  public void setRotatorSprite(Image ball, int hotspotX, int hotspotY,
                               int rotatorMaxFrames) {

    rotator = new ddlSprite(ball, 0, 8, 8, 0, rotatorMaxFrames);
    rotator.setFrame(0);
    rotator.setPosition(0, 0);
    rotator.setVisible(false);

    spriteManager.addObject(rotator);

    rotatorLastFrame = rotatorMaxFrames - 1;
  }

  /**
   * Set the look of the digits
   *
   * @param img       image
   * @param hotspotX  Unused
   * @param hotspotY  Unused
   * @param maxFrames Number of frames in the image
   */
  public void setTextSprite(Image img, int hotspotX, int hotspotY,
                            int maxFrames) {
    // One sprite per grid cell, with the frame equal to its getIndexOfString index. maxFrames must
    // be at least the cell count, and setDigits must run first. Name sprites share the image, so a
    // key's frame shows its letter.
    keySprites = new ddlSprite[maxFrames];

    int numF = 0;

    for (int numY = 0; numY < digits.length; numY++) {
      for (int numX = 0; numX < digits[numY].length; numX++) {
        keySprites[numF] = new ddlSprite(img, 0, 8, 8, 0, maxFrames);
        keySprites[numF].setFrame(numF);
        keySprites[numF].setPosition((numX * cellSize) + gridLeft,
                                     (numY * cellSize) + gridTop);
        keySprites[numF].setVisible(true);

        spriteManager.addObject(keySprites[numF]);

        numF++;
      }
    }

    for (int numX = 0; numX < maxLength; numX++) {
      nameSprites[numX] = new ddlSprite(img, 0, 8, 8, 0, maxFrames);

      nameSprites[numX].setFrame(0);
      nameSprites[numX].setPosition(0, 0);
      nameSprites[numX].setVisible(false);
      slotStates[numX] = 0;

      spriteManager.addObject(nameSprites[numX]);
    } // end for
  } // end setTextSprite

  /**
   * Set the background image of the name chooser.
   *
   * @param img  Image
   * @param left x position
   * @param top  y position
   */
  public void setBackground(Image img, int left, int top) {

    background = new ddlSprite(img, img, 1);
    background.setPosition(left, top);
    background.setFrame(0);
    background.setVisible(true);

    spriteManager.addObject(background);
  }

  /**
   * Set the sprite of the ball which flashes on the screen
   *
   * @param image ddlSprite
   */
  public void setShooter(ddlSprite image, int shooterRestFrame,
                         int shooterLastFrame, int shooterYOffset) {
    this.shooter = image;
    this.shooterRestFrame = shooterRestFrame;
    this.shooterLastFrame = shooterLastFrame;
    this.shooterYOffset = shooterYOffset;

    shooter.setFrame(this.shooterRestFrame);
    shooter.setPosition(getWidth() - 16, getHeight() - 16);
    shooter.setVisible(true);

    spriteManager.addObject(shooter);
  }

  /**
   * Set the shot used to 'shoot' the letters so the fly across the screen and
   * kuki's
   *
   * @param image   ddlSprite
   * @param hotspot The frame to show
   */
  public void setShot(ddlSprite image, int hotspot) {
    this.shot = image;
    shot.setFrame(hotspot);
    shot.setPosition(getWidth(), 0);
    shot.setVisible(false);

    spriteManager.addObject(shot);
  }

  /**
   * Set the image drawn in the bottom right corner
   *
   * @param image Image
   */
  public void setSelectImage(Image image) {
    selectImage = image;
  }

  /**
   * Set the text boxes to be drawn on the screen
   *
   * @param t String[][]
   */
  public void setDigits(String[][] t) {
    digits = t;
  }

  /**
   * Synchronized because wait() needs the monitor. Each frame sleeps about 22 ms.
   */
  public synchronized void run() {

    while (running > 0) {
      repaint();
      serviceRepaints();
      try {
        Thread.sleep(20);
        this.wait(2);

      } catch (InterruptedException ie) {
      }
    }

    // Return results
    owner.nameChooserOK();
  }

}
