package game.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.audio.AudioPlayer;
import app.audio.GameCanvas;
import app.audio.Host;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PauseTest {
    @Test
    public void anInterruptionShowsThePausedScreenUntilAKeyResumesTheMenuAndItsMusic() throws Exception {
        Host.menu();
        assertNotNull(music().player);  // the menu's loop (app.audio.SilentMixers stands in for a sound device)

        STA.instance.pauseApp();    // a call comes in
        // A step after each lifecycle call lets the canvas handle it.
        Host.step();
        STA.instance.startApp();    // and ends
        Host.step();
        assertNull(music());            // stopped and remembered
        assertEquals("cover", MainScreen.curLoopSound);
        // The line at y 111 must match, pixel for pixel, that text drawn alone white on black, so
        // the screen shows only the paused text there.
        assertArrayEquals(band("\u6e38\u620f\u6682\u505c\u4e2d...", 111), band(null, 111));

        Host.press(-5);             // resumes only: the menu does not open the farm
        assertEquals(20, MainScreen.currentState);
        assertEquals(2, MainMenu.state);
        assertNotNull(music().player);  // played again
    }

    /** The rows of one text line at y: on the screen, or (text given) that text alone, drawn white on black. */
    private static int[] band(String text, int y) throws Exception {
        Image image = (Image) get(GameCanvas.class, "buffer");
        if (text != null) {
            image = Image.createImage(320, 240);
            Graphics g = image.getGraphics();
            g.setColor(0);
            g.fillRect(0, 0, 320, 240);
            g.setColor(0xFFFFFF);
            g.setFont(GameCanvas.font);
            g.drawString(text, 160, y, Graphics.TOP | Graphics.HCENTER);
        }
        // 320 pixels per row times lineHeight rows.
        int[] rows = new int[320 * GameCanvas.lineHeight];
        image.getRGB(rows, 0, 320, 0, y, 320, GameCanvas.lineHeight);
        return rows;
    }

    private static AudioPlayer music() throws Exception {
        return (AudioPlayer) get(MainScreen.class, "bgmPlayer");
    }

    /**
     * Static fields only: the value is read with a null instance.
     */
    private static Object get(Class type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
