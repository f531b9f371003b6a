// Stands in for the QQ community SDK (not to be had): SMS billing is not rebuilt, every payment answers "not sent".
package app.forum;

import javax.microedition.midlet.MIDlet;

public abstract class SmsJob {
   // For tests only (nothing in the game or its settings sets it): true makes onResult answer "sent".
   public static boolean paid = false;
   private SendCallback callback;

   protected SmsJob(SendCallback callback) {
      this.callback = callback;
   }

   public void start2(MIDlet midlet) {
   }

   public void onResult(int type, String code, String item) {
      this.callback.onSent(paid ? 1 : -1);
   }
}
