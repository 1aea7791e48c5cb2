/*
 * Drives each menu by keys in the one shared game. Every test jumps to a state with go, presses
 * keys, and checks menu item ids, scene ids, shown texts or GameManager statics. Some tests change
 * shared statics: the text pack, the running and music flags, and award flag 254. The language
 * test switches the pack back to 20481 when it finishes.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// jobs 2-6 and 8: the menus, driven by keys
public class MenuTest extends Harness {
    @BeforeClass
    public static void startGame() throws Exception {
        start();
    }

    /**
     * FIRE opens a list of five languages. Three DOWN presses select the fourth, and RIGHT_SOFT
     * confirms it, which loads pack 20482. The next scene is 10 if GameManager.running is set,
     * otherwise 6.
     */
    @Test
    public void languageLoadsItsPackForTheScreensAfter() throws Exception {
        go(1);
        press(FIRE);
        assertArrayEquals(new int[]{47, 50, 51, 52, 53}, items());
        press(DOWN);
        press(DOWN);
        press(DOWN);
        press(RIGHT_SOFT);
        assertEquals(20482, GameManager.textPackId);
        assertEquals(GameManager.running ? 10 : 6, scene());
        assertEquals("Hauptmenü", GameManager.texts.get(1));
        go(2);
        assertEquals("Spielen", GameManager.texts.get(11));
        // Switching back to pack 20481 means the tests that run later start from that pack.
        GameManager.instance.setTextPack(20481);
    }

    @Test
    public void soundYesPlaysMusicAndNoStopsIt() throws Exception {
        // With running set, state 10's second answer must turn music on, play track 5, clear
        // running and go to scene 2. On the second visit, with running now false, the first answer
        // turns music off and leads to scene 6.
        GameManager.running = true;
        go(10);
        press(RIGHT);
        press(FIRE);
        assertTrue(GameManager.musicOn);
        assertEquals(5, GameManager.currentMusic);
        assertEquals(2, scene());
        assertFalse(GameManager.running);
        go(10);
        press(FIRE);
        assertFalse(GameManager.musicOn);
        assertEquals(6, scene());
    }

    @Test
    public void mainMenuHoldsWhatItHandlesAndOpensTheChoice() throws Exception {
        // The main menu holds six items. The second, id 12, opens scene 6 with items 13, 46, 39.
        // The third of those, 39, leads back to scene 2.
        go(2);
        assertArrayEquals(new int[]{11, 12, 6, 8, 7, 9}, items());
        press(DOWN);
        assertEquals(12, view().getSelectedId());
        press(FIRE);
        assertEquals(6, scene());
        assertArrayEquals(new int[]{13, 46, 39}, items());
        press(UP);
        assertEquals(13, view().getSelectedId());
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals(2, scene());
    }

    @Test
    public void helpPagesThroughThreeTextsAndReturns() throws Exception {
        // The item pairs change from page to page: 10, 40 on the first page, 39, 40 in the middle
        // and 39, 10 on the last. The layout text must be text 59 on the last page and text 58 one
        // page back.
        go(7);
        assertArrayEquals(new int[]{10, 40}, items());
        press(RIGHT);
        press(FIRE);
        assertArrayEquals(new int[]{39, 40}, items());
        press(RIGHT);
        press(FIRE);
        assertArrayEquals(new int[]{39, 10}, items());
        assertEquals(GameManager.texts.get(59), get(get(view(), "layout"), "text"));
        press(LEFT);
        press(FIRE);
        assertEquals(GameManager.texts.get(58), get(get(view(), "layout"), "text"));
        press(RIGHT);
        press(FIRE);
        press(RIGHT);
        press(FIRE);
        assertEquals(2, scene());
    }

    @Test
    public void aboutShowsTheVersionAndReturns() throws Exception {
        go(8);
        String text = (String) get(get(view(), "layout"), "text");
        // The layout text must begin with text 15, a newline, then text 16 followed directly by
        // the version string.
        assertTrue(text.startsWith(GameManager.texts.get(15) + "\n" + GameManager.texts.get(16) + "1.32.0"));
        press(DOWN);
        press(FIRE);
        assertEquals(2, scene());
    }

    @Test
    public void exitNoReturnsToTheMenu() throws Exception {
        go(9);
        assertArrayEquals(new int[]{38, 37}, items());
        // The first answer, 38, returns to the main menu. ExitTest fires the second answer
        // instead.
        press(FIRE);
        assertEquals(2, scene());
    }

    @Test
    public void awardsShowWonFramesAndOpenTheDetail() throws Exception {
        // Award flag 254 is set before scene 22 opens. Frame 15 marks a won award and frame 14 one
        // not won, so the first slot must show 15 and the next must show 14.
        Progress.collected[254] = true;
        go(2);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals(22, scene());
        SpriteLayer grid = screen().sprites;
        assertEquals(15, grid.getFrame(3));
        assertEquals(14, grid.getFrame(4));
        // the first slot holds award 4: its detail shows it won
        press(FIRE);
        assertEquals(15, screen().sprites.getFrame(2));
        press(FIRE);
        press(RIGHT);
        press(DOWN);
        // RIGHT and DOWN from the slot must land the cursor on 5. Its detail, scene 21, must show
        // frame 14 and text 66, which ends with text 21.
        assertEquals(5, ((Integer) get(screen(), "cursor")).intValue());
        press(FIRE);
        assertEquals(21, scene());
        assertEquals(14, screen().sprites.getFrame(2));
        // slot 5 holds award 1: every level at the second difficulty
        String text = (String) get(get(view(), "layout"), "text");
        assertEquals(GameManager.texts.get(66), text);
        assertTrue(text.endsWith(" " + GameManager.texts.get(21) + "."));
        press(FIRE);
        assertEquals(22, scene());
    }
}
