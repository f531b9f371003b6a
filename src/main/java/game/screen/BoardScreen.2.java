package game.screen;

import app.audio.GameCanvas;
import app.audio.MessageBox;
import app.audio.TextPager;
import javax.microedition.lcdui.Graphics;

public final class BoardScreen {
	public static boolean[] tips = new boolean[6];
	private boolean specialItemUsed;
	private boolean skillTriggered;
	private int skillEffectType;
	public int score = 0;
	public int stage;
	public Item[] itemBag;
	private Slot[] slots;
	private int usedItem = -1;
	private Skill[] skillBar;
	private int nextState;
	private int subState;
	private int state;
	private boolean skillUsed;
	private int animFrame;
	private int pendingState = -1;
	private int backState = -1;
	private boolean redraw = true;
	private MainScreen mainScreen;
	private TextPager pager = new TextPager();
	private int skillIndex;
	private int pagerScroll;
	public static int dialogState;
	private int shownSkill = -1;
	private int itemScroll;
	private int listTop;
	private int itemIndex;
	private static int rateIndex;
	private int[] choiceRow;
	private int[] choiceColumn;
	private int page;
	private int shownItem;
	private int textScroll;
	private int menuIndex;
	private int upgradeHero;
	private int upgradeMode;
	private int upgradeSkill;
	private String[] payOptions;
	private Board board;

	private void drawSkills(Graphics graphics) {
		drawPanel(graphics, 20, 20, 280, 200);
		final int length = this.skillBar[0].getSkills().length;
		for (int i = 0; i < length; ++i) {
			final boolean unlocked = this.skillBar[0].getSkills()[i].isUnlocked();
			if (this.skillIndex == i) {
				graphics.setColor(4899002);
				graphics.fillRect(33, 35 + i * GameCanvas.lineSpacing, 254, GameCanvas.lineSpacing);
			}
			graphics.setColor(2951375);
			if (!unlocked) {
				graphics.setColor(7566195);
			}
			graphics.drawString(this.skillBar[0].getSkills()[i].getName(), 33, 35 + i * GameCanvas.lineSpacing, 20);
			graphics.setColor(unlocked ? 1530893 : 16398901);
			graphics.drawString(unlocked ? ((i == 2) ? "被动" : (this.skillBar[0].getSkills()[i].getCost() + "元宝")) : "未开启", 230, 35 + i * GameCanvas.lineSpacing, 17);
		}
		final int top = 35 + (length * GameCanvas.lineSpacing + 10);
		final int height = 185 - length * GameCanvas.lineSpacing - 25;
		if (this.shownSkill != this.skillIndex) {
			this.shownSkill = this.skillIndex;
			this.pager.setText("说明：" + ((this.skillIndex == 0) ? "只能在打牌前使用，（请在游戏设置中将【技能提醒】选项设定为“开”的状态），" : "") + this.skillBar[0].getSkills()[this.skillIndex].getDescription());
			this.pager.wrapLines(254, 20 * GameCanvas.lineSpacing);
			this.pagerScroll = 0;
		}
		int scrolling = 0;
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
		MainScreen.drawBottomLeft(this.skillBar[0].getSkills()[this.skillIndex].isUnlocked() ? "使用" : "开启");
		MainScreen.drawBottomRight("返回");
		graphics.drawImage(GameAssets.uiSheet.getImage(20), 160, 239, 33);
		if (!MessageBox.isActive()) {
			if (BoardScreen.dialogState == 10) {
				if (this.skillTriggered) {
					this.setState(13, true);
				}
				BoardScreen.dialogState = 0;
				return;
			}
			if (MessageBox.isConfirmed()) {
				MessageBox.reset();
				if (BoardScreen.dialogState == 1) {
					this.setState(33, true);
					this.nextState = 37;
					this.upgradeHero = this.skillBar[0].getId();
					this.upgradeSkill = this.skillIndex;
					this.upgradeMode = 1;
					BoardScreen.dialogState = 0;
				} else if (BoardScreen.dialogState == 2) {
					if (this.skillBar[0].getId() == 7 && this.skillIndex == 0) {
						MessageBox.showMenu("请选择花色", GameAssets.suitNames, "", "");
						BoardScreen.dialogState = 3;
					} else {
						MessageBox.showMessage("使用成功。", 15);
						BoardScreen.dialogState = 10;
					}
					this.score -= this.skillBar[0].getSkills()[this.skillIndex].getCost();
					this.refreshScore();
					GameCanvas.saveRecord();
					// 按角色和技能序号施放技能效果
					switch (this.skillBar[0].getId()) {
					case 0: {
						switch (this.skillIndex) {
						case 0: {
							this.board.setKind(3);
							this.startEffect(0);
							break;
						}
						case 1: {
							this.board.setAmount(Math.max(0, this.board.amount - 10));
							this.startEffect(2);
							break;
						}
						case 3: {
							this.skillTriggered = true;
							this.skillEffectType = 1;
							break;
						}
						}
						break;
					}
					case 1: {
						switch (this.skillIndex) {
						case 0: {
							this.board.setKind(1);
							this.startEffect(0);
							break;
						}
						case 1: {
							this.board.setAmount(Math.max(0, this.board.amount - 20));
							this.startEffect(2);
							break;
						}
						case 3: {
							this.skillTriggered = true;
							this.skillEffectType = 2;
							break;
						}
						}
						break;
					}
					case 2: {
						switch (this.skillIndex) {
						case 0: {
							this.board.setKind(0);
							this.startEffect(0);
							break;
						}
						case 1: {
							this.board.setAmount(this.board.amount + 10);
							this.startEffect(2);
							break;
						}
						case 3: {
							this.skillTriggered = true;
							this.skillEffectType = 3;
							break;
						}
						}
						break;
					}
					case 3: {
						switch (this.skillIndex) {
						case 0: {
							this.board.setKind(2);
							this.startEffect(0);
							break;
						}
						case 1: {
							this.board.setAmount(this.board.amount + 20);
							this.startEffect(2);
							break;
						}
						case 3: {
							this.skillTriggered = true;
							this.skillEffectType = 4;
							break;
						}
						}
						break;
					}
					case 4: {
						switch (this.skillIndex) {
						case 0: {
							this.board.setKind(-1);
							this.startEffect(0);
							break;
						}
						case 1: {
							this.board.setAmount(this.board.amount / 2);
							this.startEffect(2);
							break;
						}
						case 3: {
							this.skillTriggered = true;
							this.skillEffectType = 5;
							break;
						}
						}
						break;
					}
					case 5: {
						switch (this.skillIndex) {
						case 0: {
							this.board.setColor((this.board.color + 1 > 14) ? 3 : (this.board.color + 1));
							this.startEffect(1);
							break;
						}
						case 1: {
							this.board.setAmount(0);
							this.startEffect(2);
							break;
						}
						case 3: {
							this.skillTriggered = true;
							this.skillEffectType = 6;
							break;
						}
						}
						break;
					}
					case 6: {
						switch (this.skillIndex) {
						case 0: {
							this.board.setColor((this.board.color - 1 < 3) ? 14 : (this.board.color - 1));
							this.startEffect(1);
							break;
						}
						case 1: {
							this.board.setAmount(this.board.amount << 1);
							this.startEffect(2);
							break;
						}
						case 3: {
							this.skillTriggered = true;
							this.skillEffectType = 7;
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
							this.board.setAmount(this.board.amount << 2);
							this.startEffect(2);
							break;
						}
						case 3: {
							this.skillTriggered = true;
							this.skillEffectType = 8;
							break;
						}
						}
						break;
					}
					}
					this.skillUsed = true;
				} else if (BoardScreen.dialogState == 3) {
					this.board.setKind(MessageBox.getSelected() - (Board.extraSlot ? 1 : 0));
					MessageBox.showMessage("使用成功。", 15);
					BoardScreen.dialogState = 0;
					this.startEffect(0);
				} else if (BoardScreen.dialogState == 200 || BoardScreen.dialogState == 201 || BoardScreen.dialogState == 203) {
					MessageBox.showMenu("", this.payOptions, "确定", "返回");
					BoardScreen.dialogState = 204;
				} else if (BoardScreen.dialogState == 202) {
					MessageBox.reset();
					BoardScreen.dialogState = 0;
					MainScreen.playBgm(MainScreen.curLoopSound);
				} else if (BoardScreen.dialogState == 204) {
					RankScreen.payMethod = MessageBox.payResult;
					if (RankScreen.payMethod == 0) {
						MessageBox.showYesNo("发送中，请稍后。", "", "");
						BoardScreen.dialogState = 206;
					} else if (RankScreen.payMethod == 1) {
						MessageBox.showYesNo("Q币支付：支付失败。", "", "返回");
						BoardScreen.dialogState = 205;
					}
					this.mainScreen.onPayCheck();
				}
			} else if (MessageBox.isCancelled()) {
				MessageBox.reset();
				if (BoardScreen.dialogState == 205 || BoardScreen.dialogState == 203 || BoardScreen.dialogState == 204) {
					this.mainScreen.closePayment();
				} else {
					BoardScreen.dialogState = 0;
				}
			}
			if (MessageBox.isActive()) {
				return;
			}
			switch (MainScreen.identity(GameCanvas.prevKey)) {
				case -7: {
					this.setState(11, true);
					if (this.state == 36) {
						this.skillUsed = false;
						return;
					}
					break;
				}
				case -6:
				case -5:
				case 53: {
					if (!this.skillBar[0].getSkills()[this.skillIndex].isUnlocked()) {
						BoardScreen.dialogState = 1;
						MessageBox.showYesNo("该技能尚未开启，是否到升级中心进行开启？", "是", "否");
						return;
					}
					if (this.skillIndex == 0 && this.state != 36) {
						MessageBox.showMessage("此技能只能在打牌前使用。", 15);
						return;
					}
					if (this.skillIndex == 1 && this.state == 36) {
						MessageBox.showMessage("此技能只能在打牌中使用。", 15);
						return;
					}
					if (this.skillUsed && this.skillIndex <= 1) {
						MessageBox.showMessage("每局限用一次，本局不能再使用此技能了。", 15);
						return;
					}
					if (this.score < this.skillBar[0].getSkills()[this.skillIndex].getCost()) {
						if (MainScreen.isActive) {
							MessageBox.showYesNo("元宝不足？一次性购买10000元宝。只需2元，需发送1条短信，2元/条（不含通信费），或支付2Q币。", "确定", "取消");
							BoardScreen.dialogState = 200;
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
					BoardScreen.dialogState = 2;
					MessageBox.showYesNo("是否使用此技能？", "是", "否");
					break;
				}
				case -2:
				case 56: {
					++this.skillIndex;
					if (this.skillIndex > length - 1) {
						this.skillIndex = 0;
					}
					this.pagerScroll = 0;
					this.mainScreen.titleX = 286;
					return;
				}
				case -1:
				case 50: {
					--this.skillIndex;
					if (this.skillIndex < 0) {
						this.skillIndex = length - 1;
					}
					this.pagerScroll = 0;
					this.mainScreen.titleX = 286;
					return;
				}
				default:
					break;
			}
		}
	}

    private void drawItems(Graphics graphics) {
        graphics.setClip(30, 50, 260, 140);
        graphics.setColor(16777215);
        graphics.fillRect(30, 50, 260, 140);
        int maxVisible = (140 - GameCanvas.lineSpacing * 2) / GameCanvas.lineSpacing;
        int itemCount = itemBag.length;

        // 绘制道具列表
        for (int i = 0; i < maxVisible; ++i) {
            graphics.setColor(itemIndex == (listTop + i) ? 16776960 : 0);
            graphics.drawString(itemBag[listTop + i].getName(), 95, 50 + i * GameCanvas.lineSpacing, 17);
            graphics.drawString(new StringBuffer().append("").append(itemBag[listTop + i].getCount()).toString(), 225, 50 + i * GameCanvas.lineSpacing, 17);
        }

        graphics.setColor(0);
        graphics.drawString(
            itemBag[itemIndex].getDescription(), 
            290 - itemScroll, 
            50 + (maxVisible + 1) * GameCanvas.lineSpacing, 
            20
        );

        itemScroll += 3;
        if (itemScroll > 260 + GameCanvas.font.stringWidth(itemBag[itemIndex].getDescription())) {
            itemScroll = 0;
        }

        graphics.setClip(0, 0, 320, 240);
        if (!MessageBox.isActive()) {
            switch (MainScreen.identity(GameCanvas.prevKey)) {
                case -7:
                    setState(backState, true);
                    return;

                case 50:
                case -1:
                    if (itemIndex > 0) {
                        --itemIndex;
                    }
                    if (itemIndex < listTop) {
                        --listTop;
                    }
                    itemScroll = 0;
                    return;

                case 56:
                case -2:
                    if (itemIndex < itemCount - 1) {
                        ++itemIndex;
                    }
                    if (itemIndex > listTop + maxVisible - 1) {
                        ++listTop;
                    }
                    itemScroll = 0;
                    return;

                case 53:
                case -5:
                case -6:
                    if (usedItem != -1) {
                        MessageBox.showMessage("不能再使用更多道具了！", 10);
                        return;
                    }
                    if (itemBag[itemIndex].getCount() <= 0) {
                        MessageBox.showMessage("数量不足！", 10);
                        return;
                    }
                    usedItem = itemBag[itemIndex].getId();
                    itemBag[itemIndex].consume(1);
                    MessageBox.showMessage("道具使用成功！", 10);
                    break;

                default:
                    break;
            }
        }
    }

	private void drawCards(Graphics graphics) {
		fillScreen(graphics, 0);
		graphics.drawImage(GameAssets.bgSheet.getImage(1), 0, 0, 20);
		this.drawScore(graphics);
		graphics.setColor(0);
		for (int i = 0; i < 6; ++i) {
			this.itemBag[this.page * 6 + i].draw(graphics, this.choiceRow[i], this.choiceColumn[i]);
			drawNumber(graphics, GameAssets.uiSheet.getImage(31), 8, this.itemBag[this.page * 6 + i].getCount(), this.choiceRow[i] + 20, this.choiceColumn[i] + 49 + ((i == 0) ? 4 : ((i == 2) ? 1 : ((i < 3) ? 0 : 4))), 17);
			if (this.itemIndex == i) {
				GameCanvas.drawSprite(GameAssets.uiSheet.getImage(21), this.choiceRow[i] + 23 - this.itemScroll / 3, this.choiceColumn[i] + 20, 20, 4);
			}
		}
		if (this.shownItem != this.page * 6 + this.itemIndex) {
			this.shownItem = this.page * 6 + this.itemIndex;
			this.pager.setText("|" + this.itemBag[this.page * 6 + this.itemIndex].getPrice() + "|元宝," + this.itemBag[this.page * 6 + this.itemIndex].getDescription());
			this.pager.wrapLines(120, 240);
		}
		fillTranslucent(0, 14, 320, GameCanvas.lineSpacing + 10, 16777215, 70);
		final StringBuffer sb3 = new StringBuffer().append(this.itemBag[this.page * 6 + this.itemIndex].getName());
		this.mainScreen.drawMarquee(graphics, sb3.append("：").append(this.itemBag[this.page * 6 + this.itemIndex].getPrice()).append("元宝,").append(this.itemBag[this.page * 6 + this.itemIndex].getDescription()).toString(), 0, 19, 320, 0);
		graphics.setClip(0, 0, 320, 240);
		this.textScroll++;
		if (this.textScroll >= 27 + GameCanvas.lineSpacing * this.pager.lineCount - GameCanvas.lineSpacing) {
			this.textScroll = 0;
		}
		this.itemScroll++;
		this.itemScroll %= 6;
	}

	private void drawShop(Graphics graphics) {
		this.drawCards(graphics);
		MainScreen.drawBottomLeft("确定");
		MainScreen.drawBottomRight("返回");
		drawPanel(graphics, 115, 85, 90, 70);
		for (int i = 0; i < GameAssets.actionLabels.length; ++i) {
			if (this.menuIndex == i) {
				graphics.setColor(9717008);
				graphics.fillRect(115 + 13, 98 + i * 22, 64, 22);
			}
			graphics.setColor(0);
			if (this.menuIndex == i) {
				graphics.setColor(16776960);
			}
			graphics.drawString(GameAssets.actionLabels[i], 160, 98 + i * 22 + (22 - GameCanvas.lineSpacing) / 2, 17);
		}
		if (!MessageBox.isActive()) {
			if (BoardScreen.dialogState == 10) {
				if (this.usedItem == 17) {
					this.specialItemUsed = true;
					this.skillTriggered = true;
					this.skillEffectType = 1;
					this.setState(13, true);
					this.usedItem = -1;
				} else {
					this.startRound();
				}
				BoardScreen.dialogState = 0;
				return;
			}
			if (MessageBox.isConfirmed()) {
				MessageBox.reset();
				if (BoardScreen.dialogState != 200 && BoardScreen.dialogState != 201 && BoardScreen.dialogState != 203) {
					if (BoardScreen.dialogState == 202) {
						MessageBox.reset();
						BoardScreen.dialogState = 0;
						MainScreen.playBgm(MainScreen.curLoopSound);
					} else if (BoardScreen.dialogState == 204) {
						RankScreen.payMethod = MessageBox.payResult;
						if (RankScreen.payMethod == 0) {
							MessageBox.showYesNo("发送中，请稍后。", "", "");
							BoardScreen.dialogState = 206;
						} else if (RankScreen.payMethod == 1) {
							MessageBox.showYesNo("Q币支付：支付失败。", "", "返回");
							BoardScreen.dialogState = 205;
						}
						this.mainScreen.onPayCheck();
					} else if (this.itemBag[this.page * 6 + this.itemIndex].getCount() <= 0) {
						this.setState(39, true);
					} else {
						this.itemBag[this.page * 6 + this.itemIndex].consume(1);
						this.usedItem = this.itemBag[this.page * 6 + this.itemIndex].getId();
						MessageBox.showMessage("使用成功！", 20);
						BoardScreen.dialogState = 10;
						if (MainScreen.isActive) {
							this.score -= GameModes.GAME_MODE_RATES[rateIndex];
							this.refreshScore();
							GameCanvas.saveRecord();
						}
					}
				} else {
					MessageBox.showMenu("", this.payOptions, "确定", "返回");
					BoardScreen.dialogState = 204;
				}
			} else if (MessageBox.isCancelled()) {
				MessageBox.reset();
				if (BoardScreen.dialogState != 205 && BoardScreen.dialogState != 203) {
					BoardScreen.dialogState = 0;
				} else {
					this.mainScreen.closePayment();
				}
			}
			if (MessageBox.isActive()) {
				return;
			}
			switch (MainScreen.identity(GameCanvas.prevKey)) {
				case -7: {
					this.setState(this.backState, true);
					return;
				}
				case -6:
				case -5:
				case 53: {
					switch (this.menuIndex) {
					case 0: {
						if (this.itemBag[this.page * 6 + this.itemIndex].getCount() <= 0) {
							MessageBox.showYesNo("数量不足，是否购买？", "是", "否");
							break;
						}
						if (this.mainScreen.gameMode == 1 && MainScreen.isActive && this.score < GameModes.GAME_MODE_RATES[rateIndex]) {
							MessageBox.showYesNo("元宝不足支付入场费,一次性购买10000元宝。只需2元，需发送1条短信，2元/条（不含通信费），或支付2Q币。", "确定", "取消");
							BoardScreen.dialogState = 200;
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
				case 50:
				case 56: {
					this.menuIndex = 1 - this.menuIndex;
					break;
				}
				default:
					break;
			}
		}
	}
}
