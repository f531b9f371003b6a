package game.screen;

import app.render.IconRenderer;
import engine.kit.gfx.SpriteBank;
import app.audio.GameCanvas;
import app.audio.MessageBox;
import app.audio.TextPager;
import javax.microedition.lcdui.Graphics;

public final class BoardScreen {

    public static boolean[] flags = new boolean[6];
    private boolean ready;
    private boolean started;
    private int dealtCount;
    private int[][] boardOverlay;
    public int coins = 0;
    private int selectedIndex;
    public int paneCount;
    private Skill[] tiles;
    private SkillGroup[] activePlayers;
    private byte[] rawData;
    private int firstVisibleRow;
    private int returnState;
    private boolean paused;
    private int state;
    private int hoverIndex = -1;
    private boolean animating = true;
    private SoftKeys gameState;
    private TextPager cardDeck = new TextPager();
    // 200..206: state of the purchase / payment dialog flow
    public static int dialogState;
    private static int stageIndex;
    private int selectedAction;
    private String[] dialogButtons;
    private int frameCount;
    // tiles per row of the own hand
    private static int globalTick;
    private IconRenderer cardRenderer;
    private PlayerData board;
    private int currentRow;
    private int cardCursor;
    private int animFrame2;
    private boolean[] handMask;
    // packed positions: x in the low 16 bits, y in the high 16 bits
    private int[] cellXY;
    private int[] iconPos;
    private int[] offsets;

    private void drawModeMenu(Graphics graphics) {
        this.drawHud2(graphics);
        graphics.drawImage(Resources.hud.load(12), 1, 239, 36);
        graphics.drawImage(Resources.hud.load(36), 160, 239, 33);
        if (this.gameState.gameMode != 0) {
            graphics.drawImage(Resources.hud.load(13), 319, 239 - SoftKeys.bounceOffsets[this.frameCount / 2], 40);
        }
        ++this.frameCount;
        this.frameCount %= 8;
        if (!MessageBox.isShowing()) {
            this.gameState.drawText(graphics,
                    "\u5c0f\u63d0\u793a\uff1a\u53ef\u4ee5\u5728\u8bbe\u7f6e\u4e2d\u5f00/\u5173\u6280\u80fd\u81ea\u52a8\u63d0\u793a\u529f\u80fd\u3002",
                    0, 50, 320, 16777215);
            if (MessageBox.isConfirmed()) {
                MessageBox.hide();
                if (dialogState != 200 && dialogState != 201 && dialogState != 203) {
                    if (dialogState == 202) {
                        MessageBox.hide();
                        dialogState = 0;
                        SoftKeys.switchScreen(SoftKeys.previousScreen);
                    } else if (dialogState == 204) {
                        if ((Billing.paymentMethod = MessageBox.selectedOption) == 0) {
                            MessageBox.show("\u53d1\u9001\u4e2d\uff0c\u8bf7\u7a0d\u540e\u3002", "", "");
                            dialogState = 206;
                        } else if (Billing.paymentMethod == 1) {
                            MessageBox.show("Q\u5e01\u652f\u4ed8\uff1a\u652f\u4ed8\u5931\u8d25\u3002", "", "\u8fd4\u56de");
                            dialogState = 205;
                        }
                        this.gameState.startPayment();
                    }
                } else {
                    MessageBox.showOptions("", this.dialogButtons, "\u786e\u5b9a", "\u8fd4\u56de");
                    dialogState = 204;
                }
            } else if (MessageBox.isCancelled()) {
                MessageBox.hide();
                if (dialogState != 205 && dialogState != 203 && dialogState != 204) {
                    dialogState = 0;
                } else {
                    this.gameState.cancelPayment();
                }
            }
            if (MessageBox.isShowing()) {
                return;
            }
            switch (SoftKeys.mapKey(GameCanvas.prevKey)) {
                case -7:
                    if (this.gameState.gameMode != 0) {
                        if (SoftKeys.isTrial && !SoftKeys.isUnlocked) {
                            MessageBox.show("\u8bd5\u73a9\u7ed3\u675f\uff0c\u5f00\u542f\u6e38\u620f\u6240\u6709\u6a21\u5f0f\uff0c\u5e76\u8d60\u9001\u5927\u91cf\u5361\u7247\u3001\u80f6\u56ca\uff0c\u53ea\u97002\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u6216\u652f\u4ed82Q\u5e01\u3002",
                                    "\u786e\u5b9a", "\u53d6\u6d88");
                            dialogState = 200;
                            SoftKeys.purchaseItem = 1;
                            return;
                        }
                        this.returnState = 4;
                        this.setState(32, true);
                        this.selectedAction = -1;
                        return;
                    }
                    break;
                case -6:
                    if (SoftKeys.isTrial && !SoftKeys.isUnlocked) {
                        MessageBox.show("\u8bd5\u73a9\u7ed3\u675f\uff0c\u5f00\u542f\u6e38\u620f\u6240\u6709\u6a21\u5f0f\uff0c\u5e76\u8d60\u9001\u5927\u91cf\u5361\u7247\u3001\u80f6\u56ca\uff0c\u53ea\u97002\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u6216\u652f\u4ed82Q\u5e01\u3002",
                                "\u786e\u5b9a", "\u53d6\u6d88");
                        dialogState = 200;
                        SoftKeys.purchaseItem = 1;
                        return;
                    }
                    if (this.gameState.gameMode == 1 && SoftKeys.isUnlocked) {
                        if (this.coins < StageData.entryFees[stageIndex]) {
                            MessageBox.show("\u5143\u5b9d\u4e0d\u8db3\u652f\u4ed8\u5165\u573a\u8d39,\u4e00\u6b21\u6027\u8d2d\u4e7010000\u5143\u5b9d\u3002\u53ea\u97002\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u6216\u652f\u4ed82Q\u5e01\u3002",
                                    "\u786e\u5b9a", "\u53d6\u6d88");
                            dialogState = 200;
                            SoftKeys.purchaseItem = 2;
                            return;
                        }
                        this.coins -= StageData.entryFees[stageIndex];
                        this.saveProgress();
                        GameCanvas.clearKeys();
                    }
                    this.startGame();
                    return;
                case -5:
                case 53:
                    return;
                case 48:
                    Resources.backgrounds.release();
                    Resources.panels.release();
                    Resources.hud.release();
                    SpriteBank.sprites.release();
                    Resources.misc.release();
                    switch (this.gameState.gameMode) {
                        case 0:
                            this.setState(29, true);
                            break;
                        case 1:
                            this.setState(30, true);
                            return;
                        case 2:
                            this.resetBoard();
                            SoftKeys.startScene(20);
                            return;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void drawTileEffects(Graphics g) {
        if (PlayerData.layout == 0 && this.board.activePlayer > -1) {
            int px = this.cellXY[this.board.activePlayer] & 0xFFFF;
            int py = (this.cellXY[this.board.activePlayer] >> 16) & 0xFFFF;
            switch (this.board.actionType) {
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                {
                    int cardX = px - (this.board.actionType > 11 ? 7 : 0);
                    this.cardRenderer.drawFrame(g, cardX, py, this.board.tileKind, (this.board.tileRank - this.board.rankBase));
                    if (this.board.actionType > 11) {
                        this.cardRenderer.drawFrame(g, cardX + 15, py, this.board.tileKind, (this.board.tileRank - this.board.rankBase));
                    }
                }
                break;
                case 16:
                case 17:
                {
                    int cardX = px - 7;
                    if (this.board.actionType == 16) {
                        this.cardRenderer.drawFrame(g, cardX, py, 1, 13);
                        this.cardRenderer.drawFrame(g, cardX + 15, py, 1, 13);
                    } else {
                        this.cardRenderer.drawFrame(g, cardX, py, 0, 13);
                        this.cardRenderer.drawFrame(g, cardX + 15, py, 0, 13);
                    }

                }
                break;
            }
        }
        if (PlayerData.layout == 1 && this.board.activePlayer > -1) {
            int x = this.cellXY[this.board.activePlayer] & '\uffff';
            int y = this.cellXY[this.board.activePlayer] >> 16 & '\uffff';
            switch (this.board.actionType) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 8:
                case 9:
                case 10:
                case 11: {
                    int tileX = x - (this.board.actionType > 1 ? 7 : 0);
                    if (this.board.actionType > 7) {
                        tileX -= 7;
                    }

                    this.cardRenderer.drawFrame(g, tileX, y, this.board.tileKind, this.board.tileRank - this.board.rankBase);
                    if (this.board.actionType > 1) {
                        this.cardRenderer.drawFrame(g, tileX + 15, y, this.board.tileKind, this.board.tileRank - this.board.rankBase);
                    }

                    if (this.board.actionType > 5) {
                        this.cardRenderer.drawFrame(g, tileX + 30, y, this.board.tileKind, this.board.tileRank - this.board.rankBase);
                    }

                    return;
                }
                case 6:
                case 7:
                case 12:
                case 13: {
                    int tileX = x - 7;
                    if (this.board.actionType > 7) {
                        tileX -= 7;
                    }

                    if (this.board.actionType != 6 && this.board.actionType != 12) {
                        this.cardRenderer.drawFrame(g, tileX, y, 0, 13);
                        this.cardRenderer.drawFrame(g, tileX + 15, y, 0, 13);
                        if (this.board.actionType == 13) {
                            this.cardRenderer.drawFrame(g, tileX + 30, y, 0, 13);
                        }

                        return;
                    }

                    this.cardRenderer.drawFrame(g, tileX, y, 1, 13);
                    this.cardRenderer.drawFrame(g, tileX + 15, y, 1, 13);
                    if (this.board.actionType == 12) {
                        this.cardRenderer.drawFrame(g, tileX + 30, y, 1, 13);
                    }

                    return;
                }
            }
        }
    }

    private void drawBoardOverlay(Graphics graphics) {
        this.drawHud2(graphics);
        this.drawSplitRows(graphics);
        this.drawSkillBar(graphics);
        this.drawTileEffects(graphics);
        Resources.effects.load(0);

        int slot;
        for (int layer = 0; layer < ((this.animFrame2 & 1) == 0 ? 3 : 2); ++layer) {
            graphics.drawImage(Resources.effects.image, 160, 126 - layer * 3, 17);
        }

        if (this.animFrame2 > 0 && this.animFrame2 <= 2 && this.board.handCounts[this.currentRow] < this.board.handLimit) {
            slot = (this.currentRow << 1) + (this.animFrame2 - 1);
            graphics.drawImage(Resources.effects.image, this.iconPos[slot] & '\uffff', this.iconPos[slot] >> 16, 20);
        }

        ++this.animFrame2;
        if (this.animFrame2 > 1) {
            ++this.board.handCounts[this.currentRow];
            if (this.board.handCounts[this.currentRow] > this.board.handLimit) {
                this.board.handCounts[this.currentRow] = this.board.handLimit;
                this.setState(6, true);
            } else {
                this.board.onTileDrawn(this.currentRow);
                if (this.currentRow != 0) {
                    slot = this.board.activePlayer;
                    if (this.board.checkAction(this.currentRow)) {
                        this.playCard(slot, this.currentRow);
                    }
                }

                this.animFrame2 = 0;
                ++this.currentRow;
                this.currentRow %= 4;
            }
        }

    }

    private void updateCursor(Graphics graphics) {
        if (this.cardCursor >= this.board.handCounts[0]) {
            this.cardCursor = 0;
        }

        if (this.cardCursor < 0) {
            this.cardCursor = this.board.handCounts[0] - 1;
        }

        int cursorX = (320 - 12 * (this.board.handCounts[0] > 17 ? 17 : this.board.handCounts[0]) >> 1) + this.cardCursor * 12 - 3;
        cursorX += 4;
        int cursorY = 230;
        if (this.board.handCounts[0] > 17) {
            if (this.board.handCounts[0] > 17 && this.board.handCounts[0] <= 34) {
                if (this.cardCursor >= this.board.handCounts[0] - 17) {
                    cursorX = 58 + (this.cardCursor - (this.board.handCounts[0] - 17)) * 12 - 3 + 4;
                    cursorY = 230;
                } else {
                    cursorX = (320 - 12 * (this.board.handCounts[0] - 17) >> 1) + this.cardCursor * 12 - 3;
                    cursorX += 4;
                    cursorY = 215;
                }
            } else if (this.board.handCounts[0] > 34) {
                if (this.cardCursor >= this.board.handCounts[0] - 34 && this.cardCursor < this.board.handCounts[0] - 17) {
                    cursorX = 58 + (this.cardCursor - (this.board.handCounts[0] - 34)) * 12 - 3 + 4;
                    cursorY = 215;
                } else if (this.cardCursor >= this.board.handCounts[0] - 17) {
                    cursorX = 58 + (this.cardCursor - (this.board.handCounts[0] - 17)) * 12 - 3 + 4;
                    cursorY = 230;
                } else {
                    cursorX = (320 - 12 * (this.board.handCounts[0] - 34) >> 1) + this.cardCursor * 12 - 3;
                    cursorX += 4;
                    cursorY = 200;
                }
            }
        }

        // the cursor sits in the topmost of several rows
        boolean topRow = false;
        if (this.board.handCounts[0] > 17 && this.cardCursor < this.board.handCounts[0] - 17 * (this.board.handCounts[0] / 17 + (this.board.handCounts[0] % 17 == 0 ? 0 : 1) - 1)) {
            topRow = true;
        }

        int lift = 0;
        if (topRow && this.board.hands[0][this.cardCursor] < 0) {
            lift = 5;
        }

        this.drawRankBadge(cursorX - 2, cursorY - (topRow ? 32 : 0) - lift, topRow ? 3 : 2);
    }

    private void drawSlotRow(int player, Graphics graphics, int offsetX, int offsetY) {
        int count;
        if ((count = this.board.discardCount) <= 0) {
            return;
        }
        int perRow = (player & 1) == 0 ? 13 : 6;
        int rows = count / perRow + (count % perRow == 0 ? 0 : 1);
        int x = this.offsets[player] & '\uffff';
        int y = (this.offsets[player] >> 16) - (rows - 1) * 18;
        x += offsetX;
        y += offsetY;
        int start = this.board.discardStart;

        for (int row = rows - 1; row >= 0; --row) {
            int tilesInRow = row == rows - 1 ? count - perRow * row : perRow;
            start = this.drawTileRow(graphics, player, start, tilesInRow, x, y, 12, true, true, false, 0);
            y += 18;
        }
    }

    private void drawAllSlotRows(Graphics graphics) {
        for (int player = 0; player < 4; ++player) {
            this.drawSlotRow(player, graphics, 0, 0);
        }
    }

    private void drawSplitRows(Graphics graphics) {
        globalTick = 17;
        int tileCount;
        int rowX = (320 - 12 * (board.handCounts[0] > globalTick ? globalTick : board.handCounts[0]) >> 1) - 3;
        int seen = 0;
        int secondRowStart = 0;
        int firstRowEnd = 0;

        int rowCount;
        for (int index = board.handLimit + board.reserveSize - 1; index > 0; --index) {
            if (board.hands[0][index] != 0) {
                ++seen;
            }

            if (seen == globalTick) {
                secondRowStart = index;
            }

            if (seen == 2 * globalTick) {
                firstRowEnd = index;
            }
        }

        if ((rowCount = (tileCount = board.handCounts[0]) / globalTick + (tileCount % globalTick == 0 ? 0 : 1)) <= 0) {
            return;
        }

        int topX;
        if (rowCount == 1) {
            this.drawSlots(graphics, 0, board.handLimit + board.reserveSize, rowX, 204);
        } else if (rowCount == 2) {
            topX = (320 - 12 * (tileCount - globalTick) >> 1) - 3;
            this.drawSlots(graphics, 0, secondRowStart, topX, 189);
            this.drawSlots(graphics, secondRowStart, board.handLimit + board.reserveSize, rowX, 204);
        } else if (rowCount > 2) {
            topX = (320 - 12 * (tileCount - 2 * globalTick) >> 1) - 3;
            this.drawSlots(graphics, 0, firstRowEnd, topX, 174);
            this.drawSlots(graphics, firstRowEnd, secondRowStart, rowX, 189);
            this.drawSlots(graphics, secondRowStart, board.handLimit + board.reserveSize, rowX, 204);
        }

    }

    private void drawSlots(Graphics graphics, int from, int to, int x, int y) {
        int index;
        if (PlayerData.layout == 1) {
            for (index = from; index < to; ++index) {
                if (board.hands[0][index] != 0) {
                    if (board.hands[0][index] < 0) {
                        cardRenderer.drawFrame(graphics, x, y - 5, board.suitOf(board.hands[0][index]), board.rankOf(board.hands[0][index]) - 1);
                    } else {
                        cardRenderer.drawFrame(graphics, x, y, board.suitOf(board.hands[0][index]), board.rankOf(board.hands[0][index]) - 1);
                    }

                    x += 12;
                }
            }
        } else {
            for (index = from; index < to; ++index) {
                if (board.hands[0][index] != 0) {
                    if (board.suitOf(board.hands[0][index]) < 4) {
                        if (board.hands[0][index] < 0) {
                            cardRenderer.drawFrame(graphics, x, y - 5, board.suitOf(board.hands[0][index]), board.rankOf(board.hands[0][index]) - 1);
                        } else {
                            cardRenderer.drawFrame(graphics, x, y, board.suitOf(board.hands[0][index]), board.rankOf(board.hands[0][index]) - 1);
                        }

                        x += 12;
                    } else {
                        switch (board.suitOf(board.hands[0][index])) {
                            case 4:
                                if (board.hands[0][index] < 0) {
                                    cardRenderer.drawFrame(graphics, x, y - 5, 1, 13);
                                } else {
                                    cardRenderer.drawFrame(graphics, x, y, 1, 13);
                                }

                                x += 12;
                                break;
                            case 5:
                                if (board.hands[0][index] < 0) {
                                    cardRenderer.drawFrame(graphics, x, y - 5, 0, 13);
                                } else {
                                    cardRenderer.drawFrame(graphics, x, y, 0, 13);
                                }

                                x += 12;
                        }
                    }

                    if ((this.state == 9 || this.state == 11) && this.cardCursor == index) {
                        forwardDraw(x - 12, y - (board.hands[0][index] < 0 ? 5 : 0), 23, 30, 16776960, 40);
                    }
                }
            }
        }

    }

    private void drawSkillBar(Graphics graphics) {
        boolean extraSlot = PlayerData.extraSlotEnabled;
        this.handMask[0] = (this.board.actionFlags[0] >> 4 & 1) > 0;
        if (!extraSlot) {
            this.handMask[0] = false;
        }

        for (int slot = 1; slot < 5; ++slot) {
            this.handMask[slot] = (this.board.actionFlags[0] >> slot - 1 & 1) > 0;
        }

        int available = 0;
        int first = -1;
        for (int slot = 0; slot < 5; ++slot) {
            if (this.handMask[slot]) {
                ++available;
                if (first == -1) {
                    first = slot;
                }
            }
        }

        if (this.cardCursor >= 0 && !this.handMask[this.cardCursor]) {
            this.cardCursor = -1;
        }

        if (this.cardCursor == -1 && available > 0) {
            this.cardCursor = first;
        }

        keyHandling:
        {
            if (this.cardCursor >= 0) {
                switch (SoftKeys.mapKey(GameCanvas.prevKey)) {
                    case -7:
                        if (this.state == 7) {
                            this.finishSelection();
                        }

                        break keyHandling;
                    case -6:
                    case -5:
                    case 53:
                        break;
                    case -4:
                    case 54:
                        for (int step = 1; step <= (extraSlot ? 5 : 4); ++step) {
                            if (this.handMask[(this.cardCursor + step) % 5]) {
                                this.cardCursor = (this.cardCursor + step) % 5;
                                break;
                            }
                        }

                        break keyHandling;
                    case -3:
                    case 52:
                        for (int step = 4; step >= (extraSlot ? 0 : 1); --step) {
                            if (this.handMask[(this.cardCursor + step) % 5]) {
                                this.cardCursor = (this.cardCursor + step) % 5;
                                break;
                            }
                        }

                        break keyHandling;
                    case 4096:
                    case 4097:
                    case 4098:
                    case 4099:
                    case 4100:
                        this.cardCursor = GameCanvas.prevKey - 4096;
                        break;
                    default:
                        break keyHandling;
                }
                int lastPlayer = this.board.activePlayer;
                this.board.selectAction(this.cardCursor);
                this.playCard(lastPlayer, 0);
                if (this.state == 7) {
                    this.finishSelection();
                }
            }
        }

        int left = 100;
        if (!extraSlot) {
            left -= 12;
        }

        int panelWidth = (extraSlot ? 5 : 4) * 24 + 36;
        drawPanel(GameCanvas.graphics, 160 - panelWidth / 2, 34, panelWidth, 50);

        for (int slot = extraSlot ? 0 : 1; slot < 5; ++slot) {
            Resources.hud.load(23);
            SoftKeys.drawRegion(Resources.hud.image, left + slot * 24, 47, slot * 24, this.handMask[slot] ? 22 : 0, 24, 22);
        }

        if (this.cardCursor >= 0) {
            graphics.drawImage(Resources.hud.load(21), left + 24 * this.cardCursor + 9, 70, 20);
        }

    }

}
