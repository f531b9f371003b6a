/*
 * Steps the start sequence to state 4, answers the sound prompt with -6 to reach state 20 at
 * volume 75, then two -5 presses turn the menu carousel to state 2.
 */
package game.screen;

import static org.junit.Assert.assertEquals;

import app.audio.GameCanvas;
import app.audio.Host;

import org.junit.Test;

public class StartTest {
    @Test
    public void logoLoadingSoundPromptAndTitleLeadToTheMenuCarousel() {
        Host.start();
        for (int i = 0; i < 400 && MainScreen.currentState != 4; i++) {
            Host.step();
        }
        assertEquals(4, MainScreen.currentState);
        Host.press(-6);
        assertEquals(20, MainScreen.currentState);
        assertEquals(75, GameCanvas.volumeLevel);
        Host.press(-5);
        Host.press(-5);
        assertEquals(2, MainMenu.state);
    }
}
