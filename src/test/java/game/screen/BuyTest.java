package game.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.audio.GameCanvas;
import app.audio.Host;
import app.audio.MessageBox;
import app.forum.ForumClient;
import app.forum.SmsJob;

import org.junit.Test;

public class BuyTest {
    @Test
    public void trialEndPurchaseFailsUnpaidThenUnlocksAndSavesWhenPaidAndGoldCanBeBought() {
        Host.menu();
        MainScreen.hasWin = true;   // set by the game when the first chest is opened
        key(-5);                    // 开心农场
        Host.closeMessage();
        key(-6);                    // 对战广场
        key(-6);                    // first room
        Host.closeMessage();
        key(-6);                    // start: the trial has ended, buy first
        // 200 is the buy dialog shown when the trial has ended.
        assertEquals(200, BoardScreen.dialogId);
        key(-6);                    // 确定: 短信发送 / Q币支付
        assertEquals(204, BoardScreen.dialogId);
        key(-6);                    // 短信发送
        // SmsJob is not paid yet, so the SMS payment fails.
        assertEquals(203, BoardScreen.dialogId);      // 发送失败 (重试 / 返回)
        assertTrue(MessageBox.isActive());
        key(-7);                    // 返回: the buy dialog again
        assertEquals(200, BoardScreen.dialogId);
        key(-6);
        key(-2);
        key(-6);                    // Q币支付
        assertEquals(205, BoardScreen.dialogId);      // Q币支付失败：...
        // After hideNotify the first key only resumes, so the dialog stays 205 until the second
        // 返回.
        STA.canvas.hideNotify();    // a call comes in: the game pauses, the next key only resumes it
        key(-7);
        assertEquals(205, BoardScreen.dialogId);
        key(-7);                    // 返回
        key(-7);                    // 取消
        assertFalse(MessageBox.isActive());
        // Without a payment the game stays locked.
        assertFalse(MainScreen.isActive);

        // From here the SMS payment succeeds.
        SmsJob.paid = true;
        key(-6);
        key(-6);
        key(-6);                    // 短信发送, paid
        assertEquals(202, BoardScreen.dialogId);
        assertTrue(MainScreen.isActive);
        assertEquals(1000, Host.screen().gameState.points);
        GameCanvas.loadRecord();
        // The purchase is also written to the record store, so it must be read back as save bit
        // 1681 set.
        assertEquals(1, GameCanvas.readSaveBits(1681, 0));

        key(-6);
        key(-7);                    // 交易大厅
        key(-6);
        key(-2);
        key(-6);                    // 购买
        // Presses without waiting frames; 40 steps ask for more than 1000 元宝 can pay for.
        for (int i = 0; i < 40; i++) {
            Host.press(-4);         // more than the gold allows
        }
        key(-6);
        assertEquals(200, BoardScreen.dialogId);      // 元宝不足？一次性购买10000元宝
        ForumClient.paid = true;
        key(-6);
        key(-2);
        key(-6);                    // Q币支付, paid
        assertEquals(202, BoardScreen.dialogId);
        // 1000 元宝 plus the 10000 bought gives 11000.
        assertEquals(11000, Host.screen().gameState.mode);
    }

    private static void key(int key) {
        Host.press(key);
        Host.frames(10);
    }
}
