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

   public void drawFrame(Graphics g, int x, int y, int variant, int index) {
      this.mode = 0;
      this.drawItem(g, this.mode, variant, index, x, y);
   }

   public void drawDigit(int index, int offsetX, int offsetY) {
      if (index >= 0 && index <= 3) {
         Image image = this.images.getRawImage(7);
         MainScreen.drawImageClipped(image, offsetX, 8, index * 7, 0, 7, 8);
      }

   }

   public void drawMarker(int index, int offsetX, int offsetY, int side) {
      boolean evenSide = side == 0 || side == 2;
      int imageId = 8;
      int value = 100;
      byte transform = (byte)(evenSide ? -1 : 4);
      Image image = this.images.getImage(imageId, transform, value);
      MainScreen.drawImageClipped(image, offsetX + 2, 8, 0, index << 3, 6, 8);
   }

   public void drawItem(Graphics g, int type, int variant, int index, int x, int y) {
      boolean evenVariant = variant == 0 || variant == 2;
      int left;
      if (index < 13) {
         int cellWidth;
         switch(type) {
         case 0:
            this.images.getRawImage(3);
            g.drawImage(this.images.currentImage, x, y, 20);
            if (index >= 9 && index <= 11) {
               this.images.getRawImage(index + 4 - 9);
               g.drawImage(this.images.currentImage, x + 8, y, 20);
            }

            this.images.getRawImage(9);
            left = x + 2;
            int top = y + 2;
            cellWidth = 9;
            int cellHeight = 9;
            MainScreen.drawImageClipped(this.images.currentImage, left, top, (evenVariant?1:0) * cellWidth, index * cellHeight, cellWidth, cellHeight);
            this.images.getRawImage(7);
            MainScreen.drawImageClipped(this.images.currentImage, x + 2, y + 11, variant * 7, 0, 7, 8);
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
            int srcX = variant * 23;
            byte srcY = 0;
            int frameWidth = 23;
            int frameHeight = 30;
            MainScreen.drawImageClipped(this.images.currentImage, left, top, srcX, srcY, frameWidth, frameHeight);
         }
      }

   }
}
