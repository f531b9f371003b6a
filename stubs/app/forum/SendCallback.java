// Stands in for the QQ community SDK (not to be had): the SMS billing result, called back on the game (MainScreen).
package app.forum;

public interface SendCallback {
   void onSent(int result);
}
