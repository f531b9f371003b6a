package game.screen;

import app.audio.GameCanvas;
import app.audio.MessageBox;
import app.audio.TextPager;
import javax.microedition.lcdui.Graphics;

public final class BoardScreen {
    private int state;
    private int lastWinner;
    private TextPager cardDeck = new TextPager();
    public static boolean[] flags = new boolean[6];
    private int firstVisibleRow;
    public int cursor;
    private int returnState;
    private String[] dialogButtons;
    private boolean busy;
    private boolean paused;

    private int timer;
    private MainScreen gameState;
    private boolean paused2;
    private int energy;
    private int frameCounter;
    public static int frameCount;
    private int tabIndex;
    private int hoveredRow;
    public boolean[] enabledRows = {true, true, true, true, true};

    public SkillGroup[] cardSlots;

    private int animStep;  // 自动切换动画
    private boolean ready;
    private byte[] rawData;

    private int blinkPhase;
    private static int dealerIndex;
    private int lastMapIndex;
    private SkillGroup[] activePlayers;

    private int maxSlots = 6;
    private int bobPhase;
    private int groupIndex;
    public int mode = 0;

    public final void update() {
        switch (this.state) {

            case 29: {  // 角色选择
                Graphics g = GameCanvas.graphics;
                clearScreen(g, 0);
                MainScreen.drawBackdrop(g, false);
                g.drawImage(GameAssets.backgroundSheet.getImage(4), 0, 240,
                        Graphics.LEFT | Graphics.BOTTOM);
                drawScore(g);
                g.drawImage(GameAssets.chooseSheet.getImage(12), 205, 180,
                        Graphics.BOTTOM | Graphics.HCENTER);
                g.setColor(0xFFFFFF);
                int offset = 95;
                g.setClip(0, 20, 320, 175);
                for (int i = 0; i < 5; i++) {
                    offset = 60;
                    this.cardSlots[(this.maxSlots + i) % 8].draw(g, 25,
                            (i - 2) * offset + 108 + this.animStep
                                    + (i == 2 ? this.bobPhase : 0), 3, i != 2);
                    if (i == 2 && !this.cardSlots[(this.maxSlots + i) % 8].isUnlocked()) {
                        g.drawImage(GameAssets.chooseSheet.getImage(2), 62, 120,
                                Graphics.BOTTOM | Graphics.HCENTER);
                    }
                }

                this.bobPhase++;
                this.bobPhase %= 3;

                g.setClip(0, 0, 320, 240);
                g.drawRegion(GameAssets.chooseSheet.getImage(0), 0, 0, 11, 10, 6,
                        25, 8 + (this.busy ? 1 : 5), Graphics.TOP | Graphics.HCENTER);
                g.drawRegion(GameAssets.chooseSheet.getImage(0), 0, 0, 11, 10, 5,
                        25, 210 - (this.paused ? 1 : 5), Graphics.BOTTOM | Graphics.HCENTER);

                for (int j = 0; j < 4; j++) {
                    this.activePlayers[j].drawSeat(g, j == 0 || j == 2 ?
                            210 :
                            (j == 1 ? 319 : 80),
                            (j == 0 ?
                                    200 :
                                    (j == 1 || j == 3 ? 150 : 80)) +
                            15, j == 0 || j == 2 ? 33 : (j == 1 ? 40 : 36), (
                            j == 0 ?
                                    (byte) 3 :
                                    (j == 1 ?
                                            (byte) 2 :
                                            (j == 2 ? (byte) 1 : (byte) 0))));
                    MainScreen.drawRegion(GameAssets.chooseSheet.getImage(1),
                            j == 0 || j == 2 ?
                                    210 :
                                    (j == 3 ? 113 : 287),
                            j == 0 ?
                                    200 :
                                    (j == 1 || j == 3 ? 150 : 80),
                            j == this.blinkPhase ?
                                    GameAssets.chooseSheet.image.getWidth() / 2 :
                                    0,
                            0, GameAssets.chooseSheet.image.getWidth() / 2, 24,
                            17);
                    MainScreen.drawRegion(GameAssets.chooseSheet.getImage(13),
                            j == 0 || j == 2 ?
                                    210 :
                                    (j == 3 ? 113 : 287),
                            (j == 0 ?
                                    200 :
                                    (j == 1 || j == 3 ? 150 : 80)) +
                            4, 0, j << 4, 45, 16, 17);
                }

                if (this.busy) {
                    this.animStep -= 15;
                    if (this.animStep <= -offset) {
                        this.animStep = 0;
                        this.busy = false;
                        this.maxSlots++;
                        if (this.maxSlots > 7) {
                            this.maxSlots = 0;
                        }
                    }
                }

                if (this.paused) {
                    this.animStep += 15;
                    if (this.animStep >= offset) {
                        this.animStep = 0;
                        this.paused = false;
                        this.maxSlots--;
                        if (this.maxSlots < 0) {
                            this.maxSlots = 7;
                        }
                    }
                }
                MainScreen
                        .setLeftSoftKey(this.gameState.playMode ==
                                1 ? "确定" : "开局");
                MainScreen.setRightSoftKey("返回");
                if (!this.busy && !this.paused) {
                    if (!MessageBox.isActive()) {
                        if (MessageBox.isCancelled()) {
                            MessageBox.reset();
                            this.setState(33, true);
                            this.returnState = 29;
                            this.energy = 0;
                        }
                        if (!MessageBox.isActive()) {
                            switch (MainScreen.translateKey(
                                    GameCanvas.prevKey)) {
                                case -7:// 右软键
                                    if (this.gameState.playMode == 1) {
                                        this.setState(30, true);
                                        for (int i = 0;
                                             i < this.activePlayers.length;
                                             i++) {
                                            this.activePlayers[i] =
                                                    this.cardSlots[this.rawData[i]];
                                        }
                                    } else {
                                        MainScreen.changeScreen(20);
                                    }
                                    return;
                                case -6:// 左软键
                                    if (this.gameState.playMode == 1) {
                                        this.setState(30, true);
                                        this.savePlayers();
                                        GameCanvas.saveRecord();
                                    } else {
                                        this.setState(4, true);
                                    }
                                    return;
                                case -3:// 左键
                                case 52:// 4
                                    this.blinkPhase--;
                                    if (this.blinkPhase < 0) {
                                        this.blinkPhase = 3;
                                    }
                                    new StringBuffer().
                                            append("roleIndex = ").
                                            append(this.blinkPhase).toString();
                                    return;
                                case -4:// 右键
                                case 54:// 6
                                    this.blinkPhase++;
                                    if (this.blinkPhase > 3) {
                                        this.blinkPhase = 0;
                                    }
                                    new StringBuffer().
                                            append("roleIndex = ").
                                            append(this.blinkPhase).toString();
                                    return;
                                case -5:// 中键
                                case 53:// 5
                                    boolean card = this.cardSlots[(this.
                                            maxSlots + 2) % 8].isUnlocked();
                                    if (this.blinkPhase == 0 && !card) {
                                        if (this.gameState.playMode == 0) {
                                            MessageBox.showMessage(
                                                    "该角色尚未开启，不能作为本家使用。",
                                                    20);
                                        } else {
                                            MessageBox.showMessage(
                                                    "该角色尚未开启，不能作为本家使用。",
                                                    20);
                                            this.groupIndex = (this.
                                                    maxSlots + 2) % 8;
                                        }
                                    } else {
                                        byte h = this.cardSlots[(this.
                                                maxSlots + 2) % 8].getId();
                                        int i2;
                                        for (i2 = 0;
                                             i2 < this.activePlayers.
                                                     length &&
                                                     this.activePlayers[i2].getId() !=
                                                             h; i2++) {
                                        }
                                        if (i2 == 0 &&
                                                !this.activePlayers[this.
                                                        blinkPhase].isUnlocked()) {
                                            MessageBox.showMessage("本家已选择此角色。",
                                                    20);
                                        } else {
                                            // 若已在其他位置，则与当前位置交换
                                            if (i2 != this.activePlayers.length)
                                                this.activePlayers[i2] =
                                                        this.activePlayers[this.blinkPhase];
                                            this.activePlayers[this.blinkPhase]
                                                    = this.cardSlots[(this.
                                                    maxSlots + 2) % 8];
                                            this.blinkPhase++;
                                            if (this.blinkPhase > 3) {
                                                this.blinkPhase = 0;
                                            }
                                        }
                                    }
                                    return;
                                case -2:// 下键
                                case 56:// 8键
                                    this.paused = true;
                                    return;
                                case -1:// 上键
                                case 50:// 2键
                                    this.busy = true;
                                    return;
                            }
                            return;
                        }
                    }
                }

            }
            break;
            case 30: {// 大厅
                Graphics g = GameCanvas.graphics;
                clearScreen(g, 0);
                g.drawImage(GameAssets.mapSheet.getImage(0), 0, 0,
                        Graphics.LEFT | Graphics.TOP);
                drawScore(g);
                drawPanel(g, 95, 100, 130, 46);
                GameCanvas.drawClipped(GameAssets.mapSheet.getImage(8), 115, 113, 0,
                        this.tabIndex * 19, 90, 19);
                int iconX = 0;
                int iconY = 0;
                int iconIdx = 0;
                switch (this.tabIndex) {
                    case 0:
                        iconX = 125;
                        iconY = 0;
                        iconIdx = 3;
                        break;
                    case 1:
                        iconX = 17;
                        iconY = 65;
                        iconIdx = 4;
                        break;
                    case 2:
                        iconX = 121;
                        iconY = 140;
                        iconIdx = 6;
                        break;
                    case 3:
                        iconX = 227;
                        iconY = 70;
                        iconIdx = 5;
                        break;
                }

                if (this.frameCounter < 3) {
                    g.drawImage(GameAssets.mapSheet.getImage(iconIdx), iconX,
                            iconY, Graphics.LEFT | Graphics.TOP);
                }

                this.frameCounter++;
                this.frameCounter %= 6;

                MainScreen.setLeftSoftKey("确定");
                MainScreen.setRightSoftKey("返回");

                if (!MessageBox.isActive()) {
                    if (this.enabledRows[1]) {
                        MessageBox.showMessage(
                                "您当前所在是“对战广场”，共分为四个级别的场地供您挑战。", -1);
                        this.enabledRows[1] = false;
                    }

                    switch (MainScreen.translateKey(GameCanvas.prevKey)) {
                        case -7:
                            MainScreen.changeScreen(20);
                            MainScreen.openScreen("cover");
                            return;
                        case -6:
                        case -5:
                        case 53:
                            switch (this.tabIndex) {
                                case 0:
                                    this.setState(31, true);
                                    break;
                                case 1:
                                    this.returnState = 30;
                                    this.setState(33, true);
                                    break;
                                case 2:
                                    this.firstVisibleRow = 30;
                                    this.setState(32, true);
                                    this.hoveredRow = -1;
                                    break;
                                case 3:
                                    this.setState(29, true);
                                    break;
                            }
                            return;
                        case -3:
                        case 52:
                            this.tabIndex = 1;// 升级中心
                            if (this.enabledRows[2]) {
                                MessageBox.showMessage(
                                        "此处为“升级中心”，可以通过元宝开启角色和开启技能。", -1);
                                this.enabledRows[2] = false;
                            }
                            break;
                        case -4:
                        case 54:
                            this.tabIndex = 3;// 明星休息室
                            if (this.enabledRows[4]) {
                                MessageBox.showMessage(
                                        "此处为“明星休息室”，可以更换角色选择。", -1);
                                this.enabledRows[4] = false;
                            }
                            break;
                        case -2:
                        case 56:
                            this.tabIndex = 2;// 交易大厅
                            if (this.enabledRows[3]) {
                                MessageBox.showMessage(
                                        "此处为“交易大厅”，可以通过元宝购买相关道具在游戏中使用。",
                                        -1);
                                this.enabledRows[3] = false;
                            }
                            break;
                        case -1:
                        case 50:
                            this.tabIndex = 0;// 对战广场
                            break;
                    }
                    return;
                }
            }
            break;
            case 31: {//房间
                Graphics g = GameCanvas.graphics;
                clearScreen(g, 0);
                g.drawImage(GameAssets.mapSheet.getImage(0), 0, 0,
                        Graphics.LEFT | Graphics.TOP);
                drawScore(g);
                drawPanel(g, 93, 45, 135, 120);
                g.drawImage(GameAssets.mapSheet.getImage(7), 160, 63,
                        Graphics.TOP | Graphics.HCENTER);
                drawIcon(g, 120 + this.lastWinner / 2 % 2, 66 + dealerIndex * 21, 17, 1);
                drawIcon(g, 200 - this.lastWinner / 2 % 2, 66 + dealerIndex * 21, 17, 0);
                int roomCount = GameAssets.roomNames.length;

                if (this.lastMapIndex != dealerIndex) {
                    this.lastMapIndex = dealerIndex;
                    this.cardDeck.setText(GameAssets.roomDescriptions[dealerIndex]);
                    this.cardDeck.layout(320, GameCanvas.lineHeight * 10);
                }

                int scrollPos = 240 - GameCanvas.lineHeight * 3 + 5 - this.lastWinner
                        + (GameCanvas.lineHeight << 1);
                forwardDraw(0, 240 - GameCanvas.lineHeight * 3, 320, GameCanvas.lineHeight << 1, 0xffFFFF, 70);
                g.setClip(0, 240 - GameCanvas.lineHeight * 3, 320, GameCanvas.lineHeight << 1);
                this.cardDeck.paint(0, scrollPos, null, 0, 20);
                g.setClip(0, 0, 320, 240);
                this.lastWinner++;

                if (this.lastWinner > GameCanvas.lineHeight * (3 + this.cardDeck.lineCount)) {
                    this.lastWinner = 0;
                }

                MainScreen.setLeftSoftKey("确定");
                MainScreen.setRightSoftKey("返回");
                if (!MessageBox.isActive()) {
                    if (MessageBox.isCancelled()) {
                        MessageBox.reset();
                        if (frameCount == 200 || frameCount == 201 || frameCount == 203) {
                            MessageBox.showMenu("", this.dialogButtons, "确定", "返回");
                            frameCount = 204;
                        } else if (frameCount == 202) {
                            MessageBox.reset();
                            frameCount = 0;
                            MainScreen.openScreen(MainScreen.returnScreen);
                        } else if (frameCount == 204) {
                            RankScreen.tick = MessageBox.selected;
                            if (RankScreen.tick == 0) {
                                MessageBox.showYesNo("发送中，请稍后。", "", "");
                                frameCount = 206;
                            } else if (RankScreen.tick == 1) {
                                MessageBox.showYesNo("Q币支付：支付失败。", "", "返回");
                                frameCount = 205;
                            }
                            this.gameState.onPayCheck();
                        }
                    } else if (MessageBox.isConfirmed()) {
                        MessageBox.reset();
                        if (frameCount == 205 || frameCount == 203 || frameCount == 204) {
                            this.gameState.showBuyDialog();
                        } else {
                            frameCount = 0;
                        }
                    }

                    if (!MessageBox.isActive()) {
                        switch (MainScreen.translateKey(GameCanvas.prevKey)) {
                            case -7:
                                this.setState(30, true);
                                return;
                            case -6:
                            case -5:
                            case 53:
                                GameAssets.mapSheet.release();
                                this.setState(2, true);
                                return;
                            case -3:
                            case -1:
                            case 50:
                            case 52:
                                this.lastWinner = 0;
                                dealerIndex--;
                                if (dealerIndex < 0) {
                                    dealerIndex = roomCount - 1;
                                }
                                this.gameState.flAni = 286;
                                return;
                            case -4:
                            case -2:
                            case 54:
                            case 56:
                                this.lastWinner = 0;
                                dealerIndex++;
                                if (dealerIndex > roomCount - 1) {
                                    dealerIndex = 0;
                                }
                                this.gameState.flAni = 286;
                                return;
                        }
                    }
                }


            }
            break;
            default: {
                updateAndDraw();
            }
            break;
        }
    }

    public final void onLeave() {
    }
}
