package game.screen;

import java.util.Calendar;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.audio.GameCanvas;
import app.audio.TextPager;
import app.core.draw.SpriteDraw;
import app.frame.Frame;
import app.render.IconRenderer;
import res.ButtonImages;
import res.CardImages;
import res.FontImages;
import res.IconCache;
import res.ImageCache;
import res.MenuImages;

public final class BoardScreen {
	public static boolean[] bEnter = new boolean[6];
	private boolean paused;
	private boolean dirty;
	private int tick;
	private int[][] layoutGrid;
	private int[][] slotGrid;
	public int primaryValue = 0;
	private int frameCount;
	public int secondaryValue;
	public Item[] item;
	private Skill[] skills;
	private int selectedSkill = -1;
	public SkillGroup[] skillGroups;
	private SkillGroup[] activeGroups;
	private byte[] saveBuffer;
	private int scrollX;
	private int scrollY;
	private int animFrame;
	private boolean animating;
	private int screenId;
	private int nextState = -1;
	private int previousState = -1;
	private boolean firstEntry = true;
	private SoftKeys softKeys;
	private TextPager textPager = new TextPager();
	private int textTimer;
	private static boolean introEnabled = true;
	private boolean introVisible = true;
	private int introOffset;
	private int introPause;
	private int menuIndex;
	private int menuTop;
	private boolean menuOpen;
	private boolean confirmOpen;
	private int visibleRows = 6;
	private int listIndex;
	private int listTop;
	private int listSize;
	public static int activeMode;
	public boolean[] options = { true, true, true, true, true };
	private int hoverIndex = -1;
	private int tabIndex;
	private int pageIndex;
	private int pageCount;
	private int cursorX;
	private int cursorY;
	private int blinkTimer;
	private int waitTimer;
	private int fadeLevel;
	private static int lastResult;
	private int areaIndex;
	private int[] areaX;
	private int[] areaY;
	private int areaCursor;
	private int levelIndex;
	private int levelCursor;
	private int shopIndex;
	private int buyAmount;
	private int shopTop;
	private int priceValue;
	private int tradeIndex;
	private int tradeTop;
	private int tradeCount;
	private int selectedCard;
	private String messageText;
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
	private String[] payMethods;
	private int payState;
	private static int payResult;
	private int payTimer;
	private static boolean paySent;
	private int pauseIndex;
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
	private int tipTimer;
	private int tipAlpha;
	private String tipText;
	private String resultText;
	private int resultDelay;
	private IconRenderer iconRenderer;
	private PlayerData playerData;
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
	private int[] frameColors;
	private int[] tabOrder;
	private int[] borderColors;
	private int[] buttonColors;
	private int[] buttonRects;
	private int[] iconOffsets;
	private int[] highlightColors;

	public BoardScreen(SoftKeys softKeys) {
		String[] areaNames = { "对战广场", "升级中心", "交易大厅", "明星休息室" };
		String[] levelNames = { "菜鸟场", "专业场", "高手场", "大师场" };
		areaIndex = -1;
		areaX = new int[] { 29, 84, 142, 33, 86, 141 };
		areaY = new int[] { 98, 91, 81, 177, 165, 154 };
		levelIndex = -1;
		String[] cardNames = { "白萝卜卡", "青萝卜卡", "胡萝卜卡", "玉米卡", "土豆卡", "茄子卡",
				"番茄卡", "扁豆卡", "辣椒卡", "南瓜卡", "草莓卡", "西瓜卡", "香蕉卡", "桃子卡",
				"橙子卡", "葡萄卡", "石榴卡", "苹果卡" };
		buyAmount = 1;
		selectedCard = -1;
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
		payMethods = new String[] { "短信发送", "Q币支付" };
		pauseIndex = 0;
		String[] menuItems = { "继续游戏", "游戏设置", "帮助关于", "返回主菜单" };
		dealIndex = 0;
		dealTimer = 0;
		dealCount = 0;
		tipTimer = 0;
		tipAlpha = 255;
		tipText = "";
		resultText = "";
		resultDelay = 20;
		rewardGold = 0;
		rewardExp = 0;
		rewardItem = 0;
		rewardCount = 0;
		starCount = 0;
		starFrame = 0;
		shakeX = 0;
		shakeY = 0;
		shakeTimer = 0;
		frameColors = new int[] { 10485910, 8192210, 6029462, 8192090 };
		int[] shadeColors = { 7077991, 6422546, 2228327, 6422730 };
		tabOrder = new int[] { 4, -1, 0, 1, 2, 3 };
		borderColors = new int[] { 10485910, 15073361, 8192210, 6160526, 6029462, 1179729, 8192090, 6160402 };
		int[] borderShades = { 6684774, 15073382, 4915265, 5177363, 2621542, 1048678, 4915343, 5177531 };
		buttonColors = new int[] { 10485910, 8192210, 6029462, 8192090 };
		int[] buttonShades = { 6881440, 4784182, 2228384, 4784289 };
		buttonRects = new int[] { 1, 184, 295, 58, 110, 0, 1, 58 };
		int[] buttonOffsets = { 0, 127, 1, 48, 67, 0, 201, 48 };
		iconOffsets = new int[] { 0, 0, -3, 4, -8, -1 };
		highlightColors = new int[] { 19660860, 5898262, 1048636 };
		int[] highlightShades = { 524373, 3866645, 13697109 };

		this.softKeys = softKeys;
		setState(2, true);
		Calendar.getInstance();

		textPager.setColors(0, 16711680);
		textPager.setSeparator('|');
	}

	public static void reloadAll() {
		CardImages.release();
		ButtonImages.release();
		MenuImages.release();
		ImageCache.release();
		IconCache.release();
		FontImages.release();
		Frame.rawBin.release();
	}

	private void linkSlots() {
		activeGroups[0] = skillGroups[0];
		activeGroups[2] = skillGroups[7];
		activeGroups[1] = skillGroups[5];
		activeGroups[3] = skillGroups[3];
	}

	public final void loadState() {
		skillGroups = new SkillGroup[8];
		for (int i = 0; i < skillGroups.length; i++) {
			skillGroups[i] = new SkillGroup((byte) i);
		}
		activeGroups = new SkillGroup[4];
		linkSlots();
		item = new Item[19];
		for (int i = 0; i < item.length; i++) {
			item[i] = new Item(i);
		}
		loadCounters();
		BoardScreen self = this;
		for (int i = 0; i < self.skillGroups.length; i++) {
			self.skillGroups[i].setUnlocked(GameCanvas.readSaveBits(257, i) == 1);
		}
		if (!self.skillGroups[0].isUnlocked()) {
			self.skillGroups[0].setUnlocked(true);
			GameCanvas.writeSaveBits(1, 257, 0);
			GameCanvas.saveRecord();
		}
		BoardScreen self2 = this;
		for (int i = 0; i < self2.skillGroups.length; i++) {
			for (int j = 0; j < self2.skillGroups[i].getSkills().length; j++) {
				self2.skillGroups[i].getSkills()[j].setLearned(
						GameCanvas.readSaveBits(385, i * self2.skillGroups[i].getSkills().length + j) == 1);
			}
		}
		BoardScreen self3 = this;
		for (int i = 0; i < self3.item.length; i++) {
			self3.item[i].setCount(GameCanvas.readSaveBits(1025, i));
		}
		System.out.println(new StringBuffer().append("GSPlay.isActive===========>").append(SoftKeys.isActive).toString());
		if (!SoftKeys.isActive && item[10].getCount() == 0) {
			for (int i = 0; i < 19; i++) {
				item[i].setCount(1);
			}
		}
		if (!SoftKeys.isActive) {
			skillGroups[0].getSkills()[0].setLearned(true);
			skillGroups[0].getSkills()[1].setLearned(true);
			skillGroups[0].getSkills()[2].setLearned(true);
		}
	}

	public static void drawIcon(Graphics graphics, int x, int y, int anchor, int mode) {
		Image image = IconCache.get(2);
		switch (mode) {
			case 0 :
				graphics.drawImage(image, x, y, anchor);
				return;
			case 1 :
				GameCanvas.drawMirrored(image, x, y, anchor);
				return;
			case 2 :
				GameCanvas.drawSprite(image, x, y, anchor, 5);
				return;
			case 3 :
				GameCanvas.drawSprite(image, x, y, anchor, 6);
				return;
		}
	}

	private static void drawIconBottom(Graphics graphics, int x, int y, int anchor, int mode) {
		Image image = IconCache.get(3);
		switch (mode) {
			case 0 :
				graphics.drawImage(image, x, y, 3);
				return;
			case 1 :
				GameCanvas.drawMirrored(image, x, y, 3);
				return;
			case 2 :
				GameCanvas.drawSprite(image, x, y, 3, 5);
				return;
			case 3 :
				GameCanvas.drawSprite(image, x, y, 3, 6);
				return;
		}
	}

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
		IconCache.get(9);
		graphics.drawImage(IconCache.iconImage, x, y, 20);
		GameCanvas.drawMirrored(IconCache.iconImage, x + width, y, 24);
		IconCache.get(8);
		graphics.drawImage(IconCache.iconImage, x + 3, y + height, 36);
		GameCanvas.drawMirrored(IconCache.iconImage, x + width - 3, y + height,
				40);
	}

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
			if (introPause >= GameCanvas.randomInt(500, 3000)) {
				introVisible = true;
				introPause = 0;
			}
			return;
		}
		forwardDraw(0, 36, 320, GameCanvas.lineHeight, 16777215, 60);
		graphics.setColor(14430745);
		graphics
				.drawString(
						"1、3键可以快速切换花色。     0键可以让电脑推荐出牌。     按住8键可以全览手牌。",
						320 - introOffset, 36, 20);
		introOffset += 2;
		if (introOffset > 320
				+ GameCanvas.font
						.stringWidth("1、3键可以快速切换花色。     0键可以让电脑推荐出牌。     按住8键可以全览手牌。")) {
			introOffset = 0;
			introVisible = false;
		}
	}

	private void drawHandRows(Graphics graphics) {
		if (GameCanvas.currentKey == 56 || GameCanvas.currentKey == -2) {
			drawCardRows(graphics, 0);
		}
	}

	// Draws the whole hand in rows of ten: first the cards of group -1, then the
	// current suit, then the remaining suits in order.
	private void drawCardRows(Graphics graphics, int row) {
		drawPanel(graphics, 0, 15, 320, 210);
		int x1 = 13;
		int y = 28;
		int total = playerData.handCount + playerData.extraCount;
		int n1 = 0;
		int n2 = 0;
		for (int t = 0; t < total; t++) {
			if (playerData.cards[0][t] > 0 && playerData.groupOf(playerData.cards[0][t]) == -1) {
				n1++;
				if (playerData.suitOf(playerData.cards[0][t]) < 4) {
					iconRenderer.drawFrame(graphics, x1, y,
							playerData.suitOf(playerData.cards[0][t]), playerData.rankOf(playerData.cards[0][t])
							- 1);
				} else {
					iconRenderer.drawFrame(graphics, x1, y,
							playerData.suitOf(playerData.cards[0][t]) == 4 ? 1 : 0, 13);
				}
				if (n1 == 10) {
					x1 = 13;
					y += 30;
				} else {
					x1 += 12;
				}
			}
		}
		int x2 = 13;
		if (n1 > 0 && n1 != 10) {
			y += 30;
		}
		boolean[] pendingSuits = { true, true, true, true };
		int suit = playerData.currentSuit == -1 ? 0 : playerData.currentSuit;
		for (int t = 0; t < total; t++) {
			if (playerData.cards[0][t] > 0 && playerData.groupOf(playerData.cards[0][t]) == suit) {
				n2++;
				if (playerData.suitOf(playerData.cards[0][t]) < 4) {
					iconRenderer.drawFrame(graphics, x2, y,
							playerData.suitOf(playerData.cards[0][t]), playerData.rankOf(playerData.cards[0][t])
							- 1);
				} else {
					iconRenderer.drawFrame(graphics, x2, y,
							playerData.suitOf(playerData.cards[0][t]) == 4 ? 1 : 0, 13);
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
		pendingSuits[suit] = false;
		for (int s = 0; s < pendingSuits.length; s++) {
			if (pendingSuits[s]) {
				suit = s;
				break;
			}
		}
		int n3 = 0;
		for (int t = 0; t < total; t++) {
			if (playerData.cards[0][t] > 0 && playerData.groupOf(playerData.cards[0][t]) == suit) {
				n3++;
				if (playerData.suitOf(playerData.cards[0][t]) < 4) {
					iconRenderer.drawFrame(graphics, x3, y,
							playerData.suitOf(playerData.cards[0][t]), playerData.rankOf(playerData.cards[0][t])
							- 1);
				} else {
					iconRenderer.drawFrame(graphics, x3, y,
							playerData.suitOf(playerData.cards[0][t]) == 4 ? 1 : 0, 13);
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
			if (playerData.cards[0][t] > 0 && playerData.groupOf(playerData.cards[0][t]) == suit) {
				n4++;
				if (playerData.suitOf(playerData.cards[0][t]) < 4) {
					iconRenderer.drawFrame(graphics, x4, y,
							playerData.suitOf(playerData.cards[0][t]), playerData.rankOf(playerData.cards[0][t])
							- 1);
				} else {
					iconRenderer.drawFrame(graphics, x4, y,
							playerData.suitOf(playerData.cards[0][t]) == 4 ? 1 : 0, 13);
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
			if (playerData.cards[0][t] > 0 && playerData.groupOf(playerData.cards[0][t]) == suit) {
				n5++;
				if (playerData.suitOf(playerData.cards[0][t]) < 4) {
					iconRenderer.drawFrame(graphics, x5, y,
							playerData.suitOf(playerData.cards[0][t]), playerData.rankOf(playerData.cards[0][t])
							- 1);
				} else {
					iconRenderer.drawFrame(graphics, x5, y,
							playerData.suitOf(playerData.cards[0][t]) == 4 ? 1 : 0, 13);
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

	private void drawCornerImages() {
		Image image;
		int width = (image = IconCache.get(27)).getWidth();
		int height = image.getHeight();
		GameCanvas.drawClipped(image, 0, 240 - height, 0, 0, width / 2,
				height);
		if (softKeys.layoutMode == 0) {
			return;
		}
		if (screenId != 11) {
			return;
		}
		GameCanvas.drawClipped(image, 320 - width / 2, 240 - height,
				width / 2, 0, width / 2, height);
	}

	// Draws value digit by digit from a strip image of digits 0-9; align takes Graphics anchor bits.
	private static void drawNumber(Graphics graphics, Image image,
			int digitWidth, int value, int x, int y, int align) {
		if (image == null) {
			return;
		}
		int length;
		int totalWidth = (length = new StringBuffer().append(value).append("")
				.toString().length())
				* (digitWidth + 1);
		int height = image.getHeight();
		int startX = x;
		int startY = y;
		if ((align & 1) == 1) {
			startX = x - totalWidth / 2;
		} else if ((align & 8) == 8) {
			startX = x - totalWidth;
		}
		if ((align & 2) == 2) {
			startY = y - height / 2;
		} else if ((align & 0x20) == 32) {
			startY = y - height;
		}

		for (int i = 0; i < length; i++) {
			GameCanvas
					.drawClipped(image, startX + i * (digitWidth + 1), startY,
							Integer.parseInt(new StringBuffer()
									.append(value).append("").toString()
									.substring(i, Math.min(i + 1, length)))
									* digitWidth, 0, digitWidth, height);
		}
	}

	private static void forwardDraw(int x, int y, int width, int height,
			int color, int alpha) {
		if (alpha <= 0) {
			return;
		}
		SpriteDraw.fillTranslucent(x, y, width, height, color, alpha);
	}

	private void drawScore(Graphics graphics) {
		if (softKeys.layoutMode == 1) {
			graphics.drawImage(IconCache.get(25), 5, 1, 20);
			drawNumber(graphics, IconCache.get(30), 7, primaryValue, 35, 1, 20);
			graphics.drawImage(IconCache.get(26), 2, 15, 20);
			drawNumber(graphics, IconCache.get(30), 7, secondaryValue, 35, 17, 20);
		}
	}
}
