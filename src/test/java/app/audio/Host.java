package app.audio;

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
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                requested = url;
                return false;
            }
        };
        Common common = new Common(context);
        ArrayList params = new ArrayList();
        params.add("--usesystemclassloader");
        params.add("--rms");
        params.add("memory");
        params.add("--propertiesjad");
        params.add("src/main/midlet/MANIFEST.MF");
        params.add("game.screen.STA");
        common.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        GameCanvas.requestStop();
        common.initMIDlet(true);
    }

    public static void frames(int count) {
        for (int i = 0; i < count; i++) {
            STA.canvas.step();
        }
    }

    /** One key press and release, a frame apart. */
    public static void press(int key) {
        STA.canvas.keyPressed(key);
        STA.canvas.step();
        STA.canvas.keyReleased(key);
        STA.canvas.step();
    }
}
