package game.screen;

import app.audio.GameCanvas;
import app.audio.MessageBox;
import javax.microedition.lcdui.Graphics;
import res.CardBackImage;
import res.IconCache;

public final class BoardScreen {
    public static boolean[] flags = new boolean[6];

    private boolean ready;

    private boolean actionTaken;

    private int timer;

    private int[][] boardOverlay;

    public int gameStatus = 0;

    private int delayFrames;

    public LevelBadge[] levelBadges;

    private RankBadge[] rankBadges;

    private PlayerAvatar[] activePlayers;

    private byte[] cardData;

    private int deckSize;

    private int dealtCount;

    private int returnState;

    private boolean isSplash;

    private int state;

    private int hoverIndex = -1;

    private int previousState = -1;

    private boolean animating = true;

    private MainScreen gameState;

    private static boolean dealAnimation = true;

    public static int frameCounter;

    private int biddingOrigin;

    private boolean isSelecting;

    private int repeatCount;

    private static int visibleCount;

    private int scrollOffset;

    private GameBoard board;

    private int idleTicks;

    private int bidCount;

    private int currentRow;

    private int cursorIndex;

    private int animFrame2;

    private int animPhase;

    private int turnStep;

    private int discardSize;

    private int[] cardTypes;

    private int[] delayTimers;

    private int[] rowX;

    private int[] rowY;

    public final void handleKey(int key) {
        switch (state) {
            case 9: {
                int mapped = MainScreen.identity(key);
                // Touch on a card toggles its selection.
                if (mapped > 4096 && mapped < 4176) {
                    cursorIndex = mapped - 4097;
                    if (board.cards[0][cursorIndex] >= 0) {
                        board.cards[0][cursorIndex] = board.select(board.cards[0][cursorIndex]);
                    } else {
                        board.cards[0][cursorIndex] = board.deselect(board.cards[0][cursorIndex]);
                    }
                }
                if (!MessageBox.isActive()) {
                    switch (mapped) {
                        case -7:
                            revealCards();
                            break;
                        case -6:
                            MainScreen.playEffect("press");
                            biddingOrigin = 1;
                            setState(18, true);
                            break;
                        case -5:
                        case 53: {
                            int count = 0;
                            for (int i = 0; i < board.cards[0].length; i++) {
                                if (board.cards[0][i] < 0) {
                                    count++;
                                }
                            }
                            if (count != board.combo) {
                                MessageBox.showMessage("\u5e95\u724c\u5fc5\u987b" + board.combo
                                        + "\u5f20\uff01", 15);
                                break;
                            }
                            board.clear();
                            for (int i = 0; i < board.bonus + board.combo; i++) {
                                if (board.cards[0][i] < 0) {
                                    board.cards[0][i] = 0;
                                }
                            }
                            board.render();
                            board.setRow(0);
                            board.slotValues[0] = board.bonus;
                            setState(10, true);
                            break;
                        }
                        case -4:
                        case 54:
                            cursorIndex++;
                            if (cursorIndex > board.slotValues[0] - 1) {
                                cursorIndex = 0;
                                while (cursorIndex < scrollOffset) {
                                    scrollOffset--;
                                }
                            } else {
                                // Keep the cursor inside the visible window.
                                while (cursorIndex >= scrollOffset + visibleCount) {
                                    scrollOffset++;
                                }
                            }
                            break;
                        case -3:
                        case 52:
                            cursorIndex--;
                            if (cursorIndex < 0) {
                                cursorIndex = board.slotValues[0] - 1;
                                while (cursorIndex >= scrollOffset + visibleCount) {
                                    scrollOffset++;
                                }
                            } else {
                                while (cursorIndex < scrollOffset) {
                                    scrollOffset--;
                                }
                            }
                            break;
                        case -2:
                        case 56:
                            if (board.cards[0][cursorIndex] < 0) {
                                board.cards[0][cursorIndex] = board.deselect(board.cards[0][cursorIndex]);
                                GameCanvas.heldKey = 268435455;
                            }
                            break;
                        case -1:
                        case 50:
                            if (board.cards[0][cursorIndex] >= 0) {
                                board.cards[0][cursorIndex] = board.select(board.cards[0][cursorIndex]);
                            }
                            break;
                        case 35:
                            break;
                        case 49:
                            cursorIndex = board.getTile(cursorIndex);
                            if (cursorIndex < 0) {
                                cursorIndex = 0;
                            }
                            while (cursorIndex < scrollOffset) {
                                scrollOffset--;
                            }
                            break;
                        case 51:
                            cursorIndex = board.getScore(cursorIndex);
                            if (cursorIndex > board.slotValues[0] - 1) {
                                cursorIndex = board.slotValues[0] - 1;
                            }
                            while (cursorIndex >= scrollOffset + visibleCount) {
                                scrollOffset++;
                            }
                            break;
                        default:
                            break;
                    }
                }
                return;
            }
            case 11:
                handleTurn(MainScreen.identity(key));
                break;
            default:
                break;
        }
    }

    private void handleTurn(int key) {
        if (turnStep == 0) {
            if (currentRow != 0) {
                board.autoPlay(currentRow, discardSize);
                turnStep++;
                return;
            }
            updateTurnPhase();
            // Touch on a card toggles its selection.
            if (key > 4096 && key < 4176) {
                cursorIndex = key - 4097;
                if (board.cards[0][cursorIndex] >= 0) {
                    board.cards[0][cursorIndex] = board.select(board.cards[0][cursorIndex]);
                } else {
                    board.cards[0][cursorIndex] = board.deselect(board.cards[0][cursorIndex]);
                }
            }
            if (!MessageBox.isActive()) {
                switch (GameCanvas.prevKey) {
                    case -7:
                        if (gameState.mode != 0) {
                            returnState = 11;
                            setState(37, true);
                            return;
                        }
                        break;
                    case -6:
                        biddingOrigin = 0;
                        setState(18, true);
                        return;
                    case -5:
                    case 53: {
                        cancelHint();
                        board.clear();
                        int selected;
                        if ((selected = board.getRow(0)) != 0) {
                            if (board.isLocked(discardSize)) {
                                for (int i = 0; i < board.bonus + board.combo; i++) {
                                    if (board.cards[0][i] < 0) {
                                        board.cards[0][i] = 0;
                                    }
                                }
                                board.render();
                                board.setRow(0);
                                turnStep++;
                                for (int seat = 1; seat < 4; seat++) {
                                    clearSlot(seat);
                                }
                                MainScreen.playEffect("card");
                                return;
                            }
                            MessageBox.showMessage("\u4e0d\u80fd\u51fa\u6b64\u724c\uff01", 15);
                            board.setCol(0);
                            return;
                        }
                        MessageBox.showMessage("\u8bf7\u9009\u62e9\u724c\uff01", 15);
                        board.setCol(0);
                        return;
                    }
                    case -4:
                    case 54:
                        cursorIndex++;
                        if (cursorIndex > board.slotValues[0] - 1) {
                            cursorIndex = 0;
                            while (cursorIndex < scrollOffset) {
                                scrollOffset--;
                            }
                        } else {
                            while (cursorIndex >= scrollOffset + visibleCount) {
                                scrollOffset++;
                            }
                        }
                        new StringBuffer().append("curIndex = ").append(cursorIndex).toString();
                        return;
                    case -3:
                    case 52:
                        cursorIndex--;
                        if (cursorIndex < 0) {
                            cursorIndex = board.slotValues[0] - 1;
                            while (cursorIndex >= scrollOffset + visibleCount) {
                                scrollOffset++;
                            }
                        } else {
                            while (cursorIndex < scrollOffset) {
                                scrollOffset--;
                            }
                        }
                        new StringBuffer().append("curIndex = ").append(cursorIndex).toString();
                        return;
                    case -2:
                    case 56:
                        if (board.cards[0][cursorIndex] < 0) {
                            board.cards[0][cursorIndex] = board.deselect(board.cards[0][cursorIndex]);
                            GameCanvas.heldKey = 268435455;
                            return;
                        }
                        break;
                    case -1:
                    case 50:
                        if (board.cards[0][cursorIndex] >= 0) {
                            board.cards[0][cursorIndex] = board.select(board.cards[0][cursorIndex]);
                            return;
                        }
                        break;
                    case 35:
                        return;
                    case 48: {
                        // With cards selected this clears the selection, else asks for a suggestion.
                        int count = 0;
                        for (int i = 0; i < board.cards[0].length; i++) {
                            if (board.cards[0][i] < 0) {
                                count++;
                            }
                        }
                        if (count > 0) {
                            revealCards();
                            return;
                        }
                        cancelHint();
                        board.setTimer(discardSize);
                        int first = 0;
                        for (int i = 0; i < board.cards[0].length; i++) {
                            if (board.cards[0][i] < 0) {
                                first = i;
                                break;
                            }
                        }
                        cursorIndex = first;
                        while (cursorIndex < scrollOffset) {
                            scrollOffset--;
                        }
                        while (cursorIndex >= scrollOffset + visibleCount) {
                            scrollOffset++;
                        }
                        break;
                    }
                    case 49:
                        cursorIndex = board.getTile(cursorIndex);
                        if (cursorIndex < 0) {
                            cursorIndex = 0;
                        }
                        while (cursorIndex < scrollOffset) {
                            scrollOffset--;
                        }
                        break;
                    case 51:
                        cursorIndex = board.getScore(cursorIndex);
                        if (cursorIndex > board.slotValues[0] - 1) {
                            cursorIndex = board.slotValues[0] - 1;
                        }
                        while (cursorIndex >= scrollOffset + visibleCount) {
                            scrollOffset++;
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
        } else {
            if (turnStep == 1) {
                board.slotValues[currentRow] = board.getCol(currentRow);
                cardTypes[currentRow] = board.getWidth(currentRow);
                boolean soundPlayed = false;
                if (discardSize == 0) {
                    switch (cardTypes[currentRow]) {
                        case 2:
                        case 3:
                            MainScreen.playEffect(activePlayers[currentRow].isLooping() ? "g_throwcard" : "b_throwcard");
                            soundPlayed = true;
                            break;
                        case 4:
                        case 14:
                            if (board.phase > 2) {
                                MainScreen.playEffect(activePlayers[currentRow].isLooping() ? "g_tractor" : "b_tractor");
                                soundPlayed = true;
                            }
                            break;
                        case 11:
                            isSelecting = true;
                            MainScreen.playEffect(activePlayers[currentRow].isLooping() ? "g_getmain" : "b_getmain");
                            soundPlayed = true;
                            break;
                        default:
                            break;
                    }
                } else if (!isSelecting) {
                    switch (cardTypes[currentRow]) {
                        case 11:
                        case 14:
                            if (board.trumpSuit != -1 && board.trumpSuit != 4) {
                                MainScreen.playEffect(activePlayers[currentRow].isLooping() ? "g_kill" : "b_kill");
                                soundPlayed = true;
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (!soundPlayed) {
                    MainScreen.playEffect("card");
                }
                if (discardSize == 0) {
                    board.phase = board.getRow(currentRow);
                }
                boolean animated;
                switch (board.indexOf(cardTypes[currentRow], currentRow)) {
                    case 4:
                    case 10:
                        startAnimation(3, 11);
                        animated = true;
                        break;
                    case 5:
                    case 11:
                        startAnimation(2, 11);
                        animated = true;
                        break;
                    case 6:
                    case 7:
                    case 12:
                    case 13:
                        startAnimation(1, 11);
                        animated = true;
                        break;
                    case 8:
                    case 14:
                        startAnimation(4, 11);
                        animated = true;
                        break;
                    default:
                        animated = false;
                        break;
                }
                if (!animated) {
                    advanceTurn();
                }
                if (turnStep == 0) {
                    return;
                }
            }
            turnStep++;
            if (turnStep >= 9) {
                turnStep = 0;
            }
        }
    }

    private void advanceTurn() {
        int seat = currentRow;
        int order = discardSize;
        if (MainScreen.soundEnabled && GameCanvas.randomInt(0, 1000) < 1000 && seat != 0) {
            if (order == 0) {
                showMessage(seat, pickPhrase(7, seat), 1);
            } else {
                int winner = board.getHeight((seat - order + 4) % 4);
                String phrase = pickPhrase(winner != seat && (winner & 1) != (seat & 1) ? 6 : 5, seat);
                showMessage(seat, phrase, 0);
            }
        }
        discardSize++;
        currentRow++;
        if (currentRow % 4 == 0) {
            cursorIndex = board.count();
            scrollOffset = cursorIndex;
        }
        idleTicks = 0;
        if (discardSize == 1 && currentRow == 0) {
            currentRow = 4;
        }
        currentRow %= 4;
        if (discardSize == 4) {
            // Trick complete: the winner leads the next one.
            discardSize = 0;
            isSelecting = false;
            currentRow = board.getHeight(currentRow);
            int leader = currentRow;
            if (MainScreen.musicOn) {
                activePlayers[leader].setPhase((byte) 5);
                activePlayers[(leader + 2) % 4].setPhase((byte) 5);
                activePlayers[(leader + 1) % 4].setPhase(GameCanvas.randomInt(0, 1) == 0 ? (byte) 4 : (byte) 3);
                activePlayers[(leader + 3) % 4].setPhase(GameCanvas.randomInt(0, 1) == 0 ? (byte) 4 : (byte) 3);
            }
            setState(12, true);
        }
        if (currentRow == 0) {
            board.setAlarm(discardSize);
            if (!flags[0]) {
                MessageBox.showMessage(
                        "\u8bf7\u6309\u5de6\u53f3\u952e\u9009\u62e9\u724c\uff0c\u4e0a\u952e\u9009\u5b9a\u724c\uff0c\u4e0b\u952e\u53d6\u6d88\u724c\uff0c\u6309\u4e2d\u952e\u51fa\u724c\u3002",
                        -1);
                flags[0] = true;
                GameCanvas.writeSaveBits(1, 1457, 0);
            } else if (!flags[1]) {
                MessageBox.showMessage(
                        "\u5982\u679c\u60f3\u5168\u89c8\u624b\u724c\uff0c\u8bf7\u6309\u4f4f\u4e0b\u952e\u62168\u952e\u3002",
                        -1);
                flags[1] = true;
                GameCanvas.writeSaveBits(1, 1457, 1);
            } else if (!flags[2]) {
                MessageBox.showMessage(
                        "\u5149\u6807\u4f1a\u667a\u80fd\u843d\u5728\u53ef\u51fa\u82b1\u8272\u724c\u7684\u533a\u57df\u5185\u30021\u952e\u548c3\u952e\u53ef\u5c06\u5149\u6807\u5feb\u901f\u8df3\u5230\u4e0b\u4e2a\u82b1\u8272\u7684\u9996\u5f20\u724c\u4e0a\u3002",
                        -1);
                flags[2] = true;
                GameCanvas.writeSaveBits(1, 1457, 2);
            } else if (!flags[3]) {
                MessageBox.showMessage(
                        "\u63090\u952e\u53ef\u4ee5\u8ba9\u7535\u8111\u63a8\u8350\u51fa\u724c\u3002\\\u7535\u8111\u63a8\u8350\u4ec5\u4f9b\u53c2\u8003\uff0c\u4eba\u5fc3\u53f5\u6d4b\u8bf7\u60a8\u4e2a\u4eba\u51b3\u65ad\u3002",
                        -1);
                flags[3] = true;
                GameCanvas.writeSaveBits(1, 1457, 3);
            }
        }
    }

    private void revealCards() {
        for (int i = 0; i < board.cards[0].length; i++) {
            if (board.cards[0][i] < 0) {
                board.cards[0][i] = board.deselect(board.cards[0][i]);
            }
        }
    }

    public final void resetRepeat(int key) {
        switch (state) {
            case 9:
            case 11:
                if (key != 268435455) {
                    repeatCount = 0;
                }
                break;
            default:
                break;
        }
    }

    public final void repeatKey(int key) {
        switch (state) {
            case 9:
                if (!MessageBox.isActive()) {
                    switch (key) {
                        case -4:
                        case 54:
                            repeatCount++;
                            if (repeatCount > 3) {
                                cursorIndex++;
                                if (cursorIndex > board.slotValues[0] - 1) {
                                    cursorIndex = 0;
                                    while (cursorIndex < scrollOffset) {
                                        scrollOffset--;
                                    }
                                } else {
                                    while (cursorIndex >= scrollOffset + visibleCount) {
                                        scrollOffset++;
                                    }
                                }
                            }
                            break;
                        case -3:
                        case 52:
                            repeatCount++;
                            if (repeatCount > 3) {
                                cursorIndex--;
                                if (cursorIndex < 0) {
                                    cursorIndex = board.slotValues[0] - 1;
                                    while (cursorIndex >= scrollOffset + visibleCount) {
                                        scrollOffset++;
                                    }
                                } else {
                                    while (cursorIndex < scrollOffset) {
                                        scrollOffset--;
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 11:
                if (turnStep == 0 && currentRow == 0 && !MessageBox.isActive()) {
                    switch (key) {
                        case -4:
                        case 54:
                            repeatCount++;
                            if (repeatCount > 3) {
                                cursorIndex++;
                                if (cursorIndex > board.slotValues[0] - 1) {
                                    cursorIndex = 0;
                                    while (cursorIndex < scrollOffset) {
                                        scrollOffset--;
                                    }
                                } else {
                                    while (cursorIndex >= scrollOffset + visibleCount) {
                                        scrollOffset++;
                                    }
                                }
                            }
                            break;
                        case -3:
                        case 52:
                            repeatCount++;
                            if (repeatCount > 3) {
                                cursorIndex--;
                                if (cursorIndex < 0) {
                                    cursorIndex = board.slotValues[0] - 1;
                                    while (cursorIndex >= scrollOffset + visibleCount) {
                                        scrollOffset++;
                                    }
                                } else {
                                    while (cursorIndex < scrollOffset) {
                                        scrollOffset--;
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    public final void tick() {
        switch (state) {
            case 5:
            case 7:
            case 9:
            case 11:
            case 12:
                if (MainScreen.musicOn) {
                    for (int i = 0; i < 3; i++) {
                        if (delayTimers[i] != -1) {
                            delayTimers[i]++;
                            if (delayTimers[i] > 20) {
                                delayTimers[i] = 0;
                                sendAction(i + 1, 0x0101);
                            }
                        } else if (GameCanvas.randomInt(0, 100) >= 99) {
                            sendAction(i + 1, 0x0402);
                        }
                    }
                }
                if (MainScreen.soundEnabled) {
                    for (int i = 0; i < 3; i++) {
                        if (rowX[i] > -1) {
                            rowY[i]++;
                            if (rowY[i] > 40) {
                                clearSlot(i + 1);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    public final void changeState(int newState) {
        setState(newState, true);
    }

    private void setState(int newState, boolean reverseAnim) {
        hoverIndex = newState;
        animating = reverseAnim;
    }

    private void nextPlayer() {
        do {
            animFrame2 = 0;
            currentRow++;
            currentRow %= 4;
            animPhase++;
            if (board.cursor == -1 && animPhase > 4) {
                setState(20, true);
                return;
            }
            if (currentRow == board.cursor) {
                setState(8, true);
                return;
            }
        } while (currentRow == 0 && board.stepValues[0] == 0);
    }

    private void playCard(int slot, int slot2) {
        bidCount++;
        if (slot2 != 0) {
            if (MainScreen.musicOn) {
                if (bidCount <= 1) {
                    sendAction(slot2, 1032);
                    sendAction((slot2 + 2) % 4, 521);
                    for (int i = 1; i < 4; i++) {
                        if (i != slot2) {
                            sendAction(i, 518);
                        }
                    }
                } else {
                    sendAction(slot2, 515);
                    sendAction((slot2 + 2) % 4, 521);
                    if (slot2 != slot) {
                        sendAction(slot, bidCount > 2 ? 519 : 1034);
                    }
                    for (int i = 1; i < 4; i++) {
                        if (i != slot2 && i != slot && i != (slot2 + 2) % 4) {
                            sendAction(i, 518);
                        }
                    }
                }
            }
            String temp = pickPhrase(slot == slot2 ? 4 : bidCount == 1 ? 2 : 3, slot2);
            showMessage(slot2, temp, 0);
        }
        for (int i = 0; i < 4; i++) {
            board.stepValues[i] = board.getSlot(i);
        }
    }

    private void drawHand(final Graphics g, int limit, boolean drawSelectCard) {
        int currentY = 115;
        for (int i = 0; i < limit; i++) {
            if (i == 4) {
                currentY += 17;
            }
            CardBackImage.load(0);
            g.drawImage(CardBackImage.image, 114 + 92 / (board.combo / 2) * (i % (board.combo / 2)), currentY, 20);
        }
    }

    public static void drawRankBadge(int x, int y, int type) {
        IconCache.load(1);
        int cx = 0;
        int usize = 0;
        switch (type) {
            case 0:
                cx = 0;
                usize = 7;
                break;
            case 1:
                cx = 7;
                usize = 7;
                break;
            case 2:
                cx = 14;
                usize = 11;
                break;
            case 3:
                cx = 25;
                usize = 11;
                break;
            case 4:
                cx = 36;
                usize = 11;
                break;
            default:
                break;
        }
        MainScreen.drawImageClipped(IconCache.image, x, y, cx, 0, usize, 11);
    }
}
