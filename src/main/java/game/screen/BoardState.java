package game.screen;

import app.audio.GameCanvas;

public final class BoardState extends GameBoard {

	private int[][] bits;
	private int prevK = -1;
	private static long seedMask = 9223125742492000255L;
	private int mode = 0;
	private int count = 0;
	private int offset = 0;
	private int[] scores = new int[6];
	private int[] savedBits = new int[5];
	private int[] savedWeights = new int[5];
	private int savedH = -1;
	private int savedI = -1;

	public BoardState() {
		this.lastPick = 3;
		this.pending = -1;
		this.lives = 0;
		this.bits = new int[5][5];
		this.gridC = new int[5][5];
		this.gridA = new int[4][33];
		this.gridB = new int[4][25];
		this.slotValues = new int[4];
		this.stepValues = new int[4];
		this.speed = 10;
		this.bonus = 25;
		this.combo = 8;
		this.limit = 40;
		this.startDelay = 416;
		this.level = 0;
		this.endDelay = 2;
	}

	public final void revealCard(int slot) {
		if (this.slotValues[slot] > 25) {
			return;
		}
		int pos;
		do {
			pos = GameCanvas.randomInt(0, 24);
		} while (this.gridA[slot][pos] != 0);
		this.gridA[slot][pos] = this.gridB[slot][pos];
		int value = this.gridA[slot][pos];
		int kind = this.gridA[slot][pos] & 7;
		addCard(slot, kind == 4 ? 61 : kind == 5 ? 62 : (kind << 4) + (value >> 8 & 0xf) - 1);
		this.stepValues[slot] = declareMask(slot);
	}

	// Each card takes two bits; a second copy of the same card sets the upper bit.
	private void addCard(int slot, int bit) {
		try {
			int shift = (bit & 0xf) << 1;
			if ((this.bits[slot][bit >> 4] >> shift & 1) > 0) {
				this.bits[slot][bit >> 4] |= (1 << shift + 1);
				return;
			}
			this.bits[slot][bit >> 4] |= (1 << shift);
		} catch (Exception e) {
		}
	}

	private void swapPlanes(int plane) {
		int savedBest = this.best;
		this.best = this.prevK;
		for (int row = 0; row < 5; row++) {
			if (this.best > -1) {
				int pair = this.bits[row][4] >> 18 & 3;
				this.bits[row][4] &= ~(3 << 10 + (this.best << 1));
				this.bits[row][4] &= ~0xc0000;
				this.bits[row][4] |= pair << 10 + (this.best << 1);
				if (GameBoard.locked) {
					int lowPair = this.bits[row][4] >> 8 & 3;
					this.bits[row][4] &= ~(3 << (this.best << 1));
					this.bits[row][4] &= ~0x300;
					this.bits[row][4] |= lowPair << (this.best << 1);
				}
			}
			this.bits[row][3] |= (this.bits[row][4] >> 20 & 0xf) << 26;
			for (int col = 0; col < 4; col++) {
				this.bits[row][col] |= (this.bits[row][4] >> 10 + (col << 1) & 3) << (this.lastPick - 2 << 1);
			}
			if (GameBoard.locked) {
				for (int col = 0; col < 4; col++) {
					this.bits[row][col] |= this.bits[row][4] >> (col << 1) & 3;
				}
			}
			this.bits[row][4] = 0;
		}
		this.best = savedBest;
		this.prevK = this.best;
		this.lastPick = plane;
		for (int row = 0; row < 5; row++) {
			this.bits[row][4] = 0;
			for (int col = 0; col < 4; col++) {
				this.bits[row][4] |= (this.bits[row][col] >> (this.lastPick - 2 << 1) & 3) << (col << 1) + 10;
				this.bits[row][col] &= ~(3 << (this.lastPick - 2 << 1));
			}
			if (this.best > -1) {
				int pair = this.bits[row][4] >> 10 + (this.best << 1) & 3;
				this.bits[row][4] &= ~(3 << 10 + (this.best << 1));
				this.bits[row][4] |= pair << 18;
			}
			if (GameBoard.locked) {
				for (int col = 0; col < 4; col++) {
					this.bits[row][4] |= (this.bits[row][col] & 3) << (col << 1);
					this.bits[row][col] &= ~3;
				}
				if (this.best > -1) {
					int pair = this.bits[row][4] >> (this.best << 1) & 3;
					this.bits[row][4] &= ~(3 << (this.best << 1));
					this.bits[row][4] |= pair << 8;
				}
			}
			this.bits[row][4] |= (this.bits[row][3] >> 26 & 0xf) << 20;
			this.bits[row][3] &= 0xc3ffffff;
		}
	}

	public final void deal() {
		this.best = -1;
		this.turns = -1;
		this.prevK = -1;
		this.lives = 0;
		for (int row = 0; row < this.bits.length; row++) {
			this.bits[row] = new int[5];
			for (int col = 0; col < this.bits[row].length; col++) {
				this.bits[row][col] = 0;
			}
		}
		for (int row = 0; row < this.gridC.length; row++) {
			this.gridC[row] = new int[5];
			for (int col = 0; col < this.gridC[row].length; col++) {
				this.gridC[row][col] = 0;
			}
		}
		this.phase = 0;
		for (int row = 0; row < this.gridA.length; row++) {
			this.gridA[row] = new int[33];
			for (int col = 0; col < this.gridA[row].length; col++) {
				this.gridA[row][col] = 0;
			}
		}
		for (int row = 0; row < this.gridB.length; row++) {
			this.gridB[row] = new int[33];
			for (int col = 0; col < this.gridB[row].length; col++) {
				this.gridB[row][col] = 0;
			}
		}
		for (int row = 0; row < this.slotValues.length; row++) {
			this.slotValues[row] = 0;
		}
		this.speed = 10;
		for (int row = 0; row < this.stepValues.length; row++) {
			this.stepValues[row] = 0;
		}
		int fillIdx = 0;
		int placed = 0;
		long[] masks = new long[2];
		masks[0] = BoardState.seedMask;
		masks[1] = BoardState.seedMask;
		int total = 0;
		if (this.mode != 0) {
			switch (this.mode) {
				case 1: {
					while (total < this.count) {
						int row = GameCanvas.randomInt(0, 3);
						int plane = GameCanvas.randomInt(0, 1);
						int bit = (row << 4) + this.offset - this.endDelay;
						if ((masks[plane] >> bit & 1L) != 0L) {
							masks[plane] &= ~(1L << bit);
							addCard(0, bit);
							++total;
						}
					}
					break;
				}
				case 2: {
					this.bits[0][3] |= 0x4000000;
					this.bits[0][3] |= 0x10000000;
					total = 2;
					masks[0] &= 0x9fffffffffffffffL;
					break;
				}
				case 3: {
					this.bits[0][3] |= 0x3c000000;
					total = 4;
					masks[0] &= 0x9fffffffffffffffL;
					masks[1] &= 0x9fffffffffffffffL;
					break;
				}
				case 4: {
					this.bits[0][3] |= 0x3c000000;
					masks[0] &= 0x9fffffffffffffffL;
					masks[1] &= 0x9fffffffffffffffL;
					total += 4;
					if (GameBoard.locked) {
						for (int col = 0; col < 4; ++col) {
							this.bits[0][col] |= 3;
							masks[0] &= ~(1L << 0 + (col << 4));
							masks[1] &= ~(1L << 0 + (col << 4));
						}
						total += 8;
					}
					for (int col = 0; col < 4; ++col) {
						this.bits[0][col] |= 3 << (this.lastPick - this.endDelay << 1);
						masks[0] &= ~(1L << this.lastPick - this.endDelay + (col << 4));
						masks[1] &= ~(1L << this.lastPick - this.endDelay + (col << 4));
					}
					total += 8;
					break;
				}
				case 5: {
					int[] cols = { 5, 10, 13 };
					for (int idx = 0; idx < 3; ++idx) {
						for (int row = 0; row < 4; ++row) {
							int bit = cols[idx] - this.endDelay + (row << 4);
							addCard(0, bit);
							addCard(0, bit);
							masks[0] &= ~(1L << bit);
							masks[1] &= ~(1L << bit);
							total += 2;
						}
					}
					break;
				}
				case 6: {
					this.bits[0][3] |= 0xc000000;
					masks[0] &= 0xdfffffffffffffffL;
					masks[1] &= 0xdfffffffffffffffL;
					total = 2;
					break;
				}
				default:
					break;
			}
		}
		while (placed < 25) {
			int bit = GameCanvas.randomInt(0, 63);
			int plane = GameCanvas.randomInt(0, 1);
			if ((masks[plane] >> bit & 1L) > 0L) {
				masks[plane] &= ~(1L << bit);
				if (fillIdx == 0 && placed < total) {
					++fillIdx;
				}
				addCard(fillIdx, bit);
				if (++fillIdx == 4) {
					fillIdx = 0;
					++placed;
				}
			}
		}
		// Cards left over form the bottom pile.
		for (int plane = 0; plane < masks.length; ++plane) {
			for (int bit = 0; bit < 63; ++bit) {
				if ((masks[plane] >> bit & 1L) > 0L) {
					addCard(4, bit);
				}
			}
		}
		this.best = -1;
		swapPlanes(this.lastPick);
		for (int plane = 0; plane < 4; ++plane) {
			select(plane);
		}
		for (int plane = 0; plane < 4; ++plane) {
			for (int col = 0; col < 25; ++col) {
				this.gridB[plane][col] = this.gridA[plane][col];
				this.gridA[plane][col] = 0;
			}
		}
		for (int plane = 0; plane < 4; ++plane) {
			for (int col = 0; col < 5; ++col) {
				this.bits[plane][col] = 0;
			}
		}
	}

	public final void select(int plane) {
		for (int col = 0; col < this.gridA[plane].length; ++col) {
			this.gridA[plane][col] = 0;
		}
		int idx = 0;
		for (int bit = 23; bit >= 0; --bit) {
			if ((this.bits[plane][4] >> bit & 1) > 0) {
				this.gridA[plane][idx] |= bit << 3;
				this.gridA[plane][idx] |= 0x1000;
				switch (bit) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
						this.gridA[plane][idx] |= bit >> 1;
						this.gridA[plane][idx] |= 0x100;
						break;
					case 8:
					case 9:
						if (this.best != -1) {
							this.gridA[plane][idx] |= this.best;
							this.gridA[plane][idx] |= 0x100;
						}
						break;
					case 10:
					case 11:
					case 12:
					case 13:
					case 14:
					case 15:
					case 16:
					case 17:
						this.gridA[plane][idx] |= bit - 10 >> 1;
						this.gridA[plane][idx] |= this.lastPick - 1 << 8;
						break;
					case 18:
					case 19:
						if (this.best != -1) {
							this.gridA[plane][idx] |= this.best;
							this.gridA[plane][idx] |= this.lastPick - 1 << 8;
						}
						break;
					case 20:
					case 21:
						this.gridA[plane][idx] |= 4;
						break;
					case 22:
					case 23:
						this.gridA[plane][idx] |= 5;
						break;
					default:
						break;
				}
				++idx;
			}
		}
		if (this.best != -1) {
			for (int bit = 25; bit >= 0; --bit) {
				if ((this.bits[plane][this.best] >> bit & 1) > 0) {
					this.gridA[plane][idx] |= this.best;
					this.gridA[plane][idx] |= bit << 3;
					this.gridA[plane][idx] |= (bit >> 1) + 1 << 8;
					++idx;
				}
			}
		}
		for (int suit = 0; suit < 4; ++suit) {
			if (suit != this.best) {
				for (int bit = 25; bit >= 0; --bit) {
					if ((this.bits[plane][suit] >> bit & 1) > 0) {
						this.gridA[plane][idx] |= suit;
						this.gridA[plane][idx] |= bit << 3;
						this.gridA[plane][idx] |= (bit >> 1) + 1 << 8;
						++idx;
					}
				}
			}
		}
	}

	public final int suitOf(final int x) {
		return x & 0x7;
	}

	public final int rankOf(final int x) {
		return x >> 8 & 0xF;
	}

	private static int countBits(int value, final int start, final int end) {
		int count = 0;
		for (int n = start; n < end; ++n) {
			if ((value >> n & 1) > 0) {
				++count;
			}
		}
		return count;
	}

	public final int declareMask(int best) {
		final int black = countBits(this.bits[best][3], 26, 28);
		final int red = countBits(this.bits[best][3], 28, 30);
		for (int i = 0; i < 4; ++i) {
			this.scores[i] = 10;
		}
		int shift = this.lastPick - 2 << 1;
		for (int suit = 0; suit < 4; ++suit) {
			int count = countBits(this.bits[best][suit], shift, shift + 2);
			this.scores[suit] += count == 2 ? suit + 2 : count;
		}
		if (GameBoard.debug) {
			this.scores[5] = 10;
			this.scores[4] = 10;
			this.scores[4] += black == 2 ? 6 : 0;
			this.scores[5] += red == 2 ? 7 : 0;
		}
		int step = 0;
		for (int suit = 0; suit < 4; ++suit) {
			if (this.scores[suit] > this.speed) {
				step |= 1 << suit;
			}
		}
		if (this.scores[4] > this.speed || this.scores[5] > this.speed) {
			step |= 16;
		}
		if (this.turns == best) {
			if (this.best > -1 && (step >> this.best & 1) > 0 && this.speed < 12) {
				step = 1 << this.best;
			} else {
				step = 0;
			}
		}
		return step;
	}

	private int suitCount(final int plane, final int suit) {
		return countBits(this.bits[plane][suit], 0, 26);
	}

	public final boolean tryDeclare(int plane) {
		if (this.stepValues[plane] == 0) {
			return false;
		}
		int bestScore = 0;
		int bestSuit = -1;
		for (int suit = 0; suit < 4; ++suit) {
			if ((this.stepValues[plane] >> suit & 1) > 0 && suitCount(plane, suit) > bestScore) {
				bestScore = suitCount(plane, suit);
				bestSuit = suit;
			}
		}
		int threshold = 5;
		if (this.pending == -1) {
			threshold = 0;
		} else if ((this.pending & 0x1) == (plane & 0x1)) {
			threshold = 0;
		}
		if (bestScore > threshold && bestSuit > -1) {
			if (this.turns == plane && this.best > -1 && this.best == bestSuit) {
				this.speed = 12 + this.best;
				return true;
			}
			if ((this.bits[plane][bestSuit] >> (this.lastPick - 2 << 1) & 0x3) == 3) {
				this.speed = bestSuit + 12;
			} else {
				this.speed = 11;
			}
			this.best = bestSuit;
			this.turns = plane;
			return true;
		}
		if (GameBoard.debug && (this.stepValues[plane] >> 4 & 0x1) > 0) {
			int total = 0;
			for (int suit = 0; suit < 4; ++suit) {
				total += countBits(this.bits[plane][suit], this.lastPick - 2 << 1, (this.lastPick - 2 << 1) + 2);
			}
			total += countBits(this.bits[plane][3], 26, 30);
			if (GameBoard.locked && this.lastPick != 2) {
				for (int suit = 0; suit < 4; ++suit) {
					total += countBits(this.bits[plane][suit], 0, 2);
				}
			}
			if (total > 15) {
				if ((this.bits[plane][3] >> 26 & 0x3) == 3) {
					this.speed = 16;
				} else if ((this.bits[plane][3] >> 28 & 0x3) == 3) {
					this.speed = 17;
				}
				this.best = -1;
				this.turns = plane;
				return true;
			}
		}
		return false;
	}

	public final void chooseDeclare(int step) {
		int best = -1;
		switch (step) {
			case 0:
				best = -1;
				break;
			case 1:
				best = 0;
				break;
			case 2:
				best = 1;
				break;
			case 3:
				best = 2;
				break;
			case 4:
				best = 3;
				break;
			default:
				break;
		}
		if (this.turns == 0 && this.best > -1 && this.best == best) {
			this.speed = best + 12;
			this.turns = 0;
			return;
		}
		this.turns = 0;
		if (GameBoard.debug && best == -1) {
			if (countBits(this.bits[0][3], 26, 28) == 2) {
				this.speed = 16;
				this.best = -1;
			}
			if (countBits(this.bits[0][3], 28, 30) == 2) {
				this.speed = 17;
				this.best = -1;
			}
			return;
		}
		this.best = best;
		if (this.speed <= 10) {
			this.speed = 11;
			return;
		}
		this.speed = best + 12;
	}

	public final int countCards(int plane) {
		int total = 0;
		for (int row = 0; row < 5; ++row) {
			total += countBits(this.bits[plane][row], 0, 32);
		}
		return total;
	}

	public final void takeBottom() {
		swapPlanes(this.lastPick);
		int owner = this.pending;
		for (int row = 0; row < 5; ++row) {
			for (int bit = 0; bit < 32; ++bit) {
				if ((this.bits[4][row] >> bit & 1) > 0) {
					if ((this.bits[owner][row] >> bit & 1) > 0) {
						this.bits[owner][row] |= 1 << bit + 1;
					} else {
						this.bits[owner][row] |= 1 << bit;
					}
				}
			}
		}
		if (owner == 0) {
			select(0);
			this.slotValues[0] = 33;
			return;
		}
		// The computer puts back eight cards, non-trump suits first.
		int[] order = new int[5];
		if (this.best != -1) {
			order[3] = this.best;
		}
		order[4] = 4;
		int pos = 0;
		for (int col = 0; col < 4; ++col) {
			if (col != this.best) {
				order[pos] = col;
				++pos;
			}
		}
		int taken = 0;
		for (int idx = 0; idx < 4; ++idx) {
			int suit = order[idx];
			if (this.bits[this.pending][suit] != 0) {
				boolean anyRank = GameCanvas.randomInt(1, 10) < 5;
				for (int rank = 0; rank < 12; ++rank) {
					if (anyRank || rank != 3 && rank != 8 && rank != 11) {
						int pair = this.bits[this.pending][suit] >> (rank << 1) & 0x3;
						if (pair == 1) {
							this.gridC[this.pending][suit] |= 1 << (rank << 1);
							if (++taken == 8) {
								this.bits[this.pending][suit] -= this.gridC[this.pending][suit];
								return;
							}
						}
						if (pair == 2) {
							this.gridC[this.pending][suit] |= 1 << (rank << 1) + 1;
							if (++taken == 8) {
								this.bits[this.pending][suit] -= this.gridC[this.pending][suit];
								return;
							}
						}
					}
				}
				this.bits[this.pending][suit] -= this.gridC[this.pending][suit];
			}
		}
		for (int idx = 0; idx < 4; ++idx) {
			int suit = order[idx];
			if (this.bits[this.pending][suit] != 0) {
				for (int bit = 0; bit < 26; ++bit) {
					if ((this.bits[this.pending][suit] >> bit & 1) > 0) {
						this.gridC[this.pending][suit] |= 1 << bit;
						if (++taken == 8) {
							this.bits[this.pending][suit] &= ~this.gridC[this.pending][suit];
							return;
						}
					}
				}
				this.bits[this.pending][suit] &= ~this.gridC[this.pending][suit];
			}
		}
		if (this.bits[this.pending][4] != 0) {
			for (int bit = 0; bit < 26; ++bit) {
				if ((this.bits[this.pending][4] >> bit & 1) > 0) {
					this.gridC[this.pending][4] |= 1 << bit;
					if (++taken == 8) {
						this.bits[this.pending][4] -= this.gridC[this.pending][4];
						return;
					}
				}
			}
		}
	}

	public final void returnBottom() {
		for (int col = 0; col < 5; ++col) {
			this.bits[4][col] = this.gridC[this.pending][col];
		}
		clearPlayed(this.pending);
	}

	public final void clearPlayed(final int plane) {
		for (int col = 0; col < 5; ++col) {
			this.gridC[plane][col] = 0;
		}
	}

	public final void collectMarked() {
		clearPlayed(0);
		for (int idx = 0; idx < 33; ++idx) {
			if (this.gridA[0][idx] < 0) {
				if ((this.gridA[0][idx] & 0x1000) > 0) {
					this.gridC[0][4] |= 1 << (this.gridA[0][idx] >> 3 & 0x1F);
				} else {
					this.gridC[0][this.gridA[0][idx] & 0x3] |= 1 << (this.gridA[0][idx] >> 3 & 0x1F);
				}
			}
		}
	}

	public final int mark(final int x) {
		return x | 0x80000000;
	}

	public final int unmark(final int x) {
		return x & 0x7FFFFFFF;
	}

	public final void compactHand() {
		for (int idx = 0; idx < this.slotValues[0]; ++idx) {
			if (this.gridA[0][idx] == 0) {
				for (int j = idx + 1; j < this.slotValues[0]; ++j) {
					if (this.gridA[0][j] != 0) {
						this.gridA[0][idx] = this.gridA[0][j];
						this.gridA[0][j] = 0;
						break;
					}
					if (j == this.slotValues[0] - 1) {
						return;
					}
				}
			}
		}
	}

	public final boolean canPlay(int plane) {
		int rel = (4 - plane) % 4;
		int leadType = 0;
		if (rel != 0) {
			leadType = classify(0);
		}
		if (rel == 0) {
			this.cursor = -1;
			for (int suit = 0; suit < 4; ++suit) {
				if (suit != this.best && this.gridC[0][suit] != 0) {
					this.cursor = suit;
					break;
				}
			}
			if (this.best != -1 && this.gridC[0][this.best] != 0) {
				this.cursor = 4;
			}
			if (this.gridC[0][4] != 0) {
				this.cursor = 4;
			}
			if (this.cursor == -1) {
				return false;
			}
			this.phase = countPlayed(0);
			int type = classify(0);
			if (type != -1) {
				if (type == 2 || type == 3) {
					int suit = -1;
					for (int col = 0; col < 4; ++col) {
						if (col != this.best && this.gridC[0][col] != 0) {
							suit = col;
							break;
						}
					}
					if (suit == -1) {
						suit = 4;
					}
					// A combined lead fails when another player can beat part of it.
					boolean beaten = true;
					check: {
						if (suit != 4) {
							int remaining = this.gridC[0][suit];
							int runLen = longestRun(remaining);
							int run = findRun(remaining, runLen);
							while (runLen > 0 && run > 0) {
								for (int other = 0; other < 4; ++other) {
									if (other != 0 && longestRun(this.bits[other][suit]) >= runLen && findRun(this.bits[other][suit], runLen) > run) {
										break check;
									}
								}
								remaining -= run;
								if ((runLen = longestRun(remaining)) > 0) {
									run = findRun(remaining, runLen);
								}
							}
							if (remaining == 0) {
								beaten = false;
								break check;
							}
							int lowest = 0;
							for (int bit = 0; bit < 26; ++bit) {
								if ((remaining >> bit & 1) > 0) {
									lowest = bit;
									break;
								}
							}
							for (int other = 1; other < 4; ++other) {
								for (int bit = 25; bit >= 0; --bit) {
									if ((this.bits[other][suit] >> bit & 1) > 0 && bit >> 1 > lowest >> 1) {
										break check;
									}
								}
							}
							beaten = false;
						}
					}
					if (beaten) {
						return false;
					}
				}
				if (type != 12 && type != 13) {
					return true;
				}
				return false;
			}
			return false;
		}
		if (this.phase != countPlayed(0)) {
			return false;
		}
		if (this.cursor == 4) {
			if (this.best == -1) {
				if (this.bits[0][4] - this.gridC[0][4] == 0) {
					return true;
				}
			} else if (this.bits[0][this.best] - this.gridC[0][this.best] == 0 && this.bits[0][4] - this.gridC[0][4] == 0) {
				return true;
			}
			if (leadType < 11) {
				return false;
			}
			int type = classify(rel);
			if (type == 11) {
				return true;
			}
			if (type == 14) {
				if (leadType == 14) {
					return true;
				}
				this.bits[0][4] -= this.gridC[0][4];
				if (this.best != -1) {
					this.bits[0][this.best] -= this.gridC[0][this.best];
				}
				int runLen = longestTrumpRun(0, true);
				this.bits[0][4] += this.gridC[0][4];
				if (this.best != -1) {
					this.bits[0][this.best] += this.gridC[0][this.best];
				}
				if (countPairs(this.bits[0][4]) + countPairs(this.best == -1 ? 0 : this.bits[0][this.best]) == countPairs(this.gridC[0][4]) + countPairs(this.best == -1 ? 0 : this.gridC[0][this.best])) {
					return true;
				}
				int pairs = countPairs(this.gridC[0][4]);
				if (this.best != -1) {
					pairs += countPairs(this.gridC[0][this.best]);
				}
				if (pairs << 1 < this.phase) {
					return false;
				}
				return true;
			}
			return true;
		}
		if (this.bits[0][this.cursor] - this.gridC[0][this.cursor] == 0) {
			return true;
		}
		if (leadType >= 0 && leadType <= 4) {
			int type = classify(rel);
			if (type == 1 || type == 2) {
				return true;
			}
			if (type == 3) {
				if (leadType == 4) {
					return true;
				}
				if (leadType < 3 && longestRun(this.bits[0][this.cursor] - this.gridC[0][this.cursor]) > 0) {
					return false;
				}
				if (leadType == 3) {
					if (countPairs(this.gridC[rel][this.cursor]) <= countPairs(this.gridC[0][this.cursor])) {
						return true;
					}
					if (countPairs(this.bits[0][this.cursor] - this.gridC[0][this.cursor]) > 0) {
						return false;
					}
				}
				return true;
			}
			if (type == 4) {
				if (leadType == 4) {
					return true;
				}
				if (longestRun(this.bits[0][this.cursor]) > 0 && leadType < 3) {
					return false;
				}
				int rest = this.bits[0][this.cursor] - this.gridC[0][this.cursor];
				if (countPairs(this.bits[0][this.cursor]) == countPairs(this.gridC[0][this.cursor])) {
					return true;
				}
				if (countPairs(this.gridC[0][this.cursor]) << 1 < this.phase) {
					return false;
				}
				return true;
			}
			return true;
		}
		return false;
	}

	// 1-4: plays in the led suit, 11-14: trump plays, -1: invalid.
	private int classify(int plane) {
		if (countPlayed(plane) == 0) {
			return -1;
		}
		if (countPlayed(plane) != this.phase) {
			return -1;
		}
		boolean sameSuit = true;
		for (int col = 0; col < 4; ++col) {
			if (col != this.best && col != this.cursor && this.gridC[plane][col] != 0) {
				sameSuit = false;
				break;
			}
		}
		if (!sameSuit) {
			return -1;
		}
		if (this.cursor != 4) {
			boolean trumpPlayed;
			if (this.best != -1) {
				if (this.gridC[plane][this.best] != 0 || this.gridC[plane][4] != 0) {
					trumpPlayed = true;
				} else {
					trumpPlayed = false;
				}
			} else if (this.gridC[plane][4] != 0) {
				trumpPlayed = true;
			} else {
				trumpPlayed = false;
			}
			if (trumpPlayed && this.gridC[plane][this.cursor] != 0) {
				return -1;
			}
		}
		if (this.cursor != 4) {
			if (this.gridC[plane][this.cursor] != 0) {
				if (countPlayed(plane) == 1) {
					return 1;
				}
				int runLen;
				if ((runLen = longestRun(this.gridC[plane][this.cursor])) == -1) {
					return 2;
				}
				if (this.gridC[plane][this.cursor] - findRun(this.gridC[plane][this.cursor], runLen) == 0) {
					return 4;
				}
				return 3;
			}
			if (countPlayed(plane) == 1) {
				return 11;
			}
			return classifyTrump(plane);
		}
		if (countPlayed(plane) == 1) {
			return 11;
		}
		return classifyTrump(plane);
	}

	private int classifyTrump(int plane) {
		int runLen;
		if ((runLen = longestTrumpRun(plane, false)) == -1) {
			return 12;
		}
		long played;
		if (this.best != -1) {
			played = (long) this.gridC[plane][4] << 32 | this.gridC[plane][this.best];
		} else {
			played = (long) this.gridC[plane][4] << 32;
		}
		if (played - findTrumpRun(plane, runLen, packTrump(plane, false), false) == 0L) {
			return 14;
		}
		return 13;
	}

	private int longestTrumpRun(final int plane, final boolean inHand) {
		final long packed = packTrump(plane, inHand);
		for (int len = 12; len >= 1; --len) {
			if (findTrumpRun(plane, len, packed, inHand) > 0L) {
				return len;
			}
		}
		return -1;
	}

	// Finds the highest run of len consecutive pairs in one suit.
	private int findRun(final int cards, final int len) {
		if (len == 1) {
			for (int rank = 12; rank >= 0; --rank) {
				if ((cards >> (rank << 1) & 3) == 3) {
					return 3 << (rank << 1);
				}
			}
			return -1;
		}
		int pattern = 0;
		int high = cards >> (this.lastPick - 1 << 1) << (this.lastPick - 2 << 1);
		int packed = high | cards - (high << 2);
		for (int i = 0; i < len; ++i) {
			pattern = pattern << 2 | 3;
		}
		int mask = pattern << 24 - (len << 1);
		int window = mask;
		boolean found = false;
		for (int shift = 0; shift <= 24 - (len << 1); shift += 2) {
			if (((window = mask >> shift) & packed) == window) {
				found = true;
				break;
			}
		}
		if (found) {
			int low = window >> (this.lastPick - 2 << 1) << (this.lastPick - 1 << 1);
			return low | window - (low >> 2);
		}
		return -1;
	}

	private int longestRun(final int value) {
		for (int len = 12; len >= 1; --len) {
			if (findRun(value, len) > 0) {
				return len;
			}
		}
		return -1;
	}

	// Packs all trump cards into one ordered bit row for run detection.
	private long packTrump(final int plane, final boolean inHand) {
		int trumpSuit = 0;
		int jokers;
		if (inHand) {
			jokers = this.bits[plane][4];
			if (this.best != -1) {
				trumpSuit = this.bits[plane][this.best];
			}
		} else {
			jokers = this.gridC[plane][4];
			if (this.best != -1) {
				trumpSuit = this.gridC[plane][this.best];
			}
		}
		int packedSuit = 0;
		if (this.best != -1) {
			int high = trumpSuit >> (this.lastPick - 1 << 1) << (this.lastPick - 2 << 1);
			packedSuit = high | trumpSuit - (high << 2);
		}
		int packedTop;
		if (GameBoard.locked) {
			if (this.best != -1) {
				packedTop = jokers >> 18 << 6 | (jokers >> 8 & 3) << 2;
			} else {
				packedTop = jokers >> 20 << 4;
			}
			int lowPair = -1;
			for (int i = 0; i < 4; ++i) {
				if ((jokers >> (i << 1) & 3) == 3) {
					lowPair = i;
					break;
				}
			}
			if (lowPair != -1) {
				packedTop |= 3;
			}
			int highPair = -1;
			for (int i = 0; i < 4; ++i) {
				if ((jokers >> (i << 1) + 10 & 3) == 3) {
					highPair = i;
					break;
				}
			}
			if (highPair != -1) {
				packedTop |= 3 << (this.best == -1 ? 2 : 4);
			}
		} else {
			if (this.best != -1) {
				packedTop = jokers >> 18 << 2;
			} else {
				packedTop = jokers >> 20 << 2;
			}
			int highPair = -1;
			for (int i = 0; i < 4; ++i) {
				if ((jokers >> (i << 1) + 10 & 3) == 3) {
					highPair = i;
					break;
				}
			}
			if (highPair != -1) {
				packedTop |= 3;
			}
		}
		return (long) packedTop << 24 | packedSuit;
	}

	// Returns the run as joker bits in the upper and trump suit bits in the lower half.
	private long findTrumpRun(final int plane, int len, final long packed, final boolean inHand) {
		int jokers;
		if (inHand) {
			jokers = this.bits[plane][4];
		} else {
			jokers = this.gridC[plane][4];
		}
		int lowPair = -1;
		for (int i = 0; i < 4; ++i) {
			if ((jokers >> (i << 1) & 3) == 3) {
				lowPair = i;
				break;
			}
		}
		int highPair = -1;
		for (int i = 0; i < 4; ++i) {
			if ((jokers >> (i << 1) + 10 & 3) == 3) {
				highPair = i;
				break;
			}
		}
		long pattern = 0L;
		for (int i = 0; i < len; ++i) {
			pattern = pattern << 2 | 3L;
		}
		long mask = pattern << 36 - (len << 1);
		long window = mask;
		boolean found = false;
		for (int shift = 0; shift <= 36 - (len << 1); shift += 2) {
			if (((window = mask >> shift) & packed) == window) {
				found = true;
				break;
			}
		}
		if (found) {
			if (GameBoard.locked) {
				long top = window >> 24 << 32;
				long rest = window - (top >> 8);
				long high = rest >> (this.lastPick - 2 << 1) << (this.lastPick - 1 << 1);
				long suitBits = high | rest - (high >> 2);
				long jokerBits;
				if (this.best == -1) {
					jokerBits = top >> 36 << 52;
				} else {
					jokerBits = top >> 40 << 52 | (top >> 34 & 3L) << 40 | (top >> 38 & 3L) << 50;
				}
				if (lowPair != -1 && (window >> 24 & 3L) == 3L) {
					jokerBits |= 3L << (lowPair << 1) << 32;
				}
				if (highPair != -1) {
					if (this.best == -1 && (window >> 26 & 3L) == 3L) {
						jokerBits |= 3L << (highPair << 1) + 10 << 32;
					}
					if (this.best != -1 && (window >> 28 & 3L) == 3L) {
						jokerBits |= 3L << (highPair << 1) + 10 << 32;
					}
				}
				return jokerBits | suitBits;
			}
			long top = window >> 24 << 32;
			long rest = window - (top >> 8);
			long high = rest >> (this.lastPick - 2 << 1) << (this.lastPick - 1 << 1);
			long suitBits = high | rest - (high >> 2);
			long jokerBits;
			if (this.best == -1) {
				jokerBits = top >> 34 << 52;
			} else {
				jokerBits = top >> 36 << 52 | (top >> 34 & 3L) << 50;
			}
			if (highPair != -1 && (window >> 24 & 3L) == 3L) {
				jokerBits |= 3L << (highPair << 1) + 10 << 32;
			}
			return jokerBits | suitBits;
		}
		return -1L;
	}

	public final int countPlayed(final int plane) {
		int count = 0;
		for (int row = 0; row < 5; ++row) {
			if (this.gridC[plane][row] != 0) {
				for (int bit = 0; bit < 32; ++bit) {
					if ((this.gridC[plane][row] >> bit & 1) > 0) {
						++count;
					}
				}
			}
		}
		return count;
	}

	private static int countPairs(int x) {
		int pairs = 0;
		for (int rank = 0; rank < 13; ++rank) {
			if ((x >> (rank << 1) & 3) == 3) {
				++pairs;
			}
		}
		return pairs;
	}

	public final void autoPlay(int plane, int order) {
		play: switch (order) {
			case 0: {
				// Leading: aces first, then the longest pair run, then a trump run, then a single card.
				boolean played = false;
				lead: {
					for (int suit = 0; suit < 4; ++suit) {
						if (suit != this.best && this.bits[plane][suit] != 0) {
							if ((this.bits[plane][suit] >> 24 & 3) == 3) {
								this.gridC[plane][suit] = 50331648;
								this.bits[plane][suit] -= this.gridC[plane][suit];
								this.cursor = suit;
								this.phase = 2;
								played = true;
								break lead;
							}
							if ((this.bits[plane][suit] >> 24 & 1) != 0) {
								this.gridC[plane][suit] = 16777216;
								this.bits[plane][suit] -= this.gridC[plane][suit];
								this.cursor = suit;
								this.phase = 1;
								played = true;
								break lead;
							}
							if ((this.bits[plane][suit] >> 25 & 1) != 0) {
								this.gridC[plane][suit] = 33554432;
								this.bits[plane][suit] -= this.gridC[plane][suit];
								this.cursor = suit;
								this.phase = 1;
								played = true;
								break lead;
							}
						}
					}
					for (int suit = 0; suit < 4; ++suit) {
						int runLen;
						if (this.best != suit && this.bits[plane][suit] != 0 && (runLen = longestRun(this.bits[plane][suit])) != -1) {
							int run = findRun(this.bits[plane][suit], runLen);
							this.gridC[plane][suit] = run;
							this.bits[plane][suit] -= run;
							this.cursor = suit;
							this.phase = runLen * 2;
							played = true;
							break lead;
						}
					}
				}
				if (played) {
					return;
				}
				boolean trumpPlayed;
				long run;
				if (this.slotValues[plane] == 2 && (run = findTrumpRun(plane, 1, packTrump(plane, true), true)) != -1L) {
					this.gridC[plane][4] |= (int) (run >> 32);
					this.bits[plane][4] -= (int) (run >> 32);
					if (this.best != -1) {
						this.gridC[plane][this.best] |= (int) run;
						this.bits[plane][this.best] -= (int) run;
					}
					trumpPlayed = true;
				} else if (this.slotValues[plane] == 3 && (run = findTrumpRun(plane, 1, packTrump(plane, true), true)) != -1L) {
					this.gridC[plane][4] = this.bits[plane][4] - (int) (run >> 32);
					this.bits[plane][4] = (int) (run >> 32);
					if (this.best != -1) {
						this.gridC[plane][this.best] = this.bits[plane][this.best] - (int) run;
						this.bits[plane][this.best] = (int) run;
					}
					trumpPlayed = countPlayed(plane) > 0;
				} else {
					trumpPlayed = false;
				}
				if (trumpPlayed) {
					this.cursor = 4;
					return;
				}
				for (int suit = 0; suit < 4; ++suit) {
					if (this.bits[plane][suit] != 0 && suit != this.best) {
						for (int bit = 0; bit < 26; ++bit) {
							if ((this.bits[plane][suit] >> bit & 1) > 0) {
								this.gridC[plane][suit] |= 1 << bit;
								this.bits[plane][suit] &= ~(1 << bit);
								this.cursor = suit;
								this.phase = 1;
								break play;
							}
						}
					}
				}
				if (this.best != -1) {
					for (int bit = 0; bit < 26; ++bit) {
						if ((this.bits[plane][this.best] >> bit & 1) > 0) {
							this.gridC[plane][this.best] |= 1 << bit;
							this.bits[plane][this.best] &= ~(1 << bit);
							this.cursor = 4;
							this.phase = 1;
							break play;
						}
					}
				}
				for (int bit = 0; bit < 26; ++bit) {
					if ((this.bits[plane][4] >> bit & 1) > 0) {
						this.gridC[plane][4] |= 1 << bit;
						this.bits[plane][4] &= ~(1 << bit);
						this.cursor = 4;
						this.phase = 1;
						break play;
					}
				}
				return;
			}
			case 1:
			case 2:
			case 3: {
				if (this.cursor != 4) {
					if (this.phase == 1) {
						int top = bestPlayed(plane, order);
						int winner = top & 3;
						int rank = top >> 2;
						boolean done;
						decide: {
							if ((winner + 2) % 4 == plane) {
								// The partner is winning: give a point card if possible.
								boolean fed = false;
								feed: {
									if (this.bits[plane][this.cursor] != 0) {
										for (int step = 0; step < 3; ++step) {
											int bit;
											if (step == 0) {
												bit = 22;
											} else if (step == 1) {
												bit = 16;
											} else {
												bit = 6;
											}
											int pair = this.bits[plane][this.cursor] >> bit & 3;
											if ((pair & 1) == 1) {
												this.gridC[plane][this.cursor] = 1 << bit;
												this.bits[plane][this.cursor] -= this.gridC[plane][this.cursor];
												fed = true;
												break feed;
											}
											if (pair >> 1 == 1) {
												this.gridC[plane][this.cursor] = 1 << bit + 1;
												this.bits[plane][this.cursor] -= this.gridC[plane][this.cursor];
												fed = true;
												break feed;
											}
										}
									} else {
										for (int suit = 0; suit < 4; ++suit) {
											if (suit != this.best && this.bits[plane][suit] != 0) {
												for (int step = 0; step < 3; ++step) {
													int bit = 0;
													switch (step) {
														case 0:
															bit = 22;
															break;
														case 1:
															bit = 16;
															break;
														case 2:
															bit = 6;
															break;
														default:
															break;
													}
													int pair = this.bits[plane][suit] >> bit & 3;
													if ((pair & 1) == 1) {
														this.gridC[plane][suit] = 1 << bit;
														this.bits[plane][suit] -= this.gridC[plane][suit];
														fed = true;
														break feed;
													}
													if (pair >> 1 == 1) {
														this.gridC[plane][suit] = 1 << bit + 1;
														this.bits[plane][suit] -= this.gridC[plane][suit];
														fed = true;
														break feed;
													}
												}
											}
										}
										fed = false;
									}
								}
								if (fed) {
									done = true;
									break decide;
								}
							}
							if (rank > 13 && this.bits[plane][this.cursor] != 0) {
								discardSuit(1, plane, winner);
								done = true;
							} else if (rank > 13 && this.bits[plane][this.cursor] == 0) {
								done = playHigher(rank, plane);
							} else if (rank <= 13 && this.bits[plane][this.cursor] == 0) {
								if (this.best != -1 && this.bits[plane][this.best] != 0) {
									discardTrump(1, plane, winner);
									done = true;
								} else if (this.bits[plane][4] != 0) {
									discardTrump(1, plane, winner);
									done = true;
								} else {
									done = false;
								}
							} else {
								done = rank <= 13 && this.bits[plane][this.cursor] != 0 ? playHigher(rank, plane) : false;
							}
						}
						if (done) {
							return;
						}
					}
					int leader = trickWinner((plane + 4 - order) % 4);
					if (this.bits[plane][this.cursor] == 0) {
						discardAny(plane, this.phase, leader);
						break play;
					}
					int count;
					if ((count = suitCount(plane, this.cursor)) <= this.phase) {
						this.gridC[plane][this.cursor] = this.bits[plane][this.cursor];
						this.bits[plane][this.cursor] = 0;
						discardAny(plane, this.phase - count, leader);
						break play;
					}
					int lead = (plane - order + 4) % 4;
					switch (classify(lead)) {
						case 1:
						case 2:
							discardSuit(this.phase, plane, leader);
							break play;
						case 3:
						case 4: {
							int total = this.phase;
							int runLen = longestRun(this.gridC[lead][this.cursor]);
							int used = 0;
							for (int len = runLen; len >= 1; --len) {
								int run;
								if ((run = findRun(this.bits[plane][this.cursor], len)) != -1 && used + (len << 1) <= runLen << 1) {
									this.gridC[plane][this.cursor] |= run;
									this.bits[plane][this.cursor] -= run;
									if ((used += len << 1) >= runLen << 1) {
										break;
									}
									++len;
								}
							}
							discardSuit(total - used, plane, leader);
							break;
						}
						default:
							break;
					}
					return;
				}
				if (this.phase == 1) {
					int top = bestPlayed(plane, order);
					int winner = top & 3;
					int rank = top >> 2;
					boolean done;
					switch (order) {
						case 1:
							if (hasPointCards((plane + 2) % 4)) {
								if (rank < 26) {
									rank = 26;
								}
								done = playHigher(rank, plane);
								break;
							}
							done = (this.bits[(plane + 2) % 4][4] & 0x3f00) > 0 ? playPointCard(plane) : false;
							break;
						case 2:
							if ((winner & 1) == (plane & 1)) {
								done = rank <= 25 ? playHigher(25, plane) : false;
								break;
							}
							if (!pointsPlayed(plane, 2) && !hasPointCards((plane + 1) % 4)) {
								done = false;
								break;
							}
							if (hasPointCards((plane + 1) % 4)) {
								if (rank < 25) {
									rank = 25;
								}
								done = playHigher(rank, plane);
								break;
							}
							done = false;
							break;
						case 3:
							done = (winner & 1) == (plane & 1) ? playPointCard(plane) : pointsPlayed(plane, order) ? playHigher(rank, plane) : false;
							break;
						default:
							done = false;
							break;
					}
					if (done) {
						break play;
					}
				}
				int leader = trickWinner((plane - order + 4) % 4);
				if (this.best == -1) {
					if (this.bits[plane][4] == 0) {
						discardAny(plane, this.phase, leader);
						return;
					}
					int count;
					if ((count = suitCount(plane, 4)) <= this.phase) {
						this.gridC[plane][4] = this.bits[plane][4];
						this.bits[plane][4] = 0;
						discardAny(plane, this.phase - count, leader);
						return;
					}
				} else {
					if (this.bits[plane][4] == 0 && this.bits[plane][this.best] == 0) {
						discardAny(plane, this.phase, leader);
						return;
					}
					int count;
					if ((count = suitCount(plane, 4) + suitCount(plane, this.best)) <= this.phase) {
						this.gridC[plane][4] = this.bits[plane][4];
						this.bits[plane][4] = 0;
						this.gridC[plane][this.best] = this.bits[plane][this.best];
						this.bits[plane][this.best] = 0;
						discardAny(plane, this.phase - count, leader);
						return;
					}
				}
				int lead = (plane - order + 4) % 4;
				switch (classify(lead)) {
					case 11:
					case 12:
						discardTrump(this.phase, plane, leader);
						return;
					case 13:
					case 14: {
						int total = this.phase;
						int runLen = longestTrumpRun(lead, false);
						int used = 0;
						long packed = packTrump(plane, true);
						for (int len = runLen; len >= 1; --len) {
							long run;
							if ((run = findTrumpRun(plane, len, packed, true)) != -1L && used + (len << 1) <= runLen << 1) {
								this.gridC[plane][4] |= (int) (run >> 32);
								this.bits[plane][4] -= (int) (run >> 32);
								if (this.best != -1) {
									this.gridC[plane][this.best] |= (int) run;
									this.bits[plane][this.best] -= (int) run;
								}
								if ((used += len << 1) >= runLen << 1) {
									break;
								}
								packed = packTrump(plane, true);
								++len;
							}
						}
						discardTrump(total - used, plane, leader);
						break;
					}
					default:
						break;
				}
				break;
			}
			default:
				break;
		}
	}

	public final void removePlayed(int size) {
		for (int col = 0; col < 5; ++col) {
			this.bits[0][col] -= this.gridC[0][col];
		}
	}

	public final int scorePlayed(final int plane, final boolean apply) {
		int tmpScores = 0;
		for (int player = 0; player < 4; ++player) {
			for (int suit = 0; suit < 4; ++suit) {
				if (this.gridC[player][suit] != 0) {
					for (int copy = 0; copy < 2; ++copy) {
						if ((this.gridC[player][suit] >> copy + 6 & 1) > 0) {
							tmpScores += 5;
						}
						if ((this.gridC[player][suit] >> copy + 16 & 1) > 0) {
							tmpScores += 10;
						}
						if ((this.gridC[player][suit] >> copy + 22 & 1) > 0) {
							tmpScores += 10;
						}
					}
				}
			}
			if (this.lastPick == 5 || this.lastPick == 10 || this.lastPick == 13) {
				int value;
				if ((value = this.lastPick) == 13) {
					value = 10;
				}
				if (this.gridC[player][4] != 0) {
					for (int bit = 10; bit < 20; ++bit) {
						if ((this.gridC[player][4] >> bit & 1) > 0) {
							tmpScores += value;
						}
					}
				}
			}
		}
		if (apply) {
			if (plane % 2 == this.pending % 2) {
				tmpScores = 0;
			}
			System.out.println("scores===" + this.lives + "    tmp_scores===" + tmpScores);
			this.lives += tmpScores;
		}
		return tmpScores;
	}

	private boolean hasPointCards(final int plane) {
		if (this.best != -1 && (this.bits[plane][this.best] & 0xc300c0) > 0) {
			return true;
		}
		if (this.best != -1) {
			if (this.bits[plane][this.best] == 0 && this.bits[plane][4] == 0) {
				for (int suit = 0; suit < 4; ++suit) {
					if ((this.bits[plane][suit] & 0xc300c0) > 0) {
						return true;
					}
				}
			}
		} else if (this.bits[plane][4] == 0) {
			for (int suit = 0; suit < 4; ++suit) {
				if ((this.bits[plane][suit] & 0xc300c0) > 0) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean pointsPlayed(final int plane, int count) {
		int first = (plane - count + 4) % 4;
		for (int i = 0; i < count; ++i) {
			int other = (first + i) % 4;
			if (this.best != -1) {
				if ((this.gridC[other][this.best] & 192) > 0) {
					return true;
				}
				if ((this.gridC[other][this.best] & 196608) > 0) {
					return true;
				}
				if ((this.gridC[other][this.best] & 12582912) > 0) {
					return true;
				}
			}
			if ((this.lastPick == 5 || this.lastPick == 10 || this.lastPick == 13) && (this.gridC[other][4] >> 10 & 1023) > 0) {
				return true;
			}
		}
		return false;
	}

	private boolean playPointCard(int plane) {
		if (this.best != -1 && this.bits[plane][this.best] != 0) {
			if ((this.bits[plane][this.best] & 64) > 0) {
				this.gridC[plane][this.best] = 64;
				this.bits[plane][this.best] -= this.gridC[plane][this.best];
				return true;
			}
			if ((this.bits[plane][this.best] & 128) > 0) {
				this.gridC[plane][this.best] = 128;
				this.bits[plane][this.best] -= this.gridC[plane][this.best];
				return true;
			}
			if ((this.bits[plane][this.best] & 65536) > 0) {
				this.gridC[plane][this.best] = 65536;
				this.bits[plane][this.best] -= this.gridC[plane][this.best];
				return true;
			}
			if ((this.bits[plane][this.best] & 131072) > 0) {
				this.gridC[plane][this.best] = 131072;
				this.bits[plane][this.best] -= this.gridC[plane][this.best];
				return true;
			}
			if ((this.bits[plane][this.best] & 4194304) > 0) {
				this.gridC[plane][this.best] = 4194304;
				this.bits[plane][this.best] -= this.gridC[plane][this.best];
				return true;
			}
			if ((this.bits[plane][this.best] & 8388608) > 0) {
				this.gridC[plane][this.best] = 8388608;
				this.bits[plane][this.best] -= this.gridC[plane][this.best];
				return true;
			}
		}
		if (this.bits[plane][4] != 0) {
			if (this.lastPick == 5 || this.lastPick == 10 || this.lastPick == 13) {
				for (int bit = 10; bit < 20; ++bit) {
					if ((this.bits[plane][4] >> bit & 1) > 0) {
						this.gridC[plane][4] = 1 << bit;
						this.bits[plane][4] -= this.gridC[plane][4];
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean playHigher(final int size, final int plane) {
		if (size < 14) {
			int from = size << 1;
			for (int bit = 25; bit >= from; --bit) {
				if ((this.bits[plane][this.cursor] >> bit & 1) > 0) {
					this.gridC[plane][this.cursor] = 1 << bit;
					this.bits[plane][this.cursor] -= this.gridC[plane][this.cursor];
					return true;
				}
			}
			return false;
		}
		if (size < 27 && this.best != -1) {
			int from = size - 13 << 1;
			int points = 0;
			for (int offset = 1; offset < 4; ++offset) {
				for (int suit = 0; suit < 4; ++suit) {
					int played = this.gridC[(plane + offset) % 4][suit];
					if (played != 0) {
						if ((played & 64) != 0) {
							points += 5;
						}
						if ((played & 128) != 0) {
							points += 5;
						}
						if ((played & 65536) != 0) {
							points += 10;
						}
						if ((played & 131072) != 0) {
							points += 10;
						}
						if ((played & 4194304) != 0) {
							points += 10;
						}
						if ((played & 8388608) != 0) {
							points += 10;
						}
					}
				}
			}
			if (points != 0) {
				for (int bit = 24; bit < 26; ++bit) {
					if ((this.bits[plane][this.best] >> bit & 1) > 0) {
						this.gridC[plane][this.best] = 1 << bit;
						this.bits[plane][this.best] -= this.gridC[plane][this.best];
						return true;
					}
				}
				int limit = 0;
				if (points == 10) {
					limit = 18;
				}
				if (points == 15) {
					limit = 20;
				}
				if (points > 15) {
					limit = 24;
				}
				for (int bit = 0; bit < limit; ++bit) {
					if ((this.bits[plane][4] >> bit & 1) > 0) {
						this.gridC[plane][4] = 1 << bit;
						this.bits[plane][4] -= this.gridC[plane][4];
						return true;
					}
				}
			}
			for (int bit = from; bit < 26; ++bit) {
				if ((this.bits[plane][this.best] >> bit & 1) > 0) {
					this.gridC[plane][this.best] = 1 << bit;
					this.bits[plane][this.best] -= this.gridC[plane][this.best];
					return true;
				}
			}
		}
		int from = 0;
		if (size >= 27) {
			switch (size) {
				case 27:
					from = 8;
					break;
				case 28:
					from = 10;
					break;
				case 29:
					from = 18;
					break;
				case 30:
				case 31:
				case 32:
					from = 24;
					break;
				default:
					break;
			}
		}
		for (int bit = from; bit < 24; ++bit) {
			if ((this.bits[plane][4] >> bit & 1) > 0) {
				this.gridC[plane][4] = 1 << bit;
				this.bits[plane][4] -= this.gridC[plane][4];
				return true;
			}
		}
		return false;
	}

	// Returns the highest rank played so far in the trick, shifted by two, with its player in the low bits.
	private int bestPlayed(int plane, int count) {
		int current = (plane - count + 4) % 4;
		int topRank = 0;
		int topPlayer = current;
		for (int i = 0; i < count; ++i) {
			int rank;
			if (this.cursor != 4 && this.gridC[current][this.cursor] != 0) {
				rank = lowestRank(this.gridC[current][this.cursor]);
			} else {
				rank = trumpRank(current);
			}
			if (rank > topRank) {
				topRank = rank;
				topPlayer = current;
			}
			++current;
			current %= 4;
		}
		return topRank << 2 | topPlayer;
	}

	private static int lowestRank(final int value) {
		if (value == 0) {
			return 0;
		}
		for (int bit = 0; bit < 26; ++bit) {
			if ((value >> bit & 1) > 0) {
				return bit / 2 + 1;
			}
		}
		return 0;
	}

	private int trumpRank(final int plane) {
		if (this.best != -1 && this.gridC[plane][this.best] != 0) {
			return lowestRank(this.gridC[plane][this.best]) + 13;
		}
		if (this.gridC[plane][4] == 0) {
			return 0;
		}
		int bit = 0;
		while (bit < 24) {
			if ((this.gridC[plane][4] >> bit & 1) <= 0) {
				++bit;
			} else {
				switch (bit) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7: {
						return 27;
					}
					case 8:
					case 9: {
						return 28;
					}
					case 10:
					case 11:
					case 12:
					case 13:
					case 14:
					case 15:
					case 16:
					case 17: {
						return 29;
					}
					case 18:
					case 19: {
						return 30;
					}
					case 20:
					case 21: {
						return 31;
					}
					case 22:
					case 23: {
						return 32;
					}
					default: {
						return 0;
					}
				}
			}
		}
		return 0;
	}

	private void discardTrump(final int count, final int plane, final int winner) {
		int taken = 0;
		give: {
			if ((winner & 0x1) == (plane & 0x1)) {
				if (this.best != -1) {
					byte[] pointBits = { 6, 7, 16, 17, 22, 23 };
					for (int idx = 0; idx < 6; ++idx) {
						if ((this.bits[plane][this.best] >> pointBits[idx] & 1) > 0) {
							if (taken == count) {
								break give;
							}
							this.gridC[plane][this.best] |= 1 << pointBits[idx];
							this.bits[plane][this.best] &= ~(1 << pointBits[idx]);
							++taken;
						}
					}
				}
				if (this.lastPick == 5 || this.lastPick == 10 || this.lastPick == 13) {
					for (int bit = 10; bit < 20; ++bit) {
						if ((this.bits[plane][4] >> bit & 1) > 0) {
							if (taken == count) {
								break give;
							}
							this.gridC[plane][4] |= 1 << bit;
							this.bits[plane][4] &= ~(1 << bit);
							++taken;
						}
					}
				}
			} else {
				if (this.best != -1) {
					for (int bit = 0; bit < 26; ++bit) {
						if ((this.bits[plane][this.best] >> bit & 1) > 0) {
							if (taken == count) {
								break give;
							}
							if (bit != 6 && bit != 7 && bit != 16 && bit != 17 && bit != 22 && bit != 23) {
								this.gridC[plane][this.best] |= 1 << bit;
								this.bits[plane][this.best] &= ~(1 << bit);
								++taken;
							}
						}
					}
				}
				if (this.lastPick != 5 && this.lastPick != 10 && this.lastPick != 13) {
					for (int bit = 10; bit < 20; ++bit) {
						if ((this.bits[plane][4] >> bit & 1) > 0) {
							if (taken == count) {
								break give;
							}
							this.gridC[plane][4] |= 1 << bit;
							this.bits[plane][4] &= ~(1 << bit);
							++taken;
						}
					}
				}
			}
		}
		fillTrump(count - taken, plane);
	}

	private void fillTrump(final int size, final int plane) {
		int taken = 0;
		if (this.best != -1) {
			for (int bit = 0; bit < 26; ++bit) {
				if (taken == size) {
					return;
				}
				if ((this.bits[plane][this.best] >> bit & 1) > 0) {
					this.gridC[plane][this.best] |= 1 << bit;
					this.bits[plane][this.best] &= ~(1 << bit);
					++taken;
				}
			}
		}
		for (int bit = 0; bit < 24; ++bit) {
			if (taken == size) {
				return;
			}
			if ((this.bits[plane][4] >> bit & 1) > 0) {
				this.gridC[plane][4] |= 1 << bit;
				this.bits[plane][4] &= ~(1 << bit);
				++taken;
			}
		}
	}

	private void discardSuit(final int count, final int plane, final int winner) {
		int taken = 0;
		if ((winner & 0x1) == (plane & 0x1)) {
			byte[] pointBits = { 6, 7, 16, 17, 22, 23 };
			for (int idx = 0; idx < 6; ++idx) {
				if ((this.bits[plane][this.cursor] >> pointBits[idx] & 1) > 0) {
					if (taken == count) {
						break;
					}
					this.gridC[plane][this.cursor] |= 1 << pointBits[idx];
					this.bits[plane][this.cursor] &= ~(1 << pointBits[idx]);
					++taken;
				}
			}
			fillSuit(count - taken, plane);
			return;
		}
		for (int bit = 0; bit < 26; ++bit) {
			if (taken == count) {
				break;
			}
			if ((this.bits[plane][this.cursor] >> bit & 1) > 0 && bit != 6 && bit != 7 && bit != 16 && bit != 17 && bit != 22 && bit != 23) {
				this.gridC[plane][this.cursor] |= 1 << bit;
				this.bits[plane][this.cursor] &= ~(1 << bit);
				++taken;
			}
		}
		fillSuit(count - taken, plane);
	}

	private void fillSuit(final int size, final int plane) {
		int taken = 0;
		for (int bit = 0; bit < 26; ++bit) {
			if (taken == size) {
				return;
			}
			if ((this.bits[plane][this.cursor] >> bit & 1) > 0) {
				this.gridC[plane][this.cursor] |= 1 << bit;
				this.bits[plane][this.cursor] &= ~(1 << bit);
				++taken;
			}
		}
	}

	public final int trickWinner(final int plane) {
		int savePlane = plane;
		int saveK = classify(plane);
		switch (saveK) {
			case 1: {
				for (int i = 0; i < 4; ++i) {
					int other;
					if ((other = (plane + i) % 4) != plane) {
						int type = classify(other);
						if (saveK == 1 && type == 1) {
							savePlane = compareSingles(savePlane, other, false);
							saveK = classify(savePlane);
						} else {
							if (saveK == 11 && type == 11) {
								savePlane = compareSingles(savePlane, other, true);
								saveK = classify(savePlane);
							}
							if (saveK == 1 && type == 11) {
								savePlane = other;
								saveK = type;
							}
						}
					}
				}
				break;
			}
			case 2: {
				for (int other = 0; other < 4; ++other) {
					if (other != plane) {
						int type;
						if ((type = classify(other)) > 11 && saveK > 11) {
							savePlane = compareHighest(savePlane, other);
							saveK = classify(savePlane);
						} else if (saveK < 10 && type > 10) {
							savePlane = other;
							saveK = type;
						}
					}
				}
				break;
			}
			case 3: {
				int runLen = longestRun(this.gridC[plane][this.cursor]);
				for (int other = 0; other < 4; ++other) {
					if (other != plane) {
						int type = classify(other);
						if (saveK < 10 && type > 12) {
							savePlane = other;
							saveK = type;
						}
						if (saveK > 12 && type > 12) {
							savePlane = compareRuns(savePlane, other, runLen);
						}
					}
				}
				break;
			}
			case 4: {
				for (int other = 0; other < 4; ++other) {
					if (other != plane) {
						int type = classify(other);
						if (saveK == 4 && type == 14) {
							savePlane = other;
							saveK = type;
						}
						if (saveK == 14 && type == 14) {
							savePlane = comparePairs(savePlane, other, true);
						}
						if (saveK == 4 && type == 4) {
							savePlane = comparePairs(savePlane, other, false);
							saveK = classify(savePlane);
						}
					}
				}
				break;
			}
			case 11: {
				for (int i = 0; i < 4; ++i) {
					int other;
					if ((other = (plane + i) % 4) != plane && classify(other) == 11) {
						savePlane = compareSingles(savePlane, other, true);
					}
				}
				break;
			}
			case 12: {
				for (int other = 0; other < 4; ++other) {
					if (other != plane && classify(other) > 11) {
						savePlane = compareHighest(savePlane, other);
					}
				}
				break;
			}
			case 13: {
				int runLen = longestTrumpRun(plane, false);
				for (int other = 0; other < 4; ++other) {
					if (other != plane && classify(other) > 12) {
						savePlane = compareRuns(savePlane, other, runLen);
					}
				}
				break;
			}
			case 14: {
				for (int other = 0; other < 4; ++other) {
					if (other != plane && classify(other) == 14) {
						savePlane = comparePairs(savePlane, other, true);
					}
				}
				break;
			}
			default:
				break;
		}
		return savePlane;
	}

	public final int playType(final int plane) {
		return classify(plane);
	}

	public final int nextGroup(final int idx) {
		final int suit = effectiveSuit(this.gridA[0][idx]);
		for (int i = idx; i < 33; ++i) {
			if (this.gridA[0][i] != 0 && effectiveSuit(this.gridA[0][i]) != suit) {
				return i;
			}
		}
		return 32;
	}

	public final int prevGroup(final int idx) {
		final int suit = effectiveSuit(this.gridA[0][idx]);
		for (int i = idx; i > 0; --i) {
			if (this.gridA[0][i] != 0 && effectiveSuit(this.gridA[0][i]) != suit) {
				return i;
			}
		}
		return 0;
	}

	public final int firstOfLeadSuit() {
		for (int idx = 0; idx < 33; ++idx) {
			if (this.gridA[0][idx] != 0) {
				int card = this.gridA[0][idx];
				int suit = card & 7;
				int rank = (card >> 8 & 0xf) - 1;
				int effective;
				switch (suit) {
					case 0:
					case 1:
					case 2:
					case 3:
						effective = this.best != suit && rank != this.lastPick - this.endDelay && (!GameBoard.locked || rank != 0) ? suit : -1;
						break;
					case 4:
					case 5:
						effective = -1;
						break;
					default:
						effective = -1;
						break;
				}
				if (effective == this.cursor) {
					return idx;
				}
			}
		}
		return 0;
	}

	// Suit of a plain card, or -1 for jokers and level cards.
	public final int effectiveSuit(final int value) {
		int suit = value & 7;
		int rank = (value >> 8 & 0xf) - 1;
		switch (suit) {
			case 0:
			case 1:
			case 2:
			case 3:
				if (rank != this.lastPick - this.endDelay && (!GameBoard.locked || rank != 0)) {
					return suit;
				}
				return -1;
			case 4:
			case 5:
				return -1;
			default:
				return -1;
		}
	}

	private int compareSingles(final int first, final int second, final boolean trump) {
		if (!trump) {
			if (foldPairs(this.gridC[first][this.cursor]) >= foldPairs(this.gridC[second][this.cursor])) {
				return first;
			}
			return second;
		}
		int firstValue = foldTrumpSingles(this.gridC[first][4]);
		int secondValue = foldTrumpSingles(this.gridC[second][4]);
		if (firstValue == 0 && secondValue == 0 && this.best != -1) {
			firstValue = foldPairs(this.gridC[first][this.best]);
			secondValue = foldPairs(this.gridC[second][this.best]);
		}
		if (firstValue >= secondValue) {
			return first;
		}
		return second;
	}

	public final int playEffect(int type, final int plane) {
		if (type == 11) {
			if ((this.gridC[plane][4] >> 20 & 3) > 0) {
				return 1;
			}
			if ((this.gridC[plane][4] >> 22 & 3) > 0) {
				return 2;
			}
		}
		if (type == 4) {
			if (this.phase == 2) {
				return 3;
			}
			if (this.phase >= 4) {
				return 4;
			}
		}
		if (type == 14) {
			if (this.phase != 2) {
				return 8;
			}
			if ((this.gridC[plane][4] >> 20 & 3) == 3) {
				return 6;
			}
			if ((this.gridC[plane][4] >> 22 & 3) == 3) {
				return 7;
			}
			if (this.gridC[plane][4] > 0) {
				return 5;
			}
		}
		return -1;
	}

	private int compareHighest(final int first, final int second) {
		int firstValue = foldTrumpSingles(this.gridC[first][4]);
		int secondValue = foldTrumpSingles(this.gridC[second][4]);
		if (firstValue == 0 && secondValue == 0 && this.best != -1) {
			firstValue = foldPairs(this.gridC[first][this.best]);
			secondValue = foldPairs(this.gridC[second][this.best]);
		}
		boolean firstWins = true;
		for (int bit = 25; bit >= 0; --bit) {
			if ((firstValue >> bit & 1) > 0) {
				firstWins = true;
				break;
			}
			if ((secondValue >> bit & 1) > 0) {
				firstWins = false;
				break;
			}
		}
		if (firstWins) {
			return first;
		}
		return second;
	}

	private int compareRuns(final int first, final int second, final int len) {
		if (longestTrumpRun(second, false) >= len) {
			final long firstRun = findTrumpRun(first, len, packTrump(first, false), false);
			final long secondRun = findTrumpRun(second, len, packTrump(second, false), false);
			if ((foldTrumpPairs((int) (firstRun >> 32)) << 32 | firstRun) >= (foldTrumpPairs((int) (secondRun >> 32)) << 32 | secondRun)) {
				return first;
			}
			return second;
		}
		return first;
	}

	private int comparePairs(final int first, final int second, final boolean trump) {
		if (!trump) {
			if (this.gridC[first][this.cursor] >= this.gridC[second][this.cursor]) {
				return first;
			}
			return second;
		}
		if (this.gridC[first][4] == 0 && this.gridC[second][4] == 0 && this.best != -1) {
			if (this.gridC[first][this.best] >= this.gridC[second][this.best]) {
				return first;
			}
			return second;
		}
		if (foldTrumpPairs(this.gridC[first][4]) >= foldTrumpPairs(this.gridC[second][4])) {
			return first;
		}
		return second;
	}

	// Treats a second copy of a card like the first one.
	private static int foldPairs(int x) {
		for (int rank = 0; rank < 13; ++rank) {
			if ((x >> (rank << 1) & 3) == 2) {
				x = (x & ~(1 << (rank << 1) + 1)) | 1 << (rank << 1);
			}
		}
		return x;
	}

	private static int foldTrumpSingles(int x) {
		for (int bit = 0; bit < 8; ++bit) {
			if ((x >> bit & 1) > 0) {
				x = x >> 8 << 8 | 1;
				break;
			}
		}
		for (int bit = 10; bit < 18; ++bit) {
			if ((x >> bit & 1) > 0) {
				x = (x & ~0x3fc00) | 0x400;
				break;
			}
		}
		int shift = 8;
		for (int i = 0; i < 4; ++i) {
			switch (i) {
				case 0:
					shift = 8;
					break;
				case 1:
					shift = 18;
					break;
				case 2:
					shift = 20;
					break;
				case 3:
					shift = 22;
					break;
				default:
					break;
			}
			if ((x >> shift & 3) == 2) {
				x = (x | 1 << shift) & ~(1 << shift + 1);
			}
		}
		return x;
	}

	private static int foldTrumpPairs(int x) {
		for (int i = 0; i < 4; ++i) {
			if ((x >> (i << 1) & 3) == 3) {
				x = x >> 8 << 8 | 3;
				break;
			}
		}
		for (int bit = 10; bit < 18; bit += 2) {
			if ((x >> bit & 3) == 3) {
				x = (x & ~0x3fc00) | 0xc00;
				break;
			}
		}
		int shift = 8;
		for (int i = 0; i < 4; ++i) {
			switch (i) {
				case 0:
					shift = 8;
					break;
				case 1:
					shift = 18;
					break;
				case 2:
					shift = 20;
					break;
				case 3:
					shift = 22;
					break;
				default:
					break;
			}
			if ((x >> shift & 3) != 3) {
				x &= ~(3 << shift);
			}
		}
		return x;
	}

	private void discardAny(final int plane, final int count, final int winner) {
		int taken = 0;
		give: {
			if ((winner & 0x1) == (plane & 0x1)) {
				byte[] pointBits = { 6, 7, 16, 17, 22, 23 };
				for (int suit = 0; suit < 4; ++suit) {
					if (suit != this.best) {
						for (int idx = 0; idx < 6; ++idx) {
							if ((this.bits[plane][suit] >> pointBits[idx] & 1) > 0) {
								if (taken == count) {
									break give;
								}
								this.gridC[plane][suit] |= 1 << pointBits[idx];
								this.bits[plane][suit] &= ~(1 << pointBits[idx]);
								++taken;
							}
						}
					}
				}
				if (this.best != -1) {
					for (int idx = 0; idx < 6; ++idx) {
						if ((this.bits[plane][this.best] >> pointBits[idx] & 1) > 0) {
							if (taken == count) {
								break give;
							}
							this.gridC[plane][this.best] |= 1 << pointBits[idx];
							this.bits[plane][this.best] &= ~(1 << pointBits[idx]);
							++taken;
						}
					}
				}
				if (this.lastPick == 5 || this.lastPick == 10 || this.lastPick == 13) {
					for (int bit = 10; bit < 20; ++bit) {
						if ((this.bits[plane][4] >> bit & 1) > 0) {
							if (taken == count) {
								break give;
							}
							this.gridC[plane][4] |= 1 << bit;
							this.bits[plane][4] &= ~(1 << bit);
							++taken;
						}
					}
				}
			} else {
				for (int suit = 0; suit < 4; ++suit) {
					if (suit != this.best) {
						for (int bit = 0; bit < 26; ++bit) {
							if ((this.bits[plane][suit] >> bit & 1) > 0 && bit != 6 && bit != 7 && bit != 16 && bit != 17 && bit != 22 && bit != 23) {
								if (taken == count) {
									break give;
								}
								this.gridC[plane][suit] |= 1 << bit;
								this.bits[plane][suit] &= ~(1 << bit);
								++taken;
							}
						}
					}
				}
				if (this.best != -1) {
					for (int bit = 0; bit < 26; ++bit) {
						if ((this.bits[plane][this.best] >> bit & 1) > 0 && bit != 6 && bit != 7 && bit != 16 && bit != 17 && bit != 22 && bit != 23) {
							if (taken == count) {
								break give;
							}
							this.gridC[plane][this.best] |= 1 << bit;
							this.bits[plane][this.best] &= ~(1 << bit);
							++taken;
						}
					}
				}
			}
		}
		int remaining = count - taken;
		int filled = 0;
		for (int suit = 0; suit < 4; ++suit) {
			if (this.bits[plane][suit] != 0 && suit != this.best) {
				for (int bit = 0; bit < 26; ++bit) {
					if (filled == remaining) {
						return;
					}
					if ((this.bits[plane][suit] >> bit & 1) > 0) {
						this.gridC[plane][suit] |= 1 << bit;
						this.bits[plane][suit] &= ~(1 << bit);
						++filled;
					}
				}
			}
		}
		if (this.best != -1) {
			for (int bit = 0; bit < 26; ++bit) {
				if (filled == remaining) {
					return;
				}
				if ((this.bits[plane][this.best] >> bit & 1) > 0) {
					this.gridC[plane][this.best] |= 1 << bit;
					this.bits[plane][this.best] &= ~(1 << bit);
					++filled;
				}
			}
		}
		for (int bit = 0; bit < 26 && filled != remaining; ++bit) {
			if ((this.bits[plane][4] >> bit & 1) > 0) {
				this.gridC[plane][4] |= 1 << bit;
				this.bits[plane][4] &= ~(1 << bit);
				++filled;
			}
		}
	}

	public final int bottomScore(final int plane, final boolean useBits, final int format) {
		int tmpScores = 0;
		for (int suit = 0; suit < 4; ++suit) {
			if (this.bits[4][suit] != 0) {
				for (int copy = 0; copy < 2; ++copy) {
					if ((this.bits[4][suit] >> copy + 6 & 1) > 0) {
						tmpScores += 5;
					}
					if ((this.bits[4][suit] >> copy + 16 & 1) > 0) {
						tmpScores += 10;
					}
					if ((this.bits[4][suit] >> copy + 22 & 1) > 0) {
						tmpScores += 10;
					}
				}
			}
		}
		if (this.lastPick == 5 || this.lastPick == 10 || this.lastPick == 13) {
			int value;
			if ((value = this.lastPick) == 13) {
				value = 10;
			}
			if (this.bits[4][4] != 0) {
				for (int bit = 10; bit < 20; ++bit) {
					if ((this.bits[4][4] >> bit & 1) > 0) {
						tmpScores += value;
					}
				}
			}
		}
		if (tmpScores == 0) {
			return tmpScores;
		}
		if (format == 0) {
			return tmpScores;
		}
		int type = classify(plane);
		int factor = 2;
		if (type == 4) {
			factor = longestRun(this.gridC[plane][this.cursor]) << 2;
		}
		if (type == 14) {
			factor = longestTrumpRun(plane, false) << 2;
		}
		if (format == 1) {
			return factor;
		}
		if (format == 2) {
			return tmpScores * factor;
		}
		if (format == 3) {
			return this.lives + tmpScores * factor;
		}
		return tmpScores * factor;
	}

	public final void copyBottom(final int plane) {
		for (int col = 0; col < 5; ++col) {
			this.gridC[4][col] = this.bits[4][col];
		}
	}

	public final long getBits(final int plane, final int col) {
		return this.bits[plane][col];
	}

	public final long getPlayed(final int plane, final int col) {
		return this.gridC[plane][col];
	}

	public final void setBest(final int best) {
		this.best = best;
		swapPlanes(this.lastPick);
		compactHand();
		select(0);
	}

	public final void setLastPick(final int lastPick) {
		swapPlanes(lastPick);
		compactHand();
		select(0);
	}

	public final void setLives(final int lives) {
		this.lives = lives;
		System.out.println("changeScores:" + lives);
	}

	// Works out the computer's choice for player 0 and marks those cards in the hand.
	public final void hint(final int order) {
		for (int col = 0; col < this.savedBits.length; ++col) {
			this.savedBits[col] = this.bits[0][col];
			this.savedWeights[col] = 0;
			this.savedH = this.cursor;
			this.savedI = this.phase;
		}
		autoPlay(0, order);
		for (int col = 0; col < this.savedBits.length; ++col) {
			final int saved = this.savedBits[col];
			this.savedBits[col] = this.bits[0][col];
			this.bits[0][col] = saved;
			this.savedWeights[col] = this.gridC[0][col];
			this.gridC[0][col] = 0;
		}
		this.cursor = this.savedH;
		this.phase = this.savedI;
		for (int idx = 0; idx < this.gridA[0].length; ++idx) {
			if (this.gridA[0][idx] < 0) {
				this.gridA[0][idx] &= Integer.MAX_VALUE;
			}
		}
		for (int suit = 0; suit < 4; ++suit) {
			for (int bit = 0; bit < 32; ++bit) {
				if ((this.savedWeights[suit] >> bit & 1) > 0) {
					markCard(suit, bit / 2 + 1);
				}
			}
		}
		for (int bit = 23; bit >= 0; --bit) {
			if ((this.savedWeights[4] >> bit & 1) > 0) {
				switch (bit) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
						markCard(bit >> 1, 1);
						break;
					case 8:
					case 9:
						if (this.best != -1) {
							markCard(this.best, 1);
						}
						break;
					case 10:
					case 11:
					case 12:
					case 13:
					case 14:
					case 15:
					case 16:
					case 17:
						markCard(bit - 10 >> 1, this.lastPick - 1);
						break;
					case 18:
					case 19:
						if (this.best != -1) {
							markCard(this.best, this.lastPick - 1);
						}
						break;
					case 20:
					case 21:
						markCard(4, 0);
						break;
					case 22:
					case 23:
						markCard(5, 0);
						break;
					default:
						break;
				}
			}
		}
	}

	public final void markFollow(final int size) {
		if (size != 0 && this.cursor != 4 && this.cursor != -1) {
			for (int idx = 0; idx < this.gridA[0].length; ++idx) {
				if (this.gridA[0][idx] < 0) {
					this.gridA[0][idx] &= Integer.MAX_VALUE;
				}
			}
			int held = 0;
			for (int bit = 0; bit < 32; ++bit) {
				if ((this.bits[0][this.cursor] >> bit & 1) > 0) {
					++held;
				}
			}
			if (this.phase >= held && held > 0) {
				for (int bit = 0; bit < 32; ++bit) {
					if ((this.bits[0][this.cursor] >> bit & 1) > 0) {
						markCard(this.cursor, bit / 2 + 1);
					}
				}
			}
		}
	}

	private void markCard(final int fill, final int value) {
		for (int idx = 0; idx < 33; ++idx) {
			if (this.gridA[0][idx] > 0) {
				if (fill >= 4) {
					if ((this.gridA[0][idx] & 0x7) != fill) {
						continue;
					}
					this.gridA[0][idx] |= Integer.MIN_VALUE;
					break;
				} else {
					if ((this.gridA[0][idx] & 0x7) != fill) {
						continue;
					}
					if ((this.gridA[0][idx] >> 8 & 0xF) != value) {
						continue;
					}
					this.gridA[0][idx] |= Integer.MIN_VALUE;
					break;
				}
			}
		}
	}

	public final void setMode(final int mode, final int count, final int offset) {
		this.mode = mode;
		this.count = count;
		this.offset = offset;
	}
}
