/*
 * Opens the more-games page from the menu's fifth entry. Moving between its three entries wraps
 * both ways, and choosing one requests the page numbered for that entry.
 */
package game.screen;

import static org.junit.Assert.assertEquals;

import app.audio.Host;

import org.junit.Test;

public class MoreGamesTest {
    @Test
    public void thePageMovesBetweenItsThreeEntriesAndOpensTheChosenOne() throws InterruptedException {
        Host.menu();
        for (int i = 0; i < 4; i++) {
            Host.press(-4);
        }
        Host.press(-5);
        assertEquals(126, MainMenu.state);
        Host.press(-3);             // entry 1 -> 3
        Host.press(-4);             // 3 -> 1
        Host.press(-4);             // 1 -> 2
        Host.pressToEnd(-5);
        assertEquals("http://localhost/moregame/2", Host.requested);
    }
}
