/*
 * Walks the help screen's pages with -4 and -3, which wrap at both ends. It then scrolls the rules
 * text with -2 and -1 and leaves with -7.
 */
package game.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.audio.Host;
import app.audio.TextPager;

import org.junit.Test;

public class HelpTest {
    @Test
    public void pagesTurnWithLeftAndRightAndWrapAndScrollWithUpAndDown() {
        Host.menu();
        Host.press(-3);
        Host.press(-3);
        Host.press(-5);
        assertEquals(4, MainMenu.state);
        MainMenu help = Host.screen().mainMenu;
        // Page 3 never appears: from page 2, -4 goes to 4, and from 4 it wraps to 0.
        int[] pages = {1, 2, 4, 0};
        for (int i = 0; i < pages.length; i++) {
            Host.press(-4);
            assertEquals(pages[i], help.page);
        }
        Host.press(-3);
        assertEquals(4, help.page);
        // From page 4 these go through 0 to page 1.
        Host.press(-4);
        Host.press(-4);

        TextPager rules = GameAssets.rulesPage;
        // More than nine lines are needed for two downward presses to move topLine to 2.
        assertTrue(rules.lineCount > 9);
        Host.press(-2);
        Host.press(-2);
        assertEquals(2, rules.topLine);
        Host.press(-1);
        assertEquals(1, rules.topLine);
        Host.press(-7);
        assertEquals(2, MainMenu.state);
    }
}
