/*
 * Runs the game loop and holds the state every screen shares. run calls step about every 100 ms.
 * Key events arrive on the UI thread and are queued under the canvas lock; step copies them into
 * pressedKey and releasedKey once per frame, so each press is seen by one frame only. All drawing
 * goes through the static graphics into a fixed 320x240 off-screen image, which paint copies to
 * the screen. A 128-byte save buffer is read and written through packed keys and kept in a record
 * store; the rest are helpers for random numbers, list scrolling and sprites.
 */
package app.audio;

import game.screen.MainScreen;
import game.screen.SplashScreen;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements Runnable {
    public static final int NO_KEY = 0x0FFFFFFF;
    private static final int FRAME_TIME = 100;
    private static final String RECORD_NAME = "StarTractor";
    /**
     * The frame is always 320x240, whatever the screen size; fillBackground covers exactly this
     * area.
     */
    private static Image buffer = Image.createImage(320, 240);
    public static Graphics graphics = buffer.getGraphics();
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static int lineHeight = font.getHeight();
    public static int lineSpacing = font.getHeight();
    /**
     * pressedKey and releasedKey hold only for the frame that step is running; currentKey is the
     * last key still held.
     */
    public static int pressedKey = NO_KEY;
    public static int currentKey = NO_KEY;
    public static int releasedKey = NO_KEY;
    /**
     * One bit per index from MainScreen.keyToIndex, set on press and cleared on release.
     */
    public static int heldKeys;
    /**
     * Written by the key handlers and emptied by step, both under the canvas lock.
     */
    private static int queuedPress = NO_KEY;
    private static int queuedRelease = NO_KEY;
    public static int volumeLevel;
    /**
     * Layout is fixed by the keys passed to readSaveBits and writeSaveBits.
     */
    private static byte[] saveData = new byte[128];
    private static Random random = new Random();
    /**
     * Cleared by requestStop; run then ends after the current frame.
     */
    private static boolean running = true;
    private static boolean shown = true;
    private static boolean paused = false;
    MainScreen mainScreen;

    public GameCanvas() {
        setFullScreenMode(true);
        graphics.setFont(font);
        mainScreen = new MainScreen(this);
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            step();
            // Example: a 30 ms frame sleeps 70 ms; a 120 ms frame gives -20 and sleeps 1 ms, so
            // the loop always yields.
            long wait = FRAME_TIME - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    // One frame: the keys of this frame, the game, the picture
    void step() {
        // Uses the same lock as keyPressed and keyReleased, so an event arriving during the copy
        // is neither lost nor seen twice.
        synchronized (this) {
            pressedKey = queuedPress;
            releasedKey = queuedRelease;
            queuedPress = NO_KEY;
            queuedRelease = NO_KEY;
        }
        // While paused the game does not advance; any key press resumes it.
        if (paused) {
            SplashScreen.drawPaused();
            if (pressedKey != NO_KEY) {
                paused = false;
                mainScreen.resumeLoop();
            }
        } else {
            mainScreen.applyPendingState();
            if (MainScreen.currentState < 0) {
                SplashScreen.drawSplash();
            } else {
                mainScreen.paint(graphics);
            }
        }
        // serviceRepaints waits until paint has copied the buffer, so the next frame never draws
        // over a picture still being shown.
        repaint();
        serviceRepaints();
        // Cleared after the frame so the same event is not handled again next frame.
        pressedKey = NO_KEY;
        releasedKey = NO_KEY;
    }

    protected void paint(Graphics g) {
        // Anchor 20 is TOP|LEFT.
        g.drawImage(buffer, 0, 0, 20);
    }

    protected synchronized void keyPressed(int keyCode) {
        queuedPress = keyCode;
        currentKey = keyCode;
        // Keys with a negative index are not tracked in heldKeys.
        int index = MainScreen.keyToIndex(keyCode);
        if (index >= 0) {
            heldKeys |= 1 << index;
        }
    }

    protected synchronized void keyReleased(int keyCode) {
        queuedRelease = keyCode;
        // Releasing an older key while a newer one is held keeps the newer one as currentKey.
        if (currentKey == keyCode) {
            currentKey = NO_KEY;
        }
        int index = MainScreen.keyToIndex(keyCode);
        if (index >= 0) {
            heldKeys &= ~(1 << index);
        }
    }

    public void showNotify() {
        // Stays paused until a key is pressed
    }

    public void hideNotify() {
        // Pauses only once, and not when setShown(false) announced the hide.
        if (shown && !paused) {
            paused = true;
            mainScreen.suspendLoop();
        }
        // Keys held when the canvas was hidden would otherwise stay held, since their release may
        // never arrive.
        clearKeys();
    }

    public static void clearKeys() {
        pressedKey = NO_KEY;
        currentKey = NO_KEY;
        releasedKey = NO_KEY;
        queuedPress = NO_KEY;
        queuedRelease = NO_KEY;
        heldKeys = 0;
    }

    // false before a planned interruption (link, payment): hideNotify then does not pause
    public static void setShown(boolean value) {
        shown = value;
    }

    public static void requestStop() {
        running = false;
    }

    public static void stopAudio() {
        // Music and effects belong to MainScreen; the canvas plays nothing itself
    }

    public static int randomInt(int min, int max) {
        // Example min 1, max 6: the remainder lies in -5..5, abs gives 0..5, plus 1 gives 1..6.
        return min + Math.abs(random.nextInt() % (max - min + 1));
    }

    public static int scrollDown(int top, int count, boolean wrap) {
        // Example count 5, top 4: top becomes 5, so it goes to 0 with wrap and stays 4 without.
        top++;
        if (top >= count) {
            top = wrap ? 0 : count - 1;
        }
        return top;
    }

    public static int scrollUp(int top, int count, boolean wrap) {
        top--;
        if (top < 0) {
            top = wrap ? count - 1 : 0;
        }
        return top;
    }

    public static void fillBackground(int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, 320, 240);
    }

    public static void drawSprite(Image image, int x, int y, int anchor, int transform) {
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }

    public static void drawMirrored(Image image, int x, int y, int anchor) {
        drawSprite(image, x, y, anchor, Sprite.TRANS_MIRROR);
    }

    // key = (byteOffset << 4) | byteWidth; element index sits at byteOffset + index * byteWidth, big-endian
    public static int readSaveBits(int key, int index) {
        // Example key 0xA2, index 3: width 2, offset 10 + 3 * 2 = 16, value = saveData[16] << 8 |
        // saveData[17].
        int width = key & 15;
        int offset = (key >> 4) + index * width;
        int value = 0;
        for (int i = 0; i < width; i++) {
            value = value << 8 | saveData[offset + i] & 0xFF;
        }
        return value;
    }

    public static void writeSaveBits(int value, int key, int index) {
        int width = key & 15;
        int offset = (key >> 4) + index * width;
        for (int i = width - 1; i >= 0; i--) {
            // Fills from the last byte back; bits beyond width * 8 are dropped.
            saveData[offset + i] = (byte) value;
            value >>= 8;
        }
    }

    public static int readSaveByte(int key) {
        // The byte cast sign-extends, so a stored 0xFF reads as -1.
        return (byte) readSaveBits(key, 0);
    }

    public static void clearSaveHead(byte value, int count) {
        for (int i = 0; i < count; i++) {
            saveData[i] = value;
        }
    }

    public static void loadRecord() {
        // Starts from zeros, so a missing or short record leaves the rest zero and a failed read
        // leaves all of it zero.
        saveData = new byte[128];
        try {
            RecordStore store = RecordStore.openRecordStore(RECORD_NAME, true);
            if (store.getNumRecords() > 0) {
                byte[] data = store.getRecord(1);
                System.arraycopy(data, 0, saveData, 0, Math.min(data.length, saveData.length));
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public static void saveRecord() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(RECORD_NAME, true);
            if (store.getNumRecords() > 0) {
                // Only record 1 is used; a new store gets it from addRecord, since record IDs
                // start at 1.
                store.setRecord(1, saveData, 0, saveData.length);
            } else {
                store.addRecord(saveData, 0, saveData.length);
            }
        } catch (Exception e) {
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
