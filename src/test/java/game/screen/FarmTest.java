package game.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.audio.Host;
import app.audio.MessageBox;

import org.junit.Test;

public class FarmTest {
    @Test
    public void theShopSellsAQuantityForGoldRefusesWhenGoldIsShortAndTheLoungeCancelRestoresThePartners() throws Exception {
        Host.menu();
        key(-5);                    // 开心农场: the first visit explains the farm
        assertTrue(MessageBox.isActive());
        Host.closeMessage();        // and the one of 对战广场
        key(-2);                    // 交易大厅 (with its message)
        Host.closeMessage();
        key(-5);
        assertEquals(32, GameTest.state());
        // Cards 6 to 11, so one step right selects inventory[7].
        key(35);                    // next page: cards 6 to 11
        key(-4);                    // 扁豆卡, 400 元宝
        key(-5);
        key(-4);                    // 2 of them
        key(-5);                    // 确认购买？
        key(-6);                    // 是
        BoardScreen farm = Host.screen().gameState;
        // Two cards at 400 each: 1000 - 800 = 200.
        assertEquals(1000 - 800, farm.mode);
        // One 扁豆卡 was held before the purchase.
        assertEquals(1 + 2, farm.inventory[7].getStock());
        Host.closeMessage();
        key(-5);
        // A further 400 exceeds the 200 left, so neither gold nor stock changes.
        key(-5);                    // one more: 元宝不足！
        assertTrue(MessageBox.isActive());
        assertEquals(200, farm.mode);
        assertEquals(3, farm.inventory[7].getStock());

        Host.closeMessage();
        key(-7);
        key(-7);                    // the lobby
        key(-4);                    // 明星休息室 (with its message)
        Host.closeMessage();
        key(-5);
        // The live seat array; it is read again after the cancel.
        Level[] seats = (Level[]) GameTest.get("activePlayers");
        Level partner = seats[1];
        key(-4);                    // the next seat
        key(-1);                    // the next role
        key(-5);                    // sits there
        assertTrue(seats[1] != partner);
        key(-7);                    // 返回: cancelled
        assertEquals(30, GameTest.state());
        // 返回 puts back a partner of the same role, which need not be the same object.
        assertEquals(partner.getRoleId(), seats[1].getRoleId());
    }

    private static void key(int key) {
        Host.press(key);
        Host.frames(10);
    }
}
