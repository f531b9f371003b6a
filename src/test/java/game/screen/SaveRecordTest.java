/*
 * A first start must leave mode 1000 and points 0, and with the in-memory save head cleared,
 * reloading from the store must give fixed values at fixed bit offsets. The test then saves new
 * mode and points, clears the head again, rebuilds a MainScreen through the same three load steps
 * and expects those values back with the neighbouring offsets unchanged.
 */
package game.screen;

import static org.junit.Assert.assertEquals;

import app.audio.GameCanvas;
import app.audio.Host;

import org.junit.Test;

public class SaveRecordTest {
    @Test
    public void aFirstStartStoresTheDefaultsAndAStoredSaveReadsBackAtItsOffsets() {
        Host.start();
        for (int i = 0; i < 400 && MainScreen.currentState != 4; i++) {
            Host.step();
        }
        assertEquals(1000, Host.screen().gameState.mode);
        assertEquals(0, Host.screen().gameState.points);

        GameCanvas.clearSaveHead((byte) 0, 107);    // forget the layout in memory: the store keeps it
        GameCanvas.loadRecord();
        assertEquals(1, GameCanvas.readSaveBits(49, 0));
        assertEquals(1000, GameCanvas.readSaveBits(196, 0));
        assertEquals(0, GameCanvas.readSaveBits(1620, 0));
        // The cast keeps the low byte, so a byte of all ones compares as -1.
        assertEquals(-1, (byte) GameCanvas.readSaveBits(1393, 0));
        assertEquals(1, GameCanvas.readSaveBits(1409, 0));
        assertEquals(1, GameCanvas.readSaveBits(1409, 1));

        // 123456789 is above 16777216, so it only reads back whole if all four of its bytes are
        // kept.
        Host.screen().gameState.mode = 123456789;
        Host.screen().gameState.points = 987654;
        // saveCounters runs first so the new values are in the record that saveRecord writes out.
        Host.screen().gameState.saveCounters();
        GameCanvas.saveRecord();
        GameCanvas.clearSaveHead((byte) 0, 107);
        MainScreen restarted = new MainScreen(STA.canvas);
        restarted.onLoadProgress(0);
        restarted.onLoadProgress(10);
        restarted.onLoadProgress(70);
        assertEquals(123456789, restarted.gameState.mode);
        assertEquals(987654, restarted.gameState.points);
        assertEquals(1, GameCanvas.readSaveBits(257, 0));     // the bytes beside them kept
        assertEquals(0, GameCanvas.readSaveBits(1681, 0));
        assertEquals(-1, (byte) GameCanvas.readSaveBits(1393, 0));
    }
}
