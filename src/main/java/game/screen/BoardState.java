/*
 * Deals, declares and plays a four-seat trick game that uses two copies of each card, a bottom
 * pile and a trump, and runs both the rule checks and the computer's choices on the same state.
 * Each hand is a set of bit rows in handBits, and the cards chosen for the current trick sit in
 * matching rows of playedBits. handCards holds the same cards as sorted int codes for display and
 * marking. deal draws all cards, then revealCard rebuilds each hand one card at a time and
 * refreshes declareMasks for tryDeclare or chooseDeclare. arrangeTrumps must run whenever the
 * trump suit or level rank changes, because later routines read the trump-rank cards from row 4.
 * In play, canPlay checks player 0's selection, autoPlay chooses for other seats, trickWinner
 * settles the trick, and scorePlayed and bottomScore count points.
 */
package game.screen;

import app.audio.GameCanvas;

public final class BoardState extends GameBoard {

	/**
	 * Indexed [seat][row]. Seats 0 to 3 are players and seat 4 is the bottom pile. Rows 0 to 3 are
	 * suits, with rank index i (rank minus 2) at bits 2i and 2i+1 for the two copies. Row 4
	 * collects trump-rank cards once arrangeTrumps has run. While cards are being revealed, the
	 * jokers sit in row 3 at bits 26 to 29.
	 */
	private int[][] handBits;
	/**
	 * Trump suit that row 4 is currently arranged for. arrangeTrumps needs it to return the old
	 * trump suit's pairs before it applies trumpSuit.
	 */
	private int prevTrumpSuit = -1;
	private static long deckMask = 9223125742492000255L;
	/**
	 * Preset stored by setDealMode and used by the next deal. dealMode picks a case there, and
	 * dealCount and dealRank are read only by case 1.
	 */
	private int dealMode = 0;
	private int dealCount = 0;
	private int dealRank = 0;
	/**
	 * Scratch array for declareMask. Entries 0 to 3 score the suits and entries 4 and 5 score the
	 * two no-trump options.
	 */
	private int[] declareScores = new int[6];
	/**
	 * savedHand, hintCards, savedLeadSuit and savedLeadCount let hint run autoPlay on player 0 and
	 * then undo it.
	 */
	private int[] savedHand = new int[5];
	private int[] hintCards = new int[5];
	private int savedLeadSuit = -1;
	private int savedLeadCount = -1;

	/**
	 * Sets the inherited table values. handCards gets 33 slots per seat, which is the 25 dealt
	 * cards plus the 8 that takeBottom adds for player 0.
	 */
	public BoardState() {
		this.levelRank = 3;
		this.dealer = -1;
		this.score = 0;
		this.handBits = new int[5][5];
		this.playedBits = new int[5][5];
		this.handCards = new int[4][33];
		this.dealtCards = new int[4][25];
		this.handCounts = new int[4];
		this.declareMasks = new int[4];
		this.declareKind = 10;
		this.handSize = 25;
		this.bottomSize = 8;
		this.pointsPerLevel = 40;
		this.drawStart = 416;
		this.ruleSet = 0;
		this.rankBase = 2;
	}

	/**
	 * Moves one random card that is not yet shown from dealtCards into handCards and into the bit
	 * rows. The slot is redrawn from 0 to 24 until an empty one comes up, so at least one of those
	 * 25 slots must still be empty.
	 */
	public final void revealCard(int seat) {
		if (this.handCounts[seat] > 25) {
			return;
		}
		int pos;
		do {
			pos = GameCanvas.randomInt(0, 24);
		} while (this.handCards[seat][pos] != 0);
		this.handCards[seat][pos] = this.dealtCards[seat][pos];
		int value = this.handCards[seat][pos];
		int kind = this.handCards[seat][pos] & 7;
		// Turns the display code back into a deal index, the same index that addCard takes. Joker
		// kinds 4 and 5 become 61 and 62 (row 3, slots 13 and 14). Other cards become suit*16 plus
		// rank index. Example: suit 2 with rank field 5 gives (2<<4) + 5 - 1 = 36, which is row 2,
		// rank index 4.
		addCard(seat, kind == 4 ? 61 : kind == 5 ? 62 : (kind << 4) + (value >> 8 & 0xf) - 1);
		// Declaration options depend on the level cards and jokers held, so they are recomputed
		// after every card.
		this.declareMasks[seat] = declareMask(seat);
	}

	// Each card takes two bits; a second copy of the same card sets the upper bit.
	private void addCard(int seat, int bit) {
		// Any index exception from a bad seat or row is swallowed, and the hand is left unchanged.
		try {
			// The low four bits pick the rank slot and bit>>4 picks the row. Index 36 gives row 2
			// with shift 8, and index 61 gives row 3 with shift 26.
			int shift = (bit & 0xf) << 1;
			if ((this.handBits[seat][bit >> 4] >> shift & 1) > 0) {
				this.handBits[seat][bit >> 4] |= (1 << shift + 1);
				return;
			}
			this.handBits[seat][bit >> 4] |= (1 << shift);
		} catch (Exception e) {
		}
	}

	/**
	 * Rebuilds row 4 of every seat, bottom pile included, in two passes. The first pass sends
	 * everything arranged for prevTrumpSuit and the old levelRank back to rows 0 to 3. The second
	 * pass pulls the new layout out again. After it, row 4 holds: rank-index-0 pairs per suit in
	 * bits 0 to 7 (only with twoIsTrump), the trump suit's pair of those in 8 to 9, level-rank
	 * pairs per suit in 10 to 17, the trump suit's level pair in 18 to 19, and the two joker kinds
	 * in 20 to 23.
	 */
	private void arrangeTrumps(int newRank) {
		int savedTrump = this.trumpSuit;
		this.trumpSuit = this.prevTrumpSuit;
		for (int row = 0; row < 5; row++) {
			if (this.trumpSuit > -1) {
				// Undo step: the trump suit's level pair moves from bits 18 to 19 back to its
				// per-suit slot 10 + 2*trump. The generic loop below can then return it to its
				// suit row.
				int pair = this.handBits[row][4] >> 18 & 3;
				this.handBits[row][4] &= ~(3 << 10 + (this.trumpSuit << 1));
				this.handBits[row][4] &= ~0xc0000;
				this.handBits[row][4] |= pair << 10 + (this.trumpSuit << 1);
				if (GameBoard.twoIsTrump) {
					// Same undo for the trump suit's rank-index-0 pair, moved from bits 8 to 9
					// back to slot 2*trump.
					int lowPair = this.handBits[row][4] >> 8 & 3;
					this.handBits[row][4] &= ~(3 << (this.trumpSuit << 1));
					this.handBits[row][4] &= ~0x300;
					this.handBits[row][4] |= lowPair << (this.trumpSuit << 1);
				}
			}
			// Joker bits 20 to 23 of row 4 go back to bits 26 to 29 of row 3.
			this.handBits[row][3] |= (this.handBits[row][4] >> 20 & 0xf) << 26;
			for (int col = 0; col < 4; col++) {
				// Each suit's level pair (slot 10 + 2*col) is ORed back into its own row at index
				// levelRank - 2. This still uses the old level rank, because levelRank only
				// changes further down.
				this.handBits[row][col] |= (this.handBits[row][4] >> 10 + (col << 1) & 3) << (this.levelRank - 2 << 1);
			}
			if (GameBoard.twoIsTrump) {
				for (int col = 0; col < 4; col++) {
					this.handBits[row][col] |= this.handBits[row][4] >> (col << 1) & 3;
				}
			}
			this.handBits[row][4] = 0;
		}
		// Restores the wanted trump and records it, so the next call can undo this arrangement.
		this.trumpSuit = savedTrump;
		this.prevTrumpSuit = this.trumpSuit;
		this.levelRank = newRank;
		for (int row = 0; row < 5; row++) {
			this.handBits[row][4] = 0;
			for (int col = 0; col < 4; col++) {
				// Apply step with the new rank: each suit's level pair leaves its row for slot 10
				// + 2*col. With levelRank 5 (index 3), bits 6 and 7 of every suit row move to row
				// 4.
				this.handBits[row][4] |= (this.handBits[row][col] >> (this.levelRank - 2 << 1) & 3) << (col << 1) + 10;
				this.handBits[row][col] &= ~(3 << (this.levelRank - 2 << 1));
			}
			// The trump suit's level pair is lifted on to bits 18 to 19, above the other level
			// pairs.
			if (this.trumpSuit > -1) {
				int pair = this.handBits[row][4] >> 10 + (this.trumpSuit << 1) & 3;
				this.handBits[row][4] &= ~(3 << 10 + (this.trumpSuit << 1));
				this.handBits[row][4] |= pair << 18;
			}
			// With twoIsTrump, rank index 0 of every suit is pulled out as well, and the trump
			// suit's copy is lifted to bits 8 to 9.
			if (GameBoard.twoIsTrump) {
				for (int col = 0; col < 4; col++) {
					this.handBits[row][4] |= (this.handBits[row][col] & 3) << (col << 1);
					this.handBits[row][col] &= ~3;
				}
				if (this.trumpSuit > -1) {
					int pair = this.handBits[row][4] >> (this.trumpSuit << 1) & 3;
					this.handBits[row][4] &= ~(3 << (this.trumpSuit << 1));
					this.handBits[row][4] |= pair << 8;
				}
			}
			// Jokers move from bits 26 to 29 of row 3 to bits 20 to 23 of row 4. The mask on the
			// next line clears exactly bits 26 to 29 of row 3.
			this.handBits[row][4] |= (this.handBits[row][3] >> 26 & 0xf) << 20;
			this.handBits[row][3] &= 0xc3ffffff;
		}
	}

	/**
	 * Draws all cards into four 25-card hands and the bottom pile, stores the sorted hands in
	 * dealtCards, and empties the players' bit rows so revealCard can show them one by one. Trump,
	 * declarer, score, lead count and all card arrays are reset first. The dealMode preset is
	 * applied to seat 0 before the random draw.
	 */
	public final void deal() {
		this.trumpSuit = -1;
		this.declarer = -1;
		this.prevTrumpSuit = -1;
		this.score = 0;
		for (int row = 0; row < this.handBits.length; row++) {
			this.handBits[row] = new int[5];
			for (int col = 0; col < this.handBits[row].length; col++) {
				this.handBits[row][col] = 0;
			}
		}
		for (int row = 0; row < this.playedBits.length; row++) {
			this.playedBits[row] = new int[5];
			for (int col = 0; col < this.playedBits[row].length; col++) {
				this.playedBits[row][col] = 0;
			}
		}
		this.leadCount = 0;
		for (int row = 0; row < this.handCards.length; row++) {
			this.handCards[row] = new int[33];
			for (int col = 0; col < this.handCards[row].length; col++) {
				this.handCards[row][col] = 0;
			}
		}
		for (int row = 0; row < this.dealtCards.length; row++) {
			this.dealtCards[row] = new int[33];
			for (int col = 0; col < this.dealtCards[row].length; col++) {
				this.dealtCards[row][col] = 0;
			}
		}
		for (int row = 0; row < this.handCounts.length; row++) {
			this.handCounts[row] = 0;
		}
		this.declareKind = 10;
		for (int row = 0; row < this.declareMasks.length; row++) {
			this.declareMasks[row] = 0;
		}
		int seat = 0;
		int placed = 0;
		// One 64-bit availability mask per copy of the cards. A set bit means the card at index
		// row*16 + rank index (as in addCard) is still undealt.
		long[] masks = new long[2];
		masks[0] = BoardState.deckMask;
		masks[1] = BoardState.deckMask;
		int total = 0;
		// Presets put cards straight into seat 0, clear them from the masks and count them in
		// total. The random draw below then gives seat 0 that many fewer cards.
		if (this.dealMode != 0) {
			switch (this.dealMode) {
				case 1: {
					// Places dealCount random copies of rank dealRank. The loop ends only once
					// that many are found, and a rank has eight copies (four suits times two
					// masks).
					while (total < this.dealCount) {
						int row = GameCanvas.randomInt(0, 3);
						int plane = GameCanvas.randomInt(0, 1);
						int bit = (row << 4) + this.dealRank - this.rankBase;
						if ((masks[plane] >> bit & 1L) != 0L) {
							masks[plane] &= ~(1L << bit);
							addCard(0, bit);
							++total;
						}
					}
					break;
				}
				case 2: {
					// One copy of each joker kind. Bits 26 and 28 of row 3 correspond to indexes
					// 61 and 62, which are cleared from the first mask.
					this.handBits[0][3] |= 0x4000000;
					this.handBits[0][3] |= 0x10000000;
					total = 2;
					masks[0] &= 0x9fffffffffffffffL;
					break;
				}
				case 3: {
					// Both copies of both joker kinds (bits 26 to 29), cleared from both masks.
					this.handBits[0][3] |= 0x3c000000;
					total = 4;
					masks[0] &= 0x9fffffffffffffffL;
					masks[1] &= 0x9fffffffffffffffL;
					break;
				}
				case 4: {
					this.handBits[0][3] |= 0x3c000000;
					masks[0] &= 0x9fffffffffffffffL;
					masks[1] &= 0x9fffffffffffffffL;
					total += 4;
					// After the jokers, adds both copies of rank index 0 in every suit when
					// twoIsTrump is set, then both copies of the level rank in every suit. total
					// ends at 12, or 20 with twoIsTrump.
					if (GameBoard.twoIsTrump) {
						for (int col = 0; col < 4; ++col) {
							this.handBits[0][col] |= 3;
							masks[0] &= ~(1L << 0 + (col << 4));
							masks[1] &= ~(1L << 0 + (col << 4));
						}
						total += 8;
					}
					for (int col = 0; col < 4; ++col) {
						this.handBits[0][col] |= 3 << (this.levelRank - this.rankBase << 1);
						masks[0] &= ~(1L << this.levelRank - this.rankBase + (col << 4));
						masks[1] &= ~(1L << this.levelRank - this.rankBase + (col << 4));
					}
					total += 8;
					break;
				}
				case 5: {
					// Both copies of ranks 5, 10 and 13 in every suit, 24 cards in all. The two
					// addCard calls set the first and then the second copy bit.
					int[] pointRanks = { 5, 10, 13 };
					for (int idx = 0; idx < 3; ++idx) {
						for (int row = 0; row < 4; ++row) {
							int bit = pointRanks[idx] - this.rankBase + (row << 4);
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
					// Both copies of the first joker kind only (bits 26 and 27), with index 61
					// cleared in both masks.
					this.handBits[0][3] |= 0xc000000;
					masks[0] &= 0xdfffffffffffffffL;
					masks[1] &= 0xdfffffffffffffffL;
					total = 2;
					break;
				}
				default:
					break;
			}
		}
		// Draws random (mask, index) pairs and keeps only those still set, handing cards round
		// seats 0 to 3. placed counts full rounds until each hand has 25.
		while (placed < 25) {
			int bit = GameCanvas.randomInt(0, 63);
			int plane = GameCanvas.randomInt(0, 1);
			if ((masks[plane] >> bit & 1L) > 0L) {
				masks[plane] &= ~(1L << bit);
				// During the first total rounds seat 0 is skipped, so it ends with total preset
				// cards plus 25 - total drawn ones. With total 4, rounds 0 to 3 deal only to seats
				// 1 to 3.
				if (seat == 0 && placed < total) {
					++seat;
				}
				addCard(seat, bit);
				if (++seat == 4) {
					seat = 0;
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
		this.trumpSuit = -1;
		// trumpSuit is -1 here, so jokers and level cards are arranged into row 4 for sorting
		// without any trump suit.
		arrangeTrumps(this.levelRank);
		for (int plane = 0; plane < 4; ++plane) {
			sortHand(plane);
		}
		// The sorted first 25 entries become the hidden dealt hand, and handCards is emptied for
		// revealCard to fill.
		for (int plane = 0; plane < 4; ++plane) {
			for (int col = 0; col < 25; ++col) {
				this.dealtCards[plane][col] = this.handCards[plane][col];
				this.handCards[plane][col] = 0;
			}
		}
		// Players' bit rows are cleared so revealCard can rebuild them. Seat 4 is not touched and
		// keeps the bottom pile.
		for (int plane = 0; plane < 4; ++plane) {
			for (int col = 0; col < 5; ++col) {
				this.handBits[plane][col] = 0;
			}
		}
	}

	/**
	 * Rebuilds handCards[seat] from the bit rows in display order: row 4 from its highest bit
	 * down, then the trump suit, then the other suits, each from the highest rank down. Each entry
	 * packs the shown suit in bits 0 to 2, the source bit in bits 3 to 7, and rank index plus 1 in
	 * bits 8 to 11. Row-4 cards also carry the 0x1000 flag that collectMarked reads.
	 */
	public final void sortHand(int seat) {
		for (int col = 0; col < this.handCards[seat].length; ++col) {
			this.handCards[seat][col] = 0;
		}
		int idx = 0;
		for (int bit = 23; bit >= 0; --bit) {
			if ((this.handBits[seat][4] >> bit & 1) > 0) {
				// Row-4 cards keep their row-4 bit in bits 3 to 7 so that bit can be found again.
				this.handCards[seat][idx] |= bit << 3;
				this.handCards[seat][idx] |= 0x1000;
				switch (bit) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
						// Bits 0 to 7 are rank-index-0 cards: the suit is bit/2 and the rank field
						// is 1.
						this.handCards[seat][idx] |= bit >> 1;
						this.handCards[seat][idx] |= 0x100;
						break;
					case 8:
					case 9:
						// Bits 8 and 9 belong to the trump suit. With no trump suit, the entry
						// keeps only its bit and flag.
						if (this.trumpSuit != -1) {
							this.handCards[seat][idx] |= this.trumpSuit;
							this.handCards[seat][idx] |= 0x100;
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
						// Level cards get suit (bit - 10)/2 and rank field levelRank - 1, which is
						// their rank index plus 1, as for suit cards.
						this.handCards[seat][idx] |= bit - 10 >> 1;
						this.handCards[seat][idx] |= this.levelRank - 1 << 8;
						break;
					case 18:
					case 19:
						if (this.trumpSuit != -1) {
							this.handCards[seat][idx] |= this.trumpSuit;
							this.handCards[seat][idx] |= this.levelRank - 1 << 8;
						}
						break;
					case 20:
					case 21:
						// Jokers show as suit 4 or 5 with rank field 0.
						this.handCards[seat][idx] |= 4;
						break;
					case 22:
					case 23:
						this.handCards[seat][idx] |= 5;
						break;
					default:
						break;
				}
				++idx;
			}
		}
		// Trump-suit cards follow row 4. The loop starts at 25, the highest bit a suit row uses.
		if (this.trumpSuit != -1) {
			for (int bit = 25; bit >= 0; --bit) {
				if ((this.handBits[seat][this.trumpSuit] >> bit & 1) > 0) {
					this.handCards[seat][idx] |= this.trumpSuit;
					this.handCards[seat][idx] |= bit << 3;
					this.handCards[seat][idx] |= (bit >> 1) + 1 << 8;
					++idx;
				}
			}
		}
		for (int suit = 0; suit < 4; ++suit) {
			if (suit != this.trumpSuit) {
				for (int bit = 25; bit >= 0; --bit) {
					if ((this.handBits[seat][suit] >> bit & 1) > 0) {
						this.handCards[seat][idx] |= suit;
						this.handCards[seat][idx] |= bit << 3;
						this.handCards[seat][idx] |= (bit >> 1) + 1 << 8;
						++idx;
					}
				}
			}
		}
	}

	public final int suitOf(final int x) {
		return x & 0x7;
	}

	/**
	 * Gives rank index plus 1, as sortHand stores it.
	 */
	public final int rankOf(final int x) {
		return x >> 8 & 0xF;
	}

	/**
	 * Counts set bits in the half-open range from start to end.
	 */
	private static int countBits(int value, final int start, final int end) {
		int count = 0;
		for (int n = start; n < end; ++n) {
			if ((value >> n & 1) > 0) {
				++count;
			}
		}
		return count;
	}

	/**
	 * Returns the declarations the seat could make now: bit s for suit s, and bit 16 for no trump.
	 * A suit scores 10 plus the number of its level-rank cards held, or 10 + suit + 2 for a pair.
	 * It is allowed when that score beats the current declareKind. This reads the layout from
	 * before arrangeTrumps, with level cards in their suit rows and jokers in row 3.
	 */
	public final int declareMask(int seat) {
		final int black = countBits(this.handBits[seat][3], 26, 28);
		final int red = countBits(this.handBits[seat][3], 28, 30);
		for (int i = 0; i < 4; ++i) {
			this.declareScores[i] = 10;
		}
		int shift = this.levelRank - 2 << 1;
		for (int suit = 0; suit < 4; ++suit) {
			int count = countBits(this.handBits[seat][suit], shift, shift + 2);
			// With declareKind 10, a single level card scores 11 and qualifies. After such a
			// declaration (kind 11) only a pair qualifies. A pair in suit 1 scores 13, which beats
			// an earlier pair in suit 0 (kind 12).
			this.declareScores[suit] += count == 2 ? suit + 2 : count;
		}
		if (GameBoard.allowNoTrump) {
			// No trump needs a pair of one joker kind: 16 for bits 26 to 27, or 17 for bits 28 to
			// 29. Either one sets mask bit 16.
			this.declareScores[5] = 10;
			this.declareScores[4] = 10;
			this.declareScores[4] += black == 2 ? 6 : 0;
			this.declareScores[5] += red == 2 ? 7 : 0;
		}
		int mask = 0;
		for (int suit = 0; suit < 4; ++suit) {
			if (this.declareScores[suit] > this.declareKind) {
				mask |= 1 << suit;
			}
		}
		if (this.declareScores[4] > this.declareKind || this.declareScores[5] > this.declareKind) {
			mask |= 16;
		}
		// The current declarer may only strengthen his own trump suit with its pair while
		// declareKind is below 12. Otherwise he gets no options.
		if (this.declarer == seat) {
			if (this.trumpSuit > -1 && (mask >> this.trumpSuit & 1) > 0 && this.declareKind < 12) {
				mask = 1 << this.trumpSuit;
			} else {
				mask = 0;
			}
		}
		return mask;
	}

	/**
	 * Counts bits 0 to 25, so jokers at bits 26 to 29 of row 3 do not count as suit cards.
	 */
	private int suitCount(final int seat, final int suit) {
		return countBits(this.handBits[seat][suit], 0, 26);
	}

	/**
	 * Computer declaration based on the seat's declareMasks entry. It tries the allowed suit with
	 * the most cards, then no trump, and returns whether it declared. On success it sets
	 * trumpSuit, declarer and declareKind.
	 */
	public final boolean tryDeclare(int seat) {
		if (this.declareMasks[seat] == 0) {
			return false;
		}
		int bestScore = 0;
		int bestSuit = -1;
		for (int suit = 0; suit < 4; ++suit) {
			if ((this.declareMasks[seat] >> suit & 1) > 0 && suitCount(seat, suit) > bestScore) {
				bestScore = suitCount(seat, suit);
				bestSuit = suit;
			}
		}
		// A seat whose parity differs from the dealer's needs more than 5 cards in the suit. With
		// no dealer yet, or on the dealer's side, one card is enough.
		int threshold = 5;
		if (this.dealer == -1) {
			threshold = 0;
		} else if ((this.dealer & 0x1) == (seat & 0x1)) {
			threshold = 0;
		}
		if (bestScore > threshold && bestSuit > -1) {
			// A declarer repeating his own trump suit raises declareKind to 12 + trump.
			if (this.declarer == seat && this.trumpSuit > -1 && this.trumpSuit == bestSuit) {
				this.declareKind = 12 + this.trumpSuit;
				return true;
			}
			// A pair of level cards in the suit gives kind 12 + suit; a single one gives kind 11.
			if ((this.handBits[seat][bestSuit] >> (this.levelRank - 2 << 1) & 0x3) == 3) {
				this.declareKind = bestSuit + 12;
			} else {
				this.declareKind = 11;
			}
			this.trumpSuit = bestSuit;
			this.declarer = seat;
			return true;
		}
		// No trump is tried only when mask bit 16 is set. total adds all level cards, both joker
		// kinds and, with twoIsTrump and level not 2, rank-index-0 cards; it must exceed 15.
		if (GameBoard.allowNoTrump && (this.declareMasks[seat] >> 4 & 0x1) > 0) {
			int total = 0;
			for (int suit = 0; suit < 4; ++suit) {
				total += countBits(this.handBits[seat][suit], this.levelRank - 2 << 1, (this.levelRank - 2 << 1) + 2);
			}
			total += countBits(this.handBits[seat][3], 26, 30);
			if (GameBoard.twoIsTrump && this.levelRank != 2) {
				for (int suit = 0; suit < 4; ++suit) {
					total += countBits(this.handBits[seat][suit], 0, 2);
				}
			}
			if (total > 15) {
				if ((this.handBits[seat][3] >> 26 & 0x3) == 3) {
					this.declareKind = 16;
				} else if ((this.handBits[seat][3] >> 28 & 0x3) == 3) {
					this.declareKind = 17;
				}
				this.trumpSuit = -1;
				this.declarer = seat;
				return true;
			}
		}
		return false;
	}

	/**
	 * Applies player 0's declaration, where choice 0 means no trump and choices 1 to 4 mean suits
	 * 0 to 3. Repeating his own trump suit sets kind 12 + suit. Otherwise player 0 becomes
	 * declarer, with kind 11 for a first declaration or 12 + suit for an overcall.
	 */
	public final void chooseDeclare(int choice) {
		int suit = -1;
		switch (choice) {
			case 0:
				suit = -1;
				break;
			case 1:
				suit = 0;
				break;
			case 2:
				suit = 1;
				break;
			case 3:
				suit = 2;
				break;
			case 4:
				suit = 3;
				break;
			default:
				break;
		}
		if (this.declarer == 0 && this.trumpSuit > -1 && this.trumpSuit == suit) {
			this.declareKind = suit + 12;
			this.declarer = 0;
			return;
		}
		this.declarer = 0;
		// No trump reads the joker pairs in row 3, and if both kinds are paired the second check
		// leaves kind 17. Without allowNoTrump, choice 0 goes on below and ends with trumpSuit -1
		// and kind 11.
		if (GameBoard.allowNoTrump && suit == -1) {
			if (countBits(this.handBits[0][3], 26, 28) == 2) {
				this.declareKind = 16;
				this.trumpSuit = -1;
			}
			if (countBits(this.handBits[0][3], 28, 30) == 2) {
				this.declareKind = 17;
				this.trumpSuit = -1;
			}
			return;
		}
		this.trumpSuit = suit;
		// declareKind 10 or less means nothing has been declared yet.
		if (this.declareKind <= 10) {
			this.declareKind = 11;
			return;
		}
		this.declareKind = suit + 12;
	}

	/**
	 * Counts every set bit in the seat's five rows, which is the number of cards held.
	 */
	public final int countCards(int seat) {
		int total = 0;
		for (int row = 0; row < 5; ++row) {
			total += countBits(this.handBits[seat][row], 0, 32);
		}
		return total;
	}

	/**
	 * Gives the bottom pile to the dealer after arranging row 4 for the final trump. For player 0
	 * it only re-sorts and raises handCounts[0] to 33, leaving him to choose what to return. For a
	 * computer dealer it moves 8 cards into playedBits[dealer] and removes them from the hand,
	 * ready for returnBottom.
	 */
	public final void takeBottom() {
		arrangeTrumps(this.levelRank);
		int owner = this.dealer;
		for (int row = 0; row < 5; ++row) {
			for (int bit = 0; bit < 32; ++bit) {
				// A bottom card the dealer already holds is added as the second copy, at bit + 1.
				if ((this.handBits[4][row] >> bit & 1) > 0) {
					if ((this.handBits[owner][row] >> bit & 1) > 0) {
						this.handBits[owner][row] |= 1 << bit + 1;
					} else {
						this.handBits[owner][row] |= 1 << bit;
					}
				}
			}
		}
		if (owner == 0) {
			sortHand(0);
			this.handCounts[0] = 33;
			return;
		}
		// The computer puts back eight cards, non-trump suits first.
		int[] order = new int[5];
		// order lists the rows to give from: non-trump suits in index order, then the trump suit
		// in entry 3, then row 4. With no trump suit, entries 0 to 3 are simply the four suits.
		if (this.trumpSuit != -1) {
			order[3] = this.trumpSuit;
		}
		order[4] = 4;
		int pos = 0;
		for (int col = 0; col < 4; ++col) {
			if (col != this.trumpSuit) {
				order[pos] = col;
				++pos;
			}
		}
		int taken = 0;
		for (int idx = 0; idx < 4; ++idx) {
			int suit = order[idx];
			if (this.handBits[this.dealer][suit] != 0) {
				// When randomInt(1, 10) returns less than 5, point ranks may also go. Otherwise
				// rank indexes 3, 8 and 11 (ranks 5, 10 and 13, whose bits scorePlayed counts) are
				// kept.
				boolean anyRank = GameCanvas.randomInt(1, 10) < 5;
				// Index 12 is never given in this pass. Only singles (pair value 1 or 2) are
				// taken, so pairs stay in hand.
				for (int rank = 0; rank < 12; ++rank) {
					if (anyRank || rank != 3 && rank != 8 && rank != 11) {
						int pair = this.handBits[this.dealer][suit] >> (rank << 1) & 0x3;
						if (pair == 1) {
							this.playedBits[this.dealer][suit] |= 1 << (rank << 1);
							if (++taken == 8) {
								// Subtraction is exact here because every bit in this suit's
								// playedBits was taken from a set hand bit during this pass.
								this.handBits[this.dealer][suit] -= this.playedBits[this.dealer][suit];
								return;
							}
						}
						if (pair == 2) {
							this.playedBits[this.dealer][suit] |= 1 << (rank << 1) + 1;
							if (++taken == 8) {
								this.handBits[this.dealer][suit] -= this.playedBits[this.dealer][suit];
								return;
							}
						}
					}
				}
				this.handBits[this.dealer][suit] -= this.playedBits[this.dealer][suit];
			}
		}
		// If 8 singles were not found, the lowest cards of the same rows are taken whether paired
		// or not. The removal uses &= ~ because playedBits already holds bits that the first pass
		// removed.
		for (int idx = 0; idx < 4; ++idx) {
			int suit = order[idx];
			if (this.handBits[this.dealer][suit] != 0) {
				for (int bit = 0; bit < 26; ++bit) {
					if ((this.handBits[this.dealer][suit] >> bit & 1) > 0) {
						this.playedBits[this.dealer][suit] |= 1 << bit;
						if (++taken == 8) {
							this.handBits[this.dealer][suit] &= ~this.playedBits[this.dealer][suit];
							return;
						}
					}
				}
				this.handBits[this.dealer][suit] &= ~this.playedBits[this.dealer][suit];
			}
		}
		// Row 4 is the last resort, taken from the lowest bit up.
		if (this.handBits[this.dealer][4] != 0) {
			for (int bit = 0; bit < 26; ++bit) {
				if ((this.handBits[this.dealer][4] >> bit & 1) > 0) {
					this.playedBits[this.dealer][4] |= 1 << bit;
					if (++taken == 8) {
						this.handBits[this.dealer][4] -= this.playedBits[this.dealer][4];
						return;
					}
				}
			}
		}
	}

	/**
	 * Moves the dealer's chosen cards into seat 4, replacing the old bottom pile, and clears the
	 * dealer's played rows.
	 */
	public final void returnBottom() {
		for (int col = 0; col < 5; ++col) {
			this.handBits[4][col] = this.playedBits[this.dealer][col];
		}
		clearPlayed(this.dealer);
	}

	public final void clearPlayed(final int seat) {
		for (int col = 0; col < 5; ++col) {
			this.playedBits[seat][col] = 0;
		}
	}

	/**
	 * Rebuilds playedBits[0] from the marked (negative) entries of handCards[0]. The bit comes
	 * from bits 3 to 7, and the row comes from the 0x1000 flag or the low two suit bits.
	 */
	public final void collectMarked() {
		clearPlayed(0);
		for (int idx = 0; idx < 33; ++idx) {
			if (this.handCards[0][idx] < 0) {
				if ((this.handCards[0][idx] & 0x1000) > 0) {
					this.playedBits[0][4] |= 1 << (this.handCards[0][idx] >> 3 & 0x1F);
				} else {
					this.playedBits[0][this.handCards[0][idx] & 0x3] |= 1 << (this.handCards[0][idx] >> 3 & 0x1F);
				}
			}
		}
	}

	/**
	 * Marking sets the sign bit, so a marked card is below zero; collectMarked, hint and markCard
	 * test for that.
	 */
	public final int mark(final int x) {
		return x | 0x80000000;
	}

	public final int unmark(final int x) {
		return x & 0x7FFFFFFF;
	}

	/**
	 * Closes gaps among the first handCounts[0] entries by moving each later non-zero card into
	 * the first empty slot. It stops when an empty slot has no card after it.
	 */
	public final void compactHand() {
		for (int idx = 0; idx < this.handCounts[0]; ++idx) {
			if (this.handCards[0][idx] == 0) {
				for (int j = idx + 1; j < this.handCounts[0]; ++j) {
					if (this.handCards[0][j] != 0) {
						this.handCards[0][idx] = this.handCards[0][j];
						this.handCards[0][j] = 0;
						break;
					}
					if (j == this.handCounts[0] - 1) {
						return;
					}
				}
			}
		}
	}

	/**
	 * Checks player 0's selection in playedBits[0]; order is his place in the trick, and 0 means
	 * he leads. The hand rows still include the selected cards, so hand minus played is what would
	 * remain. Leading sets leadSuit and leadCount. Following must match leadCount and obey the
	 * follow rules below.
	 */
	public final boolean canPlay(int order) {
		// With order 2, leader is seat 2, the seat two places before player 0.
		int leader = (4 - order) % 4;
		int ownType = 0;
		if (leader != 0) {
			ownType = classify(0);
		}
		// The lead suit is the first non-trump suit selected. Any trump-suit or row-4 card turns
		// it into 4, the trump group, and classify rejects mixtures later.
		if (leader == 0) {
			this.leadSuit = -1;
			for (int suit = 0; suit < 4; ++suit) {
				if (suit != this.trumpSuit && this.playedBits[0][suit] != 0) {
					this.leadSuit = suit;
					break;
				}
			}
			if (this.trumpSuit != -1 && this.playedBits[0][this.trumpSuit] != 0) {
				this.leadSuit = 4;
			}
			if (this.playedBits[0][4] != 0) {
				this.leadSuit = 4;
			}
			if (this.leadSuit == -1) {
				return false;
			}
			this.leadCount = countPlayed(0);
			int leaderType = classify(0);
			if (leaderType != -1) {
				// Types 2 and 3 are several cards of one suit that do not form a single run. Such
				// a lead stands only if no other seat can beat any part of it. For a trump-group
				// lead (suit 4) the check block does nothing and beaten stays true.
				if (leaderType == 2 || leaderType == 3) {
					int suit = -1;
					for (int col = 0; col < 4; ++col) {
						if (col != this.trumpSuit && this.playedBits[0][col] != 0) {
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
							int remaining = this.playedBits[0][suit];
							// Runs are peeled off from the highest down. Any other seat holding a
							// run at least as long and higher beats the lead.
							int runLen = longestRun(remaining);
							int run = findRun(remaining, runLen);
							while (runLen > 0 && run > 0) {
								for (int other = 0; other < 4; ++other) {
									if (other != 0 && longestRun(this.handBits[other][suit]) >= runLen && findRun(this.handBits[other][suit], runLen) > run) {
										break check;
									}
								}
								remaining -= run;
								if ((runLen = longestRun(remaining)) > 0) {
									run = findRun(remaining, runLen);
								}
							}
							// If the lead held only runs, nothing is left to beat.
							if (remaining == 0) {
								beaten = false;
								break check;
							}
							// The remaining singles are beaten when another seat holds a card of a
							// higher rank than the lowest one. bit>>1 compares rank indexes, so a
							// second copy of the same rank does not count.
							int lowest = 0;
							for (int bit = 0; bit < 26; ++bit) {
								if ((remaining >> bit & 1) > 0) {
									lowest = bit;
									break;
								}
							}
							for (int other = 1; other < 4; ++other) {
								for (int bit = 25; bit >= 0; --bit) {
									if ((this.handBits[other][suit] >> bit & 1) > 0 && bit >> 1 > lowest >> 1) {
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
				// Trump leads of type 12 or 13 (several trump cards that do not form one pair run)
				// are refused. Trump singles and pure runs are allowed.
				if (leaderType != 12 && leaderType != 13) {
					return true;
				}
				return false;
			}
			return false;
		}
		// A follower must select exactly as many cards as were led.
		if (this.leadCount != countPlayed(0)) {
			return false;
		}
		// On a trump lead, a follower with no trump left after this selection may add anything.
		// Otherwise the selection must be all trump, type 11 or above.
		if (this.leadSuit == 4) {
			if (this.trumpSuit == -1) {
				if (this.handBits[0][4] - this.playedBits[0][4] == 0) {
					return true;
				}
			} else if (this.handBits[0][this.trumpSuit] - this.playedBits[0][this.trumpSuit] == 0 && this.handBits[0][4] - this.playedBits[0][4] == 0) {
				return true;
			}
			if (ownType < 11) {
				return false;
			}
			int leaderType = classify(leader);
			if (leaderType == 11) {
				return true;
			}
			// Against a led trump pair or run (type 14), the follower passes if every trump pair
			// he holds is selected, or if the selection holds at least leadCount/2 pairs. Example:
			// against a led pair (leadCount 2), two unpaired trumps pass only when he holds no
			// trump pair.
			if (leaderType == 14) {
				if (ownType == 14) {
					return true;
				}
				this.handBits[0][4] -= this.playedBits[0][4];
				if (this.trumpSuit != -1) {
					this.handBits[0][this.trumpSuit] -= this.playedBits[0][this.trumpSuit];
				}
				int runLen = longestTrumpRun(0, true);
				this.handBits[0][4] += this.playedBits[0][4];
				if (this.trumpSuit != -1) {
					this.handBits[0][this.trumpSuit] += this.playedBits[0][this.trumpSuit];
				}
				if (countPairs(this.handBits[0][4]) + countPairs(this.trumpSuit == -1 ? 0 : this.handBits[0][this.trumpSuit]) == countPairs(this.playedBits[0][4]) + countPairs(this.trumpSuit == -1 ? 0 : this.playedBits[0][this.trumpSuit])) {
					return true;
				}
				int pairs = countPairs(this.playedBits[0][4]);
				if (this.trumpSuit != -1) {
					pairs += countPairs(this.playedBits[0][this.trumpSuit]);
				}
				if (pairs << 1 < this.leadCount) {
					return false;
				}
				return true;
			}
			return true;
		}
		// On a non-trump lead, once every lead-suit card is selected, the rest of the selection is
		// free.
		if (this.handBits[0][this.leadSuit] - this.playedBits[0][this.leadSuit] == 0) {
			return true;
		}
		// Otherwise the selection must lie entirely in the lead suit (types 1 to 4). Type -1,
		// which includes a mix with trumps, is refused.
		if (ownType >= 0 && ownType <= 4) {
			int leaderType = classify(leader);
			if (leaderType == 1 || leaderType == 2) {
				return true;
			}
			// Against a led mix with pairs (type 3), a selection without pairs fails if a pair
			// would stay in hand. A selection with fewer pairs than the leader's fails while an
			// unselected pair remains.
			if (leaderType == 3) {
				if (ownType == 4) {
					return true;
				}
				if (ownType < 3 && longestRun(this.handBits[0][this.leadSuit] - this.playedBits[0][this.leadSuit]) > 0) {
					return false;
				}
				if (ownType == 3) {
					if (countPairs(this.playedBits[leader][this.leadSuit]) <= countPairs(this.playedBits[0][this.leadSuit])) {
						return true;
					}
					if (countPairs(this.handBits[0][this.leadSuit] - this.playedBits[0][this.leadSuit]) > 0) {
						return false;
					}
				}
				return true;
			}
			// Against a led run (type 4), a selection without pairs fails while the hand,
			// selection included, holds any pair. After that the pair-count rule is the same as in
			// the trump case.
			if (leaderType == 4) {
				if (ownType == 4) {
					return true;
				}
				if (longestRun(this.handBits[0][this.leadSuit]) > 0 && ownType < 3) {
					return false;
				}
				if (countPairs(this.handBits[0][this.leadSuit]) == countPairs(this.playedBits[0][this.leadSuit])) {
					return true;
				}
				if (countPairs(this.playedBits[0][this.leadSuit]) << 1 < this.leadCount) {
					return false;
				}
				return true;
			}
			return true;
		}
		return false;
	}

	// 1-4: plays in the led suit, 11-14: trump plays, -1: invalid.
	private int classify(int seat) {
		if (countPlayed(seat) == 0) {
			return -1;
		}
		// Any count other than leadCount is invalid, so leadCount must be set before classify
		// runs.
		if (countPlayed(seat) != this.leadCount) {
			return -1;
		}
		boolean sameSuit = true;
		for (int col = 0; col < 4; ++col) {
			// Cards from a suit that is neither trump nor the lead suit make the play invalid.
			if (col != this.trumpSuit && col != this.leadSuit && this.playedBits[seat][col] != 0) {
				sameSuit = false;
				break;
			}
		}
		if (!sameSuit) {
			return -1;
		}
		if (this.leadSuit != 4) {
			boolean trumpPlayed;
			if (this.trumpSuit != -1) {
				if (this.playedBits[seat][this.trumpSuit] != 0 || this.playedBits[seat][4] != 0) {
					trumpPlayed = true;
				} else {
					trumpPlayed = false;
				}
			} else if (this.playedBits[seat][4] != 0) {
				trumpPlayed = true;
			} else {
				trumpPlayed = false;
			}
			// Lead-suit cards mixed with trump cards are invalid.
			if (trumpPlayed && this.playedBits[seat][this.leadSuit] != 0) {
				return -1;
			}
		}
		if (this.leadSuit != 4) {
			if (this.playedBits[seat][this.leadSuit] != 0) {
				if (countPlayed(seat) == 1) {
					return 1;
				}
				int runLen;
				// For several lead-suit cards: no pair gives 2, one exact run gives 4, anything
				// else gives 3. A lone pair is a run of length 1, so it is type 4.
				if ((runLen = longestRun(this.playedBits[seat][this.leadSuit])) == -1) {
					return 2;
				}
				if (this.playedBits[seat][this.leadSuit] - findRun(this.playedBits[seat][this.leadSuit], runLen) == 0) {
					return 4;
				}
				return 3;
			}
			if (countPlayed(seat) == 1) {
				return 11;
			}
			// Without lead-suit cards, only trump remains here: 11 for one card, otherwise
			// classifyTrump decides.
			return classifyTrump(seat);
		}
		if (countPlayed(seat) == 1) {
			return 11;
		}
		return classifyTrump(seat);
	}

	/**
	 * Types a multi-card trump play: 12 with no pair, 14 when all cards form the longest pair run,
	 * and 13 otherwise. played uses the findTrumpRun layout, with row 4 in the upper half and the
	 * trump suit in the lower half.
	 */
	private int classifyTrump(int seat) {
		int runLen;
		if ((runLen = longestTrumpRun(seat, false)) == -1) {
			return 12;
		}
		long played;
		if (this.trumpSuit != -1) {
			played = (long) this.playedBits[seat][4] << 32 | this.playedBits[seat][this.trumpSuit];
		} else {
			played = (long) this.playedBits[seat][4] << 32;
		}
		if (played - findTrumpRun(seat, runLen, packTrump(seat, false), false) == 0L) {
			return 14;
		}
		return 13;
	}

	/**
	 * Longest pair run among the seat's trump cards, taken from its hand or its played rows, or -1
	 * when there is no pair.
	 */
	private int longestTrumpRun(final int seat, final boolean inHand) {
		final long packed = packTrump(seat, inHand);
		for (int len = 12; len >= 1; --len) {
			if (findTrumpRun(seat, len, packed, inHand) > 0L) {
				return len;
			}
		}
		return -1;
	}

	// Finds the highest run of len consecutive pairs in one suit.
	private int findRun(final int cards, final int len) {
		// A run of one is just the highest pair, returned as its two bits.
		if (len == 1) {
			for (int rank = 12; rank >= 0; --rank) {
				if ((cards >> (rank << 1) & 3) == 3) {
					return 3 << (rank << 1);
				}
			}
			return -1;
		}
		int pattern = 0;
		// Level cards were moved to row 4, which leaves a gap at their rank. The part above the
		// level rank is shifted down one rank, so the ranks on either side of the gap count as
		// consecutive. With levelRank 5 (index 3), pairs at indexes 2 and 4 become indexes 2 and
		// 3.
		int high = cards >> (this.levelRank - 1 << 1) << (this.levelRank - 2 << 1);
		int packed = high | cards - (high << 2);
		for (int i = 0; i < len; ++i) {
			pattern = pattern << 2 | 3;
		}
		// The window of len pairs starts at the top of the 24 compacted bits and slides down one
		// rank at a time, so the first match is the highest run.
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
			// Undoes the compaction on the matched window so the result uses the suit row's own
			// bits; -1 means no run.
			int low = window >> (this.levelRank - 2 << 1) << (this.levelRank - 1 << 1);
			return low | window - (low >> 2);
		}
		return -1;
	}

	/**
	 * Tries lengths 12 down to 1, and returns -1 when the row has no pair.
	 */
	private int longestRun(final int value) {
		for (int len = 12; len >= 1; --len) {
			if (findRun(value, len) > 0) {
				return len;
			}
		}
		return -1;
	}

	// Packs all trump cards into one ordered bit row for run detection.
	private long packTrump(final int seat, final boolean inHand) {
		int trumpCards = 0;
		int jokers;
		if (inHand) {
			jokers = this.handBits[seat][4];
			if (this.trumpSuit != -1) {
				trumpCards = this.handBits[seat][this.trumpSuit];
			}
		} else {
			jokers = this.playedBits[seat][4];
			if (this.trumpSuit != -1) {
				trumpCards = this.playedBits[seat][this.trumpSuit];
			}
		}
		// The trump suit fills bits 0 to 23, compacted around the level rank as in findRun.
		int packedSuit = 0;
		if (this.trumpSuit != -1) {
			int high = trumpCards >> (this.levelRank - 1 << 1) << (this.levelRank - 2 << 1);
			packedSuit = high | trumpCards - (high << 2);
		}
		int packedTop;
		// packedTop ranks the trump-rank cards above the trump suit. With twoIsTrump and a trump
		// suit it holds: any off-suit rank-0 pair at bits 0 to 1, the trump rank-0 pair at 2 to 3,
		// any off-suit level pair at 4 to 5, the trump level pair at 6 to 7, and the jokers at 8
		// to 11.
		if (GameBoard.twoIsTrump) {
			if (this.trumpSuit != -1) {
				packedTop = jokers >> 18 << 6 | (jokers >> 8 & 3) << 2;
			} else {
				// With no trump suit: the rank-0 pair at 0 to 1, the level pair at 2 to 3, and the
				// jokers at 4 to 7.
				packedTop = jokers >> 20 << 4;
			}
			int lowPair = -1;
			for (int i = 0; i < 4; ++i) {
				if ((jokers >> (i << 1) & 3) == 3) {
					lowPair = i;
					break;
				}
			}
			// Off-suit pairs from different suits rank equal, so only whether one exists is kept
			// here; findTrumpRun finds the real suit again.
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
				packedTop |= 3 << (this.trumpSuit == -1 ? 2 : 4);
			}
		} else {
			// Without twoIsTrump, an off-suit level pair takes bits 0 to 1, and from bit 2 come
			// the trump level pair and jokers, or the jokers alone when there is no trump suit.
			if (this.trumpSuit != -1) {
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
		// The top part starts at bit 24, giving one ordered row of up to 36 bits.
		return (long) packedTop << 24 | packedSuit;
	}

	// Returns the run as joker bits in the upper and trump suit bits in the lower half.
	private long findTrumpRun(final int seat, int len, final long packed, final boolean inHand) {
		int jokers;
		if (inHand) {
			jokers = this.handBits[seat][4];
		} else {
			jokers = this.playedBits[seat][4];
		}
		// lowPair and highPair are the first suits holding a rank-0 or level pair. They turn
		// packed off-suit slots back into real row-4 bits.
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
		// The same highest-first sliding window as in findRun, run over all 36 bits.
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
			if (GameBoard.twoIsTrump) {
				// Splits the window into its top part (placed at bit 32) and the trump-suit part,
				// which is un-compacted as in findRun.
				long top = window >> 24 << 32;
				long rest = window - (top >> 8);
				long high = rest >> (this.levelRank - 2 << 1) << (this.levelRank - 1 << 1);
				long suitBits = high | rest - (high >> 2);
				long jokerBits;
				if (this.trumpSuit == -1) {
					jokerBits = top >> 36 << 52;
				} else {
					// Maps packed slots back to row-4 bits in the upper half, at 32 + bit: jokers
					// to 20 to 23, the trump rank-0 pair to 8 to 9, and the trump level pair to 18
					// to 19.
					jokerBits = top >> 40 << 52 | (top >> 34 & 3L) << 40 | (top >> 38 & 3L) << 50;
				}
				// An off-suit slot inside the run becomes that suit's real pair bits, 2*lowPair or
				// 10 + 2*highPair.
				if (lowPair != -1 && (window >> 24 & 3L) == 3L) {
					jokerBits |= 3L << (lowPair << 1) << 32;
				}
				if (highPair != -1) {
					if (this.trumpSuit == -1 && (window >> 26 & 3L) == 3L) {
						jokerBits |= 3L << (highPair << 1) + 10 << 32;
					}
					if (this.trumpSuit != -1 && (window >> 28 & 3L) == 3L) {
						jokerBits |= 3L << (highPair << 1) + 10 << 32;
					}
				}
				return jokerBits | suitBits;
			}
			long top = window >> 24 << 32;
			long rest = window - (top >> 8);
			long high = rest >> (this.levelRank - 2 << 1) << (this.levelRank - 1 << 1);
			long suitBits = high | rest - (high >> 2);
			long jokerBits;
			if (this.trumpSuit == -1) {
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

	/**
	 * Counts the seat's selected or played cards across all five rows.
	 */
	public final int countPlayed(final int seat) {
		int count = 0;
		for (int row = 0; row < 5; ++row) {
			if (this.playedBits[seat][row] != 0) {
				for (int bit = 0; bit < 32; ++bit) {
					if ((this.playedBits[seat][row] >> bit & 1) > 0) {
						++count;
					}
				}
			}
		}
		return count;
	}

	/**
	 * Counts the ranks 0 to 12 whose two copy bits are both set.
	 */
	private static int countPairs(int x) {
		int pairs = 0;
		for (int rank = 0; rank < 13; ++rank) {
			if ((x >> (rank << 1) & 3) == 3) {
				++pairs;
			}
		}
		return pairs;
	}

	/**
	 * Chooses cards for a seat and moves them from its hand rows into its played rows; order is
	 * its place in the trick, with 0 to lead and 1 to 3 to follow. Leading also sets leadSuit and
	 * leadCount. Following reads those and the earlier seats' played rows.
	 */
	public final void autoPlay(int seat, int order) {
		play: switch (order) {
			case 0: {
				// Leading: aces first, then the longest pair run, then a trump run, then a single card.
				boolean played = false;
				lead: {
					for (int suit = 0; suit < 4; ++suit) {
						if (suit != this.trumpSuit && this.handBits[seat][suit] != 0) {
							// Index 12 (bits 24 to 25), the top suit rank, is led as a pair,
							// otherwise as a single copy, from the first non-trump suit that has
							// it. 50331648 is 3 << 24, and the next two constants are 1 << 24 and
							// 1 << 25.
							if ((this.handBits[seat][suit] >> 24 & 3) == 3) {
								this.playedBits[seat][suit] = 50331648;
								this.handBits[seat][suit] -= this.playedBits[seat][suit];
								this.leadSuit = suit;
								this.leadCount = 2;
								played = true;
								break lead;
							}
							if ((this.handBits[seat][suit] >> 24 & 1) != 0) {
								this.playedBits[seat][suit] = 16777216;
								this.handBits[seat][suit] -= this.playedBits[seat][suit];
								this.leadSuit = suit;
								this.leadCount = 1;
								played = true;
								break lead;
							}
							if ((this.handBits[seat][suit] >> 25 & 1) != 0) {
								this.playedBits[seat][suit] = 33554432;
								this.handBits[seat][suit] -= this.playedBits[seat][suit];
								this.leadSuit = suit;
								this.leadCount = 1;
								played = true;
								break lead;
							}
						}
					}
					// Otherwise the highest pair run of the first non-trump suit that holds a pair
					// is led, and leadCount is twice its length.
					for (int suit = 0; suit < 4; ++suit) {
						int runLen;
						if (this.trumpSuit != suit && this.handBits[seat][suit] != 0 && (runLen = longestRun(this.handBits[seat][suit])) != -1) {
							int run = findRun(this.handBits[seat][suit], runLen);
							this.playedBits[seat][suit] = run;
							this.handBits[seat][suit] -= run;
							this.leadSuit = suit;
							this.leadCount = runLen * 2;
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
				// With handCounts 2, the highest trump pair is led. With 3, the trump cards
				// outside that pair are selected and the pair stays in hand.
				if (this.handCounts[seat] == 2 && (run = findTrumpRun(seat, 1, packTrump(seat, true), true)) != -1L) {
					this.playedBits[seat][4] |= (int) (run >> 32);
					this.handBits[seat][4] -= (int) (run >> 32);
					if (this.trumpSuit != -1) {
						this.playedBits[seat][this.trumpSuit] |= (int) run;
						this.handBits[seat][this.trumpSuit] -= (int) run;
					}
					trumpPlayed = true;
				} else if (this.handCounts[seat] == 3 && (run = findTrumpRun(seat, 1, packTrump(seat, true), true)) != -1L) {
					this.playedBits[seat][4] = this.handBits[seat][4] - (int) (run >> 32);
					this.handBits[seat][4] = (int) (run >> 32);
					if (this.trumpSuit != -1) {
						this.playedBits[seat][this.trumpSuit] = this.handBits[seat][this.trumpSuit] - (int) run;
						this.handBits[seat][this.trumpSuit] = (int) run;
					}
					trumpPlayed = countPlayed(seat) > 0;
				} else {
					trumpPlayed = false;
				}
				if (trumpPlayed) {
					this.leadSuit = 4;
					return;
				}
				// Otherwise one lowest card is led: from the first non-trump suit, then the trump
				// suit, then row 4.
				for (int suit = 0; suit < 4; ++suit) {
					if (this.handBits[seat][suit] != 0 && suit != this.trumpSuit) {
						for (int bit = 0; bit < 26; ++bit) {
							if ((this.handBits[seat][suit] >> bit & 1) > 0) {
								this.playedBits[seat][suit] |= 1 << bit;
								this.handBits[seat][suit] &= ~(1 << bit);
								this.leadSuit = suit;
								this.leadCount = 1;
								break play;
							}
						}
					}
				}
				if (this.trumpSuit != -1) {
					for (int bit = 0; bit < 26; ++bit) {
						if ((this.handBits[seat][this.trumpSuit] >> bit & 1) > 0) {
							this.playedBits[seat][this.trumpSuit] |= 1 << bit;
							this.handBits[seat][this.trumpSuit] &= ~(1 << bit);
							this.leadSuit = 4;
							this.leadCount = 1;
							break play;
						}
					}
				}
				for (int bit = 0; bit < 26; ++bit) {
					if ((this.handBits[seat][4] >> bit & 1) > 0) {
						this.playedBits[seat][4] |= 1 << bit;
						this.handBits[seat][4] &= ~(1 << bit);
						this.leadSuit = 4;
						this.leadCount = 1;
						break play;
					}
				}
				return;
			}
			case 1:
			case 2:
			case 3: {
				// Following a non-trump lead.
				if (this.leadSuit != 4) {
					if (this.leadCount == 1) {
						// bestPlayed packs the best rank so far (1 to 13 in the lead suit, 14 and
						// up for trump) above the winning seat, which sits in the low two bits.
						int top = bestPlayed(seat, order);
						int winner = top & 3;
						int rank = top >> 2;
						boolean done;
						decide: {
							if ((winner + 2) % 4 == seat) {
								// The partner is winning: give a point card if possible.
								boolean fed = false;
								feed: {
									if (this.handBits[seat][this.leadSuit] != 0) {
										// Point cards are tried at ranks 13, 10 and 5 (bits 22, 16
										// and 6), first copy before second. When void in the lead
										// suit, any non-trump suit may feed the partner.
										for (int step = 0; step < 3; ++step) {
											int bit;
											if (step == 0) {
												bit = 22;
											} else if (step == 1) {
												bit = 16;
											} else {
												bit = 6;
											}
											int pair = this.handBits[seat][this.leadSuit] >> bit & 3;
											if ((pair & 1) == 1) {
												this.playedBits[seat][this.leadSuit] = 1 << bit;
												this.handBits[seat][this.leadSuit] -= this.playedBits[seat][this.leadSuit];
												fed = true;
												break feed;
											}
											if (pair >> 1 == 1) {
												this.playedBits[seat][this.leadSuit] = 1 << bit + 1;
												this.handBits[seat][this.leadSuit] -= this.playedBits[seat][this.leadSuit];
												fed = true;
												break feed;
											}
										}
									} else {
										for (int suit = 0; suit < 4; ++suit) {
											if (suit != this.trumpSuit && this.handBits[seat][suit] != 0) {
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
													int pair = this.handBits[seat][suit] >> bit & 3;
													if ((pair & 1) == 1) {
														this.playedBits[seat][suit] = 1 << bit;
														this.handBits[seat][suit] -= this.playedBits[seat][suit];
														fed = true;
														break feed;
													}
													if (pair >> 1 == 1) {
														this.playedBits[seat][suit] = 1 << bit + 1;
														this.handBits[seat][suit] -= this.playedBits[seat][suit];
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
							// A trump is winning: with lead-suit cards, one of them is given
							// through discardSuit; when void, playHigher tries to overtrump.
							if (rank > 13 && this.handBits[seat][this.leadSuit] != 0) {
								discardSuit(1, seat, winner);
								done = true;
							} else if (rank > 13 && this.handBits[seat][this.leadSuit] == 0) {
								done = playHigher(rank, seat);
							} else if (rank <= 13 && this.handBits[seat][this.leadSuit] == 0) {
								if (this.trumpSuit != -1 && this.handBits[seat][this.trumpSuit] != 0) {
									discardTrump(1, seat, winner);
									done = true;
								} else if (this.handBits[seat][4] != 0) {
									discardTrump(1, seat, winner);
									done = true;
								} else {
									done = false;
								}
							} else {
								// Otherwise it tries to beat the best lead-suit card.
								done = rank <= 13 && this.handBits[seat][this.leadSuit] != 0 ? playHigher(rank, seat) : false;
							}
						}
						if (done) {
							return;
						}
					}
					// General follow for multi-card leads, or when no single-card choice was made.
					// trickWinner gives the seat now ahead, which decides whether points are given
					// or held back.
					int currentWinner = trickWinner((seat + 4 - order) % 4);
					if (this.handBits[seat][this.leadSuit] == 0) {
						discardAny(seat, this.leadCount, currentWinner);
						break play;
					}
					int count;
					// Holding no more lead-suit cards than were led, the seat gives all of them
					// and fills the rest from other rows.
					if ((count = suitCount(seat, this.leadSuit)) <= this.leadCount) {
						this.playedBits[seat][this.leadSuit] = this.handBits[seat][this.leadSuit];
						this.handBits[seat][this.leadSuit] = 0;
						discardAny(seat, this.leadCount - count, currentWinner);
						break play;
					}
					int lead = (seat - order + 4) % 4;
					// Against singles (types 1 and 2) any lead-suit cards are given. Against pairs
					// or runs, the seat first matches with runs of its own.
					switch (classify(lead)) {
						case 1:
						case 2:
							discardSuit(this.leadCount, seat, currentWinner);
							break play;
						case 3:
						case 4: {
							int total = this.leadCount;
							int runLen = longestRun(this.playedBits[lead][this.leadSuit]);
							int used = 0;
							// Starts at the leader's longest run and takes any own run that still
							// fits within 2*runLen cards; ++len retries the same length after a
							// match. Example: leader runLen 2, seat has two separate pairs. Length
							// 2 fails, length 1 takes one pair (used 2), then retries and takes
							// the other (used 4).
							for (int len = runLen; len >= 1; --len) {
								int run;
								if ((run = findRun(this.handBits[seat][this.leadSuit], len)) != -1 && used + (len << 1) <= runLen << 1) {
									this.playedBits[seat][this.leadSuit] |= run;
									this.handBits[seat][this.leadSuit] -= run;
									if ((used += len << 1) >= runLen << 1) {
										break;
									}
									++len;
								}
							}
							discardSuit(total - used, seat, currentWinner);
							break;
						}
						default:
							break;
					}
					return;
				}
				// Single trump lead. The choice depends on the seat's place and on point cards
				// held or already played, and falls through to the general rule below when nothing
				// is played.
				if (this.leadCount == 1) {
					int top = bestPlayed(seat, order);
					int winner = top & 3;
					int rank = top >> 2;
					boolean done;
					switch (order) {
						case 1:
							// hasPointCards reads the partner's hand rows directly. Raising rank
							// to 26 makes playHigher skip ordinary trump-suit cards. It then plays
							// index 12 of the trump suit when points are already down, or else the
							// lowest row-4 card.
							if (hasPointCards((seat + 2) % 4)) {
								if (rank < 26) {
									rank = 26;
								}
								done = playHigher(rank, seat);
								break;
							}
							// Otherwise, if the partner holds any of row-4 bits 8 to 13, a point
							// card is played.
							done = (this.handBits[(seat + 2) % 4][4] & 0x3f00) > 0 ? playPointCard(seat) : false;
							break;
						case 2:
							if ((winner & 1) == (seat & 1)) {
								// With the seat's side ahead, playHigher(25) looks for the trump
								// suit's index 12 (bits 24 to 25) before falling back to the
								// lowest row-4 card.
								done = rank <= 25 ? playHigher(25, seat) : false;
								break;
							}
							// With the other side ahead, nothing is chosen here when the two
							// earlier seats played no points and the next seat holds none. If the
							// next seat holds some, the seat plays at rank 25 or above.
							if (!pointsPlayed(seat, 2) && !hasPointCards((seat + 1) % 4)) {
								done = false;
								break;
							}
							if (hasPointCards((seat + 1) % 4)) {
								if (rank < 25) {
									rank = 25;
								}
								done = playHigher(rank, seat);
								break;
							}
							done = false;
							break;
						case 3:
							done = (winner & 1) == (seat & 1) ? playPointCard(seat) : pointsPlayed(seat, order) ? playHigher(rank, seat) : false;
							break;
						default:
							done = false;
							break;
					}
					if (done) {
						break play;
					}
				}
				// General trump follow: give every trump card if they do not exceed leadCount,
				// otherwise answer according to the leader's type.
				int currentWinner = trickWinner((seat - order + 4) % 4);
				if (this.trumpSuit == -1) {
					if (this.handBits[seat][4] == 0) {
						discardAny(seat, this.leadCount, currentWinner);
						return;
					}
					int count;
					// suitCount(seat, 4) counts row-4 bits 0 to 25.
					if ((count = suitCount(seat, 4)) <= this.leadCount) {
						this.playedBits[seat][4] = this.handBits[seat][4];
						this.handBits[seat][4] = 0;
						discardAny(seat, this.leadCount - count, currentWinner);
						return;
					}
				} else {
					if (this.handBits[seat][4] == 0 && this.handBits[seat][this.trumpSuit] == 0) {
						discardAny(seat, this.leadCount, currentWinner);
						return;
					}
					int count;
					if ((count = suitCount(seat, 4) + suitCount(seat, this.trumpSuit)) <= this.leadCount) {
						this.playedBits[seat][4] = this.handBits[seat][4];
						this.handBits[seat][4] = 0;
						this.playedBits[seat][this.trumpSuit] = this.handBits[seat][this.trumpSuit];
						this.handBits[seat][this.trumpSuit] = 0;
						discardAny(seat, this.leadCount - count, currentWinner);
						return;
					}
				}
				int lead = (seat - order + 4) % 4;
				switch (classify(lead)) {
					case 11:
					case 12:
						discardTrump(this.leadCount, seat, currentWinner);
						return;
					case 13:
					case 14: {
						int total = this.leadCount;
						int runLen = longestTrumpRun(lead, false);
						int used = 0;
						long packed = packTrump(seat, true);
						for (int len = runLen; len >= 1; --len) {
							long run;
							if ((run = findTrumpRun(seat, len, packed, true)) != -1L && used + (len << 1) <= runLen << 1) {
								this.playedBits[seat][4] |= (int) (run >> 32);
								this.handBits[seat][4] -= (int) (run >> 32);
								if (this.trumpSuit != -1) {
									this.playedBits[seat][this.trumpSuit] |= (int) run;
									this.handBits[seat][this.trumpSuit] -= (int) run;
								}
								if ((used += len << 1) >= runLen << 1) {
									break;
								}
								// Re-packs after each removal so the next search sees the reduced
								// hand.
								packed = packTrump(seat, true);
								++len;
							}
						}
						discardTrump(total - used, seat, currentWinner);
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

	/**
	 * Takes player 0's selected cards out of his hand rows. The subtraction relies on every played
	 * bit also being set in the hand.
	 */
	public final void removePlayed(int size) {
		for (int col = 0; col < 5; ++col) {
			this.handBits[0][col] -= this.playedBits[0][col];
		}
	}

	/**
	 * Adds up the points in all four seats' played rows. In suit rows, each copy at bits 6 to 7 is
	 * worth 5, and each copy at 16 to 17 or 22 to 23 is worth 10. When the level rank is 5, 10 or
	 * 13, level cards in row-4 bits 10 to 19 are worth 5, 10 or 10 each. Example: a rank-5 card
	 * plus a rank-13 card gives 15. With apply set, points won by the dealer's side count as 0 and
	 * the rest is added to score.
	 */
	public final int scorePlayed(final int winner, final boolean apply) {
		int points = 0;
		for (int player = 0; player < 4; ++player) {
			for (int suit = 0; suit < 4; ++suit) {
				if (this.playedBits[player][suit] != 0) {
					for (int copy = 0; copy < 2; ++copy) {
						if ((this.playedBits[player][suit] >> copy + 6 & 1) > 0) {
							points += 5;
						}
						if ((this.playedBits[player][suit] >> copy + 16 & 1) > 0) {
							points += 10;
						}
						if ((this.playedBits[player][suit] >> copy + 22 & 1) > 0) {
							points += 10;
						}
					}
				}
			}
			if (this.levelRank == 5 || this.levelRank == 10 || this.levelRank == 13) {
				int value;
				if ((value = this.levelRank) == 13) {
					value = 10;
				}
				if (this.playedBits[player][4] != 0) {
					for (int bit = 10; bit < 20; ++bit) {
						if ((this.playedBits[player][4] >> bit & 1) > 0) {
							points += value;
						}
					}
				}
			}
		}
		if (apply) {
			// Parity decides the side: seats 0 and 2 play against seats 1 and 3.
			if (winner % 2 == this.dealer % 2) {
				points = 0;
			}
			System.out.println("scores===" + this.score + "    tmp_scores===" + points);
			this.score += points;
		}
		return points;
	}

	/**
	 * True when the seat holds a point card (bits 6, 7, 16, 17, 22 or 23, which is mask 0xc300c0)
	 * it could play on a trump lead. That means one in the trump suit, or one in any suit once it
	 * has no trump-suit or row-4 cards left.
	 */
	private boolean hasPointCards(final int seat) {
		if (this.trumpSuit != -1 && (this.handBits[seat][this.trumpSuit] & 0xc300c0) > 0) {
			return true;
		}
		if (this.trumpSuit != -1) {
			if (this.handBits[seat][this.trumpSuit] == 0 && this.handBits[seat][4] == 0) {
				for (int suit = 0; suit < 4; ++suit) {
					if ((this.handBits[seat][suit] & 0xc300c0) > 0) {
						return true;
					}
				}
			}
		} else if (this.handBits[seat][4] == 0) {
			for (int suit = 0; suit < 4; ++suit) {
				if ((this.handBits[seat][suit] & 0xc300c0) > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks the count seats that played before this one for trump-suit point cards. The three
	 * masks are bits 6 to 7, 16 to 17 and 22 to 23. At level 5, 10 or 13 it also counts level
	 * cards in row-4 bits 10 to 19.
	 */
	private boolean pointsPlayed(final int seat, int count) {
		int first = (seat - count + 4) % 4;
		for (int i = 0; i < count; ++i) {
			int other = (first + i) % 4;
			if (this.trumpSuit != -1) {
				if ((this.playedBits[other][this.trumpSuit] & 192) > 0) {
					return true;
				}
				if ((this.playedBits[other][this.trumpSuit] & 196608) > 0) {
					return true;
				}
				if ((this.playedBits[other][this.trumpSuit] & 12582912) > 0) {
					return true;
				}
			}
			if ((this.levelRank == 5 || this.levelRank == 10 || this.levelRank == 13) && (this.playedBits[other][4] >> 10 & 1023) > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Plays one point card as a trump: the first trump-suit point bit in the order 6, 7, 16, 17,
	 * 22, 23. Failing that, at a point level it plays the first level card in row-4 bits 10 to 19.
	 * Returns false when neither exists.
	 */
	private boolean playPointCard(int seat) {
		if (this.trumpSuit != -1 && this.handBits[seat][this.trumpSuit] != 0) {
			if ((this.handBits[seat][this.trumpSuit] & 64) > 0) {
				this.playedBits[seat][this.trumpSuit] = 64;
				this.handBits[seat][this.trumpSuit] -= this.playedBits[seat][this.trumpSuit];
				return true;
			}
			if ((this.handBits[seat][this.trumpSuit] & 128) > 0) {
				this.playedBits[seat][this.trumpSuit] = 128;
				this.handBits[seat][this.trumpSuit] -= this.playedBits[seat][this.trumpSuit];
				return true;
			}
			if ((this.handBits[seat][this.trumpSuit] & 65536) > 0) {
				this.playedBits[seat][this.trumpSuit] = 65536;
				this.handBits[seat][this.trumpSuit] -= this.playedBits[seat][this.trumpSuit];
				return true;
			}
			if ((this.handBits[seat][this.trumpSuit] & 131072) > 0) {
				this.playedBits[seat][this.trumpSuit] = 131072;
				this.handBits[seat][this.trumpSuit] -= this.playedBits[seat][this.trumpSuit];
				return true;
			}
			if ((this.handBits[seat][this.trumpSuit] & 4194304) > 0) {
				this.playedBits[seat][this.trumpSuit] = 4194304;
				this.handBits[seat][this.trumpSuit] -= this.playedBits[seat][this.trumpSuit];
				return true;
			}
			if ((this.handBits[seat][this.trumpSuit] & 8388608) > 0) {
				this.playedBits[seat][this.trumpSuit] = 8388608;
				this.handBits[seat][this.trumpSuit] -= this.playedBits[seat][this.trumpSuit];
				return true;
			}
		}
		if (this.handBits[seat][4] != 0) {
			if (this.levelRank == 5 || this.levelRank == 10 || this.levelRank == 13) {
				for (int bit = 10; bit < 20; ++bit) {
					if ((this.handBits[seat][4] >> bit & 1) > 0) {
						this.playedBits[seat][4] = 1 << bit;
						this.handBits[seat][4] -= this.playedBits[seat][4];
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Tries to beat rank with one card, using the rank scale of bestPlayed and trumpRank. Ranks
	 * below 14 are beaten from the lead suit, 14 to 26 from the trump suit, and 27 and up from row
	 * 4. Returns false when nothing qualifies.
	 */
	private boolean playHigher(final int rank, final int seat) {
		if (rank < 14) {
			// rank comes from lowestRank as index + 1, so bits from 2*rank up are higher ranks,
			// and the highest such card is chosen. For best rank 8, bits 16 to 25 qualify.
			int from = rank << 1;
			for (int bit = 25; bit >= from; --bit) {
				if ((this.handBits[seat][this.leadSuit] >> bit & 1) > 0) {
					this.playedBits[seat][this.leadSuit] = 1 << bit;
					this.handBits[seat][this.leadSuit] -= this.playedBits[seat][this.leadSuit];
					return true;
				}
			}
			return false;
		}
		// from is the first trump-suit bit above the best trump card. points sums the point cards
		// the other three seats have played this trick.
		if (rank < 27 && this.trumpSuit != -1) {
			int from = rank - 13 << 1;
			int points = 0;
			for (int offset = 1; offset < 4; ++offset) {
				for (int suit = 0; suit < 4; ++suit) {
					int played = this.playedBits[(seat + offset) % 4][suit];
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
				// With points at stake, the trump suit's index 12 goes first, then the lowest
				// row-4 card below a bound that grows with the points. 10 points allow bits below
				// 18, 15 points below 20, more than 15 below 24, and 5 points none.
				for (int bit = 24; bit < 26; ++bit) {
					if ((this.handBits[seat][this.trumpSuit] >> bit & 1) > 0) {
						this.playedBits[seat][this.trumpSuit] = 1 << bit;
						this.handBits[seat][this.trumpSuit] -= this.playedBits[seat][this.trumpSuit];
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
					if ((this.handBits[seat][4] >> bit & 1) > 0) {
						this.playedBits[seat][4] = 1 << bit;
						this.handBits[seat][4] -= this.playedBits[seat][4];
						return true;
					}
				}
			}
			// Otherwise the lowest trump-suit card above the best one is played.
			for (int bit = from; bit < 26; ++bit) {
				if ((this.handBits[seat][this.trumpSuit] >> bit & 1) > 0) {
					this.playedBits[seat][this.trumpSuit] = 1 << bit;
					this.handBits[seat][this.trumpSuit] -= this.playedBits[seat][this.trumpSuit];
					return true;
				}
			}
		}
		// For row 4, the best card's group sets the first usable bit: 27 starts at 8, 28 at 10, 29
		// at 18, and 30 to 32 leave nothing below 24. Ranks under 27 allow any row-4 card.
		int from = 0;
		if (rank >= 27) {
			switch (rank) {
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
			if ((this.handBits[seat][4] >> bit & 1) > 0) {
				this.playedBits[seat][4] = 1 << bit;
				this.handBits[seat][4] -= this.playedBits[seat][4];
				return true;
			}
		}
		return false;
	}

	// Returns the highest rank played so far in the trick, shifted by two, with its player in the low bits.
	private int bestPlayed(int seat, int count) {
		int current = (seat - count + 4) % 4;
		int topRank = 0;
		int topPlayer = current;
		for (int i = 0; i < count; ++i) {
			int rank;
			// A lead-suit card ranks 1 to 13 by its lowest bit. Anything else goes through
			// trumpRank, which gives 0 for off-suit cards. The strict > keeps the earliest seat on
			// a tie.
			if (this.leadSuit != 4 && this.playedBits[current][this.leadSuit] != 0) {
				rank = lowestRank(this.playedBits[current][this.leadSuit]);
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

	/**
	 * Rank index plus 1 of the lowest set bit, or 0 for an empty row; bit 6 gives 4.
	 */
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

	/**
	 * Places a seat's played trump above every lead-suit rank. Trump-suit cards score 14 to 26.
	 * Row-4 groups score by their lowest bit: 27 for bits 0 to 7, 28 for 8 to 9, 29 for 10 to 17,
	 * 30 for 18 to 19, 31 for 20 to 21, and 32 for 22 to 23. Returns 0 when no trump was played.
	 */
	private int trumpRank(final int seat) {
		if (this.trumpSuit != -1 && this.playedBits[seat][this.trumpSuit] != 0) {
			return lowestRank(this.playedBits[seat][this.trumpSuit]) + 13;
		}
		if (this.playedBits[seat][4] == 0) {
			return 0;
		}
		int bit = 0;
		while (bit < 24) {
			if ((this.playedBits[seat][4] >> bit & 1) <= 0) {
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

	/**
	 * Gives count trump cards. When the seat's side is ahead (same parity as winner), point cards
	 * go first: trump-suit ones in pointBits order, then point-level row-4 cards. Otherwise it
	 * gives non-point trump-suit cards and, when the level is not a point rank, row-4 level cards.
	 * fillTrump supplies whatever is still missing.
	 */
	private void discardTrump(final int count, final int seat, final int winner) {
		int taken = 0;
		give: {
			if ((winner & 0x1) == (seat & 0x1)) {
				if (this.trumpSuit != -1) {
					byte[] pointBits = { 6, 7, 16, 17, 22, 23 };
					for (int idx = 0; idx < 6; ++idx) {
						if ((this.handBits[seat][this.trumpSuit] >> pointBits[idx] & 1) > 0) {
							if (taken == count) {
								break give;
							}
							this.playedBits[seat][this.trumpSuit] |= 1 << pointBits[idx];
							this.handBits[seat][this.trumpSuit] &= ~(1 << pointBits[idx]);
							++taken;
						}
					}
				}
				if (this.levelRank == 5 || this.levelRank == 10 || this.levelRank == 13) {
					for (int bit = 10; bit < 20; ++bit) {
						if ((this.handBits[seat][4] >> bit & 1) > 0) {
							if (taken == count) {
								break give;
							}
							this.playedBits[seat][4] |= 1 << bit;
							this.handBits[seat][4] &= ~(1 << bit);
							++taken;
						}
					}
				}
			} else {
				if (this.trumpSuit != -1) {
					for (int bit = 0; bit < 26; ++bit) {
						if ((this.handBits[seat][this.trumpSuit] >> bit & 1) > 0) {
							if (taken == count) {
								break give;
							}
							if (bit != 6 && bit != 7 && bit != 16 && bit != 17 && bit != 22 && bit != 23) {
								this.playedBits[seat][this.trumpSuit] |= 1 << bit;
								this.handBits[seat][this.trumpSuit] &= ~(1 << bit);
								++taken;
							}
						}
					}
				}
				if (this.levelRank != 5 && this.levelRank != 10 && this.levelRank != 13) {
					for (int bit = 10; bit < 20; ++bit) {
						if ((this.handBits[seat][4] >> bit & 1) > 0) {
							if (taken == count) {
								break give;
							}
							this.playedBits[seat][4] |= 1 << bit;
							this.handBits[seat][4] &= ~(1 << bit);
							++taken;
						}
					}
				}
			}
		}
		fillTrump(count - taken, seat);
	}

	/**
	 * Gives count cards, lowest trump-suit bits first and then lowest row-4 bits, stopping early
	 * if the rows run out.
	 */
	private void fillTrump(final int count, final int seat) {
		int taken = 0;
		if (this.trumpSuit != -1) {
			for (int bit = 0; bit < 26; ++bit) {
				if (taken == count) {
					return;
				}
				if ((this.handBits[seat][this.trumpSuit] >> bit & 1) > 0) {
					this.playedBits[seat][this.trumpSuit] |= 1 << bit;
					this.handBits[seat][this.trumpSuit] &= ~(1 << bit);
					++taken;
				}
			}
		}
		for (int bit = 0; bit < 24; ++bit) {
			if (taken == count) {
				return;
			}
			if ((this.handBits[seat][4] >> bit & 1) > 0) {
				this.playedBits[seat][4] |= 1 << bit;
				this.handBits[seat][4] &= ~(1 << bit);
				++taken;
			}
		}
	}

	/**
	 * Applies the discardTrump policy to the lead suit: point cards when the seat's side is ahead,
	 * non-point cards otherwise, then fillSuit from the lowest bit.
	 */
	private void discardSuit(final int count, final int seat, final int winner) {
		int taken = 0;
		if ((winner & 0x1) == (seat & 0x1)) {
			byte[] pointBits = { 6, 7, 16, 17, 22, 23 };
			for (int idx = 0; idx < 6; ++idx) {
				if ((this.handBits[seat][this.leadSuit] >> pointBits[idx] & 1) > 0) {
					if (taken == count) {
						break;
					}
					this.playedBits[seat][this.leadSuit] |= 1 << pointBits[idx];
					this.handBits[seat][this.leadSuit] &= ~(1 << pointBits[idx]);
					++taken;
				}
			}
			fillSuit(count - taken, seat);
			return;
		}
		for (int bit = 0; bit < 26; ++bit) {
			if (taken == count) {
				break;
			}
			if ((this.handBits[seat][this.leadSuit] >> bit & 1) > 0 && bit != 6 && bit != 7 && bit != 16 && bit != 17 && bit != 22 && bit != 23) {
				this.playedBits[seat][this.leadSuit] |= 1 << bit;
				this.handBits[seat][this.leadSuit] &= ~(1 << bit);
				++taken;
			}
		}
		fillSuit(count - taken, seat);
	}

	private void fillSuit(final int count, final int seat) {
		int taken = 0;
		for (int bit = 0; bit < 26; ++bit) {
			if (taken == count) {
				return;
			}
			if ((this.handBits[seat][this.leadSuit] >> bit & 1) > 0) {
				this.playedBits[seat][this.leadSuit] |= 1 << bit;
				this.handBits[seat][this.leadSuit] &= ~(1 << bit);
				++taken;
			}
		}
	}

	/**
	 * Returns the seat winning the current trick. It starts from the leader, and another seat
	 * takes over only with a play that beats it under the leader's type. All four compare helpers
	 * keep their first argument on ties, so an equal play never takes the trick from an earlier
	 * one.
	 */
	public final int trickWinner(final int leader) {
		int winner = leader;
		int winnerType = classify(leader);
		switch (winnerType) {
			// Single lead-suit card: a higher lead-suit single or any trump single takes over, and
			// among trump singles the higher one wins. Seats are visited in trick order from the
			// leader.
			case 1: {
				for (int i = 0; i < 4; ++i) {
					int other;
					if ((other = (leader + i) % 4) != leader) {
						int type = classify(other);
						if (winnerType == 1 && type == 1) {
							winner = compareSingles(winner, other, false);
							winnerType = classify(winner);
						} else {
							if (winnerType == 11 && type == 11) {
								winner = compareSingles(winner, other, true);
								winnerType = classify(winner);
							}
							if (winnerType == 1 && type == 11) {
								winner = other;
								winnerType = type;
							}
						}
					}
				}
				break;
			}
			// Several unpaired lead-suit cards: only an all-trump play takes over, and trump plays
			// of types 12 to 14 are compared by their highest card.
			case 2: {
				for (int other = 0; other < 4; ++other) {
					if (other != leader) {
						int type;
						if ((type = classify(other)) > 11 && winnerType > 11) {
							winner = compareHighest(winner, other);
							winnerType = classify(winner);
						} else if (winnerType < 10 && type > 10) {
							winner = other;
							winnerType = type;
						}
					}
				}
				break;
			}
			// Mixed lead with pairs: a trump play of type 13 or 14 takes over, and later trump
			// plays are compared on a run as long as the leader's longest.
			case 3: {
				int runLen = longestRun(this.playedBits[leader][this.leadSuit]);
				for (int other = 0; other < 4; ++other) {
					if (other != leader) {
						int type = classify(other);
						if (winnerType < 10 && type > 12) {
							winner = other;
							winnerType = type;
						}
						if (winnerType > 12 && type > 12) {
							winner = compareRuns(winner, other, runLen);
						}
					}
				}
				break;
			}
			// Run lead: a pure trump run (type 14) takes over, and plays of the same type are
			// settled by comparePairs.
			case 4: {
				for (int other = 0; other < 4; ++other) {
					if (other != leader) {
						int type = classify(other);
						if (winnerType == 4 && type == 14) {
							winner = other;
							winnerType = type;
						}
						if (winnerType == 14 && type == 14) {
							winner = comparePairs(winner, other, true);
						}
						if (winnerType == 4 && type == 4) {
							winner = comparePairs(winner, other, false);
							winnerType = classify(winner);
						}
					}
				}
				break;
			}
			// Trump single lead: the highest trump single wins.
			case 11: {
				for (int i = 0; i < 4; ++i) {
					int other;
					if ((other = (leader + i) % 4) != leader && classify(other) == 11) {
						winner = compareSingles(winner, other, true);
					}
				}
				break;
			}
			case 12: {
				for (int other = 0; other < 4; ++other) {
					if (other != leader && classify(other) > 11) {
						winner = compareHighest(winner, other);
					}
				}
				break;
			}
			case 13: {
				int runLen = longestTrumpRun(leader, false);
				for (int other = 0; other < 4; ++other) {
					if (other != leader && classify(other) > 12) {
						winner = compareRuns(winner, other, runLen);
					}
				}
				break;
			}
			case 14: {
				for (int other = 0; other < 4; ++other) {
					if (other != leader && classify(other) == 14) {
						winner = comparePairs(winner, other, true);
					}
				}
				break;
			}
			default:
				break;
		}
		return winner;
	}

	public final int playType(final int seat) {
		return classify(seat);
	}

	/**
	 * Index of the first card at or after idx whose effectiveSuit differs from the card at idx,
	 * skipping empty slots; 32 if there is none.
	 */
	public final int nextGroup(final int idx) {
		final int suit = effectiveSuit(this.handCards[0][idx]);
		for (int i = idx; i < 33; ++i) {
			if (this.handCards[0][i] != 0 && effectiveSuit(this.handCards[0][i]) != suit) {
				return i;
			}
		}
		return 32;
	}

	/**
	 * Searches downward from idx and returns 0 when nothing differs, so slot 0 itself is never
	 * compared.
	 */
	public final int prevGroup(final int idx) {
		final int suit = effectiveSuit(this.handCards[0][idx]);
		for (int i = idx; i > 0; --i) {
			if (this.handCards[0][i] != 0 && effectiveSuit(this.handCards[0][i]) != suit) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * First card whose plain suit equals leadSuit, with trump-suit cards, level cards, jokers and
	 * (with twoIsTrump) rank-0 cards treated as -1. Returns 0 when none matches, which includes
	 * every case where leadSuit is 4.
	 */
	public final int firstOfLeadSuit() {
		for (int idx = 0; idx < 33; ++idx) {
			if (this.handCards[0][idx] != 0) {
				int card = this.handCards[0][idx];
				int suit = card & 7;
				int rank = (card >> 8 & 0xf) - 1;
				int effective;
				switch (suit) {
					case 0:
					case 1:
					case 2:
					case 3:
						effective = this.trumpSuit != suit && rank != this.levelRank - this.rankBase && (!GameBoard.twoIsTrump || rank != 0) ? suit : -1;
						break;
					case 4:
					case 5:
						effective = -1;
						break;
					default:
						effective = -1;
						break;
				}
				if (effective == this.leadSuit) {
					return idx;
				}
			}
		}
		return 0;
	}

	// Suit of a plain card, or -1 for jokers and level cards.
	public final int effectiveSuit(final int value) {
		int suit = value & 7;
		// rank is the rank index. sortHand stores index + 1, and level cards store levelRank - 1,
		// which gives levelRank - 2 here, equal to levelRank - rankBase.
		int rank = (value >> 8 & 0xf) - 1;
		switch (suit) {
			case 0:
			case 1:
			case 2:
			case 3:
				if (rank != this.levelRank - this.rankBase && (!GameBoard.twoIsTrump || rank != 0)) {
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

	/**
	 * Lead-suit singles compare as whole rows after second copies are folded down, so two copies
	 * of one rank tie and the first seat keeps the trick. Trump singles compare their row-4 values
	 * first; trump-suit cards are compared only when neither seat played a row-4 card.
	 */
	private int compareSingles(final int first, final int second, final boolean trump) {
		if (!trump) {
			if (foldPairs(this.playedBits[first][this.leadSuit]) >= foldPairs(this.playedBits[second][this.leadSuit])) {
				return first;
			}
			return second;
		}
		int firstValue = foldTrumpSingles(this.playedBits[first][4]);
		int secondValue = foldTrumpSingles(this.playedBits[second][4]);
		if (firstValue == 0 && secondValue == 0 && this.trumpSuit != -1) {
			firstValue = foldPairs(this.playedBits[first][this.trumpSuit]);
			secondValue = foldPairs(this.playedBits[second][this.trumpSuit]);
		}
		if (firstValue >= secondValue) {
			return first;
		}
		return second;
	}

	/**
	 * Maps a play type and the seat's played cards to a result code. Type 11 with either joker
	 * kind gives 1 or 2. Type 4 gives 3 for leadCount 2 and 4 for leadCount 4 or more. Type 14
	 * gives 8 for leadCount other than 2; for a pair, joker pairs give 6 or 7, another row-4 pair
	 * 5, and a trump-suit pair -1. Anything else gives -1.
	 */
	public final int playEffect(int type, final int seat) {
		if (type == 11) {
			if ((this.playedBits[seat][4] >> 20 & 3) > 0) {
				return 1;
			}
			if ((this.playedBits[seat][4] >> 22 & 3) > 0) {
				return 2;
			}
		}
		if (type == 4) {
			if (this.leadCount == 2) {
				return 3;
			}
			if (this.leadCount >= 4) {
				return 4;
			}
		}
		if (type == 14) {
			if (this.leadCount != 2) {
				return 8;
			}
			if ((this.playedBits[seat][4] >> 20 & 3) == 3) {
				return 6;
			}
			if ((this.playedBits[seat][4] >> 22 & 3) == 3) {
				return 7;
			}
			if (this.playedBits[seat][4] > 0) {
				return 5;
			}
		}
		return -1;
	}

	/**
	 * Compares two trump plays by the highest set bit of their folded row-4 values, or of their
	 * trump-suit rows when neither played a row-4 card. The first seat wins when its top bit is at
	 * least as high.
	 */
	private int compareHighest(final int first, final int second) {
		int firstValue = foldTrumpSingles(this.playedBits[first][4]);
		int secondValue = foldTrumpSingles(this.playedBits[second][4]);
		if (firstValue == 0 && secondValue == 0 && this.trumpSuit != -1) {
			firstValue = foldPairs(this.playedBits[first][this.trumpSuit]);
			secondValue = foldPairs(this.playedBits[second][this.trumpSuit]);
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

	/**
	 * The second seat can win only if its played trump holds a run of len pairs. The two found
	 * runs are then compared as numbers, and the first seat keeps the trick on a tie.
	 */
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

	/**
	 * Suit pairs compare as raw row values, where higher bits are higher ranks. For trump,
	 * trump-suit rows are compared only when neither seat played row-4 cards; otherwise folded
	 * row-4 values decide.
	 */
	private int comparePairs(final int first, final int second, final boolean trump) {
		if (!trump) {
			if (this.playedBits[first][this.leadSuit] >= this.playedBits[second][this.leadSuit]) {
				return first;
			}
			return second;
		}
		if (this.playedBits[first][4] == 0 && this.playedBits[second][4] == 0 && this.trumpSuit != -1) {
			if (this.playedBits[first][this.trumpSuit] >= this.playedBits[second][this.trumpSuit]) {
				return first;
			}
			return second;
		}
		if (foldTrumpPairs(this.playedBits[first][4]) >= foldTrumpPairs(this.playedBits[second][4])) {
			return first;
		}
		return second;
	}

	// Treats a second copy of a card like the first one.
	private static int foldPairs(int x) {
		for (int rank = 0; rank < 13; ++rank) {
			if ((x >> (rank << 1) & 3) == 2) {
				// Only a lone second copy is moved: slot value 2 becomes 1, and a full pair (3)
				// stays as it is.
				x = (x & ~(1 << (rank << 1) + 1)) | 1 << (rank << 1);
			}
		}
		return x;
	}

	/**
	 * Makes row-4 singles of equal strength compare equal. Any off-suit rank-0 card becomes bit 0,
	 * any off-suit level card becomes bit 10, and second copies at 8, 18, 20 and 22 drop to their
	 * first-copy bit.
	 */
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

	/**
	 * The pair version of that folding: any off-suit rank-0 pair becomes bits 0 to 1, and any
	 * off-suit level pair becomes bits 10 to 11. Slots 8, 18, 20 and 22 keep only complete pairs.
	 */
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

	/**
	 * Gives count cards from any row, for a seat that cannot fully follow. With its side ahead, it
	 * gives point cards from non-trump suits, then from the trump suit, then point-level row-4
	 * cards. Otherwise it gives non-point cards from non-trump suits, then from the trump suit.
	 */
	private void discardAny(final int seat, final int count, final int winner) {
		int taken = 0;
		give: {
			if ((winner & 0x1) == (seat & 0x1)) {
				byte[] pointBits = { 6, 7, 16, 17, 22, 23 };
				for (int suit = 0; suit < 4; ++suit) {
					if (suit != this.trumpSuit) {
						for (int idx = 0; idx < 6; ++idx) {
							if ((this.handBits[seat][suit] >> pointBits[idx] & 1) > 0) {
								if (taken == count) {
									break give;
								}
								this.playedBits[seat][suit] |= 1 << pointBits[idx];
								this.handBits[seat][suit] &= ~(1 << pointBits[idx]);
								++taken;
							}
						}
					}
				}
				if (this.trumpSuit != -1) {
					for (int idx = 0; idx < 6; ++idx) {
						if ((this.handBits[seat][this.trumpSuit] >> pointBits[idx] & 1) > 0) {
							if (taken == count) {
								break give;
							}
							this.playedBits[seat][this.trumpSuit] |= 1 << pointBits[idx];
							this.handBits[seat][this.trumpSuit] &= ~(1 << pointBits[idx]);
							++taken;
						}
					}
				}
				if (this.levelRank == 5 || this.levelRank == 10 || this.levelRank == 13) {
					for (int bit = 10; bit < 20; ++bit) {
						if ((this.handBits[seat][4] >> bit & 1) > 0) {
							if (taken == count) {
								break give;
							}
							this.playedBits[seat][4] |= 1 << bit;
							this.handBits[seat][4] &= ~(1 << bit);
							++taken;
						}
					}
				}
			} else {
				for (int suit = 0; suit < 4; ++suit) {
					if (suit != this.trumpSuit) {
						for (int bit = 0; bit < 26; ++bit) {
							if ((this.handBits[seat][suit] >> bit & 1) > 0 && bit != 6 && bit != 7 && bit != 16 && bit != 17 && bit != 22 && bit != 23) {
								if (taken == count) {
									break give;
								}
								this.playedBits[seat][suit] |= 1 << bit;
								this.handBits[seat][suit] &= ~(1 << bit);
								++taken;
							}
						}
					}
				}
				if (this.trumpSuit != -1) {
					for (int bit = 0; bit < 26; ++bit) {
						if ((this.handBits[seat][this.trumpSuit] >> bit & 1) > 0 && bit != 6 && bit != 7 && bit != 16 && bit != 17 && bit != 22 && bit != 23) {
							if (taken == count) {
								break give;
							}
							this.playedBits[seat][this.trumpSuit] |= 1 << bit;
							this.handBits[seat][this.trumpSuit] &= ~(1 << bit);
							++taken;
						}
					}
				}
			}
		}
		// Any remaining count is filled with the lowest cards: non-trump suits first, then the
		// trump suit, then row 4.
		int remaining = count - taken;
		int filled = 0;
		for (int suit = 0; suit < 4; ++suit) {
			if (this.handBits[seat][suit] != 0 && suit != this.trumpSuit) {
				for (int bit = 0; bit < 26; ++bit) {
					if (filled == remaining) {
						return;
					}
					if ((this.handBits[seat][suit] >> bit & 1) > 0) {
						this.playedBits[seat][suit] |= 1 << bit;
						this.handBits[seat][suit] &= ~(1 << bit);
						++filled;
					}
				}
			}
		}
		if (this.trumpSuit != -1) {
			for (int bit = 0; bit < 26; ++bit) {
				if (filled == remaining) {
					return;
				}
				if ((this.handBits[seat][this.trumpSuit] >> bit & 1) > 0) {
					this.playedBits[seat][this.trumpSuit] |= 1 << bit;
					this.handBits[seat][this.trumpSuit] &= ~(1 << bit);
					++filled;
				}
			}
		}
		for (int bit = 0; bit < 26 && filled != remaining; ++bit) {
			if ((this.handBits[seat][4] >> bit & 1) > 0) {
				this.playedBits[seat][4] |= 1 << bit;
				this.handBits[seat][4] &= ~(1 << bit);
				++filled;
			}
		}
	}

	/**
	 * Counts the points left in the bottom pile the same way scorePlayed does, then shapes the
	 * result by format. Format 0 returns the raw points, 1 the factor, 3 the score plus points
	 * times factor, and anything else points times factor. The factor is 2, or 4 times the run
	 * length when the winner's play was a suit run (type 4) or trump run (type 14). Example: 15
	 * points won with a trump pair give 15 * 4 = 60. Zero points return 0 for every format.
	 */
	public final int bottomScore(final int winner, final boolean useBits, final int format) {
		int points = 0;
		for (int suit = 0; suit < 4; ++suit) {
			if (this.handBits[4][suit] != 0) {
				for (int copy = 0; copy < 2; ++copy) {
					if ((this.handBits[4][suit] >> copy + 6 & 1) > 0) {
						points += 5;
					}
					if ((this.handBits[4][suit] >> copy + 16 & 1) > 0) {
						points += 10;
					}
					if ((this.handBits[4][suit] >> copy + 22 & 1) > 0) {
						points += 10;
					}
				}
			}
		}
		if (this.levelRank == 5 || this.levelRank == 10 || this.levelRank == 13) {
			int value;
			if ((value = this.levelRank) == 13) {
				value = 10;
			}
			if (this.handBits[4][4] != 0) {
				for (int bit = 10; bit < 20; ++bit) {
					if ((this.handBits[4][4] >> bit & 1) > 0) {
						points += value;
					}
				}
			}
		}
		if (points == 0) {
			return points;
		}
		if (format == 0) {
			return points;
		}
		int type = classify(winner);
		int factor = 2;
		if (type == 4) {
			factor = longestRun(this.playedBits[winner][this.leadSuit]) << 2;
		}
		if (type == 14) {
			factor = longestTrumpRun(winner, false) << 2;
		}
		if (format == 1) {
			return factor;
		}
		if (format == 2) {
			return points * factor;
		}
		if (format == 3) {
			return this.score + points * factor;
		}
		return points * factor;
	}

	/**
	 * Copies the bottom pile rows from seat 4's hand into playedBits[4].
	 */
	public final void copyBottom(final int seat) {
		for (int col = 0; col < 5; ++col) {
			this.playedBits[4][col] = this.handBits[4][col];
		}
	}

	/**
	 * Both getters return the int row widened to a long.
	 */
	public final long getHandBits(final int seat, final int col) {
		return this.handBits[seat][col];
	}

	public final long getPlayed(final int seat, final int col) {
		return this.playedBits[seat][col];
	}

	/**
	 * Sets the trump suit, moves row 4 from the previous trump's layout to the new one, then
	 * compacts and re-sorts player 0's display cards.
	 */
	public final void setTrumpSuit(final int suit) {
		this.trumpSuit = suit;
		arrangeTrumps(this.levelRank);
		compactHand();
		sortHand(0);
	}

	/**
	 * Switches the level rank; arrangeTrumps undoes the old rank's layout before it applies the
	 * new one.
	 */
	public final void setLevelRank(final int rank) {
		arrangeTrumps(rank);
		compactHand();
		sortHand(0);
	}

	public final void setScore(final int points) {
		this.score = points;
		System.out.println("changeScores:" + points);
	}

	// Works out the computer's choice for player 0 and marks those cards in the hand.
	public final void hint(final int order) {
		// Saves player 0's rows and the lead values, which autoPlay may change.
		for (int col = 0; col < this.savedHand.length; ++col) {
			this.savedHand[col] = this.handBits[0][col];
			this.hintCards[col] = 0;
			this.savedLeadSuit = this.leadSuit;
			this.savedLeadCount = this.leadCount;
		}
		autoPlay(0, order);
		// Swaps the hand back and moves autoPlay's choice into hintCards; playedBits[0] is
		// cleared.
		for (int col = 0; col < this.savedHand.length; ++col) {
			final int saved = this.savedHand[col];
			this.savedHand[col] = this.handBits[0][col];
			this.handBits[0][col] = saved;
			this.hintCards[col] = this.playedBits[0][col];
			this.playedBits[0][col] = 0;
		}
		this.leadSuit = this.savedLeadSuit;
		this.leadCount = this.savedLeadCount;
		// Old marks are removed before the hint's cards are marked.
		for (int idx = 0; idx < this.handCards[0].length; ++idx) {
			if (this.handCards[0][idx] < 0) {
				this.handCards[0][idx] &= Integer.MAX_VALUE;
			}
		}
		// Suit-row bits become rank index + 1, matching the rank field that sortHand writes.
		for (int suit = 0; suit < 4; ++suit) {
			for (int bit = 0; bit < 32; ++bit) {
				if ((this.hintCards[suit] >> bit & 1) > 0) {
					markCard(suit, bit / 2 + 1);
				}
			}
		}
		// Row-4 bits are mapped to suit and rank fields in the same way sortHand builds those
		// entries.
		for (int bit = 23; bit >= 0; --bit) {
			if ((this.hintCards[4] >> bit & 1) > 0) {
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
						if (this.trumpSuit != -1) {
							markCard(this.trumpSuit, 1);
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
						markCard(bit - 10 >> 1, this.levelRank - 1);
						break;
					case 18:
					case 19:
						if (this.trumpSuit != -1) {
							markCard(this.trumpSuit, this.levelRank - 1);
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

	/**
	 * When player 0 follows a non-trump lead, clears all marks. If he holds no more lead-suit
	 * cards than leadCount, it marks every one of them as forced.
	 */
	public final void markFollow(final int order) {
		if (order != 0 && this.leadSuit != 4 && this.leadSuit != -1) {
			for (int idx = 0; idx < this.handCards[0].length; ++idx) {
				if (this.handCards[0][idx] < 0) {
					this.handCards[0][idx] &= Integer.MAX_VALUE;
				}
			}
			int held = 0;
			for (int bit = 0; bit < 32; ++bit) {
				if ((this.handBits[0][this.leadSuit] >> bit & 1) > 0) {
					++held;
				}
			}
			if (this.leadCount >= held && held > 0) {
				for (int bit = 0; bit < 32; ++bit) {
					if ((this.handBits[0][this.leadSuit] >> bit & 1) > 0) {
						markCard(this.leadSuit, bit / 2 + 1);
					}
				}
			}
		}
	}

	/**
	 * Marks the first unmarked handCards[0] entry with this suit and rank field; for suits 4 and 5
	 * only the suit is compared. Marked entries are negative and skipped, so calling twice marks
	 * both copies of a pair.
	 */
	private void markCard(final int suit, final int rank) {
		for (int idx = 0; idx < 33; ++idx) {
			if (this.handCards[0][idx] > 0) {
				if (suit >= 4) {
					if ((this.handCards[0][idx] & 0x7) != suit) {
						continue;
					}
					this.handCards[0][idx] |= Integer.MIN_VALUE;
					break;
				} else {
					if ((this.handCards[0][idx] & 0x7) != suit) {
						continue;
					}
					if ((this.handCards[0][idx] >> 8 & 0xF) != rank) {
						continue;
					}
					this.handCards[0][idx] |= Integer.MIN_VALUE;
					break;
				}
			}
		}
	}

	/**
	 * Stores the deal preset, which takes effect at the next deal.
	 */
	public final void setDealMode(final int mode, final int count, final int rank) {
		this.dealMode = mode;
		this.dealCount = count;
		this.dealRank = rank;
	}
}
