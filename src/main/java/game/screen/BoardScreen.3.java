package game.screen;

import app.audio.GameCanvas;
import app.audio.MessageBox;
import app.audio.TextPager;

public final class BoardScreen {
	/**
	 * 一次性提示是否已显示
	 */
	public static boolean[] flags = new boolean[6];

	private boolean ready;

	private boolean active;

	private int[][] boardOverlay;

	public int mode = 0;

	private int lastBid;

	public int subMode;

	private Skill[] tiles;

	private int returnState = -1;

	private Actor[] activePlayers;

	/**
	 * 各玩家的关卡类型
	 */
	private byte[] rawData;

	private int firstVisibleRow;

	private int rowCount;

	private int rowOffset;

	private boolean paused;

	// / <summary>当前阶段索引。</summary>
	private int state;

	// / <summary>下一个阶段索引，小于0表示没有待切换的阶段。</summary>
	private int hoverIndex = -1;

	// / <summary>上一个阶段索引。</summary>
	private int cursorSlot = -1;

	// / <summary>为false时，下一次切换只更新阶段索引，不执行退出与进入处理。</summary>
	private boolean animating = true;

	private MainScreen gameState;

	private TextPager cardDeck = new TextPager();

	private static boolean dealAnimation = true;

	public static int frameCount;

	private int selectedIndex = -1;

	private int left;

	private int discardCount;

	private int lastWinner;

	/**
	 * 游戏界面 - 选择关卡 关卡
	 */
	private static int dealerIndex;

	private int lastSelectedRow;

	private int[] colorPalette;

	private int[] colorPaletteAlt;

	private int buySelection;

	private int callStep;

	private int skillCursor;

	private int anchorX;

	private int animStep2;

	private int afterState;

	private int idleCounter;

	private boolean playerWon;

	private int revealFrame;

	private int mapX;

	private int mapY;

	private int mapCursor;

	private PlayerData board;

	private int currentRow;

	private int cardCursor;

	private int bidSeat;

	private int bgX;

	private int bonusRoll;

	private int levelDelta;

	private int mode2;

	private int animTick;

	private int animFrame2;

	private int animPhase;

	/**
	 * 状态切换相关的逻辑（进入下一阶段）
	 */
	public final void switchStage() {
		if (hoverIndex < 0) {
			return;
		}
		cursorSlot = state;
		state = hoverIndex;
		hoverIndex = -1;
		if (!this.animating) {
			this.animating = true;
			return;
		}
		// 退出上一阶段
		switch (cursorSlot) {
		case 28:
			mapX = 0;
			mapY = 0;
			mapCursor = 0;
			break;
		case 29:
			Caches.TextTable.release();
			Caches.ImageCache.release();
			Caches.SpriteCache.release();
			break;
		case 32:
			Caches.MapCache.release();
			break;
		case 41:
			if (tiles != null) {
				for (int i = 0; i < this.tiles.length; i++) {
					tiles[i] = null;
				}
				tiles = null;
			}
			break;
		default:
			break;
		}

		// 进入新阶段
		switch (state) {
		case 2:
			MainScreen.stopBgm();
			initRound();
			break;
		case 3:
			this.setState(4, true);
			MainScreen.stopAnimations();
			setSlotValue(1, 1026);
			setSlotValue(2, 1026);
			setSlotValue(3, 1026);
			bidSeat = 0;
			bgX = 0;
			break;
		case 4:
			this.gameState.titleScrollX = 286;
			bidSeat = 0;
			bgX = 0;
			MainScreen.playBgm(levelName(dealerIndex));
			for (int i = 0; i < activePlayers.length; i++) {
				this.activePlayers[i].setPhase((byte) 0);
			}
			if (this.gameState.mode == 1) {
				if (!flags[4]) {
					MessageBox
							.showMessage("使用道具可以获得各色心想事成的好牌。", -1);
					flags[4] = true;
					GameCanvas.writeSaveBits(1, 1457, 4);
				}
			}
			break;
		case 5:
			setSlotValue(1, 257);
			setSlotValue(2, 257);
			setSlotValue(3, 257);
			cardCursor = -1;
			break;
		case 6:
			bidSeat = 0;
			bgX = 0;
			bonusRoll = 0;
			for (int i = 1; i < 4; i++) {
				this.clearSlot(1);
			}
			break;
		case 7:
			bidSeat = 0;
			bgX = 0;
			if (board.caller == -1) {
				currentRow = (
						board.dealer != -1 ? board.dealer - 1
						: -1);
			} else {
				currentRow = board.caller;
			}
			this.nextPlayer();
			break;
		case 8:
			bonusRoll = board.roundIndex + 1;
			for (int i = 1; i < 4; i++) {
				this.clearSlot(1);
			}
			break;
		case 9:
			if (board.dealer == -1) {
				board.dealer = board.caller;
			}
			board.settleDealer();
			if (board.dealer != 0) {
				this.setState(10, true);
			}
			break;
		case 10:
			if (PlayerData.dealMode == 0)
				board.shuffle();

			if (PlayerData.dealMode == 1 && board.dealer == 0)
				board.shuffle();

			board.deal();
			board.sortHand(0);
			for (int i = 1; i < 4; i++) {
				this.clearSlot(1);
			}
			if (MainScreen.skillFlag && gameState.mode != 0) {
				this.setState(36, true);
			} else {
				this.setState(11, true);
			}
			cardCursor = 0;
			idleCounter = 0;
			animFrame2 = 0;
			animPhase = 0;
			currentRow = board.dealer;
			for (int i = 0; i < 4; i++) {
				board.playerStates[i] = board.initialState;
			}
			break;
		case 11:
			break;
		case 12:
			mode2 = board.scoreFor(this.currentRow, false);
			if (this.currentRow % 2 == board.dealer % 2) {
				mode2 = 0;
			}
			animTick = 0;
			break;
		case 13:
			BoardScreen.dealAnimation = false;
			bidSeat = 0;
			bgX = 0;
			board.setRound(4);
			break;
		case 16:
			bidSeat = 0;
			bgX = 0;
			this.setState(13, true);
			break;
		case 18:
			MainScreen.stopBgm();
			bidSeat = 0;
			bgX = 0;
			for (int i = 1; i < 4; i++) {
				this.clearSlot(i);
			}
			break;
		case 20:
			bidSeat = 0;
			bgX = 0;
			if (board.dealer == -1) {
				board.dealer = 0;
			}
			board.trumpSuit = GameCanvas.randomInt(0, 3);
			board.caller = board.dealer;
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
			MainScreen.soundName = levelName(dealerIndex);
			break;
		case 28:
			break;
		case 29:
			MainScreen.playBgm("choosemap");
			this.rawData = new byte[4];
			for (int i = 0; i < this.rawData.length; i++) {
				this.rawData[i] = activePlayers[i].getLevelType();
			}
			break;
		case 30:
			MainScreen.playBgm("choosemap");
			break;
		case 31:
			lastSelectedRow = -1;
			lastWinner = 0;
			dealerIndex = 0;
			break;
		case 32:
			colorPalette = new int[] { 71, 126, 184, 75, 128, 183 };
			colorPaletteAlt = new int[] { 58, 51, 41, 137, 125, 114 };
			break;
		case 33:
			skillCursor = -1;
			break;
		case 36:
			MessageBox.showYesNo("不同的角色有不同的技能，是否使用当前角色的技能？", "是", "否");
			frameCount = 100;
			break;
		case 37:
			selectedIndex = -1;
			break;
		case 38:
			buySelection = 0;
			break;
		case 39:
			callStep = 1;
			break;
		case 40:
			MainScreen.resetBounce(0, 6);
			revealFrame = 0;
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
			new StringBuffer().append("LevelUP = " + this.levelDelta).toString();
			break;
		case 41:
			tiles = new Skill[3];
			for (int i = 0; i < tiles.length; i++) {
				tiles[i] = new Skill((byte) dealerIndex);
			}
			if (this.gameState.mode == 1) {
				if (!flags[5]) {
					MessageBox.showMessage("恭喜闯入砸宝箱环节，五百万元宝大奖等你拿哦~\\你有一次砸取机会，快来试试手气吧！",
							-1);
					flags[5] = true;
					GameCanvas.writeSaveBits(1, 1457, 5);
				}
			}
			break;
		case 42:
			left = 0;
			discardCount = 0;
			MainScreen.initSlide(160, -75, 120, 2, 12);
			break;
		case 50:
			gameState.panel.mode = 0;
			this.gameState.panel.subMode = 0;
			break;
		default:
			break;
		}
	}

	private void beginRound(int anchorX, int afterState) {
		this.animStep2 = 0;
		this.anchorX = anchorX;
		this.afterState = afterState;
		this.setState(28, true);
	}
}
