package game.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.audio.Host;

import org.junit.Test;

/** The rules of 拖拉机 in BoardState, driven by the calls BoardScreen makes. Level 2 unless said. */
public class BoardStateTest {
    /**
     * Rows 0-3 are the suits. Row 4 holds the other trump cards: jokers, and level cards as at
     * level 5.
     */
    private static final int DIAMOND = 0, CLUB = 1, HEART = 2, SPADE = 3, TRUMP_ROW = 4;

    private static BoardState newBoard() {
        // twoIsTrump is static and shared between tests, so each board resets it.
        Host.start(); // BoardState draws its random numbers from GameCanvas
        GameBoard.twoIsTrump = false;
        BoardState b = new BoardState();
        b.levelRank = 2;
        return b;
    }

    /** One copy of a face (2..14) in a suit row of played cards; pair() both copies. */
    private static int one(int face) {
        // Two bits per face, with face f at bit 2 × (f - 2). one(5) is 1 << 6 and pair(5) is 3 <<
        // 6. The ace uses bits 24-25.
        return 1 << (face - 2 << 1);
    }

    private static int pair(int face) {
        return 3 << (face - 2 << 1);
    }

    /** Gives a seat exactly these cards (suit, face, suit, face, ...), turned up the way the deal shows them. */
    private static void give(BoardState b, int seat, int... cards) {
        b.dealtCards[seat] = new int[25];
        for (int c = 0; c < cards.length; c += 2) {
            // A card is suit | (face - 1) << 8; heart 9 is 2 | 8 << 8.
            b.dealtCards[seat][c / 2] = cards[c] | cards[c + 1] - 1 << 8;
        }
        // Reveals until the seat shows as many cards as given; unused slots of the 25 stay 0.
        while (b.countCards(seat) < cards.length / 2) {
            b.revealCard(seat);
        }
    }

    /** The human marks these cards (suit, face, ...) and plays them as the order-th player of the trick. */
    private static boolean play(BoardState b, int order, int... cards) {
        for (int c = 0; c < cards.length; c += 2) {
            int i = 0;
            // Skips empty and already marked (non-positive) slots, so naming a card twice takes
            // both copies. A card not in the hand runs off the array and throws.
            while (b.handCards[0][i] <= 0 || b.suitOf(b.handCards[0][i]) != cards[c] || b.rankOf(b.handCards[0][i]) != cards[c + 1] - 1) {
                i++;
            }
            b.handCards[0][i] = b.mark(b.handCards[0][i]);
        }
        b.collectMarked();
        boolean ok = b.canPlay(order);
        // Restores the hand and clears seat 0's played cards, so play can be called again on the
        // same hand.
        for (int i = 0; i < 33; i++) {
            b.handCards[0][i] = b.unmark(b.handCards[0][i]);
        }
        b.clearPlayed(0);
        return ok;
    }

    /** Cards of the led suit (all trump when trump was led) in a seat's hand or among its played cards. */
    private static int led(BoardState b, int seat, boolean hand) {
        int n = 0;
        for (int row = 0; row < 5; row++) {
            // When trump is led (4), both the trump row and the trump suit's row count.
            if (b.leadSuit == 4 ? row == TRUMP_ROW || row == b.trumpSuit : row == b.leadSuit) {
                n += Long.bitCount(hand ? b.getHandBits(seat, row) : b.getPlayed(seat, row));
            }
        }
        return n;
    }

    @Test
    public void aDealGivesEachSeatTwentyFiveCardsAndTheDealerTheBottomOfTheTwoDecks() {
        BoardState b = newBoard();
        b.dealer = 0;
        b.setDealMode(3, 0, 0); // the skill card that deals seat 0 all four jokers
        b.deal();
        b.setDealMode(0, 0, 0);
        for (int i = 0; i < 25; i++) {
            for (int p = 0; p < 4; p++) {
                b.handCounts[p]++;
                b.revealCard(p);
            }
        }
        for (int p = 0; p < 4; p++) {
            assertEquals(25, b.countCards(p));
        }
        // Expects four bits, 26-29, set in seat 0's spade row.
        assertEquals(0xf, b.getHandBits(0, SPADE) >> 26 & 0xf);
        b.copyBottom(4);
        assertEquals(8, b.countPlayed(4));
        b.takeBottom(); // the human dealer picks up the bottom
        assertEquals(33, b.handCounts[0]);
        // 4 suits × 13 ranks × 2 plus 2 × 2 in suits 4 and 5 make 108 = 4 × 25 + 8. Empty slots
        // add nothing.
        int[] copies = new int[6 * 16]; // suit * 16 + rank
        for (int p = 0; p < 4; p++) {
            for (int i = 0; i < 33; i++) {
                copies[b.suitOf(b.handCards[p][i]) * 16 + b.rankOf(b.handCards[p][i])] += b.handCards[p][i] != 0 ? 1 : 0;
            }
        }
        for (int k = 0; k < copies.length; k++) {
            boolean inDeck = k < 64 ? k % 16 >= 1 && k % 16 <= 13 : k % 16 == 0;
            assertEquals("card " + k, inDeck ? 2 : 0, copies[k]);
        }
    }

    @Test
    public void aComputerDealerPutsBackEightCardsAsTheNewBottom() {
        BoardState b = newBoard();
        b.dealer = 1;
        b.trumpSuit = SPADE;
        // 11 hearts; after taking and returning the bottom, 11 - 8 = 3 remain: a single 7 and the
        // 9 pair.
        give(b, 1, HEART, 3, HEART, 3, HEART, 4, HEART, 4, HEART, 6, HEART, 6, HEART, 7, HEART, 7, HEART, 8, HEART, 9, HEART, 9);
        b.takeBottom(); // the loose 8 goes first, then the lowest hearts
        b.returnBottom();
        assertEquals(3, b.countCards(1));
        b.copyBottom(4);
        assertEquals(one(8) | pair(3) | pair(4) | pair(6) | one(7), b.playedBits[4][HEART]);
    }

    @Test
    public void tryDeclareNeedsALevelCardAndAgainstAKnownDealerMoreThanFiveOfTheSuit() {
        BoardState b = newBoard();
        b.dealer = 0;
        // At level 2, seat 2 holds no 2 at all.
        give(b, 2, SPADE, 9, HEART, 9);
        assertFalse(b.tryDeclare(2));
        give(b, 3, DIAMOND, 2, DIAMOND, 2, DIAMOND, 3, DIAMOND, 4, DIAMOND, 5, DIAMOND, 6);
        assertTrue(b.tryDeclare(3));
        assertEquals(DIAMOND, b.trumpSuit);
        assertEquals(3, b.declarer);
        assertEquals(12, b.declareKind); // a pair of level cards
        give(b, 1, HEART, 2, HEART, 2, HEART, 3, HEART, 4, HEART, 5);
        assertTrue((b.declareMasks[1] >> HEART & 1) > 0); // a heart pair outbids a diamond pair,
        assertFalse(b.tryDeclare(1)); // but five hearts are too few against the dealer
        assertEquals(DIAMOND, b.trumpSuit);
    }

    @Test
    public void canPlayWantsTheLedSuitAndAsManyPairsAsHeldAgainstATractor() {
        BoardState b = newBoard();
        b.trumpSuit = DIAMOND;
        give(b, 3, HEART, 3, HEART, 3, HEART, 4, HEART, 4, CLUB, 5);
        b.autoPlay(3, 0); // the computer leads its heart tractor
        assertEquals(HEART, b.leadSuit);
        b.leadCount = b.countPlayed(3);
        give(b, 0, HEART, 6, HEART, 6, HEART, 8, HEART, 8, HEART, 10, HEART, 10, SPADE, 9,
                DIAMOND, 3, DIAMOND, 3, DIAMOND, 7, DIAMOND, 7, DIAMOND, 9, DIAMOND, 9);
        b.sortHand(0);
        assertFalse(play(b, 1, SPADE, 9, HEART, 6, HEART, 6, HEART, 8)); // another suit while hearts are held
        assertFalse(play(b, 1, HEART, 6, HEART, 8, HEART, 10, HEART, 10)); // one pair, two broken
        assertTrue(play(b, 1, HEART, 6, HEART, 6, HEART, 8, HEART, 8));
        b.playedBits[3][HEART] = 0;
        b.playedBits[3][DIAMOND] = pair(11) | pair(12); // the same against a trump tractor
        b.leadSuit = 4;
        assertFalse(play(b, 1, DIAMOND, 3, DIAMOND, 7, DIAMOND, 9, DIAMOND, 9));
        assertTrue(play(b, 1, DIAMOND, 3, DIAMOND, 3, DIAMOND, 7, DIAMOND, 7));
    }

    @Test
    public void trickWinnerTakesTheHigherLedSuitPlayUnlessSomeoneTrumpsAndTiesGoToTheFirst() {
        BoardState b = newBoard();
        b.trumpSuit = DIAMOND;
        b.leadSuit = HEART;
        b.leadCount = 1;
        b.playedBits[1][HEART] = one(13);
        b.playedBits[2][HEART] = one(14);
        b.playedBits[3][HEART] = one(4);
        b.playedBits[0][HEART] = one(9);
        // The argument is the leader; the ace of seat 2 beats the king.
        assertEquals(2, b.trickWinner(1));
        b.playedBits[3][HEART] = 0;
        b.playedBits[3][DIAMOND] = one(3); // a small trump beats the ace
        assertEquals(3, b.trickWinner(1));

        b.leadCount = 2;
        b.playedBits[1][HEART] = pair(13);
        b.playedBits[2][HEART] = pair(14);
        b.playedBits[3][DIAMOND] = 0;
        b.playedBits[3][HEART] = one(4) | one(9);
        b.playedBits[0][HEART] = one(5) | one(6);
        // Only seats that play a pair can win a pair lead, so seat 3's and seat 0's singles
        // cannot.
        assertEquals(2, b.trickWinner(1));
        b.playedBits[3][HEART] = 0;
        b.playedBits[3][DIAMOND] = pair(3);
        assertEquals(3, b.trickWinner(1));

        b.playedBits = new int[5][5];
        b.leadSuit = 4;
        b.leadCount = 1;
        b.playedBits[1][TRUMP_ROW] = 1 << 20; // a small joker led; the other small joker comes too late
        b.playedBits[2][HEART] = one(14);
        b.playedBits[3][TRUMP_ROW] = 1 << 21;
        b.playedBits[0][CLUB] = one(14);
        assertEquals(1, b.trickWinner(1));
    }

    @Test
    public void scorePlayedCountsFivesTensAndKingsForTheNonDealersOnly() {
        BoardState b = newBoard();
        b.dealer = 0;
        b.playedBits[1][HEART] = one(5) | one(10) | one(9);
        b.playedBits[2][SPADE] = one(13) | one(14);
        b.playedBits[3][DIAMOND] = pair(5);
        b.playedBits[0][CLUB] = one(3);
        assertEquals(0, b.scorePlayed(2, true)); // the dealer's team wins the trick: no points
        assertEquals(0, b.score);
        // 5 + 10 from seat 1, the king from seat 2 and the pair of fives from seat 3: 15 + 10 + 10
        // = 35. With true the result is also added to score.
        assertEquals(35, b.scorePlayed(1, true));
        assertEquals(35, b.score);
        b.levelRank = 5; // at level 5 the fives are trump and sit in the trump row
        b.playedBits[1][HEART] = one(10);
        b.playedBits[3][DIAMOND] = 0;
        b.playedBits[3][TRUMP_ROW] = 3 << 10;
        // 10 + king 10 + a pair of fives in the trump row 10 = 30.
        assertEquals(30, b.scorePlayed(1, false));
    }

    @Test
    public void bottomScoreDoublesForASingleAndGivesFourPerPairOfATractor() {
        BoardState b = newBoard();
        b.dealer = 0;
        b.playedBits[0][SPADE] = one(13);
        b.playedBits[0][HEART] = one(10) | one(4);
        b.returnBottom(); // the dealer's put-back cards become the bottom
        b.score = 50;
        b.leadSuit = HEART;
        b.leadCount = 1;
        b.playedBits[1][HEART] = one(9); // the last trick won with a single
        // The bottom holds K, 10 and 4, so 20 points. Third argument 2 doubles it to 40 and 3
        // gives 50 + 40 = 90.
        assertEquals(20, b.bottomScore(1, false, 0));
        assertEquals(2, b.bottomScore(1, false, 1));
        assertEquals(40, b.bottomScore(1, false, 2));
        assertEquals(90, b.bottomScore(1, false, 3));
        b.leadCount = 4;
        b.playedBits[1][HEART] = pair(8) | pair(9); // ... or with a two-pair tractor
        // Two pairs × 4 = 8 times the 20 points of the bottom: 160.
        assertEquals(160, b.bottomScore(1, false, 2));
    }

    @Test
    public void aComputerFollowsALedTrumpTractorWithTheTrumpPairsItHolds() {
        BoardState b = newBoard();
        b.trumpSuit = DIAMOND;
        b.leadSuit = 4;
        b.leadCount = 4;
        b.playedBits[0][DIAMOND] = pair(11) | pair(12); // the human leads a trump tractor
        give(b, 1, DIAMOND, 3, DIAMOND, 6, DIAMOND, 6, DIAMOND, 8, DIAMOND, 8, HEART, 3);
        b.autoPlay(1, 1);
        // Pairs of 6 and 8 rather than the lowest four cards, 3, 6, 6, 8.
        assertEquals(pair(6) | pair(8), b.playedBits[1][DIAMOND]); // two pairs, not the lowest four
    }

    @Test
    public void roundsPlayedByHintsAndComputerPlaysStayLegalAndScoreTheTwoHundredPoints() {
        for (int round = 0; round < 200; round++) {
            BoardState b = newBoard();
            b.dealer = round % 4;
            // The dealer cycles every 4 rounds, the level every 13, and twoIsTrump flips every 4
            // rounds.
            b.levelRank = 2 + round % 13; // every level, with and without 2为常主
            GameBoard.twoIsTrump = round / 4 % 2 == 1;
            b.deal();
            for (int i = 0; i < 25; i++) {
                for (int p = 0; p < 4; p++) {
                    b.handCounts[p]++;
                    b.revealCard(p);
                    if (p != 0) {
                        b.tryDeclare(p);
                    }
                }
            }
            b.takeBottom();
            if (b.dealer == 0) { // the human puts back its last eight cards
                // After takeBottom, slots 25..32 hold the eight cards put back here.
                for (int i = 25; i < 33; i++) {
                    b.handCards[0][i] = b.mark(b.handCards[0][i]);
                }
                b.collectMarked();
                for (int i = 25; i < 33; i++) {
                    b.handCards[0][i] = 0;
                }
                b.compactHand();
                b.removePlayed(0);
                b.handCounts[0] = 25;
            }
            b.compactHand();
            b.returnBottom();
            b.sortHand(0);
            for (int p = 0; p < 4; p++) {
                assertEquals(25, b.countCards(p));
            }
            int leader = b.dealer;
            int points = 0;
            while (b.countCards(0) > 0) {
                for (int order = 0; order < 4; order++) {
                    int seat = (leader + order) % 4;
                    int held = led(b, seat, true);
                    if (seat == 0) {
                        b.hint(order);
                        b.collectMarked();
                        assertTrue("hint refused in round " + round, b.canPlay(order));
                        for (int i = 0; i < 33; i++) {
                            // Marked cards are negative; once collected they leave the hand.
                            b.handCards[0][i] = b.handCards[0][i] < 0 ? 0 : b.handCards[0][i];
                        }
                        b.compactHand();
                        b.removePlayed(0);
                    } else {
                        b.autoPlay(seat, order);
                    }
                    b.handCounts[seat] = b.countCards(seat);
                    if (order == 0) {
                        b.leadCount = b.countPlayed(seat);
                        assertTrue(b.leadCount > 0 && led(b, seat, false) == b.leadCount); // one suit, the one leadSuit names
                    } else {
                        assertEquals(b.leadCount, b.countPlayed(seat));
                        // A follower plays all its led-suit cards when it holds fewer than were
                        // led.
                        assertEquals("seat " + seat + " must follow", Math.min(b.leadCount, held), led(b, seat, false));
                    }
                }
                leader = b.trickWinner(leader);
                points += b.scorePlayed(leader, false);
                for (int p = 0; p < 4; p++) {
                    b.clearPlayed(p);
                }
            }
            for (int p = 0; p < 4; p++) {
                assertEquals(0, b.countCards(p));
            }
            // 200 is the total points of two decks: 2 × 4 suits × (5 + 10 + 10).
            assertEquals(200, points + b.bottomScore(leader, false, 0));
        }
        // Restores the static default for the tests that follow.
        GameBoard.twoIsTrump = false;
    }
}
