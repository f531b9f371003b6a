/*
 * Holds a color setting: the two-array constructor stores old and new color lists with mode 1,
 * while the int constructor sets mode 2 and color 0.
 */
package app.render;

public class FrameLayout {
   public int color;
   public int[] oldColors;
   public int[] newColors;
   public int mode;

   public FrameLayout() {
   }

   public FrameLayout(int[] oldColors, int[] newColors) {
      this.mode = -1;
      this.mode = 1;
      this.oldColors = oldColors;
      this.newColors = newColors;
   }

   public FrameLayout(int value) {
      this.mode = -1;
      this.mode = 2;
      this.color = 0;
   }
}
