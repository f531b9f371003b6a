/*
 * In the first room, plays the apple item card from slot 17, which wins the game at once, so the
 * slot's stock drops to 0. The test steps through the settlement to state 41, opens a chest, and
 * expects hasWin set and 1000 added to mode. Back at the table, starting again must bring up
 * dialog 200, and cancelling it leaves state 4 with MainScreen inactive.
 */
package game.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.audio.Host;
import app.audio.MessageBox;

import org.junit.Test;

public class TrialTest {
    @Test
    public void anItemCardWinsTheGameItsChestEndsTheTrialAndTheNextGameAsksToBuy() throws Exception {
        Host.menu();
        key(-5);                    // 开心农场
        Host.closeMessage();
        key(-5);                    // 对战广场
        key(-5);                    // the first room
        Host.closeMessage();
        key(-7);                    // the item cards
        key(35);
        key(35);                    // the last page
        key(-3);                    // 苹果卡: the game is won at once
        key(-5);
        key(-5);                    // 使用
        key(-6);                    // 是
        BoardScreen farm = Host.screen().gameState;
        assertEquals(0, farm.inventory[17].getStock());
        for (int i = 0; i < 100 && GameTest.state() != 41; i++) {
            key(-5);                // the settlement
        }
        Host.closeMessage();
        // hasWin is still false after the won game, so it is opening the chest that sets it.
        assertFalse(MainScreen.hasWin);
        key(-5);                    // a chest
        Host.frames(10);
        assertTrue(MainScreen.hasWin);
        // The 1000 mode of a first start, as SaveRecordTest asserts, plus the 1000 the chest adds.
        assertEquals(1000 + 1000, farm.mode);
        Host.closeMessage();
        for (int i = 0; i < 100 && GameTest.state() != 4; i++) {
            key(-6);                // 继续
        }
        key(-6);                    // 开始: the trial has ended
        assertTrue(MessageBox.isActive());
        assertEquals(200, BoardScreen.dialogId);
        key(-7);                    // 取消
        assertEquals(4, GameTest.state());
        assertFalse(MainScreen.isActive);
    }

    /**
     * Every press is followed by ten frames so that each screen has moved on before the next key
     * arrives.
     */
    private static void key(int key) {
        Host.press(key);
        Host.frames(10);
    }
}
