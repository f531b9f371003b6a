/*
 * Drives two network screens, the score ranking (screen 60000) and the score upload (60001), on
 * top of a ForumClient. showRanking and showUpload ask the listener to switch screens. initScreen
 * sets the starting state and, for the ranking, starts the fetch. paintScreen runs each frame: it
 * draws the current state, polls the client for timeouts and acts on soft keys. Network replies
 * arrive in onResult, which moves rankState or uploadState on and fills the shared lines array.
 * Both screens draw that array through drawPagedText or the ranking list, and both reset scrollTop
 * whenever the state changes.
 */
package game.screen;

import app.audio.GameCanvas;
import app.audio.MessageBox;
import app.audio.TextPager;
import app.forum.ForumClient;
import app.forum.ResultListener;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * lines and scrollTop are shared by the ranking and upload screens, so each state change refills
 * lines and resets the scroll.
 */
public final class RankScreen implements ResultListener {
   private GameListener listener = null;
   public ForumClient view = null;
   private String extraInfo = "";
   private String[] lines = null;
   private byte[] lineBreaks = null;
   private int scrollTop = 0;
   private int uploadState = 0;
   private int score = 0;
   private int rankState = 0;
   private int returnTarget = 0;
   public static int gameType = 0;
   private String message = "";
   private byte[] messageBreaks;
   public boolean showMessage = false;
   private int tickerX = 320;

   public RankScreen(MIDlet midlet, Display display, Displayable displayable, int leftKey, int rightKey, int width, int height, int fontFace, int fontSize, GameListener listener) {
      // The client gets fixed soft-key codes -6 and -7 and a 320x240 area, and this object as its
      // result listener.
      this.view = new ForumClient(midlet, display, displayable, -6, -7, 320, 240, this, 32, 64, this.extraInfo);
      this.listener = listener;
   }

   private void wrapText(String text, int maxWidth, int spacing) {
      // first entry is the line count, then one length per line
      this.lineBreaks = TextPager.packLines(text, 310, 6);
      this.lines = new String[this.lineBreaks[0]];
      int start = 0;

      for(int line = 0; line < this.lineBreaks[0]; ++line) {
         if(line == 0) {
            start = 0;
         } else {
            start += this.lineBreaks[line];
         }

         int end;
         if(line + 1 >= this.lineBreaks[0]) {
            end = text.length();
         } else {
            end = start + this.lineBreaks[line + 1];
         }

         if(end >= text.length()) {
            end = text.length();
         }

         this.lines[line] = text.substring(start, end);
      }

   }

   /**
    * Shows up to nine lines, 20 px apart, from y 55. Down (-2 or 8) scrolls only while lines
    * remain below the visible nine, and up (-1 or 2) scrolls only while scrollTop is above 0.
    */
   private void drawPagedText(int x, int y, int width, int height, int anchor, int color, int shadowColor) {
      switch(GameCanvas.currentKey) {
      case -2:
      case Canvas.KEY_NUM8:
         if(this.scrollTop + 9 < this.lines.length) {
            this.scrollTop = GameCanvas.scrollDown(this.scrollTop, this.lines.length, false);
         }
         break;
      case -1:
      case Canvas.KEY_NUM2:
         if(this.scrollTop > 0) {
            this.scrollTop = GameCanvas.scrollUp(this.scrollTop, this.lines.length, false);
         }
         break;
      default:
         break;
      }

      int rowY = 55;
      // scroll bar when more than nine lines
      if(9 < this.lines.length) {
         GameCanvas.graphics.setColor(9546);
         GameCanvas.graphics.drawRect(310, 55, 2, 185);
         GameCanvas.graphics.setColor(745597);
         GameCanvas.graphics.fillRect(311, 55, 1, 185);
         GameCanvas.graphics.setColor(4848122);
         // Thumb offset is scrollTop * 185 / length and its height is 1665 / length, which is 9 *
         // 185 / length, the visible share of the track. With 18 lines and scrollTop 9, the thumb
         // starts 92 px down and is 92 px tall.
         GameCanvas.graphics.fillRect(311, 55 + this.scrollTop * 185 / this.lines.length, 1, 1665 / this.lines.length);
      }

      GameCanvas.graphics.setColor(16777215);

      for(int row = this.scrollTop; row < this.scrollTop + 9 && row < this.lines.length; ++row) {
         MainScreen.drawShadowText(this.lines[row], 160, rowY, 17, color, shadowColor);
         rowY += 20;
      }

   }

   /**
    * State 1, uploading, returns before wrapping, so lines keeps its old text while the screen
    * shows the fixed "正在上传..." label; states 0, 2 and 3 rewrap the given text.
    */
   private void setUploadState(int state, String text) {
      this.uploadState = state;
      this.scrollTop = 0;
      switch(state) {
      case 0:
      case 2:
      case 3:
         this.wrapText(text, 310, 6);
         break;
      case 1:
         return;
      default:
         break;
      }

   }

   /**
    * State 1 leaves lines untouched; the ranking draws only a loading label in that state.
    * rankState is assigned last, after lines is ready for the new state.
    */
   private void setRankState(int state, String text) {
      this.scrollTop = 0;
      switch(state) {
      case 2:
         // ranking entries are separated by "|#|"
         this.lines = TextPager.split(text, "|#|");
         break;
      case 3:
         this.wrapText(text, 310, 6);
         break;
      default:
         break;
      }

      this.rankState = state;
   }

   /**
    * Draws the message overlay set by onResult on top of the current screen. The -7 soft key
    * dismisses it, and this is checked before the visibility test so the key works on the same
    * frame.
    */
   public final void paintMessage(Graphics g) {
      if(GameCanvas.pressedKey == -7) {
         this.messageBreaks = null;
         this.showMessage = false;
         System.out.println("222222222222222222");
      }

      if(!this.showMessage) {
         return;
      }

      this.listener.onStart();
      g.setColor(16777215);
      if(this.message.length() > 0) {
         // Centers the block vertically: for 3 lines the block is 20 * 3 - 2 = 58 px tall, so top
         // = (240 - 58) / 2 = 91.
         int top = (240 - (20 * this.messageBreaks[0] - 2)) / 2;
         // A single line is drawn whole, skipping the substring loop.
         if(this.messageBreaks[0] == 1) {
            MainScreen.drawShadowText(this.message, 160, top, 17, 16777215, 16777215);
            return;
         }

         int start = 0;

         for(int line = 0; line < this.messageBreaks[0]; ++line) {
            if(line == 0) {
               start = 0;
            } else {
               start += this.messageBreaks[line];
            }

            int end;
            if(line + 1 >= this.messageBreaks[0]) {
               end = this.message.length();
            } else {
               end = start + this.messageBreaks[line + 1];
            }

            if(end >= this.message.length()) {
               end = this.message.length();
            }

            MainScreen.drawShadowText(this.message.substring(start, end), 160, top + line * 20, 17, 16777215, 16777215);
         }
      }

   }

   /**
    * Scrolls text right to left across a 28 px band at y 110, moving 3 px per call. The clip keeps
    * the text inside the band and is then restored to the full screen. Once the text has fully
    * left the left edge, it starts again at x 320.
    */
   public final void drawTicker(String text, int x, int y, int width, int height) {
      MainScreen.drawTiles(0, 110, 320, 28, 0, 150);
      GameCanvas.graphics.setClip(0, 110, 320, 28);
      GameCanvas.graphics.setColor(16777215);
      GameCanvas.graphics.drawString(text, this.tickerX, 115, 20);
      GameCanvas.graphics.setClip(0, 0, 320, 240);
      this.tickerX -= 3;
      if(this.tickerX < -GameCanvas.font.stringWidth(text)) {
         this.tickerX = 320;
      }

   }

   /**
    * Any state change from the client unpauses the listener, whatever the flag says.
    */
   public final void onStateChanged(boolean state) {
      this.listener.setPaused(false);
   }

   /**
    * Handles errors first. Request types 1 and 6 show the error text in the overlay. Upload (2)
    * moves to the retry state. Ranking (3) shows the error as paged text. Payment (4) opens a
    * yes/no dialog and sets dialog id 205. On success, an upload goes to the done state, a ranking
    * is parsed unless it is null or the literal "null", and a payment calls onTick.
    */
   public final void onResult(int requestType, boolean error, String result) {
      System.out.println("bError == " + error + "   result = " + result);
      if(error) {
         if(requestType != 1 && requestType != 6) {
            switch(requestType) {
            case 2:
               this.setUploadState(2, result);
               break;
            case 3:
               this.setRankState(3, result);
               return;
            case 4:
               GameCanvas.setShown(true);
               this.wrapText("Q币支付失败：" + result, 310, 6);
               MessageBox.reset();
               MessageBox.showYesNo("Q币支付失败：" + result, "", "返回");
               BoardScreen.dialogId = 205;
               System.out.println("Q币支付失败：" + result);
               return;
            default:
               break;
            }
            return;
         }

         this.message = result;
         this.messageBreaks = TextPager.packLines(this.message, 310, 6);
         this.showMessage = true;
         return;
      }

      switch(requestType) {
      case 2:
         this.setUploadState(3, result);
         break;
      case 3:
         if(result != null && !result.equals("null")) {
            this.setRankState(2, result);
            return;
         }

         this.setRankState(3, "无排行榜数据");
         return;
      case 4:
         this.listener.onTick();
         return;
      default:
         break;
      }

   }

   public final int getGameType() {
      return gameType;
   }

   /**
    * For the ranking, the loading state is set before the fetch starts, so the first paint already
    * shows the loading label; the upload screen only needs its prompt text, which includes the
    * stored score.
    */
   public final void initScreen(int screen) {
      switch(screen) {
      case 60000:
         this.setRankState(1, "");
         this.view.fetchRankData();
         return;
      case 60001:
         this.setUploadState(0, "当前积分为：" + this.score + "(积分规则：在开心农场模式中输或赢1局对应扣除或奖励一定的分数，累计结果。)，强烈推荐您免费上传积分，联网挑战其他玩家！");
         break;
      default:
         break;
      }
   }

   public final void paintScreen(int screen, Graphics g) {
      switch(screen) {
      case 60000:
         this.listener.onStart();
         g.setColor(16711680);
         MainScreen.drawShadowText("积分排行榜", 160, 16, 17, 16777215, 16777215);
         g.setColor(16777215);
         g.drawLine(0, 50, 320, 50);
         g.setColor(16777215);
         switch(this.rankState) {
         case 1:
            MainScreen.drawShadowText("正在获取积分...", 160, 55, 17, 16777215, 16777215);
            this.view.checkTimeout();
            break;
         case 2:
            // An empty split result shows a no-data label instead of the list.
            if(this.lines.length <= 0) {
               MainScreen.drawShadowText("无积分数据", 160, 55, 17, 16777215, 16777215);
               break;
            }

            switch(GameCanvas.currentKey) {
            case -2:
            case Canvas.KEY_NUM8:
               if(this.scrollTop + 6 < this.lines.length) {
                  this.scrollTop = GameCanvas.scrollDown(this.scrollTop, this.lines.length, false);
               }
               break;
            case -1:
            case Canvas.KEY_NUM2:
               if(this.scrollTop > 0) {
                  this.scrollTop = GameCanvas.scrollUp(this.scrollTop, this.lines.length, false);
               }
               break;
            default:
               break;
            }

            int rowY = 75;
            if(6 < this.lines.length) {
               GameCanvas.graphics.setColor(9546);
               GameCanvas.graphics.drawRect(310, 75, 2, 132);
               GameCanvas.graphics.setColor(745597);
               GameCanvas.graphics.fillRect(311, 75, 1, 132);
               GameCanvas.graphics.setColor(4848122);
               // The same scroll bar scheme as drawPagedText, with six rows on a 132 px track: the
               // thumb height 792 / length is 6 * 132 / length.
               GameCanvas.graphics.fillRect(311, 75 + this.scrollTop * 132 / this.lines.length, 1, 792 / this.lines.length);
            }

            GameCanvas.graphics.setColor(16777215);
            MainScreen.drawShadowText("排名", 20, 55, 17, 16777215, 16777215);
            MainScreen.drawShadowText("分数", 175, 55, 24, 16777215, 16777215);
            MainScreen.drawShadowText("QQ昵称", 185, 55, 20, 16777215, 16777215);

            // each entry is "score|nickname"
            for(int row = this.scrollTop; row < this.scrollTop + 6 && row < this.lines.length; ++row) {
               int separator = this.lines[row].indexOf("|");
               if(separator <= 0) {
                  MainScreen.drawShadowText(new StringBuffer().append(row + 1).append(".").append(this.lines[row].substring(0, this.lines[row].length())).toString(), 10, rowY, 20, 16777215, 16777215);
               } else {
                  MainScreen.drawShadowText(new StringBuffer().append("").append(row + 1).toString(), 20, rowY, 17, 16777215, 16777215);
                  MainScreen.drawShadowText(this.lines[row].substring(0, separator), 175, rowY, 24, 16777215, 16777215);
                  MainScreen.drawShadowText(this.lines[row].substring(separator + 1, this.lines[row].length()), 185, rowY, 20, 16777215, 16777215);
               }

               rowY += 20;
            }
            break;
         case 3:
            this.drawPagedText(160, 55, 310, 185, 17, 16777215, 16777215);
            break;
         default:
            break;
         }

         // Soft keys act only once the fetch has finished (state 2 or 3). The right key returns
         // according to returnTarget: 0 calls onPause and 1 calls onResume.
         if(this.rankState > 1) {
            this.listener.showText("QQ社区");
            this.listener.showTitle("返回");
            switch(GameCanvas.pressedKey) {
            case -7:
               if(this.returnTarget == 0) {
                  this.listener.onPause();
                  return;
               }

               if(this.returnTarget == 1) {
                  this.listener.onResume();
               }
               break;
            case -6:
               this.view.openUserPage();
               return;
            default:
               break;
            }
         }

         return;
      case 60001:
         this.listener.onStart();
         g.setColor(16777215);
         MainScreen.drawShadowText("上传积分", 160, 16, 17, 16777215, 16777215);
         g.setColor(16777215);
         g.drawLine(0, 50, 320, 50);
         g.setColor(16777215);
         // Upload states: 0 is the prompt, 1 is waiting for the server, 2 is the retry screen
         // after an error and 3 is the done screen. In 0 and 2 the right key cancels, and the user
         // info is copied back into the client on exit.
         switch(this.uploadState) {
         case 0:
            this.drawPagedText(160, 55, 310, 185, 17, 16777215, 16777215);
            this.listener.showText("上传");
            this.listener.showTitle("取消");
            switch(GameCanvas.pressedKey) {
            case -7:
               this.listener.onExit();
               this.view.userInfo = this.view.forum.getUserInfo();
               return;
            case -6:
            case -5:
               // When the forum user has status 1, the opponent's info is requested before the
               // upload starts. The state is set to 1 before uploadScore, so the reply in onResult
               // replaces it with 2 or 3.
               if(this.view.forum.getUserInfo() != null && this.view.forum.getUserInfo().status == 1) {
                  this.view.forum.getOppUserInfoRemote(this.view);
               }

               this.setUploadState(1, "正在上传...");
               this.view.uploadScore(this.score, "");
               return;
            default:
               return;
            }
         case 1:
            MainScreen.drawShadowText("正在上传...", 160, 55, 17, 16777215, 16777215);
            this.view.checkTimeout();
            return;
         case 2:
            this.drawPagedText(160, 55, 310, 185, 17, 16777215, 16777215);
            this.listener.showText("重新上传");
            this.listener.showTitle("取消上传");
            switch(GameCanvas.pressedKey) {
            case -7:
               this.listener.onExit();
               this.view.userInfo = this.view.forum.getUserInfo();
               return;
            case -6:
               if(this.view.forum.getUserInfo() != null && this.view.forum.getUserInfo().status == 1) {
                  this.view.forum.getOppUserInfoRemote(this.view);
               }

               this.setUploadState(1, "");
               this.view.uploadScore(this.score, "");
               return;
            default:
               return;
            }
         case 3:
            this.drawPagedText(160, 55, 310, 185, 17, 16777215, 16777215);
            this.listener.showText("更多挑战");
            this.listener.showTitle("返回游戏");
            switch(GameCanvas.pressedKey) {
            case -7:
               this.listener.onExit();
               this.view.userInfo = this.view.forum.getUserInfo();
               return;
            case -6:
               this.view.openUserPage();
               return;
            default:
               return;
            }
         default:
            return;
         }
      default:
      }
   }

   /**
    * Target 0 pauses the listener and target 1 resumes it, after the forum has been opened; other
    * values only open the forum.
    */
   public final void openForum(int target) {
      this.view.openForum();
      if(target == 0) {
         this.listener.onPause();
      }

      if(target == 1) {
         this.listener.onResume();
      }

   }

   public final void showRanking(int value) {
      // Resetting returnTarget to 0 makes the ranking's return key call onPause.
      this.returnTarget = 0;
      this.listener.setLevel(60000);
   }

   public final void showUpload(int score) {
      // The score is stored before the screen switch so the upload prompt and the upload call both
      // use it.
      this.score = score;
      this.listener.setLevel(60001);
   }
}
