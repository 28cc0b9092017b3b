import javax.microedition.midlet.MIDletStateChangeException;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/** Runs ctSperm in MicroEmulator with no window: keys and commands reach it as the host delivers them. */
class Handset {
    final ctSperm game;
    final DisplayAccess display;

    /** Starts the host, then the MIDlet as the host's startMidlet does; startApp never returns, so it has a thread of its own. */
    Handset() {
        Headless.main(new String[] {"--device", "device/device.xml"});
        final MIDletContext context = new MIDletContext();
        MIDletBridge.setThreadMIDletContext(context);
        MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
        game = new ctSperm();
        Thread app = new Thread(() -> {
            MIDletBridge.setThreadMIDletContext(context);
            try {
                context.getMIDletAccess().startApp();
            } catch (MIDletStateChangeException e) {
                throw new IllegalStateException(e);
            }
        });
        app.setDaemon(true);
        app.start();
        await("the title", () -> game.gameState == ctSperm.GS_TITLE);
        display = context.getMIDletAccess().getDisplayAccess();
    }

    interface Condition {
        boolean holds();
    }

    static void await(String what, Condition condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("waited 30 s for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    void press(int gameAction) {
        int key = game.gameCanvas.getKeyCode(gameAction);
        display.keyPressed(key);
        display.keyReleased(key);
    }
}
