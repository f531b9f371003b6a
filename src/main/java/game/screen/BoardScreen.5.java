package game.screen;

import app.audio.GameCanvas;
import app.audio.MessageBox;
import app.audio.TextPager;
import app.frame.Frame;
import javax.microedition.lcdui.Graphics;

public final class BoardScreen {

    public static boolean[] flags = new boolean[6];
    private boolean paused2;
    private boolean ready;
    private int dealtCount;
    private int[][] boardOverlay;
    private int[][] cardGridCopy;
    public int mode = 0;
    private int selectedIndex;
    public int cursor;
    public Item[] inventory;
    private Skill[] tiles;
    private int focusIndex = -1;
    public SkillGroup[] cardSlots;
    private SkillGroup[] activePlayers;
    private byte[] rawData;
    private int returnState;
    private int firstVisibleRow;
    private int timer;
    private boolean actionTaken;
    private int state;
    private int hoverIndex = -1;
    private boolean animating = true;
    private SoftKeys gameState;
    private TextPager cardDeck = new TextPager();
    private int offsetX;
    public static int frameCount;
    private int left;
    private int discardCount;
    private int columnIndex;
    private static int dealerIndex;
    private int columnCount;
    private int cardAnim;
    private int bidSeat;
    private int coinCount;
    private int groupIndex;
    private int energy;
    private int lastUseRow;
    private int blinkFrame2;
    private int lastBid;
    private int anchorX;
    private int animStep2;
    private int afterState;
    private int flagState;
    private String[] dialogButtons;
    private int idleCounter;
    private static boolean boardSwapped;
    private boolean playerWon;
    private int revealFrame;
    private int chestCursor;
    private int chestAnimStep;
    private boolean chestOpening;
    private boolean bigRound;
    private int bgX;
    private int bgY;
    private int cursorX;
    private PlayerData board;
    private int currentRow;
    private int cardCursor;
    private int animFrame2;
    private int bonusRoll;

    private void updateAndDraw() {
        switch (state) {
            case 16:
                drawHud2(GameCanvas.graphics);
                break;

            case 11:
                drawHud2(GameCanvas.graphics);
                drawIntroText(GameCanvas.graphics);
                drawSplitRows(GameCanvas.graphics);
                updateCursor(GameCanvas.graphics);
                if (!boardSwapped) {
                    drawAllSlotRows(GameCanvas.graphics);
                }
                drawSlots(GameCanvas.graphics);
                if (currentRow == 0)//打牌
                {
                    drawCornerImages();
                    if (GameCanvas.currentKey == '*') {
                        if (!boardSwapped) {
                            cardGridCopy = board.grid;
                            board.grid = boardOverlay;
                            boardSwapped = true;
                        }
                        drawAllSlotRows(GameCanvas.graphics);
                    }
                    if (GameCanvas.releasedKey == '*') {
                        boardSwapped = false;
                        board.grid = cardGridCopy;
                    }
                    if (board.hand[0][cardCursor] >= 0) {

                        drawHandRows(GameCanvas.graphics);
                    }
                }
                break;

            case 4: // '\004'
                drawHud(GameCanvas.graphics);
                break;

            case 5: // '\005'
                drawDealing(GameCanvas.graphics);
                drawSlots(GameCanvas.graphics);
                drawHandRows(GameCanvas.graphics);
                break;

            case 3:
                drawHud(GameCanvas.graphics);
                break;

            case 9: // '\t'
            {
                maybeAutoCall();

                drawHud2(GameCanvas.graphics);
                drawSplitRows(GameCanvas.graphics);

                updateCursor(GameCanvas.graphics);

                drawSlots(GameCanvas.graphics);
                int panelHeight;
                if (board.stage == 0) {
                    panelHeight = 30 + GameCanvas.lineHeight * 2;

                    int panelY = 155 - panelHeight;
                    drawPanel(GameCanvas.graphics, 40, panelY, 240, panelHeight);

                    GameCanvas.graphics.setColor(0);

                    GameCanvas.graphics.drawString("请选择8张底牌", 160, panelY + 15, 17);
                    int chosen = 0;

                    for (int i = 0; i < board.hand[0].length; i++) {
                        if (board.hand[0][i] < 0) {
                            chosen++;
                        }
                    }

                    GameCanvas.graphics.drawString("已选择" + chosen + "张", 160, panelY + 15 + GameCanvas.lineHeight, 17);
                }

                drawCornerImages();

                if (board.hand[0][cardCursor] >= 0) {
                    drawHandRows(GameCanvas.graphics);
                }
                break;
            }

            case 28:
                if (anchorX == 0) {
                    drawHud2(GameCanvas.graphics);
                    int offset = 0;
                    int sparkFrame = -1;
                    switch (animStep2) {
                        case 0:
                            offset = 70;
                            sparkFrame = -1;
                            break;
                        case 1:
                            offset = 10;
                            sparkFrame = -1;
                            break;
                        case 2:
                            offset = 0;
                            sparkFrame = -1;
                            break;
                        case 3:
                            offset = -5;
                            sparkFrame = 0;
                            break;
                        case 4:
                            offset = 0;
                            sparkFrame = 1;
                            break;
                        case 5:
                            offset = 5;
                            sparkFrame = 2;
                            break;
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                            offset = 5;
                            sparkFrame = -1;
                            break;
                    }
                    Assets.buttons.get(21);
                    SoftKeys.drawRegion(Assets.buttons.image, 160 - offset, 120, 0, 0, 49, 48, 24);
                    SoftKeys.drawRegion(Assets.buttons.image, offset + 160, 120, 49, 0, 49, 48, 20);
                    if (sparkFrame > -1) {
                        Assets.buttons.get(sparkFrame + 5);
                        GameCanvas.graphics.drawImage(Assets.buttons.image, 160, 145, 3);
                    }
                    animStep2++;
                    if (animStep2 > 10) {
                        changeState(afterState);
                    }
                } else if (anchorX == 1) {
                    drawHud2(GameCanvas.graphics);
                    drawSplitRows(GameCanvas.graphics);
                    drawAllSlotRows(GameCanvas.graphics);
                    switch (animStep2) {
                        case 0:
                        case 2:
                            GameCanvas.graphics.setColor(16777215);
                            GameCanvas.graphics.fillRect(0, 0, 320, 240);
                            break;
                        case 4:
                        case 5:
                        case 6:
                            Assets.buttons.get(24 + (animStep2 - 4));
                            GameCanvas.graphics.drawImage(Assets.buttons.image, 160, 120, 3);
                            break;
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                            Assets.buttons.get(26 + animStep2 % 2);
                            GameCanvas.graphics.drawImage(Assets.buttons.image, 160, 120, 3);
                            break;
                    }
                    animStep2++;
                    if (animStep2 > 10) {
                        changeState(afterState);
                        endEffect();
                    }

                } else if (anchorX == 2) {
                    drawHud2(GameCanvas.graphics);
                    drawSplitRows(GameCanvas.graphics);
                    drawAllSlotRows(GameCanvas.graphics);
                    if (animStep2 % 2 == 0) {
                        bgX = anchorX << 1;
                        bgY = anchorX << 1;
                        if (anchorX == 3) {
                            cursorX = 2;
                        }
                        if (anchorX == 4) {
                            cursorX = 6;
                        }
                    } else {
                        bgX = 0;
                        bgY = 0;
                        cursorX = 0;
                    }
                    animStep2++;
                    if (animStep2 > 10) {
                        changeState(afterState);
                        endEffect();
                    }
                } else if (anchorX == 3 || anchorX == 4) {
                    drawHud2(GameCanvas.graphics);
                    drawSplitRows(GameCanvas.graphics);
                    drawAllSlotRows(GameCanvas.graphics);

                    int dx = 397;
                    if (animStep2 == 1) {
                        dx = 318;
                    }
                    if (animStep2 == 2) {
                        dx = 239;
                    }
                    if (animStep2 >= 3) {
                        dx = 160;
                    }
                    GameCanvas.graphics.drawImage(Frame.grayBin.get(7), dx + bgX, 120, 3);
                    if (animStep2 == 4) {
                        fillScreen(GameCanvas.graphics, 16777215);
                    }
                    if (animStep2 >= 5) {
                        GameCanvas.graphics.drawImage(Assets.buttons.get(17), 160, 120, 3);
                    }
                    if (animStep2 >= 6) {
                        bgX = 3;
                        cursorX = 3;
                        if (animStep2 % 2 == 0) {
                            bgX = -bgX;
                            cursorX = -cursorX;
                        } else {
                            bgX = 0;
                            bgY = 0;
                            cursorX = 0;
                        }
                    }
                    animStep2++;
                    if (animStep2 > 10 + 3) {
                        changeState(afterState);
                        endEffect();
                    }
                }

                break;

            case 35:
                drawHud2(GameCanvas.graphics);
                drawSplitRows(GameCanvas.graphics);
                drawItems(GameCanvas.graphics);
                break;

            case 41: {
                drawHud2(GameCanvas.graphics);
                drawPanel(GameCanvas.graphics, 75, 62, 170, 116);
                GameCanvas.graphics.drawImage(Assets.buttons.get(1), 75 + 12, 74, 20);

                int boxCount = tiles.length;
                for (int i = 0; i < boxCount; i++) {
                    tiles[i].draw(100 + i * 45, 132);
                }

                if (chestAnimStep <= 5) {
                    int arrowX = 114 + chestCursor * 47;
                    int arrowY = 92;
                    int frame = chestAnimStep > 2 ? 2 : chestAnimStep;
                    Assets.buttons.get(18 + frame);
                    GameCanvas.graphics.drawImage(Assets.buttons.image, arrowX - (frame == 1 ? 7 : frame == 2 ? 31 : 0), arrowY + (frame == 1 ? 5 : frame == 2 ? (20 - 1) : 0), 20);
                }
                SoftKeys.setLeftText("开启");
                if (SoftKeys.isVip) {
                    SoftKeys.setRightText("跳过");
                }

                if (!chestOpening) {
                    if (!MessageBox.isActive()) {
                        if (frameCount == 30) {
                            frameCount = 0;

                            int openedCount = 0;
                            for (int i = 0; i < tiles.length; i++) {
                                if (tiles[i].isOpened()) {
                                    openedCount++;
                                }
                            }
                            if (bigRound) {
                                changeState(41);
                                openedCount = 0;
                                bigRound = false;
                            }
                            if (openedCount > 0) {
                                changeState(40);
                            }
                        } else {
                            int openedCount;
                            switch (GameCanvas.prevKey) {
                                case 54:
                                case -4:
                                    chestCursor++;
                                    if (chestCursor > boxCount - 1) {
                                        chestCursor = 0;
                                    }
                                    break;
                                case 52:
                                case -3:
                                    chestCursor--;
                                    if (chestCursor < 0) {
                                        chestCursor = boxCount - 1;
                                    }
                                    break;
                                case 53:
                                case -5:
                                case -6:
                                    SoftKeys.dialogOpen = true;
                                    SoftKeys.closeDialog();

                                    openedCount = 0;
                                    for (int i = 0; i < tiles.length; i++) {
                                        if (tiles[i].isOpened()) {
                                            openedCount++;
                                        }
                                    }
                                    if (openedCount > 0) {
                                        MessageBox.showMessage("每次只能开启1个宝箱。", 15);
                                        break;
                                    }

                                    if (!tiles[chestCursor].isOpened()) {
                                        chestOpening = true;
                                        break;
                                    }
                                    break;
                                case -7:
                                    if (SoftKeys.isVip) {
                                        changeState(40);
                                    }

                                    break;
                            }
                        }
                        break;
                    }
                    break;
                }
                chestAnimStep++;
                if (chestAnimStep == 2) {
                    tiles[chestCursor].open();
                }
                if (chestAnimStep > 4) {
                    drawBits(GameCanvas.graphics, (100 + chestCursor * 45) + 15, 120 + 27, chestAnimStep - 2);
                }
                if (chestAnimStep > 15) {
                    chestAnimStep = 0;
                    chestOpening = false;

                    int itemIndex = tiles[chestCursor].getRewardItem();
                    int amount = tiles[chestCursor].getRewardCount();
                    String reward;
                    if (itemIndex == -1) {
                        reward = amount + "元宝";
                        mode += amount;
                        saveCounters();
                        GameCanvas.saveRecord();
                    } else {
                        reward = inventory[itemIndex].getName() + "*" + amount;
                        inventory[itemIndex].addCount(amount);
                    }
                    MessageBox.showMessage("恭喜您获得|" + reward + "|" + ((bigRound) ? ("，祝贺您胜利完成一圈，赠送一次开启宝箱机会。") : ("")), -1);
                    frameCount = 30;
                }
                break;
            }

            case 38:
                drawShop(GameCanvas.graphics);
                break;

            case 12:
                drawScene(GameCanvas.graphics);
                drawIntroText(GameCanvas.graphics);
                drawSlots(GameCanvas.graphics);
                break;

            case 7:
                drawHud2(GameCanvas.graphics);
                drawHand(GameCanvas.graphics, board.totalCards, false);
                drawSplitRows(GameCanvas.graphics);
                drawTileEffects(GameCanvas.graphics);

                if (currentRow == 0) {//我在打牌
                    maybeAutoCall();

                    drawSkillBar(GameCanvas.graphics);

                    GameCanvas.graphics.drawImage(
                            IconsHolder.icons(28),
                            259 + 60,
                            179 + 60,
                            Graphics.BOTTOM | Graphics.RIGHT);
                } else // 别人正在打牌
                {
                    animFrame2++;
                    if (animFrame2 == 1) {
                        int value = board.cardValue;
                        if (board.hasCard(currentRow)) {
                            playCard(value, currentRow);
                        }
                    }
                    if (animFrame2 >= 10) {
                        animFrame2 = 0;
                        nextPlayer();
                    }
                }

                drawSlots(GameCanvas.graphics);
                drawHandRows(GameCanvas.graphics);
                break;

            case 8:
                drawHud2(GameCanvas.graphics);
                drawHand(GameCanvas.graphics, bonusRoll, false);
                drawSplitRows(GameCanvas.graphics);
                bonusRoll--;
                if (bonusRoll <= 0) {
                    changeState(9);
                    cardCursor = 0;
                    idleCounter = 0;
                }
                break;

            case 33: {
                fillScreen(GameCanvas.graphics, 0);
                GameCanvas.graphics.drawImage(Assets.screens.get(2), 0, 0, 20);
                drawTitleBar(GameCanvas.graphics);
                drawPanel(GameCanvas.graphics, 20, 30, 280, 180);
                drawIcon(GameCanvas.graphics, 90 - blinkFrame2, energy == 0 ? 65 : 30 + (65 + GameCanvas.lineHeight / 2), 3, 0);
                drawIcon(GameCanvas.graphics, 230 + blinkFrame2, energy == 0 ? 65 : 30 + (65 + GameCanvas.lineHeight / 2), 3, 1);
                int otherRow = 1 - energy;
                drawIconFrame(GameCanvas.graphics, 90, otherRow == 0 ? 65 : 30 + (65 + GameCanvas.lineHeight / 2), 3, 0);
                drawIconFrame(GameCanvas.graphics, 230, otherRow == 0 ? 65 : 30 + (65 + GameCanvas.lineHeight / 2), 3, 1);
                blinkFrame2++;
                blinkFrame2 %= 2;
                cardSlots[groupIndex].draw(GameCanvas.graphics, 160, 45, 17, !cardSlots[groupIndex].isUnlocked());
                boolean roleOpen = cardSlots[groupIndex].isUnlocked();
                boolean skillOpen = cardSlots[groupIndex].getSkills()[lastUseRow].isUnlocked();
                GameCanvas.graphics.setColor(skillOpen ? 275764 : 9669758);
                GameCanvas.graphics.drawString(cardSlots[groupIndex].getSkills()[lastUseRow].getName(), 160, 95, 17);
                int textY = 30 + GameCanvas.lineHeight + 75;
                GameCanvas.graphics.setColor(275764);
                if (energy == 0) {
                    if (roleOpen) {
                        GameCanvas.graphics.drawString("已开启", 160, textY, 17);
                    } else {
                        GameCanvas.graphics.drawString("角色未开启", 160, textY, 17);
                    }
                } else {
                    // re-layout the description only when the selection changes
                    if (lastBid != groupIndex + lastUseRow) {
                        lastBid = groupIndex + lastUseRow;
                        cardDeck.setText("说明：" + (lastUseRow == 0
                                ? "（请在游戏设置中将【技能提醒】选项设定为“开”的状态），"
                                : "") + cardSlots[groupIndex].getSkills()[lastUseRow].getDescription());
                        cardDeck.layout(250, GameCanvas.lineHeight * 10);
                    }
                    if (skillOpen) {
                        GameCanvas.graphics.drawString("已开启", 33, textY, 20);
                    } else {
                        GameCanvas.graphics.drawString("技能开启：" + cardSlots[groupIndex].getSkills()[lastUseRow].getGoldCost(), 33, textY, 20);
                        GameCanvas.graphics.drawString("消耗胶囊：" + cardSlots[groupIndex].getSkills()[lastUseRow].getCapsuleCost(), 33, textY + GameCanvas.lineHeight, 20);
                    }
                    drawTranslucentRect(0, 10, 320, 24, 16777215, 70);
                    gameState.drawScrollText(GameCanvas.graphics,
                            "说明：" + cardSlots[groupIndex].getSkills()[lastUseRow].getDescription(), 50, 10, 270, 0);
                    GameCanvas.graphics.setClip(0, 0, 320, 240);
                }
                GameCanvas.graphics.setColor(16711680);
                GameCanvas.graphics.drawImage(Assets.icons.get(24), 130, 194 - (GameCanvas.lineHeight - 13) / 2, 33);
                GameCanvas.graphics.drawString("x", 160, 194, 33);
                GameCanvas.graphics.drawString("" + inventory[18].getCount(), 180, 195, 33);
                SoftKeys.setLeftText("开启");
                SoftKeys.setRightText("返回");
                if (energy > 1) {
                    energy = 1;
                }
                if (!MessageBox.isActive()) {
                    if (MessageBox.isCancelled()) {
                        MessageBox.reset();
                        if (frameCount != 200 && frameCount != 201 && frameCount != 203) {
                            if (frameCount == 202) {
                                MessageBox.reset();
                                frameCount = 0;
                                SoftKeys.gotoScreen(SoftKeys.nextScreen);
                            } else if (frameCount == 204) {
                                RankScreen.tick = MessageBox.selected;
                                if (RankScreen.tick == 0) {
                                    MessageBox.showYesNo("发送中，请稍后。", "", "");
                                    frameCount = 206;
                                } else if (RankScreen.tick == 1) {
                                    MessageBox.showYesNo("Q币支付：支付失败。", "", "返回");
                                    frameCount = 205;
                                }
                                gameState.close();
                            } else if (energy == 0) {
                                MessageBox.showMessage("该角色暂时无法开启", 15);
                            } else if (mode >= cardSlots[groupIndex].getSkills()[lastUseRow].getGoldCost()
                                    && inventory[18].getCount() >= cardSlots[groupIndex].getSkills()[lastUseRow].getCapsuleCost()) {
                                MessageBox.showMessage("开启成功。", 15);
                                mode -= cardSlots[groupIndex].getSkills()[lastUseRow].getGoldCost();
                                inventory[18].useCount(cardSlots[groupIndex].getSkills()[lastUseRow].getCapsuleCost());
                                cardSlots[groupIndex].getSkills()[lastUseRow].setUnlocked(true);
                                saveCounters();
                                saveDeck();
                                saveRoles();
                                GameCanvas.saveRecord();
                            } else if (mode < cardSlots[groupIndex].getSkills()[lastUseRow].getGoldCost()) {
                                if (SoftKeys.isVip) {
                                    MessageBox.showYesNo("元宝不足？一次性购买10000元宝。只需2元，需发送1条短信，2元/条（不含通信费），或支付2Q币。",
                                            "确定", "取消");
                                    frameCount = 200;
                                    SoftKeys.dialogType = 2;
                                } else {
                                    System.out.println("111111111111111111111111111111111" + MessageBox.isActive());
                                    MessageBox.showMessage("元宝不足。", 15);
                                }
                            } else {
                                MessageBox.showMessage("技能胶囊不足，技能胶囊可以砸宝箱获得。", 15);
                            }
                        } else {
                            MessageBox.showChoice("", dialogButtons, "确定", "返回");
                            frameCount = 204;
                        }
                    } else if (MessageBox.isConfirmed()) {
                        MessageBox.reset();
                        if (frameCount != 205 && frameCount != 203 && frameCount != 204) {
                            frameCount = 0;
                        } else {
                            gameState.reopen();
                        }
                    }
                    if (!MessageBox.isActive()) {
                        switch (SoftKeys.translateKey(GameCanvas.prevKey)) {
                            case -7: {
                                byte roleId = activePlayers[0].getId();
                                activePlayers[0] = cardSlots[roleId];
                                if (returnState == 37) {
                                    Assets.screens.release();
                                    changeState(37);
                                } else {
                                    changeState(30);
                                }
                                applyRoles();
                                saveRoles();
                                GameCanvas.saveRecord();
                                break;
                            }
                            case -6:
                            case -5:
                            case 53:
                                switch (energy) {
                                    case 0:
                                        if (!roleOpen) {
                                            MessageBox.showMessage("该角色暂未开启", 20);
                                            break;
                                        }
                                        MessageBox.showMessage("已开启。", 15);
                                        break;
                                    case 1:
                                        if (!roleOpen) {
                                            MessageBox.showMessage("请先开启人物。", 15);
                                            break;
                                        }
                                        if (!skillOpen) {
                                            System.out.println("222222222222===========" + MessageBox.isActive());
                                            MessageBox.showYesNo("开启当前技能？", "是", "否");
                                            break;
                                        }
                                        MessageBox.showMessage("已开启。", 15);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case -4:
                            case 54:
                                switch (energy) {
                                    case 0:
                                        groupIndex++;
                                        if (groupIndex > 7) {
                                            groupIndex = 0;
                                        }
                                        break;
                                    case 1:
                                        lastUseRow++;
                                        gameState.scrollX = 286;
                                        if (lastUseRow > cardSlots[groupIndex].getSkills().length - 1) {
                                            lastUseRow = 0;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case -3:
                            case 52:
                                switch (energy) {
                                    case 0:
                                        groupIndex--;
                                        if (groupIndex < 0) {
                                            groupIndex = 7;
                                        }
                                        break;
                                    case 1:
                                        lastUseRow--;
                                        gameState.scrollX = 286;
                                        if (lastUseRow < 0) {
                                            lastUseRow = cardSlots[groupIndex].getSkills().length - 1;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case -2:
                            case -1:
                            case 50:
                            case 56:
                                energy = 1 - energy;
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            }

            case 32:
                drawCards(GameCanvas.graphics);
                if (columnCount > 0) {
                    GameCanvas.drawClipped(Assets.icons.get(4), 4, 150, 0, 0, 28, 20);
                }
                if (columnCount < 2) {
                    GameCanvas.drawClipped(Assets.icons.get(4), 290, 150, 28, 0, 28, 20);
                }
                SoftKeys.setLeftText("确定");
                SoftKeys.setRightText("返回");
                if (!MessageBox.isActive()) {
                    switch (SoftKeys.translateKey(GameCanvas.prevKey)) {
                        case -7:
                            if (firstVisibleRow == 4) {
                                Assets.screens.release();
                            }
                            changeState(firstVisibleRow);
                            saveDeck();
                            GameCanvas.saveRecord();
                            break;

                        case -6:
                        case -5:
                        case 53:
                            if (firstVisibleRow == 30) {
                                changeState(4 + 35);
                            } else {
                                changeState(5 + 33);
                            }
                            break;

                        case -4:
                        case 54:
                            cardAnim = 0;
                            columnIndex++;
                            if (columnIndex > 5) {
                                columnIndex = 0;
                            }
                            gameState.scrollX = 286;
                            break;

                        case -3:
                        case 52:
                            cardAnim = 0;
                            columnIndex--;
                            if (columnIndex < 0) {
                                columnIndex = 5;
                            }
                            gameState.scrollX = 286;
                            break;

                        case -2:
                        case -1:
                        case 50:
                        case 56:
                            cardAnim = 0;
                            columnIndex = (3 + columnIndex) % 6;
                            gameState.scrollX = 286;
                            break;

                        case 35:
                            columnCount++;
                            if (columnCount > 2) {
                                columnCount = 2;
                            } else {
                                cardAnim = 0;
                            }
                            gameState.scrollX = 286;
                            break;

                        case 42:
                            columnCount--;
                            if (columnCount < 0) {
                                columnCount = 0;
                            } else {
                                cardAnim = 0;
                            }
                            gameState.scrollX = 286;
                            break;
                    }
                }
                break;

            case 39:
                drawCards(GameCanvas.graphics);

                SoftKeys.setLeftText("确定");
                SoftKeys.setRightText("返回");
                {
                    drawPanel(GameCanvas.graphics, 40, 70, 240, 100);
                    GameCanvas.graphics.setColor(0);
                    GameCanvas.graphics.drawString("数量", 160, 70 + 13, 17);

                    GameCanvas.graphics.drawString("" + bidSeat, 160, 70 + 14 + 21, 17);
                    drawIcon(GameCanvas.graphics, 120 - coinCount, 70 + 14 + 21, 17, 0);
                    drawIcon(GameCanvas.graphics, 200 + coinCount, 70 + 14 + 21, 17, 1);

                    GameCanvas.graphics.drawString("总价：" + inventory[columnCount * 6 + columnIndex].getPrice() * bidSeat, 160, 70 + 14 + 21 + 22, 17);

                }
                coinCount++;
                coinCount %= 2;

                if (!MessageBox.isActive()) {
                    if (MessageBox.isCancelled()) {
                        MessageBox.reset();
                        if (frameCount != 200 && frameCount != 201 && frameCount != 203) {
                            if (frameCount == 202) {
                                MessageBox.reset();
                                frameCount = 0;
                                SoftKeys.gotoScreen(SoftKeys.nextScreen);
                            } else if (frameCount == 204) {
                                RankScreen.tick = MessageBox.selected;
                                if (RankScreen.tick == 0) {
                                    MessageBox.showYesNo("发送中，请稍后。", "", "");
                                    frameCount = 206;
                                } else if (RankScreen.tick == 1) {
                                    MessageBox.showYesNo("Q币支付：支付失败。", "", "返回");
                                    frameCount = 205;
                                }

                                gameState.close();
                            } else {
                                mode -= inventory[columnCount * 6 + columnIndex].getPrice() * bidSeat;
                                inventory[columnCount * 6 + columnIndex].addCount(bidSeat);
                                saveCounters();
                                saveDeck();
                                GameCanvas.saveRecord();
                                changeState(32);
                                MessageBox.showMessage("购买成功！", 20);
                            }
                        } else {
                            MessageBox.showChoice("", dialogButtons, "确定", "返回");
                            frameCount = 204;
                        }
                    } else if (MessageBox.isConfirmed()) {
                        MessageBox.reset();
                        if (frameCount != 205 && frameCount != 203 && frameCount != 204) {
                            frameCount = 0;
                        } else {
                            gameState.reopen();
                        }
                    }
                    if (!MessageBox.isActive()) {
                        {
                            switch (SoftKeys.translateKey(GameCanvas.prevKey)) {
                                case -3:
                                case '4':
                                    bidSeat--;
                                    if (bidSeat < 1) {
                                        bidSeat = 1;
                                    }
                                    break;
                                case -4:
                                case '6':
                                    bidSeat++;
                                    if (bidSeat > 99) {
                                        bidSeat = 99;
                                    }
                                    break;

                                case -5:
                                case -6:
                                case '5':
                                    if (mode < inventory[columnCount * 6 + columnIndex].getPrice() * bidSeat) {
                                        if (SoftKeys.isVip) {
                                            MessageBox.showYesNo("元宝不足？一次性购买10000元宝。只需2元，需发送1条短信，2元/条（不含通信费），或支付2Q币。", "确定", "取消");

                                            frameCount = 200;
                                            SoftKeys.dialogType = 2;
                                            break;
                                        }
                                        MessageBox.showMessage("元宝不足！", 20);
                                        break;
                                    }
                                    MessageBox.showYesNo("确认购买？", "是", "否");
                                    break;

                                case -7:
                                    changeState(32);
                                    break;
                            }
                        }
                    }
                }
                break;

            case 37:
                drawHud2(GameCanvas.graphics);
                drawSkills(GameCanvas.graphics);
                switch (GameCanvas.currentKey) {
                    case '4':
                    case '6':
                    case -4:
                    case -3:
                        drawCardRows(GameCanvas.graphics, 0);
                        break;

                    default:
                        break;
                }
                break;
            case 36:
                drawHud2(GameCanvas.graphics);

                drawSplitRows(GameCanvas.graphics);

                if (!MessageBox.isActive()) {
                    if (MessageBox.isCancelled()) {
                        MessageBox.reset();
                        if (frameCount == 100) {
                            actionTaken = false;

                            timer = 36;
                            changeState(37);

                            frameCount = 0;
                        } else if (frameCount == 101) {
                            changeState(0 + 11);
                            frameCount = 0;
                            SoftKeys.vibrate = false;
                            GameCanvas.clearSaveHead((byte) 0, 1);
                            GameCanvas.saveRecord();
                        }
                    }
                    if (MessageBox.isConfirmed()) {
                        MessageBox.reset();
                        if (frameCount == 100) {
                            changeState(0 + 11);
                            frameCount = 0;
                            break;
                        }
                        if (frameCount == 101) {
                            changeState(0 + 11);
                            frameCount = 0;
                        }
                    }
                }
                break;

            case 24: // '\030'
            {
                drawHud2(GameCanvas.graphics);
                switch (SoftKeys.translateKey(GameCanvas.prevKey)) {
                    case -7:
                    case -6:
                    case -5:
                    case 53: // '5'
                        if (flagState == 1) {
                            setState(9, false);
                            break;
                        }
                        changeState(5 + 6);
                        break;

                    default:
                        break;
                }
                int lineStep = 20;
                int cardGap = 15;
                int perRow = 13;
                int centerX = 160;
                int seat = 4;
                int count;
                if (seat > 3) {
                    count = board.totalCards;
                } else {
                    count = board.suitCounts[seat];
                }
                if (count > 0) {
                    int y = board.startY;
                    int rows = count / perRow;
                    if (count % perRow != 0) {
                        rows++;
                    }
                    int rowY = 90 - 10 * (rows - 1);
                    for (int row = rows - 1; row >= 0; row--) {
                        y = fillRowPart(GameCanvas.graphics, seat, y, row != rows - 1 ? perRow : count - row * perRow,
                                centerX, rowY, cardGap, true, false, false, 0);
                        rowY += lineStep;
                    }

                }
                break;
            }

            case 20: // '\024'
                if (GameCanvas.prevKey != 268435455) {
                    changeState(8);
                }

                break;

            case 50:
                drawHud2(GameCanvas.graphics);
                gameState.panel.drawBottom(GameCanvas.graphics);
                switch (GameCanvas.prevKey) {
                    case -7:
                        changeState(18);
                        break;
                    default:
                        break;
                }
                break;

            case 18:
                drawHud2(GameCanvas.graphics);
                drawMenu(GameCanvas.graphics);

                SoftKeys.drawTimer(GameCanvas.graphics, 15);

                break;

            case 6: // '\006'
                drawHud2(GameCanvas.graphics);
                drawHand(GameCanvas.graphics, bonusRoll, false);
                drawSplitRows(GameCanvas.graphics);

                bonusRoll++;
                if (bonusRoll > board.totalCards) {
                    changeState(7);
                }
                break;

            case 27:
                drawHud2(GameCanvas.graphics);
                gameState.panel.drawFrame(GameCanvas.graphics, false);
                switch (GameCanvas.prevKey) {
                    case -7:
                    case -6:
                        gameState.clearInput();
                        changeState(18);
                        break;
                    default:
                        break;
                }
                break;

            case 13:
                drawHud2(GameCanvas.graphics);
                drawStatusPanel(GameCanvas.graphics);
                break;

            case 40:
                drawHud2(GameCanvas.graphics);
                if (playerWon) {
                    if (!SoftKeys.animateImage(GameCanvas.graphics, Assets.buttons.get(29), 160, 150, 3)) {
                        break;
                    }
                    GameCanvas.graphics.drawImage(Assets.buttons.get(28), 160, 134, 33);
                    drawBits(GameCanvas.graphics, 160, 134, revealFrame / 2);
                } else {
                    if (!SoftKeys.animateImage(GameCanvas.graphics, Assets.buttons.get(23), 160, 150, 3)) {
                        break;
                    }
                    GameCanvas.graphics.drawImage(Assets.buttons.get(22), 160, 150, 3);
                    drawStars(GameCanvas.graphics, 104, 183, revealFrame / 2);
                    drawStars(GameCanvas.graphics, 160, 148, revealFrame / 2 + 1);
                    drawStars(GameCanvas.graphics, 220, 171, revealFrame / 2 + 2);
                }
                revealFrame++;
                if (revealFrame > 25) {
                    if (revealFrame == 26) {
                        if (!SoftKeys.isVip) {
                            if (!playerWon) {
                                MessageBox.showYesNo("不要灰心，请别忘记您还可以使用道具和技能哦，请再次尝试一下吧！",
                                        "确定", "");
                                frameCount = 210;
                            }
                        } else if (cursor > 0 && gameState.gameMode == 1) {
                            gameState.ranking.submit(cursor);
                            System.out.println("提示上传积分！");
                        }
                    }
                    SoftKeys.setLeftText("继续");
                    SoftKeys.setRightText("退出");
                    if (!MessageBox.isActive()) {
                        if (MessageBox.isCancelled()) {
                            MessageBox.reset();
                            if (frameCount != 200 && frameCount != 201 && frameCount != 203) {
                                if (frameCount == 202) {
                                    MessageBox.reset();
                                    frameCount = 0;
                                    SoftKeys.gotoScreen(SoftKeys.nextScreen);
                                } else if (frameCount == 204) {
                                    RankScreen.tick = MessageBox.selected;
                                    if (RankScreen.tick == 0) {
                                        MessageBox.showYesNo("发送中，请稍后。", "", "");
                                        frameCount = 206;
                                    } else if (RankScreen.tick == 1) {
                                        MessageBox.showYesNo("Q币支付：支付失败。", "", "返回");
                                        frameCount = 205;
                                    }
                                    gameState.close();
                                }
                            } else {
                                MessageBox.showChoice("", dialogButtons, "确定", "返回");
                                frameCount = 204;
                            }
                        } else if (MessageBox.isConfirmed()) {
                            MessageBox.reset();
                            if (frameCount != 205 && frameCount != 203 && frameCount != 204) {
                                frameCount = 0;
                            } else {
                                gameState.reopen();
                            }
                        }
                        if (!MessageBox.isActive()) {
                            switch (GameCanvas.prevKey) {
                                case -7:
                                    if (gameState.gameMode != 0 && gameState.gameMode != 2) {
                                        if (gameState.gameMode == 1) {
                                            resetRound();
                                            saveDeck();
                                            clearRound();
                                            ready = false;
                                            dealtCount = 0;
                                            paused2 = false;
                                            changeState(30);
                                        }
                                        break;
                                    }
                                    leaveGame();
                                    SoftKeys.setPhase(20);
                                    break;
                                case -6:
                                case -5:
                                case 53:
                                    if (gameState.gameMode == 1) {
                                        if (SoftKeys.isVip && mode < LevelTable.costs[dealerIndex]) {
                                            MessageBox.showYesNo("元宝不足？一次性购买10000元宝。只需2元，需发送1条短信，2元/条（不含通信费），或支付2Q币。",
                                                    "确定", "取消");
                                            frameCount = 200;
                                            SoftKeys.dialogType = 2;
                                            break;
                                        }
                                        resetRound();
                                        saveDeck();
                                        clearRound();
                                        ready = false;
                                        dealtCount = 0;
                                        paused2 = false;
                                        changeState(4);
                                        break;
                                    }
                                    if (gameState.gameMode == 0) {
                                        resetRound();
                                        prepareNextLevel();
                                        SoftKeys.gotoScreen(levelScreen(dealerIndex));
                                        break;
                                    }
                                    changeState(4);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                break;

            case 42:
                drawHud2(GameCanvas.graphics);
                drawSplitRows(GameCanvas.graphics);
                updateCursor(GameCanvas.graphics);
                drawAllSlotRows(GameCanvas.graphics);
                if (discardCount == 0) {
                    if (SoftKeys.animateCentered(GameCanvas.graphics, Assets.buttons.get(0), 3)) {
                        left++;
                        if (left >= 8) {
                            SoftKeys.effectFrame = 0;
                            int frame;
                            if ((frame = (left - 8) / 2) > 1) {
                                frame = 1;
                            }
                            GameCanvas.graphics.drawImage(Assets.buttons.get(frame + 8), 160, 102, 3);
                        }
                        if (left > 10) {
                            discardCount = 1;
                            left = 0;
                        }
                    }
                    break;
                }
                if (discardCount == 1) {
                    drawBits(GameCanvas.graphics, 160, 110, left / 2 + 1);
                    left++;
                    if (left >= 15) {
                        discardCount = 2;
                        left = 0;
                        cardDeck.setText("恭喜您鸿运当头，得到系统奖励的|100元宝|。");
                        cardDeck.layout(230, GameCanvas.lineHeight << 2);
                    }
                    break;
                }
                if (discardCount == 2) {
                    int boxHeight = (cardDeck.lineCount + 1) * GameCanvas.lineHeight + 35;
                    int boxY = 120 - boxHeight / 2;
                    drawPanel(GameCanvas.graphics, 30, boxY, 260, boxHeight);
                    GameCanvas.graphics.setColor(255);
                    GameCanvas.graphics.drawString("天降大奖", 160, boxY + 13, 17);
                    int textTop = boxY + (GameCanvas.lineHeight + 15);
                    cardDeck.draw(160, textTop, null, 0, 17);
                    switch (GameCanvas.prevKey) {
                        case -6:
                        case -5:
                        case 53:
                            mode += 100;
                            saveCounters();
                            GameCanvas.saveRecord();
                            changeState(11);
                            break;
                        default:
                            break;
                    }
                }
                break;

            default:
                break;
        }
        onLeave();
    }
}
