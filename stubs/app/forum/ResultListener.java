// Stands in for the QQ community SDK (not to be had): what the SDK calls back on the game (RankScreen).
package app.forum;

public interface ResultListener {
   void onResult(int requestType, boolean error, String result);

   void onStateChanged(boolean state);

   int getGameType();
}
