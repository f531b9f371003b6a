package game.screen;

import javax.microedition.lcdui.Graphics;

public final class LevelBadge {
   private int level;
   private int threshold;
   private String title;
   private String subtitle;
   private int stock;

   public LevelBadge(int level) {
      this.level = level;
      if(level <= 14) {
         this.threshold = (level + 1) * 50;
      } else if(level >= 15 && level <= 17) {
         this.threshold = 1000 + (level - 15) * 500;
      } else {
         this.threshold = 0;
      }

      if(level == 18) {
         this.stock = 10;
      } else {
         this.stock = 3;
      }

      GameAssets.loadSelectFrame();
      String name = GameAssets.selectFrame.lineAt(level);
      this.title = new StringBuffer().append(name).append(level == 18 ? "" : "卡").toString();
      this.subtitle = GameAssets.selectFrame.lineAt(level + 19);
   }

   public final void draw(Graphics g, int x, int y) {
      if(this.level < 6) {
         g.drawImage(GameAssets.propSheet.getRawImage(18), x, y + 3, 20);
         g.drawImage(GameAssets.propSheet.getRawImage(0 + this.level), x + 12, y + 3 + 28, 3);
      } else if(this.level < 12) {
         g.drawImage(GameAssets.propSheet.getRawImage(19), x, y + 3, 20);
         g.drawImage(GameAssets.propSheet.getRawImage(0 + this.level), x + 16, y + 3 + 25, 3);
      } else {
         g.drawImage(GameAssets.propSheet.getRawImage(20), x, y + 3, 20);
         g.drawImage(GameAssets.propSheet.getRawImage(0 + this.level), x + 12, y + 3 + 26, 3);
      }
   }

   public final void addStock(int amount) {
      this.stock += amount;
      if(this.stock > 99) {
         this.stock = 99;
      }

   }

   public final void removeStock(int amount) {
      this.stock -= amount;
      if(this.stock < 0) {
         this.stock = 0;
      }

   }

   public final void setStock(int stock) {
      this.stock = stock;
   }

   public final int getStock() {
      return this.stock;
   }

   public final int getLevel() {
      return this.level;
   }

   public final int getThreshold() {
      return this.threshold;
   }

   public final String getTitle() {
      return this.title;
   }

   public final String getSubtitle() {
      return this.subtitle;
   }
}
