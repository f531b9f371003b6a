/*
 * Declares callbacks for game start, ticks, pause, resume and exit, and for text, title and level
 * updates.
 */
package game.screen;

public interface GameListener {
    abstract void onStart();
    
    abstract void showText(String text);
    
    abstract void showTitle(String title);
    
    abstract void setPaused(boolean shown);

    abstract void onResume();

    abstract void onPause();
    
    abstract void onExit();
    
    abstract void onTick();

    abstract void setLevel(int state);
}
