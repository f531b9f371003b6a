/*
 * Drives the main menu to two entries that request outside pages. For each it checks the address
 * the game asks for and the state the game is left in.
 */
package game.screen;

import static org.junit.Assert.assertEquals;

import app.audio.Host;

import org.junit.Test;

public class CommunityTest {
    @Test
    public void qqCommunityAndGameCentreOpenTheirAddresses() throws InterruptedException {
        Host.menu();
        for (int i = 0; i < 5; i++) {
            Host.press(-4);
        }
        Host.press(-5);
        assertEquals("http://localhost/forum", Host.requested);
        Host.frames(2);
        assertEquals(20, MainScreen.currentState);
        assertEquals(2, MainMenu.state);

        // From the forum entry, two presses of -3 move back to the game centre entry.
        Host.press(-3);
        Host.press(-3);
        Host.pressToEnd(-5);
        assertEquals(125, MainScreen.currentState);
        assertEquals("http://localhost/gamecenter", Host.requested);
    }
}
