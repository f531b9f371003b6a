package game.screen;

import static org.junit.Assert.assertEquals;

import app.audio.Host;
import app.audio.MessageBox;

import java.lang.reflect.Field;

import org.junit.Test;

public class GameTest {
    private static int dealer;
    private static int[] levels;
    private static boolean chest;

    @Test
    public void aFarmGamePlayedByTheHintsHasLegalTricksPointsThatAddUpAndMovesTheTeamLevels() throws Exception {
        Host.menu();
        Host.press(-5);             // 开心农场
        playAGame();
        BoardState board = (BoardState) get("board");
        // The attackers win with 80 points or more.
        boolean attackersWon = board.score >= 80;
        // An odd dealer makes our team the attackers, and only their win gives a chest.
        assertEquals(attackersWon == (dealer % 2 == 1), chest);    // a chest for each win of ours

        // A win passes the deal to the next seat, a loss to the dealer's partner: dealer 3 winning
        // gives seat 0.
        int next = (dealer + (attackersWon ? 1 : 2)) % 4;
        // Winners of 120 gain (120 - 80) / 40 = 1 level; defenders gain 1 for 40 to 75 points, 2
        // for 5 to 35, 3 for none.
        levels[next % 2] += attackersWon ? (board.score - 80) / 40 : board.score >= 40 ? 1 : board.score > 0 ? 2 : 3;
        for (int i = 0; i < 100 && state() == 40; i++) {
            Host.press(-6);         // 继续: the next game, the levels moved by the rules of 升级
        }
        assertEquals(next, board.dealer);
        assertEquals(levels[0], board.teamLevels[0]);
        assertEquals(levels[1], board.teamLevels[1]);
    }

    /**
     * From the farm lobby: 对战广场, the first room, one game to its result screen. The human plays what the hint
     * (key 0) marks; every trick is checked as it is collected, and the attackers' points at the settlement.
     */
    static void playAGame() throws Exception {
        int points = 0;
        int last = -1;
        chest = false;
        // Bounded so a stuck state fails at the assert below instead of hanging.
        for (int i = 0; i < 10000 && state() != 40; i++) {
            int state = state();
            BoardState board = (BoardState) get("board");
            // Only on entering state 12, so each trick is counted once however many steps it
            // lasts.
            if (state != last && state == 12) {
                points += trick(board, ((Integer) get("currentSeat")).intValue());
            }
            // Dealer and levels are copied at the settlement, before 继续 deals the next game and
            // changes them.
            if (state != last && state == 13) {
                assertEquals(points, board.score);
                dealer = board.dealer;
                levels = board.teamLevels.clone();
            }
            // Kept once seen: state 41 passes before the result (40) ends the loop.
            chest |= state == 41;
            last = state;
            if (MessageBox.isActive()) {
                Host.press(-5);     // a message; a question: 否 to the skill prompt, 确定 to the others
                if (MessageBox.isActive()) {
                    Host.press(state == 36 ? -7 : -6);
                }
            } else if (state == 30 || state == 31 || state == 41) {
                Host.press(-5);     // 对战广场, the first room, a chest
            } else if (state == 4) {
                Host.press(-6);     // 开始
            } else if (state == 7 && ((Integer) get("currentSeat")).intValue() == 0) {
                Host.press(-5);     // declare when the cards allow it
            } else if (state == 9 && board.dealer == 0) {
                // Marks cards one by one until bottomSize are marked, then lays them.
                if (marked(board) < board.bottomSize) {
                    Host.press(-1);     // the bottom cards: mark 8
                    Host.press(-4);
                } else {
                    Host.press(-5);     // and lay them
                }
            } else if (state == 11 && ((Integer) get("currentSeat")).intValue() == 0 && ((Integer) get("turnStep")).intValue() == 0) {
                // Key 0 asks for the hint; a second press is needed when the first only cleared
                // marks.
                Host.press(48);     // the hint (a first press only clears cards marked by the follow rule)
                if (marked(board) == 0) {
                    Host.press(48);
                }
                Host.press(-5);
            } else if (state == 13) {
                Host.press(-5);
            } else {
                Host.step();
            }
        }
        assertEquals(40, state());
    }

    /** Checks the collected trick: all seats played as many cards as the leader, and followed the led suit while they held it. */
    private static int trick(BoardState board, int winner) {
        int count = board.countPlayed(winner);
        int points = 0;
        for (int seat = 0; seat < 4; seat++) {
            assertEquals(count, board.countPlayed(seat));
            // A seat that played fewer led cards than the leader must hold none of the led suit.
            if (led(board, seat, false) < count) {
                assertEquals(0, led(board, seat, true));
            }
            for (int suit = 0; suit < 4; suit++) {      // the 5s, 10s and Ks (bits 2*(face-2), both decks)
                // Two bits per face, one per deck: 0xC0 is the 5s (bits 6-7), 0xC30000 the 10s
                // (16-17) and Ks (22-23).
                points += 5 * Long.bitCount(board.getPlayed(seat, suit) & 0xC0) + 10 * Long.bitCount(board.getPlayed(seat, suit) & 0xC30000);
            }
            // Level cards are kept in row 4 with the trumps, not in their suit row, so they are
            // counted there.
            if (board.levelRank == 5 || board.levelRank == 10 || board.levelRank == 13) {   // the level cards, among the trumps
                points += (board.levelRank == 5 ? 5 : 10) * Long.bitCount(board.getPlayed(seat, 4) & 0xFFC00);
            }
        }
        // Points count only when the trick goes to the team that is not the dealer's.
        return (winner & 1) == (board.dealer & 1) ? 0 : points;
    }

    /** Cards of the led suit (trumps when trumps were led) in a seat's hand or among its played cards. */
    private static int led(BoardState board, int seat, boolean hand) {
        int count = 0;
        for (int row = 0; row < 5; row++) {
            // With trumps led (4), both row 4 and the trump suit's row count as the led suit.
            if (board.leadSuit == 4 ? row == 4 || row == board.trumpSuit : row == board.leadSuit) {
                count += Long.bitCount(hand ? board.getHandBits(seat, row) : board.getPlayed(seat, row));
            }
        }
        return count;
    }

    private static int marked(BoardState board) {
        int count = 0;
        for (int i = 0; i < board.handCards[0].length; i++) {
            // A negative entry is a marked card.
            count += board.handCards[0][i] < 0 ? 1 : 0;
        }
        return count;
    }

    static int state() throws Exception {
        return ((Integer) get("state")).intValue();
    }

    /** A private field of the running game's BoardScreen. */
    static Object get(String name) throws Exception {
        Field field = BoardScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(Host.screen().gameState);
    }
}
