/*
 * Tries the menu's free battle entry twice. With MainScreen.isActive false, a message refuses it
 * and the menu stays. Once the flag marks the game as bought, the entry opens the game screen at
 * the seat roles, and the test runs the deal until the calls for trump.
 */
package game.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.audio.Host;
import app.audio.MessageBox;

import org.junit.Test;

public class FreeBattleTest {
    @Test
    public void freeBattleIsRefusedUntilBoughtThenDealsAGame() throws Exception {
        Host.menu();
        Host.press(-4);             // 自由对战
        Host.press(-5);
        assertTrue(MessageBox.isActive());      // 此模式暂未开启，请先进入开心农场模式！
        Host.closeMessage();
        assertEquals(20, MainScreen.currentState);

        MainScreen.isActive = true; // bought
        Host.press(-5);
        assertEquals(6, MainScreen.currentState);
        assertEquals(29, GameTest.state());     // the seats' roles
        Host.press(-6);             // 开局
        Host.press(-6);             // 开始
        // The 400-step cap keeps a deal that never reaches state 7 from hanging the test.
        for (int i = 0; i < 400 && GameTest.state() != 7; i++) {
            Host.step();            // the deal, then the calls for trump
        }
        BoardState board = (BoardState) GameTest.get("board");
        for (int seat = 0; seat < 4; seat++) {
            // Each of the four seats holds 25 cards, 100 in all.
            assertEquals(25, board.countCards(seat));
        }
    }
}
