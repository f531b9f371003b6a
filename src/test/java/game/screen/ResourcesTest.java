/*
 * Brings the game up to state 4 and then checks that the loaded assets are present: nine image
 * sheets by their last expected index, a role frame, the item, skill and speech tables and five
 * help pages. A second test compares a help page, an item name and a role line with the raw text
 * files they are packed from. A third reads a BinFile stored with a bias and a text table fed to
 * TextPager one byte per read.
 */
package game.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.audio.Host;
import app.audio.TextPager;
import app.bin.BinFile;
import app.frame.Frame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ResourcesTest {
    @Test
    public void afterLoadingEverySheetAndTableTheGameReadsIsThereWithItsCount() {
        loaded();
        // These three arrays run in step: sheets[i] is named names[i] and must hold counts[i]
        // images.
        BinFile[] sheets = {GameAssets.effectSheet, GameAssets.propSheet, GameAssets.mapSheet, GameAssets.uiSheet,
            Frame.rawBin, GameAssets.backgroundSheet, GameAssets.cardSheet, GameAssets.chooseSheet, GameAssets.headSheet};
        String[] names = {"eff", "prop", "map", "ui", "new", "bg", "pai", "choose", "head"};
        int[] counts = {30, 21, 9, 60, 292, 16, 11, 14, 8};
        for (int i = 0; i < sheets.length; i++) {
            assertNotNull(names[i], sheets[i]);
            // Asking for the last index proves the count, e.g. "eff" with 30 asks for image 29;
            // the name is the failure message.
            assertNotNull(names[i], sheets[i].getRawImage(counts[i] - 1));
        }
        GameAssets.roleData.selectFrame(430);
        assertTrue(GameAssets.roleData.getWidth() > 0);
        assertEquals(38, GameAssets.propTexts.lineCount);
        assertTrue(GameAssets.skillTexts.lineCount >= 120);
        for (int i = 0; i < 8; i++) {
            int lines = GameAssets.speechTables[i].lineCount;
            // Each speech table must split into four equal groups, which the role-line check below
            // relies on when it searches the last quarter.
            assertTrue(lines >= 4 && lines % 4 == 0);
        }
        TextPager[] pages = {GameAssets.introPage, GameAssets.rulesPage, GameAssets.keysPage,
            GameAssets.servicePage, GameAssets.aboutPage};
        for (int i = 0; i < pages.length; i++) {
            assertTrue(pages[i].lineCount > 0);
        }
    }

    @Test
    public void aHelpPageAnItemNameAndARoleLineReadBackAsWrittenInTheTextFiles() throws IOException {
        loaded();
        TextPager about = GameAssets.aboutPage;
        StringBuffer shown = new StringBuffer();
        for (int i = 0; i < about.lineCount; i++) {
            shown.append(about.lineAt(i));
        }
        // The pager's lines joined end to end must equal the file's non-comment lines joined the
        // same way once every backslash is removed, so the packed text carries no backslashes.
        assertEquals(String.join("", lines("00-about.txt")).replace("\\", ""), shown.toString());

        assertEquals(lines("03-items.txt").get(2) + "\u5361", Host.screen().gameState.inventory[2].getTitle());

        List<String> speech = lines("10-role3.txt");
        String happy = Host.screen().gameState.roles[3].pickString((byte) 5);
        // For a table of 20 lines the last quarter is indices 15 to 19; the picked string is the
        // failure message, so a miss shows what was picked.
        assertTrue(happy, speech.subList(speech.size() * 3 / 4, speech.size()).contains(happy));
    }

    @Test
    public void aBiasedContainerAndATextTableDeliveredInPiecesReadBackAsWritten() throws IOException {
        // src/test/data/biased: bias 5, offsets 0 and 3, data 1 2 3, each stored plus the bias
        assertArrayEquals(new byte[] {1, 2, 3}, new BinFile("biased").getData());

        // Four characters of three UTF-8 bytes each give 12 bytes, so the table below is 8 header
        // bytes plus 12.
        byte[] text = "\u660e\u661f\u62d6\u62c9".getBytes("UTF-8");
        byte[] table = new byte[8 + text.length];
        table[1] = 2;
        table[2] = 2;
        table[3] = 2;
        // The text length, 12 here, goes in the last header byte.
        table[7] = (byte) text.length;
        System.arraycopy(text, 0, table, 8, text.length);
        TextPager pager = new TextPager();
        // Each read hands back at most one byte, so the test passes only if the loader keeps
        // reading until it has every byte it asked for, not if it takes one read as complete.
        pager.loadText(new DataInputStream(new ByteArrayInputStream(table) {
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 1));
            }
        }));
        // The 12 bytes must come back as two lines of two characters each.
        assertEquals("\u660e\u661f", pager.lineAt(0));
        assertEquals("\u62d6\u62c9", pager.lineAt(1));
    }

    /**
     * Steps the game up to 400 times until MainScreen reaches state 4, the state StartTest expects
     * at the end of loading.
     */
    private static void loaded() {
        Host.start();
        for (int i = 0; i < 400 && MainScreen.currentState != 4; i++) {
            Host.step();
        }
    }

    /** The lines of a text table as the build packs them (lines starting with # are comments). */
    private static List<String> lines(String file) throws IOException {
        List<String> lines = new ArrayList<String>();
        // The path is relative, so the tests read these files only when run from the project root.
        for (String line : Files.readAllLines(Paths.get("src/main/text/raw", file), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#")) {
                lines.add(line);
            }
        }
        return lines;
    }
}
