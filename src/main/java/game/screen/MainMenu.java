/*
 * Runs the front-end menus as a small state machine drawn once per frame: 1 plays the animated
 * intro, 0 waits for a key on the cover, 2 is the rotating carousel of nine entries, 3 is the
 * combined options page, 4 the help pages, 6 volume, 7 rule toggles and 126 hands drawing to the
 * main screen. paint draws the current state and reads GameCanvas.pressedKey in the same pass, but
 * state changes are only queued through requestState and take effect when advance next runs, which
 * also restarts the music for the new state. Shared assets in Frame.grayBin and the static game
 * reference must be set up before paint or drawLoading use them.
 */
package game.screen;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import app.audio.GameCanvas;
import app.audio.MessageBox;
import app.audio.TextPager;
import app.bin.BinFile;
import app.frame.Frame;
import app.frame.FrameCache;

public final class MainMenu {
	/**
	 * Static so that the static drawLoading can reach the screen; it is set by the constructor, so
	 * a MainMenu must exist before drawLoading runs.
	 */
	private static MainScreen game;
	private static boolean runStateSetup = true;
	/**
	 * Holds the state queued by requestState; -1 means nothing is queued.
	 */
	private static int pendingState;
	/**
	 * Current menu state; paint and advance both switch on it.
	 */
	public static int state;
    private static int previousState;
    private FrameCache menuData;
    private int coverFrame = 0;
    private int titleX = -96;
    private int titleY = -96;
    private int logoStep = 0;
    private boolean animating = false;
    private boolean turnDown = false;
    private int turnStep = 0;
    private int selected = 0;
    /**
     * Maps a carousel position 0..8 to an icon group for drawIcon; e.g. position 0 shows group 3.
     */
    private final int[] slotOrder = new int[]{3, 1, 8, 0, 9, 4, 5, 2, 6};
    /**
     * Horizontal gap between hanging carousel items; paint resets it to 60 on every frame in state
     * 2.
     */
    private int spread = 70;
    /**
     * Extra hang length given to the items nearest the centre while the carousel turns; a third of
     * it is 13 and two thirds is 26.
     */
    private int spreadY = 40;
    private boolean skipIntro = false;
    /**
     * String length each carousel item hangs by; paint sets it to 125 in state 2.
     */
    private static int hangLength = 150;
    private int spinTick = 0;
    /**
     * Three sprite ids per icon group, one per spin frame type 0..2, so group g uses entries g*3
     * to g*3+2; group 9 reaches the last entry, 29.
     */
    private int[] iconIds = new int[]{8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 24, 25, 26, 30, 31, 32, 33, 34, 35, 40, 41, 42, 46, 47, 48, 49, 50, 51};
    private int introPhase = 0;
    private int phaseTick = 0;
    private int phaseCount = 0;
    private int bounce = 0;
    private boolean showLogo = false;
    /**
     * Integer division fixed at construction, e.g. a 16-pixel line height gives 8 lines.
     */
    private final int visibleLines = 130 / GameCanvas.lineHeight;
    public int page = 0;
    private int frame = 0;
    public int scroll = 0;
    private int animTick;
    private int spinnerTick;
    /**
     * Volume from 0 to 4; every place that changes it clamps to that range.
     */
    public static int soundLevel = 2;
    /**
     * Working copies of the two GameBoard rule flags; they are copied back to GameBoard only when
     * leaving state 3 or 7 with the back key.
     */
    public static boolean[] toggles = new boolean[]{GameBoard.twoIsTrump, GameBoard.allowNoTrump};
    private int toggleIndex;
    /**
     * Highlighted row of drawOptions, wrapped to 0..3 or 0..2 depending on how many rows are
     * shown.
     */
    private static int optionRow;
    /**
     * Animation counter for the loading screen sprites.
     */
    private static int sweepTick = 0;
    /**
     * Loading progress in percent, raised by 2 per drawLoading call.
     */
    private static int progress = 0;

    /**
     * Stores the screen in the shared static field and queues the intro state 1 so the next
     * advance starts it.
     */
    public MainMenu(MainScreen screen) {
        String[] helpTitles = {"游戏简介", "规则说明", "按键操作", "客服信息", "关于游戏"};
        this.toggleIndex = 0;
        game = screen;
        requestState(1, true);
    }

    // Switches to the requested state and starts its music.
    public final void advance() {
        // Nothing queued, so the current state and its music stay as they are.
        if(pendingState < 0) {
            return;
        }
        // previousState lets state 2 tell whether it was entered from the cover screen.
        previousState = state;
        state = pendingState;
        pendingState = -1;
        // When the flag is false the switch below is skipped once and the flag re-armed, so the
        // state changes without restarting audio.
        if(!runStateSetup) {
            runStateSetup = true;
            return;
        }

        // Audio is stopped for every state, so states whose cases return without playing anything
        // stay silent.
        GameCanvas.stopAudio();
        switch(state) {
        case 0:
            return;
        case 1:
        	MainScreen.playBgm("cover");
            return;
        case 2:
            this.skipIntro = false;
            MainScreen.playBgm("cover");
            // The welcome box appears only on the way in from the cover (state 0) while
            // MainScreen.isActive is false; the return skips nothing else since the case ends here
            // anyway.
            if(!MainScreen.isActive && previousState == 0) {
                MessageBox.showMessage("欢迎来到明星拖拉机的世界，在这里众多明星将陪您一起度过美好的休闲时光。", -1);
                return;
            }
			break;
        case 3:
            MainScreen.soundName = "cover";
            // Options open with the volume row highlighted and the first rule flag shown.
            optionRow = 0;
            this.toggleIndex = 0;
            return;
        case 4:
            // The help pages always reopen at the first page with no scroll.
            this.page = 0;
            this.scroll = 0;
			break;
        case 6:
            MainScreen.soundName = "cover";
            return;
        case 7:
            this.toggleIndex = 0;
            return;
        case 126:
            // State 126 prepares the main screen's page and silences the music that the cover
            // states play.
            game.initMoreGame();
            MainScreen.stopBgm();
            return;
        default:
            break;
        }

    }

    /**
     * Creates each asset only once; a second call keeps the existing objects.
     */
    protected final void loadAssets() throws IOException {
    	if(this.menuData == null) {
    	   this.menuData = new FrameCache("menudata", 18);
    	}

    	// grayBin is static and shared with drawLoading, so whichever runs first loads it and the
    	// other reuses it.
    	if(Frame.grayBin == null) {
    	   Frame.grayBin = new BinFile("menu", 52, 52);
    	   Frame.grayBin.closeStream();
    	}

    }
    
    /**
     * Only records the request; the change happens on the next advance, so paint finishes the
     * current frame in the old state.
     */
    public static void requestState(int nextState, boolean b){
		runStateSetup = true;
		pendingState = nextState;
	}

    protected final void paint(Graphics g) {
        switch (state) {
        case 0:
            this.drawBackground(g);
            // coverFrame cycles 0..7, so the prompt shows for four frames and hides for four, a
            // blink with an 8-frame period. Anchor 33 is HCENTER|BOTTOM.
            if(this.coverFrame < 4) {
                g.drawImage(GameAssets.uiSheet.getRawImage(35), 160, 215, 33);
            }

            if(GameCanvas.pressedKey != GameCanvas.NO_KEY) {
                requestState(2, true);
            }
            ++this.coverFrame;
            this.coverFrame &= 7;
            return;
        case 1:
            this.drawBackground(g);
            return;
        case 2:
            this.drawBackground(g);
            // These overwrite the field defaults each frame, so the carousel layout always uses 60
            // and 125.
            this.spread = 60;
            hangLength = 125;
            // A turn lasts two frames (turnStep 0 and 1) that draw four items at in-between
            // positions before the resting three-item layout returns.
            if(this.animating) {
                // turnDown is set by the right key after selected has already been increased, so
                // the items are drawn shifting from the old layout; e.g. at turnStep 0 they sit at
                // x 260, 200, 140 and 80, the middle two hanging 13 and 26 pixels longer.
                if(this.turnDown) {
                    if(this.turnStep < 1) {
                        this.drawSlot(g, 160 + 2 * this.spread / 3 + this.spread, 90, hangLength, this.selected + 1, false);
                        this.drawSlot(g, 160 + 2 * this.spread / 3, 90, hangLength + this.spreadY / 3, this.selected, false);
                        this.drawSlot(g, 160 - this.spread / 3, 90, hangLength + 2 * this.spreadY / 3, this.selected - 1, false);
                        this.drawSlot(g, 160 - this.spread / 3 - this.spread, 90, hangLength, this.selected - 2, false);
                    } else {
                        this.drawSlot(g, 160 + this.spread / 3 + this.spread, 90, hangLength, this.selected + 1, false);
                        this.drawSlot(g, 160 + this.spread / 3, 90, hangLength + 2 * this.spreadY / 3, this.selected, false);
                        this.drawSlot(g, 160 - 2 * this.spread / 3, 90, hangLength + this.spreadY / 3, this.selected - 1, false);
                        this.drawSlot(g, 160 - 2 * this.spread / 3 - this.spread, 90, hangLength, this.selected - 2, false);
                    }
                } else if(this.turnStep < 1) {
                    this.drawSlot(g, 160 + this.spread / 3 + this.spread, 90, hangLength, this.selected + 2, false);
                    this.drawSlot(g, 160 + this.spread / 3, 90, hangLength + 2 * this.spreadY / 3, this.selected + 1, false);
                    this.drawSlot(g, 160 - 2 * this.spread / 3, 90, hangLength + this.spreadY / 3, this.selected, false);
                    this.drawSlot(g, 160 - 2 * this.spread / 3 - this.spread, 90, hangLength, this.selected - 1, false);
                } else {
                    this.drawSlot(g, 160 + 2 * this.spread / 3 + this.spread, 90, hangLength, this.selected + 2, false);
                    this.drawSlot(g, 160 + 2 * this.spread / 3, 90, hangLength + this.spreadY / 3, this.selected + 1, false);
                    this.drawSlot(g, 160 - this.spread / 3, 90, hangLength + 2 * this.spreadY / 3, this.selected, false);
                    this.drawSlot(g, 160 - this.spread / 3 - this.spread, 90, hangLength, this.selected - 1, false);
                }

                // After the second frame animating clears, so input is ignored until the turn
                // finishes.
                ++this.turnStep;
                if(this.turnStep > 1) {
                    this.animating = false;
                }
            } else {
                // Resting layout: the selected item centred at x 160 with the spinning cursor,
                // neighbours 60 pixels to each side.
                this.drawSlot(g, 160, 90, hangLength, this.selected, true);
                this.drawSlot(g, 160 - this.spread, 90, hangLength, this.selected - 1, false);
                this.drawSlot(g, 160 + this.spread, 90, hangLength, this.selected + 1, false);
                // Counts 0..7; the extra hint image on the first entry shows only while it is
                // below 4.
                ++this.animTick;
                this.animTick %= 8;
                if(this.selected == 0 && !MainScreen.isActive) {
                    g.drawImage(Frame.grayBin.getRawImage(38), 240, 235, 33);
                    if(this.animTick < 4) {
                        g.drawImage(Frame.grayBin.getRawImage(39), 240, 235, 33);
                    }
                }
                // Keys are ignored while a message box is open, so the welcome message must be
                // dismissed first.
                if(!MessageBox.isActive()) {
                    if(MessageBox.isLeftChosen()) {
                        MessageBox.reset();
                    }

                    // Right advances the selection and wraps 8 to 0; left below wraps 0 to 8,
                    // matching the nine slots.
                    if(isRightKey()) {
                        this.animating = true;
                        this.turnDown = true;
                        this.turnStep = 0;
                        ++this.selected;
                        if(this.selected > 8) {
                            this.selected = 0;
                        }
                    }

                    if(isLeftKey()) {
                        this.animating = true;
                        this.turnDown = false;
                        this.turnStep = 0;
                        --this.selected;
                        if(this.selected < 0) {
                            this.selected = 8;
                        }
                    }

                    // Three key codes act as confirm here, a wider set than isSelect, and no press
                    // sound is played for entries 0 and 1.
                    if(GameCanvas.pressedKey == '5' || GameCanvas.pressedKey == -5 || GameCanvas.pressedKey == -6) {
                        // The first two entries are handed to the screen's own key handling rather
                        // than the switch below.
                        if(this.selected < 2) {
                           game.onKey(this.selected);
                        }

                        switch(this.selected) {
                        case 2:
                            MainScreen.playEffect("press");
                            requestState(3, true);
                            break;
                        case 3:
                            MainScreen.playEffect("press");
                            // This entry goes through MainScreen's own pending state rather than
                            // this menu's requestState.
                            MainScreen.setPendingState(125);
                            break;
                        case 4:
                        	// Entries 4 and 8 both open state 126 and differ only in isExitPage.
                        	requestState(126, true);
                            game.isExitPage = false;
                            break;
                        case 5:
                            MainScreen.stopBgm();
                            game.subScreen.openForum(0);
                            System.out.println("QQ社区");
                            break;
                        case 6:
                            MainScreen.stopBgm();
                            game.subScreen.showRanking(0);
                            System.out.println("积分榜单");
                            break;
                        case 7:
                            MainScreen.playEffect("press");
                            requestState(4, true);
                            break;
                        case 8:
                            requestState(126, true);
                            game.isExitPage = true;
                            break;
                        default:
                            break;
                        }
                    }
                }
            }

            // The ticker is drawn after the carousel on every state 2 frame, whether or not an
            // item is turning.
            if(game.subScreen != null) {
                game.subScreen.drawTicker("强烈推荐进入[开心农场]与其他玩家联网挑战", 0, 110, 320, 28);
            }
			break;
        case 3:
            game.drawBackground(g, false);
            // Back writes the working toggles into GameBoard and saves before the options page
            // draws its last frame.
            if(GameCanvas.pressedKey == -7) {
                requestState(2, true);
                GameBoard.twoIsTrump = toggles[0];
                GameBoard.allowNoTrump = toggles[1];
                game.saveGameData();
            }

            this.drawOptions(g, true);
			break;
        case 4:
            game.drawBackground(g, false);
            this.drawPage(g);
            if(GameCanvas.pressedKey == -7) {
                requestState(2, true);
            }
			break;
        case 6:
            game.drawBackground(g, false);
            g.drawImage(GameAssets.uiSheet.getRawImage(6), 160, 120, 3);
            g.drawImage(GameAssets.uiSheet.getRawImage(51), 80, 120, 3);
            g.drawImage(GameAssets.uiSheet.getRawImage(50), 155, 120, 10);
            g.drawImage(GameAssets.uiSheet.getRawImage(48), 184, 130, 36);
            // The filled bar is 8 pixels per level, e.g. level 3 shows 24 pixels.
            if(soundLevel > 0) {
            	MainScreen.drawImageClipped(GameAssets.uiSheet.getRawImage(49), 185, 106, 0, 0, soundLevel << 3, 21);
            }

            MainScreen.drawCornerIcon(g, 15);
            boolean volDownHeld = false;
            boolean volUpHeld = false;
            //---------左右减号或者加号---------
            if(isLeftKey()) {
                volDownHeld = true;
                --soundLevel;
                if(soundLevel < 0) {
                    soundLevel = 0;
                }

                game.setVolume(soundLevel);
                MainScreen.applyBgmVolume();
                // Reaching 0 stops the music; raising to 1 below restarts the track named in
                // MainScreen.soundName, so higher levels only change its volume.
                if(soundLevel == 0) {
                    MainScreen.stopBgm();
                }
            }

            if(isRightKey()) {
                volUpHeld = true;
                ++soundLevel;
                if(soundLevel > 4) {
                    soundLevel = 4;
                }

                game.setVolume(soundLevel);
                MainScreen.applyBgmVolume();
                if(soundLevel == 1) {
                    MainScreen.playBgm(MainScreen.soundName);
                }
            }

            if(soundLevel > 0) {
                // Each arrow is hidden at its limit, 0 or 4, to show no further change is
                // possible.
                BoardScreen.drawArrow(g, 160 - (volDownHeld ? 2 : 0), 120, 6, 0);
            }

            if(soundLevel < 4) {
                BoardScreen.drawArrow(g, 226 + (volUpHeld ? 2 : 0), 120, 6, 1);
            }

            this.drawSpinner(g);
            // Up or down switches to the rule toggle page; state 7 switches back the same way.
            if(isUpKey() || isDownKey()) {
                requestState(7, true);
            }

            if(GameCanvas.pressedKey == -7) {
                requestState(2, true);
                game.saveGameData();
            }
			break;
        case 7:
            game.drawBackground(g, false);
            g.drawImage(GameAssets.uiSheet.getRawImage(6), 160, 120, 3);
            g.drawImage(GameAssets.uiSheet.getRawImage(42), 80, 120, 3);
            // The toggle value picks which 11-pixel-wide half of the switch image is shown: offset
            // 0 when on, 11 when off.
            MainScreen.drawImageClipped(GameAssets.uiSheet.getRawImage(41), 154, 114, toggles[this.toggleIndex] ? 0 : 11, 0, 11, 12);
            g.drawImage(GameAssets.uiSheet.getRawImage(37 + this.toggleIndex), 200, 120, 3);
            MainScreen.drawCornerIcon(g, 15);
            // isSelect also plays the press sound whenever it returns true.
            if(isSelect()) {
                toggles[this.toggleIndex] = !toggles[this.toggleIndex];
            }

            // Up or down takes the else branch and returns to volume, so back and left/right are
            // only checked when neither is pressed.
            if(!isUpKey() && !isDownKey()) {
                if(GameCanvas.pressedKey == -7) {
                    requestState(2, true);
                    GameBoard.twoIsTrump = toggles[0];
                    GameBoard.allowNoTrump = toggles[1];
                    game.saveGameData();
                }

                boolean prevHeld = false;
                boolean nextHeld = false;
                if(isRightKey()) {
                    nextHeld = true;
                    ++this.toggleIndex;
                    // Left and right cycle through the toggles with wrap-around, e.g. right on the
                    // last index goes back to 0.
                    if(this.toggleIndex > toggles.length - 1) {
                        this.toggleIndex = 0;
                    }
                }

                if(isLeftKey()) {
                    prevHeld = true;
                    --this.toggleIndex;
                    if(this.toggleIndex < 0) {
                        this.toggleIndex = toggles.length - 1;
                    }
                }

                // Arrows are always drawn on this page since cycling wraps and has no limit.
                BoardScreen.drawArrow(g, 135 - (prevHeld ? 2 : 0), 120, 6, 0);
                BoardScreen.drawArrow(g, 234 + (nextHeld ? 2 : 0), 120, 6, 1);
            } else {
                requestState(6, true);
            }

            this.drawSpinner(g);
			break;
        case 126:
        	game.paintMoreGame(g);
            break;
        default:
            break;
        }

    }

	/**
	 * Maps a slot 0..8 to the row of its label in the label strip, e.g. slot 3 gives row 7; any
	 * other value gives row 0.
	 */
	private static int toOrderIndex(int index) {
		int order = 0;
		switch(index) {
		case 0:
		case 1:
		case 2:
			order = index + 1;
			break;
		case 3:
			order = 7;
			break;
		case 4:
			order = 5;
			break;
		case 5:
			order = 8;
			break;
		case 6:
			order = 9;
			break;
		case 7:
			order = 4;
			break;
		case 8:
			order = 6;
			break;
		default:
			break;
		}
		return order;
	}

	/**
	 * Each key helper tests the key seen this frame against a digit, a letter and a negative key
	 * code, so several keys map to one direction.
	 */
	private static boolean isLeftKey() {
		switch(GameCanvas.pressedKey) {
		case -3:
		case '4':
		case 'f':
			return true;
		default:
			return false;
		}
	}

	private static boolean isRightKey() {
		switch(GameCanvas.pressedKey) {
		case -4:
		case '6':
		case 'h':
			return true;
		default:
			return false;
		}
	}

	/**
	 * Unlike the other helpers this plays the press sound as a side effect, so each true call
	 * plays it once.
	 */
	private static boolean isSelect() {
		switch(GameCanvas.pressedKey) {
		case '5':
		case 'g':
		case -5:
			MainScreen.playEffect("press");
			return true;
		default:
			return false;
		}
	}

	private static boolean isDownKey() {
		switch(GameCanvas.pressedKey) {
		case '8':
		case 'b':
		case -2:
			return true;
		default:
			return false;
		}
	}

	private static boolean isUpKey() {
		switch(GameCanvas.pressedKey) {
		case '2':
		case 't':
		case -1:
			return true;
		default:
			return false;
		}
	}

	 /**
	  * Draws one hanging carousel item: a line from y 90, the icon, a frame over it and its label;
	  * the cursor version hangs 40 pixels lower and animates.
	  */
	 private void drawSlot(Graphics g, int posx, int posy, int lineLength, int index, boolean cursor) {
        // Out-of-range indices from the neighbour calculations are folded back, above 8 to 0 and
        // below 0 to 8.
        if(index > 8) {
            index = 0;
        } else if(index < 0) {
            index = 8;
        }
        g.setColor(16516382);
        if(!cursor) {
            //----画线----
            g.drawLine(posx, 90, posx, 90 + lineLength - 50);
            // Resting items always use spin frame type 0 and frame 27.
            drawIcon(g, posx, lineLength + 90 - 50, this.slotOrder[index], 0);
            Frame.grayBin.getRawImage(27);
            g.drawImage(Frame.grayBin.currentImage, posx, lineLength + 90 - 50, 17);
            Frame.grayBin.getRawImage(44);
            // Each label is 11 pixels tall in the strip, so row r starts at r*11.
            MainScreen.drawImageAligned(Frame.grayBin.currentImage, posx, lineLength + 90 - 45, 0, toOrderIndex(index) * 11, 48, 11, 17);
            return;
        }
        //----画线----
        g.drawLine(posx, 90, posx, 90 + lineLength);
        // spinTick/2%4 gives phases 0,1,2,3, each held two frames; even phases choose type 0,
        // phase 1 type 1 and phase 3 type 2, so the icon cycles 0,1,0,2.
        drawIcon(g, posx, lineLength + 90 - 10, this.slotOrder[index], 0 + (this.spinTick / 2 % 4 % 2 == 0 ? 0 : this.spinTick / 2 % 4 == 1 ? 1 : 2));
        Frame.grayBin.getRawImage(27 + (this.spinTick / 2 % 4 % 2 == 0 ? 0 : this.spinTick / 2 % 4 == 1 ? 1 : 2));
        g.drawImage(Frame.grayBin.currentImage, posx, lineLength + 90 - 10, 17);
        // The same phases pick label images 44, 45, 44 and 43.
        Frame.grayBin.getRawImage(44 + (this.spinTick / 2 % 4 % 2 == 0 ? 0 : this.spinTick / 2 % 4 == 1 ? 1 : -1));
        // Odd phases use a strip with 13-pixel rows instead of 11, so the row offset is scaled to
        // match.
        if(this.spinTick / 2 % 4 % 2 == 0) {
            MainScreen.drawImageAligned(Frame.grayBin.currentImage, posx, lineLength + 90 - 5, 0, toOrderIndex(index) * 11, 48, 11, 17);
        } else {
            MainScreen.drawImageAligned(Frame.grayBin.currentImage, posx, lineLength + 90 - 5, 0, toOrderIndex(index) * 13, 42, 13, 17);
        }

        // Only advanced on cursor draws, so the spin runs once per frame for the single selected
        // item.
        ++this.spinTick;
    }

	 private void drawIcon(Graphics g, int posx, int posy, int index, int type) {
	      Frame.grayBin.getRawImage(this.iconIds[index * 3 + type]);
	      g.drawImage(Frame.grayBin.currentImage, posx, posy, 33);
	  }
	 
	 //------菜单封面显示和背景图-------
	 private void drawBackground(Graphics g) {
        // Clears the screen, draws the shared background, steps the intro phases, then layers the
        // intro frames and the sliding title on top.
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        game.drawBackground(g, false);
        // Phase 0 resets every intro value and moves straight on, so setting introPhase to 0
        // replays the intro.
        switch(this.introPhase) {
        case 0:
            this.phaseTick = 0;
            this.phaseCount = 0;
            this.bounce = 0;
            this.showLogo = false;
            this.titleX = -96;
            this.titleY = -96;
            this.logoStep = 0;
            ++this.introPhase;
            break;
        case 1:
            // phaseCount starts counting once phaseTick passes 1, so it reaches 10 at phaseTick 11
            // and phase 1 lasts twelve frames while frames 0..10 play.
            if(this.phaseTick > 1) {
                ++this.phaseCount;
            }

            ++this.phaseTick;
            if(this.phaseCount >= 10) {
                ++this.introPhase;
                this.phaseTick = 0;
            }
            break;
        // The logo starts sliding five frames into phase 2; the phase ends after 26 frames with
        // bounce set to 11.
        case 2:
            if(this.phaseTick > 4) {
                this.showLogo = true;
            }

            ++this.phaseTick;
            if(this.phaseTick > 25) {
                this.phaseTick = 0;
                ++this.introPhase;
                this.bounce = 11;
            }
            break;
        case 3:
            // bounce rises only on odd ticks, so going from 11 to 16 takes about ten frames before
            // the cover state 0 is queued.
            if(this.phaseTick % 2 == 1) {
                ++this.bounce;
            }

            ++this.phaseTick;
            if(this.bounce >= 16) {
                this.phaseTick = 0;
                ++this.introPhase;
                requestState(0, true);
            }
            break;
        default:
            break;
        }

        // any key skips the intro animation
        if(state == 1 && GameCanvas.pressedKey != GameCanvas.NO_KEY) {
            // A key during the intro jumps every value to its end point, including title offsets 0
            // and logoStep 20, so no sliding remains.
            this.introPhase = 3;
            this.phaseTick = 0;
            this.bounce = 16;
            this.phaseCount = 10;
            this.showLogo = true;
            this.titleX = 0;
            this.titleY = 0;
            this.logoStep = 20;
            requestState(0, true);
        }

        //----------背景图----------
        menuData.selectFrame(this.phaseCount);
        // The frame chosen by phaseCount is always drawn first as the base layer.
        menuData.drawFixed(42, -25, 0, -1);
        if(this.showLogo) {
            // Steps 0..4 add 0+10+20+30+40 to titleX, taking it from -96 to 4.
            if(this.logoStep < 5) {
                this.titleX += this.logoStep * 10;
            }

            // Steps 6..9 add -6, +4, -2 and 0, a damped wobble that ends titleX at exactly 0; step
            // 5 is a pause.
            if(this.logoStep >= 6 && this.logoStep <= 9) {
                this.titleX += this.logoStep % 2 == 0?-(9 - this.logoStep) * 2:(9 - this.logoStep) * 2;
            }

            // titleY then does the same: steps 10..14 add 100 to reach 4, and steps 16..19 wobble
            // it to 0. From step 20 on nothing moves.
            if(this.logoStep > 9 && this.logoStep < 15) {
                this.titleY += (this.logoStep - 10) * 10;
            }

            if(this.logoStep >= 16 && this.logoStep <= 19) {
                this.titleY += this.logoStep % 2 == 0?-(19 - this.logoStep) * 2:(19 - this.logoStep) * 2;
            }

            GameAssets.chooseSheet.getRawImage(4);
            // The first title piece is drawn mirrored at x 209 moving horizontally; the second,
            // anchored TOP|RIGHT at x 111, moves vertically.
            GameCanvas.drawMirrored(GameAssets.chooseSheet.currentImage, 209, this.titleX, 20);
            GameAssets.chooseSheet.getRawImage(11);
            g.drawImage(GameAssets.chooseSheet.currentImage, 111, this.titleY, 24);
            ++this.logoStep;
        }

        // Frame 17 appears once bounce reaches 10, under the bounce frame drawn next.
        if(this.bounce >= 10) {
            menuData.selectFrame(17);
            menuData.drawFixed(42, -25, 0, -1);
        }

        // bounce frames 11..16 are drawn last, on top of everything else.
        if(this.bounce > 0) {
            menuData.selectFrame(this.bounce);
            menuData.drawFixed(42, -25, 0, -1);
        }
    }

	/**
	 * Draws one help page with its title, bobbing page arrows and scroll marks, then handles
	 * paging keys for the next frame.
	 */
	public final void drawPage(Graphics g) {
        BoardScreen.drawPanel(g, 0, 0, 320, 240);
        //选择页面的标题（游戏介绍、关于游戏等等）
        GameAssets.uiSheet.getRawImage(22);
        // The constant packs one 4-bit value per page; shifting by page*4 and masking with 15
        // picks this page's title row, and each row is 17 pixels tall.
        MainScreen.drawImageAligned(GameAssets.uiSheet.currentImage, 127, 20, 0, (274960 >> (this.page << 2) & 15) * 17, 65, 17, 0);
        //按键翻页
        g.drawImage(GameAssets.uiSheet.getRawImage(10), 102 - MainScreen.frameSequence[this.animTick / 2], 20, 20);
        g.drawImage(GameAssets.uiSheet.getRawImage(11), 202 + MainScreen.frameSequence[this.animTick / 2], 20, 20);
        // animTick runs 0..7, so frameSequence is read at indices 0..3 and each offset is held for
        // two frames.
        ++this.animTick;
        this.animTick %= 8;
        TextPager pager = null;
        switch(this.page) {
        case 0:
            pager = GameAssets.introPage;
            break;
        case 1:
            pager = GameAssets.rulesPage;
            break;
        case 2:
            pager = GameAssets.keysPage;
            break;
        case 3:
			pager = GameAssets.servicePage;
			break;
		case 4:
			pager = GameAssets.aboutPage;
			break;
		default:
			break;
        }

        // A down mark appears while lines remain below the visible window and an up mark while
        // topLine is above the first line.
        if(pager != null) {
            pager.paint(25, 60, null, 0, 20);
            if(pager.topLine + this.visibleLines < pager.lineCount) {
                BoardScreen.drawSmallArrow(160, 190, 3);
            }

            if(pager.topLine > 0) {
                BoardScreen.drawSmallArrow(160, 50, 2);
            }
        }

        MainScreen.drawCornerIcon(g, 15);
        // Held keys are read from currentKey here, and scroll is only ever moved one step toward
        // zero.
        switch(GameCanvas.currentKey) {
        case -2:
        case '8':
        case 'b':
            if(this.scroll < 0) {
                ++this.scroll;
            }
            break;
        case -1:
        case '2':
        case 't':
            if(this.scroll > 0) {
                --this.scroll;
            }
            break;
        default:
            break;
        }
        //------------左右键-----------
        if(isLeftKey()) {
            --this.page;
            // Page 3 is stepped over in both directions, e.g. left from 4 lands on 2 and right
            // from 2 lands on 4.
            if(this.page == 3) {
                this.page = 2;
            }

            if(this.page < 0) {
            	this.page = 4;
            }

            this.scroll = 0;
            // pager still refers to the page being left, so it is that page which is reset to its
            // first line.
            if(pager != null) {
                pager.topLine = 0;
            }
        }

        if(isRightKey()) {
            ++this.page;
            if(this.page == 3) {
                this.page = 4;
            }

            if(this.page > 4) {
                this.page = 0;
            }

            this.scroll = 0;
            if(pager != null) {
                pager.topLine = 0;
            }
        }

    }

	 //--------动画---流水--------
	 private void drawSpinner(Graphics g) {
        // One sprite and its mirror are drawn apart by frameSequence offsets, so the pair opens
        // and closes over eight frames.
        GameAssets.uiSheet.getRawImage(46);
        g.drawImage(GameAssets.uiSheet.currentImage, 92, 102 - MainScreen.frameSequence[this.spinnerTick / 2], 36);
        GameCanvas.drawMirrored(GameAssets.uiSheet.currentImage, 92, 138 + MainScreen.frameSequence[this.spinnerTick / 2], 20);
        ++this.spinnerTick;
        this.spinnerTick %= 8;
    }
	 
	 //-----选项界面（音效、震动、音乐等等）
	 public final void drawOptions(Graphics g, boolean moreOptions) {
        // With moreOptions the rows are volume, rule toggles, sound and skill reminder; without it
        // the toggle row is absent and the later rows move up one.
        int totalRows = moreOptions?4:3;
        // The decrement only runs when up is pressed, because && stops before it otherwise; the
        // same holds for down below.
        if(isUpKey() && --optionRow < 0) {
            optionRow = totalRows - 1;
        }

        if(isDownKey() && ++optionRow > totalRows - 1) {
            optionRow = 0;
        }

        // Select only acts on the toggle row, and isSelect is not even called, so no sound plays,
        // when moreOptions is false.
        if(moreOptions && isSelect()) {
            switch(optionRow) {
            case 1:
                toggles[this.toggleIndex] = !toggles[this.toggleIndex];
                break;
            default:
                break;
            }
        }

        boolean prevHeld = false;
        boolean nextHeld = false;
        if(isLeftKey()) {
            prevHeld = true;
            // Unlike the volume page, any change that leaves the level above 0 calls playBgm
            // again.
            if(optionRow == 0) {
                --soundLevel;
                if(soundLevel < 0) {
                    soundLevel = 0;
                }

                game.setVolume(soundLevel);
                MainScreen.applyBgmVolume();
                if(soundLevel == 0) {
                    MainScreen.stopBgm();
                } else {
                    MainScreen.playBgm(MainScreen.soundName);
                }

                new StringBuffer().append("sound = ").append(GameCanvas.volumeLevel).toString();
            } else if(optionRow == 1) {
                // Row 1 cycles toggles when moreOptions is set, otherwise it flips the sound flag;
                // left and right do the same thing on the flag rows.
                if(moreOptions) {
                    --this.toggleIndex;
                    if(this.toggleIndex < 0) {
                        this.toggleIndex = toggles.length - 1;
                    }
                } else {
                	MainScreen.soundEnabled = !MainScreen.soundEnabled;
                }
            } else if(optionRow == 2) {
                if(moreOptions) {
                	MainScreen.soundEnabled = !MainScreen.soundEnabled;
                } else {
                	MainScreen.skillReminderEnabled = !MainScreen.skillReminderEnabled;
                }
            } else if(optionRow == 3 && moreOptions) {
            	MainScreen.skillReminderEnabled = !MainScreen.skillReminderEnabled;
            }
        }

        if(isRightKey()) {
            nextHeld = true;
            if(optionRow == 0) {
                ++soundLevel;
                if(soundLevel > 4) {
                    soundLevel = 4;
                }

                game.setVolume(soundLevel);
                MainScreen.applyBgmVolume();
                if(soundLevel == 0) {
                    MainScreen.stopBgm();
                } else {
                    MainScreen.playBgm(MainScreen.soundName);
                }

                new StringBuffer().append("sound = ").append(GameCanvas.volumeLevel).toString();
            } else if(optionRow == 1) {
                if(moreOptions) {
                    ++this.toggleIndex;
                    if(this.toggleIndex > toggles.length - 1) {
                        this.toggleIndex = 0;
                    }
                } else {
                	MainScreen.soundEnabled = !MainScreen.soundEnabled;
                }
            } else if(optionRow == 2) {
                if(moreOptions) {
                	MainScreen.soundEnabled = !MainScreen.soundEnabled;
                } else {
                	MainScreen.skillReminderEnabled = !MainScreen.skillReminderEnabled;
                }
            } else if(optionRow == 3 && moreOptions) {
            	MainScreen.skillReminderEnabled = !MainScreen.skillReminderEnabled;
            }
        }

        // Rows sit 20 pixels apart with four rows and 25 with three; e.g. with four rows they are
        // at y 91, 111, 131 and 151.
        int rowHeight = moreOptions?20:25;
        
        g.drawImage(GameAssets.uiSheet.getRawImage(6), 160, 120, 3);
        // The three-row layout starts 4 pixels lower, at 95.
        int posy = 91 + (moreOptions ? 0 : 4);
        g.drawImage(GameAssets.uiSheet.getRawImage(51), 100, posy, 3);
        g.drawImage(GameAssets.uiSheet.getRawImage(50), 155, posy, 10);
        g.drawImage(GameAssets.uiSheet.getRawImage(48), 184, posy + 10, 36);
        if(soundLevel > 0) {
            // The bar shows 8 pixels per level, as on the volume page.
            MainScreen.drawImageClipped(GameAssets.uiSheet.getRawImage(49), 185, posy - 14, 0, 0, soundLevel << 3, 21);
        }

        if(soundLevel > 0 && optionRow == 0) {
            BoardScreen.drawArrow(g, 160 - (prevHeld ? 2 : 0), posy, 6, 0);
        }

        if(soundLevel < 4 && optionRow == 0) {
            BoardScreen.drawArrow(g, 226 + (nextHeld ? 2 : 0), posy, 6, 1);
        }

        if(moreOptions) {
            posy += rowHeight;
            g.drawImage(GameAssets.uiSheet.getRawImage(42), 100, posy, 3);
            // The switch image shows its on or off half by the current toggle, and the label
            // beside it changes with toggleIndex.
            MainScreen.drawImageClipped(GameAssets.uiSheet.getRawImage(41), 154, posy - 6, toggles[this.toggleIndex] ? 0 : 11, 0, 11, 12);
            g.drawImage(GameAssets.uiSheet.getRawImage(37 + this.toggleIndex), 200, posy, 3);
            if(optionRow == 1) {
                BoardScreen.drawArrow(g, 135 - (prevHeld ? 2 : 0), posy, 6, 0);
                BoardScreen.drawArrow(g, 234 + (nextHeld ? 2 : 0), posy, 6, 1);
            }
        }

        posy += rowHeight;
        g.drawImage(GameAssets.uiSheet.getRawImage(15), 116, posy, 3);
        MainScreen.drawImageAligned(GameAssets.uiSheet.getRawImage(33), 200, posy, MainScreen.soundEnabled ? 0 : 18, 0, 18, 17, 3);
        // The arrows follow the highlighted row using the row map that matches moreOptions.
        if(moreOptions && optionRow == 2 || !moreOptions && optionRow == 1) {
            BoardScreen.drawArrow(g, 160 - (prevHeld ? 2 : 0), posy, 6, 0);
            BoardScreen.drawArrow(g, 226 + (nextHeld ? 2 : 0), posy, 6, 1);
        }

        posy += rowHeight;
        g.drawImage(GameAssets.uiSheet.getRawImage(47), 116, posy, 3);
        MainScreen.drawImageAligned(GameAssets.uiSheet.getRawImage(33), 200, posy, MainScreen.skillReminderEnabled ? 0 : 18, 0, 18, 17, 3);
        if(moreOptions && optionRow == 3 || !moreOptions && optionRow == 2) {
            BoardScreen.drawArrow(g, 160 - (prevHeld ? 2 : 0), posy, 6, 0);
            BoardScreen.drawArrow(g, 226 + (nextHeld ? 2 : 0), posy, 6, 1);
        }

        if(moreOptions) {
            MainScreen.drawBottomRight("返回");
        } else {
        	MainScreen.drawCornerIcon(g, 15);
        }

    }
	 
	 /**
	  * Draws one frame of the loading bar and advances progress; once progress passes 100 it asks
	  * MainScreen to move to state 4. It needs a constructed MainMenu, since it draws through
	  * game.
	  */
	 public static void drawLoading(Graphics g, int unused) {
        try {
            // Both sheets are loaded only on the first call; a load failure is printed and drawing
            // goes on.
            if(Frame.grayBin == null) {
                Frame.grayBin = new BinFile("menu", 52, 52);
                Frame.grayBin.closeStream();
            }

            if(GameAssets.backgroundSheet == null) {
                GameAssets.backgroundSheet = new BinFile("bg", 16, 16);
                GameAssets.backgroundSheet.closeStream();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        game.drawScene(g);
        Frame.grayBin.getRawImage(21);
                
        int x;
        // Six empty segments 44 pixels apart, anchored LEFT|BOTTOM, form the unfilled bar.
        for(x = 0; x < 6; ++x) {
            g.drawImage(Frame.grayBin.currentImage, 21 + x * 44, 220, 36);
        }

        // Filled segments are drawn through a clip as wide as the progress, e.g. 50% gives
        // 279*50/100 = 139 pixels.
        g.setClip(21, 0, 279 * MainMenu.progress / 100, 240);
        Frame.grayBin.getRawImage(20);
        for(x = 0; x < 6; ++x) {
            g.drawImage(Frame.grayBin.currentImage, 21 + x * 44, 220, 36);
        }

        g.setClip(0, 0, 320, 240);
        // The moving sprite's x follows the clip edge, and it cycles three 47-pixel frames, each
        // held two calls.
        x = 279 * MainMenu.progress / 100;
        Frame.grayBin.getRawImage(22);
        MainScreen.drawImageAligned(Frame.grayBin.currentImage, x, 164, MainMenu.sweepTick / 2 % 3 * 47, 0, 47, 56, 0);
        Frame.grayBin.getRawImage(23);
        // This sprite's visible width grows by 5 pixels per call over four calls, from 47 to 62,
        // then starts again.
        MainScreen.drawImageAligned(Frame.grayBin.currentImage, 129, 160, 0, 0, 47 + MainMenu.sweepTick % 4 * 5, 15, 0);
        g.drawImage(Frame.grayBin.currentImage, 320, 160, 36);

        try {
            // The screen is told at each multiple of 10, from 0 through 100, eleven times in all.
            if(MainMenu.progress % 10 == 0) {
                game.onLoadProgress(MainMenu.progress);
            }

            MainMenu.progress += 2;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // progress reaches 102 on the 51st call, which is when the state change is requested.
        if(MainMenu.progress > 100) {
            MainScreen.setPendingState(4);
        }

        ++MainMenu.sweepTick;
    }


}
