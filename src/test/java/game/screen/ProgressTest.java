/*
 * Buys one item in the trading hall, plays a game and leaves to the lobby, then records what the
 * board screen holds: mode, points, the stock of each of its 19 item slots, which of its 8 roles
 * are enabled, which of each role's 4 skills are unlocked, and the static hints array. It then
 * builds a second MainScreen on the same canvas, runs its three load steps and expects every
 * recorded value back. Finally it puts that screen into the canvas and enters the next table,
 * where the dealer and the team levels must match the finished game's board.
 */
package game.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.audio.GameCanvas;
import app.audio.Host;
import app.audio.MessageBox;

import java.lang.reflect.Field;

import org.junit.Test;

public class ProgressTest {
    @Test
    public void goldPointsItemsSkillsLevelsAndHintsComeBackAfterARestart() throws Exception {
        Host.menu();
        Host.press(-5);             // 开心农场
        Host.closeMessage();
        Host.press(-2);             // 交易大厅
        Host.closeMessage();
        Host.press(-5);
        Host.press(-5);             // one 白萝卜卡
        Host.press(-5);
        Host.frames(5);
        Host.press(-6);             // 确认购买？ 是
        Host.closeMessage();
        Host.press(-7);
        Host.press(-1);             // 对战广场
        GameTest.playAGame();       // points, levels, the hints of a first game
        // Up to 100 presses, answering a message box with -6 and anything else with -7, until
        // GameTest reports state 30; the bound ends the loop if the screen never gets there.
        for (int i = 0; i < 100 && GameTest.state() != 30; i++) {
            Host.press(MessageBox.isActive() ? -6 : -7);     // 退出 to the lobby
        }
        BoardScreen farm = Host.screen().gameState;
        BoardState board = (BoardState) GameTest.get("board");
        int[] stock = new int[19];
        for (int i = 0; i < 19; i++) {
            stock[i] = farm.inventory[i].getStock();
        }
        // The first slot must read 2 here, so the purchase has already reached the inventory
        // before it is compared across the reload.
        assertEquals(2, stock[0]);
        // The clone keeps the recorded hints; the fresh array of six all-false entries means the
        // later check only passes if loading writes the hints back.
        boolean[] hints = BoardScreen.tipsShown.clone();
        BoardScreen.tipsShown = new boolean[6];

        MainScreen restarted = new MainScreen(STA.canvas);
        // The same three progress steps, in this order, that SaveRecordTest uses to rebuild the
        // game state from the store.
        restarted.onLoadProgress(0);
        restarted.onLoadProgress(10);
        restarted.onLoadProgress(70);
        assertEquals(farm.mode, restarted.gameState.mode);
        assertEquals(farm.points, restarted.gameState.points);
        for (int i = 0; i < 19; i++) {
            assertEquals(stock[i], restarted.gameState.inventory[i].getStock());
        }
        for (int i = 0; i < 8; i++) {
            assertEquals(farm.roles[i].isEnabled(), restarted.gameState.roles[i].isEnabled());
            for (int j = 0; j < 4; j++) {
                assertEquals(farm.roles[i].getSkills()[j].isUnlocked(), restarted.gameState.roles[i].getSkills()[j].isUnlocked());
            }
        }
        assertArrayEquals(hints, BoardScreen.tipsShown);

        // The canvas keeps its screen in a private field, so it is swapped by reflection; without
        // this, keys sent through Host would still reach the old screen.
        Field screen = GameCanvas.class.getDeclaredField("mainScreen");
        screen.setAccessible(true);
        screen.set(STA.canvas, restarted);
        restarted.onKey(0);         // 开心农场 on the restarted game, to the next game's table
        for (int i = 0; i < 100 && GameTest.state() != 4; i++) {
            Host.closeMessage();
            Host.press(-5);
        }
        BoardState next = (BoardState) GameTest.get("board");
        // The board of the finished game was taken before the restart, so an equal dealer and
        // equal team levels can only have come through the store.
        assertEquals(board.dealer, next.dealer);
        assertArrayEquals(board.teamLevels, next.teamLevels);
    }
}
