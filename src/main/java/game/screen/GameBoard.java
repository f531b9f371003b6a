package game.screen;

public abstract class GameBoard {
   public static boolean paused = false;
   public static boolean muted = false;
   public static boolean debug = true;
   public static boolean locked = false;
   public static boolean dirty = false;
   public static boolean won = false;
   public static int frameCount = 0;
   public int phase = 0;
   public int[][] gridA;
   public int[][] gridB;
   public int cursor;
   public int lastPick;
   public int best;
   public int pending;
   public int turns;
   public int lives;
   public int[] counters;
   public int[] slotValues;
   public int speed = 10;
   public int[] stepValues;
   public int bonus = 0;
   public int combo = 0;
   public int[][] gridC;
   public int limit = 60;
   public int startDelay = 0;
   public int endDelay = 0;
   public static int level = 1;

   public abstract void takeBottom();

   public abstract void returnBottom();

   public abstract void compactHand();

   public abstract int firstOfLeadSuit();

   public abstract int countCards(int plane);

   public abstract int countPlayed(int plane);

   public abstract int prevGroup(int idx);

   public abstract int playType(int plane);

   public abstract int trickWinner(int plane);

   public abstract boolean tryDeclare(int plane);

   public abstract void copyBottom(int plane);

   public abstract int declareMask(int plane);

   public abstract void chooseDeclare(int step);

   public abstract int rankOf(int x);

   public abstract int suitOf(int x);

   public abstract void revealCard(int slot);

   public abstract void setMode(int mode, int count, int offset);

   public abstract int scorePlayed(int plane, boolean apply);

   public abstract int bottomScore(int plane, boolean useBits, int format);

   public abstract void select(int index);

   public abstract void autoPlay(int plane, int order);

   public abstract int mark(int x);

   public abstract int unmark(int x);

   public abstract long getPlayed(int plane, int col);

   public abstract void collectMarked();

   public abstract void markFollow(int size);

   public abstract void hint(int order);

   public abstract void setBest(int best);

   public abstract void setLastPick(int lastPick);

   public abstract void deal();

   public abstract boolean canPlay(int plane);

   public abstract long getBits(int plane, int col);

   public abstract void setLives(int lives);

   public abstract int playEffect(int type, int plane);

   public abstract void clearPlayed(int plane);

   public abstract void removePlayed(int size);

   public abstract int nextGroup(int idx);

   public abstract int effectiveSuit(int value);

   public GameBoard() {
      this.slotValues = new int[4];

      for(int i = 0; i < this.slotValues.length; ++i) {
         this.slotValues[i] = 0;
      }

      this.counters = new int[2];

      for(int i = 0; i < this.counters.length; ++i) {
         this.counters[i] = 0;
      }

      this.stepValues = new int[4];

      for(int i = 0; i < this.stepValues.length; ++i) {
         this.stepValues[i] = 0;
      }

      this.speed = 10;
      this.phase = 0;
      this.cursor = -1;
      this.lastPick = 0;
      this.best = -1;
      this.pending = -1;
      this.turns = -1;
      this.lives = 0;
   }
}
