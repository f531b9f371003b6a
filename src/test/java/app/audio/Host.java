package app.audio;

import game.screen.MainMenu;
import game.screen.MainScreen;
import game.screen.STA;

import java.io.InputStream;
import java.util.ArrayList;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts the MIDlet the way MicroEmulator's headless mode does (its device, in-memory RMS, the
 * manifest's properties), in the test's own class loader, and lets the test run its frames.
 */
public final class Host {
    /** The last address the game asked the platform to open. */
    public static String requested;
    private static boolean started;

    public static void start() {
        // Starts once per JVM; later calls reuse the running MIDlet.
        if (started) {
            return;
        }
        started = true;
        EmulatorContext context = new EmulatorContext() {
            private DisplayComponent displayComponent = new NoUiDisplayComponent();
            private InputMethod inputMethod = new J2SEInputMethod();
            private DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                // Resources come from the MIDlet's class, that is, from the test class path.
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                requested = url;
                // Records the address and reports that the MIDlet need not exit.
                return false;
            }
        };
        Common common = new Common(context);
        ArrayList params = new ArrayList();
        // These options give: game classes in the test's own loader, RMS in memory so nothing
        // persists between runs, and properties read from the manifest.
        params.add("--usesystemclassloader");
        params.add("--rms");
        params.add("memory");
        params.add("--propertiesjad");
        params.add("src/main/midlet/MANIFEST.MF");
        params.add("game.screen.STA");
        common.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        // Set before the MIDlet starts, so GameCanvas.run leaves its loop at the first check and
        // only the test's step calls advance frames.
        GameCanvas.requestStop();
        common.initMIDlet(true);
    }

    /** Started, past the sound prompt (sound on), the title and the welcome, at the menu carousel. */
    public static void menu() {
        start();
        // Loop limits keep a screen that never arrives from hanging the test; the later asserts
        // fail instead.
        for (int i = 0; i < 400 && MainScreen.currentState != 4; i++) {
            step();
        }
        press(-6);
        for (int i = 0; i < 20 && MainMenu.state != 2; i++) {
            press(-5);
        }
        closeMessage();
    }

    /** Fire until the message box on the screen has closed. */
    public static void closeMessage() {
        for (int i = 0; i < 40 && MessageBox.isActive(); i++) {
            press(-5);
        }
    }

    public static void frames(int count) {
        for (int i = 0; i < count; i++) {
            step();
        }
    }

    /** One key press, its frame, the release and two more frames (for the menus' short animations). */
    public static void press(int key) {
        // Host lives in package app.audio, so it can call the protected key handlers and the
        // package-private step directly.
        STA.canvas.keyPressed(key);
        step();
        STA.canvas.keyReleased(key);
        frames(2);
    }

    /** A press that ends the MIDlet: the repaint after that never returns, so it runs on a thread of its own. */
    public static void pressToEnd(final int key) throws InterruptedException {
        Thread frame = new Thread() {
            public void run() {
                press(key);
            }
        };
        // Daemon so a press that never returns cannot keep the JVM alive. The join waits at most 2
        // s.
        frame.setDaemon(true);
        frame.start();
        frame.join(2000);
    }

    /** The running game's top screen. */
    public static MainScreen screen() {
        return STA.canvas.mainScreen;
    }

    public static void step() {
        STA.canvas.step();
    }
}
