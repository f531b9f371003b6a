// Stands in for the QQ community SDK (not to be had): a local leaderboard kept in RMS, community pages opened
// from the "ForumUrl" property, and Q-coin billing that answers unpaid.
package app.forum;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class ForumClient {
   // For tests only (nothing in the game or its settings sets it): true makes sendSms answer paid.
   public static boolean paid = false;
   public Account forum;
   public UserInfo userInfo;
   private MIDlet midlet;
   private ResultListener listener;

   public ForumClient(MIDlet midlet, Display display, Displayable displayable, int leftKey, int rightKey, int width, int height, ResultListener listener, int fontFace, int fontSize, String extra) {
      this.midlet = midlet;
      this.listener = listener;
      this.forum = new Account(midlet.getAppProperty("ForumNick"));
   }

   // keeps one entry "score|nickname" per user: a new upload replaces the user's last score
   public void uploadScore(int score, String extra) {
      String nickname = this.forum.getUserInfo().nickname;
      try {
         RecordStore store = RecordStore.openRecordStore("ForumRank", true);
         byte[] entry = new StringBuffer().append(score).append("|").append(nickname).toString().getBytes("UTF-8");
         int found = 0;
         RecordEnumeration records = store.enumerateRecords(null, null, false);
         while(records.hasNextElement()) {
            int id = records.nextRecordId();
            String kept = new String(store.getRecord(id), "UTF-8");
            if(kept.substring(kept.indexOf("|") + 1).equals(nickname)) {
               found = id;
            }
         }

         if(found > 0) {
            store.setRecord(found, entry, 0, entry.length);
         } else {
            store.addRecord(entry, 0, entry.length);
         }

         store.closeRecordStore();
      } catch (Exception e) {
         this.listener.onResult(2, true, "积分上传失败！");
         return;
      }

      this.listener.onResult(2, false, "积分上传成功！" + nickname + "的积分：" + score + "。");
   }

   // answers the kept entries, highest score first, joined by "|#|"; null when nothing is kept
   public void fetchRankData() {
      Vector entries = new Vector();
      try {
         RecordStore store = RecordStore.openRecordStore("ForumRank", true);
         RecordEnumeration records = store.enumerateRecords(null, null, false);
         while(records.hasNextElement()) {
            String entry = new String(records.nextRecord(), "UTF-8");
            int score = Integer.parseInt(entry.substring(0, entry.indexOf("|")));
            int i = 0;
            while(i < entries.size() && Integer.parseInt(((String)entries.elementAt(i)).substring(0, ((String)entries.elementAt(i)).indexOf("|"))) >= score) {
               ++i;
            }

            entries.insertElementAt(entry, i);
         }

         store.closeRecordStore();
      } catch (Exception e) {
         this.listener.onResult(3, true, "获取积分失败！");
         return;
      }

      if(entries.size() == 0) {
         this.listener.onResult(3, false, null);
         return;
      }

      StringBuffer result = new StringBuffer();
      for(int i = 0; i < entries.size(); ++i) {
         if(i > 0) {
            result.append("|#|");
         }

         result.append((String)entries.elementAt(i));
      }

      this.listener.onResult(3, false, result.toString());
   }

   // every answer is given at once, there is nothing to wait for
   public void checkTimeout() {
   }

   public void openForum() {
      this.openPage();
   }

   public void openUserPage() {
      this.openPage();
   }

   private void openPage() {
      try {
         this.midlet.platformRequest(this.midlet.getAppProperty("ForumUrl"));
      } catch (Exception e) {
      }
   }

   // Q-coin billing is not rebuilt
   public void sendSms(String type, String amount) {
      if(paid) {
         this.listener.onResult(4, false, "");
         return;
      }

      this.listener.onResult(4, true, "本版本不提供Q币支付。");
   }
}
