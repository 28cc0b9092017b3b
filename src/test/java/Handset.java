import java.lang.reflect.Field;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import static org.junit.Assert.fail;

/** Runs ctSperm in MicroEmulator with no window: keys and commands reach it as the host delivers them. */
class Handset {
    final ctSperm game;
    final DisplayAccess display;
    final Thread app;
    Thread loop;

    Handset() {
        this(null, null);
    }

    /**
     * Starts the host, puts the record into the store as an earlier run would have left it, then starts
     * the MIDlet as the host's startMidlet does, in a thread of its own that it has to hand back.
     */
    Handset(String store, byte[] record) {
        Headless.main(new String[] {"--device", "device/device.xml"});
        final MIDletContext context = new MIDletContext();
        // MicroEmulator looks the context up per thread, so this thread and the app thread each
        // set it before touching the store or the MIDlet.
        MIDletBridge.setThreadMIDletContext(context);
        MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
        if (store != null) {
            try {
                RecordStore rs = RecordStore.openRecordStore(store, true);
                rs.addRecord(record, 0, record.length);
                rs.closeRecordStore();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // Made only once the context is set on this thread, as context.getMIDletAccess below
        // relies on the MIDlet being tied to that context.
        game = new ctSperm();
        app = new Thread(() -> {
            MIDletBridge.setThreadMIDletContext(context);
            try {
                context.getMIDletAccess().startApp();
            } catch (MIDletStateChangeException e) {
                throw new IllegalStateException(e);
            }
        });
        // Daemon, so a startApp that never returns cannot keep the JVM from exiting.
        app.setDaemon(true);
        app.start();
        await("the display", () -> context.getMIDletAccess().getDisplayAccess() != null);
        display = context.getMIDletAccess().getDisplayAccess();
        await("the title's commands", () -> display.getCurrentUI() != null && commands().indexOf("Exit;") >= 0);
        // a command sent while startApp still adds its own races with MicroEmulator's command table
        await("startApp to return", () -> !app.isAlive());
        // loop is assigned inside the condition; await keeps searching until the thread is found.
        await("the start loop", () -> (loop = startLoop()) != null);
    }

    /** The thread that startApp leaves running its loop over gameState, the only code of ctSperm's inner class. */
    private static Thread startLoop() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = thread.getValue();
            // stack[0] is the frame being run, so a loop caught inside a call it makes is missed
            // until a later try.
            if (stack.length > 0 && stack[0].getClassName().equals("ctSperm$1")) {
                return thread.getKey();
            }
        }
        return null;
    }

    /** The labels of the commands on the screen shown, each followed by ';'. */
    String commands() {
        Vector commands = display.getCurrentUI().getCommandsUI();
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < commands.size(); i++) {
            labels.append(((CommandUI) commands.elementAt(i)).getCommand().getLabel()).append(';');
        }
        return labels.toString();
    }

    static byte[] record(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        // MIDP numbers records from 1: this is the first record added.
        byte[] record = rs.getRecord(1);
        rs.closeRecordStore();
        return record;
    }

    interface Condition {
        boolean holds();
    }

    static void await(String what, Condition condition) {
        // Polls every 5 ms for up to a minute; fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("waited 60 s for " + what);
            }
            pause(5);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The host shows a screen set current once its event thread gets to it. */
    void awaitShown(Displayable screen) {
        await("the screen shown", () -> display.getCurrent() == screen);
    }

    void command(Command command) {
        // Runs the listener on this thread, so its changes to the game's fields hold on return; a
        // new screen is shown only later.
        display.commandAction(command, display.getCurrent());
    }

    void newGame() {
        command(ctSperm.Cmd_Start);
        await("play", () -> game.gameState == ctSperm.GS_RUNNING && game.gameCanvas.drawItem == ctSperm.GS_RUNNING);
    }

    void hold(int gameAction, boolean down) {
        // The game's own mapping from game action to key code, so the canvas sees the key it
        // expects.
        int key = game.gameCanvas.getKeyCode(gameAction);
        if (down) {
            display.keyPressed(key);
        } else {
            display.keyReleased(key);
        }
    }

    void press(int gameAction) {
        // Release follows press with no pause: the game has to latch a press to see it.
        hold(gameAction, true);
        hold(gameAction, false);
    }

    /** A field of the game canvas that no other class reads: the sprites, or the special slots' states. */
    Object canvasField(String name) {
        try {
            Field field = GameCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(game.gameCanvas);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Plays as a player would until the condition holds: the pipe goes to the row of the nearest virus, else sperm, and shoots. */
    void playUntil(String what, Condition condition) {
        int moving = 0;
        long end = System.currentTimeMillis() + 120000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("played 120 s without " + what);
            }
            ddlSprite target = nearest((ddlSprite[]) canvasField("virusSprites"), 28);
            if (target == null) {
                target = nearest((ddlSprite[]) canvasField("spermSprites"), 30);
            }
            // Target's collision centre less 8 less the pipe's top: ypos 40, cry 5, crh 5 give 40
            // + 5 + 2 - 8 = 39, so a pipe at 30 moves down.
            int offset = target == null ? 0 : target.ypos + target.cry + target.crh / 2 - 8 - game.gameCanvas.pipe.ypos;
            // Within 2 pixels the pipe stays put, which keeps it from hunting back and forth.
            int step = Math.abs(offset) > 2 ? Integer.signum(offset) : 0;
            // Keys change only when the direction does, so a held key stays down between polls;
            // the old key is released first.
            if (step != moving) {
                if (moving != 0) {
                    hold(moving < 0 ? Canvas.UP : Canvas.DOWN, false);
                }
                if (step != 0) {
                    hold(step < 0 ? Canvas.UP : Canvas.DOWN, true);
                }
                moving = step;
            }
            int frame = game.gameCanvas.pipe.getFrame();
            // Shoots only when lined up, with the pipe on frame 0, or on frame 8 when not chain
            // gunning.
            if (step == 0 && target != null && (frame == 0 || frame == 8 && !game.gameCanvas.chainGunning)) {
                press(Canvas.FIRE);
            }
            pause(20);
        }
        // Leaves no key held for whatever runs next.
        if (moving != 0) {
            hold(moving < 0 ? Canvas.UP : Canvas.DOWN, false);
        }
    }

    /** The rightmost sprite on screen that is not caught yet (its frame below the first caught one). */
    private static ddlSprite nearest(ddlSprite[] sprites, int firstCaughtFrame) {
        ddlSprite best = null;
        for (int i = 0; i < sprites.length; i++) {
            ddlSprite s = sprites[i];
            // Only sprites with xpos strictly between -16 and 80 count.
            if (s.visible && s.getFrame() < firstCaughtFrame && s.xpos > -16 && s.xpos < 80 && (best == null || s.xpos > best.xpos)) {
                best = s;
            }
        }
        return best;
    }
}
