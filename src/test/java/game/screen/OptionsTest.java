/*
 * Changes four options, leaves the page, then resets the static values and builds a new MainScreen
 * on the same canvas. The test then checks that loading restores each changed option from the
 * save.
 */
package game.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.audio.GameCanvas;
import app.audio.Host;

import org.junit.Test;

public class OptionsTest {
    @Test
    public void changedOptionsAreSavedAndComeBackAfterARestart() {
        Host.menu();
        Host.press(-4);
        Host.press(-4);
        Host.press(-5);
        assertEquals(3, MainMenu.state);
        // The volume starts at level 2, and GameCanvas.volumeLevel follows the chosen level.
        Host.press(-3);             // volume 2 -> 1
        assertEquals(1, MainMenu.soundLevel);
        assertEquals(37, GameCanvas.volumeLevel);
        Host.press(-2);
        Host.press(-5);             // 2为常主 on
        Host.press(-2);
        Host.press(-3);             // sound off
        Host.press(-2);
        Host.press(-3);             // skill reminder off
        Host.press(-7);
        assertEquals(2, MainMenu.state);
        assertTrue(GameBoard.twoIsTrump);

        // These statics are set away from the chosen values, so only the reload can bring them
        // back.
        MainMenu.soundLevel = 4;
        GameBoard.twoIsTrump = false;
        MainScreen.soundEnabled = true;
        MainScreen.skillReminderEnabled = true;
        MainScreen restarted = new MainScreen(STA.canvas);
        restarted.onLoadProgress(0);
        restarted.onLoadProgress(10);
        // The reloaded values come from what was saved when the options page was left.
        assertEquals(1, MainMenu.soundLevel);
        assertTrue(GameBoard.twoIsTrump);
        assertTrue(MainMenu.toggles[0]);
        assertFalse(MainScreen.soundEnabled);
        assertFalse(MainScreen.skillReminderEnabled);
    }
}
