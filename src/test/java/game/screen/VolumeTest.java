/*
 * Answers the sound prompt with -7 for volume 0, goes to the options menu and expects neither the
 * music player nor the effect player to exist. Raising the volume one step to 37 creates the music
 * player, the next key sound in the options menu creates the effect player, and lowering the
 * volume back to 0 clears the music player again.
 */
package game.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.audio.AudioPlayer;
import app.audio.GameCanvas;
import app.audio.Host;

import java.lang.reflect.Field;

import org.junit.Test;

public class VolumeTest {
    @Test
    public void withTheSoundTurnedOffNothingPlaysUntilTheVolumeIsRaised() throws Exception {
        Host.start();
        for (int i = 0; i < 400 && MainScreen.currentState != 4; i++) {
            Host.step();
        }
        Host.press(-7);             // no sound
        assertEquals(0, GameCanvas.volumeLevel);
        // Up to 20 presses, until the carousel is at state 2.
        for (int i = 0; i < 20 && MainMenu.state != 2; i++) {
            Host.press(-5);
        }
        Host.closeMessage();
        Host.press(-4);
        Host.press(-4);
        Host.press(-5);             // options, with its key sound
        assertEquals(3, MainMenu.state);
        // With volume 0 the key sound of the options menu creates no effect player either.
        assertNull(player("bgmPlayer"));
        assertNull(player("effectPlayer"));

        Host.press(-4);             // volume 1
        assertEquals(37, GameCanvas.volumeLevel);
        assertNotNull(player("bgmPlayer").player);
        Host.press(-7);
        Host.press(-5);             // options again, now with its key sound
        assertNotNull(player("effectPlayer").player);
        Host.press(-3);             // volume 0 again: the music stops
        assertNull(player("bgmPlayer"));
    }

    /**
     * Reads a private static field of MainScreen by reflection; a null result means that player
     * has not been created.
     */
    private static AudioPlayer player(String name) throws Exception {
        Field field = MainScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return (AudioPlayer) field.get(null);
    }
}
