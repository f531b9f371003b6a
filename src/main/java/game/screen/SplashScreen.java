/*
 * Draws the startup screens selected by MainScreen.currentState and asks MainScreen to move on
 * through setPendingState. render handles a shrinking block transition in state 1, a loading view
 * in state 5 and a sound prompt in state 4. startLoading opens the loader that release frees once
 * MainScreen.previousState is 5. drawSplash runs its own logo sequence with splashState and
 * MainScreen's blinkCounter and animCounter, and drawPaused paints the pause screen.
 */
package game.screen;

import app.audio.GameCanvas;
import app.audio.TextPager;
import app.bin.BinFile;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen
{
    /**
     * Set by the constructor and used by render in state 4, so an instance must exist before that
     * state is drawn.
     */
    private static MainScreen game = null;
    public static int splashState = 0;
    private static BinFile loader = null;
    private int flashStep = 0;
    private static Image logoImage;
    private static Image splashImage;

    public SplashScreen(MainScreen game)
    {
        int[] tempPalette0 = new int[]{5898289, 2293861, 1835040, 4259920};
        int[] tempPalette1 = new int[]{5374004, 2424927, 2293796, 4259913};
        int[] tempLine = new int[]{360449, 360451, 372755, 340019, 340023, 340031, 602367, 1048575};
        int[] blueGreyNoteColors = new int[]{3801145, 3932220, 5111869, 2752585, 2490440};
        TextPager textPager = new TextPager();
        SplashScreen.game = game;
    }

    /**
     * Only state 5 acts: it sets flashStep to 1 and opens the load file, keeping the BinFile for
     * release. An exception is ignored.
     */
    public final void startLoading()
    {
        switch (MainScreen.currentState)
        {
            case 5:
                flashStep = 1;

                try
                {
                    loader = new BinFile("load", 8, 5);
                    loader.closeStream();

                    return;
                }
                catch (Exception e)
                {
                }

                break;
            default:
                return;
        }
    }

    public final void render()
    {
        boolean done;

        switch (MainScreen.currentState)
        {
            // The grid is 8 cells across (row gives x) by 4 down, 16 pixels each. A cell's square
            // is row + col + 19 - flashStep wide, capped at 16, so cells near the top-left shrink
            // first.
            case 1:
                GameCanvas.fillBackground(16777215);
                GameCanvas.graphics.setColor(0);
                done = true;
                for (int row = 0; row < 8; ++row)
                {
                    for (int col = 0; col < 4; ++col)
                    {
                        int blockWidth = row + col + 16 - flashStep + 3;
                        int blockHeight = row + col + 16 - flashStep + 3;
                        if (blockWidth < 0 || blockHeight < 0)
                        {
                            continue;
                        }
                        if (blockWidth > 16)
                        {
                            blockWidth = 16;
                        }
                        if (blockHeight > 16)
                        {
                            blockHeight = 16;
                        }
                        // (16 - size) >> 1 centres the square; for example, size 10 starts 3
                        // pixels into its cell.
                        GameCanvas.graphics.fillRect((row << 4) + (16 - blockWidth >> 1), (col << 4) + (16 - blockHeight >> 1), blockWidth, blockHeight);
                        done = false;
                    }
                }
                ++flashStep;
                // done stays true only once every size is negative. The bottom-right cell (7, 3)
                // goes negative when flashStep reaches 30, and then state 0 is requested.
                if (done)
                {
                    MainScreen.setPendingState(0);
                }
                return;
            case 5:
                MainMenu.drawLoading(GameCanvas.graphics, 320);
                return;
            case 4:
                Graphics graphics = GameCanvas.graphics;
                GameCanvas.fillBackground(0);
                // Key -7 turns sound off by setting soundLevel and volumeLevel to 0. Keys -6, -5
                // and 5 set volume 75. Both paths request state 20, and the prompt is still drawn
                // this frame.
                switch (GameCanvas.pressedKey)
                {
                    case -7:
                        MainMenu.soundLevel = 0;
                        GameCanvas.volumeLevel = 0;
                        MainScreen.setPendingState(20);
                        break;
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        GameCanvas.volumeLevel = 75;
                        MainScreen.setPendingState(20);
                        break;
                }
                game.drawScene(graphics);
                // Anchor 17 is HCENTER | TOP, so the prompt image hangs centred from (160, 90).
                graphics.drawImage(GameAssets.uiSheet.getRawImage(52), 160, 90, 17);
                MainScreen.drawImageAligned(GameAssets.uiSheet.getRawImage(58), 3, 237, 0, 0, 17, 17, 36);
                MainScreen.drawImageAligned(GameAssets.uiSheet.getRawImage(58), 317, 237, 17, 0, 17, 17, 40);
                return;
        }
    }

    /**
     * Runs after a state change. When the state left was 5, the loader's cache is cleared and the
     * reference dropped before garbage collection is requested.
     */
    public final void release()
    {
        switch (MainScreen.previousState)
        {
            case 5:
                loader.clearCache();
                loader = null;
                System.gc();
                break;
        }
    }

    public static void drawPaused()
    {
        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(0, 0, 320, 240);
        GameCanvas.graphics.setColor(16777215);
        // Anchor 0x11 centres the "game paused..." text horizontally, with its top at y 111.
        GameCanvas.graphics.drawString("游戏暂停中...", 160, 111, 0x11);
        MainScreen.drawText("继续游戏", 1048575);
    }

    /**
     * Loads both images from the logo file once and keeps them until the sequence ends. Each call
     * resets the clip and draws the logo centred over a solid fill before stepping splashState.
     */
    public static void drawSplash()
    {
        BinFile logoFile;
        try
        {
            if (logoImage == null)
            {
                logoFile = new BinFile("logo", 0, 0);
                logoImage = logoFile.readNextImage();
                splashImage = logoFile.readNextImage();
                logoFile.closeStream();
            }

            GameCanvas.graphics.setClip(0, 0, 320, 240);
            GameCanvas.fillBackground(16748800);
            GameCanvas.graphics.drawImage(logoImage, 160, 120, 3);

            switch (splashState)
            {
                // The sequence runs 0, 10, 1, 20, 2, then -1. State 10 shows the logo for 26 calls
                // (blinkCounter 25 counted below 0), state 1 shows the splash over white for 6
                // calls, state 20 lasts one call, and state 2 lasts until animCounter hits 10.
                case 0:
                    splashState = 10;
                    MainScreen.blinkCounter = 25;
                    break;
                case 1:
                    GameCanvas.fillBackground(16777215);
                    GameCanvas.graphics.drawImage(splashImage, 160, 120, 3);

                    if (--MainScreen.blinkCounter < 0)
                    {
                        splashState = 20;
                    }
                    else
                    {
                        return;
                    }
                    break;
                case 2:
                    GameCanvas.fillBackground(16777215);
                    GameCanvas.graphics.drawImage(splashImage, 160, 120, 3);

                    // Only equality ends this state, so animCounter must start below 10. At that
                    // point the images are released and state 5 is requested.
                    if (++MainScreen.animCounter == 10)
                    {
                        logoImage = null;
                        splashImage = null;
                        System.gc();

                        MainScreen.setPendingState(5);
                        splashState = -1;
                    }
                    else
                    {
                        return;
                    }
                    break;
                case 10:
                    if (--MainScreen.blinkCounter < 0)
                    {
                        MainScreen.blinkCounter = 5;
                        splashState = 1;
                    }
                    else
                    {
                        return;
                    }
                    break;
                case 20:
                    GameCanvas.fillBackground(16777215);
                    GameCanvas.graphics.drawImage(splashImage, 160, 120, 3);
                    splashState = 2;
                    break;
                // Any other splashState, including the finished -1, returns after the logo is
                // drawn. Since the images were nulled, that draw reloads them first.
                default:
                    return;
            }
        }
        catch (Exception e)
        {
            new StringBuffer().append("Loading Err @ ").append(splashState).toString();
        }

    }
}
