/*
 * Describes one shop item identified by its kind number, with its price, starting stock, display
 * texts and icon. The constructor derives the price and stock from the kind range. It loads the
 * shared text table before reading the name at line kind and the description at line kind + 19.
 * draw picks one of three background frames by kind range and centers the item icon inside it.
 * Stock changes go through addStock and removeStock, which clamp to 0..99, while setStock assigns
 * the value unchecked.
 */
package game.screen;

import javax.microedition.lcdui.Graphics;

public final class LevelBadge {
   private int kind;
   private int price;
   private String title;
   private String description;
   private int stock;

   public LevelBadge(int kind) {
      this.kind = kind;
      // Price by range: kinds up to 14 cost (kind + 1) * 50, so kind 3 costs 200. Kinds 15 to 17
      // cost 1000 plus 500 per step, so kind 17 costs 2000. Every other kind costs 0.
      if(kind <= 14) {
         this.price = (kind + 1) * 50;
      } else if(kind >= 15 && kind <= 17) {
         this.price = 1000 + (kind - 15) * 500;
      } else {
         this.price = 0;
      }

      // Kind 18 starts with 10 in stock, and all other kinds start with 3.
      if(kind == 18) {
         this.stock = 10;
      } else {
         this.stock = 3;
      }

      // The texts must be loaded before lineAt is called; the title gets the "卡" suffix for every
      // kind except 18.
      GameAssets.loadPropTexts();
      String name = GameAssets.propTexts.lineAt(kind);
      this.title = new StringBuffer().append(name).append(kind == 18 ? "" : "卡").toString();
      this.description = GameAssets.propTexts.lineAt(kind + 19);
   }

   public final void draw(Graphics g, int x, int y) {
      if(this.kind < 6) {
         // Frame image 18 is drawn top-left anchored (20). The icon at image index kind is drawn
         // with anchor 3, centering it on the offset point, and each frame range uses a slightly
         // different offset.
         g.drawImage(GameAssets.propSheet.getRawImage(18), x, y + 3, 20);
         g.drawImage(GameAssets.propSheet.getRawImage(0 + this.kind), x + 12, y + 3 + 28, 3);
      } else if(this.kind < 12) {
         g.drawImage(GameAssets.propSheet.getRawImage(19), x, y + 3, 20);
         g.drawImage(GameAssets.propSheet.getRawImage(0 + this.kind), x + 16, y + 3 + 25, 3);
      } else {
         g.drawImage(GameAssets.propSheet.getRawImage(20), x, y + 3, 20);
         g.drawImage(GameAssets.propSheet.getRawImage(0 + this.kind), x + 12, y + 3 + 26, 3);
      }
   }

   public final void addStock(int amount) {
      this.stock += amount;
      // The stock is capped at 99 after adding, so a large amount cannot push the stored count
      // past two digits.
      if(this.stock > 99) {
         this.stock = 99;
      }

   }

   public final void removeStock(int amount) {
      this.stock -= amount;
      // Removing more than is held leaves 0 rather than a negative count.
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

   public final int getKind() {
      return this.kind;
   }

   public final int getPrice() {
      return this.price;
   }

   public final String getTitle() {
      return this.title;
   }

   public final String getDescription() {
      return this.description;
   }
}
