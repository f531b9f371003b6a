/*
 * Runs the card table and the screens around it as one state machine keyed by the integer state.
 * setState and changeState only record a request in nextState; switchStage applies it later, first
 * running exit work for the old state and entry work for the new one unless the request asked to
 * skip that. Each frame, update draws and handles the role, lobby and room screens itself and
 * passes every other state to updateAndDraw, while handleKey, repeatKey and tick add key handling,
 * auto-repeat and timers for dealing, declaring and play. A round runs from initRound through
 * dealing (5), bottom reveal and declaring (6 to 8), the dealer's discard (9 and 10), trick play
 * (11 and 12) and settlement (13, 40, 41), with board holding cards and scores and activePlayers
 * the four seated roles. Dialog answers come back through MessageBox and the static dialogId, and
 * balance, points, items, unlocks, seats and dealer progress go to fixed save offsets through
 * GameCanvas.writeSaveBits and GameCanvas.saveRecord.
 */
package game.screen;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import app.audio.GameCanvas;
import app.audio.MessageBox;
import app.audio.TextPager;
import app.core.draw.SpriteDraw;
import app.frame.Frame;
import app.render.IconRenderer;

/*
 * The card table screen: speech bubbles of the computer players, round
 * setup, and saving and loading of the table's progress.
 */
public final class BoardScreen {
	private boolean dirty;
	private int[][] layoutGrid;
	private int[][] slotGrid;
	private int selectedSkill = -1;
	private byte[] saveBuffer;
	private int scrollY;
	private boolean firstEntry = true;
	private int textTimer;
	/**
	 * Static and private, so once the state 13 entry switches the scrolling key hint off it stays
	 * off for every later round; nothing in this class turns it back on.
	 */
	private static boolean introEnabled = true;
	/**
	 * introVisible, introOffset and introPause drive drawIntroText: the offset is how far the hint
	 * line has scrolled, and the pause counts frames while the line is hidden. cancelHint hides
	 * the line and zeroes the offset.
	 */
	private boolean introVisible = true;
	private int introOffset;
	private int introPause;
	/**
	 * Selected row of the five-row pause menu, wrapped within 0..4 by drawPauseMenu and kept
	 * between visits to the menu.
	 */
	private int pauseIndex;
	private int menuTop;
	private boolean menuOpen;
	private boolean confirmOpen;
	private int visibleRows = 6;
	private int listIndex;
	private int listTop;
	private int listSize;
	private int tabIndex;
	private int pageIndex;
	private int pageCount;
	/**
	 * Horizontal shake added to every seat figure in drawTable; the animation state 28 sets it and
	 * leaving that state zeroes it.
	 */
	private int seatShakeX;
	private int cursorY;
	private int blinkTimer;
	private int waitTimer;
	private int fadeLevel;
	private static int lastResult;
	private int areaIndex;
	/**
	 * Top-left positions of the six shop cells, index 0..5 matching itemIndex. The constructor
	 * sets one layout and entering state 32 replaces both arrays with another.
	 */
	private int[] areaX;
	private int[] areaY;
	private int areaCursor;
	private int levelCursor;
	private int shopIndex;
	private int buyAmount;
	private int shopTop;
	private int priceValue;
	private int tradeIndex;
	private int tradeTop;
	private int tradeCount;
	private String titleText;
	private String hintText;
	private boolean messageShown;
	private boolean hintShown;
	private int messageTimer;
	private int panelWidth;
	private int panelOffset;
	private int rowIndex;
	private int rowTop;
	private int columnIndex;
	private int columnTop;
	private boolean selecting;
	private int payIndex;
	private int payState;
	private static int payResult;
	private int payTimer;
	private static boolean paySent;
	private int pauseTop;
	private int settingIndex;
	private int volume;
	private boolean soundOn;
	private int helpPage;
	private int helpPages;
	private int helpScroll;
	private boolean helpOpen;
	private boolean aboutOpen;
	private int dealIndex;
	private int dealTimer;
	private int dealCount;
	private boolean dealing;
	private int turnIndex;
	private int turnTimer;
	private int[] playedCards;
	private byte[] playFlags;
	private BoardState board;
	private int rewardGold;
	private int rewardExp;
	private int rewardItem;
	private int rewardCount;
	private int effectX;
	private int effectY;
	private int effectFrame;
	private int starCount;
	private int starFrame;
	private int shakeX;
	private int shakeY;
	private int shakeTimer;
	private int[] rankList;
	private boolean[] rankFlags;
	private int[] rankScores;
	private int[] rankIcons;
	private int[] statValues;
	private int[] statMax;
	private int[] statBonus;
	private int[] bonusValues;
	private int[] bonusTimers;
	private int bonusIndex;
	/**
	 * Group-to-suit table for drawCards in rule set 0: group 0 is suit 4, group 1 is replaced by
	 * the trump suit at draw time, and groups 2..5 are suits 0..3.
	 */
	private int[] suitOrder;
	/**
	 * Two packed points per seat, x in the low 16 bits and y in the high 16, for the flying card
	 * during dealing; drawDealing reads index seat * 2 + (seatFrame - 1).
	 */
	private int[] dealPathXY;
	/**
	 * Plain x, y pairs per seat for the dealer mark, read by drawTable at dealer * 2 and dealer *
	 * 2 + 1.
	 */
	private int[] dealerMarkXY;
	/**
	 * x, y nudges for the three spark frames of drawTrickCollect, read at frame * 2 and frame * 2
	 * + 1.
	 */
	private int[] sparkOffsets;

	/**
	 * Fills the fixed layout tables and empty texts and then only requests state 2; the round
	 * itself is built when switchStage later runs the state 2 entry, which calls initRound and
	 * through it picks the first screen for the game mode.
	 */
	public BoardScreen(MainScreen gameState) {
		String[] areaNames = { "对战广场", "升级中心", "交易大厅", "明星休息室" };
		String[] levelNames = { "菜鸟场", "专业场", "高手场", "大师场" };
		areaIndex = -1;
		areaX = new int[] { 29, 84, 142, 33, 86, 141 };
		areaY = new int[] { 98, 91, 81, 177, 165, 154 };
		// -1 in shownRoom and shownItem means no text is laid out yet, so the first frame of the
		// room list or the shop fills the shared pager.
		shownRoom = -1;
		String[] cardNames = { "白萝卜卡", "青萝卜卡", "胡萝卜卡", "玉米卡", "土豆卡", "茄子卡",
				"番茄卡", "扁豆卡", "辣椒卡", "南瓜卡", "草莓卡", "西瓜卡", "香蕉卡", "桃子卡",
				"橙子卡", "葡萄卡", "石榴卡", "苹果卡" };
		buyAmount = 1;
		shownItem = -1;
		messageText = "";
		titleText = "";
		hintText = "";
		messageShown = false;
		hintShown = false;
		messageTimer = 0;
		panelWidth = 114;
		panelOffset = 0;
		rowIndex = 0;
		rowTop = 0;
		columnIndex = -1;
		columnTop = 0;
		payOptions = new String[] { "短信发送", "Q币支付" };
		pauseIndex = 0;
		String[] menuItems = { "继续游戏", "游戏设置", "帮助关于", "返回主菜单" };
		dealIndex = 0;
		dealTimer = 0;
		dealCount = 0;
		bubbleTextColor = 0;
		bubbleHighlightColor = 255;
		messageText = "";
		messageSeparator = "";
		bubbleLineHeight = 20;
		rewardGold = 0;
		rewardExp = 0;
		rewardItem = 0;
		rewardCount = 0;
		starCount = 0;
		starFrame = 0;
		shakeX = 0;
		shakeY = 0;
		shakeTimer = 0;
		// Packed with x in the low 16 bits and y in the high 16: 10485910 is 160 * 65536 + 150, so
		// seat 0 shows its declared cards at x 150, y 160.
		declarePositions = new int[] { 10485910, 8192210, 6029462, 8192090 };
		int[] shadeColors = { 7077991, 6422546, 2228327, 6422730 };
		suitOrder = new int[] { 4, -1, 0, 1, 2, 3 };
		dealPathXY = new int[] { 10485910, 15073361, 8192210, 6160526, 6029462, 1179729, 8192090, 6160402 };
		int[] borderShades = { 6684774, 15073382, 4915265, 5177363, 2621542, 1048678, 4915343, 5177531 };
		// Where each seat's played cards sit, in the same packing; drawTrickCollect moves them
		// from here towards (160, 101) when a trick is collected.
		playedPositions = new int[] { 10485910, 8192210, 6029462, 8192090 };
		int[] buttonShades = { 6881440, 4784182, 2228384, 4784289 };
		dealerMarkXY = new int[] { 1, 184, 295, 58, 110, 0, 1, 58 };
		int[] buttonOffsets = { 0, 127, 1, 48, 67, 0, 201, 48 };
		sparkOffsets = new int[] { 0, 0, -3, 4, -8, -1 };
		// Packed the other way round, x << 16 | y: 19660860 is 300 * 65536 + 60, so the bubble of
		// seat 1 is anchored at x 300, y 60 and drawBubble grows it leftwards from there.
		bubbleAnchors = new int[] { 19660860, 5898262, 1048636 };
		int[] highlightShades = { 524373, 3866645, 13697109 };

		this.gameState = gameState;
		// Only a request; nothing changes until switchStage runs.
		setState(2, true);
		Calendar.getInstance();

		// The pager switches between these two colours at each '|' in its text, which is why the
		// shop and bonus texts wrap the part to highlight as "|...|".
		pager.setColors(0, 16711680);
		pager.setSeparator('|');
	}

	/**
	 * Clears the image caches of every sheet this class draws from, plus Frame.rawBin.
	 */
	public static void clearCaches() {
		GameAssets.cardSheet.clearCache();
		GameAssets.effectSheet.clearCache();
		GameAssets.mapSheet.clearCache();
		GameAssets.headSheet.clearCache();
		GameAssets.uiSheet.clearCache();
		GameAssets.chooseSheet.clearCache();
		Frame.rawBin.clearCache();
	}

	/**
	 * Seats 0..3 get roles 0, 5, 7 and 3. roles must already be built, as loadState does before
	 * calling this and initRound and loadGame rely on.
	 */
	private void assignDefaultRoles() {
		activePlayers[0] = roles[0];
		activePlayers[2] = roles[7];
		activePlayers[1] = roles[5];
		activePlayers[3] = roles[3];
	}

	/**
	 * Builds the eight roles and nineteen inventory badges and fills them from the save: balance
	 * and points, role flags at offset 257, skill flags at 385 and item stock at 1025. roles must
	 * exist before assignDefaultRoles, and the badges before their stock is read.
	 */
	public final void loadState() {
		roles = new Level[8];
		for (int i = 0; i < roles.length; i++) {
			roles[i] = new Level((byte) i);
		}
		activePlayers = new Level[4];
		assignDefaultRoles();
		inventory = new LevelBadge[19];
		for (int i = 0; i < inventory.length; i++) {
			inventory[i] = new LevelBadge(i);
		}
		loadCounters();
		for (int i = 0; i < this.roles.length; i++) {
			// A role counts as enabled only when its saved value reads exactly 1.
			this.roles[i].setEnabled(GameCanvas.readSaveBits(257, i) == 1);
		}
		// Role 0 is forced on and written back at once, so seat 0 always has at least one usable
		// role even on a fresh save.
		if (!this.roles[0].isEnabled()) {
			this.roles[0].setEnabled(true);
			GameCanvas.writeSaveBits(1, 257, 0);
			GameCanvas.saveRecord();
		}
		for (int i = 0; i < this.roles.length; i++) {
			for (int j = 0; j < this.roles[i].getSkills().length; j++) {
				this.roles[i].getSkills()[j].setUnlocked(
						GameCanvas.readSaveBits(385, i * this.roles[i].getSkills().length + j) == 1);
			}
		}
		for (int i = 0; i < this.inventory.length; i++) {
			this.inventory[i].setStock(GameCanvas.readSaveBits(1025, i));
		}
		System.out.println(new StringBuffer().append("GSPlay.isActive===========>").append(MainScreen.isActive).toString());
		// When MainScreen.isActive is false and item 10 has no stock, every item is set to one
		// piece; the same flag also unlocks the first three skills of role 0 just below.
		if (!MainScreen.isActive && inventory[10].getStock() == 0) {
			for (int i = 0; i < 19; i++) {
				inventory[i].setStock(1);
			}
		}
		if (!MainScreen.isActive) {
			roles[0].getSkills()[0].setUnlocked(true);
			roles[0].getSkills()[1].setUnlocked(true);
			roles[0].getSkills()[2].setUnlocked(true);
		}
	}

	/**
	 * Draws UI image 2 in one of four orientations: 0 as is, 1 mirrored, 2 and 3 rotated by 90 and
	 * 270 degrees. Any other mode draws nothing.
	 */
	public static void drawArrow(Graphics graphics, int x, int y, int anchor, int mode) {
		Image image = GameAssets.uiSheet.getRawImage(2);
		switch (mode) {
			case 0 :
				graphics.drawImage(image, x, y, anchor);
				return;
			case 1 :
				GameCanvas.drawMirrored(image, x, y, anchor);
				return;
			case 2 :
				GameCanvas.drawSprite(image, x, y, anchor, Sprite.TRANS_ROT90);
				return;
			case 3 :
				GameCanvas.drawSprite(image, x, y, anchor, Sprite.TRANS_ROT270);
				return;
		}
	}

	/**
	 * Same four orientations for the grey arrow, UI image 3, centred on (x, y) with anchor 3
	 * (HCENTER | VCENTER) whatever anchor is passed.
	 */
	private static void drawInactiveArrow(Graphics graphics, int x, int y, int anchor, int mode) {
		Image image = GameAssets.uiSheet.getRawImage(3);
		switch (mode) {
			case 0 :
				graphics.drawImage(image, x, y, 3);
				return;
			case 1 :
				GameCanvas.drawMirrored(image, x, y, 3);
				return;
			case 2 :
				GameCanvas.drawSprite(image, x, y, 3, Sprite.TRANS_ROT90);
				return;
			case 3 :
				GameCanvas.drawSprite(image, x, y, 3, Sprite.TRANS_ROT270);
				return;
		}
	}

	/**
	 * Paints a framed panel: a filled interior inset 11 px left and right and 10 px top and
	 * bottom, one-pixel border lines in five shades, then the four corner images. The side lines
	 * start 30 px down and run height - 44, so panels need about 30 px of width and 44 px of
	 * height before the sizes turn negative. drawPanel(g, 0, 15, 320, 210) fills a 298 x 190
	 * interior at (11, 25).
	 */
	public static void drawPanel(Graphics graphics, int x, int y, int width,
			int height) {
		graphics.setColor(15923640);
		graphics.fillRect(x + 11, y + 10, width - 22, height - 20);
		graphics.setColor(4861209);
		graphics.fillRect(x + 15, y + 6, width - 30, 1);
		graphics.fillRect(x + 5, y + 30, 1, height - 44);
		graphics.fillRect(x + 15, y + height - 6, width - 30, 1);
		graphics.fillRect(x + width - 6, y + 30, 1, height - 44);
		graphics.setColor(11699007);
		graphics.fillRect(x + 15, y + 7, width - 30, 1);
		graphics.fillRect(x + 6, y + 30, 1, height - 44);
		graphics.fillRect(x + width - 7, y + 30, 1, height - 44);
		graphics.setColor(16171365);
		graphics.fillRect(x + 15, y + height - 7, width - 30, 1);
		graphics.setColor(9520663);
		graphics.fillRect(x + 15, y + 8, width - 30, 1);
		graphics.fillRect(x + 7, y + 30, 4, height - 44);
		graphics.fillRect(x + 15, y + height - 9, width - 30, 2);
		graphics.fillRect(x + width - 11, y + 30, 4, height - 44);
		graphics.setColor(6368525);
		graphics.fillRect(x + 15, y + 9, width - 30, 1);
		graphics.fillRect(x + 15, y + height - 10, width - 30, 1);
		graphics.setColor(11710783);
		graphics.fillRect(x + 15, y + 10, width - 30, 1);
		graphics.fillRect(x + 11, y + 30, 1, height - 44);
		graphics.fillRect(x + 15, y + height - 11, width - 30, 1);
		graphics.fillRect(x + width - 12, y + 30, 1, height - 44);
		// getRawImage also loads the image into uiSheet.currentImage, which the next lines draw;
		// image 9 supplies the top corners and image 8 the bottom ones, mirrored for the right
		// side.
		GameAssets.uiSheet.getRawImage(9);
		graphics.drawImage(GameAssets.uiSheet.currentImage, x, y, 20);
		GameCanvas.drawMirrored(GameAssets.uiSheet.currentImage, x + width, y, 24);
		GameAssets.uiSheet.getRawImage(8);
		graphics.drawImage(GameAssets.uiSheet.currentImage, x + 3, y + height, 36);
		GameCanvas.drawMirrored(GameAssets.uiSheet.currentImage, x + width - 3, y + height,
				40);
	}

	/**
	 * Fills the whole 320 x 240 screen in one colour.
	 */
	private static void fillScreen(Graphics graphics, int color) {
		graphics.setColor(color);
		graphics.fillRect(0, 0, 320, 240);
	}

	// Scrolls the key hint line across the top; after it has passed, waits a random number of frames.
	private void drawIntroText(Graphics graphics) {
		if (!introEnabled) {
			return;
		}
		if (!introVisible) {
			introPause++;
			// The limit is drawn again every frame, so the hidden time ends on the first frame the
			// counter reaches a freshly drawn value between 500 and 3000.
			if (introPause >= GameCanvas.randomInt(500, 3000)) {
				introVisible = true;
				introPause = 0;
			}
			return;
		}
		fillTranslucent(0, 36, 320, GameCanvas.lineHeight, 16777215, 60);
		graphics.setColor(14430745);
		graphics
				.drawString(
						"1、3键可以快速切换花色。     0键可以让电脑推荐出牌。     按住8键可以全览手牌。",
						320 - introOffset, 36, 20);
		// The text moves 2 px left per frame from the right edge; once it has travelled 320 px
		// plus its own width it is fully off screen, the offset resets and the hidden pause
		// begins.
		introOffset += 2;
		if (introOffset > 320
				+ GameCanvas.font
						.stringWidth("1、3键可以快速切换花色。     0键可以让电脑推荐出牌。     按住8键可以全览手牌。")) {
			introOffset = 0;
			introVisible = false;
		}
	}

	/**
	 * Shows the full-hand overlay only while key 8 or the down key (-2) is held; code that uses a
	 * down press for unmarking clears GameCanvas.currentKey so the overlay does not pop up too.
	 */
	private void drawHandRows(Graphics graphics) {
		if (GameCanvas.currentKey == Canvas.KEY_NUM8 || GameCanvas.currentKey == -2) {
			drawCardRows(graphics, 0);
		}
	}

	// Draws the whole hand in rows of ten: first the cards of group -1, then the
	// current suit, then the remaining suits in order.
	private void drawCardRows(Graphics graphics, int row) {
		drawPanel(graphics, 0, 15, 320, 210);
		int x1 = 13;
		int y = 28;
		// Scans every slot of seat 0's hand array, including the room for bottom cards; the > 0
		// test skips empty slots (0) and marked ones (negative values).
		int total = board.handSize + board.bottomSize;
		int n1 = 0;
		int n2 = 0;
		for (int t = 0; t < total; t++) {
			if (board.handCards[0][t] > 0 && board.effectiveSuit(board.handCards[0][t]) == -1) {
				n1++;
				// Suits below 4 are drawn with rank - 1 as the renderer index; suit 4 and above
				// are jokers drawn at index 13, suit 4 with renderer suit 1 and any other with
				// suit 0.
				if (board.suitOf(board.handCards[0][t]) < 4) {
					cardRenderer.drawCard(graphics, x1, y,
							board.suitOf(board.handCards[0][t]), board.rankOf(board.handCards[0][t])
							- 1);
				} else {
					cardRenderer.drawCard(graphics, x1, y,
							board.suitOf(board.handCards[0][t]) == 4 ? 1 : 0, 13);
				}
				// Only the tenth card of a group starts a new 30 px row; later cards of that group
				// carry on along the second row, 12 px apart.
				if (n1 == 10) {
					x1 = 13;
					y += 30;
				} else {
					x1 += 12;
				}
			}
		}
		int x2 = 13;
		// A new row follows a non-empty group unless its tenth card has already moved y down.
		if (n1 > 0 && n1 != 10) {
			y += 30;
		}
		boolean[] pendingSuits = { true, true, true, true };
		// The second group is the trump suit, or suit 0 when there is no trump (-1).
		int suit = board.trumpSuit == -1 ? 0 : board.trumpSuit;
		for (int t = 0; t < total; t++) {
			if (board.handCards[0][t] > 0 && board.effectiveSuit(board.handCards[0][t]) == suit) {
				n2++;
				if (board.suitOf(board.handCards[0][t]) < 4) {
					cardRenderer.drawCard(graphics, x2, y,
							board.suitOf(board.handCards[0][t]), board.rankOf(board.handCards[0][t])
							- 1);
				} else {
					cardRenderer.drawCard(graphics, x2, y,
							board.suitOf(board.handCards[0][t]) == 4 ? 1 : 0, 13);
				}
				if (n2 == 10) {
					x2 = 13;
					y += 30;
				} else {
					x2 += 12;
				}
			}
		}
		int x3 = 13;
		if (n2 > 0 && n2 != 10) {
			y += 30;
		}
		// Marks the group just drawn as done and picks the lowest suit still pending. With trump 2
		// the groups after the first come out as 2, 0, 1, 3.
		pendingSuits[suit] = false;
		for (int s = 0; s < pendingSuits.length; s++) {
			if (pendingSuits[s]) {
				suit = s;
				break;
			}
		}
		int n3 = 0;
		for (int t = 0; t < total; t++) {
			if (board.handCards[0][t] > 0 && board.effectiveSuit(board.handCards[0][t]) == suit) {
				n3++;
				if (board.suitOf(board.handCards[0][t]) < 4) {
					cardRenderer.drawCard(graphics, x3, y,
							board.suitOf(board.handCards[0][t]), board.rankOf(board.handCards[0][t])
							- 1);
				} else {
					cardRenderer.drawCard(graphics, x3, y,
							board.suitOf(board.handCards[0][t]) == 4 ? 1 : 0, 13);
				}
				if (n3 == 10) {
					x3 = 13;
					y += 30;
				} else {
					x3 += 12;
				}
			}
		}
		int x4 = 13;
		if (n3 > 0 && n3 != 10) {
			y += 30;
		}
		pendingSuits[suit] = false;
		for (int s = 0; s < pendingSuits.length; s++) {
			if (pendingSuits[s]) {
				suit = s;
				break;
			}
		}
		int n4 = 0;
		for (int t = 0; t < total; t++) {
			if (board.handCards[0][t] > 0 && board.effectiveSuit(board.handCards[0][t]) == suit) {
				n4++;
				if (board.suitOf(board.handCards[0][t]) < 4) {
					cardRenderer.drawCard(graphics, x4, y,
							board.suitOf(board.handCards[0][t]), board.rankOf(board.handCards[0][t])
							- 1);
				} else {
					cardRenderer.drawCard(graphics, x4, y,
							board.suitOf(board.handCards[0][t]) == 4 ? 1 : 0, 13);
				}
				if (n4 == 10) {
					x4 = 13;
					y += 30;
				} else {
					x4 += 12;
				}
			}
		}
		int x5 = 13;
		if (n4 > 0 && n4 != 10) {
			y += 30;
		}
		pendingSuits[suit] = false;
		for (int s = 0; s < pendingSuits.length; s++) {
			if (pendingSuits[s]) {
				suit = s;
				break;
			}
		}
		int n5 = 0;
		for (int t = 0; t < total; t++) {
			if (board.handCards[0][t] > 0 && board.effectiveSuit(board.handCards[0][t]) == suit) {
				n5++;
				if (board.suitOf(board.handCards[0][t]) < 4) {
					cardRenderer.drawCard(graphics, x5, y,
							board.suitOf(board.handCards[0][t]), board.rankOf(board.handCards[0][t])
							- 1);
				} else {
					cardRenderer.drawCard(graphics, x5, y,
							board.suitOf(board.handCards[0][t]) == 4 ? 1 : 0, 13);
				}
				if (n5 == 10) {
					x5 = 13;
					y += 30;
				} else {
					x5 += 12;
				}
			}
		}
	}

	/**
	 * Draws the left half of UI image 27 at the bottom-left corner; the right half goes at the
	 * bottom-right only outside game mode 0 and only in state 11.
	 */
	private void drawCornerImages() {
		Image image;
		int width = (image = GameAssets.uiSheet.getRawImage(27)).getWidth();
		int height = image.getHeight();
		MainScreen.drawImageClipped(image, 0, 240 - height, 0, 0, width / 2,
				height);
		if (gameState.mode == 0) {
			return;
		}
		if (state != 11) {
			return;
		}
		MainScreen.drawImageClipped(image, 320 - width / 2, 240 - height,
				width / 2, 0, width / 2, height);
	}

	// Draws value digit by digit from a strip image of digits 0-9; align takes Graphics anchor bits.
	private static void drawNumber(Graphics graphics, Image image,
			int digitWidth, int value, int x, int y, int align) {
		// A missing strip image draws nothing.
		if (image == null) {
			return;
		}
		int length;
		// Width counts each digit plus a 1 px gap: for 305 with digitWidth 7 it is 3 * 8 = 24, so
		// HCENTER starts at x - 12 and digits land at x - 12, x - 4 and x + 4.
		int totalWidth = (length = new StringBuffer().append(value).append("")
				.toString().length())
				* (digitWidth + 1);
		int height = image.getHeight();
		int startX = x;
		int startY = y;
		if ((align & Graphics.HCENTER) == Graphics.HCENTER) {
			startX = x - totalWidth / 2;
		} else if ((align & Graphics.RIGHT) == Graphics.RIGHT) {
			startX = x - totalWidth;
		}
		if ((align & Graphics.VCENTER) == Graphics.VCENTER) {
			startY = y - height / 2;
		} else if ((align & Graphics.BOTTOM) == Graphics.BOTTOM) {
			startY = y - height;
		}

		for (int i = 0; i < length; i++) {
			// Each character is parsed back to its digit and used as the source column digit *
			// digitWidth (21, 0 and 35 for 305), so the strip holds 0 to 9 left to right. The
			// value is expected to be non-negative: a '-' passed to Integer.parseInt throws
			// NumberFormatException.
			MainScreen
					.drawImageClipped(image, startX + i * (digitWidth + 1), startY,
							Integer.parseInt(new StringBuffer()
									.append(value).append("").toString()
									.substring(i, Math.min(i + 1, length)))
									* digitWidth, 0, digitWidth, height);
		}
	}

	/**
	 * Skips non-positive alpha and otherwise passes the rectangle to SpriteDraw.fillTranslucent.
	 */
	private static void fillTranslucent(int x, int y, int width, int height,
			int color, int alpha) {
		if (alpha <= 0) {
			return;
		}
		SpriteDraw.fillTranslucent(x, y, width, height, color, alpha);
	}

	/**
	 * In game mode 1 only, draws the balance held in the mode field and the points total beside
	 * their icons, with digits from UI strip 30 at 7 px each.
	 */
	private void drawScore(Graphics graphics) {
		if (gameState.mode == 1) {
			graphics.drawImage(GameAssets.uiSheet.getRawImage(25), 5, 1, 20);
			drawNumber(graphics, GameAssets.uiSheet.getRawImage(30), 7, mode, 35, 1, 20);
			graphics.drawImage(GameAssets.uiSheet.getRawImage(26), 2, 15, 20);
			drawNumber(graphics, GameAssets.uiSheet.getRawImage(30), 7, points, 35, 17, 20);
		}
	}

	/**
	 * Set by a skill of index 3 or by item kind 17; playerWon then reports a win whatever the
	 * score, and settlement uses directWinLevels instead of the computed level change.
	 */
	private boolean directWin;
	private int directWinLevels;
	private int subState;
	/**
	 * Set after any skill use; it blocks only skills 0 and 1 for the rest of the round, and
	 * startRound clears it.
	 */
	private boolean skillUsed;
	private int pendingState = -1;
	/**
	 * State left by the last switchStage; the item list and the shop's use menu return there on
	 * the right soft key.
	 */
	private int backState = -1;
	private boolean redraw = true;
	/**
	 * One TextPager shared by the skill, shop, room, upgrade and bonus screens; each keeps its own
	 * shown marker so the text is re-wrapped only when that screen's selection changes.
	 */
	private TextPager pager = new TextPager();
	private int skillIndex;
	private int pagerScroll;
	/**
	 * Skill index whose description is in pager now; -1 forces a new layout on the next frame.
	 */
	private int shownSkill = -1;
	private int itemScroll;
	private int itemIndex;
	private int shownItem;
	private String[] payOptions;

	/**
	 * Draws seat 0's skill list with each skill's cost or lock label and a scrolling description,
	 * then acts on closed dialogs and keys. dialogId tells which box just closed: 1 offers the
	 * upgrade centre, 2 confirms a skill, 3 picks a suit, 10 follows the success message, and 200
	 * to 206 are purchase steps.
	 */
	private void drawSkills(Graphics graphics) {
		drawPanel(graphics, 20, 20, 280, 200);
		final int length = this.activePlayers[0].getSkills().length;
		for (int i = 0; i < length; ++i) {
			final boolean unlocked = this.activePlayers[0].getSkills()[i].isUnlocked();
			if (this.skillIndex == i) {
				graphics.setColor(4899002);
				graphics.fillRect(33, 35 + i * GameCanvas.lineSpacing, 254, GameCanvas.lineSpacing);
			}
			graphics.setColor(2951375);
			if (!unlocked) {
				graphics.setColor(7566195);
			}
			graphics.drawString(this.activePlayers[0].getSkills()[i].getName(), 33, 35 + i * GameCanvas.lineSpacing, 20);
			// Skill index 2 is labelled passive, the others show their use cost, and locked skills
			// show a locked label in a warning colour.
			graphics.setColor(unlocked ? 1530893 : 16398901);
			graphics.drawString(unlocked ? ((i == 2) ? "被动" : (this.activePlayers[0].getSkills()[i].getUseCost() + "元宝")) : "未开启", 230, 35 + i * GameCanvas.lineSpacing, 17);
		}
		// The description box starts 10 px under the last skill row and is 185 - rows *
		// lineSpacing - 25 px tall; with four skills at 20 px that is 80 px.
		final int top = 35 + (length * GameCanvas.lineSpacing + 10);
		final int height = 185 - length * GameCanvas.lineSpacing - 25;
		// The description is rebuilt and re-wrapped only when the selection changes; skill 0 gets
		// an extra note about the reminder setting.
		if (this.shownSkill != this.skillIndex) {
			this.shownSkill = this.skillIndex;
			this.pager.setText("说明：" + ((this.skillIndex == 0) ? "只能在打牌前使用，（请在游戏设置中将【技能提醒】选项设定为“开”的状态），" : "") + this.activePlayers[0].getSkills()[this.skillIndex].getDescription());
			this.pager.wrapLines(254, 20 * GameCanvas.lineSpacing);
			this.pagerScroll = 0;
		}
		int scrolling = 0;
		// When the wrapped text is taller than the box it scrolls up 2 px per frame, starting one
		// line above the box bottom, and restarts once the last line has passed the top.
		if (this.pager.lineCount * GameCanvas.lineSpacing > height) {
			scrolling = 1;
		}
		graphics.setClip(33, top, 254, height - 5);
		graphics.setColor(0);
		this.pager.paint(33, top + ((scrolling != 0) ? (height - GameCanvas.lineSpacing - this.pagerScroll) : 0), null, 0, 20);
		if (scrolling != 0) {
			this.pagerScroll += 2;
			if (this.pagerScroll > height + this.pager.lineCount * GameCanvas.lineSpacing - GameCanvas.lineSpacing) {
				this.pagerScroll = 0;
			}
		}
		graphics.setClip(0, 0, 320, 240);
		MainScreen.drawBottomLeft(this.activePlayers[0].getSkills()[this.skillIndex].isUnlocked() ? "使用" : "开启");
		MainScreen.drawBottomRight("返回");
		graphics.drawImage(GameAssets.uiSheet.getRawImage(20), 160, 239, 33);
		if (!MessageBox.isActive()) {
			// dialogId 10 marks the success message; once it closes, a direct-win skill goes
			// straight to settlement (state 13).
			if (BoardScreen.dialogId == 10) {
				if (this.directWin) {
					this.setState(13, true);
				}
				BoardScreen.dialogId = 0;
				return;
			}
			if (MessageBox.isLeftChosen()) {
				MessageBox.reset();
				// Upgrade offer accepted: opens the upgrade centre on this role's skill row with
				// this skill chosen, coming back to state 37.
				if (BoardScreen.dialogId == 1) {
					this.setState(33, true);
					this.returnState = 37;
					this.upgradeRole = this.activePlayers[0].getRoleId();
					this.upgradeSkill = this.skillIndex;
					this.upgradeRow = 1;
					BoardScreen.dialogId = 0;
				} else if (BoardScreen.dialogId == 2) {
					if (this.activePlayers[0].getRoleId() == 7 && this.skillIndex == 0) {
						MessageBox.showMenu("请选择花色", GameAssets.suitNames, "", "");
						BoardScreen.dialogId = 3;
					} else {
						MessageBox.showMessage("使用成功。", 15);
						BoardScreen.dialogId = 10;
					}
					this.mode -= this.activePlayers[0].getSkills()[this.skillIndex].getUseCost();
					if (this.gameState.mode == 1) {
						this.saveCounters();
						GameCanvas.saveRecord();
					}
					// 按角色和技能序号施放技能效果
					switch (this.activePlayers[0].getRoleId()) {
					// For roles 0 to 4, skill 0 fixes the trump suit (3, 1, 0, 2, then -1 for no
					// trump) and flashes the suit icon; roles 5 and 6 shift the level rank
					// instead.
					case 0: {
						switch (this.skillIndex) {
						case 0: {
							this.board.setTrumpSuit(3);
							this.flashIcon(0);
							break;
						}
						case 1: {
							// Skill 1 changes the table score by role: -10 and -20 floored at 0,
							// +10, +20, halved, zeroed, doubled or quadrupled; flashIcon(2)
							// flashes the score icon.
							this.board.setScore(Math.max(0, this.board.score - 10));
							this.flashIcon(2);
							break;
						}
						// Skill 3 ends the round as won, and directWinLevels is the role id + 1: 1
						// here, 8 for role 7.
						case 3: {
							this.directWin = true;
							this.directWinLevels = 1;
							break;
						}
						}
						break;
					}
					case 1: {
						switch (this.skillIndex) {
						case 0: {
							this.board.setTrumpSuit(1);
							this.flashIcon(0);
							break;
						}
						case 1: {
							this.board.setScore(Math.max(0, this.board.score - 20));
							this.flashIcon(2);
							break;
						}
						case 3: {
							this.directWin = true;
							this.directWinLevels = 2;
							break;
						}
						}
						break;
					}
					case 2: {
						switch (this.skillIndex) {
						case 0: {
							this.board.setTrumpSuit(0);
							this.flashIcon(0);
							break;
						}
						case 1: {
							this.board.setScore(this.board.score + 10);
							this.flashIcon(2);
							break;
						}
						case 3: {
							this.directWin = true;
							this.directWinLevels = 3;
							break;
						}
						}
						break;
					}
					case 3: {
						switch (this.skillIndex) {
						case 0: {
							this.board.setTrumpSuit(2);
							this.flashIcon(0);
							break;
						}
						case 1: {
							this.board.setScore(this.board.score + 20);
							this.flashIcon(2);
							break;
						}
						case 3: {
							this.directWin = true;
							this.directWinLevels = 4;
							break;
						}
						}
						break;
					}
					case 4: {
						switch (this.skillIndex) {
						case 0: {
							this.board.setTrumpSuit(-1);
							this.flashIcon(0);
							break;
						}
						case 1: {
							this.board.setScore(this.board.score / 2);
							this.flashIcon(2);
							break;
						}
						case 3: {
							this.directWin = true;
							this.directWinLevels = 5;
							break;
						}
						}
						break;
					}
					case 5: {
						switch (this.skillIndex) {
						case 0: {
							// Rank steps up and wraps from 14 back to 3: 14 + 1 > 14 gives 3.
							this.board.setLevelRank((this.board.levelRank + 1 > 14) ? 3 : (this.board.levelRank + 1));
							this.flashIcon(1);
							break;
						}
						case 1: {
							this.board.setScore(0);
							this.flashIcon(2);
							break;
						}
						case 3: {
							this.directWin = true;
							this.directWinLevels = 6;
							break;
						}
						}
						break;
					}
					case 6: {
						switch (this.skillIndex) {
						case 0: {
							// Rank steps down and wraps from 3 to 14.
							this.board.setLevelRank((this.board.levelRank - 1 < 3) ? 14 : (this.board.levelRank - 1));
							this.flashIcon(1);
							break;
						}
						case 1: {
							this.board.setScore(this.board.score << 1);
							this.flashIcon(2);
							break;
						}
						case 3: {
							this.directWin = true;
							this.directWinLevels = 7;
							break;
						}
						}
						break;
					}
					case 7: {
						switch (this.skillIndex) {
						case 0: {
							MessageBox.showMenu("请选择花色", GameAssets.suitNames, "", "");
							break;
						}
						case 1: {
							this.board.setScore(this.board.score << 2);
							this.flashIcon(2);
							break;
						}
						case 3: {
							this.directWin = true;
							this.directWinLevels = 8;
							break;
						}
						}
						break;
					}
					}
					// Any use sets the round flag; only skills 0 and 1 are checked against it.
					this.skillUsed = true;
				} else if (BoardScreen.dialogId == 3) {
					// When allowNoTrump is on, the suit menu has an extra first entry, so
					// selection 1 maps to suit 0; without it the selection is the suit itself.
					this.board.setTrumpSuit(MessageBox.getSelected() - (GameBoard.allowNoTrump ? 1 : 0));
					MessageBox.showMessage("使用成功。", 15);
					BoardScreen.dialogId = 0;
					this.flashIcon(0);
				} else if (BoardScreen.dialogId == 200 || BoardScreen.dialogId == 201 || BoardScreen.dialogId == 203) {
					MessageBox.showMenu("", this.payOptions, "确定", "返回");
					BoardScreen.dialogId = 204;
				} else if (BoardScreen.dialogId == 202) {
					MessageBox.reset();
					BoardScreen.dialogId = 0;
					MainScreen.playBgm(MainScreen.curLoopSound);
				} else if (BoardScreen.dialogId == 204) {
					RankScreen.gameType = MessageBox.selected;
					if (RankScreen.gameType == 0) {
						MessageBox.showYesNo("发送中，请稍后。", "", "");
						BoardScreen.dialogId = 206;
					} else if (RankScreen.gameType == 1) {
						MessageBox.showYesNo("Q币支付：支付失败。", "", "返回");
						BoardScreen.dialogId = 205;
					}
					this.gameState.onPayCheck();
				}
			} else if (MessageBox.isRightChosen()) {
				MessageBox.reset();
				if (BoardScreen.dialogId == 205 || BoardScreen.dialogId == 203 || BoardScreen.dialogId == 204) {
					this.gameState.showBuyDialog();
				} else {
					BoardScreen.dialogId = 0;
				}
			}
			// A box opened above takes this frame's key.
			if (MessageBox.isActive()) {
				return;
			}
			switch (MainScreen.identity(GameCanvas.pressedKey)) {
				// Back to play; when entered from the pre-play prompt (skillEntryState 36) the
				// per-round use flag is cleared again, so a skill looked at there can still be
				// used later.
				case -7: {
					this.setState(11, true);
					if (this.skillEntryState == 36) {
						this.skillUsed = false;
						return;
					}
					break;
				}
				case -6:
				case -5:
				case Canvas.KEY_NUM5: {
					// Checks run in this order: locked, skill 0 only before play, skill 1 only
					// during play, one use per round for skills 0 and 1, enough balance, passive
					// skill 2, then a confirmation tagged dialogId 2.
					if (!this.activePlayers[0].getSkills()[this.skillIndex].isUnlocked()) {
						BoardScreen.dialogId = 1;
						MessageBox.showYesNo("该技能尚未开启，是否到升级中心进行开启？", "是", "否");
						return;
					}
					if (this.skillIndex == 0 && this.skillEntryState != 36) {
						MessageBox.showMessage("此技能只能在打牌前使用。", 15);
						return;
					}
					if (this.skillIndex == 1 && this.skillEntryState == 36) {
						MessageBox.showMessage("此技能只能在打牌中使用。", 15);
						return;
					}
					if (this.skillUsed && this.skillIndex <= 1) {
						MessageBox.showMessage("每局限用一次，本局不能再使用此技能了。", 15);
						return;
					}
					if (this.mode < this.activePlayers[0].getSkills()[this.skillIndex].getUseCost()) {
						if (MainScreen.isActive) {
							MessageBox.showYesNo("元宝不足？一次性购买10000元宝。只需2元，需发送1条短信，2元/条（不含通信费），或支付2Q币。", "确定", "取消");
							BoardScreen.dialogId = 200;
							MainScreen.payType = 2;
							return;
						}
						MessageBox.showMessage("元宝不足！", 15);
						return;
					}
					if (this.skillIndex == 2) {
						MessageBox.showMessage("此技能为被动技能，自动生效。", 15);
						return;
					}
					BoardScreen.dialogId = 2;
					MessageBox.showYesNo("是否使用此技能？", "是", "否");
					break;
				}
				case -2:
				case Canvas.KEY_NUM8: {
					// Down and up wrap through the list and restart both the description scroll
					// and the title scroll.
					++this.skillIndex;
					if (this.skillIndex > length - 1) {
						this.skillIndex = 0;
					}
					this.pagerScroll = 0;
					this.gameState.titleScrollX = 286;
					return;
				}
				case -1:
				case Canvas.KEY_NUM2: {
					--this.skillIndex;
					if (this.skillIndex < 0) {
						this.skillIndex = length - 1;
					}
					this.pagerScroll = 0;
					this.gameState.titleScrollX = 286;
					return;
				}
				default:
					break;
			}
		}
	}

    /**
     * Lists the inventory in a clipped white box with titles and stock, scrolls the selected
     * item's description along the bottom, and lets one item be used per round. The used item's
     * kind goes into usedItem, which startRound reads to pick the deal mode.
     */
    private void drawItems(Graphics graphics) {
        graphics.setClip(30, 50, 260, 140);
        graphics.setColor(16777215);
        graphics.fillRect(30, 50, 260, 140);
        // Rows that fit when two lines stay free for the description: with lineSpacing 20 that is
        // (140 - 40) / 20 = 5. listTop + maxVisible has to stay within the 19 items.
        int maxVisible = (140 - GameCanvas.lineSpacing * 2) / GameCanvas.lineSpacing;
        int itemCount = inventory.length;

        // 绘制道具列表
        for (int i = 0; i < maxVisible; ++i) {
            graphics.setColor(itemIndex == (listTop + i) ? 16776960 : 0);
            graphics.drawString(inventory[listTop + i].getTitle(), 95, 50 + i * GameCanvas.lineSpacing, 17);
            graphics.drawString(new StringBuffer().append("").append(inventory[listTop + i].getStock()).toString(), 225, 50 + i * GameCanvas.lineSpacing, 17);
        }

        graphics.setColor(0);
        graphics.drawString(
            inventory[itemIndex].getDescription(), 
            290 - itemScroll, 
            50 + (maxVisible + 1) * GameCanvas.lineSpacing, 
            20
        );

        // The description enters from x 290 and moves 3 px per frame, restarting after travelling
        // 260 px plus its width.
        itemScroll += 3;
        if (itemScroll > 260 + GameCanvas.font.stringWidth(inventory[itemIndex].getDescription())) {
            itemScroll = 0;
        }

        graphics.setClip(0, 0, 320, 240);
        if (!MessageBox.isActive()) {
            switch (MainScreen.identity(GameCanvas.pressedKey)) {
                case -7:
                    setState(backState, true);
                    return;

                case Canvas.KEY_NUM2:
                case -1:
                    // Up moves the selection and pulls listTop along when it leaves the top; down
                    // does the same at the bottom. Both restart the description scroll.
                    if (itemIndex > 0) {
                        --itemIndex;
                    }
                    if (itemIndex < listTop) {
                        --listTop;
                    }
                    itemScroll = 0;
                    return;

                case Canvas.KEY_NUM8:
                case -2:
                    if (itemIndex < itemCount - 1) {
                        ++itemIndex;
                    }
                    if (itemIndex > listTop + maxVisible - 1) {
                        ++listTop;
                    }
                    itemScroll = 0;
                    return;

                case Canvas.KEY_NUM5:
                case -5:
                case -6:
                    // Only one item per round: usedItem stays set until startRound consumes it.
                    if (usedItem != -1) {
                        MessageBox.showMessage("不能再使用更多道具了！", 10);
                        return;
                    }
                    if (inventory[itemIndex].getStock() <= 0) {
                        MessageBox.showMessage("数量不足！", 10);
                        return;
                    }
                    usedItem = inventory[itemIndex].getKind();
                    inventory[itemIndex].removeStock(1);
                    MessageBox.showMessage("道具使用成功！", 10);
                    break;

                default:
                    break;
            }
        }
    }

	/**
	 * Draws a shop page: six items of page shopPage at areaX/areaY with their stock, a bobbing
	 * arrow at the selected cell, and a banner with title, price and description. The item index
	 * is shopPage * 6 + itemIndex, so pages 0 to 2 cover items 0 to 17.
	 */
	private void drawShopGrid(Graphics graphics) {
		fillScreen(graphics, 0);
		graphics.drawImage(GameAssets.mapSheet.getRawImage(1), 0, 0, 20);
		this.drawScore(graphics);
		graphics.setColor(0);
		for (int i = 0; i < 6; ++i) {
			this.inventory[this.shopPage * 6 + i].draw(graphics, this.areaX[i], this.areaY[i]);
			// Stock digits sit 49 px under the cell plus a small nudge: 4 px for cells 0, 3, 4 and
			// 5, 1 px for cell 2, none for cell 1.
			drawNumber(graphics, GameAssets.uiSheet.getRawImage(31), 8, this.inventory[this.shopPage * 6 + i].getStock(), this.areaX[i] + 20, this.areaY[i] + 49 + ((i == 0) ? 4 : ((i == 2) ? 1 : ((i < 3) ? 0 : 4))), 17);
			if (this.itemIndex == i) {
				// itemScroll cycles 0..5, so itemScroll / 3 moves the arrow 1 px back and forth
				// every three frames.
				GameCanvas.drawSprite(GameAssets.uiSheet.getRawImage(21), this.areaX[i] + 23 - this.itemScroll / 3, this.areaY[i] + 20, 20, Sprite.TRANS_MIRROR_ROT270);
			}
		}
		// The pager text is rebuilt only when the selected item changes; the '|' pair around the
		// price gives it the pager's second colour.
		if (this.shownItem != this.shopPage * 6 + this.itemIndex) {
			this.shownItem = this.shopPage * 6 + this.itemIndex;
			this.pager.setText("|" + this.inventory[this.shopPage * 6 + this.itemIndex].getPrice() + "|元宝," + this.inventory[this.shopPage * 6 + this.itemIndex].getDescription());
			this.pager.wrapLines(120, 240);
		}
		fillTranslucent(0, 14, 320, GameCanvas.lineSpacing + 10, 16777215, 70);
		this.gameState.drawButton(graphics, new StringBuffer().append(this.inventory[this.shopPage * 6 + this.itemIndex].getTitle()).append("：").append(this.inventory[this.shopPage * 6 + this.itemIndex].getPrice()).append("元宝,").append(this.inventory[this.shopPage * 6 + this.itemIndex].getDescription()).toString(), 0, 19, 320, 0);
		graphics.setClip(0, 0, 320, 240);
		this.shopTextScroll++;
		// The text scroll restarts once it passes 27 px plus all lines but one.
		if (this.shopTextScroll >= 27 + GameCanvas.lineSpacing * this.pager.lineCount - GameCanvas.lineSpacing) {
			this.shopTextScroll = 0;
		}
		this.itemScroll++;
		this.itemScroll %= 6;
	}

	/**
	 * State 38: the shop page with a two-entry action box over it. Entry 0 uses the selected item
	 * and starts the round, entry 1 opens the quantity screen (39). Dialog answers are handled
	 * before keys, as on the other screens.
	 */
	private void drawShop(Graphics graphics) {
		this.drawShopGrid(graphics);
		MainScreen.drawBottomLeft("确定");
		MainScreen.drawBottomRight("返回");
		drawPanel(graphics, 115, 85, 90, 70);
		for (int i = 0; i < GameAssets.actionLabels.length; ++i) {
			// The selected entry gets a filled bar and yellow text.
			if (this.buySelection == i) {
				graphics.setColor(9717008);
				graphics.fillRect(115 + 13, 98 + i * 22, 64, 22);
			}
			graphics.setColor(0);
			if (this.buySelection == i) {
				graphics.setColor(16776960);
			}
			graphics.drawString(GameAssets.actionLabels[i], 160, 98 + i * 22 + (22 - GameCanvas.lineSpacing) / 2, 17);
		}
		if (!MessageBox.isActive()) {
			// After the success message: item kind 17 ends the round as a one-level direct win
			// with the bottom cards kept hidden; any other kind starts the round with that item's
			// deal mode.
			if (BoardScreen.dialogId == 10) {
				if (this.usedItem == 17) {
					this.hideBottom = true;
					this.directWin = true;
					this.directWinLevels = 1;
					this.setState(13, true);
					this.usedItem = -1;
				} else {
					this.startRound();
				}
				BoardScreen.dialogId = 0;
				return;
			}
			if (MessageBox.isLeftChosen()) {
				MessageBox.reset();
				if (BoardScreen.dialogId != 200 && BoardScreen.dialogId != 201 && BoardScreen.dialogId != 203) {
					if (BoardScreen.dialogId == 202) {
						MessageBox.reset();
						BoardScreen.dialogId = 0;
						MainScreen.playBgm(MainScreen.curLoopSound);
					} else if (BoardScreen.dialogId == 204) {
						RankScreen.gameType = MessageBox.selected;
						if (RankScreen.gameType == 0) {
							MessageBox.showYesNo("发送中，请稍后。", "", "");
							BoardScreen.dialogId = 206;
						} else if (RankScreen.gameType == 1) {
							MessageBox.showYesNo("Q币支付：支付失败。", "", "返回");
							BoardScreen.dialogId = 205;
						}
						this.gameState.onPayCheck();
					} else if (this.inventory[this.shopPage * 6 + this.itemIndex].getStock() <= 0) {
						this.setState(39, true);
					} else {
						// Stock drops by one and usedItem takes the item kind; in game mode 1 with
						// MainScreen.isActive the room fee DropRates.MULTIPLIERS[dealerIndex] is
						// taken and saved.
						this.inventory[this.shopPage * 6 + this.itemIndex].removeStock(1);
						this.usedItem = this.inventory[this.shopPage * 6 + this.itemIndex].getKind();
						MessageBox.showMessage("使用成功！", 20);
						BoardScreen.dialogId = 10;
						if (this.gameState.mode == 1 && MainScreen.isActive) {
							this.mode -= DropRates.MULTIPLIERS[dealerIndex];
							this.saveCounters();
							GameCanvas.saveRecord();
						}
					}
				} else {
					MessageBox.showMenu("", this.payOptions, "确定", "返回");
					BoardScreen.dialogId = 204;
				}
			} else if (MessageBox.isRightChosen()) {
				MessageBox.reset();
				if (BoardScreen.dialogId != 205 && BoardScreen.dialogId != 203) {
					BoardScreen.dialogId = 0;
				} else {
					this.gameState.showBuyDialog();
				}
			}
			if (MessageBox.isActive()) {
				return;
			}
			switch (MainScreen.identity(GameCanvas.pressedKey)) {
				case -7: {
					this.setState(this.backState, true);
					return;
				}
				case -6:
				case -5:
				case Canvas.KEY_NUM5: {
					switch (this.buySelection) {
					case 0: {
						if (this.inventory[this.shopPage * 6 + this.itemIndex].getStock() <= 0) {
							MessageBox.showYesNo("数量不足，是否购买？", "是", "否");
							break;
						}
						// Fee check before using: with too little balance a purchase prompt (200,
						// payType 2) opens instead of the confirmation.
						if (this.gameState.mode == 1 && MainScreen.isActive && this.mode < DropRates.MULTIPLIERS[dealerIndex]) {
							MessageBox.showYesNo("元宝不足支付入场费,一次性购买10000元宝。只需2元，需发送1条短信，2元/条（不含通信费），或支付2Q币。", "确定", "取消");
							BoardScreen.dialogId = 200;
							MainScreen.payType = 2;
							return;
						}
						MessageBox.showYesNo("是否使用此物品？", "是", "否");
						break;
					}
					case 1: {
						this.setState(39, true);
						break;
					}
					default:
						break;
					}
					return;
				}
				case -2:
				case -1:
				case Canvas.KEY_NUM2:
				case Canvas.KEY_NUM8: {
					// Any vertical key flips between the two entries: 1 - 0 = 1, 1 - 1 = 0.
					this.buySelection = 1 - this.buySelection;
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * 一次性提示是否已显示
	 */
	public static boolean[] tipsShown = new boolean[6];

	private boolean active;

	/**
	 * Played cards of the previous trick per seat, copied just before each trick is cleared;
	 * holding the star key swaps them onto the table.
	 */
	private int[][] lastTrick;

	/**
	 * Used as the balance that skills, items, room fees and purchases are paid from; saved at
	 * offset 196 by saveCounters.
	 */
	public int mode = 0;

	/**
	 * 各玩家的关卡类型
	 */
	private byte[] savedSeatRoles;

	private int rowOffset;

	/** 当前阶段索引。 */
	private int state;

	/** 下一个阶段索引，小于0表示没有待切换的阶段。 */
	private int nextState = -1;

	/** 为false时，下一次切换只更新阶段索引，不执行退出与进入处理。 */
	private boolean runStateSetup = true;

	/**
	 * Owning MainScreen; its mode (0, 1 or 2) selects between the game modes handled throughout
	 * this class.
	 */
	private MainScreen gameState;

	/**
	 * Public static tag for the MessageBox this screen opened last; each screen reads it once the
	 * box closes to know what the answer was for, and resets it to 0 when done.
	 */
	public static int dialogId;

	private int bonusFrame;

	private int bonusPhase;

	private int roomTextScroll;

	/**
	 * 游戏界面 - 选择关卡 关卡
	 */
	private static int dealerIndex;

	/**
	 * 0 or 1, the selected entry in the state 38 action box; the state 38 entry resets it to 0.
	 */
	private int buySelection;

	/**
	 * Which animation state 28 plays (0 to 4); startAnimation sets it together with afterState,
	 * the state requested when the animation ends.
	 */
	private int effectType;

	private int effectStep;

	private int afterState;

	/**
	 * Counter cycling 0..7; frameSequence[modeMenuFrame / 2] gives the bounce of the shop button
	 * in drawModeMenu.
	 */
	private int modeMenuFrame;

	/**
	 * Outcome of the round, fixed when settlement is confirmed and read by the result screen (40)
	 * for its banner and poses.
	 */
	private boolean playerWon;

	private int revealFrame;

	/**
	 * Seat whose turn it is (0 the player, 1 to 3 computer seats); it is also the dealing seat in
	 * state 5 and the trick winner during state 12 and settlement.
	 */
	private int currentSeat;

	/**
	 * Settlement counters: bottomFlipFrame runs the flip of the bottom cards up to 13, and
	 * resultFrame counts on from there.
	 */
	private int bottomFlipFrame;

	/**
	 * How many face-down bottom cards are drawn: counted up in state 6 and down in state 8.
	 */
	private int bottomCardsShown;

	/**
	 * Per-seat frame counter: two frames per dealt card in state 5, ten frames per computer turn
	 * in state 7.
	 */
	private int seatFrame;

	/**
	 * Turns taken in the declaring round; after more than four with no declarer the trump is
	 * chosen at random.
	 */
	private int declareTurnCount;

	/**
	 * 状态切换相关的逻辑（进入下一阶段）
	 */
	public final void switchStage() {
		// Called from outside once per frame; without a pending request nothing changes. The old
		// state goes to backState before the new one takes over.
		if (nextState < 0) {
			return;
		}
		backState = state;
		state = nextState;
		nextState = -1;
		// A request made with runSetup false swaps the index only. The pause menu uses this to
		// return to state 9, whose entry would otherwise take the bottom cards a second time.
		if (!this.runStateSetup) {
			this.runStateSetup = true;
			return;
		}
		// 退出上一阶段
		switch (backState) {
		// Leaving the animation state puts the shaken background and seats back in place.
		case 28:
			bgX = 0;
			bgY = 0;
			seatShakeX = 0;
			break;
		case 29:
			GameAssets.chooseSheet.clearCache();
			GameAssets.headSheet.clearCache();
			GameAssets.backgroundSheet.clearCache();
			break;
		case 32:
			GameAssets.mapSheet.clearCache();
			break;
		// Leaving the chest screen drops the chests; entering it again builds three new ones,
		// which is how a bonus visit gets fresh chests.
		case 41:
			if (chests != null) {
				for (int i = 0; i < this.chests.length; i++) {
					chests[i] = null;
				}
				chests = null;
			}
			break;
		default:
			break;
		}

		// 进入新阶段
		switch (state) {
		// Round setup: music stops and initRound builds a new board and requests the first screen
		// for the game mode.
		case 2:
			MainScreen.stopBgm();
			initRound();
			break;
		case 3:
			// Entering state 3 immediately queues state 4 for the next switchStage and puts
			// computer seats 1 to 3 into action 1026.
			this.setState(4, true);
			MainScreen.clearImageCaches();
			sendAction(1, 1026);
			sendAction(2, 1026);
			sendAction(3, 1026);
			bottomFlipFrame = 0;
			resultFrame = 0;
			break;
		case 4:
			this.gameState.titleScrollX = 286;
			bottomFlipFrame = 0;
			resultFrame = 0;
			// Room music is chosen by dealerIndex; in game mode 1 the one-time item tip shows and
			// its flag is saved at offset 1457, index 4.
			MainScreen.playBgm(roomMusic(dealerIndex));
			for (int i = 0; i < activePlayers.length; i++) {
				this.activePlayers[i].setPhase((byte) 0);
			}
			if (this.gameState.mode == 1) {
				if (!tipsShown[4]) {
					MessageBox
							.showMessage("使用道具可以获得各色心想事成的好牌。", -1);
					tipsShown[4] = true;
					GameCanvas.writeSaveBits(1, 1457, 4);
				}
			}
			break;
		case 5:
			// Dealing: seats 1 to 3 go to action 257, and cursorIndex -1 lets drawDeclareBar place
			// the cursor on the first declare option that becomes available.
			sendAction(1, 257);
			sendAction(2, 257);
			sendAction(3, 257);
			cursorIndex = -1;
			break;
		case 6:
			bottomFlipFrame = 0;
			resultFrame = 0;
			bottomCardsShown = 0;
			for (int i = 1; i < 4; i++) {
				this.clearBubble(i);
			}
			break;
		case 7:
			bottomFlipFrame = 0;
			resultFrame = 0;
			// With a declarer, the round starts at the seat after it and ends when the turn comes
			// back round (nextPlayer then requests 8). Without one it starts at the dealer,
			// because currentSeat is set one seat back before nextPlayer advances; with no dealer
			// either, -1 becomes seat 0.
			if (board.declarer == -1) {
				currentSeat = (
						board.dealer != -1 ? board.dealer - 1
						: -1);
			} else {
				currentSeat = board.declarer;
			}
			this.nextPlayer();
			break;
		case 8:
			// State 8 shows bottomSize + 1 cards and takes one away per frame before moving to 9.
			bottomCardsShown = board.bottomSize + 1;
			for (int i = 1; i < 4; i++) {
				this.clearBubble(i);
			}
			break;
		case 9:
			// Without a dealer the declarer deals. Only when seat 0 deals does state 9 stay for
			// the human discard; otherwise state 10 follows at once.
			if (board.dealer == -1) {
				board.dealer = board.declarer;
			}
			board.takeBottom();
			if (board.dealer != 0) {
				this.setState(10, true);
			}
			break;
		case 10:
			// Rule set 0 always compacts the hand, rule set 1 only for the human dealer; then the
			// bottom is returned and seat 0's hand sorted.
			if (GameBoard.ruleSet == 0)
				board.compactHand();

			if (GameBoard.ruleSet == 1 && board.dealer == 0)
				board.compactHand();

			board.returnBottom();
			board.sortHand(0);
			for (int i = 1; i < 4; i++) {
				this.clearBubble(i);
			}
			// With skill reminders on and outside game mode 0, play starts behind the skill prompt
			// (36) instead of going straight to 11.
			if (MainScreen.skillReminderEnabled && gameState.mode != 0) {
				this.setState(36, true);
			} else {
				this.setState(11, true);
			}
			cursorIndex = 0;
			modeMenuFrame = 0;
			seatFrame = 0;
			declareTurnCount = 0;
			// The dealer leads the first trick, and each seat's visible count is reset to
			// handSize.
			currentSeat = board.dealer;
			for (int i = 0; i < 4; i++) {
				board.handCounts[i] = board.handSize;
			}
			break;
		case 11:
			break;
		case 12:
			// Points of the finished trick for its winner (currentSeat). When the dealer's side
			// won it, trickPoints is zeroed, which only shortens drawTrickCollect (no spark); the
			// booking there calls scorePlayed again.
			trickPoints = board.scorePlayed(this.currentSeat, false);
			if (this.currentSeat % 2 == board.dealer % 2) {
				trickPoints = 0;
			}
			collectFrame = 0;
			break;
		case 13:
			// Settlement: the scrolling hint is switched off and the bottom cards are copied into
			// seat 4 for display.
			BoardScreen.introEnabled = false;
			bottomFlipFrame = 0;
			resultFrame = 0;
			board.copyBottom(4);
			break;
		case 16:
			bottomFlipFrame = 0;
			resultFrame = 0;
			this.setState(13, true);
			break;
		case 18:
			MainScreen.stopBgm();
			bottomFlipFrame = 0;
			resultFrame = 0;
			for (int i = 1; i < 4; i++) {
				this.clearBubble(i);
			}
			break;
		case 20:
			bottomFlipFrame = 0;
			resultFrame = 0;
			if (board.dealer == -1) {
				board.dealer = 0;
			}
			// No one declared: a random suit 0..3 becomes trump, the dealer (0 if unset) becomes
			// declarer, and state 20 waits for a key.
			board.trumpSuit = GameCanvas.randomInt(0, 3);
			board.declarer = board.dealer;
			MessageBox.showMessage("随机亮主为" + new StringBuffer().append(
					board.trumpSuit == -1 ? "无主！"
							: board.trumpSuit == 4 ? "无主！"
									: board.trumpSuit == 0 ? "方片！"
											: board.trumpSuit == 1 ? "梅花！"
													: board.trumpSuit == 2 ? "红桃！"
															: board.trumpSuit == 3 ? "黑桃！"
																	: ""), -1);
			break;
		case 26:
			break;
		case 27:
			MainScreen.soundName = roomMusic(dealerIndex);
			break;
		case 28:
			break;
		case 29:
			MainScreen.playBgm("choosemap");
			// Role selection snapshots the seated role ids so a cancel in game mode 1 can put them
			// back.
			this.savedSeatRoles = new byte[4];
			for (int i = 0; i < this.savedSeatRoles.length; i++) {
				this.savedSeatRoles[i] = activePlayers[i].getRoleId();
			}
			break;
		case 30:
			MainScreen.playBgm("choosemap");
			break;
		case 31:
			shownRoom = -1;
			roomTextScroll = 0;
			dealerIndex = 0;
			break;
		case 32:
			// The shop page uses a second set of cell positions.
			areaX = new int[] { 71, 126, 184, 75, 128, 183 };
			areaY = new int[] { 58, 51, 41, 137, 125, 114 };
			break;
		case 33:
			shownUpgrade = -1;
			break;
		case 36:
			MessageBox.showYesNo("不同的角色有不同的技能，是否使用当前角色的技能？", "是", "否");
			dialogId = 100;
			break;
		case 37:
			shownSkill = -1;
			break;
		case 38:
			buySelection = 0;
			break;
		case 39:
			buyAmount = 1;
			break;
		case 40:
			MainScreen.resetBounce(0, 6);
			revealFrame = 0;
			// Result animation: on a win seats 1 and 3 loop phase 4 and the partner in seat 2
			// loops phase 5; a loss swaps them.
			if (playerWon) {
				MainScreen.playBgmOnce("win");
				activePlayers[1]
						.setPhaseLoop((byte) 4, true);
				activePlayers[3]
						.setPhaseLoop((byte) 4, true);
				activePlayers[2]
						.setPhaseLoop((byte) 5, true);
			} else {
				MainScreen.playBgmOnce("lose");
				activePlayers[1]
						.setPhaseLoop((byte) 5, true);
				activePlayers[3]
						.setPhaseLoop((byte) 5, true);
				activePlayers[2]
						.setPhaseLoop((byte) 4, true);
			}
			new StringBuffer().append("LevelUP = " + this.levelUp).toString();
			break;
		case 41:
			// Three chests, each built with the room index; in game mode 1 one-time tip 5 shows
			// and is saved at offset 1457.
			chests = new RandomDrop[3];
			for (int i = 0; i < chests.length; i++) {
				chests[i] = new RandomDrop((byte) dealerIndex);
			}
			if (this.gameState.mode == 1) {
				if (!tipsShown[5]) {
					MessageBox.showMessage("恭喜闯入砸宝箱环节，五百万元宝大奖等你拿哦~\\你有一次砸取机会，快来试试手气吧！",
							-1);
					tipsShown[5] = true;
					GameCanvas.writeSaveBits(1, 1457, 5);
				}
			}
			break;
		case 42:
			bonusFrame = 0;
			bonusPhase = 0;
			MainScreen.initSlide(160, -75, 120, 2, 12);
			break;
		case 50:
			gameState.mainMenu.page = 0;
			this.gameState.mainMenu.scroll = 0;
			break;
		default:
			break;
		}
	}

	/**
	 * Queues the animation state 28 with an effect type and the state to request when it ends; for
	 * types 1 to 4 the end also calls advanceTurn, because handleTurn skipped it when it started
	 * an animation.
	 */
	private void startAnimation(int effectType, int afterState) {
		this.effectStep = 0;
		this.effectType = effectType;
		this.afterState = afterState;
		this.setState(28, true);
	}

    /**
     * Where the shop returns: 30 from the lobby, 4 from the pre-round menu. It also decides
     * whether Select opens buying (39) or the use menu (38).
     */
    private int shopReturnState;
    public int points;
    /**
     * Where the upgrade centre returns: 37 goes back to the skill list, anything else to the
     * lobby.
     */
    private int returnState;
    /**
     * Carousel animation flags in role selection; keys are ignored while either is set.
     */
    private boolean scrollingUp;
    private boolean scrollingDown;

    /**
     * State the skill list was opened from: 36 for the pre-play prompt, 11 from play.
     */
    private int skillEntryState;
    private boolean paused2;
    /**
     * 0 selects the role row of the upgrade centre, 1 the skill row.
     */
    private int upgradeRow;
    /**
     * Blink counter cycling 0..5; the lobby highlight shows for the first three values.
     */
    private int frameCounter;
    /**
     * One-time lobby hints; indices 1 to 4 are each cleared once their hint has shown.
     */
    public boolean[] enabledRows = {true, true, true, true, true};

    private int carouselOffset;  // 自动切换动画
    private boolean ready;

    /**
     * Seat 0..3 that the next chosen role goes to.
     */
    private int selectedSeat;
    private int shownRoom;

    /**
     * Index of the first of five visible roles; the middle one, (carouselTop + 2) % 8, is the one
     * Select acts on.
     */
    private int carouselTop = 6;
    private int bobPhase;
    private int upgradeRole;

    /**
     * Per-frame entry: the role, lobby and room screens (29, 30, 31) are drawn and handled here;
     * every other state goes to updateAndDraw.
     */
    public final void update() {
        switch (this.state) {

            case 29: {  // 角色选择
                Graphics g = GameCanvas.graphics;
                fillScreen(g, 0);
                MainScreen.drawGrid(g, false);
                g.drawImage(GameAssets.backgroundSheet.getRawImage(4), 0, 240,
                        Graphics.LEFT | Graphics.BOTTOM);
                drawScore(g);
                g.drawImage(GameAssets.chooseSheet.getRawImage(12), 205, 180,
                        Graphics.BOTTOM | Graphics.HCENTER);
                g.setColor(0xFFFFFF);
                int offset = 95;
                g.setClip(0, 20, 320, 175);
                // Five icons 60 px apart around y 108, shifted by carouselOffset while scrolling;
                // the middle one (i == 2) bobs 0..2 px, is drawn active, and gets a lock mark when
                // disabled.
                for (int i = 0; i < 5; i++) {
                    offset = 60;
                    this.roles[(this.carouselTop + i) % 8].drawIcon(g, 25,
                            (i - 2) * offset + 108 + this.carouselOffset
                                    + (i == 2 ? this.bobPhase : 0), 3, i != 2);
                    if (i == 2 && !this.roles[(this.carouselTop + i) % 8].isEnabled()) {
                        g.drawImage(GameAssets.chooseSheet.getRawImage(2), 62, 120,
                                Graphics.BOTTOM | Graphics.HCENTER);
                    }
                }

                this.bobPhase++;
                this.bobPhase %= 3;

                g.setClip(0, 0, 320, 240);
                g.drawRegion(GameAssets.chooseSheet.getRawImage(0), 0, 0, 11, 10, Sprite.TRANS_ROT270,
                        25, 8 + (this.scrollingUp ? 1 : 5), Graphics.TOP | Graphics.HCENTER);
                g.drawRegion(GameAssets.chooseSheet.getRawImage(0), 0, 0, 11, 10, Sprite.TRANS_ROT90,
                        25, 210 - (this.scrollingDown ? 1 : 5), Graphics.BOTTOM | Graphics.HCENTER);

                // Seats are drawn at fixed spots (0 bottom, 1 right, 2 top, 3 left), each with a
                // name tag showing its second half for the selected seat and a seat label cut from
                // image 13 in 16 px rows.
                for (int j = 0; j < 4; j++) {
                    this.activePlayers[j].drawPortrait(g, j == 0 || j == 2 ?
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
                    MainScreen.drawImageAligned(GameAssets.chooseSheet.getRawImage(1),
                            j == 0 || j == 2 ?
                                    210 :
                                    (j == 3 ? 113 : 287),
                            j == 0 ?
                                    200 :
                                    (j == 1 || j == 3 ? 150 : 80),
                            j == this.selectedSeat ?
                                    GameAssets.chooseSheet.currentImage.getWidth() / 2 :
                                    0,
                            0, GameAssets.chooseSheet.currentImage.getWidth() / 2, 24,
                            17);
                    MainScreen.drawImageAligned(GameAssets.chooseSheet.getRawImage(13),
                            j == 0 || j == 2 ?
                                    210 :
                                    (j == 3 ? 113 : 287),
                            (j == 0 ?
                                    200 :
                                    (j == 1 || j == 3 ? 150 : 80)) +
                            4, 0, j << 4, 45, 16, 17);
                }

                // A scroll moves 15 px per frame and ends at 60 px, after four frames, then shifts
                // carouselTop by one with wrap 0..7.
                if (this.scrollingUp) {
                    this.carouselOffset -= 15;
                    if (this.carouselOffset <= -offset) {
                        this.carouselOffset = 0;
                        this.scrollingUp = false;
                        this.carouselTop++;
                        if (this.carouselTop > 7) {
                            this.carouselTop = 0;
                        }
                    }
                }

                if (this.scrollingDown) {
                    this.carouselOffset += 15;
                    if (this.carouselOffset >= offset) {
                        this.carouselOffset = 0;
                        this.scrollingDown = false;
                        this.carouselTop--;
                        if (this.carouselTop < 0) {
                            this.carouselTop = 7;
                        }
                    }
                }
                MainScreen
                        .drawBottomLeft(this.gameState.mode ==
                                1 ? "确定" : "开局");
                MainScreen.drawBottomRight("返回");
                if (!this.scrollingUp && !this.scrollingDown) {
                    if (!MessageBox.isActive()) {
                        // A closed box answered left opens the upgrade centre on its role row,
                        // coming back here.
                        if (MessageBox.isLeftChosen()) {
                            MessageBox.reset();
                            this.setState(33, true);
                            this.returnState = 29;
                            this.upgradeRow = 0;
                        }
                        if (!MessageBox.isActive()) {
                            switch (MainScreen.identity(
                                    GameCanvas.pressedKey)) {
                                case -7:// 右软键
                                    // Right soft key: game mode 1 restores the snapshot seats and
                                    // returns to the lobby; other modes ask MainScreen for state
                                    // 20 through setPendingState.
                                    if (this.gameState.mode == 1) {
                                        this.setState(30, true);
                                        for (int i = 0;
                                             i < this.activePlayers.length;
                                             i++) {
                                            this.activePlayers[i] =
                                                    this.roles[this.savedSeatRoles[i]];
                                        }
                                    } else {
                                        MainScreen.setPendingState(20);
                                    }
                                    return;
                                case -6:// 左软键
                                    // Left soft key: game mode 1 saves the seats and returns to
                                    // the lobby; other modes go to the pre-round menu (4).
                                    if (this.gameState.mode == 1) {
                                        this.setState(30, true);
                                        this.savePlayers();
                                        GameCanvas.saveRecord();
                                    } else {
                                        this.setState(4, true);
                                    }
                                    return;
                                case -3:// 左键
                                case Canvas.KEY_NUM4:// 4
                                    this.selectedSeat--;
                                    if (this.selectedSeat < 0) {
                                        this.selectedSeat = 3;
                                    }
                                    new StringBuffer().
                                            append("roleIndex = ").
                                            append(this.selectedSeat).toString();
                                    return;
                                case -4:// 右键
                                case Canvas.KEY_NUM6:// 6
                                    this.selectedSeat++;
                                    if (this.selectedSeat > 3) {
                                        this.selectedSeat = 0;
                                    }
                                    new StringBuffer().
                                            append("roleIndex = ").
                                            append(this.selectedSeat).toString();
                                    return;
                                case -5:// 中键
                                case Canvas.KEY_NUM5:// 5
                                    boolean roleEnabled = this.roles[(this.
                                            carouselTop + 2) % 8].isEnabled();
                                    // Seat 0 may not take a disabled role; in game mode 1 that
                                    // role is also remembered as upgradeRole.
                                    if (this.selectedSeat == 0 && !roleEnabled) {
                                        if (this.gameState.mode == 0) {
                                            MessageBox.showMessage(
                                                    "该角色尚未开启，不能作为本家使用。",
                                                    20);
                                        } else {
                                            MessageBox.showMessage(
                                                    "该角色尚未开启，不能作为本家使用。",
                                                    20);
                                            this.upgradeRole = (this.
                                                    carouselTop + 2) % 8;
                                        }
                                    } else {
                                        byte roleType = this.roles[(this.
                                                carouselTop + 2) % 8].getRoleId();
                                        int seat;
                                        // Finds which seat already holds the middle role; seat
                                        // ends at 4 when none does.
                                        for (seat = 0;
                                             seat < this.activePlayers.
                                                     length &&
                                                     this.activePlayers[seat].getRoleId() !=
                                                             roleType; seat++) {
                                        }
                                        // Refused when the role already sits in seat 0 and the
                                        // selected seat's current role is disabled, since the swap
                                        // below would move that disabled role into seat 0.
                                        if (seat == 0 &&
                                                !this.activePlayers[this.
                                                        selectedSeat].isEnabled()) {
                                            MessageBox.showMessage("本家已选择此角色。",
                                                    20);
                                        } else {
                                            // 若已在其他位置，则与当前位置交换
                                            if (seat != this.activePlayers.length)
                                                this.activePlayers[seat] =
                                                        this.activePlayers[this.selectedSeat];
                                            // Example: the role sits at seat 2 and seat 1 is
                                            // selected: seat 2 gets seat 1's old role, seat 1 the
                                            // new one, and the selection moves on to seat 2.
                                            this.activePlayers[this.selectedSeat]
                                                    = this.roles[(this.
                                                    carouselTop + 2) % 8];
                                            this.selectedSeat++;
                                            if (this.selectedSeat > 3) {
                                                this.selectedSeat = 0;
                                            }
                                        }
                                    }
                                    return;
                                case -2:// 下键
                                case Canvas.KEY_NUM8:// 8键
                                    this.scrollingDown = true;
                                    return;
                                case -1:// 上键
                                case Canvas.KEY_NUM2:// 2键
                                    this.scrollingUp = true;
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
                fillScreen(g, 0);
                g.drawImage(GameAssets.mapSheet.getRawImage(0), 0, 0,
                        Graphics.LEFT | Graphics.TOP);
                drawScore(g);
                drawPanel(g, 95, 100, 130, 46);
                MainScreen.drawImageClipped(GameAssets.mapSheet.getRawImage(8), 115, 113, 0,
                        this.tabIndex * 19, 90, 19);
                int iconX = 0;
                int iconY = 0;
                int iconIdx = 0;
                // Each tab lights its own map area: tab 0 at (125, 0) with map image 3, 1 at (17,
                // 65) with 4, 2 at (121, 140) with 6, 3 at (227, 70) with 5.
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

                // The highlight shows for three of every six frames.
                if (this.frameCounter < 3) {
                    g.drawImage(GameAssets.mapSheet.getRawImage(iconIdx), iconX,
                            iconY, Graphics.LEFT | Graphics.TOP);
                }

                this.frameCounter++;
                this.frameCounter %= 6;

                MainScreen.drawBottomLeft("确定");
                MainScreen.drawBottomRight("返回");

                if (!MessageBox.isActive()) {
                    // The first visit to the lobby shows a hint once per BoardScreen; the other
                    // hints show the first time their tab is picked.
                    if (this.enabledRows[1]) {
                        MessageBox.showMessage(
                                "您当前所在是“对战广场”，共分为四个级别的场地供您挑战。", -1);
                        this.enabledRows[1] = false;
                    }

                    switch (MainScreen.identity(GameCanvas.pressedKey)) {
                        case -7:
                            MainScreen.setPendingState(20);
                            MainScreen.playBgm("cover");
                            return;
                        case -6:
                        case -5:
                        case Canvas.KEY_NUM5:
                            // Tabs open the room list (31), the upgrade centre (33, returning
                            // here), the shop (32, returning here, with its text reset) or role
                            // selection (29).
                            switch (this.tabIndex) {
                                case 0:
                                    this.setState(31, true);
                                    break;
                                case 1:
                                    this.returnState = 30;
                                    this.setState(33, true);
                                    break;
                                case 2:
                                    this.shopReturnState = 30;
                                    this.setState(32, true);
                                    this.shownItem = -1;
                                    break;
                                case 3:
                                    this.setState(29, true);
                                    break;
                            }
                            return;
                        case -3:
                        case Canvas.KEY_NUM4:
                            this.tabIndex = 1;// 升级中心
                            if (this.enabledRows[2]) {
                                MessageBox.showMessage(
                                        "此处为“升级中心”，可以通过元宝开启角色和开启技能。", -1);
                                this.enabledRows[2] = false;
                            }
                            break;
                        case -4:
                        case Canvas.KEY_NUM6:
                            this.tabIndex = 3;// 明星休息室
                            if (this.enabledRows[4]) {
                                MessageBox.showMessage(
                                        "此处为“明星休息室”，可以更换角色选择。", -1);
                                this.enabledRows[4] = false;
                            }
                            break;
                        case -2:
                        case Canvas.KEY_NUM8:
                            this.tabIndex = 2;// 交易大厅
                            if (this.enabledRows[3]) {
                                MessageBox.showMessage(
                                        "此处为“交易大厅”，可以通过元宝购买相关道具在游戏中使用。",
                                        -1);
                                this.enabledRows[3] = false;
                            }
                            break;
                        case -1:
                        case Canvas.KEY_NUM2:
                            this.tabIndex = 0;// 对战广场
                            break;
                    }
                    return;
                }
            }
            break;
            case 31: {//房间
                Graphics g = GameCanvas.graphics;
                fillScreen(g, 0);
                g.drawImage(GameAssets.mapSheet.getRawImage(0), 0, 0,
                        Graphics.LEFT | Graphics.TOP);
                drawScore(g);
                drawPanel(g, 93, 45, 135, 120);
                g.drawImage(GameAssets.mapSheet.getRawImage(7), 160, 63,
                        Graphics.TOP | Graphics.HCENTER);
                // Arrows beside the selected room twitch 1 px every two frames; room rows are 21
                // px apart from y 66.
                drawArrow(g, 120 + this.roomTextScroll / 2 % 2, 66 + dealerIndex * 21, 17, 1);
                drawArrow(g, 200 - this.roomTextScroll / 2 % 2, 66 + dealerIndex * 21, 17, 0);
                int roomCount = GameAssets.roomNames.length;

                // The room description is re-wrapped only when the room changes.
                if (this.shownRoom != dealerIndex) {
                    this.shownRoom = dealerIndex;
                    this.pager.setText(GameAssets.roomDescriptions[dealerIndex]);
                    this.pager.wrapLines(320, GameCanvas.lineHeight * 10);
                }

                // The text starts just below a two-line strip at the bottom and scrolls up 1 px
                // per frame: with lineHeight 16 the strip is y 192..224 and the text begins at y
                // 229 - roomTextScroll.
                int scrollPos = 240 - GameCanvas.lineHeight * 3 + 5 - this.roomTextScroll
                        + (GameCanvas.lineHeight << 1);
                fillTranslucent(0, 240 - GameCanvas.lineHeight * 3, 320, GameCanvas.lineHeight << 1, 0xffFFFF, 70);
                g.setClip(0, 240 - GameCanvas.lineHeight * 3, 320, GameCanvas.lineHeight << 1);
                this.pager.paint(0, scrollPos, null, 0, 20);
                g.setClip(0, 0, 320, 240);
                this.roomTextScroll++;

                // It restarts once it has moved lineHeight * (3 + lines) px, after the last line
                // has left the strip.
                if (this.roomTextScroll > GameCanvas.lineHeight * (3 + this.pager.lineCount)) {
                    this.roomTextScroll = 0;
                }

                MainScreen.drawBottomLeft("确定");
                MainScreen.drawBottomRight("返回");
                if (!MessageBox.isActive()) {
                    if (MessageBox.isLeftChosen()) {
                        MessageBox.reset();
                        if (dialogId == 200 || dialogId == 201 || dialogId == 203) {
                            MessageBox.showMenu("", this.payOptions, "确定", "返回");
                            dialogId = 204;
                        } else if (dialogId == 202) {
                            MessageBox.reset();
                            dialogId = 0;
                            MainScreen.playBgm(MainScreen.curLoopSound);
                        } else if (dialogId == 204) {
                            RankScreen.gameType = MessageBox.selected;
                            if (RankScreen.gameType == 0) {
                                MessageBox.showYesNo("发送中，请稍后。", "", "");
                                dialogId = 206;
                            } else if (RankScreen.gameType == 1) {
                                MessageBox.showYesNo("Q币支付：支付失败。", "", "返回");
                                dialogId = 205;
                            }
                            this.gameState.onPayCheck();
                        }
                    } else if (MessageBox.isRightChosen()) {
                        MessageBox.reset();
                        if (dialogId == 205 || dialogId == 203 || dialogId == 204) {
                            this.gameState.showBuyDialog();
                        } else {
                            dialogId = 0;
                        }
                    }

                    if (!MessageBox.isActive()) {
                        switch (MainScreen.identity(GameCanvas.pressedKey)) {
                            case -7:
                                this.setState(30, true);
                                return;
                            case -6:
                            case -5:
                            case Canvas.KEY_NUM5:
                                // Select frees the map images and requests state 2, whose entry
                                // runs initRound for the chosen room.
                                GameAssets.mapSheet.clearCache();
                                this.setState(2, true);
                                return;
                            case -3:
                            case -1:
                            case Canvas.KEY_NUM2:
                            case Canvas.KEY_NUM4:
                                this.roomTextScroll = 0;
                                // The room index wraps through roomNames and the description
                                // scroll restarts.
                                dealerIndex--;
                                if (dealerIndex < 0) {
                                    dealerIndex = roomCount - 1;
                                }
                                this.gameState.titleScrollX = 286;
                                return;
                            case -4:
                            case -2:
                            case Canvas.KEY_NUM6:
                            case Canvas.KEY_NUM8:
                                this.roomTextScroll = 0;
                                dealerIndex++;
                                if (dealerIndex > roomCount - 1) {
                                    dealerIndex = 0;
                                }
                                this.gameState.titleScrollX = 286;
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

    /**
     * Holds the live played cards while the star key has lastTrick swapped into board.playedBits.
     */
    private int[][] currentTrick;
    /**
     * Kind of item to apply to the next deal, or -1; startRound consumes it.
     */
    private int usedItem = -1;
    private int shopPage;
    private int shopTextScroll;
    private int buyArrowFrame;
    private int upgradeSkill;
    private int upgradeArrowFrame;
    private int shownUpgrade;
    /**
     * Static flag that the star-key swap is in place, so it happens once per press and is undone
     * on release.
     */
    private static boolean showingLastTrick;
    /**
     * chestCursor picks one of the three chests; chestAnimStep and chestOpening run the opening,
     * and bigRound grants one more visit after a full level cycle.
     */
    private int chestCursor;
    private int chestAnimStep;
    private boolean chestOpening;
    private boolean bigRound;
    /**
     * Pixel shake of the table background, used by drawTable and reset when state 28 is left.
     */
    private int bgX;
    private int bgY;

    /**
     * Draws and handles every state not covered by update, one frame per call. Most states draw
     * the table and hand first, then overlays, then read GameCanvas.pressedKey; onLeave runs at
     * the end.
     */
    private void updateAndDraw() {
        switch (state) {
            case 16:
                drawTable(GameCanvas.graphics);
                break;

            // State 11, trick play: table, key hint, hand, cursor, played cards and bubbles; the
            // extras below show only on seat 0's turn.
            case 11:
                drawTable(GameCanvas.graphics);
                drawIntroText(GameCanvas.graphics);
                drawPlayerHand(GameCanvas.graphics);
                updateCursor(GameCanvas.graphics);
                if (!showingLastTrick) {
                    drawAllPlayedCards(GameCanvas.graphics);
                }
                drawBubbles(GameCanvas.graphics);
                if (currentSeat == 0)//打牌
                {
                    drawCornerImages();
                    // Holding the star key swaps in the previous trick once and draws it;
                    // releasing restores the live cards kept in currentTrick.
                    if (GameCanvas.currentKey == Canvas.KEY_STAR) {
                        if (!showingLastTrick) {
                            currentTrick = board.playedBits;
                            board.playedBits = lastTrick;
                            showingLastTrick = true;
                        }
                        drawAllPlayedCards(GameCanvas.graphics);
                    }
                    if (GameCanvas.releasedKey == Canvas.KEY_STAR) {
                        showingLastTrick = false;
                        board.playedBits = currentTrick;
                    }
                    // The full-hand overlay shows only while the card under the cursor is not
                    // marked.
                    if (board.handCards[0][cursorIndex] >= 0) {

                        drawHandRows(GameCanvas.graphics);
                    }
                }
                break;

            case 4: // '\004'
                drawModeMenu(GameCanvas.graphics);
                break;

            case 5: // '\005'
                drawDealing(GameCanvas.graphics);
                drawBubbles(GameCanvas.graphics);
                drawHandRows(GameCanvas.graphics);
                break;

            case 3:
                drawModeMenu(GameCanvas.graphics);
                break;

            // State 9, the human dealer's discard: a panel counts marked cards (negative hand
            // values) while the player picks the bottom.
            case 9: // '\t'
            {
                maybeAutoCall();

                drawTable(GameCanvas.graphics);
                drawPlayerHand(GameCanvas.graphics);

                updateCursor(GameCanvas.graphics);

                drawBubbles(GameCanvas.graphics);
                int panelHeight;
                if (board.dealer == 0) {
                    panelHeight = 30 + GameCanvas.lineHeight * 2;

                    int panelY = 155 - panelHeight;
                    drawPanel(GameCanvas.graphics, 40, panelY, 240, panelHeight);

                    GameCanvas.graphics.setColor(0);

                    GameCanvas.graphics.drawString("请选择8张底牌", 160, panelY + 15, 17);
                    int chosen = 0;

                    for (int i = 0; i < board.handCards[0].length; i++) {
                        if (board.handCards[0][i] < 0) {
                            chosen++;
                        }
                    }

                    GameCanvas.graphics.drawString("已选择" + chosen + "张", 160, panelY + 15 + GameCanvas.lineHeight, 17);
                }

                drawCornerImages();

                if (board.handCards[0][cursorIndex] >= 0) {
                    drawHandRows(GameCanvas.graphics);
                }
                break;
            }

            // State 28 animations last 11 frames (steps 0..10), 14 for types 3 and 4, then request
            // afterState.
            case 28:
                if (effectType == 0) {
                    drawTable(GameCanvas.graphics);
                    int offset = 0;
                    int sparkFrame = -1;
                    // Type 0: two halves of effect image 21 slide in from 70 px apart, overshoot
                    // to -5 and settle at 5, with spark images 5 to 7 on steps 3 to 5.
                    switch (effectStep) {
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
                    GameAssets.effectSheet.getRawImage(21);
                    MainScreen.drawImageAligned(GameAssets.effectSheet.currentImage, 160 - offset, 120, 0, 0, 49, 48, 24);
                    MainScreen.drawImageAligned(GameAssets.effectSheet.currentImage, offset + 160, 120, 49, 0, 49, 48, 20);
                    if (sparkFrame > -1) {
                        GameAssets.effectSheet.getRawImage(sparkFrame + 5);
                        GameCanvas.graphics.drawImage(GameAssets.effectSheet.currentImage, 160, 145, 3);
                    }
                    effectStep++;
                    if (effectStep > 10) {
                        changeState(afterState);
                    }
                } else if (effectType == 1) {
                    drawTable(GameCanvas.graphics);
                    drawPlayerHand(GameCanvas.graphics);
                    drawAllPlayedCards(GameCanvas.graphics);
                    // Type 1: white flashes on steps 0 and 2, effect images 24 to 26 on steps 4 to
                    // 6, then images 26 and 27 alternating.
                    switch (effectStep) {
                        case 0:
                        case 2:
                            GameCanvas.graphics.setColor(16777215);
                            GameCanvas.graphics.fillRect(0, 0, 320, 240);
                            break;
                        case 4:
                        case 5:
                        case 6:
                            GameAssets.effectSheet.getRawImage(24 + (effectStep - 4));
                            GameCanvas.graphics.drawImage(GameAssets.effectSheet.currentImage, 160, 120, 3);
                            break;
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                            GameAssets.effectSheet.getRawImage(26 + effectStep % 2);
                            GameCanvas.graphics.drawImage(GameAssets.effectSheet.currentImage, 160, 120, 3);
                            break;
                    }
                    effectStep++;
                    if (effectStep > 10) {
                        changeState(afterState);
                        advanceTurn();
                    }

                } else if (effectType == 2) {
                    drawTable(GameCanvas.graphics);
                    drawPlayerHand(GameCanvas.graphics);
                    drawAllPlayedCards(GameCanvas.graphics);
                    // Type 2 shakes the table: even steps shift the background by effectType << 1
                    // = 4 px, odd steps put it back.
                    if (effectStep % 2 == 0) {
                        bgX = effectType << 1;
                        bgY = effectType << 1;
                        if (effectType == 3) {
                            seatShakeX = 2;
                        }
                        if (effectType == 4) {
                            seatShakeX = 6;
                        }
                    } else {
                        bgX = 0;
                        bgY = 0;
                        seatShakeX = 0;
                    }
                    effectStep++;
                    if (effectStep > 10) {
                        changeState(afterState);
                        advanceTurn();
                    }
                } else if (effectType == 3 || effectType == 4) {
                    drawTable(GameCanvas.graphics);
                    drawPlayerHand(GameCanvas.graphics);
                    drawAllPlayedCards(GameCanvas.graphics);

                    // Types 3 and 4: gray image 7 slides from x 397 to the centre 160 in steps of
                    // 79, the screen flashes white on step 4, effect image 17 shows from step 5,
                    // and the table shakes 3 px on alternate steps from step 6.
                    int dx = 397;
                    if (effectStep == 1) {
                        dx = 318;
                    }
                    if (effectStep == 2) {
                        dx = 239;
                    }
                    if (effectStep >= 3) {
                        dx = 160;
                    }
                    GameCanvas.graphics.drawImage(Frame.grayBin.getRawImage(7), dx + bgX, 120, 3);
                    if (effectStep == 4) {
                        fillScreen(GameCanvas.graphics, 16777215);
                    }
                    if (effectStep >= 5) {
                        GameCanvas.graphics.drawImage(GameAssets.effectSheet.getRawImage(17), 160, 120, 3);
                    }
                    if (effectStep >= 6) {
                        bgX = 3;
                        seatShakeX = 3;
                        if (effectStep % 2 == 0) {
                            bgX = -bgX;
                            seatShakeX = -seatShakeX;
                        } else {
                            bgX = 0;
                            bgY = 0;
                            seatShakeX = 0;
                        }
                    }
                    effectStep++;
                    if (effectStep > 10 + 3) {
                        changeState(afterState);
                        advanceTurn();
                    }
                }

                break;

            case 35:
                drawTable(GameCanvas.graphics);
                drawPlayerHand(GameCanvas.graphics);
                drawItems(GameCanvas.graphics);
                break;

            // State 41, the chest screen: three chests, a pointing hand (effect images 18 to 20)
            // during the first steps of an opening, and the open and skip labels.
            case 41: {
                drawTable(GameCanvas.graphics);
                drawPanel(GameCanvas.graphics, 75, 62, 170, 116);
                GameCanvas.graphics.drawImage(GameAssets.effectSheet.getRawImage(1), 75 + 12, 74, 20);

                int boxCount = chests.length;
                for (int i = 0; i < boxCount; i++) {
                    chests[i].render(100 + i * 45, 132);
                }

                if (chestAnimStep <= 5) {
                    int arrowX = 114 + chestCursor * 47;
                    int arrowY = 92;
                    // The hand has three frames; frame 1 is drawn 7 px left and 5 px down, frame 2
                    // 31 px left and 19 px down.
                    int frame = chestAnimStep > 2 ? 2 : chestAnimStep;
                    GameAssets.effectSheet.getRawImage(18 + frame);
                    GameCanvas.graphics.drawImage(GameAssets.effectSheet.currentImage, arrowX - (frame == 1 ? 7 : frame == 2 ? 31 : 0), arrowY + (frame == 1 ? 5 : frame == 2 ? (20 - 1) : 0), 20);
                }
                MainScreen.drawBottomLeft("开启");
                if (MainScreen.isActive) {
                    MainScreen.drawBottomRight("跳过");
                }

                if (!chestOpening) {
                    if (!MessageBox.isActive()) {
                        // Reward message closed: with bigRound the screen is entered again for one
                        // more chest; otherwise an opened chest leads to the result screen.
                        if (dialogId == 30) {
                            dialogId = 0;

                            int openedCount = 0;
                            for (int i = 0; i < chests.length; i++) {
                                if (chests[i].isLooted()) {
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
                            switch (GameCanvas.pressedKey) {
                                case Canvas.KEY_NUM6:
                                case -4:
                                    chestCursor++;
                                    if (chestCursor > boxCount - 1) {
                                        chestCursor = 0;
                                    }
                                    break;
                                case Canvas.KEY_NUM4:
                                case -3:
                                    chestCursor--;
                                    if (chestCursor < 0) {
                                        chestCursor = boxCount - 1;
                                    }
                                    break;
                                case Canvas.KEY_NUM5:
                                case -5:
                                case -6:
                                    // Select sets MainScreen.hasWin and saves through
                                    // MainScreen.saveState; only one chest per visit may be
                                    // opened, and an already looted chest is ignored.
                                    MainScreen.hasWin = true;
                                    MainScreen.saveState();

                                    openedCount = 0;
                                    for (int i = 0; i < chests.length; i++) {
                                        if (chests[i].isLooted()) {
                                            openedCount++;
                                        }
                                    }
                                    if (openedCount > 0) {
                                        MessageBox.showMessage("每次只能开启1个宝箱。", 15);
                                        break;
                                    }

                                    if (!chests[chestCursor].isLooted()) {
                                        chestOpening = true;
                                        break;
                                    }
                                    break;
                                case -7:
                                    if (MainScreen.isActive) {
                                        changeState(40);
                                    }

                                    break;
                            }
                        }
                        break;
                    }
                    break;
                }
                // An opening runs 16 steps: the chest is looted at step 2, fireworks play from
                // step 5, and after step 15 the reward is handed out.
                chestAnimStep++;
                if (chestAnimStep == 2) {
                    chests[chestCursor].markLooted();
                }
                if (chestAnimStep > 4) {
                    drawFireworks(GameCanvas.graphics, (100 + chestCursor * 45) + 15, 120 + 27, chestAnimStep - 2);
                }
                if (chestAnimStep > 15) {
                    chestAnimStep = 0;
                    chestOpening = false;

                    int dropType = chests[chestCursor].getDropType();
                    int amount = chests[chestCursor].getDropCount();
                    String reward;
                    // Drop type -1 means balance, added and saved at once; any other type is an
                    // inventory index whose stock grows.
                    if (dropType == -1) {
                        reward = amount + "元宝";
                        mode += amount;
                        saveCounters();
                        GameCanvas.saveRecord();
                    } else {
                        reward = inventory[dropType].getTitle() + "*" + amount;
                        inventory[dropType].addStock(amount);
                    }
                    MessageBox.showMessage("恭喜您获得|" + reward + "|" + ((bigRound) ? ("，祝贺您胜利完成一圈，赠送一次开启宝箱机会。") : ("")), -1);
                    dialogId = 30;
                }
                break;
            }

            case 38:
                drawShop(GameCanvas.graphics);
                break;

            case 12:
                drawTrickCollect(GameCanvas.graphics);
                drawIntroText(GameCanvas.graphics);
                drawBubbles(GameCanvas.graphics);
                break;

            // State 7, declaring: the bottom cards lie face down, any declared cards are shown,
            // and each seat gets a turn.
            case 7:
                drawTable(GameCanvas.graphics);
                drawBottomCards(GameCanvas.graphics, board.bottomSize, false);
                drawPlayerHand(GameCanvas.graphics);
                drawDeclaredCards(GameCanvas.graphics);

                if (currentSeat == 0) {//我在打牌
                    maybeAutoCall();

                    drawDeclareBar(GameCanvas.graphics);

                    GameCanvas.graphics.drawImage(
                            GameAssets.uiSheet.getRawImage(28),
                            259 + 60,
                            179 + 60,
                            Graphics.BOTTOM | Graphics.RIGHT);
                } else // 别人正在打牌
                {
                    // A computer seat tries to declare on its first frame and hands the turn on
                    // after ten.
                    seatFrame++;
                    if (seatFrame == 1) {
                        int previousDeclarer = board.declarer;
                        if (board.tryDeclare(currentSeat)) {
                            onDeclare(previousDeclarer, currentSeat);
                        }
                    }
                    if (seatFrame >= 10) {
                        seatFrame = 0;
                        nextPlayer();
                    }
                }

                drawBubbles(GameCanvas.graphics);
                drawHandRows(GameCanvas.graphics);
                break;

            // State 8 removes one face-down bottom card per frame; at zero the discard state 9
            // starts with the cursor on the first card.
            case 8:
                drawTable(GameCanvas.graphics);
                drawBottomCards(GameCanvas.graphics, bottomCardsShown, false);
                drawPlayerHand(GameCanvas.graphics);
                bottomCardsShown--;
                if (bottomCardsShown <= 0) {
                    changeState(9);
                    cursorIndex = 0;
                    modeMenuFrame = 0;
                }
                break;

            // State 33, the upgrade centre: one role at a time with a skill row below; the active
            // row has animated arrows and the other grey ones. Opening a skill costs its price
            // from the balance and capsules from inventory[18].
            case 33: {
                fillScreen(GameCanvas.graphics, 0);
                GameCanvas.graphics.drawImage(GameAssets.mapSheet.getRawImage(2), 0, 0, 20);
                drawScore(GameCanvas.graphics);
                drawPanel(GameCanvas.graphics, 20, 30, 280, 180);
                drawArrow(GameCanvas.graphics, 90 - upgradeArrowFrame, upgradeRow == 0 ? 65 : 30 + (65 + GameCanvas.lineHeight / 2), 3, 0);
                drawArrow(GameCanvas.graphics, 230 + upgradeArrowFrame, upgradeRow == 0 ? 65 : 30 + (65 + GameCanvas.lineHeight / 2), 3, 1);
                int otherRow = 1 - upgradeRow;
                drawInactiveArrow(GameCanvas.graphics, 90, otherRow == 0 ? 65 : 30 + (65 + GameCanvas.lineHeight / 2), 3, 0);
                drawInactiveArrow(GameCanvas.graphics, 230, otherRow == 0 ? 65 : 30 + (65 + GameCanvas.lineHeight / 2), 3, 1);
                upgradeArrowFrame++;
                upgradeArrowFrame %= 2;
                roles[upgradeRole].drawIcon(GameCanvas.graphics, 160, 45, 17, !roles[upgradeRole].isEnabled());
                boolean roleOpen = roles[upgradeRole].isEnabled();
                boolean skillOpen = roles[upgradeRole].getSkills()[upgradeSkill].isUnlocked();
                GameCanvas.graphics.setColor(skillOpen ? 275764 : 9669758);
                GameCanvas.graphics.drawString(roles[upgradeRole].getSkills()[upgradeSkill].getName(), 160, 95, 17);
                int textY = 30 + GameCanvas.lineHeight + 75;
                GameCanvas.graphics.setColor(275764);
                if (upgradeRow == 0) {
                    if (roleOpen) {
                        GameCanvas.graphics.drawString("已开启", 160, textY, 17);
                    } else {
                        GameCanvas.graphics.drawString("角色未开启", 160, textY, 17);
                    }
                } else {
                    // re-layout the description only when the selection changes
                    if (shownUpgrade != upgradeRole + upgradeSkill) {
                        shownUpgrade = upgradeRole + upgradeSkill;
                        pager.setText("说明：" + (upgradeSkill == 0
                                ? "（请在游戏设置中将【技能提醒】选项设定为“开”的状态），"
                                : "") + roles[upgradeRole].getSkills()[upgradeSkill].getDescription());
                        pager.wrapLines(250, GameCanvas.lineHeight * 10);
                    }
                    if (skillOpen) {
                        GameCanvas.graphics.drawString("已开启", 33, textY, 20);
                    } else {
                        GameCanvas.graphics.drawString("技能开启：" + roles[upgradeRole].getSkills()[upgradeSkill].getPrice(), 33, textY, 20);
                        GameCanvas.graphics.drawString("消耗胶囊：" + roles[upgradeRole].getSkills()[upgradeSkill].getCapsuleCost(), 33, textY + GameCanvas.lineHeight, 20);
                    }
                    fillTranslucent(0, 10, 320, 24, 16777215, 70);
                    gameState.drawButton(GameCanvas.graphics,
                            "说明：" + roles[upgradeRole].getSkills()[upgradeSkill].getDescription(), 50, 10, 270, 0);
                    GameCanvas.graphics.setClip(0, 0, 320, 240);
                }
                GameCanvas.graphics.setColor(16711680);
                GameCanvas.graphics.drawImage(GameAssets.uiSheet.getRawImage(24), 130, 194 - (GameCanvas.lineHeight - 13) / 2, 33);
                GameCanvas.graphics.drawString("x", 160, 194, 33);
                // The capsule count shown is the stock of inventory item 18.
                GameCanvas.graphics.drawString("" + inventory[18].getStock(), 180, 195, 33);
                MainScreen.drawBottomLeft("开启");
                MainScreen.drawBottomRight("返回");
                if (upgradeRow > 1) {
                    upgradeRow = 1;
                }
                if (!MessageBox.isActive()) {
                    if (MessageBox.isLeftChosen()) {
                        MessageBox.reset();
                        if (dialogId != 200 && dialogId != 201 && dialogId != 203) {
                            if (dialogId == 202) {
                                MessageBox.reset();
                                dialogId = 0;
                                MainScreen.playBgm(MainScreen.curLoopSound);
                            } else if (dialogId == 204) {
                                RankScreen.gameType = MessageBox.selected;
                                if (RankScreen.gameType == 0) {
                                    MessageBox.showYesNo("发送中，请稍后。", "", "");
                                    dialogId = 206;
                                } else if (RankScreen.gameType == 1) {
                                    MessageBox.showYesNo("Q币支付：支付失败。", "", "返回");
                                    dialogId = 205;
                                }
                                gameState.onPayCheck();
                            } else if (upgradeRow == 0) {
                                MessageBox.showMessage("该角色暂时无法开启", 15);
                            } else if (mode >= roles[upgradeRole].getSkills()[upgradeSkill].getPrice()
                                    && inventory[18].getStock() >= roles[upgradeRole].getSkills()[upgradeSkill].getCapsuleCost()) {
                                MessageBox.showMessage("开启成功。", 15);
                                mode -= roles[upgradeRole].getSkills()[upgradeSkill].getPrice();
                                inventory[18].removeStock(roles[upgradeRole].getSkills()[upgradeSkill].getCapsuleCost());
                                roles[upgradeRole].getSkills()[upgradeSkill].setUnlocked(true);
                                saveCounters();
                                saveInventory();
                                saveSkillUnlocks();
                                GameCanvas.saveRecord();
                            } else if (mode < roles[upgradeRole].getSkills()[upgradeSkill].getPrice()) {
                                if (MainScreen.isActive) {
                                    MessageBox.showYesNo("元宝不足？一次性购买10000元宝。只需2元，需发送1条短信，2元/条（不含通信费），或支付2Q币。",
                                            "确定", "取消");
                                    dialogId = 200;
                                    MainScreen.payType = 2;
                                } else {
                                    System.out.println("111111111111111111111111111111111" + MessageBox.isActive());
                                    MessageBox.showMessage("元宝不足。", 15);
                                }
                            } else {
                                MessageBox.showMessage("技能胶囊不足，技能胶囊可以砸宝箱获得。", 15);
                            }
                        } else {
                            MessageBox.showMenu("", payOptions, "确定", "返回");
                            dialogId = 204;
                        }
                    } else if (MessageBox.isRightChosen()) {
                        MessageBox.reset();
                        if (dialogId != 205 && dialogId != 203 && dialogId != 204) {
                            dialogId = 0;
                        } else {
                            gameState.showBuyDialog();
                        }
                    }
                    if (!MessageBox.isActive()) {
                        switch (MainScreen.identity(GameCanvas.pressedKey)) {
                            case -7: {
                                // Leaving re-seats seat 0 from roles by its role id, returns to
                                // the skill list or the lobby, and saves seats and skill unlocks.
                                byte roleId = activePlayers[0].getRoleId();
                                activePlayers[0] = roles[roleId];
                                if (returnState == 37) {
                                    GameAssets.mapSheet.clearCache();
                                    changeState(37);
                                } else {
                                    changeState(30);
                                }
                                savePlayers();
                                saveSkillUnlocks();
                                GameCanvas.saveRecord();
                                break;
                            }
                            case -6:
                            case -5:
                            case Canvas.KEY_NUM5:
                                switch (upgradeRow) {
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
                            case Canvas.KEY_NUM6:
                                // Right changes the role (wrapping 0..7) on the role row or the
                                // skill (wrapping over that role's skills) on the skill row; left
                                // does the reverse.
                                switch (upgradeRow) {
                                    case 0:
                                        upgradeRole++;
                                        if (upgradeRole > 7) {
                                            upgradeRole = 0;
                                        }
                                        break;
                                    case 1:
                                        upgradeSkill++;
                                        gameState.titleScrollX = 286;
                                        if (upgradeSkill > roles[upgradeRole].getSkills().length - 1) {
                                            upgradeSkill = 0;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case -3:
                            case Canvas.KEY_NUM4:
                                switch (upgradeRow) {
                                    case 0:
                                        upgradeRole--;
                                        if (upgradeRole < 0) {
                                            upgradeRole = 7;
                                        }
                                        break;
                                    case 1:
                                        upgradeSkill--;
                                        gameState.titleScrollX = 286;
                                        if (upgradeSkill < 0) {
                                            upgradeSkill = roles[upgradeRole].getSkills().length - 1;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case -2:
                            case -1:
                            case Canvas.KEY_NUM2:
                            case Canvas.KEY_NUM8:
                                // Up and down flip between the two rows.
                                upgradeRow = 1 - upgradeRow;
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            }

            // State 32, shop pages: a page arrow shows on each side where another page exists
            // (pages 0..2).
            case 32:
                drawShopGrid(GameCanvas.graphics);
                if (shopPage > 0) {
                    MainScreen.drawImageClipped(GameAssets.uiSheet.getRawImage(4), 4, 150, 0, 0, 28, 20);
                }
                if (shopPage < 2) {
                    MainScreen.drawImageClipped(GameAssets.uiSheet.getRawImage(4), 290, 150, 28, 0, 28, 20);
                }
                MainScreen.drawBottomLeft("确定");
                MainScreen.drawBottomRight("返回");
                if (!MessageBox.isActive()) {
                    switch (MainScreen.identity(GameCanvas.pressedKey)) {
                        case -7:
                            // Leaving to the pre-round menu frees the map images first; the
                            // inventory is saved either way.
                            if (shopReturnState == 4) {
                                GameAssets.mapSheet.clearCache();
                            }
                            changeState(shopReturnState);
                            saveInventory();
                            GameCanvas.saveRecord();
                            break;

                        case -6:
                        case -5:
                        case Canvas.KEY_NUM5:
                            // From the lobby, Select opens the quantity screen (4 + 35 = 39); from
                            // the table it opens the use menu (5 + 33 = 38).
                            if (shopReturnState == 30) {
                                changeState(4 + 35);
                            } else {
                                changeState(5 + 33);
                            }
                            break;

                        case -4:
                        case Canvas.KEY_NUM6:
                            shopTextScroll = 0;
                            itemIndex++;
                            if (itemIndex > 5) {
                                itemIndex = 0;
                            }
                            gameState.titleScrollX = 286;
                            break;

                        case -3:
                        case Canvas.KEY_NUM4:
                            shopTextScroll = 0;
                            itemIndex--;
                            if (itemIndex < 0) {
                                itemIndex = 5;
                            }
                            gameState.titleScrollX = 286;
                            break;

                        case -2:
                        case -1:
                        case Canvas.KEY_NUM2:
                        case Canvas.KEY_NUM8:
                            shopTextScroll = 0;
                            // Up or down jumps between the two rows of three cells: (3 + i) % 6
                            // maps 0 to 3, 4 to 1, and so on.
                            itemIndex = (3 + itemIndex) % 6;
                            gameState.titleScrollX = 286;
                            break;

                        case Canvas.KEY_POUND:
                            // # and * turn the page, clamped to 0..2; the description scroll
                            // restarts only when the page really changed.
                            shopPage++;
                            if (shopPage > 2) {
                                shopPage = 2;
                            } else {
                                shopTextScroll = 0;
                            }
                            gameState.titleScrollX = 286;
                            break;

                        case Canvas.KEY_STAR:
                            shopPage--;
                            if (shopPage < 0) {
                                shopPage = 0;
                            } else {
                                shopTextScroll = 0;
                            }
                            gameState.titleScrollX = 286;
                            break;
                    }
                }
                break;

            // State 39 picks a quantity 1..99 and shows price times quantity, so a 200 item bought
            // 3 times shows 600.
            case 39:
                drawShopGrid(GameCanvas.graphics);

                MainScreen.drawBottomLeft("确定");
                MainScreen.drawBottomRight("返回");
                {
                    drawPanel(GameCanvas.graphics, 40, 70, 240, 100);
                    GameCanvas.graphics.setColor(0);
                    GameCanvas.graphics.drawString("数量", 160, 70 + 13, 17);

                    GameCanvas.graphics.drawString("" + buyAmount, 160, 70 + 14 + 21, 17);
                    drawArrow(GameCanvas.graphics, 120 - buyArrowFrame, 70 + 14 + 21, 17, 0);
                    drawArrow(GameCanvas.graphics, 200 + buyArrowFrame, 70 + 14 + 21, 17, 1);

                    GameCanvas.graphics.drawString("总价：" + inventory[shopPage * 6 + itemIndex].getPrice() * buyAmount, 160, 70 + 14 + 21 + 22, 17);

                }
                buyArrowFrame++;
                buyArrowFrame %= 2;

                if (!MessageBox.isActive()) {
                    if (MessageBox.isLeftChosen()) {
                        MessageBox.reset();
                        if (dialogId != 200 && dialogId != 201 && dialogId != 203) {
                            if (dialogId == 202) {
                                MessageBox.reset();
                                dialogId = 0;
                                MainScreen.playBgm(MainScreen.curLoopSound);
                            } else if (dialogId == 204) {
                                RankScreen.gameType = MessageBox.selected;
                                if (RankScreen.gameType == 0) {
                                    MessageBox.showYesNo("发送中，请稍后。", "", "");
                                    dialogId = 206;
                                } else if (RankScreen.gameType == 1) {
                                    MessageBox.showYesNo("Q币支付：支付失败。", "", "返回");
                                    dialogId = 205;
                                }

                                gameState.onPayCheck();
                            } else {
                                // Purchase confirmed: the total comes off the balance, stock grows
                                // by the quantity, everything is saved and the shop page returns.
                                mode -= inventory[shopPage * 6 + itemIndex].getPrice() * buyAmount;
                                inventory[shopPage * 6 + itemIndex].addStock(buyAmount);
                                saveCounters();
                                saveInventory();
                                GameCanvas.saveRecord();
                                changeState(32);
                                MessageBox.showMessage("购买成功！", 20);
                            }
                        } else {
                            MessageBox.showMenu("", payOptions, "确定", "返回");
                            dialogId = 204;
                        }
                    } else if (MessageBox.isRightChosen()) {
                        MessageBox.reset();
                        if (dialogId != 205 && dialogId != 203 && dialogId != 204) {
                            dialogId = 0;
                        } else {
                            gameState.showBuyDialog();
                        }
                    }
                    if (!MessageBox.isActive()) {
                        {
                            switch (MainScreen.identity(GameCanvas.pressedKey)) {
                                case -3:
                                case Canvas.KEY_NUM4:
                                    buyAmount--;
                                    if (buyAmount < 1) {
                                        buyAmount = 1;
                                    }
                                    break;
                                case -4:
                                case Canvas.KEY_NUM6:
                                    buyAmount++;
                                    if (buyAmount > 99) {
                                        buyAmount = 99;
                                    }
                                    break;

                                case -5:
                                case -6:
                                case Canvas.KEY_NUM5:
                                    // The check uses the current total, so raising the quantity
                                    // can turn an affordable buy into a purchase prompt.
                                    if (mode < inventory[shopPage * 6 + itemIndex].getPrice() * buyAmount) {
                                        if (MainScreen.isActive) {
                                            MessageBox.showYesNo("元宝不足？一次性购买10000元宝。只需2元，需发送1条短信，2元/条（不含通信费），或支付2Q币。", "确定", "取消");

                                            dialogId = 200;
                                            MainScreen.payType = 2;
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

            // State 37, the skill list over the table; holding left or right shows the full hand
            // instead.
            case 37:
                drawTable(GameCanvas.graphics);
                drawSkills(GameCanvas.graphics);
                switch (GameCanvas.currentKey) {
                    case Canvas.KEY_NUM4:
                    case Canvas.KEY_NUM6:
                    case -4:
                    case -3:
                        drawCardRows(GameCanvas.graphics, 0);
                        break;

                    default:
                        break;
                }
                break;
            // State 36: the box opened on entry (dialogId 100) sends Yes to the skill list with
            // skillEntryState 36 and No to play. For dialogId 101, Yes also turns the reminder off
            // and clears its stored flag.
            case 36:
                drawTable(GameCanvas.graphics);

                drawPlayerHand(GameCanvas.graphics);

                if (!MessageBox.isActive()) {
                    if (MessageBox.isLeftChosen()) {
                        MessageBox.reset();
                        if (dialogId == 100) {
                            skillUsed = false;

                            skillEntryState = 36;
                            changeState(37);

                            dialogId = 0;
                        } else if (dialogId == 101) {
                            changeState(0 + 11);
                            dialogId = 0;
                            MainScreen.skillReminderEnabled = false;
                            GameCanvas.clearSaveHead((byte) 0, 1);
                            GameCanvas.saveRecord();
                        }
                    }
                    if (MessageBox.isRightChosen()) {
                        MessageBox.reset();
                        if (dialogId == 100) {
                            changeState(0 + 11);
                            dialogId = 0;
                            break;
                        }
                        if (dialogId == 101) {
                            changeState(0 + 11);
                            dialogId = 0;
                        }
                    }
                }
                break;

            // State 24 shows the bottom cards (seat 4) in rows of 13 around x 160; Select returns
            // to the discard state 9 without its entry work, or to play.
            case 24: // '\030'
            {
                drawTable(GameCanvas.graphics);
                switch (MainScreen.identity(GameCanvas.pressedKey)) {
                    case -7:
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5: // '5'
                        if (pauseSource == 1) {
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
                    count = board.bottomSize;
                } else {
                    count = board.handCounts[seat];
                }
                if (count > 0) {
                    int start = board.drawStart;
                    // Rows are ceil(count / 13), centred around y 90; the top row, drawn first,
                    // holds the remainder, so 8 cards make one row at y 90.
                    int rows = count / perRow;
                    if (count % perRow != 0) {
                        rows++;
                    }
                    int rowY = 90 - 10 * (rows - 1);
                    for (int row = rows - 1; row >= 0; row--) {
                        start = drawCards(GameCanvas.graphics, seat, start, row != rows - 1 ? perRow : count - row * perRow,
                                centerX, rowY, cardGap, true, false, false, 0);
                        rowY += lineStep;
                    }

                }
                break;
            }

            // State 20 waits for any key after the random trump message, then shows the bottom
            // cards (8).
            case 20: // '\024'
                if (GameCanvas.pressedKey != GameCanvas.NO_KEY) {
                    changeState(8);
                }

                break;

            // State 50, help over the table; the right soft key returns to the pause menu.
            case 50:
                drawTable(GameCanvas.graphics);
                gameState.mainMenu.drawPage(GameCanvas.graphics);
                switch (GameCanvas.pressedKey) {
                    case -7:
                        changeState(18);
                        break;
                    default:
                        break;
                }
                break;

            case 18:
                drawTable(GameCanvas.graphics);
                drawPauseMenu(GameCanvas.graphics);

                MainScreen.drawCornerIcon(GameCanvas.graphics, 15);

                break;

            // State 6 adds one face-down bottom card per frame until all bottomSize show, then
            // declaring (7) starts.
            case 6: // '\006'
                drawTable(GameCanvas.graphics);
                drawBottomCards(GameCanvas.graphics, bottomCardsShown, false);
                drawPlayerHand(GameCanvas.graphics);

                bottomCardsShown++;
                if (bottomCardsShown > board.bottomSize) {
                    changeState(7);
                }
                break;

            // Options over the table; both soft keys save the settings and return to the pause
            // menu.
            case 27:
                drawTable(GameCanvas.graphics);
                gameState.mainMenu.drawOptions(GameCanvas.graphics, false);
                switch (GameCanvas.pressedKey) {
                    case -7:
                    case -6:
                        gameState.saveGameData();
                        changeState(18);
                        break;
                    default:
                        break;
                }
                break;

            case 13:
                drawTable(GameCanvas.graphics);
                drawSettlement(GameCanvas.graphics);
                break;

            // State 40, the result: a bounce-in win or lose banner with fireworks or stars;
            // choices appear from frame 26.
            case 40:
                drawTable(GameCanvas.graphics);
                if (playerWon) {
                    if (!MainScreen.drawBounce(GameCanvas.graphics, GameAssets.effectSheet.getRawImage(29), 160, 150, 3)) {
                        break;
                    }
                    GameCanvas.graphics.drawImage(GameAssets.effectSheet.getRawImage(28), 160, 134, 33);
                    drawFireworks(GameCanvas.graphics, 160, 134, revealFrame / 2);
                } else {
                    if (!MainScreen.drawBounce(GameCanvas.graphics, GameAssets.effectSheet.getRawImage(23), 160, 150, 3)) {
                        break;
                    }
                    GameCanvas.graphics.drawImage(GameAssets.effectSheet.getRawImage(22), 160, 150, 3);
                    drawStars(GameCanvas.graphics, 104, 183, revealFrame / 2);
                    drawStars(GameCanvas.graphics, 160, 148, revealFrame / 2 + 1);
                    drawStars(GameCanvas.graphics, 220, 171, revealFrame / 2 + 2);
                }
                revealFrame++;
                if (revealFrame > 25) {
                    // Frame 26 runs once: a retry hint (dialogId 210) after a loss when
                    // MainScreen.isActive is false, or the points upload offer in game mode 1 when
                    // points are positive.
                    if (revealFrame == 26) {
                        if (!MainScreen.isActive) {
                            if (!playerWon) {
                                MessageBox.showYesNo("不要灰心，请别忘记您还可以使用道具和技能哦，请再次尝试一下吧！",
                                        "确定", "");
                                dialogId = 210;
                            }
                        } else if (points > 0 && gameState.mode == 1) {
                            gameState.subScreen.showUpload(points);
                            System.out.println("提示上传积分！");
                        }
                    }
                    MainScreen.drawBottomLeft("继续");
                    MainScreen.drawBottomRight("退出");
                    if (!MessageBox.isActive()) {
                        if (MessageBox.isLeftChosen()) {
                            MessageBox.reset();
                            if (dialogId != 200 && dialogId != 201 && dialogId != 203) {
                                if (dialogId == 202) {
                                    MessageBox.reset();
                                    dialogId = 0;
                                    MainScreen.playBgm(MainScreen.curLoopSound);
                                } else if (dialogId == 204) {
                                    RankScreen.gameType = MessageBox.selected;
                                    if (RankScreen.gameType == 0) {
                                        MessageBox.showYesNo("发送中，请稍后。", "", "");
                                        dialogId = 206;
                                    } else if (RankScreen.gameType == 1) {
                                        MessageBox.showYesNo("Q币支付：支付失败。", "", "返回");
                                        dialogId = 205;
                                    }
                                    gameState.onPayCheck();
                                }
                            } else {
                                MessageBox.showMenu("", payOptions, "确定", "返回");
                                dialogId = 204;
                            }
                        } else if (MessageBox.isRightChosen()) {
                            MessageBox.reset();
                            if (dialogId != 205 && dialogId != 203 && dialogId != 204) {
                                dialogId = 0;
                            } else {
                                gameState.showBuyDialog();
                            }
                        }
                        if (!MessageBox.isActive()) {
                            switch (GameCanvas.pressedKey) {
                                case -7:
                                    // Right soft key: in game mode 1 the level result is applied
                                    // and saved and the lobby opens; modes 0 and 2 release the
                                    // round and ask MainScreen for state 20.
                                    if (gameState.mode != 0 && gameState.mode != 2) {
                                        if (gameState.mode == 1) {
                                            advanceLevel();
                                            saveInventory();
                                            persistState();
                                            directWin = false;
                                            directWinLevels = 0;
                                            hideBottom = false;
                                            changeState(30);
                                        }
                                        break;
                                    }
                                    releaseState();
                                    MainScreen.setPendingState(20);
                                    break;
                                case -6:
                                case -5:
                                case Canvas.KEY_NUM5:
                                    // Continue: game mode 1 checks the room fee, applies and saves
                                    // the result and goes to the pre-round menu; mode 0 applies
                                    // the result and restarts the room music; mode 2 only returns
                                    // to the menu.
                                    if (gameState.mode == 1) {
                                        if (MainScreen.isActive && mode < DropRates.MULTIPLIERS[dealerIndex]) {
                                            MessageBox.showYesNo("元宝不足？一次性购买10000元宝。只需2元，需发送1条短信，2元/条（不含通信费），或支付2Q币。",
                                                    "确定", "取消");
                                            dialogId = 200;
                                            MainScreen.payType = 2;
                                            break;
                                        }
                                        advanceLevel();
                                        saveInventory();
                                        persistState();
                                        directWin = false;
                                        directWinLevels = 0;
                                        hideBottom = false;
                                        changeState(4);
                                        break;
                                    }
                                    if (gameState.mode == 0) {
                                        advanceLevel();
                                        changeState(4);
                                        MainScreen.playBgm(roomMusic(dealerIndex));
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

            // State 42, a bonus: phase 0 slides effect image 0 in and then shows images 8 and 9,
            // phase 1 plays fireworks for 15 frames, phase 2 shows a message box where Select adds
            // 100 to the balance, saves and resumes play.
            case 42:
                drawTable(GameCanvas.graphics);
                drawPlayerHand(GameCanvas.graphics);
                updateCursor(GameCanvas.graphics);
                drawAllPlayedCards(GameCanvas.graphics);
                if (bonusPhase == 0) {
                    if (MainScreen.drawSlide(GameCanvas.graphics, GameAssets.effectSheet.getRawImage(0), 3)) {
                        bonusFrame++;
                        if (bonusFrame >= 8) {
                            MainScreen.slideDir = 0;
                            int frame;
                            // frame stays 0 for bonusFrame 8 and 9 and becomes 1 after that.
                            if ((frame = (bonusFrame - 8) / 2) > 1) {
                                frame = 1;
                            }
                            GameCanvas.graphics.drawImage(GameAssets.effectSheet.getRawImage(frame + 8), 160, 102, 3);
                        }
                        if (bonusFrame > 10) {
                            bonusPhase = 1;
                            bonusFrame = 0;
                        }
                    }
                    break;
                }
                if (bonusPhase == 1) {
                    drawFireworks(GameCanvas.graphics, 160, 110, bonusFrame / 2 + 1);
                    bonusFrame++;
                    if (bonusFrame >= 15) {
                        bonusPhase = 2;
                        bonusFrame = 0;
                        pager.setText("恭喜您鸿运当头，得到系统奖励的|100元宝|。");
                        pager.wrapLines(230, GameCanvas.lineHeight << 2);
                    }
                    break;
                }
                if (bonusPhase == 2) {
                    int boxHeight = (pager.lineCount + 1) * GameCanvas.lineHeight + 35;
                    int boxY = 120 - boxHeight / 2;
                    drawPanel(GameCanvas.graphics, 30, boxY, 260, boxHeight);
                    GameCanvas.graphics.setColor(255);
                    GameCanvas.graphics.drawString("天降大奖", 160, boxY + 13, 17);
                    int textTop = boxY + (GameCanvas.lineHeight + 15);
                    pager.paint(160, textTop, null, 0, 17);
                    switch (GameCanvas.pressedKey) {
                        case -6:
                        case -5:
                        case Canvas.KEY_NUM5:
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

    private int delayFrames;

    private byte[] cardData;

    private boolean isSplash;

    private boolean singleTrumpLed;

    private int repeatCount;

    /**
     * Cards per hand row, set to 17 by drawPlayerHand and used by the cursor window code.
     */
    private static int visibleCount;

    /**
     * First index of the visible cursor window; cursor moves shift it so that scrollOffset <=
     * cursorIndex < scrollOffset + visibleCount.
     */
    private int scrollOffset;

    /**
     * Frames counted by maybeAutoCall since the last bubble or play.
     */
    private int idleTicks;

    private int bidCount;

    /**
     * Index into seat 0's hand array in states 9 and 11; in the dealing and declaring states it is
     * the selected declare option 0..4, or -1.
     */
    private int cursorIndex;

    /**
     * Trick play sub-step: 0 waits for a play, 1 registers it, 2 to 8 are a pause, and 9 wraps to
     * 0.
     */
    private int turnStep;

    /**
     * Cards already played in the current trick, 0..3.
     */
    private int playsInTrick;

    /**
     * Play type from board.playType for each seat's last play; showMessage reads it for the call
     * text.
     */
    private int[] cardTypes;

    /**
     * Per computer seat: -1 idle, otherwise frames since an action started; tick sends action 257
     * after 21 frames.
     */
    private int[] delayTimers;

    /**
     * Per computer seat (index seat - 1): -1 no bubble, 1 shown; bubbleFrame counts the frames a
     * bubble has been up.
     */
    private int[] bubbleState;

    private int[] bubbleFrame;

    /**
     * Key handler for the discard state 9 and trick play 11; the other states read keys in their
     * draw code.
     */
    public final void handleKey(int key) {
        switch (state) {
            case 9: {
                int mapped = MainScreen.identity(key);
                // Touch on a card toggles its selection.
                if (mapped > 4096 && mapped < 4176) {
                    // Touch codes 4097..4175 address hand slots 0..78; marking makes a value
                    // negative and unmarking restores it.
                    cursorIndex = mapped - 4097;
                    if (board.handCards[0][cursorIndex] >= 0) {
                        board.handCards[0][cursorIndex] = board.mark(board.handCards[0][cursorIndex]);
                    } else {
                        board.handCards[0][cursorIndex] = board.unmark(board.handCards[0][cursorIndex]);
                    }
                }
                if (!MessageBox.isActive()) {
                    switch (mapped) {
                        case -7:
                            clearSelection();
                            break;
                        case -6:
                            MainScreen.playEffect("press");
                            // pauseSource 1 makes the pause menu come back here without rerunning
                            // the state 9 entry.
                            pauseSource = 1;
                            setState(18, true);
                            break;
                        case -5:
                        case Canvas.KEY_NUM5: {
                            int count = 0;
                            for (int i = 0; i < board.handCards[0].length; i++) {
                                if (board.handCards[0][i] < 0) {
                                    count++;
                                }
                            }
                            // Confirming needs exactly bottomSize marked cards; then they go to
                            // the bottom, their slots are emptied, the hand is compacted and
                            // counted again before state 10.
                            if (count != board.bottomSize) {
                                MessageBox.showMessage("\u5e95\u724c\u5fc5\u987b" + board.bottomSize
                                        + "\u5f20\uff01", 15);
                                break;
                            }
                            board.collectMarked();
                            for (int i = 0; i < board.handSize + board.bottomSize; i++) {
                                if (board.handCards[0][i] < 0) {
                                    board.handCards[0][i] = 0;
                                }
                            }
                            board.compactHand();
                            board.removePlayed(0);
                            board.handCounts[0] = board.handSize;
                            setState(10, true);
                            break;
                        }
                        case -4:
                        case Canvas.KEY_NUM6:
                            cursorIndex++;
                            if (cursorIndex > board.handCounts[0] - 1) {
                                cursorIndex = 0;
                                // Wrapping to the first card pulls the window back to the start;
                                // otherwise the window slides right just enough to keep the cursor
                                // in view: visibleCount 17, window at 0 and cursor 17 move it to
                                // 1.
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
                        case Canvas.KEY_NUM4:
                            cursorIndex--;
                            if (cursorIndex < 0) {
                                cursorIndex = board.handCounts[0] - 1;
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
                        case Canvas.KEY_NUM8:
                            if (board.handCards[0][cursorIndex] < 0) {
                                // Clearing currentKey stops this down press from also opening the
                                // full-hand overlay.
                                board.handCards[0][cursorIndex] = board.unmark(board.handCards[0][cursorIndex]);
                                GameCanvas.currentKey = GameCanvas.NO_KEY;
                            }
                            break;
                        case -1:
                        case Canvas.KEY_NUM2:
                            if (board.handCards[0][cursorIndex] >= 0) {
                                board.handCards[0][cursorIndex] = board.mark(board.handCards[0][cursorIndex]);
                            }
                            break;
                        case Canvas.KEY_POUND:
                            break;
                        case Canvas.KEY_NUM1:
                            // Keys 1 and 3 jump to the previous or next group's first card,
                            // clamped to the hand, and slide the window after it.
                            cursorIndex = board.prevGroup(cursorIndex);
                            if (cursorIndex < 0) {
                                cursorIndex = 0;
                            }
                            while (cursorIndex < scrollOffset) {
                                scrollOffset--;
                            }
                            break;
                        case Canvas.KEY_NUM3:
                            cursorIndex = board.nextGroup(cursorIndex);
                            if (cursorIndex > board.handCounts[0] - 1) {
                                cursorIndex = board.handCounts[0] - 1;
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

    /**
     * Advances trick play each call. Step 0 lets a computer seat play at once or waits for the
     * player's keys; step 1 registers the play with its sound and animation; steps 2 to 8 are a
     * short pause before the next seat.
     */
    private void handleTurn(int key) {
        if (turnStep == 0) {
            if (currentSeat != 0) {
                board.autoPlay(currentSeat, playsInTrick);
                turnStep++;
                return;
            }
            // updateTurnPhase may reset playsInTrick to 0 when no computer seat has cards on the
            // table.
            updateTurnPhase();
            // Touch on a card toggles its selection.
            if (key > 4096 && key < 4176) {
                cursorIndex = key - 4097;
                if (board.handCards[0][cursorIndex] >= 0) {
                    board.handCards[0][cursorIndex] = board.mark(board.handCards[0][cursorIndex]);
                } else {
                    board.handCards[0][cursorIndex] = board.unmark(board.handCards[0][cursorIndex]);
                }
            }
            if (!MessageBox.isActive()) {
                switch (GameCanvas.pressedKey) {
                    case -7:
                        // Right soft key opens the skill list outside game mode 0, noting that it
                        // came from play.
                        if (gameState.mode != 0) {
                            skillEntryState = 11;
                            setState(37, true);
                            return;
                        }
                        break;
                    case -6:
                        pauseSource = 0;
                        setState(18, true);
                        return;
                    case -5:
                    case Canvas.KEY_NUM5: {
                        // A valid play empties the marked slots into the played cards, compacts
                        // the hand, closes bubbles and moves to step 1. An invalid or empty
                        // selection is put back with a message and the step stays.
                        cancelHint();
                        board.collectMarked();
                        if (board.countPlayed(0) != 0) {
                            if (board.canPlay(playsInTrick)) {
                                for (int i = 0; i < board.handSize + board.bottomSize; i++) {
                                    if (board.handCards[0][i] < 0) {
                                        board.handCards[0][i] = 0;
                                    }
                                }
                                board.compactHand();
                                board.removePlayed(0);
                                turnStep++;
                                for (int seat = 1; seat < 4; seat++) {
                                    clearBubble(seat);
                                }
                                MainScreen.playEffect("card");
                                return;
                            }
                            MessageBox.showMessage("\u4e0d\u80fd\u51fa\u6b64\u724c\uff01", 15);
                            board.clearPlayed(0);
                            return;
                        }
                        MessageBox.showMessage("\u8bf7\u9009\u62e9\u724c\uff01", 15);
                        board.clearPlayed(0);
                        return;
                    }
                    case -4:
                    case Canvas.KEY_NUM6:
                        cursorIndex++;
                        if (cursorIndex > board.handCounts[0] - 1) {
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
                    case Canvas.KEY_NUM4:
                        cursorIndex--;
                        if (cursorIndex < 0) {
                            cursorIndex = board.handCounts[0] - 1;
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
                    case Canvas.KEY_NUM8:
                        if (board.handCards[0][cursorIndex] < 0) {
                            board.handCards[0][cursorIndex] = board.unmark(board.handCards[0][cursorIndex]);
                            GameCanvas.currentKey = GameCanvas.NO_KEY;
                            return;
                        }
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        if (board.handCards[0][cursorIndex] >= 0) {
                            board.handCards[0][cursorIndex] = board.mark(board.handCards[0][cursorIndex]);
                            return;
                        }
                        break;
                    case Canvas.KEY_POUND:
                        return;
                    case Canvas.KEY_NUM0: {
                        // With cards selected this clears the selection, else asks for a suggestion.
                        int count = 0;
                        for (int i = 0; i < board.handCards[0].length; i++) {
                            if (board.handCards[0][i] < 0) {
                                count++;
                            }
                        }
                        if (count > 0) {
                            clearSelection();
                            return;
                        }
                        // The suggestion marks cards; the cursor goes to the first marked one (or
                        // 0) and the window follows.
                        cancelHint();
                        board.hint(playsInTrick);
                        int first = 0;
                        for (int i = 0; i < board.handCards[0].length; i++) {
                            if (board.handCards[0][i] < 0) {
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
                    case Canvas.KEY_NUM1:
                        cursorIndex = board.prevGroup(cursorIndex);
                        if (cursorIndex < 0) {
                            cursorIndex = 0;
                        }
                        while (cursorIndex < scrollOffset) {
                            scrollOffset--;
                        }
                        break;
                    case Canvas.KEY_NUM3:
                        cursorIndex = board.nextGroup(cursorIndex);
                        if (cursorIndex > board.handCounts[0] - 1) {
                            cursorIndex = board.handCounts[0] - 1;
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
                // Registers the play: the seat's remaining hand count and its play type.
                board.handCounts[currentSeat] = board.countCards(currentSeat);
                cardTypes[currentSeat] = board.playType(currentSeat);
                boolean soundPlayed = false;
                // Leading plays get a voice by type: 2 and 3 one sound, 4 and 14 another when more
                // than two cards were led, 11 a third that also sets singleTrumpLed. Following
                // with 11 or 14 plays a trumping sound only without a trump lead this trick and
                // with a real trump suit (not -1 or 4).
                if (playsInTrick == 0) {
                    switch (cardTypes[currentSeat]) {
                        case 2:
                        case 3:
                            MainScreen.playEffect(activePlayers[currentSeat].isFemale() ? "g_throwcard" : "b_throwcard");
                            soundPlayed = true;
                            break;
                        case 4:
                        case 14:
                            if (board.leadCount > 2) {
                                MainScreen.playEffect(activePlayers[currentSeat].isFemale() ? "g_tractor" : "b_tractor");
                                soundPlayed = true;
                            }
                            break;
                        case 11:
                            singleTrumpLed = true;
                            MainScreen.playEffect(activePlayers[currentSeat].isFemale() ? "g_getmain" : "b_getmain");
                            soundPlayed = true;
                            break;
                        default:
                            break;
                    }
                } else if (!singleTrumpLed) {
                    switch (cardTypes[currentSeat]) {
                        case 11:
                        case 14:
                            if (board.trumpSuit != -1 && board.trumpSuit != 4) {
                                MainScreen.playEffect(activePlayers[currentSeat].isFemale() ? "g_kill" : "b_kill");
                                soundPlayed = true;
                            }
                            break;
                        default:
                            break;
                    }
                }
                // The plain card sound plays when no voice did.
                if (!soundPlayed) {
                    MainScreen.playEffect("card");
                }
                if (playsInTrick == 0) {
                    board.leadCount = board.countPlayed(currentSeat);
                }
                boolean animated;
                // board.playEffect picks an animation: 4 or 10 gives type 3, 5 or 11 type 2, 6, 7,
                // 12 or 13 type 1, 8 or 14 type 4, all returning to 11. Without one the turn
                // advances right away.
                switch (board.playEffect(cardTypes[currentSeat], currentSeat)) {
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
            // After the registered play the step counts 2..8 and wraps to 0 at 9, giving a short
            // pause.
            if (turnStep >= 9) {
                turnStep = 0;
            }
        }
    }

    /**
     * Moves on after a play: a computer seat may speak, the counters advance, a full trick goes to
     * its winner and state 12, and seat 0's turn prepares the hand and shows the next unseen tip.
     */
    private void advanceTurn() {
        int seat = currentSeat;
        int order = playsInTrick;
        if (MainScreen.soundEnabled && GameCanvas.randomInt(0, 1000) < 1000 && seat != 0) {
            if (order == 0) {
                showMessage(seat, pickPhrase(7, seat), 1);
            } else {
                // The leader is playsInTrick seats back: seat 3 playing third (order 2) gives
                // leader 1. Phrase 6 when the current winner is an opponent, else 5.
                int winner = board.trickWinner((seat - order + 4) % 4);
                String phrase = pickPhrase(winner != seat && (winner & 1) != (seat & 1) ? 6 : 5, seat);
                showMessage(seat, phrase, 0);
            }
        }
        playsInTrick++;
        currentSeat++;
        // When the turn wraps back to seat 0 the cursor goes to the first card of the led suit and
        // the window starts there.
        if (currentSeat % 4 == 0) {
            cursorIndex = board.firstOfLeadSuit();
            scrollOffset = cursorIndex;
        }
        idleTicks = 0;
        if (playsInTrick == 1 && currentSeat == 0) {
            currentSeat = 4;
        }
        currentSeat %= 4;
        if (playsInTrick == 4) {
            // Trick complete: the winner leads the next one.
            playsInTrick = 0;
            singleTrumpLed = false;
            // After four plays currentSeat is back at the leader (leader 2 playing 2, 3, 0, 1
            // gives 2), and trickWinner works from that leader.
            currentSeat = board.trickWinner(currentSeat);
            int leader = currentSeat;
            // The winner and partner show phase 5, the other two a random 3 or 4.
            if (MainScreen.musicOn) {
                activePlayers[leader].setPhase((byte) 5);
                activePlayers[(leader + 2) % 4].setPhase((byte) 5);
                activePlayers[(leader + 1) % 4].setPhase(GameCanvas.randomInt(0, 1) == 0 ? (byte) 4 : (byte) 3);
                activePlayers[(leader + 3) % 4].setPhase(GameCanvas.randomInt(0, 1) == 0 ? (byte) 4 : (byte) 3);
            }
            setState(12, true);
        }
        if (currentSeat == 0) {
            // On seat 0's turn board.markFollow gets the play count, and one unseen tip shows per
            // turn in order 0 to 3, each saved at offset 1457 under its index.
            board.markFollow(playsInTrick);
            if (!tipsShown[0]) {
                MessageBox.showMessage(
                        "\u8bf7\u6309\u5de6\u53f3\u952e\u9009\u62e9\u724c\uff0c\u4e0a\u952e\u9009\u5b9a\u724c\uff0c\u4e0b\u952e\u53d6\u6d88\u724c\uff0c\u6309\u4e2d\u952e\u51fa\u724c\u3002",
                        -1);
                tipsShown[0] = true;
                GameCanvas.writeSaveBits(1, 1457, 0);
            } else if (!tipsShown[1]) {
                MessageBox.showMessage(
                        "\u5982\u679c\u60f3\u5168\u89c8\u624b\u724c\uff0c\u8bf7\u6309\u4f4f\u4e0b\u952e\u62168\u952e\u3002",
                        -1);
                tipsShown[1] = true;
                GameCanvas.writeSaveBits(1, 1457, 1);
            } else if (!tipsShown[2]) {
                MessageBox.showMessage(
                        "\u5149\u6807\u4f1a\u667a\u80fd\u843d\u5728\u53ef\u51fa\u82b1\u8272\u724c\u7684\u533a\u57df\u5185\u30021\u952e\u548c3\u952e\u53ef\u5c06\u5149\u6807\u5feb\u901f\u8df3\u5230\u4e0b\u4e2a\u82b1\u8272\u7684\u9996\u5f20\u724c\u4e0a\u3002",
                        -1);
                tipsShown[2] = true;
                GameCanvas.writeSaveBits(1, 1457, 2);
            } else if (!tipsShown[3]) {
                MessageBox.showMessage(
                        "\u63090\u952e\u53ef\u4ee5\u8ba9\u7535\u8111\u63a8\u8350\u51fa\u724c\u3002\\\u7535\u8111\u63a8\u8350\u4ec5\u4f9b\u53c2\u8003\uff0c\u4eba\u5fc3\u53f5\u6d4b\u8bf7\u60a8\u4e2a\u4eba\u51b3\u65ad\u3002",
                        -1);
                tipsShown[3] = true;
                GameCanvas.writeSaveBits(1, 1457, 3);
            }
        }
    }

    /**
     * Unmarks every marked (negative) slot of seat 0's hand.
     */
    private void clearSelection() {
        for (int i = 0; i < board.handCards[0].length; i++) {
            if (board.handCards[0][i] < 0) {
                board.handCards[0][i] = board.unmark(board.handCards[0][i]);
            }
        }
    }

    // Hides the scrolling key hint line; it comes back after a pause.
    private void cancelHint() {
        introVisible = false;
        introOffset = 0;
    }

    /**
     * A new key press in states 9 and 11 restarts the auto-repeat count.
     */
    public final void resetRepeat(int key) {
        switch (state) {
            case 9:
            case 11:
                if (key != GameCanvas.NO_KEY) {
                    repeatCount = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Held left or right repeats a cursor step only after more than three repeat calls; in state
     * 11 only while the player is to play and no box is open.
     */
    public final void repeatKey(int key) {
        switch (state) {
            case 9:
                if (!MessageBox.isActive()) {
                    switch (key) {
                        case -4:
                        case Canvas.KEY_NUM6:
                            repeatCount++;
                            if (repeatCount > 3) {
                                cursorIndex++;
                                if (cursorIndex > board.handCounts[0] - 1) {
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
                        case Canvas.KEY_NUM4:
                            repeatCount++;
                            if (repeatCount > 3) {
                                cursorIndex--;
                                if (cursorIndex < 0) {
                                    cursorIndex = board.handCounts[0] - 1;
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
                if (turnStep == 0 && currentSeat == 0 && !MessageBox.isActive()) {
                    switch (key) {
                        case -4:
                        case Canvas.KEY_NUM6:
                            repeatCount++;
                            if (repeatCount > 3) {
                                cursorIndex++;
                                if (cursorIndex > board.handCounts[0] - 1) {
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
                        case Canvas.KEY_NUM4:
                            repeatCount++;
                            if (repeatCount > 3) {
                                cursorIndex--;
                                if (cursorIndex < 0) {
                                    cursorIndex = board.handCounts[0] - 1;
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

    /**
     * Per-frame timers for the dealing, declaring, discard and play states (5, 7, 9, 11, 12).
     */
    public final void tick() {
        switch (state) {
            case 5:
            case 7:
            case 9:
            case 11:
            case 12:
                // With musicOn, a computer seat's action ends after 21 ticks (sending 257 sets it
                // idle), and an idle seat starts action 1026 when randomInt(0, 100) returns 99 or
                // more.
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
                // With soundEnabled, a bubble closes after 41 frames.
                if (MainScreen.soundEnabled) {
                    for (int i = 0; i < 3; i++) {
                        if (bubbleState[i] > -1) {
                            bubbleFrame[i]++;
                            if (bubbleFrame[i] > 40) {
                                clearBubble(i + 1);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Requests a state change with full exit and entry work; see setState.
     */
    public final void changeState(int newState) {
        setState(newState, true);
    }

    /**
     * Only records the request; a later call in the same frame replaces an earlier one, and
     * switchStage applies it. runSetup false skips the exit and entry work for that one switch.
     */
    private void setState(int newState, boolean runSetup) {
        nextState = newState;
        runStateSetup = runSetup;
    }

    /**
     * Passes the declaring turn on. More than four turns without a declarer lead to the random
     * trump (20); reaching the declarer again ends declaring (8). Seat 0 is skipped while its
     * declare mask is 0. Example: declarer 1 and seat 3 just passed: seat 0 has nothing and is
     * skipped, seat 1 is the declarer, so state 8 follows.
     */
    private void nextPlayer() {
        do {
            seatFrame = 0;
            currentSeat++;
            currentSeat %= 4;
            declareTurnCount++;
            if (board.declarer == -1 && declareTurnCount > 4) {
                setState(20, true);
                return;
            }
            if (currentSeat == board.declarer) {
                setState(8, true);
                return;
            }
        } while (currentSeat == 0 && board.declareMasks[0] == 0);
    }

    /**
     * Reacts to a declaration by seat declarer: counts bids, sets computer seat actions, shows a
     * bubble for a computer declarer (phrase 2 for the first bid, 3 for an overcall, 4 when the
     * same seat bids again) and refreshes every seat's declare mask.
     */
    private void onDeclare(int previousDeclarer, int declarer) {
        bidCount++;
        if (declarer != 0) {
            if (MainScreen.musicOn) {
                // First bid: declarer 1032, its partner 521, the other computer seats 518. Later
                // bids: declarer 515, partner 521, a replaced declarer 519 or 1034 by bid count,
                // the rest 518; sendAction ignores seat 0.
                if (bidCount <= 1) {
                    sendAction(declarer, 1032);
                    sendAction((declarer + 2) % 4, 521);
                    for (int i = 1; i < 4; i++) {
                        if (i != declarer) {
                            sendAction(i, 518);
                        }
                    }
                } else {
                    sendAction(declarer, 515);
                    sendAction((declarer + 2) % 4, 521);
                    if (declarer != previousDeclarer) {
                        sendAction(previousDeclarer, bidCount > 2 ? 519 : 1034);
                    }
                    for (int i = 1; i < 4; i++) {
                        if (i != declarer && i != previousDeclarer && i != (declarer + 2) % 4) {
                            sendAction(i, 518);
                        }
                    }
                }
            }
            showMessage(declarer, pickPhrase(previousDeclarer == declarer ? 4 : bidCount == 1 ? 2 : 3, declarer), 0);
        }
        for (int i = 0; i < 4; i++) {
            board.declareMasks[i] = board.declareMask(i);
        }
    }

    /**
     * Draws count face-down cards in two rows, four at y 115 and the rest at y 132; x steps by 92
     * / (bottomSize / 2), 23 px from x 114 for bottomSize 8, so bottomSize must be at least 2.
     */
    private void drawBottomCards(final Graphics g, int count, boolean drawSelectCard) {
        int currentY = 115;
        for (int i = 0; i < count; i++) {
            if (i == 4) {
                currentY += 17;
            }
            GameAssets.cardSheet.getRawImage(0);
            g.drawImage(GameAssets.cardSheet.currentImage, 114 + 92 / (board.bottomSize / 2) * (i % (board.bottomSize / 2)), currentY, 20);
        }
    }

    /**
     * Cuts one of five arrow frames from UI image 1: types 0 and 1 are 7 px wide, 2 to 4 are 11
     * px; other types give a zero-width cut.
     */
    public static void drawSmallArrow(int x, int y, int type) {
        GameAssets.uiSheet.getRawImage(1);
        int offsetX = 0;
        int width = 0;
        switch (type) {
            case 0:
                offsetX = 0;
                width = 7;
                break;
            case 1:
                offsetX = 7;
                width = 7;
                break;
            case 2:
                offsetX = 14;
                width = 11;
                break;
            case 3:
                offsetX = 25;
                width = 11;
                break;
            case 4:
                offsetX = 36;
                width = 11;
                break;
            default:
                break;
        }
        MainScreen.drawImageClipped(GameAssets.uiSheet.currentImage, x, y, offsetX, 0, width, 11);
    }

    private boolean started;
    private IconRenderer cardRenderer;
    /**
     * Five declare slots: 0 no trump, 1 to 4 from bits 0 to 3 of seat 0's declare mask.
     */
    private boolean[] declareOptions;
    // packed positions: x in the low 16 bits, y in the high 16 bits
    private int[] declarePositions;

    /**
     * States 3 and 4, the pre-round menu over the table: bottom buttons, a bouncing shop button
     * outside game mode 0 and a tip, then dialog answers and keys.
     */
    private void drawModeMenu(Graphics graphics) {
        this.drawTable(graphics);
        graphics.drawImage(GameAssets.uiSheet.getRawImage(12), 1, 239, 36);
        graphics.drawImage(GameAssets.uiSheet.getRawImage(36), 160, 239, 33);
        if (this.gameState.mode != 0) {
            // modeMenuFrame runs 0..7, so each bounce offset of frameSequence is held for two
            // frames.
            graphics.drawImage(GameAssets.uiSheet.getRawImage(13), 319, 239 - MainScreen.frameSequence[this.modeMenuFrame / 2], 40);
        }
        ++this.modeMenuFrame;
        this.modeMenuFrame %= 8;
        if (!MessageBox.isActive()) {
            this.gameState.drawButton(graphics,
                    "\u5c0f\u63d0\u793a\uff1a\u53ef\u4ee5\u5728\u8bbe\u7f6e\u4e2d\u5f00/\u5173\u6280\u80fd\u81ea\u52a8\u63d0\u793a\u529f\u80fd\u3002",
                    0, 50, 320, 16777215);
            if (MessageBox.isLeftChosen()) {
                MessageBox.reset();
                if (dialogId != 200 && dialogId != 201 && dialogId != 203) {
                    if (dialogId == 202) {
                        MessageBox.reset();
                        dialogId = 0;
                        MainScreen.playBgm(MainScreen.curLoopSound);
                    } else if (dialogId == 204) {
                        if ((RankScreen.gameType = MessageBox.selected) == 0) {
                            MessageBox.showYesNo("\u53d1\u9001\u4e2d\uff0c\u8bf7\u7a0d\u540e\u3002", "", "");
                            dialogId = 206;
                        } else if (RankScreen.gameType == 1) {
                            MessageBox.showYesNo("Q\u5e01\u652f\u4ed8\uff1a\u652f\u4ed8\u5931\u8d25\u3002", "", "\u8fd4\u56de");
                            dialogId = 205;
                        }
                        this.gameState.onPayCheck();
                    }
                } else {
                    MessageBox.showMenu("", this.payOptions, "\u786e\u5b9a", "\u8fd4\u56de");
                    dialogId = 204;
                }
            } else if (MessageBox.isRightChosen()) {
                MessageBox.reset();
                if (dialogId != 205 && dialogId != 203 && dialogId != 204) {
                    dialogId = 0;
                } else {
                    this.gameState.showBuyDialog();
                }
            }
            if (MessageBox.isActive()) {
                return;
            }
            switch (MainScreen.identity(GameCanvas.pressedKey)) {
                case -7:
                    // Right soft key opens the shop from the table (returning to 4); when
                    // MainScreen.hasWin is set and MainScreen.isActive is not, a purchase prompt
                    // with payType 1 opens instead.
                    if (this.gameState.mode != 0) {
                        if (MainScreen.hasWin && !MainScreen.isActive) {
                            MessageBox.showYesNo("\u8bd5\u73a9\u7ed3\u675f\uff0c\u5f00\u542f\u6e38\u620f\u6240\u6709\u6a21\u5f0f\uff0c\u5e76\u8d60\u9001\u5927\u91cf\u5361\u7247\u3001\u80f6\u56ca\uff0c\u53ea\u97002\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u6216\u652f\u4ed82Q\u5e01\u3002",
                                    "\u786e\u5b9a", "\u53d6\u6d88");
                            dialogId = 200;
                            MainScreen.payType = 1;
                            return;
                        }
                        this.shopReturnState = 4;
                        this.setState(32, true);
                        this.shownItem = -1;
                        return;
                    }
                    break;
                case -6:
                    if (MainScreen.hasWin && !MainScreen.isActive) {
                        MessageBox.showYesNo("\u8bd5\u73a9\u7ed3\u675f\uff0c\u5f00\u542f\u6e38\u620f\u6240\u6709\u6a21\u5f0f\uff0c\u5e76\u8d60\u9001\u5927\u91cf\u5361\u7247\u3001\u80f6\u56ca\uff0c\u53ea\u97002\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u6216\u652f\u4ed82Q\u5e01\u3002",
                                "\u786e\u5b9a", "\u53d6\u6d88");
                        dialogId = 200;
                        MainScreen.payType = 1;
                        return;
                    }
                    // Left soft key starts the round; in game mode 1 with MainScreen.isActive the
                    // room fee is checked and taken first.
                    if (this.gameState.mode == 1 && MainScreen.isActive) {
                        if (this.mode < DropRates.MULTIPLIERS[dealerIndex]) {
                            MessageBox.showYesNo("\u5143\u5b9d\u4e0d\u8db3\u652f\u4ed8\u5165\u573a\u8d39,\u4e00\u6b21\u6027\u8d2d\u4e7010000\u5143\u5b9d\u3002\u53ea\u97002\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u6216\u652f\u4ed82Q\u5e01\u3002",
                                    "\u786e\u5b9a", "\u53d6\u6d88");
                            dialogId = 200;
                            MainScreen.payType = 2;
                            return;
                        }
                        this.mode -= DropRates.MULTIPLIERS[dealerIndex];
                        this.saveCounters();
                        GameCanvas.clearKeys();
                    }
                    this.startRound();
                    return;
                case -5:
                case Canvas.KEY_NUM5:
                    return;
                case Canvas.KEY_NUM0:
                    // Key 0 frees images and leaves: role selection in mode 0, the lobby in mode
                    // 1, MainScreen state 20 in mode 2.
                    GameAssets.backgroundSheet.clearCache();
                    GameAssets.chooseSheet.clearCache();
                    GameAssets.uiSheet.clearCache();
                    Frame.rawBin.clearCache();
                    GameAssets.propSheet.clearCache();
                    switch (this.gameState.mode) {
                        case 0:
                            this.setState(29, true);
                            break;
                        case 1:
                            this.setState(30, true);
                            return;
                        case 2:
                            this.releaseState();
                            MainScreen.setPendingState(20);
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

    /**
     * Shows the cards the declarer showed next to its seat, in the layout of the rule set. The
     * rank index is levelRank - rankBase; pairs start 7 px and triples 14 px left of the spot,
     * cards 15 px apart, so the group stays centred.
     */
    private void drawDeclaredCards(Graphics g) {
        if (GameBoard.ruleSet == 0 && this.board.declarer > -1) {
            int px = this.declarePositions[this.board.declarer] & 0xFFFF;
            int py = (this.declarePositions[this.board.declarer] >> 16) & 0xFFFF;
            switch (this.board.declareKind) {
                // Rule set 0: kind 11 is one level card of the trump suit, 12 to 15 two of them;
                // 16 and 17 are joker pairs, renderer suits 1 and 0.
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                {
                    int cardX = px - (this.board.declareKind > 11 ? 7 : 0);
                    this.cardRenderer.drawCard(g, cardX, py, this.board.trumpSuit, (this.board.levelRank - this.board.rankBase));
                    if (this.board.declareKind > 11) {
                        this.cardRenderer.drawCard(g, cardX + 15, py, this.board.trumpSuit, (this.board.levelRank - this.board.rankBase));
                    }
                }
                break;
                case 16:
                case 17:
                {
                    int cardX = px - 7;
                    if (this.board.declareKind == 16) {
                        this.cardRenderer.drawCard(g, cardX, py, 1, 13);
                        this.cardRenderer.drawCard(g, cardX + 15, py, 1, 13);
                    } else {
                        this.cardRenderer.drawCard(g, cardX, py, 0, 13);
                        this.cardRenderer.drawCard(g, cardX + 15, py, 0, 13);
                    }

                }
                break;
            }
        }
        if (GameBoard.ruleSet == 1 && this.board.declarer > -1) {
            int x = this.declarePositions[this.board.declarer] & '\uffff';
            int y = this.declarePositions[this.board.declarer] >> 16 & '\uffff';
            switch (this.board.declareKind) {
                // Rule set 1: kind 1 one card, 2 to 5 two, 8 to 11 three; 6 and 12 are jokers of
                // renderer suit 1, 7 and 13 of suit 0, with 12 and 13 three cards.
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 8:
                case 9:
                case 10:
                case 11: {
                    int cardX = x - (this.board.declareKind > 1 ? 7 : 0);
                    if (this.board.declareKind > 7) {
                        cardX -= 7;
                    }

                    this.cardRenderer.drawCard(g, cardX, y, this.board.trumpSuit, this.board.levelRank - this.board.rankBase);
                    if (this.board.declareKind > 1) {
                        this.cardRenderer.drawCard(g, cardX + 15, y, this.board.trumpSuit, this.board.levelRank - this.board.rankBase);
                    }

                    if (this.board.declareKind > 5) {
                        this.cardRenderer.drawCard(g, cardX + 30, y, this.board.trumpSuit, this.board.levelRank - this.board.rankBase);
                    }

                    return;
                }
                case 6:
                case 7:
                case 12:
                case 13: {
                    int cardX = x - 7;
                    if (this.board.declareKind > 7) {
                        cardX -= 7;
                    }

                    if (this.board.declareKind != 6 && this.board.declareKind != 12) {
                        this.cardRenderer.drawCard(g, cardX, y, 0, 13);
                        this.cardRenderer.drawCard(g, cardX + 15, y, 0, 13);
                        if (this.board.declareKind == 13) {
                            this.cardRenderer.drawCard(g, cardX + 30, y, 0, 13);
                        }

                        return;
                    }

                    this.cardRenderer.drawCard(g, cardX, y, 1, 13);
                    this.cardRenderer.drawCard(g, cardX + 15, y, 1, 13);
                    if (this.board.declareKind == 12) {
                        this.cardRenderer.drawCard(g, cardX + 30, y, 1, 13);
                    }

                    return;
                }
            }
        }
    }

    /**
     * State 5: deals one card every two frames to currentSeat in turn. Frames 1 and 2 draw the
     * flying card along dealPathXY; on the second the seat's count grows, the card is revealed and
     * a computer seat may declare. When a count would pass handSize the dealing is over and state
     * 6 follows.
     */
    private void drawDealing(Graphics graphics) {
        this.drawTable(graphics);
        this.drawPlayerHand(graphics);
        this.drawDeclareBar(graphics);
        this.drawDeclaredCards(graphics);
        GameAssets.cardSheet.getRawImage(0);

        int slot;
        // The deck shows three layers on even frames and two on odd ones.
        for (int layer = 0; layer < ((this.seatFrame & 1) == 0 ? 3 : 2); ++layer) {
            graphics.drawImage(GameAssets.cardSheet.currentImage, 160, 126 - layer * 3, 17);
        }

        if (this.seatFrame > 0 && this.seatFrame <= 2 && this.board.handCounts[this.currentSeat] < this.board.handSize) {
            slot = (this.currentSeat << 1) + (this.seatFrame - 1);
            graphics.drawImage(GameAssets.cardSheet.currentImage, this.dealPathXY[slot] & '\uffff', this.dealPathXY[slot] >> 16, 20);
        }

        ++this.seatFrame;
        if (this.seatFrame > 1) {
            ++this.board.handCounts[this.currentSeat];
            // Seats fill in turn from the dealer, so the first seat to overflow is the dealer on
            // the turn after all hands are full.
            if (this.board.handCounts[this.currentSeat] > this.board.handSize) {
                this.board.handCounts[this.currentSeat] = this.board.handSize;
                this.setState(6, true);
            } else {
                this.board.revealCard(this.currentSeat);
                if (this.currentSeat != 0) {
                    slot = this.board.declarer;
                    if (this.board.tryDeclare(this.currentSeat)) {
                        this.onDeclare(slot, this.currentSeat);
                    }
                }

                this.seatFrame = 0;
                ++this.currentSeat;
                this.currentSeat %= 4;
            }
        }

    }

    /**
     * Clamps the hand cursor and draws the small arrow under, or above, the card. Rows hold 17
     * cards; the last 17 form the bottom row starting at x 58 ((320 - 12 * 17) / 2) and earlier
     * cards sit in the rows above.
     */
    private void updateCursor(Graphics graphics) {
        if (this.cursorIndex >= this.board.handCounts[0]) {
            this.cursorIndex = 0;
        }

        if (this.cursorIndex < 0) {
            this.cursorIndex = this.board.handCounts[0] - 1;
        }

        // Single row: centred, 12 px per card, plus 1 px: 10 cards with cursor 3 give (320 - 120)
        // / 2 + 36 - 3 + 4 = 137.
        int cursorX = (320 - 12 * (this.board.handCounts[0] > 17 ? 17 : this.board.handCounts[0]) >> 1) + this.cursorIndex * 12 - 3;
        cursorX += 4;
        int cursorY = 230;
        if (this.board.handCounts[0] > 17) {
            if (this.board.handCounts[0] > 17 && this.board.handCounts[0] <= 34) {
                if (this.cursorIndex >= this.board.handCounts[0] - 17) {
                    cursorX = 58 + (this.cursorIndex - (this.board.handCounts[0] - 17)) * 12 - 3 + 4;
                    cursorY = 230;
                } else {
                    cursorX = (320 - 12 * (this.board.handCounts[0] - 17) >> 1) + this.cursorIndex * 12 - 3;
                    cursorX += 4;
                    cursorY = 215;
                }
            } else if (this.board.handCounts[0] > 34) {
                if (this.cursorIndex >= this.board.handCounts[0] - 34 && this.cursorIndex < this.board.handCounts[0] - 17) {
                    cursorX = 58 + (this.cursorIndex - (this.board.handCounts[0] - 34)) * 12 - 3 + 4;
                    cursorY = 215;
                } else if (this.cursorIndex >= this.board.handCounts[0] - 17) {
                    cursorX = 58 + (this.cursorIndex - (this.board.handCounts[0] - 17)) * 12 - 3 + 4;
                    cursorY = 230;
                } else {
                    cursorX = (320 - 12 * (this.board.handCounts[0] - 34) >> 1) + this.cursorIndex * 12 - 3;
                    cursorX += 4;
                    cursorY = 200;
                }
            }
        }

        // the cursor sits in the topmost of several rows
        boolean topRow = false;
        // topRow holds when the cursor is in the first, partly filled row of several: 30 cards
        // give two rows and indices 0..12 are in the top one.
        if (this.board.handCounts[0] > 17 && this.cursorIndex < this.board.handCounts[0] - 17 * (this.board.handCounts[0] / 17 + (this.board.handCounts[0] % 17 == 0 ? 0 : 1) - 1)) {
            topRow = true;
        }

        int lift = 0;
        if (topRow && this.board.handCards[0][this.cursorIndex] < 0) {
            lift = 5;
        }

        // Top-row arrows point down from 32 px higher, and 5 px more for a marked (raised) card.
        this.drawSmallArrow(cursorX - 2, cursorY - (topRow ? 32 : 0) - lift, topRow ? 3 : 2);
    }

    /**
     * Draws a seat's played cards near playedPositions, shifted by the offsets: even seats 13 per
     * row, odd 6, rows 18 px apart growing upwards. The top row holds the remainder, the rest are
     * full; 8 cards for seat 1 give 2 at y - 18 and 6 at y. Each drawCards call returns where the
     * next row continues.
     */
    private void drawPlayedCards(int player, Graphics graphics, int offsetX, int offsetY) {
        int count;
        if ((count = this.board.countPlayed(player)) <= 0) {
            return;
        }
        int perRow = (player & 1) == 0 ? 13 : 6;
        int rows = count / perRow + (count % perRow == 0 ? 0 : 1);
        int x = this.playedPositions[player] & '\uffff';
        int y = (this.playedPositions[player] >> 16) - (rows - 1) * 18;
        x += offsetX;
        y += offsetY;
        int start = this.board.drawStart;

        for (int row = rows - 1; row >= 0; --row) {
            int cardsInRow = row == rows - 1 ? count - perRow * row : perRow;
            start = this.drawCards(graphics, player, start, cardsInRow, x, y, 12, true, true, false, 0);
            y += 18;
        }
    }

    private void drawAllPlayedCards(Graphics graphics) {
        for (int player = 0; player < 4; ++player) {
            this.drawPlayedCards(player, graphics, 0, 0);
        }
    }

    /**
     * Lays seat 0's hand out in up to three rows of 17, at y 204, 189 and 174 from the bottom. It
     * scans slots from the end down to slot 1, counting cards, so secondRowStart and firstRowEnd
     * mark where the last 17 and the last 34 cards begin.
     */
    private void drawPlayerHand(Graphics graphics) {
        visibleCount = 17;
        int cardCount;
        int rowX = (320 - 12 * (board.handCounts[0] > visibleCount ? visibleCount : board.handCounts[0]) >> 1) - 3;
        int seen = 0;
        int secondRowStart = 0;
        int firstRowEnd = 0;

        int rowCount;
        for (int index = board.handSize + board.bottomSize - 1; index > 0; --index) {
            if (board.handCards[0][index] != 0) {
                ++seen;
            }

            if (seen == visibleCount) {
                secondRowStart = index;
            }

            if (seen == 2 * visibleCount) {
                firstRowEnd = index;
            }
        }

        // Row count is ceil(handCounts[0] / 17); an empty hand draws nothing.
        if ((rowCount = (cardCount = board.handCounts[0]) / visibleCount + (cardCount % visibleCount == 0 ? 0 : 1)) <= 0) {
            return;
        }

        int topX;
        if (rowCount == 1) {
            this.drawHandCards(graphics, 0, board.handSize + board.bottomSize, rowX, 204);
        } else if (rowCount == 2) {
            // The top row is centred on its own count: 20 cards put 3 on top at x (320 - 36) / 2 -
            // 3 = 139 and 17 below at x 55.
            topX = (320 - 12 * (cardCount - visibleCount) >> 1) - 3;
            this.drawHandCards(graphics, 0, secondRowStart, topX, 189);
            this.drawHandCards(graphics, secondRowStart, board.handSize + board.bottomSize, rowX, 204);
        } else if (rowCount > 2) {
            topX = (320 - 12 * (cardCount - 2 * visibleCount) >> 1) - 3;
            this.drawHandCards(graphics, 0, firstRowEnd, topX, 174);
            this.drawHandCards(graphics, firstRowEnd, secondRowStart, rowX, 189);
            this.drawHandCards(graphics, secondRowStart, board.handSize + board.bottomSize, rowX, 204);
        }

    }

    /**
     * Draws the non-empty slots from..to-1 left to right 12 px apart, lifting marked (negative)
     * cards by 5 px. Rule set 1 draws each by suit and rank - 1; rule set 0 draws suits 4 and 5 as
     * jokers (renderer suits 1 and 0, index 13) and adds a translucent yellow cursor box in states
     * 9 and 11.
     */
    private void drawHandCards(Graphics graphics, int from, int to, int x, int y) {
        int index;
        if (GameBoard.ruleSet == 1) {
            for (index = from; index < to; ++index) {
                if (board.handCards[0][index] != 0) {
                    if (board.handCards[0][index] < 0) {
                        cardRenderer.drawCard(graphics, x, y - 5, board.suitOf(board.handCards[0][index]), board.rankOf(board.handCards[0][index]) - 1);
                    } else {
                        cardRenderer.drawCard(graphics, x, y, board.suitOf(board.handCards[0][index]), board.rankOf(board.handCards[0][index]) - 1);
                    }

                    x += 12;
                }
            }
        } else {
            for (index = from; index < to; ++index) {
                if (board.handCards[0][index] != 0) {
                    if (board.suitOf(board.handCards[0][index]) < 4) {
                        if (board.handCards[0][index] < 0) {
                            cardRenderer.drawCard(graphics, x, y - 5, board.suitOf(board.handCards[0][index]), board.rankOf(board.handCards[0][index]) - 1);
                        } else {
                            cardRenderer.drawCard(graphics, x, y, board.suitOf(board.handCards[0][index]), board.rankOf(board.handCards[0][index]) - 1);
                        }

                        x += 12;
                    } else {
                        switch (board.suitOf(board.handCards[0][index])) {
                            case 4:
                                if (board.handCards[0][index] < 0) {
                                    cardRenderer.drawCard(graphics, x, y - 5, 1, 13);
                                } else {
                                    cardRenderer.drawCard(graphics, x, y, 1, 13);
                                }

                                x += 12;
                                break;
                            case 5:
                                if (board.handCards[0][index] < 0) {
                                    cardRenderer.drawCard(graphics, x, y - 5, 0, 13);
                                } else {
                                    cardRenderer.drawCard(graphics, x, y, 0, 13);
                                }

                                x += 12;
                        }
                    }

                    if ((this.state == 9 || this.state == 11) && this.cursorIndex == index) {
                        // x has already moved past the card, hence x - 12.
                        fillTranslucent(x - 12, y - (board.handCards[0][index] < 0 ? 5 : 0), 23, 30, 16776960, 40);
                    }
                }
            }
        }

    }

    /**
     * Builds the five declare options from seat 0's declare mask, keeps the cursor on an available
     * one, handles the declare keys and draws the option strip.
     */
    private void drawDeclareBar(Graphics graphics) {
        boolean noTrumpAllowed = GameBoard.allowNoTrump;
        // Bit 4 is the no-trump option, offered only when GameBoard.allowNoTrump; bits 0 to 3 fill
        // slots 1 to 4.
        this.declareOptions[0] = (this.board.declareMasks[0] >> 4 & 1) > 0;
        if (!noTrumpAllowed) {
            this.declareOptions[0] = false;
        }

        for (int slot = 1; slot < 5; ++slot) {
            this.declareOptions[slot] = (this.board.declareMasks[0] >> slot - 1 & 1) > 0;
        }

        int availableCount = 0;
        int firstAvailable = -1;
        for (int slot = 0; slot < 5; ++slot) {
            if (this.declareOptions[slot]) {
                ++availableCount;
                if (firstAvailable == -1) {
                    firstAvailable = slot;
                }
            }
        }

        // An unavailable cursor is dropped, and when any option is available the first one is
        // chosen.
        if (this.cursorIndex >= 0 && !this.declareOptions[this.cursorIndex]) {
            this.cursorIndex = -1;
        }

        if (this.cursorIndex == -1 && availableCount > 0) {
            this.cursorIndex = firstAvailable;
        }

        keyHandling:
        {
            if (this.cursorIndex >= 0) {
                switch (MainScreen.identity(GameCanvas.pressedKey)) {
                    // Right soft key passes, in the declaring state 7 only.
                    case -7:
                        if (this.state == 7) {
                            this.nextPlayer();
                        }

                        break keyHandling;
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        break;
                    case -4:
                    case Canvas.KEY_NUM6:
                        // Right searches forward for the next available slot mod 5: options 1 and
                        // 3 with cursor 1 move to 3. Left adds 4 down to 1 (or 0), which steps
                        // backwards: from 3 it lands on 1.
                        for (int step = 1; step <= (noTrumpAllowed ? 5 : 4); ++step) {
                            if (this.declareOptions[(this.cursorIndex + step) % 5]) {
                                this.cursorIndex = (this.cursorIndex + step) % 5;
                                break;
                            }
                        }

                        break keyHandling;
                    case -3:
                    case Canvas.KEY_NUM4:
                        for (int step = 4; step >= (noTrumpAllowed ? 0 : 1); --step) {
                            if (this.declareOptions[(this.cursorIndex + step) % 5]) {
                                this.cursorIndex = (this.cursorIndex + step) % 5;
                                break;
                            }
                        }

                        break keyHandling;
                    // Touch codes 4096..4100 pick a slot directly and declare as Select does.
                    case 4096:
                    case 4097:
                    case 4098:
                    case 4099:
                    case 4100:
                        this.cursorIndex = GameCanvas.pressedKey - 4096;
                        break;
                    default:
                        break keyHandling;
                }
                // Declaring records the option, runs onDeclare for seat 0 and, in state 7, hands
                // the turn on.
                int previousDeclarer = this.board.declarer;
                this.board.chooseDeclare(this.cursorIndex);
                this.onDeclare(previousDeclarer, 0);
                if (this.state == 7) {
                    this.nextPlayer();
                }
            }
        }

        // Without no trump the strip starts at slot 1 and is 24 px narrower, so x moves 12 px left
        // and the panel is 132 px wide instead of 156.
        int left = 100;
        if (!noTrumpAllowed) {
            left -= 12;
        }

        int panelWidth = (noTrumpAllowed ? 5 : 4) * 24 + 36;
        drawPanel(GameCanvas.graphics, 160 - panelWidth / 2, 34, panelWidth, 50);

        for (int slot = noTrumpAllowed ? 0 : 1; slot < 5; ++slot) {
            GameAssets.uiSheet.getRawImage(23);
            // Each slot is a 24 x 22 cut of UI image 23, from its lower half when the option is
            // available.
            MainScreen.drawImageClipped(GameAssets.uiSheet.currentImage, left + slot * 24, 47, slot * 24, this.declareOptions[slot] ? 22 : 0, 24, 22);
        }

        if (this.cursorIndex >= 0) {
            graphics.drawImage(GameAssets.uiSheet.getRawImage(21), left + 24 * this.cursorIndex + 9, 70, 20);
        }

    }

    /**
     * Keeps the bottom cards face down in settlement, used by the item 17 direct win.
     */
    private boolean hideBottom;
    /**
     * Points won or lost this round, shown in settlement.
     */
    private int pointsChange;
    private int lastState = -1;
    private boolean resetState = true;
    private int blink;
    /**
     * 0 when the pause came from play, 1 from the discard state 9.
     */
    private int pauseSource;
    private int arrowFrame;
    /**
     * Score before and points from the bottom, shown as a sum in settlement.
     */
    private int baseScore;
    private int bottomBonus;
    private boolean iconFlash;
    private int flashFrame;
    private int flashTarget;
    private int resultFrame;
    /**
     * Level change seen from the even seats: positive when seats 0 and 2 go up.
     */
    private int levelUp;
    private int trickPoints;
    private int collectFrame;
    private int roundStep;
    private int[] playedPositions;

    // Draws up to count cards from a player's card bitmasks, starting at the packed
    // position start (low 4 bits: group, higher bits: bit index). Returns the packed
    // position of the last card drawn, or -16 when no cards were left.
    private int drawCards(Graphics graphics, int player, int start, int count, int x, int y, int spacing,
            boolean centered, boolean fromTable, boolean twoRows, int rowHeight) {
        int drawX = x;
        int drawY = y;
        // Rule set 1: suits from 4 down to 0, three bits per rank. Suits 0 to 3 use bits 0..38
        // with rank bit / 3; suit 4 bits 39..50 are off-suit level cards ((bit - 39) / 3 is the
        // suit), 51..53 trump level cards, 54..56 and 57..59 the two jokers.
        if (GameBoard.ruleSet == 1) {
            if (centered) {
                drawX -= count * spacing >> 1;
            }
            int drawn = 0;
            for (int suit = 4; suit >= 0; suit--) {
                if (suit <= (start & 0xf)) {
                    // Scanning resumes just below start's bit in start's suit, or from the top
                    // (bit 59 for suit 4, 38 otherwise) in the suits after it.
                    for (int bit = (suit == (start & 0xf) ? start >> 4 : suit == 4 ? 60 : 39) - 1; bit >= 0; bit--) {
                        if (((fromTable ? board.getPlayed(player, suit) : board.getHandBits(player, suit)) >> bit
                                & 1L) > 0L) {
                            if (bit >= 0 && bit < 39) {
                                cardRenderer.drawCard(graphics, drawX, drawY, suit == 4 ? board.trumpSuit : suit, bit / 3);
                            } else if (bit >= 57 && bit < 60) {
                                cardRenderer.drawCard(graphics, drawX, drawY, 0, 13);
                            } else if (bit >= 54 && bit < 57) {
                                cardRenderer.drawCard(graphics, drawX, drawY, 1, 13);
                            } else if (bit >= 51 && bit < 54) {
                                cardRenderer.drawCard(graphics, drawX, drawY, board.trumpSuit, board.levelRank - board.rankBase);
                            } else if (bit >= 39 && bit < 51) {
                                cardRenderer.drawCard(graphics, drawX, drawY, (bit - 39) / 3, board.levelRank - board.rankBase);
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
        // Rule set 0: groups in suitOrder, 26 bits per suit with two per rank (bit >> 1).
        for (int group = 0; group < 6; group++) {
            if (group >= (start & 0xf)) {
                int suit = suitOrder[group];
                // group 1 holds the trump suit; the trump suit is skipped at its usual place
                if (group == 1) {
                    if (board.trumpSuit == -1) {
                        continue;
                    }
                    suit = board.trumpSuit;
                } else if (suit == board.trumpSuit) {
                    continue;
                }
                for (int bit = (group == (start & 0xf) ? start >> 4 : 26) - 1; bit >= 0; bit--) {
                    if (((fromTable ? board.getPlayed(player, suit) : board.getHandBits(player, suit)) >> bit
                            & 1L) > 0L) {
                        // Suit 4 bits: 0..7 rank 0 of suit bit / 2, 8..9 rank 0 of trump, 10..17
                        // level cards of suit (bit - 10) / 2, 18..19 trump level cards, 20..21 and
                        // 22..23 the jokers.
                        if (suit == 4) {
                            if (bit >= 10 && bit < 18) {
                                cardRenderer.drawCard(graphics, drawX, drawY, (bit - 10) / 2, board.levelRank - board.rankBase);
                            } else if (bit >= 0 && bit < 8) {
                                cardRenderer.drawCard(graphics, drawX, drawY, bit / 2, 0);
                            } else if (bit >= 8 && bit < 10) {
                                cardRenderer.drawCard(graphics, drawX, drawY, board.trumpSuit, 0);
                            } else if (bit >= 18 && bit < 20) {
                                cardRenderer.drawCard(graphics, drawX, drawY, board.trumpSuit, board.levelRank - board.rankBase);
                            } else if (bit >= 20 && bit < 22) {
                                cardRenderer.drawCard(graphics, drawX, drawY, 1, 13);
                            } else if (bit >= 22 && bit < 24) {
                                cardRenderer.drawCard(graphics, drawX, drawY, 0, 13);
                            }
                        } else {
                            cardRenderer.drawCard(graphics, drawX, drawY, suit, bit >> 1);
                        }
                        drawX += spacing;
                        drawn++;
                        // twoRows wraps after half the cards back to x and rowHeight lower;
                        // settlement uses it for 8 cards in 2 rows of 4.
                        if (twoRows && drawn == count / 2) {
                            drawX = x;
                            drawY += rowHeight;
                        }
                        if (drawn >= count) {
                            // The returned position packs group and bit: group 2, bit 5 gives 2 +
                            // (5 << 4) = 82, so the next call resumes just below that card.
                            return group + (bit << 4);
                        }
                    }
                }
            }
        }
        return -16;
    }

    /**
     * Pause menu of five image rows over the table with twitching arrows. A box answered left is
     * the return-to-menu confirmation: game mode 1 saves progress, then the round is released and
     * MainScreen is asked for state 20.
     */
    private void drawPauseMenu(Graphics graphics) {
        int width = Math.min(150, 320);
        int height = Math.min(160, 240);
        drawPanel(graphics, 160 - width / 2, 120 - height / 2, width, height);
        for (int item = 0; item < 5; item++) {
            MainScreen.drawImageAligned(GameAssets.uiSheet.getRawImage(19), 160, 61 + item * 25, 0, item * 19, 90, 19, 17);
        }
        drawArrow(graphics, 105 + arrowFrame, 61 + pauseIndex * 25 + 1, 17, 1);
        drawArrow(graphics, 215 - arrowFrame, 61 + pauseIndex * 25 + 1, 17, 0);
        arrowFrame++;
        arrowFrame %= 2;
        if (!MessageBox.isActive()) {
            if (MessageBox.isLeftChosen()) {
                MessageBox.reset();
                if (gameState.mode == 1) {
                    persistState();
                }
                releaseState();
                MainScreen.setPendingState(20);
                MainScreen.playBgm("cover");
            }
            if (MessageBox.isActive()) {
                return;
            }
            menu: switch (MainScreen.identity(GameCanvas.pressedKey)) {
                case -7:
                    {
                        // Resuming restores the room music; from the discard state the switch
                        // skips the entry work so the bottom is not taken twice.
                        MainScreen.playBgm(roomMusic(dealerIndex));
                        if (pauseSource == 1) {
                            setState(9, false);
                            return;
                        }
                        setState(11, true);
                        break;
                    }
                case -6:
                case -5:
                case Canvas.KEY_NUM5:
                    MainScreen.playEffect("press");
                    // Entries: 0 resume, 1 options (27), 2 help (50), 3 confirm a return to the
                    // main menu, 4 the forum page through subScreen.
                    switch (pauseIndex) {
                        case 0:
                            if (pauseSource == 1) {
                                setState(9, false);
                            } else {
                                setState(11, true);
                            }
                            MainScreen.playBgm(roomMusic(dealerIndex));
                            break menu;
                        case 1:
                            setState(27, true);
                            MainScreen.playBgm(roomMusic(dealerIndex));
                            break menu;
                        case 2:
                            setState(50, true);
                            break menu;
                        case 3:
                            MessageBox.showYesNo("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", "\u662f", "\u5426");
                            break menu;
                        case 4:
                            gameState.subScreen.openForum(1);
                            break;
                        default:
                            break;
                    }
                    return;
                case -2:
                case Canvas.KEY_NUM8:
                    pauseIndex++;
                    if (pauseIndex > 4) {
                        pauseIndex = 0;
                        return;
                    }
                    break;
                case -1:
                case Canvas.KEY_NUM2:
                    pauseIndex--;
                    if (pauseIndex < 0) {
                        pauseIndex = 4;
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Points for a level change: 40 per level, at least one level, doubled when seat 0's role has
     * skill 2 unlocked and the player won. Levels -2 give 80, or 160 with the skill.
     */
    private int rewardFor(int levels) {
        int abs;
        if ((abs = Math.abs(levels)) == 0) {
            abs = 1;
        }
        int reward = abs * 40;
        if (activePlayers[0].getSkills()[2].isUnlocked() && playerWon()) {
            reward <<= 1;
        }
        return reward;
    }

    /**
     * A direct win always counts as won. Otherwise 80 or more points mean the defenders won; seats
     * 0 and 2 are the player's side, so with dealer 1 and 90 points lost is 0 and the player won.
     */
    private boolean playerWon() {
        if (directWin) {
            System.out.println("directWin");
            return true;
        }
        int lost;
        if (board.score >= 80) {
            lost = (board.dealer & 1) == 0 ? 1 : 0;
        } else {
            lost = (board.dealer & 1) == 0 ? 0 : 1;
        }
        if (lost == 0) {
            return true;
        }
        return false;
    }

    /**
     * State 13: flips the bottom cards, adds their points, shows the result and, in game mode 1,
     * works out the level change and points. Select then fixes the outcome and moves to the chest
     * screen (41) for a mode-1 win or the result screen (40) otherwise.
     */
    private void drawSettlement(Graphics graphics) {
        int textY = 20;
        drawPanel(graphics, 85, 20, 150, 200);
        // Frames 11 and 12 show card images 1 and 2 as the flip; at 13 the real bottom cards of
        // seat 4 are drawn, unless hideBottom keeps them face down.
        GameAssets.cardSheet.getRawImage(0 + (hideBottom ? 0 : Math.max(0, bottomFlipFrame - 10)));
        textY += 13;
        if (bottomFlipFrame < 13 && !hideBottom || hideBottom) {
            for (int card = 0; card < 8; card++) {
                graphics.drawImage(GameAssets.cardSheet.currentImage, 107 + card % 4 * 28 + 11, 33 + card / 4 * 35, 17);
            }
        }
        if (bottomFlipFrame == 13 && !hideBottom) {
            drawCards(graphics, 4, board.drawStart, 8, 106, 33, 28, false, true, true, 35);
        }
        textY += 70;
        bottomFlipFrame++;
        if (bottomFlipFrame > 13) {
            bottomFlipFrame = 13;
            resultFrame++;
            if (resultFrame == 10) {
                int bonus = 0;
                // Bottom points count only when the last trick's winner (currentSeat) is not on
                // the dealer's side.
                if ((board.dealer & 1) != (currentSeat & 1)) {
                    bonus = board.bottomScore(currentSeat, false, 2);
                }
                baseScore = board.score;
                bottomBonus = bonus;
                System.out.println(new StringBuffer().append("game.scores====").append(board.score).append("  tmpDipai====")
                        .append(bottomBonus).toString());
            }
            if (resultFrame > 10) {
                graphics.setColor(1446028);
                graphics.drawString(new StringBuffer().append("").append(baseScore).append(" + ").append(bottomBonus)
                        .append(" = ").append(baseScore + bottomBonus).toString(), 160, 103, 17);
                // Added to the score once, on frame 11.
                if (resultFrame == 11) {
                    board.score += bottomBonus;
                }
            }
        }
        if (gameState.mode == 1) {
            if (resultFrame > 20) {
                textY = 103 + GameCanvas.lineSpacing;
                graphics.drawString(playerWon() ? "\u83b7\u5f97\u5956\u52b1" : "\u5931\u8d25\u6263\u9664", 160, textY, 17);
            }
            if (resultFrame == 30) {
                int levels;
                // With ppl = pointsPerLevel: score 0 gives 3 levels for the dealer's side, under
                // ppl 2, under 2 * ppl 1; otherwise the defenders rise (score - 2 * ppl) / ppl
                // levels, shown negative. With ppl 40, 130 points give -1. An odd dealer flips the
                // sign.
                if (board.score < board.pointsPerLevel << 1) {
                    if (board.score == 0) {
                        levels = 3;
                    } else if (board.score < board.pointsPerLevel) {
                        levels = 2;
                    } else {
                        levels = 1;
                    }
                } else {
                    levels = -((board.score - (board.pointsPerLevel << 1)) / board.pointsPerLevel);
                }
                if ((board.dealer & 1) != 0) {
                    levels = -levels;
                }
                levelUp = levels;
                System.out.println(new StringBuffer().append("LevelUP====================").append(levelUp).toString());
                if (gameState.mode == 1) {
                    // A won round adds rewardFor of the level change (directWinLevels for a direct
                    // win); a lost one subtracts it with a floor of 0.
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
                    saveCounters();
                    GameCanvas.clearKeys();
                }
            }
            if (resultFrame > 30) {
                int lineY = textY + GameCanvas.lineSpacing;
                graphics.setColor(16711680);
                graphics.drawString(pointsChange == 0 ? "\u65e0"
                        : new StringBuffer().append(pointsChange).append("\u79ef\u5206").toString(), 160, lineY, 17);
            }
        }
        // From frame 32 (22 outside mode 1) a blinking prompt waits for Select.
        if (resultFrame > (gameState.mode == 1 ? 31 : 21)) {
            Image hint;
            if ((hint = GameAssets.uiSheet.getRawImage(14)) != null) {
                int frameWidth = hint.getWidth() / 2;
                int height = hint.getHeight();
                MainScreen.drawImageAligned(hint, 160, 207, blink / 2 * frameWidth, 0, frameWidth, height, 33);
                blink++;
                blink %= 4;
            }
            if (GameCanvas.pressedKey == Canvas.KEY_NUM5 || GameCanvas.pressedKey == -5) {
                bottomFlipFrame = 0;
                resultFrame = 0;
                if (directWin) {
                    playerWon = true;
                } else {
                    playerWon = playerWon();
                }
                if (gameState.mode == 1 && playerWon) {
                    int levels = directWin ? directWinLevels : levelUp;
                    System.out.println(new StringBuffer().append("game.zhuNum[0 & 0x1]=======").append(board.teamLevels[0])
                            .append("             temp==").append(levels).toString());
                    // bigRound when team 0's level would pass 12, granting one more chest.
                    if (board.teamLevels[0] + levels > 12) {
                        bigRound = true;
                    }
                    setState(41, true);
                    return;
                }
                setState(40, true);
            }
        }
    }

    /**
     * Cycles effect images 2 to 4 by frame % 3, nudging frames 1 and 2 one pixel right.
     */
    private static void drawStars(Graphics graphics, int x, int y, int frame) {
        int image = frame % 3;
        GameAssets.effectSheet.getRawImage(image + 2);
        graphics.drawImage(GameAssets.effectSheet.currentImage, x + (image > 0 ? 1 : 0), y, 33);
    }

    /**
     * Frames 0 to 3 draw one burst image (11 to 14), frame 3 raised 9 px; frames 4 to 9 scatter
     * two spark images at fixed offsets; later frames draw nothing.
     */
    private static void drawFireworks(Graphics graphics, int x, int y, int frame) {
        if (frame <= 3) {
            graphics.drawImage(GameAssets.effectSheet.getRawImage(frame + 11), x, y - (frame == 3 ? 9 : 0), 33);
            return;
        }
        switch (frame) {
            case 4:
                {
                    GameAssets.effectSheet.getRawImage(15);
                    graphics.drawImage(GameAssets.effectSheet.currentImage, x - 53, y - 71, 20);
                    graphics.drawImage(GameAssets.effectSheet.currentImage, x - 37, y - 63, 20);
                    graphics.drawImage(GameAssets.effectSheet.currentImage, x - 60, y - 30, 20);
                    graphics.drawImage(GameAssets.effectSheet.currentImage, x + 39, y - 37, 20);
                    GameAssets.effectSheet.getRawImage(16);
                    graphics.drawImage(GameAssets.effectSheet.currentImage, x - 78, y - 38, 20);
                    graphics.drawImage(GameAssets.effectSheet.currentImage, x + 18, y - 42, 20);
                    graphics.drawImage(GameAssets.effectSheet.currentImage, x + 33, y - 74, 20);
                    graphics.drawImage(GameAssets.effectSheet.currentImage, x + 60, y - 53, 20);
                    return;
                }
            case 5:
                {
                    GameAssets.effectSheet.getRawImage(15);
                    graphics.drawImage(GameAssets.effectSheet.currentImage, x - 66, y - 53, 20);
                    graphics.drawImage(GameAssets.effectSheet.currentImage, x - 34, y - 68, 20);
                    graphics.drawImage(GameAssets.effectSheet.currentImage, x - 60, y - 11, 20);
                    graphics.drawImage(GameAssets.effectSheet.currentImage, x + 20, y - 12, 20);
                    GameAssets.effectSheet.getRawImage(16);
                    graphics.drawImage(GameAssets.effectSheet.currentImage, x - 46, y - 27, 20);
                    graphics.drawImage(GameAssets.effectSheet.currentImage, x + 14, y - 53, 20);
                    graphics.drawImage(GameAssets.effectSheet.currentImage, x + 40, y - 28, 20);
                    graphics.drawImage(GameAssets.effectSheet.currentImage, x + 48, y - 18, 20);
                    return;
                }
            case 6:
                {
                    GameAssets.effectSheet.getRawImage(15);
                    graphics.drawImage(GameAssets.effectSheet.currentImage, x - 27, y - 35, 20);
                    graphics.drawImage(GameAssets.effectSheet.currentImage, x - 73, y - 12, 20);
                    graphics.drawImage(GameAssets.effectSheet.currentImage, x - 34, y + 14, 20);
                    graphics.drawImage(GameAssets.effectSheet.currentImage, x + 41, y + 11, 20);
                    GameAssets.effectSheet.getRawImage(16);
                    graphics.drawImage(GameAssets.effectSheet.currentImage, x - 34, y - 10, 20);
                    graphics.drawImage(GameAssets.effectSheet.currentImage, x + 20, y - 1, 20);
                    graphics.drawImage(GameAssets.effectSheet.currentImage, x + 32, y - 25, 20);
                    graphics.drawImage(GameAssets.effectSheet.currentImage, x + 20, y + 26, 20);
                    return;
                }
            case 7:
                {
                    GameAssets.effectSheet.getRawImage(15);
                    graphics.drawImage(GameAssets.effectSheet.currentImage, x - 22, y - 2, 20);
                    graphics.drawImage(GameAssets.effectSheet.currentImage, x - 45, y + 11, 20);
                    graphics.drawImage(GameAssets.effectSheet.currentImage, x + 44, y + 34, 20);
                    GameAssets.effectSheet.getRawImage(16);
                    graphics.drawImage(GameAssets.effectSheet.currentImage, x - 21, y + 35, 20);
                    graphics.drawImage(GameAssets.effectSheet.currentImage, x + 14, y - 2, 20);
                    graphics.drawImage(GameAssets.effectSheet.currentImage, x + 8, y + 26, 20);
                    return;
                }
            case 8:
                {
                    GameAssets.effectSheet.getRawImage(15);
                    graphics.drawImage(GameAssets.effectSheet.currentImage, x - 15, y + 19, 20);
                    graphics.drawImage(GameAssets.effectSheet.currentImage, x + 14, y + 40, 20);
                    GameAssets.effectSheet.getRawImage(16);
                    graphics.drawImage(GameAssets.effectSheet.currentImage, x - 37, y + 40, 20);
                    graphics.drawImage(GameAssets.effectSheet.currentImage, x + 37, y + 33, 20);
                    return;
                }
            case 9:
                {
                    GameAssets.effectSheet.getRawImage(15);
                    graphics.drawImage(GameAssets.effectSheet.currentImage, x - 28, y + 55, 20);
                    GameAssets.effectSheet.getRawImage(16);
                    graphics.drawImage(GameAssets.effectSheet.currentImage, x + 8, y + 50, 20);
                    break;
                }
            default:
                break;
        }
    }

    // Moves the played cards towards the table centre, then collects the trick.
    private void drawTrickCollect(Graphics graphics) {
        drawTable(graphics);
        drawPlayerHand(graphics);
        // Frames 11 to 13 move each seat's cards a third of the way to (160, 101) per frame: a
        // seat at x 150 shifts 6 px on frame 12. After 13 they are no longer drawn.
        if (collectFrame > 10) {
            if (3 - (collectFrame - 10) >= 0) {
                for (int player = 0; player < 4; player++) {
                    int offsetX = (160 - (playedPositions[player] & 0xffff)) * (collectFrame - 10) / 3;
                    drawPlayedCards(player, graphics, offsetX, (101 - (playedPositions[player] >> 16)) * (collectFrame - 10) / 3);
                }
            }
        } else {
            drawAllPlayedCards(graphics);
        }
        // The spark flies from the centre towards the upper right, 13 px right and about 8 up per
        // frame, and only gets time on screen when the trick had points.
        if (collectFrame > 13) {
            int sparkX = 160 + 130 * (collectFrame - 10 - 3) / 10;
            int sparkY = 101 + -81 * (collectFrame - 10 - 3) / 10;
            int frame = collectFrame % 3;
            GameAssets.uiSheet.getRawImage(frame + 43);
            graphics.drawImage(GameAssets.uiSheet.currentImage, sparkOffsets[frame << 1] + sparkX, sparkOffsets[(frame << 1) + 1] + sparkY, 3);
        }
        collectFrame++;
        // The trick ends when the counter passes 13, or 23 when it had points, and the points are
        // booked.
        if (collectFrame > 13 + (trickPoints == 0 ? 0 : 10)) {
            board.scorePlayed(currentSeat, true);
            // The winner's empty hand ends the round: straight to settlement if the dealer's side
            // won the last trick, else after the bottom animation.
            if (board.handCounts[currentSeat] <= 0) {
                roundStep = 0;
                if ((currentSeat & 1) == (board.dealer & 1)) {
                    setState(16, true);
                } else {
                    startAnimation(0, 16);
                }
                if (Config.debugMode) {
                    board.bottomScore(currentSeat, false, 1);
                    board.bottomScore(currentSeat, false, 0);
                    board.bottomScore(currentSeat, false, 3);
                    if ((currentSeat & 1) == (board.dealer & 1)) {
                        if (trickPoints != 0 && trickPoints != 10) {
                            return;
                        }
                    } else if (trickPoints != 0 && trickPoints != 5 && trickPoints >= 10 && trickPoints < 20) {}
                }
                return;
            }
            // Otherwise the trick is kept in lastTrick for the star key and cleared before play
            // resumes.
            for (int player = 0; player < 4; player++) {
                System.arraycopy(board.playedBits[player], 0, lastTrick[player], 0, 5);
                board.clearPlayed(player);
            }
            setState(11, true);
        }
    }

    /**
     * Draws the room background with shake, the three other seats with the table front between
     * their back and front layers, the dealer mark, counters in game mode 1, the trump and level
     * icons and the score.
     */
    private void drawTable(Graphics graphics) {
        fillScreen(graphics, 11777265);
        graphics.drawImage(GameAssets.backgroundSheet.getRawImage(0 + dealerIndex), bgX, bgY, 20);
        activePlayers[2].drawFrontAndAnimate(160 + seatShakeX, 110, (byte) 1);
        activePlayers[1].drawBack(320 + seatShakeX, 177, (byte) 2);
        activePlayers[3].drawBack(-7 + seatShakeX, 177, (byte) 0);
        graphics.drawImage(GameAssets.backgroundSheet.getRawImage(12 + dealerIndex), 0, 240, 36);
        activePlayers[1].drawFrontAndAnimate(320 + seatShakeX, 177, (byte) 2);
        activePlayers[3].drawFrontAndAnimate(-7 + seatShakeX, 177, (byte) 0);
        // The dealer mark is hidden while dealing and declaring, in the pause, options and help
        // screens, and when no dealer is set.
        if (state != 5 && state != 7 && state != 18 && state != 27 && state != 50 && board.dealer != -1) {
            Image mark = GameAssets.uiSheet.getRawImage(59);
            graphics.drawImage(mark, dealerMarkXY[board.dealer << 1], dealerMarkXY[(board.dealer << 1) + 1], 20);
        }
        if (gameState.mode == 1) {
            graphics.drawImage(GameAssets.uiSheet.getRawImage(25), 4, 3, 20);
            drawNumber(graphics, GameAssets.uiSheet.getRawImage(30), 7, mode, 36, 3, 20);
            graphics.drawImage(GameAssets.uiSheet.getRawImage(26), 1, 20, 20);
            drawNumber(graphics, GameAssets.uiSheet.getRawImage(30), 7, points, 36, 20, 20);
        }
        graphics.drawImage(GameAssets.uiSheet.getRawImage(56), 290, 1, 17);
        cardRenderer.drawSuit(board.trumpSuit, 273, 8);
        cardRenderer.drawRank(board.levelRank - board.rankBase, 301, 6, board.trumpSuit);
        // A flash runs 8 frames over the suit (0), rank (1) or score (2) icon.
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
            int frame = MainScreen.frameSequence[flashFrame % 4];
            graphics.drawImage(GameAssets.uiSheet.getRawImage(frame + 53), flashX, flashY, 3);
            flashFrame++;
            if (flashFrame > 7) {
                flashFrame = 0;
                iconFlash = false;
            }
        }
        drawNumber(graphics, GameAssets.uiSheet.getRawImage(29), 5, board.score, 290, 23, 17);
    }

    /**
     * Starts the 8-frame icon flash drawn by drawTable.
     */
    private void flashIcon(int flashTarget) {
        this.flashTarget = flashTarget;
        iconFlash = true;
        flashFrame = 0;
    }

    // Moves the deal to the next team and raises the winning team's level.
    private void advanceLevel() {
        board.trumpSuit = -1;
        // Direct win: with an even dealer team 0 rises one and the deal passes to the partner;
        // with an odd dealer the deal moves to the next seat without a level change.
        if (directWin) {
            if ((board.dealer & 1) == 0) {
                board.teamLevels[board.dealer & 1]++;
                board.dealer += 2;
                board.dealer %= 4;
            } else {
                board.dealer++;
                board.dealer %= 4;
            }
        } else if (board.score >= board.pointsPerLevel << 1) {
            board.dealer++;
            board.dealer %= 4;
            board.teamLevels[board.dealer & 1] += (board.score - (board.pointsPerLevel << 1)) / board.pointsPerLevel;
            int gained;
            if ((gained = (board.score - (board.pointsPerLevel << 1)) / board.pointsPerLevel) > 3) {}
        } else {
            // The dealer's side keeps the deal (the partner deals) and rises 3, 2 or 1 levels for
            // 0, under ppl, or more points.
            board.dealer += 2;
            board.dealer %= 4;
            if (board.score >= board.pointsPerLevel) {
                board.teamLevels[board.dealer & 1]++;
            } else if (board.score > 0) {
                board.teamLevels[board.dealer & 1] += 2;
            } else {
                board.teamLevels[board.dealer & 1] += 3;
            }
        }
        // In game mode 1 a level past 12 wraps by 12 (14 becomes 2), and levelCarry moves +1 for
        // team 0 or -1 for team 1.
        if (board.teamLevels[board.dealer & 1] > 12) {
            switch (gameState.mode) {
                case 1:
                    while (board.teamLevels[board.dealer & 1] > 12) {
                        levelCarry += (board.dealer & 1) == 0 ? 1 : -1;
                        board.teamLevels[board.dealer & 1] -= 13;
                        board.teamLevels[board.dealer & 1]++;
                    }
                    break;
                default:
                    break;
            }
        }
        board.levelRank = board.teamLevels[board.dealer & 1] + board.rankBase;
        board.score = 0;
    }

    /**
     * All eight roles by id.
     */
    public  Level[]       roles;
    /**
     * The four seated roles, seat 0 the player; entries point into roles.
     */
    private Level[]       activePlayers;
    private RandomDrop[]  chests;
    /**
     * Nineteen item badges; the stock of inventory[18] is also spent as capsules for skills.
     */
    public  LevelBadge[]  inventory;

    private int           bubbleTextColor;
    /** Positions in messageText where the text colour switches. */
    private int[]         colorBreaks;
    /** Line layout of messageText: [0] is the line count, then the line lengths. */
    private byte[]        lineLayout;
    private int           callCount;
    private int           deckSize;
    /**
     * Action value per computer seat (index seat - 1), set by sendAction.
     */
    private int[]         slotValues;
    private int[]         slotFlags;
    /**
     * Count of level cycles, +1 for team 0 and -1 for team 1, saved at offset 1441.
     */
    private int           levelCarry;
    private int[]         rowW;
    private int[]         rowH;
    private int[]         bubbleAnchors; // bubble position of each slot, x << 16 | y

    private int           bubbleHighlightColor;
    /** Bubble text, laid out in lines with {@link TextPager}. */
    private String        messageText;
    /** Marker where the bubble text switches colour. */
    private String        messageSeparator;
    private int           bubbleLineHeight;

    /**
     * Sets the action of computer seat 1..3; other seats are ignored. Non-negative values keep
     * their low 16 bits and clear the flag; 257 marks the seat idle (-1) and any other value
     * starts its timer at 0 for tick. A negative value only zeroes the stored value.
     */
    private void sendAction(int slot, int value)
    {
        if (slot < 1 || slot > 3)
        {
            return;
        }
        int offset = slot - 1;
        slotValues[offset] = 0;
        if (0 <= value)
        {
            slotValues[offset] = value & 0xFFFF;
        }
        if (0 <= value)
        {
            slotFlags[offset] = 0;
            if (value == 257)
            {
                delayTimers[offset] = -1;
            }
            else
            {
                delayTimers[offset] = 0;
            }
        }
    }

    /** Shows a speech bubble for a slot (1-3); "@" in the message is replaced by a call text. */
    private void showMessage(int slot, String message, int style)
    {
        if (!MainScreen.soundEnabled)
        {
            return;
        }
        // Nothing shows for seats outside 1..3 or a null message, such as pickPhrase returns for
        // unknown types.
        if (slot < 1 || slot > 3 || message == null || !MainScreen.soundEnabled)
        {
            return;
        }
        slot--;
        // One bubble at a time: all three are closed first, since they share messageText and its
        // layout.
        for (int i = 0; i < 3; i++)
        {
            clearBubble(i + 1);
        }
        idleTicks = 0;
        bubbleState[slot] = 1;
        messageText = message;
        String callText = "";
        // Call text exists only in rule set 0: style 0 names the trump suit, style 1 names the
        // current play, as a lead when playsInTrick is 0, else as a follow.
        if (GameBoard.ruleSet == 0)
        {
            switch (style)
            {
                case 0:
                    switch (board.trumpSuit)
                    {
                        case 3:
                            callText = "黑桃";
                            break;
                        case 2:
                            callText = "红桃";
                            break;
                        case 1:
                            callText = "梅花";
                            break;
                        case 0:
                            callText = "方片";
                            break;
                        case -1:
                            callText = "无主";
                            break;
                    }
                    break;
                case 1:
                    if (playsInTrick == 0)
                    {
                        switch (cardTypes[(currentSeat - playsInTrick + 4) % 4])
                        {
                            case 1:
                                switch (board.leadSuit)
                                {
                                    case -1:
                                    case 4:
                                        callText = "调主！";
                                        break;
                                    case 3:
                                        callText = "黑桃！";
                                        break;
                                    case 2:
                                        callText = "红桃！";
                                        break;
                                    case 1:
                                        callText = "梅花！";
                                        break;
                                    case 0:
                                        callText = "方片！";
                                        break;
                                }
                                // A led suit that is the trump suit is called as a trump lead.
                                if (board.leadSuit == board.trumpSuit)
                                {
                                    callText = "调主！";
                                    break;
                                }
                                break;
                            case 2:
                            case 3:
                                callText = "甩牌！";
                                break;
                            case 4:
                                callText = board.leadCount > 2 ? "拖拉机！" : "对子！";
                                break;
                            case 11:
                                callText = "调主！";
                                break;
                            case 14:
                                callText = board.leadCount > 2 ? "主拖！" : "主对！";
                                break;
                        }
                    }
                    else
                    {
                        switch (cardTypes[currentSeat])
                        {
                            case -1:
                                callText = "随牌！";
                                break;
                            case 1:
                                callText = "跟你！";
                                break;
                            case 2:
                            case 3:
                                callText = "随啦！";
                                break;
                            case 4:
                                callText = board.leadCount > 2 ? "拖拉机！" : "对子！";
                                break;
                            case 11:
                                callText = board.leadSuit != -1 ? "主杀！" : "跟你！";
                                break;
                            case 14:
                                callText = board.leadSuit != -1 ? "主杀！" : "跟你！";
                                break;
                        }
                    }
                break;
            }
        }
        // A bare "@" with no call text is dropped.
        if (messageText == "@" && callText == "")
        {
            clearBubble(slot + 1);
            return;
        }
        if (callText != "")
        {
            // The call text is wrapped in '|' so splitIndices makes it the highlighted part.
            callText = new StringBuffer().append("|").append(callText).append("|").toString();
        }
        messageText = replaceAll(messageText, "@", callText);
        messageSeparator = "|";
        colorBreaks = splitIndices();
        // Lays the text out for a 115 px wide area, with 6 as the line limit argument.
        lineLayout = TextPager.packLines(messageText, 115, 6);
        bubbleFrame[slot] = 0;
    }

    /**
     * Hides the bubble of computer seat 1..3; other seats are ignored.
     */
    private void clearBubble(int seat)
    {
        if (seat < 1 || seat > 3)
        {
            return;
        }
        bubbleState[seat - 1] = -1;
        bubbleFrame[seat - 1] = 0;
    }

    /** Lets a random computer player speak after a while without any bubble. */
    private void maybeAutoCall()
    {
        if (!MainScreen.soundEnabled)
        {
            return;
        }
        idleTicks++;
        // A computer seat speaks after 160 counted frames only while no bubble is open, with a
        // random phase 1 or 2; showMessage resets the count.
        if (idleTicks >= MAX_IDLE_TICKS && bubbleState[1] == -1 && bubbleState[2] == -1 && bubbleState[0] == -1)
        {
            if (GameCanvas.randomInt(0, 1000) < 1000)
            {
                int i = GameCanvas.randomInt(1, 3);
                activePlayers[i].setPhase(GameCanvas.randomInt(0, 1) == 0 ? (byte) 1 : (byte) 2);
                showMessage(i, pickPhrase(0, i), 0);
            }
        }
    }
    private static final int MAX_IDLE_TICKS = 160;


    /**
     * Picks a line by phrase type: role lines for types 0, 5, 6, 8 and 9 (8 and 9 also set the
     * pose), entries of Taunts.taunts for 1, 2, 3, 4 and 7, and for type 1 sometimes a name from
     * Taunts.grabMoveNames. Unknown types give null.
     */
    private String pickPhrase(int phraseType, int seat) {
        switch (phraseType)
        {
            case 0:
                return activePlayers[seat].pickString((byte) 1);

            case 1:
                if (GameCanvas.randomInt(0, 10) < 2)
                {
                    return Taunts.grabMoveNames[GameCanvas.randomInt(0, Taunts.grabMoveNames.length - 1)];
                }
                // Type 1 picks taunts 2..5 with no declarer, 2..3 for the declarer itself and 4..5
                // for other seats.
                if (board.declarer == -1)
                {
                    return Taunts.taunts[GameCanvas.randomInt(2, 5)];
                } else
                if (board.declarer == seat)
                {
                    return Taunts.taunts[GameCanvas.randomInt(2, 3)];
                } else
                {
                    return Taunts.taunts[GameCanvas.randomInt(4, 5)];
                }

            case 2:
                return Taunts.taunts[6];

            case 3:
                return Taunts.taunts[8];

            case 4:
                return Taunts.taunts[7];

            case 5:
                return activePlayers[seat].pickString((byte) 5);

            case 6:
                if (GameCanvas.randomInt(0, 5) < 3)
                {
                    return activePlayers[seat].pickString((byte) 3);
                } else
                {
                    return activePlayers[seat].pickString((byte) 4);
                }

            case 7:
                return Taunts.taunts[GameCanvas.randomInt(9, 10)];

            case 8:
                activePlayers[seat].setPhase((byte) 5);
                return activePlayers[seat].pickString((byte) 5);

            case 9:
                activePlayers[seat].setPhase((byte) 4);
                return activePlayers[seat].pickString((byte) 4);

        }
        return null;
    }

    /**
     * Frame 1 shows a half-size bubble; text is printed from frame 2 on.
     */
    private void drawBubbles(Graphics g)
    {
        if (!MainScreen.soundEnabled)
        {
            return;
        }
        for (int i = 0; i < 3; i++)
        {
            if (bubbleState[i] > -1)
            {
                int[] corner = drawBubble(g, i + 1, bubbleFrame[i]);
				if (bubbleFrame[i] > 1)
                {
                    printBody(g, corner);
                }
            }
        }

    }

    /** Draws the bubble of a slot (1-3) at the given frame and returns its top-left corner. */
    private int[] drawBubble(Graphics g, int slot, int frame)
    {
        if (slot < 1 || slot > 3)
        {
            return null;
        }
        slot--;
        int width = 120;
        int x = bubbleAnchors[slot] >> 16;
        int y = bubbleAnchors[slot] & 0xffff;
        // Height is 22 px per line plus 4; a one-line message gets its text width plus 8 instead
        // of 120.
        int height = lineLayout[0] * 22 + 4;
        if (lineLayout[0] == 1)
        {
            width = MainScreen.stringWidth(messageText) + 8;
        }
        // Seat 1's bubble grows left from its anchor.
        if (slot == 0)
        {
            x -= width;
        }
        // Frame 1 halves the size and shifts it by the halved amounts, so width 68 becomes 34 at x
        // + 34.
        if (frame == 1)
        {
            width /= 2;
            height /= 2;
            x += width;
            y += height;
        }
        // Frame 0 draws only the tail; later frames add the translucent body, two outlines and
        // corner images from UI image 16.
        if (frame > 0)
        {
            fillTranslucent(x, y + 9, width, height - 18, 16777215, 75);
            fillTranslucent(x + 9, y, width - 18, 9, 16777215, 75);
            fillTranslucent(x + 9, y + height - 9, width - 18, 9, 16777215, 75);
            g.setColor(0);
            g.drawLine(x, y + 8, x, y + height - 8);
            g.drawLine(x + width - 1, y + 8, x + width - 1, y + height - 8);
            g.drawLine(x + 8, y, x + width - 8, y);
            g.drawLine(x + 8, y + height - 1, x + width - 8, y + height - 1);
            g.setColor(9226751);
            g.drawLine(x + 1, y + 8, x + 1, y + height - 8);
            g.drawLine(x + width - 2, y + 8, x + width - 2, y + height - 8);
            g.drawLine(x + 8, y + 1, x + width - 8, y + 1);
            g.drawLine(x + 8, y + height - 2, x + width - 8, y + height - 2);
            GameAssets.uiSheet.getImage(16, (byte) -1, 75);
            MainScreen.drawImageClip(g, GameAssets.uiSheet.currentImage, x, y, 0, 0, 9, 9);
            MainScreen.drawImageClip(g, GameAssets.uiSheet.currentImage, x, y + height - 9, 0, 9, 9, 9);
            MainScreen.drawImageClip(g, GameAssets.uiSheet.currentImage, x + width - 9, y, 9, 0, 9, 9);
            MainScreen.drawImageClip(g, GameAssets.uiSheet.currentImage, x + width - 9, y + height - 9, 9, 9, 9, 9);
        }
        // bubble tail
        switch (slot)
        {
            // Seat 1 uses mirrored tail image 17 near the right edge, seat 2 image 18 and seat 3
            // image 17 at the left.
            case 0:
                GameAssets.uiSheet.getImage(17, (byte) -1, 75);
                GameCanvas.drawMirrored(GameAssets.uiSheet.currentImage, x + width - 5 - 12, y + height - 2, 20);
                break;
            case 1:
                GameAssets.uiSheet.getImage(18, (byte) -1, 75);
                g.drawImage(GameAssets.uiSheet.currentImage, x + 5, y + height - 2, 20);
                break;
            case 2:
                GameAssets.uiSheet.getImage(17, (byte) -1, 75);
                g.drawImage(GameAssets.uiSheet.currentImage, x + 5, y + height - 2, 20);
                break;
        }
        return new int[] { x, y };
    }

    /**
     * Replaces every occurrence by rebuilding the string; the tail restarts at index + 1, so the
     * search text is taken as one character, like "@" here. A replacement that contains the search
     * text would be found again and the loop would not end.
     */
    private static String replaceAll(String source, String search, String replacement)
    {
        int index = source.indexOf(search);
        while (index > -1)
        {

            source = source.substring(0, index) + replacement + source.substring(index + 1, source.length());
            index = source.indexOf(search);
        }
        return source;
    }

    /*
     * Prints messageText line by line inside the bubble at pos,
     * switching between two colours at each split position.
     * */
    private void printBody(Graphics g, int[] pos)
    {
        // Text starts 4 px inside the corner; pos is changed in place.
        pos[0] += 4;
        pos[1] += 4;
        int currentX = pos[0];
        int currentY = pos[1];
        int printColor = 1;
        int i = 0;
        for (int line = 0, startIndex = 0; line < lineLayout[0]; line++) // each line
        {
            int sx = currentX;
            // Line starts come from the running sum of lineLayout lengths; the last line runs to
            // the end of messageText.
            startIndex = line != 0 ? startIndex + lineLayout[line] : 0;
            int endIndex = line + 1 < lineLayout[0] ? startIndex + lineLayout[line + 1] : messageText.length();
            if (endIndex >= messageText.length())
            {
                endIndex = messageText.length();
            }
            int segmentStart = startIndex;
            // Colour breaks carry across lines through i, and colours alternate starting with
            // bubbleTextColor: "我要|调主！|啊" stripped to breaks 2 and 5 prints "我要" black, "调主！" in
            // 255 blue and "啊" black.
            while (colorBreaks.length > i && endIndex > colorBreaks[i])
            {
                g.setColor(printColor != 0 ? bubbleTextColor : bubbleHighlightColor);
                printColor = printColor != 0 ? 0 : 1;
                String segment = messageText.substring(segmentStart, colorBreaks[i]);
                g.drawString(segment, sx, currentY + bubbleLineHeight * line, 20);
                segmentStart = colorBreaks[i];
                sx += MainScreen.stringWidth(segment);
                i++;
            }
            if (segmentStart < endIndex)
            {
                g.setColor(printColor != 0 ? bubbleTextColor : bubbleHighlightColor);
                String segment = messageText.substring(segmentStart, endIndex);
                g.drawString(segment, sx, currentY + bubbleLineHeight * line, 20);
            }
        }
    }

    /** Removes every separator from messageText and returns where each one stood. */
    private int[] splitIndices()
    {
        int count = 0;
        int i = 0;
        while ((i = messageText.indexOf(messageSeparator, i)) > -1)
        {
            count++;
            i++;
        }
        int[] positions = new int[count];
        int start = 0;
        String result = "";
        for (int j = 0; j < count; j++)
        {
            positions[j] = messageText.indexOf(messageSeparator, start);
            result += messageText.substring(start, positions[j]);
            start = positions[j] + 1;
        }
        messageText = result + messageText.substring(start, messageText.length());
        for (int j = 0; j < count; j++)
        {
            // Each break moves back by the separators before it: raw positions 2 and 6 in
            // "我要|调主！|啊" become 2 and 5. The separator is taken as one character wide.
            positions[j] -= j;
        }
        return positions;
    }


    /**
     * Requests state 2 and drops the board, renderer and per-seat arrays; the state 2 entry then
     * builds a new round through initRound.
     */
    private void releaseState()
    {
        setState(2, true);
        board = null;
        cardRenderer = null;
        cardTypes = null;
        slotValues = null;
        slotFlags = null;
        delayTimers = null;
        bubbleState = null;
        bubbleFrame = null;
    }
    /** Resets the three message slots. */
    public final void initSlots()
    {
        slotValues = new int[3];
        slotFlags = new int[3];
        delayTimers = new int[3];
        bubbleState = new int[3];
        bubbleFrame = new int[3];
        for (int i = 0; i < 3; i++)
        {
            bubbleState[i] = -1;
            bubbleFrame[i] = 0;
        }
    }

    /** Sets up a new round for the current game mode. */
    private void initRound()
    {
        // Fresh round data; team levels start at 0 before the game mode sets them.
        lastTrick = new int[5][5];
        usedItem = -1;
        board = new BoardState();
        for (int i = 0; i < board.teamLevels.length; i++)
        {
            board.teamLevels[i] = 0;
        }
        cardRenderer = new IconRenderer(GameAssets.cardSheet);
        idleTicks = 0;
        bidCount = 0;
        currentSeat = 0;
        cursorIndex = 0;
        seatFrame = 0;
        declareTurnCount = 0;
        bottomCardsShown = 0;
        levelUp = 0;
        trickPoints = 0;
        collectFrame = 0;
        deckSize = 0;
        playsInTrick = 0;
        callCount = 0;
        cardTypes = new int[4];
        for (int i = 0; i < 4; i++)
        {
            cardTypes[i] = -1;
        }
        slotValues = new int[3];
        slotFlags = new int[3];
        delayTimers = new int[3];
        bubbleState = new int[3];
        bubbleFrame = new int[3];
        for (int i = 0; i < 3; i++)
        {
            bubbleState[i] = -1;
            bubbleFrame[i] = 0;
        }
        for (int i = 0; i < 3; i++)
        {
            clearBubble(i);
        }
        rowW = new int[4];
        for (int i = 0; i < rowW.length; i++)
        {
            rowW[i] = 0;
        }
        rowH = new int[4];
        for (int i = 0; i < rowH.length; i++)
        {
            rowH[i] = 0;
        }
        levelCarry = 0;
        Calendar.getInstance();
        for (int i = 0; i < activePlayers.length; i++)
        {
            activePlayers[i].setPhase((byte) 0);
        }
        switch (gameState.mode)
        {
            // Game mode 0: role selection first, balance 1000, default seats, a random room 0..3,
            // dealer 0 and level rank 3 (team levels 3 - rankBase).
            case 0:
                setState(29, true);
                mode = 1000;
                assignDefaultRoles();
                dealerIndex = GameCanvas.randomInt(0, 3);
                board.dealer = 0;
                levelCarry = 0;
                board.levelRank = 3;
                for (int i = 0; i < 2; i++)
                {
                    board.teamLevels[i] = 3 - board.rankBase;
                }
                break;
            case 1:
                // Game mode 1 restores the dealer (offset 1393), team levels (1409) and levelCarry
                // (1441); the level rank comes from the dealer's team.
                setState(3, true);
                MainScreen.playBgm(roomMusic(dealerIndex));
                board.dealer = (byte) GameCanvas.readSaveBits(1393, 0);
                for (int i = 0; i < 2; i++)
                {
                    board.teamLevels[i] = GameCanvas.readSaveBits(1409, i);
                }
                board.levelRank = board.teamLevels[board.dealer >= -1 ? board.dealer & 1 : board.teamLevels[0]] + board.rankBase;
                levelCarry = GameCanvas.readSaveBits(1441, 0);
                return;
            // Game mode 2 goes to the pre-round menu with balance 1000.
            case 2:
                setState(3, true);
                mode = 1000;
                break;
        }
    }
    /**
     * Maps the used item kind (0..16) to a deal mode for this one deal, consumes the item and the
     * skill flag, deals, and starts dealing from the dealer, or seat 0. Kinds 0..3, 5..8 and
     * 10..13 share one pattern: first argument 1, second 2, 4 or 8, third 5, 10, 13 or 14.
     */
    private void startRound()
    {
        if (usedItem >= 0)
        {
            switch (usedItem)
            {
                case 0:
                    board.setDealMode(1, 2, 5);
                    break;

                case 1:
                    board.setDealMode(1, 2, 10);
                    break;

                case 2:
                    board.setDealMode(1, 2, 13);
                    break;

                case 3:
                    board.setDealMode(1, 2, 14);
                    break;

                case 4:
                    board.setDealMode(6, 0, 0);
                    break;

                case 5:
                    board.setDealMode(1, 4, 5);
                    break;

                case 6:
                    board.setDealMode(1, 4, 10);
                    break;

                case 7:
                    board.setDealMode(1, 4, 13);
                    break;

                case 8:
                    board.setDealMode(1, 4, 14);
                    break;

                case 9:
                    board.setDealMode(2, 0, 0);
                    break;

                case 10:
                    board.setDealMode(1, 8, 5);
                    break;

                case 11:
                    board.setDealMode(1, 8, 10);
                    break;

                case 12:
                    board.setDealMode(1, 8, 13);
                    break;

                case 13:
                    board.setDealMode(1, 8, 14);
                    break;

                case 14:
                    board.setDealMode(3, 0, 0);
                    break;

                case 15:
                    board.setDealMode(4, 0, 0);
                    break;

                case 16:
                    board.setDealMode(5, 0, 0);
                    break;
            }
        }
        usedItem = -1;
        skillUsed = false;
        board.deal();
        // Resetting the deal mode right after dealing limits the item's effect to this one deal.
        board.setDealMode(0, 0, 0);
        setState(5, true);
        seatFrame = 0;
        currentSeat = board.dealer;
        if (currentSeat < 0)
        {
            currentSeat = 0;
        }
        declareOptions = new boolean[5];
        for (int i = 0; i < declareOptions.length; i++)
        {
            declareOptions[i] = GameCanvas.randomInt(0, 1) == 0;
        }
        bidCount = 0;
        for (int i = 0; i < 4; i++)
        {
            cardTypes[i] = 0;
        }
        for (int i = 0; i < activePlayers.length; i++)
        {
            activePlayers[i].setPhase((byte) 0);
            clearBubble(i);
        }
    }

	/**
	 * Music name per room 0..3; other rooms give null.
	 */
	private static String roomMusic(int room)
	{
		switch (room)
		{
			case 0:
				return "zhuanye";
			case 1:
				return "dashi";
			case 2:
				return "cainiao";
			case 3:
				return "gaoshou";
		}
		return null;
	}

	/** Returns the stored byte at save slot 49; the arguments are not used. */
	public static int readSaveMarker(int min, int max)
	{
		return (byte) GameCanvas.readSaveBits(49, 0);
	}

    /**
     * Game mode 1 only: loads balance and points, then the seat roles saved at offset 1329. They
     * are used only when at most one seat reads role 0; an all-zero save has four such seats and
     * falls back to the default seats.
     */
    public final void loadGame()
    {

        switch(gameState.mode) {
            case 1:
                loadCounters();
                int count = 0;
                for (int i = 0; i < activePlayers.length; i++) {
                    if (GameCanvas.readSaveBits(1329, i) == 0)
                        count++;
                }
                boolean savedSeatsValid = false;
                if (count <= 1) {
                    savedSeatsValid = true;
                }
                for (int i = 0; i < activePlayers.length; i++) {
                    if (savedSeatsValid) {
                        activePlayers[i] = roles[GameCanvas.readSaveBits(1329, i)];
                    }
                }
                if (!savedSeatsValid) {
                    assignDefaultRoles();
                }
                new StringBuffer().append("ingot = ").append(mode).toString();
                break;
        }
    }

    /**
     * Writes balance, points and every item's stock (offset 1025); the callers in this class then
     * call GameCanvas.saveRecord, directly or through persistState.
     */
    public final void saveInventory()
    {
        saveCounters();
        for (int i = 0; i < inventory.length; i++){
        	GameCanvas.writeSaveBits(inventory[i].getStock(), 1025, i);
        }
    }

    /**
     * Writes the counters and one enabled flag per role at offset 257.
     */
    public final void saveRoleUnlocks()
    {
        saveCounters();
        for (int i = 0; i < roles.length; i++)
        {
            GameCanvas.writeSaveBits(roles[i].isEnabled() ? 1 : 0, 257, i);
        }
    }

    /**
     * Writes each skill's flag at offset 385, index i * skillCount + j, matching loadState.
     */
    public final void saveSkillUnlocks()
    {
        for (int i = 0; i < roles.length; i++)
        {
            for (int j = 0; j < roles[i].getSkills().length; j++)
            {
                GameCanvas.writeSaveBits(roles[i].getSkills()[j].isUnlocked() ? 1 : 0, 385, i * roles[i].getSkills().length + j);
            }
        }
    }

	/**
	 * Writes each seat's role id at offset 1329, read back by loadGame.
	 */
	private void savePlayers()
	{
		for (int i = 0; i < activePlayers.length; i++)
			GameCanvas.writeSaveBits(activePlayers[i].getRoleId(), 1329, i);
	}

    /**
     * Balance at offset 196, points at 1620.
     */
    public final void saveCounters()
    {
        GameCanvas.writeSaveBits(mode, 196, 0);
        GameCanvas.writeSaveBits(points, 1620, 0);
    }

    private void loadCounters()
    {
        mode = GameCanvas.readSaveBits(196, 0);
        points = GameCanvas.readSaveBits(1620, 0);
    }

    /**
     * Game mode 1: writes counters, dealer, both team levels and levelCarry, then commits with
     * saveRecord; other modes store nothing here.
     */
    private void persistState()
    {
        switch (gameState.mode)
        {
			case 1:
                saveCounters();
                GameCanvas.writeSaveBits(board.dealer, 1393, 0);
                for (int i = 0; i < 2; i++)
                {
                    GameCanvas.writeSaveBits(board.teamLevels[i], 1409, i);
                }
                GameCanvas.writeSaveBits(levelCarry, 1441, 0);
                GameCanvas.saveRecord();
                break;
        }
    }

    /**
     * When plays are counted but none of seats 1 to 3 has cards on the table, playsInTrick goes
     * back to 0 so seat 0 plays as leader.
     */
    private void updateTurnPhase()
    {
        if (playsInTrick != 0)
        {
            boolean othersNotPlayed = true;
            for (int i = 1; i < 4; i++)
            {
                if (board.countPlayed(i) != 0)
                {
                    othersNotPlayed = false;
                    break;
                }
            }

            if (othersNotPlayed)
            {
                playsInTrick = 0;
            }
            return;
        }
    }
}
