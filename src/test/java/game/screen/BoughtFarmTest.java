package game.screen;

import static org.junit.Assert.assertEquals;

import app.audio.Host;

import org.junit.Test;

/**
 * Buys the farm by flag, plays one 专业场 game won by 苹果卡, and declines the score upload.
 */
public class BoughtFarmTest {
    @Test
    public void aBoughtGamePaysTheRoomsFeeAndAfterAWinTheScoreUploadReturnsToTheResult() throws Exception {
        Host.menu();
        MainScreen.isActive = true; // bought
        key(-5);                    // 开心农场
        Host.closeMessage();
        key(-5);                    // 对战广场
        key(-4);                    // 专业场: 10 元宝 a game
        key(-5);
        Host.closeMessage();
        key(-7);                    // the item cards
        key(35);
        key(35);
        key(-3);                    // 苹果卡: the game is won at once
        key(-5);
        key(-5);
        key(-6);
        BoardScreen farm = Host.screen().gameState;
        // Starting the game takes the room's fee from the 1000 元宝 held in mode.
        assertEquals(1000 - DropRates.MULTIPLIERS[1], farm.mode);
        // Bounded so a settlement that never reaches the chest state (41) fails the asserts below
        // instead of hanging.
        for (int i = 0; i < 100 && GameTest.state() != 41; i++) {
            key(-5);                // the settlement
        }
        Host.closeMessage();
        key(-5);                    // a chest
        Host.frames(10);
        Host.closeMessage();
        for (int i = 0; i < 100 && MainScreen.currentState != 60001; i++) {
            Host.step();            // the result, then the offer to upload the points
        }
        assertEquals(80, farm.points);
        key(-7);                    // 取消: back to the result
        // Cancelling returns to the game screen (6) with the board still on its result state (40).
        assertEquals(6, MainScreen.currentState);
        assertEquals(40, GameTest.state());
        key(-6);                    // 继续
        assertEquals(4, GameTest.state());
    }

    /**
     * Ten frames after each key let the screen act on it before the next key comes.
     */
    private static void key(int key) {
        Host.press(key);
        Host.frames(10);
    }
}
