package app.render;

import game.screen.MainScreen;
import app.bin.BinFile;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IconRenderer {
   public byte mode;
   public BinFile images;

   public IconRenderer() {
      this.images = null;
   }

   public IconRenderer(BinFile images) {
      this.images = images;
   }

   /**
    * Always draws with item type 0.
    */
   public void drawCard(Graphics g, int x, int y, int suit, int rank) {
      this.mode = 0;
      this.drawItem(g, this.mode, suit, rank, x, y);
   }

   public void drawSuit(int suit, int x, int y) {
      // Suits outside 0..3 draw nothing.
      if (suit >= 0 && suit <= 3) {
         Image image = this.images.getRawImage(7);
         MainScreen.drawImageClipped(image, x, 8, suit * 7, 0, 7, 8);
      }

   }

   public void drawRank(int rank, int x, int y, int suit) {
      // Suits 0 and 2 count as red, the rest as black.
      boolean redSuit = suit == 0 || suit == 2;
      int imageId = 8;
      int alphaPercent = 100;
      // Red suits request palette -1, black suits palette 4.
      byte palette = (byte)(redSuit ? -1 : 4);
      Image image = this.images.getImage(imageId, palette, alphaPercent);
      // Each rank is an 8-pixel row of the sheet, so rank 3 reads from srcY 24.
      MainScreen.drawImageClipped(image, x + 2, 8, 0, rank << 3, 6, 8);
   }

   /**
    * Ranks below 13 are built from several layers; rank 13 and up use one 23x30 frame picked by
    * suit. Type 0 is the only type that draws anything.
    */
   public void drawItem(Graphics g, int type, int suit, int rank, int x, int y) {
      boolean redSuit = suit == 0 || suit == 2;
      int left;
      if (rank < 13) {
         int cellWidth;
         switch(type) {
         case 0:
            // Each draw reads images.currentImage, so the getRawImage call before it has to stay
            // first.
            this.images.getRawImage(3);
            g.drawImage(this.images.currentImage, x, y, 20);
            // Ranks 9..11 get an extra overlay from images 4..6, drawn 8 px to the right.
            if (rank >= 9 && rank <= 11) {
               this.images.getRawImage(rank + 4 - 9);
               g.drawImage(this.images.currentImage, x + 8, y, 20);
            }

            this.images.getRawImage(9);
            left = x + 2;
            int top = y + 2;
            cellWidth = 9;
            int cellHeight = 9;
            // The rank sheet is two 9x9 columns (black, red) with one row per rank. A red rank 5
            // reads from (9, 45).
            MainScreen.drawImageClipped(this.images.currentImage, left, top, (redSuit?1:0) * cellWidth, rank * cellHeight, cellWidth, cellHeight);
            this.images.getRawImage(7);
            // Suit glyphs sit side by side, 7 px wide, so suit 2 starts at srcX 14.
            MainScreen.drawImageClipped(this.images.currentImage, x + 2, y + 11, suit * 7, 0, 7, 8);
            break;
         default:
            break;
         }
      } else {
         switch(type) {
         case 0:
            this.images.getRawImage(10);
            left = x;
            int top = y;
            // For example, suit 2 reads the frame at srcX 46.
            int srcX = suit * 23;
            byte srcY = 0;
            int frameWidth = 23;
            int frameHeight = 30;
            MainScreen.drawImageClipped(this.images.currentImage, left, top, srcX, srcY, frameWidth, frameHeight);
         }
      }

   }
}
