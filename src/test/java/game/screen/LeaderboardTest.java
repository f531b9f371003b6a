package game.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.audio.Host;

import java.lang.reflect.Field;

import org.junit.Test;

public class LeaderboardTest {
    @Test
    public void leaderboardIsEmptyThenShowsUploadedScoresHighestFirst() throws Exception {
        Host.menu();
        openLeaderboard();
        // An empty board shows one placeholder row.
        assertArrayEquals(new String[]{"无排行榜数据"}, lines());
        key(-7);
        assertEquals(20, MainScreen.currentState);

        // Six steps back, from the leaderboard entry to 开心农场.
        for (int i = 0; i < 6; i++) {
            Host.press(-3);
        }
        key(-5);                    // 开心农场
        Host.closeMessage();
        key(-6);                    // 对战广场
        key(-6);                    // first room: a round is set up
        Host.closeMessage();
        // the game offers the upload at the end of a won farm game (BoardScreen state 40): called here directly
        upload(300);
        // The first upload kept the default nickname; the second is under "B".
        Host.screen().subScreen.view.forum.getUserInfo().nickname = "B";
        upload(500);

        key(48);                    // back where the upload was offered: 0 to the lobby
        key(-7);                    // and the main menu
        assertEquals(20, MainScreen.currentState);
        openLeaderboard();
        // Rows are "score|nickname", highest score first.
        assertArrayEquals(new String[]{"500|B", "300|玩家"}, lines());
    }

    private static void upload(int score) {
        Host.screen().subScreen.showUpload(score);
        Host.frames(2);
        assertEquals(60001, MainScreen.currentState);
        key(-6);                    // 上传
        // Only the first seven characters, the success message, are compared.
        assertEquals("积分上传成功！", lines()[0].substring(0, 7));
        key(-7);                    // 返回游戏
        assertEquals(6, MainScreen.currentState);
    }

    private static void openLeaderboard() {
        for (int i = 0; i < 6; i++) {
            Host.press(-4);
        }
        key(-5);
        assertEquals(60000, MainScreen.currentState);
    }

    // the rows RankScreen draws
    private static String[] lines() {
        // Reflection failures become unchecked so upload() and lines() need no throws clause.
        try {
            Field lines = RankScreen.class.getDeclaredField("lines");
            lines.setAccessible(true);
            return (String[]) lines.get(Host.screen().subScreen);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void key(int key) {
        Host.press(key);
        Host.frames(10);
    }
}
