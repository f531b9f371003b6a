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

   public abstract void reset();

   public abstract void update();

   public abstract void render();

   public abstract int count();

   public abstract int getCol(int index);

   public abstract int getRow(int index);

   public abstract int getTile(int index);

   public abstract int getWidth(int index);

   public abstract int getHeight(int index);

   public abstract boolean hasItem(int index);

   public abstract void removeItem(int index);

   public abstract int getSlot(int index);

   public abstract void setSlot(int value);

   public abstract int readValue(int index);

   public abstract int readOffset(int index);

   public abstract void advance(int steps);

   public abstract void setCell(int col, int row, int value);

   public abstract int findFree(int start, boolean forward);

   public abstract int findFreeFrom(int start, boolean forward, int from);

   public abstract void select(int index);

   public abstract void setPair(int first, int second);

   public abstract int getIndex(int value);

   public abstract int getCount(int value);

   public abstract long packRange(int first, int second);

   public abstract void clear();

   public abstract void setAlarm(int value);

   public abstract void setTimer(int value);

   public abstract void setPhase(int value);

   public abstract void setMark(int value);

   public abstract void flush();

   public abstract boolean isLocked(int index);

   public abstract long packPair(int first, int second);

   public abstract void setFlag(int value);

   public abstract int indexOf(int first, int second);

   public abstract void setCol(int value);

   public abstract void setRow(int value);

   public abstract int getScore(int index);

   public abstract int getLevelValue(int index);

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
