/*
 * Base state for a four-seat card board whose rules and play logic come from concrete subclasses
 * through the abstract methods. Per-seat arrays such as handCounts and declareMasks hold four
 * entries, and teamLevels holds two. The static flags, frameCount and ruleSet belong to the class,
 * so every board instance reads and writes the same values. The constructor sets counts and masks
 * to zero, starts leadSuit, trumpSuit, dealer and declarer at -1, and starts levelRank and score
 * at 0.
 */
package game.screen;

public abstract class GameBoard {
   /**
    * These are static, so a new board does not reset them; any code that needs fresh values must
    * assign them itself.
    */
   public static boolean paused = false;
   public static boolean muted = false;
   public static boolean allowNoTrump = true;
   public static boolean twoIsTrump = false;
   public static boolean dirty = false;
   public static boolean won = false;
   public static int frameCount = 0;
   public int leadCount = 0;
   public int[][] handCards;
   public int[][] dealtCards;
   public int leadSuit;
   public int levelRank;
   public int trumpSuit;
   public int dealer;
   public int declarer;
   public int score;
   public int[] teamLevels;
   public int[] handCounts;
   /**
    * The field initializer sets 10, and the constructor assigns 10 again.
    */
   public int declareKind = 10;
   public int[] declareMasks;
   public int handSize = 0;
   public int bottomSize = 0;
   public int[][] playedBits;
   public int pointsPerLevel = 60;
   public int drawStart = 0;
   public int rankBase = 0;
   public static int ruleSet = 1;

   public abstract void takeBottom();

   public abstract void returnBottom();

   public abstract void compactHand();

   public abstract int firstOfLeadSuit();

   public abstract int countCards(int seat);

   public abstract int countPlayed(int seat);

   public abstract int prevGroup(int idx);

   public abstract int playType(int seat);

   public abstract int trickWinner(int leader);

   public abstract boolean tryDeclare(int seat);

   public abstract void copyBottom(int seat);

   public abstract int declareMask(int seat);

   public abstract void chooseDeclare(int choice);

   public abstract int rankOf(int x);

   public abstract int suitOf(int x);

   public abstract void revealCard(int seat);

   public abstract void setDealMode(int mode, int count, int rank);

   public abstract int scorePlayed(int winner, boolean apply);

   public abstract int bottomScore(int winner, boolean useBits, int format);

   public abstract void sortHand(int seat);

   public abstract void autoPlay(int seat, int order);

   public abstract int mark(int x);

   public abstract int unmark(int x);

   public abstract long getPlayed(int seat, int col);

   public abstract void collectMarked();

   public abstract void markFollow(int order);

   public abstract void hint(int order);

   public abstract void setTrumpSuit(int suit);

   public abstract void setLevelRank(int rank);

   public abstract void deal();

   public abstract boolean canPlay(int order);

   public abstract long getHandBits(int seat, int col);

   public abstract void setScore(int points);

   public abstract int playEffect(int type, int seat);

   public abstract void clearPlayed(int seat);

   public abstract void removePlayed(int size);

   public abstract int nextGroup(int idx);

   public abstract int effectiveSuit(int value);

   public GameBoard() {
      // The four slots line up with the four entries of declareMasks; the loops write zeros over
      // values Java has already zeroed.
      this.handCounts = new int[4];

      for(int i = 0; i < this.handCounts.length; ++i) {
         this.handCounts[i] = 0;
      }

      // Two slots for teamLevels, one per team.
      this.teamLevels = new int[2];

      for(int i = 0; i < this.teamLevels.length; ++i) {
         this.teamLevels[i] = 0;
      }

      this.declareMasks = new int[4];

      for(int i = 0; i < this.declareMasks.length; ++i) {
         this.declareMasks[i] = 0;
      }

      this.declareKind = 10;
      this.leadCount = 0;
      // The constructor uses -1 for lead suit, trump suit, dealer and declarer, unlike the
      // counters, which start at 0.
      this.leadSuit = -1;
      this.levelRank = 0;
      this.trumpSuit = -1;
      this.dealer = -1;
      this.declarer = -1;
      this.score = 0;
   }
}
