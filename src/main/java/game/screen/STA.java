/*
 * MIDlet entry point that keeps a single static instance, canvas and display. The first startApp
 * creates the canvas, makes it current and runs it on its own thread. Later startApp calls only
 * send showNotify, and pauseApp sends hideNotify.
 */
package game.screen;

import app.audio.GameCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class STA extends MIDlet {
   public static STA instance;
   public static GameCanvas canvas;
   public static Display display = null;

   /**
    * Asks the platform to open the URL. Whether or not that request throws, the constant string
    * checks let execution continue, so the canvas loop is stopped and the MIDlet ends.
    */
   public static void openLink(String url) {
      try {
         instance.platformRequest(url);
      } catch (Exception e) {
         if ("Nokia".equals("sonyericsson")) {
            return;
         }
      }
      if (!"Nokia".equals("Samsung")) {
         GameCanvas.requestStop();
         instance.notifyDestroyed();
      }
   }

   public void startApp() {
      this.init();
   }

   public void pauseApp() {
      if (canvas != null) {
         canvas.hideNotify();
      }

   }

   public void destroyApp(boolean unconditional) {
   }

   public final void init() {
      // Once the canvas exists, a restart only resumes it, so no second canvas or thread is
      // created.
      if (canvas != null) {
         canvas.showNotify();
      } else {
         instance = this;
         canvas = new GameCanvas();
         display = Display.getDisplay(this);
         display.setCurrent(canvas);
         new Thread(canvas).start();
      }

   }
}
