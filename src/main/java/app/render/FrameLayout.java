package app.render;

public class FrameLayout {
   public int index;
   public int[] widths;
   public int[] heights;
   public int mode;

   public FrameLayout() {
   }

   public FrameLayout(int[] widths, int[] heights) {
      this.mode = -1;
      this.mode = 1;
      this.widths = widths;
      this.heights = heights;
   }

   public FrameLayout(int value) {
      this.mode = -1;
      this.mode = 2;
      this.index = 0;
   }
}
