/*
 * Runs the game's top-level screen flow as a state machine kept in static fields. A state change
 * is only recorded by setPendingState; applyPendingState commits it, releases image caches for the
 * state being left and sets up the new one. paint then dispatches each frame on currentState
 * (title, board, key test, menu, link page) and draws the rank sub-screen, splash and MessageBox
 * over the result. Static helpers manage one looping background player and one effect player, and
 * draw outlined, clipped and tiled graphics on a 320x240 screen. Settings, unlock flags and
 * purchase rewards are written to GameCanvas save bits and persisted with saveRecord.
 */
package game.screen;

import app.audio.AudioPlayer;
import app.audio.GameCanvas;
import app.audio.MessageBox;
import app.bin.BinFile;
import app.forum.Bootstrap;
import app.forum.SendCallback;
import app.forum.SmsJob;
import app.frame.Frame;
import app.render.FrameLayout;
import app.core.draw.SpriteDraw;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Passed as the callback target to Bootstrap and RankScreen in applyPendingState. Much of its
 * state is static and shared by every caller.
 */
public final class MainScreen implements SendCallback, GameListener {
    private SplashScreen splashScreen;
    /**
     * Created in load step 0 of onLoadProgress and null before that. Load steps 1 and 7, board
     * state 6 and the purchase rewards all dereference it.
     */
    BoardScreen gameState;
    MainMenu mainMenu = new MainMenu(this);
    private static BinFile moreGameCache;
    /**
     * Holds -1 from construction until the first pending state is applied, so paint matches no
     * state before then.
     */
    public static int currentState;
    /**
     * Holds -1 when no change is waiting. Only the last value set before the next
     * applyPendingState takes effect.
     */
    private static int pendingState = -1;
    public static int previousState = -1;
    /**
     * On the title screen this cycles 0..7, and the prompt shows while it is below 4.
     */
    public static int blinkCounter = 0;
    public static int animCounter = 0;
    public static int[] frameSequence = {0, 1, 2, 1};
    /**
     * Holds the track name saved by suspendLoop. resumeLoop, onSent and onResume replay it.
     */
    public static String curLoopSound = "";
    public static String soundName = "";
    /**
     * Bounce physics state advanced by drawBounce. bounceY is an absolute screen y that starts at
     * 0 after resetBounce.
     */
    private static int bounceVelY;
    private static int bounceGravity = 6;
    private static int bounceY;
    /**
     * Sway-and-drop state set up by initSlide and advanced by drawSlide. slideDir is the
     * horizontal step in pixels per frame.
     */
    private static int slideX;
    private static int slideY;
    private static int slideTargetY;
    private static int slideSpeed;
    public static int slideDir;
    private static int slideTimer;
    private static int slideCounter;
    private static boolean slideUp = false;
    /**
     * Holds one looping music player at a time. Starting a new track releases the old one first.
     */
    private static AudioPlayer bgmPlayer;
    private static String bgmName = "";
    /**
     * Holds one sound-effect player at a time. A new effect cuts off the previous one.
     */
    private static AudioPlayer effectPlayer;
    /**
     * When false, the next applyPendingState swaps the states but skips teardown and setup, then
     * sets the flag true again.
     */
    private static boolean runStateSetup = true;
    /**
     * Display names indexed by the bit positions of GameCanvas.heldKeys, in the same order as the
     * indices keyToIndex returns (0..18).
     */
    private String[] keyNames = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "#", "s1", "s2", "s3", "\u5de6", "\u53f3", "\u4e0a", "\u4e0b"};
    public static FrameLayout[] recolorTables = new FrameLayout[]{new FrameLayout(new int[]{10812, 4892}, new int[]{4194424, 1900854}), new FrameLayout(new int[]{10812, 4892}, new int[]{7209472, 2098176}), new FrameLayout(new int[]{10812, 4892}, new int[]{5719296, 2233344}), new FrameLayout(new int[]{10812, 4892}, new int[]{10812, 4892}), new FrameLayout(0)};
    private Image moreGameImage;
    private boolean loaded = false;
    /**
     * Insets from the screen edges used by drawBottomLeft and drawBottomRight.
     */
    private static int marginX = 4;
    private static int marginY = 2;
    /**
     * Four parallel arrays, one entry per cloud, filled by initClouds and updated every frame by
     * drawClouds.
     */
    private int[] cloudKinds;
    private int[] cloudX;
    private int[] cloudY;
    private int[] cloudSpeed;
    /**
     * Upper bound for a cloud's random y when it spawns or respawns.
     */
    private int cloudMaxY = 150;
    private int scrollOffset = 0;
    public int mode = 0;
    public static boolean musicOn = true;
    public static boolean soundEnabled = true;
    public static boolean skillReminderEnabled = true;
    /**
     * Scroll position shared by the marquee in drawButton and the ticker in paintMoreGame. Both
     * wrap it back to 320.
     */
    public int titleScrollX = 286;
    /**
     * Shared 30x30 tile drawn by drawTiles. It starts as an opaque black placeholder and is
     * replaced by a translucent RGB image.
     */
    private static Image tileImage = null;
    /**
     * Pixel buffer for the tile, 30 * 30 = 900 ARGB ints.
     */
    private static int[] pixels = null;
    private static int tileColor = 0;
    /**
     * Starts at 255 so that the check in the first drawTiles call fails and the translucent tile
     * gets built.
     */
    private static int tileAlpha = 255;
    /**
     * Created once, the first time menu state 20 is entered. onPayCheck calls into it.
     */
    private static SmsJob payHandler;
    public static boolean hasWin = false;
    public static boolean isActive = false;
    /**
     * Selects the purchase: 1 unlocks all modes and 2 adds currency. It controls both the dialog
     * text and the reward in onSent.
     */
    public static int payType = -1;
    private static int smsCount = 0;
    /**
     * Index 1..3 of the title shown on the more-games page. It wraps in both directions.
     */
    private int menuIndex = 1;
    /**
     * Outward offset of the two arrows, which bounces between 0 and 5.
     */
    private int arrowOffset = 0;
    private int arrowDir = 1;
    boolean isExitPage = false;
    private int frameCounter;
    /**
     * Three lines of description per title, read as menuTexts[menuIndex - 1][row].
     */
    private String[][] menuTexts = new String[][]{{"\u660e\u661f\u9762\u5bf9\u9762\u706b\u62fc", "\u6597\u5730\u4e3b\uff0c\u4e0a\u624b\u4e00", "\u8bd5\u4f60\u4e5f\u662f\u660e\u661f"}, {"\u5947\u5e7b\u738b\u56fd\u96c0\u7cbe\u7075", "\u5bfb\u627e\u771f\u6b63\u7684\u5929\u624d", "\u9ebb\u5c06\u7f8e\u5c11\u5973\uff01"}, {"\u53c2\u900f\u68cb\u76d8\u7384\u673a\uff0c", "\u4f53\u9a8c\u6700\u4e13\u4e1a\u8c61\u68cb", "\u5bf9\u5f08\uff01"}};
    /**
     * Edges of the frame around the preview image. They are computed once, when the trail is first
     * created.
     */
    private int boxLeft = 0;
    private int boxTop = 0;
    private int boxRight = 0;
    private int boxBottom = 0;
    /**
     * Sixteen x,y points of the moving glow. Entry 0 is the head and the last entry is the tail.
     */
    private int[][] trail;
    private int trailDx = 0;
    private int trailDy = 0;
    public RankScreen subScreen;

    static {
        // Calls stringWidth once when the class loads and does not keep the result.
        GameCanvas.font.stringWidth("\u6b63");
    }

    /**
     * Creates the shared pixel buffer and placeholder tile only when they are still null, so a
     * later instance reuses them. It also builds the splash screen that paint renders every frame.
     */
    public MainScreen(GameCanvas canvas) {
        new StringBuffer().append("\u54c6\u5566A\u68a62009\u5e74\u5ea6\u7535\u5f71\u540c\u540d\u624b\u6e38\u706b\u70ed\u4e0a\u5e02\uff0c\u83b7\u5f97\u6e38\u620f\u5b8c\u6574\u7248\uff0c\u53ea\u987b\u6fc0\u6d3b\u8d39\u7528").append(12).append("\u5143\uff0c\u4e00\u6b21\u6fc0\u6d3b\u7ec8\u8eab\u4f7f\u7528\uff08\u9700\u8981\u4f7f\u7528CMWAP\u8054\u7f51\uff0c\u5982\u679c\u60a8\u4ee5\u524d\u6210\u529f\u6fc0\u6d3b\u4e86\u672c\u6e38\u620f\uff0c\u5219\u672c\u6b21\u6fc0\u6d3b\u4e0d\u4f1a\u6536\u8d39\uff09\uff01").toString();
        if (pixels == null) {
            pixels = new int[900];
        }
        if (tileImage == null) {
            tileImage = Image.createImage(30, 30);
            tileImage.getGraphics().setColor(0);
            tileImage.getGraphics().fillRect(0, 0, 30, 30);
        }
        // At -1, no case in paint or applyPendingState matches until a real state is requested.
        currentState = -1;
        splashScreen = new SplashScreen(this);
        new StringBuffer().append("Current debug pri : ").append((String) null).toString();
    }

    /**
     * Resets only the vertical motion, with gravity back to 6. The x,y arguments are not stored.
     */
    public static void resetBounce(int startX, int startY) {
        bounceVelY = 0;
        bounceY = 0;
        bounceGravity = 6;
    }

    /**
     * Applies one physics step per call: velocity gains gravity, y gains velocity, and on reaching
     * groundY the velocity flips and halves (Java truncation). Trace with groundY 30 from rest: y
     * goes 6, 18, then 36, which clamps to 30 with velocity -9. Then y is 27, then 30 again with
     * velocity -3/2 = -1. Since 1 < 6, landed is reported on that frame. A null image still
     * advances the motion.
     */
    public static boolean drawBounce(Graphics graphics, Image image, int x, int groundY, int unused) {
        boolean landed = false;
        bounceVelY = bounceVelY + bounceGravity;
        bounceY = bounceY + bounceVelY;
        if (bounceY >= groundY) {
            bounceY = groundY;
            bounceVelY = -bounceVelY / 2;
            if (Math.abs(bounceVelY) < bounceGravity) {
                landed = true;
            }
        }
        if (image != null) {
            // Anchor 3 is HCENTER|VCENTER, so the image is centred on (x, bounceY).
            graphics.drawImage(image, x, bounceY, 3);
        }
        return landed;
    }

    /**
     * The drop starts 75 px above the screen and moves 12 px per frame. It sways 2 px per frame,
     * and the sway period is twice a value from randomInt(6, 15).
     */
    public static void initSlide(int startX, int unusedY, int targetY, int unusedA, int unusedB) {
        slideX = startX;
        slideY = -75;
        slideTargetY = targetY;
        slideDir = 2;
        slideSpeed = 12;
        slideTimer = GameCanvas.randomInt(6, 15) << 1;
        slideCounter = 0;
        // slideUp records whether the target lies above the start point. drawSlide checks arrival
        // by that direction.
        slideUp = targetY < -75;
    }

    /**
     * Moves the image down by slideSpeed and clamps it at the target. slideCounter drives the
     * sway: at half the timer the direction flips, and at the full timer the counter resets.
     * Example with timer 20: flip at frame 10, then at frame 20 a new random timer and a 50%
     * chance of another flip. After arrival the timer becomes 2: the direction flips at count 1
     * and resets at count 2, so the image moves 4 px each way, reversing every two frames.
     */
    public static boolean drawSlide(Graphics graphics, Image image, int unused) {
        boolean arrived = false;
        slideY = slideY + slideSpeed;
        if (slideUp) {
            if (slideY < slideTargetY) {
                slideY = slideTargetY;
                arrived = true;
            }
        } else if (slideY > slideTargetY) {
            slideY = slideTargetY;
            arrived = true;
        }
        slideCounter++;
        // Math.abs guards against a negative timer. The second branch can only match when the
        // half-way count differs from the full count.
        if (slideCounter == Math.abs(slideTimer) / 2) {
            slideDir = -slideDir;
        } else if (slideCounter == Math.abs(slideTimer)) {
            if (arrived) {
                slideTimer = 2;
            } else {
                slideTimer = GameCanvas.randomInt(6, 15) << 1;
                slideDir = GameCanvas.randomInt(0, 1) == 0 ? slideDir : -slideDir;
            }
            slideCounter = 0;
        }
        slideX = slideX + slideDir;
        // The image is drawn centred with anchor 3 and must be non-null here, unlike in
        // drawBounce.
        graphics.drawImage(image, slideX, slideY, 3);
        return arrived;
    }

    /**
     * Runs the load step for progress / 10, so 45 runs step 4 (stage 0 assets), and 80 or more
     * does nothing. Steps must come in rising order: step 1 (loadState) and step 7 use the
     * BoardScreen created in step 0, and drawClouds draws nothing until step 0 has run initClouds.
     */
    public final void onLoadProgress(int progress) {
        new StringBuffer().append("LoadingCount = ").append(progress / 10).toString();
        switch (progress / 10) {
            case 0:
                gameState = new BoardScreen(this);
                GameCanvas.loadRecord();
                initClouds(4);
                return;
            case 1:
                loadState();
                return;
            case 2:
                SpriteDraw.init();
                return;
            case 3:
                break;
            case 4:
                GameAssets.loadStage(0);
                return;
            case 5:
                GameAssets.loadStage(1);
                return;
            case 6:
                GameAssets.loadStage(2);
                return;
            case 7:
                gameState.loadState();
                MessageBox.init();
                return;
            default:
                return;
        }
    }

    /**
     * Does nothing when no track is playing.
     */
    public static void applyBgmVolume() {
        if (bgmPlayer == null) {
            return;
        }
        bgmPlayer.applyVolume();
    }

    /**
     * Returns early when the volume level is 0, the name is empty, or the same track is already
     * playing. That makes calling it every frame cheap and stops the track restarting. bgmName is
     * set only after prepare succeeds, so a failed track is tried again on the next call.
     * Exceptions are dropped and leave no music playing.
     */
    public static void playBgm(String name) {
        if (GameCanvas.volumeLevel == 0) {
            return;
        }
        if (name == null || name.equals("")) {
            return;
        }
        if (bgmName.equals(name)) {
            return;
        }
        stopBgm();
        try {
            bgmPlayer = new AudioPlayer(name);
            if (bgmPlayer.prepare()) {
                // A loop count of 10000 makes the track repeat for practical purposes.
                // AudioPlayer.play is used only for one-shot sounds.
                bgmPlayer.player.setLoopCount(10000);
                bgmPlayer.player.start();
                bgmName = name;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Plays a track once. stopBgm has cleared bgmName, so a later playBgm of any name, even the
     * same one, starts playback instead of being skipped.
     */
    public static void playBgmOnce(String name) {
        if (GameCanvas.volumeLevel == 0) {
            return;
        }
        stopBgm();
        try {
            bgmPlayer = new AudioPlayer(name);
            if (bgmPlayer.prepare()) {
                bgmPlayer.play();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Release errors are ignored, so the field is always cleared. bgmName is reset even with no
     * player, so the next playBgm is never skipped.
     */
    public static void stopBgm() {
        if (bgmPlayer != null) {
            try {
                bgmPlayer.release();
            } catch (Exception e) {
            }
            bgmPlayer = null;
        }
        bgmName = "";
    }

    /**
     * Skipped at volume level 0. Each call stops the previous effect first, so effects never
     * overlap.
     */
    public static void playEffect(String name) {
        if (GameCanvas.volumeLevel == 0) {
            return;
        }
        stopEffect();
        try {
            effectPlayer = new AudioPlayer(name);
            if (effectPlayer.prepare()) {
                effectPlayer.play();
            }
        } catch (Exception e) {
        }
    }

    private static void stopEffect() {
        if (effectPlayer != null) {
            try {
                effectPlayer.release();
            } catch (Exception e) {
            }
            effectPlayer = null;
        }
    }

    /**
     * Replays the track saved by suspendLoop. It is skipped if that name is empty.
     */
    public final void resumeLoop() {
        playBgm(curLoopSound);
        new StringBuffer().append("curLoopSound = ").append(curLoopSound).toString();
    }

    public final void suspendLoop() {
        // This must run before stopBgm, which clears bgmName.
        curLoopSound = bgmName;
        stopBgm();
        stopEffect();
    }

    /**
     * Maps key codes to the 0..18 indices used for keyNames. Digits map to themselves, * to 10, #
     * to 11, the two soft keys to 12 and 13, the select key to 14, and the four directions to
     * 15..18. Example: KEY_NUM7 gives 7 and KEY_POUND gives 11. Any other code gives -1.
     */
    public static int keyToIndex(int key) {
        if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
            return key - Canvas.KEY_NUM0;
        }
        // Soft keys and the direction pad use device specific negative codes
        switch (key) {
            case -7:
                return 13;
            case -6:
                return 12;
            case -5:
                return 14;
            case -4:
                return 16;
            case -3:
                return 15;
            case -2:
                return 18;
            case -1:
                return 17;
            case Canvas.KEY_POUND:
                return 11;
            case Canvas.KEY_STAR:
                return 10;
            default:
                return -1;
        }
    }

    /**
     * Commits a requested change at a safe point between frames. It saves previousState, clears
     * the request, runs teardown keyed on the old state and then setup keyed on the new one.
     * Example, moving from 6 to 20: leaving 6 clears the image caches. Entering 20 creates the pay
     * handler and rank screen if they are missing, clears board caches because the previous state
     * was 6, and loads and advances the main menu. Every commit ends by informing the sub-screen
     * and starting the splash.
     */
    public final void applyPendingState() {
        if (pendingState < 0) {
            return;
        }
        MainScreen self = this;
        previousState = currentState;
        currentState = pendingState;
        pendingState = -1;
        if (!runStateSetup) {
            runStateSetup = true;
            return;
        }
        blinkCounter = 0;
        animCounter = 0;
        // Audio is stopped on every committed change, so states that want music, such as 0 with
        // the cover track, must start it in their setup case.
        GameCanvas.stopAudio();
        self.splashScreen.release();
        switch (previousState) {
            case 0:
                GameCanvas.stopAudio();
                break;
            case 3:
                clearImageCaches();
                break;
            case 6:
                clearImageCaches();
                break;
            case 12:
                clearImageCaches();
                break;
        }
        switch (currentState) {
            case 0:
                self.gameState.initSlots();
                playBgm("cover");
                break;
            case 2:
                self.gameState.initSlots();
                blinkCounter = 0;
                animCounter = 0;
                break;
            case 3:
                clearImageCaches();
                break;
            case 4:
                clearImageCaches();
                System.gc();
                break;
            case 6:
                clearImageCaches();
                stopBgm();
                // The welcome note appears only for a player without the full version who comes
                // from the menu while the first row flag is still set. Clearing the flag keeps it
                // from showing again.
                if (!isActive && previousState == 20 && self.gameState.enabledRows[0]) {
                    MessageBox.showMessage("\u6b22\u8fce\u8fdb\u5165\u201c\u5f00\u5fc3\u519c\u573a\u201d\u6a21\u5f0f\uff0c\u5728\u8fd9\u91cc\u6709\u56db\u4e2a\u4e0d\u540c\u529f\u80fd\u7684\u8bbe\u65bd\uff0c\u60a8\u53ef\u4ee5\u9009\u62e9\u4e00\u4e00\u67e5\u770b\u3002", -1);
                    self.gameState.enabledRows[0] = false;
                    break;
                }
                break;
            case 20:
                // Both the payment helper and the rank screen are created on the first visit only
                // and reused after that.
                if (payHandler == null) {
                    int step = 3;
                    payHandler = new Bootstrap(self);
                    payHandler.start2(STA.instance);
                }
                if (self.subScreen == null) {
                    self.subScreen = new RankScreen(STA.instance, STA.display, STA.canvas, -6, -7, 320, 240, 32, 64, self);
                }
                if (previousState == 6) {
                    BoardScreen.clearCaches();
                }
                // Menu asset failures are dropped, so the state change still completes.
                try {
                    self.mainMenu.loadAssets();
                    self.mainMenu.advance();
                } catch (Exception e) {
                }
                break;
            // Hides the canvas and opens the URL from the GameCenterUrl app property. paint then
            // waits in state 125 for a key to come back.
            case 125:
                GameCanvas.setShown(false);
                STA.openLink(STA.instance.getAppProperty("GameCenterUrl"));
                break;
        }
        if (self.subScreen != null) {
            self.subScreen.initScreen(currentState);
        }
        self.splashScreen.startLoading();
    }

    /**
     * Only records the request; applyPendingState does the work. When it is called twice before a
     * commit, the second state wins.
     */
    public static void setPendingState(int state) {
        runStateSetup = true;
        pendingState = state;
    }

    /**
     * Anchor 20 is TOP|LEFT, which places the text near the bottom-left corner of the 320x240
     * screen.
     */
    public static void drawText(String text, int color) {
        GameCanvas.graphics.setColor(color);
        GameCanvas.graphics.drawString(text, 6, 221, 20);
    }

    /**
     * Draws one frame. While the sub-screen shows its message, that message replaces the whole
     * frame, including the splash and MessageBox. Otherwise the current state is drawn and
     * updated, then the sub-screen, splash, board leave hook and MessageBox are layered on top, in
     * that order.
     */
    public final void paint(Graphics graphics) {
        if (this.subScreen != null && this.subScreen.showMessage) {
            this.subScreen.paintMessage(graphics);
            return;
        }
        switch (currentState) {
            case 0:
                // Any key on the title requests the main menu. The title still finishes drawing
                // this frame.
                if (GameCanvas.pressedKey != GameCanvas.NO_KEY) {
                    setPendingState(20);
                }
                this.drawBackground(GameCanvas.graphics, false);
                if (blinkCounter < 4) {
                    drawOutlinedText(GameCanvas.graphics, "\u6309\u4efb\u610f\u952e\u5f00\u59cb", 160, 215, 33, 16777215, 42488);
                }
                blinkCounter++;
                // Masking with 7 keeps the counter in 0..7, so the prompt is on for 4 frames and
                // off for 4.
                blinkCounter = blinkCounter & 7;
                break;
            case 6:
                // The board is driven in a fixed order each frame: stage switch, tick, newly
                // pressed key, held key, released key, then update.
                gameState.switchStage();
                gameState.tick();
                gameState.handleKey(GameCanvas.pressedKey);
                gameState.repeatKey(GameCanvas.currentKey);
                gameState.resetRepeat(GameCanvas.releasedKey);
                gameState.update();
                break;
            case 8:
                GameCanvas.fillBackground(0);
                graphics.setColor(16777215);
                graphics.drawString(new StringBuffer().append("\u952e\u503c\uff1a").append(GameCanvas.currentKey).toString(), 160, 20, 17);
                String pressed = "";
                for (int i = 0; i < 20; i++) {
                    // Walks the bits of heldKeys. The length check keeps bit 19 from indexing past
                    // the 19 names.
                    if ((GameCanvas.heldKeys >> i & 1) > 0 && i < this.keyNames.length) {
                        pressed = new StringBuffer().append(pressed).append(this.keyNames[i]).append(",").toString();
                    }
                }
                graphics.drawString(pressed, 160, 120, 17);
                switch (GameCanvas.pressedKey) {
                    case Canvas.KEY_NUM0:
                        setPendingState(20);
                        break;
                }
                break;
            case 20:
                this.mainMenu.advance();
                this.mainMenu.paint(graphics);
                // Attempts to fetch the more-games image once, when the menu is in its state 2,
                // and drops any exception.
                if (this.moreGameImage == null && MainMenu.state == 2) {
                    try {
                        this.moreGameImage = ((BinFile) null).getRawImage(-1);
                    } catch (Exception e) {
                    }
                }
                break;
            case 125:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 320, 240);
                graphics.setColor(16777215);
                graphics.drawString("\u6309\u4efb\u610f\u952e\u8fd4\u56de", 160, 120, 17);
                // Any key returns from the link page: the canvas is shown again, the cover music
                // restarts and the main menu is requested.
                if (GameCanvas.pressedKey != GameCanvas.NO_KEY) {
                    GameCanvas.setShown(true);
                    playBgm("cover");
                    setPendingState(20);
                    break;
                }
                break;
        }
        if (this.subScreen != null) {
            this.subScreen.paintScreen(currentState, graphics);
        }
        this.splashScreen.render();
        try {
            // gameState is null until load step 0 has run, and any exception from onLeave is
            // ignored so the overlays below still draw.
            gameState.onLeave();
        } catch (Exception e) {
        }
        // MessageBox is drawn last so it sits above everything else.
        MessageBox.render(GameCanvas.graphics);
    }

    /**
     * Clears the cached images of the four sheets. Sheets reload images on demand through
     * getRawImage, so this only costs memory churn.
     */
    public static void clearImageCaches() {
        GameAssets.chooseSheet.clearCache();
        GameAssets.backgroundSheet.clearCache();
        GameAssets.uiSheet.clearCache();
        Frame.grayBin.clearCache();
    }

    /**
     * Draws the text four times in the outline colour at the diagonal 1-px offsets, then once in
     * the text colour on top. The result is a 1-px outline.
     */
    public static void drawOutlinedText(Graphics graphics, String text, int x, int y, int anchor, int textColor, int outlineColor) {
        graphics.setColor(outlineColor);
        graphics.drawString(text, x + 1, y + 1, anchor);
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y + 1, anchor);
        graphics.setColor(outlineColor);
        graphics.drawString(text, x + 1, y - 1, anchor);
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y - 1, anchor);
        graphics.setColor(textColor);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Requests image 5 so that it becomes uiSheet.currentImage, then draws that image with anchor
     * 40 (BOTTOM|RIGHT) at (305, 225).
     */
    public static void drawCornerIcon(Graphics graphics, int unused) {
        GameAssets.uiSheet.getRawImage(5);
        graphics.drawImage(GameAssets.uiSheet.currentImage, 305, 225, 40);
    }

    public static void drawBottomLeft(String text) {
        // Anchor 36 is BOTTOM|LEFT. With the default margins the text sits at (4, 238).
        drawOutlinedText(GameCanvas.graphics, text, marginX, 240 - marginY, 36, 16777215, 42488);
    }

    public static void drawBottomRight(String text) {
        // Anchor 40 is BOTTOM|RIGHT. With the default margins the text sits at (316, 238).
        drawOutlinedText(GameCanvas.graphics, text, 320 - marginX, 240 - marginY, 40, 16777215, 42488);
    }

    /**
     * Always creates four clouds, whatever the argument. Each gets a kind 0..2, x 0..480, y from
     * -20 to cloudMaxY and a speed of 1 or 2 px per frame.
     */
    private void initClouds(int unused) {
        cloudKinds = new int[4];
        cloudX = new int[4];
        cloudY = new int[4];
        cloudSpeed = new int[4];
        for (int index = 0; index < 4; index++) {
            cloudKinds[index] = GameCanvas.randomInt(0, 2);
            cloudX[index] = GameCanvas.randomInt(0, 480);
            cloudY[index] = GameCanvas.randomInt(-20, cloudMaxY);
            cloudSpeed[index] = GameCanvas.randomInt(1, 2);
        }
    }

    /**
     * Returns early before initClouds has run. Each cloud is drawn, then moved left by its speed.
     */
    private void drawClouds(Graphics graphics) {
        if (cloudKinds == null) {
            return;
        }
        for (int index = 0; index < cloudKinds.length; index++) {
            // The kind picks background image 7, 8 or 9, drawn TOP|LEFT at the cloud's position.
            graphics.drawImage(GameAssets.backgroundSheet.getRawImage(7 + cloudKinds[index]), cloudX[index], cloudY[index], 20);
            cloudX[index] -= cloudSpeed[index];
            // A cloud that left the screen is respawned to the right
            if (cloudX[index] <= -80) {
                cloudKinds[index] = GameCanvas.randomInt(0, 2);
                // A respawn x of 320..640 places the cloud off screen, so it drifts in after a
                // varying delay.
                this.cloudX[index] = GameCanvas.randomInt(320, 640);
                this.cloudY[index] = GameCanvas.randomInt(-20, this.cloudMaxY);
                this.cloudSpeed[index] = GameCanvas.randomInt(1, 2);
            }
        }
    }

    /**
     * Draws 33 copies of image 10 at 10-px steps along the top, covering x 0..330, which spans the
     * 320-px width.
     */
    public static void drawGrid(Graphics graphics, boolean unused) {
        for (int col = 0; col < 33; col++) {
            graphics.drawImage(GameAssets.backgroundSheet.getRawImage(10), col * 10, 0, 20);
        }
    }

    /**
     * Draws the grid, then image 5 with anchor 36 so its bottom-left touches the screen bottom,
     * then the clouds on top.
     */
    public final void drawBackground(Graphics graphics, boolean unused) {
        drawGrid(graphics, true);
        graphics.drawImage(GameAssets.backgroundSheet.getRawImage(5), 0, 240, 36);
        drawClouds(graphics);
    }

    /**
     * Same layering as drawBackground, without the bottom image.
     */
    public final void drawScene(Graphics graphics) {
        drawGrid(graphics, true);
        drawClouds(graphics);
    }

    /**
     * Handles a menu choice after playing the press effect. Choice 0 enters the board in mode 1 at
     * board state 30 and loads the saved game. Choice 1 needs isActive; without it, a message is
     * shown and nothing changes. Any other code only plays the sound.
     */
    public final void onKey(int keyCode) {
        playEffect("press");
        switch (keyCode) {
            case 0:
                mode = 1;
                setPendingState(6);
                gameState.changeState(30);
                gameState.loadGame();
                return;
            case 1:
                if (!isActive) {
                    MessageBox.showMessage("\u6b64\u6a21\u5f0f\u6682\u672a\u5f00\u542f\uff0c\u8bf7\u5148\u8fdb\u5165\u5f00\u5fc3\u519c\u573a\u6a21\u5f0f\uff01", -1);
                    return;
                }
                mode = 0;
                setPendingState(6);
                gameState.changeState(2);
                return;
        }
    }

    /**
     * Shows a 9x9 window of the image starting at (offsetX, offsetY), placed at (x, y). Afterwards
     * the clip is reset to the full 320x240 screen, dropping any clip the caller had set.
     */
    public static void drawImageClip(Graphics graphics, Image image, int x, int y, int offsetX, int offsetY, int unusedA, int unusedB) {
        graphics.setClip(x, y, 9, 9);
        graphics.drawImage(image, x - offsetX, y - offsetY, 20);
        graphics.setClip(0, 0, 320, 240);
    }

    /**
     * Same as drawImageClip but with the window size given by width and height, drawn on the
     * shared canvas graphics.
     */
    public static void drawImageClipped(Image image, int x, int y, int offsetX, int offsetY, int width, int height) {
        GameCanvas.graphics.setClip(x, y, width, height);
        GameCanvas.graphics.drawImage(image, x - offsetX, y - offsetY, 20);
        GameCanvas.graphics.setClip(0, 0, 320, 240);
    }

    /**
     * Resolves the MIDP anchor bits by hand so that a sub-region can be clipped: 8 RIGHT and 32
     * BOTTOM shift by the full size, while 1 HCENTER and 2 VCENTER shift by half. Example: x 100,
     * width 20, flags 1 gives drawX 90. With flags 20 (TOP|LEFT) the position is used unchanged.
     */
    public static void drawImageAligned(Image image, int x, int y, int offsetX, int offsetY, int width, int height, int flags) {
        int drawX = x;
        int drawY = y;
        if ((flags & 8) == 8) {
            drawX = x - width;
        }
        if ((flags & 32) == 32) {
            drawY = y - height;
        }
        if ((flags & 1) == 1) {
            drawX -= width >> 1;
        }
        if ((flags & 2) == 2) {
            drawY -= height >> 1;
        }
        GameCanvas.graphics.setClip(drawX, drawY, width, height);
        GameCanvas.graphics.drawImage(image, drawX - offsetX, drawY - offsetY, 20);
        GameCanvas.graphics.setClip(0, 0, 320, 240);
    }

    public static int identity(int value) {
        return value;
    }

    public static int stringWidth(String text) {
        return GameCanvas.font.stringWidth(text);
    }

    /**
     * Writes isActive and hasWin as 1 or 0 into their save slots, then persists the record.
     * loadState reads the same offsets back.
     */
    public static void saveState() {
        System.out.println(new StringBuffer().append("Save1   GSPlay.isActive=======").append(isActive).toString());
        if (isActive) {
            GameCanvas.writeSaveBits(1, 1681, 0);
        } else {
            GameCanvas.writeSaveBits(0, 1681, 0);
        }
        if (hasWin) {
            GameCanvas.writeSaveBits(1, 1697, 0);
        } else {
            GameCanvas.writeSaveBits(0, 1697, 0);
        }
        GameCanvas.saveRecord();
        System.out.println(new StringBuffer().append("Save2   GSPlay.isActive=======").append(isActive).append("    GSPlay.hasWin ===").append(hasWin).toString());
    }

    /**
     * Save slot 49 marks an initialized record. On the first run the defaults and current settings
     * are written, and the method returns with isActive and hasWin left false. Otherwise the
     * unlock flags, sound options and rule toggles are read back. GameBoard's two rule flags are
     * copied into MainMenu.toggles so the menu shows them. This runs in load step 1, after
     * gameState exists.
     */
    private void loadState() {
        boolean flag = BoardScreen.readSaveMarker(49, 0) == 1;
        // First run: write the default save data
        if (!flag) {
            GameCanvas.writeSaveBits(1, 49, 0);
            GameCanvas.writeSaveBits(-1, 1393, 0);
            GameCanvas.writeSaveBits(1, 1409, 0);
            GameCanvas.writeSaveBits(1, 1409, 1);
            GameCanvas.writeSaveBits(1000, 196, 0);
            GameCanvas.writeSaveBits(0, 1620, 0);
            saveGameData();
            return;
        }
        MainScreen self = this;
        isActive = GameCanvas.readSaveBits(1681, 0) == 1;
        hasWin = GameCanvas.readSaveBits(1697, 0) == 1;
        // With the full version, every board row flag is cleared, which also suppresses the
        // welcome message in applyPendingState.
        if (isActive) {
            for (int i = 0; i < self.gameState.enabledRows.length; i++) {
                self.gameState.enabledRows[i] = false;
            }
        }
        System.out.println(new StringBuffer().append("Read   GSPlay.isActive=======").append(isActive).append("    GSPlay.hasWin ===").append(hasWin).toString());
        soundEnabled = GameCanvas.readSaveBits(145, 0) == 1;
        soundEnabled = GameCanvas.readSaveByte(145) == 1;
        skillReminderEnabled = GameCanvas.readSaveByte(161) == 1;
        MainMenu.soundLevel = GameCanvas.readSaveBits(129, 0);
        GameBoard.twoIsTrump = GameCanvas.readSaveBits(113, 0) == 1;
        GameBoard.allowNoTrump = GameCanvas.readSaveBits(97, 0) == 1;
        GameBoard.paused = GameCanvas.readSaveBits(65, 0) == 1;
        GameBoard.muted = GameCanvas.readSaveBits(81, 0) == 1;
        MainMenu.toggles[0] = GameBoard.twoIsTrump;
        MainMenu.toggles[1] = GameBoard.allowNoTrump;
        for (int i = 0; i < BoardScreen.tipsShown.length; i++) {
            BoardScreen.tipsShown[i] = GameCanvas.readSaveBits(1457, i) == 1;
        }
    }

    /**
     * Writes each setting to the same offset that loadState reads, with booleans stored as 1 or 0,
     * then persists the record. Offset 177 is always written as 0.
     */
    public final void saveGameData() {
        GameCanvas.writeSaveBits(MainMenu.soundLevel, 129, 0);
        GameCanvas.writeSaveBits(soundEnabled ? 1 : 0, 145, 0);
        GameCanvas.writeSaveBits(skillReminderEnabled ? 1 : 0, 161, 0);
        GameCanvas.writeSaveBits(0, 177, 0);
        GameCanvas.writeSaveBits(GameBoard.twoIsTrump ? 1 : 0, 113, 0);
        GameCanvas.writeSaveBits(GameBoard.allowNoTrump ? 1 : 0, 97, 0);
        GameCanvas.writeSaveBits(GameBoard.paused ? 1 : 0, 65, 0);
        GameCanvas.writeSaveBits(GameBoard.muted ? 1 : 0, 81, 0);
        GameCanvas.saveRecord();
    }

    /**
     * Scales the 0..4 level to 0..150 with integer maths: level 4 gives 150, 2 gives 75, 1 gives
     * 37. Level 0 gives 0, which makes playBgm, playBgmOnce and playEffect return immediately.
     */
    public final void setVolume(int level) {
        MainMenu.soundLevel = level;
        GameCanvas.volumeLevel = 150 * MainMenu.soundLevel / 4;
    }

    /**
     * Draws a 23-px-high translucent strip and clips the text to it. Text that fits is centred at
     * x 160 whatever the button's x. Longer text scrolls left 2 px per call. Example: for text 200
     * px wide, titleScrollX is reset to 320 once it drops below -200.
     */
    public final void drawButton(Graphics graphics, String text, int x, int y, int width, int textColor) {
        drawTiles(x, y, width, 23, 0, 150);
        graphics.setClip(x, y, width, 23);
        graphics.setColor(textColor);
        if (GameCanvas.font.stringWidth(text) <= width) {
            graphics.drawString(text, 160, y, 17);
        } else {
            graphics.drawString(text, titleScrollX, y, 20);
            titleScrollX = titleScrollX - 2;
            if (titleScrollX < -GameCanvas.font.stringWidth(text)) {
                titleScrollX = 320;
            }
        }
        graphics.setClip(0, 0, 320, 240);
    }

    /**
     * The first call finds alpha 255 and rebuilds the tile as black at alpha 150 (150 << 24 in
     * ARGB). After that, both fields match and the tile is not rebuilt. The area is covered with
     * 30-px tiles, at least one each way, clipped to the rectangle. Example: width 100 gives cols
     * 100 / 30 = 3, raised to 4 because 3 % 30 is non-zero, so 120 px are drawn and clipped to
     * 100.
     */
    public static void drawTiles(int x, int y, int width, int height, int unusedA, int unusedB) {
        // Rebuild the translucent tile when its color or alpha changed
        if (tileColor != 0 || tileAlpha != 150) {
            tileColor = 0;
            tileAlpha = 150;
            for (int index = 0; index < pixels.length; index++) {
                pixels[index] = tileColor | 150 << 24;
            }
            try {
                tileImage = Image.createRGBImage(pixels, 30, 30, true);
            } catch (Exception e) {
                // If RGB image creation fails, the previous tile, the opaque black placeholder at
                // first, stays in use.
                new StringBuffer().append("create rgb img error : ").append(e.getMessage()).toString();
            }
        }
        GameCanvas.graphics.setClip(x, y, width, height);
        int cols = width / 30;
        if (cols % 30 != 0) {
            cols++;
        }
        int rows = height / 30;
        if (rows % 30 != 0) {
            rows++;
        }
        if (cols <= 0) {
            cols = 1;
        }
        if (rows <= 0) {
            rows = 1;
        }
        for (int colIndex = 0; colIndex < cols; colIndex++) {
            for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
                GameCanvas.graphics.drawImage(tileImage, x + colIndex * 30, y + rowIndex * 30, 20);
            }
        }
        GameCanvas.graphics.setClip(0, 0, 320, 240);
    }

    /**
     * Receives the send result and always re-shows the canvas and restarts the saved track first.
     * -1 offers a retry dialog with id 203. 1 shows a result dialog, grants the reward for payType
     * and saves the counters and record. Any other value only re-shows the canvas and music.
     */
    public final void onSent(int result) {
        GameCanvas.setShown(true);
        playBgm(curLoopSound);
        switch (result) {
            case -1:
                MessageBox.boxWidth = 0;
                MessageBox.boxHeight = 0;
                MessageBox.reset();
                MessageBox.showYesNo("\u53d1\u9001\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u624b\u673a\u8bbe\u7f6e\u662f\u5426\u5141\u8bb8\u53d1\u9001\u3002", "\u91cd\u8bd5", "\u8fd4\u56de");
                BoardScreen.dialogId = 203;
                return;
            case 1:
                MessageBox.boxWidth = 0;
                MessageBox.boxHeight = 0;
                switch (payType) {
                    case 1:
                        // Counts successful sends for the unlock purchase. The reward below is
                        // applied once the count reaches 1.
                        smsCount++;
                        if (smsCount < 1) {
                            MessageBox.reset();
                            MessageBox.showYesNo("\u53d1\u9001\u6210\u529f\uff0c\u8fd8\u9700\u8981\u53d1\u90011\u6761\u77ed\u4fe1\u3002", "\u786e\u5b9a", "\u53d6\u6d88");
                            BoardScreen.dialogId = 201;
                            break;
                        }
                        MessageBox.reset();
                        MessageBox.showYesNo("\u606d\u559c\u60a8\uff0c\u5df2\u6210\u529f\u5f00\u542f\u6240\u6709\u6a21\u5f0f\uff0c\u60a8\u5df2\u83b7\u5f971000\u79ef\u5206\u548c\u5927\u91cf\u5361\u7247\u3002", "\u786e\u5b9a", "");
                        BoardScreen.dialogId = 202;
                        break;
                    case 2:
                        MessageBox.reset();
                        MessageBox.showYesNo("\u606d\u559c\u60a8\uff0c\u8d2d\u4e70\u6210\u529f\uff01\u60a8\u5df2\u83b7\u5f9710000\u5143\u5b9d\uff01", "\u786e\u5b9a", "");
                        BoardScreen.dialogId = 202;
                        break;
                }
                MainScreen self = this;
                switch (payType) {
                    case 1:
                        if (smsCount >= 1) {
                            // The unlock sets isActive and saves it at once, sets points to 1000,
                            // enables every role, locks every skill and restocks the inventory,
                            // then persists the roles, skills and inventory.
                            isActive = true;
                            saveState();
                            self.gameState.points = 1000;
                            for (int i = 0; i < self.gameState.roles.length; i++) {
                                self.gameState.roles[i].setEnabled(true);
                            }
                            for (int i = 0; i < self.gameState.roles.length; i++) {
                                for (int j = 0; j < self.gameState.roles[i].getSkills().length; j++) {
                                    self.gameState.roles[i].getSkills()[j].setUnlocked(false);
                                }
                            }
                            for (int i = 0; i < 19; i++) {
                                // Slots 0..2 get 2 each, slot 18 gets 20, and all others get 0.
                                // For example slot 1 gets 2 and slot 5 gets 0.
                                self.gameState.inventory[i].setStock(i < 3 ? 2 : i == 18 ? 20 : 0);
                            }
                            self.gameState.saveRoleUnlocks();
                            self.gameState.saveSkillUnlocks();
                            self.gameState.saveInventory();
                            break;
                        }
                        break;
                    case 2:
                        // The currency purchase adds 10000 to the board's mode counter, which
                        // saveCounters then writes.
                        self.gameState.mode = self.gameState.mode + 10000;
                        break;
                }
                self.gameState.saveCounters();
                GameCanvas.saveRecord();
                return;
        }
    }

    /**
     * Hides the canvas and starts the purchase chosen by payType. Game type 0 hands fixed codes to
     * the payment helper, while other types send through the sub-screen view. subScreen is created
     * on entering state 20, so this relies on the menu having been shown. Other payType values do
     * nothing beyond hiding the canvas.
     */
    public final void onPayCheck() {
        GameCanvas.setShown(false);
        switch (payType) {
            case 1:
                if (subScreen.getGameType() == 0) {
                    payHandler.onResult(2, "01", "01");
                    return;
                } else {
                    subScreen.view.sendSms("02", "20");
                    return;
                }
            case 2:
                if (subScreen.getGameType() == 0) {
                    payHandler.onResult(2, "06", "02");
                    return;
                } else {
                    subScreen.view.sendSms("02", "20");
                    return;
                }
        }
    }

    /**
     * Opens the moregame bin file and closes its stream. Images are then fetched from it one by
     * one through getRawImage while the page is painted. The page always starts on title 1.
     */
    protected final void initMoreGame() {
        try {
            moreGameCache = new BinFile("moregame", 10, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        moreGameCache.closeStream();
        menuIndex = 1;
    }

    /**
     * Does nothing for null text. The four 1-px orthogonal shadow copies are skipped when both
     * colours match, so plain text costs one draw.
     */
    public static void drawShadowText(String text, int x, int y, int anchor, int textColor, int shadowColor) {
        if (text == null) {
            return;
        }
        if (shadowColor != textColor) {
            GameCanvas.graphics.setColor(shadowColor);
            GameCanvas.graphics.drawString(text, x - 1, y, anchor);
            GameCanvas.graphics.drawString(text, x + 1, y, anchor);
            GameCanvas.graphics.drawString(text, x, y - 1, anchor);
            GameCanvas.graphics.drawString(text, x, y + 1, anchor);
        }
        GameCanvas.graphics.setColor(textColor);
        GameCanvas.graphics.drawString(text, x, y, anchor);
    }

    /**
     * Draws and runs the more-games page each frame. It shows framed bars with a scrolling ticker,
     * a blinking soft-key image, a title, a preview revealed by shrinking squares, a glow that
     * runs around the preview frame and switches titles each lap, page dots, bouncing arrows,
     * three description lines, and key handling. It needs initMoreGame to have filled
     * moreGameCache first.
     */
    protected final void paintMoreGame(Graphics graphics) {
        GameCanvas.fillBackground(0);
        graphics.setColor(6710886);
        graphics.fillRect(0, 0, 320, 22);
        graphics.fillRect(0, 218, 320, 22);
        graphics.setColor(3355443);
        graphics.fillRect(1, 1, 318, 20);
        graphics.fillRect(1, 219, 318, 20);
        Image tickerSource = moreGameCache.getRawImage(9);
        // Clips to the top bar so the ticker image scrolls 2 px per frame without spilling. It
        // wraps to 320 once it has fully left on the left.
        graphics.setClip(0, 5, 320, tickerSource.getHeight());
        graphics.setColor(16777215);
        graphics.drawImage(tickerSource, this.titleScrollX, 5, 20);
        this.titleScrollX -= 2;
        if (this.titleScrollX < -tickerSource.getWidth()) {
            this.titleScrollX = 320;
        }
        graphics.setClip(0, 0, 320, 240);
        // frameCounter runs 1..11. Values 1..4 show the top half of image 2 and 5..11 the bottom
        // half, so the blink shows 4 frames of one half and 7 of the other.
        frameCounter++;
        moreGameCache.getRawImage(2);
        if (frameCounter < 5) {
            graphics.drawRegion(moreGameCache.currentImage, 0, 0, moreGameCache.currentImage.getWidth(), moreGameCache.currentImage.getHeight() / 2, 0, 316, 236, 40);
        } else {
            graphics.drawRegion(moreGameCache.currentImage, 0, moreGameCache.currentImage.getHeight() / 2, moreGameCache.currentImage.getWidth(), moreGameCache.currentImage.getHeight() / 2, 0, 316, 236, 40);
        }
        if (frameCounter > 10) {
            frameCounter = 0;
        }
        moreGameCache.getRawImage(7);
        // Image 7 holds two labels side by side. isExitPage selects the right half, drawn with
        // anchor 36 at the bottom-left.
        graphics.drawRegion(moreGameCache.currentImage, isExitPage ? moreGameCache.currentImage.getWidth() / 2 : 0, 0, moreGameCache.currentImage.getWidth() / 2, moreGameCache.currentImage.getHeight(), 0, 4, 236, 36);
        drawShadowText(menuIndex == 1 ? "\u65b0\u660e\u661f\u6597\u5730\u4e3b2010" : menuIndex == 2 ? "\u840c\u9ebb\u5c06\u7f8e\u5c11\u59732010" : menuIndex == 3 ? "\u4e2d\u56fd\u8c61\u68cb\u5927\u5e08-\u4e13\u4e1a\u7248" : "", 160, 37, 17, 16777215, 16711680);
        // menuIndex 1..3 selects preview image 4, 5 or 6, drawn TOP|HCENTER at y 70.
        Image menuImage = moreGameCache.getRawImage(4 + menuIndex - 1);
        graphics.drawImage(menuImage, 160, 70, 17);
        graphics.setColor(0);
        // Shrinking black squares reveal the preview image
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 4; row++) {
                // Each black square covers a 16x16 cell of an 8x4 grid (128x64 px). Its size is
                // col + row + 19 - animCounter, capped at 16, and it is centred in its cell. At
                // animCounter 0 all cells are full. For cell (0,0) at animCounter 10 the size is 9
                // with an inset of (16 - 9) >> 1 = 3. Top-left cells vanish first, and negative
                // sizes are not drawn.
                int sizeA = col + row + 16 - animCounter + 3;
                int sizeB = col + row + 16 - animCounter + 3;
                if (sizeA >= 0 && sizeB >= 0) {
                    if (sizeA > 16) {
                        sizeA = 16;
                    }
                    if (sizeB > 16) {
                        sizeB = 16;
                    }
                    graphics.fillRect((320 - menuImage.getWidth()) / 2 + (col << 4) + (16 - sizeA >> 1), 70 + (row << 4) + (16 - sizeB >> 1), sizeA, sizeB);
                }
            }
        }
        animCounter++;
        // Built on the first call only. The frame edges come from the preview shown then and stay
        // fixed for later titles.
        if (trail == null) {
            trail = new int[16][2];
            trailDx = 0;
            trailDy = 2;
            boxLeft = (320 - menuImage.getWidth()) / 2 - 3;
            boxTop = 67;
            boxRight = (320 + menuImage.getWidth()) / 2;
            boxBottom = 70 + menuImage.getHeight();
            for (int i = 0; i < trail.length; i++) {
                trail[i][0] = (320 - menuImage.getWidth()) / 2 - 3;
                trail[i][1] = 67;
            }
        }
        // Moves the glowing trail around the preview frame
        for (int pass = 0; pass < 3; pass++) {
            if (trail[0][0] < boxLeft + 2 && trail[0][1] < boxTop + 10) {
                trailDx = 0;
                trailDy = 2;
            } else if (trail[0][1] <= boxTop && trail[0][0] < boxRight + 10) {
                trailDx = -2;
                trailDy = 0;
            }
            if (trail[0][0] >= boxRight && trail[0][1] > boxBottom - 10) {
                trailDx = 0;
                trailDy = -2;
            } else if (trail[0][1] >= boxBottom && trail[0][0] > boxLeft - 10) {
                trailDx = 2;
                trailDy = 0;
            }
            trail[0][0] += trailDx;
            trail[0][1] += trailDy;
            // Shifts every segment back by one after the head moves, so the body follows the
            // head's earlier positions.
            for (int seg = trail.length - 1; seg >= 1; seg--) {
                trail[seg][0] = trail[seg - 1][0];
                trail[seg][1] = trail[seg - 1][1];
            }
            // Keyed on which edge the tail has reached. It fills the edges already passed, and the
            // part of the current edge up to the tail, with a solid 2-px bar, so the frame draws
            // in behind the glow.
            if (trail[trail.length - 1][0] == boxLeft) {
                graphics.setColor(16737843);
                graphics.fillRect(boxLeft, boxTop, 2, trail[trail.length - 1][1] - boxTop);
            } else if (trail[trail.length - 1][1] == boxBottom + 1) {
                graphics.setColor(16737843);
                graphics.fillRect(boxLeft, boxTop, 2, boxBottom + 1 - boxTop);
                graphics.fillRect(boxLeft, boxBottom + 1, trail[trail.length - 1][0] - boxLeft, 2);
            } else if (trail[trail.length - 1][0] == boxRight + 1) {
                graphics.setColor(16737843);
                graphics.fillRect(boxLeft, boxTop, 2, boxBottom + 1 - boxTop);
                graphics.fillRect(boxLeft, boxBottom + 1, boxRight + 3 - boxLeft, 2);
                graphics.fillRect(boxRight + 1, trail[trail.length - 1][1], 2, boxBottom + 1 - trail[trail.length - 1][1]);
            } else if (trail[trail.length - 1][1] == boxTop) {
                graphics.setColor(16737843);
                graphics.fillRect(boxLeft, boxTop, 2, boxBottom + 1 - boxTop);
                graphics.fillRect(boxLeft, boxBottom + 1, boxRight + 3 - boxLeft, 2);
                graphics.fillRect(boxRight + 1, boxTop, 2, boxBottom + 1 - boxTop);
                graphics.fillRect(trail[trail.length - 1][0], boxTop, boxRight + 3 - trail[trail.length - 1][0], 2);
            }
            for (int seg = 0; seg < trail.length; seg++) {
                // Segment colour is the base plus (16 - seg) / 2 * 4864. The head at seg 0 gets 8
                // * 4864 added and the tail at seg 15 gets 0.
                graphics.setColor(16737843 + (trail.length - seg) / 2 * 4864);
                graphics.fillRect(trail[seg][0], trail[seg][1], 2, 2);
            }
            // While the head is within the first 18 px past the top-left corner, a white double
            // frame flashes around the preview.
            if (trail[0][0] >= boxLeft + 2 && trail[0][0] <= boxLeft + 20 && trail[0][1] < boxTop + 10) {
                graphics.setColor(16777215);
                graphics.drawRect((320 - menuImage.getWidth()) / 2 - 2, 68, menuImage.getWidth() + 1 + 2, menuImage.getHeight() + 1 + 2);
                graphics.drawRect((320 - menuImage.getWidth()) / 2 - 3, 67, menuImage.getWidth() + 5, menuImage.getHeight() + 5);
            }
            // The head passing exactly boxLeft + 2 near the top marks a finished lap. The page
            // then moves to the next title, 3 wrapping to 1, and restarts the reveal.
            if (trail[0][0] == boxLeft + 2 && trail[0][1] < boxTop + 10) {
                menuIndex = menuIndex == 3 ? 1 : menuIndex + 1;
                animCounter = 0;
            }
        }
        graphics.setColor(16777215);
        graphics.fillRect(boxLeft + 2, boxBottom - 10, 56, 10);
        Image dotImage = moreGameCache.getRawImage(3);
        for (int i = 0; i < 3; i++) {
            if (menuIndex - 1 == i) {
                graphics.setColor(16711680);
            } else {
                graphics.setColor(3355443);
            }
            graphics.fillRect(boxLeft + i * 18 + 4, boxBottom - 9, 17, 8);
            if (menuIndex - 1 == i) {
                graphics.drawImage(moreGameCache.getRawImage(8), boxLeft + i * 18 + 10, boxBottom - 9, 36);
            }
            // The dot image holds 4-px-wide cells, and offsetX i << 2 picks cell i. For example, i
            // = 2 shows the cell at x 8.
            drawImageAligned(dotImage, boxLeft + i * 18 + 10, boxBottom - 7, i << 2, 0, 4, 5, 20);
        }
        graphics.setColor(16777215);
        graphics.drawRect((320 - menuImage.getWidth()) / 2 - 1, 69, menuImage.getWidth() + 1, menuImage.getHeight() + 1);
        graphics.drawRect((320 - menuImage.getWidth()) / 2 - 4, 66, menuImage.getWidth() + 7, menuImage.getHeight() + 7);
        int leftX = (320 - menuImage.getWidth()) / 2 - 20;
        int rightX = (320 + menuImage.getWidth()) / 2 + 20;
        int centerY = 70 + menuImage.getHeight() / 2;
        // Left arrow uses anchor 6 (VCENTER|LEFT), and the right one is the same image rotated 180
        // degrees with anchor 10 (VCENTER|RIGHT). Both move outward by arrowOffset.
        graphics.drawImage(moreGameCache.getRawImage(0), leftX - this.arrowOffset, centerY, 6);
        graphics.drawRegion(moreGameCache.getRawImage(0), 0, 0, moreGameCache.currentImage.getWidth(), moreGameCache.currentImage.getHeight(), Sprite.TRANS_ROT180, rightX + this.arrowOffset, centerY, 10);
        this.arrowOffset += this.arrowDir;
        // Reversing at 5 and at 0 keeps the offset bouncing within 0..5, starting from 0 moving
        // up.
        if (this.arrowOffset >= 5 || this.arrowOffset <= 0) {
            this.arrowDir = -this.arrowDir;
        }
        // Description lines start 15 px below the height of preview image 4 and are 23 px apart.
        int textY = 70 + moreGameCache.getRawImage(4).getHeight() + 15;
        for (int row = 0; row < 3; row++) {
            drawShadowText(menuTexts[menuIndex - 1][row], 160, textY, 17, 16777215, 26265);
            textY += 18 + 5;
        }
        // Right soft key and select-type keys open the Tj<n>Url app property for the current
        // title. Left soft key exits the application on the exit page, and otherwise returns the
        // menu to its state 2 and frees the cached images. Direction keys and 2, 4, 6, 8 step the
        // title, wrapping between 1 and 3. Stepping also restarts the reveal and puts only the
        // trail head back at the top-left corner.
        switch (GameCanvas.pressedKey) {
            case -7:
                STA.openLink(STA.instance.getAppProperty(new StringBuffer().append("Tj").append(menuIndex).append("Url").toString()));
                return;
            case -6:
                if (isExitPage) {
                    STA.instance.notifyDestroyed();
                    return;
                } else {
                    MainMenu.requestState(2, true);
                    moreGameCache.clearCache();
                    return;
                }
            case -5:
            case Canvas.KEY_NUM5:
            case 103:
                STA.openLink(STA.instance.getAppProperty(new StringBuffer().append("Tj").append(menuIndex).append("Url").toString()));
                return;
            case -4:
            case -2:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM8:
                menuIndex = menuIndex == 3 ? 1 : menuIndex + 1;
                trail[0][0] = (320 - menuImage.getWidth()) / 2 - 3;
                trail[0][1] = boxTop;
                trailDx = 0;
                trailDy = 2;
                animCounter = 0;
                return;
            case -3:
            case -1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM4:
                menuIndex = menuIndex == 1 ? 3 : menuIndex - 1;
                trail[0][0] = (320 - menuImage.getWidth()) / 2 - 3;
                trail[0][1] = boxTop;
                trailDx = 0;
                trailDy = 2;
                animCounter = 0;
                return;
        }
    }

    /**
     * Clears the screen to black when a send starts.
     */
    public final void onStart() {
        GameCanvas.fillBackground(0);
    }

    public final void showText(String text) {
        drawText(text, 16777215);
    }

    public final void showTitle(String text) {
        int color = 16777215;
        GameCanvas.graphics.setColor(color);
        // Anchor 24 is TOP|RIGHT, so the text ends at x 314 on the same line as drawText.
        GameCanvas.graphics.drawString(text, 314, 221, 24);
    }

    public final void setPaused(boolean shown) {
        GameCanvas.setShown(shown);
    }

    /**
     * Returns to the board state and replays the track saved by suspendLoop.
     */
    public final void onResume() {
        setPendingState(6);
        playBgm(curLoopSound);
    }

    /**
     * Returns to the main menu and restarts the cover track, but only when the volume level is
     * above 0.
     */
    public final void onPause() {
        setPendingState(20);
        if (GameCanvas.volumeLevel > 0) {
            playBgm("cover");
        }
    }

    /**
     * Requests the board state again without touching the music.
     */
    public final void onExit() {
        setPendingState(6);
    }

    /**
     * Shows the offer text for payType 1 or 2, or an empty text for any other value, with dialog
     * id 200.
     */
    public final void showBuyDialog() {
        MessageBox.reset();
        MessageBox.showYesNo(payType == 1 ? "\u8bd5\u73a9\u7ed3\u675f\uff0c\u5f00\u542f\u6e38\u620f\u6240\u6709\u6a21\u5f0f\uff0c\u5e76\u8d60\u9001\u5927\u91cf\u5361\u7247\u3001\u80f6\u56ca\uff0c\u53ea\u97002\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u6216\u652f\u4ed82Q\u5e01\u3002" : payType == 2 ? "\u5143\u5b9d\u4e0d\u8db3\uff1f\u4e00\u6b21\u6027\u8d2d\u4e7010000\u5143\u5b9d\u3002\u53ea\u97002\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u6216\u652f\u4ed82Q\u5e01\u3002" : "", "\u786e\u5b9a", "\u53d6\u6d88");
        BoardScreen.dialogId = 200;
    }

    /**
     * Logs a line, then runs the same path as a successful send, onSent(1).
     */
    public final void onTick() {
        System.out.println("ToSucceed....................................");
        onSent(1);
    }

    /**
     * Requests the given state, which is committed on the next applyPendingState.
     */
    public final void setLevel(int state) {
        setPendingState(state);
    }
}
