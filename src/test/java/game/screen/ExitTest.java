/*
 * Checks that one -3 press from the menu's start reaches its last entry, whose page is state 126,
 * and that -6 there ends the game.
 */
package game.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import app.audio.Host;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void theLastMenuEntryShowsTheMoreGamesPageAndItsLeftKeyEndsTheGame() throws InterruptedException {
        Host.menu();
        Host.press(-3);
        Host.press(-5);
        assertEquals(126, MainMenu.state);
        // Until that key, the MIDlet bridge still holds the running game instance.
        assertEquals(STA.instance, MIDletBridge.getCurrentMIDlet());
        Host.pressToEnd(-6);
        assertNotSame(STA.instance, MIDletBridge.getCurrentMIDlet());
    }
}
