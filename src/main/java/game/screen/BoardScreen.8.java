package game.screen;

import cards.view.CardPainter;
import engine.core.gfx.ImageUtil;
import engine.core.ui.ConfirmDialog;
import engine.core.ui.Keys;
import engine.core.ui.Panel;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardScreen {
    public static boolean[] flags = new boolean[6];
    private boolean hideBottom;
    private boolean directWin;
    private int directWinLevels;
    private int[][] trickCards;
    public int gold = 0;
    private int pointsChange;
    public int points;
    private Actor[] actors;
    private Avatar[] avatars;
    private byte[] data;
    private int tick;
    private int step;
    private int phase;
    private boolean busy;
    private int state;
    private int nextState = -1;
    private int lastState = -1;
    private boolean resetState = true;
    private GameCanvas canvas;
    private Panel panel = new Panel();
    private int blink;
    public static int tickCount;
    private static int theme;
    private int pauseSource;
    private int menuIndex;
    private int arrowFrame;
    private int baseScore;
    private int bottomBonus;
    private boolean won;
    private boolean reachedTop;
    private int bgX;
    private int bgY;
    private int sceneOffset;
    private boolean iconFlash;
    private int flashFrame;
    private int flashTarget;
    private CardPainter cardPainter;
    private CardGame game;
    private int trickWinner;
    private int revealFrame;
    private int resultFrame;
    private int levelUp;
    private int trickPoints;
    private int collectFrame;
    private int roundStep;
    private int cycleScore;
    private int[] suitOrder;
    private int[] playedPositions;
    private int[] dealerMarks;
    private int[] sparkOffsets;

    // Draws up to count cards from a player's card bitmasks, starting at the packed
    // position start (low 4 bits: group, higher bits: bit index). Returns the packed
    // position of the last card drawn, or -16 when no cards were left.
    private int drawCards(Graphics graphics, int player, int start, int count, int x, int y, int spacing,
            boolean centered, boolean fromTable, boolean twoRows, int rowHeight) {
        int drawX = x;
        int drawY = y;
        if (CardGame.ruleSet == 1) {
            if (centered) {
                drawX -= count * spacing >> 1;
            }
            int drawn = 0;
            for (int suit = 4; suit >= 0; suit--) {
                if (suit <= (start & 0xf)) {
                    for (int bit = (suit == (start & 0xf) ? start >> 4 : suit == 4 ? 60 : 39) - 1; bit >= 0; bit--) {
                        long mask;
                        if (((mask = fromTable ? game.tableMask(player, suit) : game.handMask(player, suit)) >> bit
                                & 1L) > 0L) {
                            if (bit >= 0 && bit < 39) {
                                cardPainter.drawCard(graphics, drawX, drawY, suit == 4 ? game.trumpSuit : suit, bit / 3);
                            } else if (bit >= 57 && bit < 60) {
                                cardPainter.drawCard(graphics, drawX, drawY, 0, 13);
                            } else if (bit >= 54 && bit < 57) {
                                cardPainter.drawCard(graphics, drawX, drawY, 1, 13);
                            } else if (bit >= 51 && bit < 54) {
                                cardPainter.drawCard(graphics, drawX, drawY, game.trumpSuit, game.level - game.levelBase);
                            } else if (bit >= 39 && bit < 51) {
                                cardPainter.drawCard(graphics, drawX, drawY, (bit - 39) / 3, game.level - game.levelBase);
                            }
                            drawX += spacing;
                            if (++drawn >= count) {
                                return suit + (bit << 4);
                            }
                        }
                    }
                }
            }
            return -16;
        }
        if (centered) {
            drawX = x - (count * spacing >> 1);
        }
        int drawn = 0;
        for (int group = 0; group < 6; group++) {
            if (group >= (start & 0xf)) {
                int suit = suitOrder[group];
                // group 1 holds the trump suit; the trump suit is skipped at its usual place
                if (group == 1) {
                    if (game.trumpSuit == -1) {
                        continue;
                    }
                    suit = game.trumpSuit;
                } else if (suit == game.trumpSuit) {
                    continue;
                }
                for (int bit = (group == (start & 0xf) ? start >> 4 : 26) - 1; bit >= 0; bit--) {
                    long mask;
                    if (((mask = fromTable ? game.tableMask(player, suit) : game.handMask(player, suit)) >> bit
                            & 1L) > 0L) {
                        if (suit == 4) {
                            if (bit >= 10 && bit < 18) {
                                cardPainter.drawCard(graphics, drawX, drawY, (bit - 10) / 2, game.level - game.levelBase);
                            } else if (bit >= 0 && bit < 8) {
                                cardPainter.drawCard(graphics, drawX, drawY, bit / 2, 0);
                            } else if (bit >= 8 && bit < 10) {
                                cardPainter.drawCard(graphics, drawX, drawY, game.trumpSuit, 0);
                            } else if (bit >= 18 && bit < 20) {
                                cardPainter.drawCard(graphics, drawX, drawY, game.trumpSuit, game.level - game.levelBase);
                            } else if (bit >= 20 && bit < 22) {
                                cardPainter.drawCard(graphics, drawX, drawY, 1, 13);
                            } else if (bit >= 22 && bit < 24) {
                                cardPainter.drawCard(graphics, drawX, drawY, 0, 13);
                            }
                        } else {
                            cardPainter.drawCard(graphics, drawX, drawY, suit, bit >> 1);
                        }
                        drawX += spacing;
                        drawn++;
                        if (twoRows && drawn == count / 2) {
                            drawX = x;
                            drawY += rowHeight;
                        }
                        if (drawn >= count) {
                            return group + (bit << 4);
                        }
                    }
                }
            }
        }
        return -16;
    }

    private void drawPauseMenu(Graphics graphics) {
        int width = Math.min(150, 320);
        int height = Math.min(160, 240);
        drawFrame(graphics, 160 - width / 2, 120 - height / 2, width, height);
        for (int item = 0; item < 5; item++) {
            GameCanvas.drawRegion(Res.ui.load(19), 160, 61 + item * 25, 0, item * 19, 90, 19, 17);
        }
        drawArrow(graphics, 105 + arrowFrame, 61 + menuIndex * 25 + 1, 17, 1);
        drawArrow(graphics, 215 - arrowFrame, 61 + menuIndex * 25 + 1, 17, 0);
        arrowFrame++;
        arrowFrame %= 2;
        if (!ConfirmDialog.isOpen()) {
            if (ConfirmDialog.isConfirmed()) {
                ConfirmDialog.close();
                if (canvas.mode == 1) {
                    quitRanked();
                }
                releaseGame();
                GameCanvas.unload(20);
                GameCanvas.playMusic("cover");
            }
            if (ConfirmDialog.isOpen()) {
                return;
            }
            menu: switch (GameCanvas.mapKey(Keys.keyCode)) {
                case -7:
                    {
                        GameCanvas.playMusic(musicFor(theme));
                        if (pauseSource == 1) {
                            setState(9, false);
                            return;
                        }
                        setState(11, true);
                        break;
                    }
                case -6:
                case -5:
                case 53:
                    GameCanvas.playSound("press");
                    switch (menuIndex) {
                        case 0:
                            if (pauseSource == 1) {
                                setState(9, false);
                            } else {
                                setState(11, true);
                            }
                            GameCanvas.playMusic(musicFor(theme));
                            break menu;
                        case 1:
                            setState(27, true);
                            GameCanvas.playMusic(musicFor(theme));
                            break menu;
                        case 2:
                            setState(50, true);
                            break menu;
                        case 3:
                            ConfirmDialog.show("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", "\u662f", "\u5426");
                            break menu;
                        case 4:
                            canvas.menu.open(1);
                            break;
                        default:
                            break;
                    }
                    return;
                case -2:
                case 56:
                    menuIndex++;
                    if (menuIndex > 4) {
                        menuIndex = 0;
                        return;
                    }
                    break;
                case -1:
                case 50:
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = 4;
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private int rewardFor(int levels) {
        int abs;
        if ((abs = Math.abs(levels)) == 0) {
            abs = 1;
        }
        int reward = abs * 40;
        if (avatars[0].getItems()[2].isActive() && playerWon()) {
            reward <<= 1;
        }
        return reward;
    }

    private boolean playerWon() {
        if (directWin) {
            System.out.println("directWin");
            return true;
        }
        int lost;
        if (game.score >= 80) {
            lost = (game.dealer & 1) == 0 ? 1 : 0;
        } else {
            lost = (game.dealer & 1) == 0 ? 0 : 1;
        }
        if (lost == 0) {
            return true;
        }
        return false;
    }

    private void drawSettlement(Graphics graphics) {
        int textY = 20;
        drawFrame(graphics, 85, 20, 150, 200);
        Res.deck.load(0 + (hideBottom ? 0 : Math.max(0, revealFrame - 10)));
        textY += 13;
        if (revealFrame < 13 && !hideBottom || hideBottom) {
            for (int card = 0; card < 8; card++) {
                graphics.drawImage(Res.deck.current, 107 + card % 4 * 28 + 11, 33 + card / 4 * 35, 17);
            }
        }
        if (revealFrame == 13 && !hideBottom) {
            drawCards(graphics, 4, game.bottomStart, 8, 106, 33, 28, false, true, true, 35);
        }
        textY += 70;
        revealFrame++;
        if (revealFrame > 13) {
            revealFrame = 13;
            resultFrame++;
            if (resultFrame == 10) {
                int bonus = 0;
                if ((game.dealer & 1) != (trickWinner & 1)) {
                    bonus = game.countPoints(trickWinner, false, 2);
                }
                baseScore = game.score;
                bottomBonus = bonus;
                System.out.println(new StringBuffer().append("game.scores====").append(game.score).append("  tmpDipai====")
                        .append(bottomBonus).toString());
            }
            if (resultFrame > 10) {
                graphics.setColor(1446028);
                graphics.drawString(new StringBuffer().append("").append(baseScore).append(" + ").append(bottomBonus)
                        .append(" = ").append(baseScore + bottomBonus).toString(), 160, 103, 17);
                if (resultFrame == 11) {
                    game.score += bottomBonus;
                }
            }
        }
        if (canvas.mode == 1) {
            if (resultFrame > 20) {
                textY = 103 + Keys.lineSpacing;
                graphics.drawString(playerWon() ? "\u83b7\u5f97\u5956\u52b1" : "\u5931\u8d25\u6263\u9664", 160, textY, 17);
            }
            if (resultFrame == 30) {
                int levels;
                if (game.score < game.stepScore << 1) {
                    if (game.score == 0) {
                        levels = 3;
                    } else if (game.score < game.stepScore) {
                        levels = 2;
                    } else {
                        levels = 1;
                    }
                } else {
                    levels = -((game.score - (game.stepScore << 1)) / game.stepScore);
                }
                if ((game.dealer & 1) != 0) {
                    levels = -levels;
                }
                levelUp = levels;
                System.out.println(new StringBuffer().append("LevelUP====================").append(levelUp).toString());
                if (canvas.mode == 1) {
                    if (playerWon()) {
                        pointsChange = rewardFor(directWin ? directWinLevels : levelUp);
                        points += pointsChange;
                    } else {
                        pointsChange = rewardFor(levelUp);
                        points -= pointsChange;
                        if (points < 0) {
                            points = 0;
                        }
                    }
                    saveRecord();
                    Keys.clearKey();
                }
            }
            if (resultFrame > 30) {
                int lineY = textY + Keys.lineSpacing;
                graphics.setColor(16711680);
                graphics.drawString(pointsChange == 0 ? "\u65e0"
                        : new StringBuffer().append(pointsChange).append("\u79ef\u5206").toString(), 160, lineY, 17);
            }
        }
        if (resultFrame > (canvas.mode == 1 ? 31 : 21)) {
            Image hint;
            if ((hint = Res.ui.load(14)) != null) {
                int frameWidth = hint.getWidth() / 2;
                int height = hint.getHeight();
                ImageUtil.drawRegion(hint, 160, 207, blink / 2 * frameWidth, 0, frameWidth, height, 33);
                blink++;
                blink %= 4;
            }
            if (Keys.keyCode == 53 || Keys.keyCode == -5) {
                revealFrame = 0;
                resultFrame = 0;
                if (directWin) {
                    won = true;
                } else {
                    won = playerWon();
                }
                if (canvas.mode == 1 && won) {
                    int levels = directWin ? directWinLevels : levelUp;
                    System.out.println(new StringBuffer().append("game.zhuNum[0 & 0x1]=======").append(game.teamLevels[0])
                            .append("             temp==").append(levels).toString());
                    if (game.teamLevels[0] + levels > 12) {
                        reachedTop = true;
                    }
                    setState(41, true);
                    return;
                }
                setState(40, true);
            }
        }
    }

    private static void drawSpark(Graphics graphics, int x, int y, int frame) {
        int image = frame % 3;
        Res.fx.load(image + 2);
        graphics.drawImage(Res.fx.current, x + (image > 0 ? 1 : 0), y, 33);
    }

    private static void drawFirework(Graphics graphics, int x, int y, int frame) {
        if (frame <= 3) {
            graphics.drawImage(Res.fx.load(frame + 11), x, y - (frame == 3 ? 9 : 0), 33);
            return;
        }
        switch (frame) {
            case 4:
                {
                    Res.fx.load(15);
                    graphics.drawImage(Res.fx.current, x - 53, y - 71, 20);
                    graphics.drawImage(Res.fx.current, x - 37, y - 63, 20);
                    graphics.drawImage(Res.fx.current, x - 60, y - 30, 20);
                    graphics.drawImage(Res.fx.current, x + 39, y - 37, 20);
                    Res.fx.load(16);
                    graphics.drawImage(Res.fx.current, x - 78, y - 38, 20);
                    graphics.drawImage(Res.fx.current, x + 18, y - 42, 20);
                    graphics.drawImage(Res.fx.current, x + 33, y - 74, 20);
                    graphics.drawImage(Res.fx.current, x + 60, y - 53, 20);
                    return;
                }
            case 5:
                {
                    Res.fx.load(15);
                    graphics.drawImage(Res.fx.current, x - 66, y - 53, 20);
                    graphics.drawImage(Res.fx.current, x - 34, y - 68, 20);
                    graphics.drawImage(Res.fx.current, x - 60, y - 11, 20);
                    graphics.drawImage(Res.fx.current, x + 20, y - 12, 20);
                    Res.fx.load(16);
                    graphics.drawImage(Res.fx.current, x - 46, y - 27, 20);
                    graphics.drawImage(Res.fx.current, x + 14, y - 53, 20);
                    graphics.drawImage(Res.fx.current, x + 40, y - 28, 20);
                    graphics.drawImage(Res.fx.current, x + 48, y - 18, 20);
                    return;
                }
            case 6:
                {
                    Res.fx.load(15);
                    graphics.drawImage(Res.fx.current, x - 27, y - 35, 20);
                    graphics.drawImage(Res.fx.current, x - 73, y - 12, 20);
                    graphics.drawImage(Res.fx.current, x - 34, y + 14, 20);
                    graphics.drawImage(Res.fx.current, x + 41, y + 11, 20);
                    Res.fx.load(16);
                    graphics.drawImage(Res.fx.current, x - 34, y - 10, 20);
                    graphics.drawImage(Res.fx.current, x + 20, y - 1, 20);
                    graphics.drawImage(Res.fx.current, x + 32, y - 25, 20);
                    graphics.drawImage(Res.fx.current, x + 20, y + 26, 20);
                    return;
                }
            case 7:
                {
                    Res.fx.load(15);
                    graphics.drawImage(Res.fx.current, x - 22, y - 2, 20);
                    graphics.drawImage(Res.fx.current, x - 45, y + 11, 20);
                    graphics.drawImage(Res.fx.current, x + 44, y + 34, 20);
                    Res.fx.load(16);
                    graphics.drawImage(Res.fx.current, x - 21, y + 35, 20);
                    graphics.drawImage(Res.fx.current, x + 14, y - 2, 20);
                    graphics.drawImage(Res.fx.current, x + 8, y + 26, 20);
                    return;
                }
            case 8:
                {
                    Res.fx.load(15);
                    graphics.drawImage(Res.fx.current, x - 15, y + 19, 20);
                    graphics.drawImage(Res.fx.current, x + 14, y + 40, 20);
                    Res.fx.load(16);
                    graphics.drawImage(Res.fx.current, x - 37, y + 40, 20);
                    graphics.drawImage(Res.fx.current, x + 37, y + 33, 20);
                    return;
                }
            case 9:
                {
                    Res.fx.load(15);
                    graphics.drawImage(Res.fx.current, x - 28, y + 55, 20);
                    Res.fx.load(16);
                    graphics.drawImage(Res.fx.current, x + 8, y + 50, 20);
                    break;
                }
            default:
                break;
        }
    }

    // Moves the played cards towards the table centre, then collects the trick.
    private void drawTrickCollect(Graphics graphics) {
        drawTable(graphics);
        drawHands(graphics);
        if (collectFrame > 10) {
            if (3 - (collectFrame - 10) >= 0) {
                for (int player = 0; player < 4; player++) {
                    int offsetX = (160 - (playedPositions[player] & 0xffff)) * (collectFrame - 10) / 3;
                    drawPlayedCard(player, graphics, offsetX, (101 - (playedPositions[player] >> 16)) * (collectFrame - 10) / 3);
                }
            }
        } else {
            drawPlayedCards(graphics);
        }
        if (collectFrame > 13) {
            int sparkX = 160 + 130 * (collectFrame - 10 - 3) / 10;
            int sparkY = 101 + -81 * (collectFrame - 10 - 3) / 10;
            int frame = collectFrame % 3;
            Res.ui.load(frame + 43);
            graphics.drawImage(Res.ui.current, sparkOffsets[frame << 1] + sparkX, sparkOffsets[(frame << 1) + 1] + sparkY, 3);
        }
        collectFrame++;
        if (collectFrame > 13 + (trickPoints == 0 ? 0 : 10)) {
            game.collectTrick(trickWinner, true);
            if (game.cardsLeft[trickWinner] <= 0) {
                roundStep = 0;
                if ((trickWinner & 1) == (game.dealer & 1)) {
                    setState(16, true);
                } else {
                    scheduleState(0, 16);
                }
                if (GameCanvas.debugMode) {
                    game.countPoints(trickWinner, false, 1);
                    game.countPoints(trickWinner, false, 0);
                    game.countPoints(trickWinner, false, 3);
                    if ((trickWinner & 1) == (game.dealer & 1)) {
                        if (trickPoints != 0 && trickPoints != 10) {
                            return;
                        }
                    } else if (trickPoints != 0 && trickPoints != 5 && trickPoints >= 10 && trickPoints < 20) {}
                }
                return;
            }
            trickCards = game.trickCards;
            for (int player = 0; player < 4; player++) {
                game.clearPlayed(player);
            }
            setState(11, true);
        }
    }

    private void drawTable(Graphics graphics) {
        fillBackground(graphics, 11777265);
        graphics.drawImage(Res.scene.load(0 + theme), bgX, bgY, 20);
        avatars[2].drawFront(160 + sceneOffset, 110, (byte) 1);
        avatars[1].drawBack(320 + sceneOffset, 177, (byte) 2);
        avatars[3].drawBack(-7 + sceneOffset, 177, (byte) 0);
        graphics.drawImage(Res.scene.load(12 + theme), 0, 240, 36);
        avatars[1].drawFront(320 + sceneOffset, 177, (byte) 2);
        avatars[3].drawFront(-7 + sceneOffset, 177, (byte) 0);
        if (state != 5 && state != 7 && state != 18 && state != 27 && state != 50 && game.dealer != -1) {
            Image mark = Res.ui.load(59);
            graphics.drawImage(mark, dealerMarks[game.dealer << 1], dealerMarks[(game.dealer << 1) + 1], 20);
        }
        if (canvas.mode == 1) {
            graphics.drawImage(Res.ui.load(25), 4, 3, 20);
            drawNumber(graphics, Res.ui.load(30), 7, gold, 36, 3, 20);
            graphics.drawImage(Res.ui.load(26), 1, 20, 20);
            drawNumber(graphics, Res.ui.load(30), 7, points, 36, 20, 20);
        }
        graphics.drawImage(Res.ui.load(56), 290, 1, 17);
        cardPainter.drawSuit(game.trumpSuit, 273, 8);
        cardPainter.drawRank(game.level - game.levelBase, 301, 6, game.trumpSuit);
        if (iconFlash) {
            int flashX = 0;
            int flashY = 0;
            switch (flashTarget) {
                case 0:
                    flashX = 276;
                    flashY = 11;
                    break;
                case 1:
                    flashX = 304;
                    flashY = 10;
                    break;
                case 2:
                    flashX = 290;
                    flashY = 27;
                    break;
                default:
                    break;
            }
            int frame = GameCanvas.frameSeq[flashFrame % 4];
            graphics.drawImage(Res.ui.load(frame + 53), flashX, flashY, 3);
            flashFrame++;
            if (flashFrame > 7) {
                flashFrame = 0;
                iconFlash = false;
            }
        }
        drawNumber(graphics, Res.ui.load(29), 5, game.score, 290, 23, 17);
    }

    private void flashIcon(int flashTarget) {
        this.flashTarget = flashTarget;
        iconFlash = true;
        flashFrame = 0;
    }

    // Moves the deal to the next team and raises the winning team's level.
    private void advanceLevel() {
        game.trumpSuit = -1;
        if (directWin) {
            if ((game.dealer & 1) == 0) {
                game.teamLevels[game.dealer & 1]++;
                game.dealer += 2;
                game.dealer %= 4;
            } else {
                game.dealer++;
                game.dealer %= 4;
            }
        } else if (game.score >= game.stepScore << 1) {
            game.dealer++;
            game.dealer %= 4;
            game.teamLevels[game.dealer & 1] += (game.score - (game.stepScore << 1)) / game.stepScore;
            int gained;
            if ((gained = (game.score - (game.stepScore << 1)) / game.stepScore) > 3) {}
        } else {
            game.dealer += 2;
            game.dealer %= 4;
            if (game.score >= game.stepScore) {
                game.teamLevels[game.dealer & 1]++;
            } else if (game.score > 0) {
                game.teamLevels[game.dealer & 1] += 2;
            } else {
                game.teamLevels[game.dealer & 1] += 3;
            }
        }
        if (game.teamLevels[game.dealer & 1] > 12) {
            switch (canvas.mode) {
                case 1:
                    while (game.teamLevels[game.dealer & 1] > 12) {
                        cycleScore += (game.dealer & 1) == 0 ? 1 : -1;
                        game.teamLevels[game.dealer & 1] -= 13;
                        game.teamLevels[game.dealer & 1]++;
                    }
                    break;
                default:
                    break;
            }
        }
        game.level = game.teamLevels[game.dealer & 1] + game.levelBase;
        game.score = 0;
    }
}
