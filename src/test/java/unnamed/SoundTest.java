/*
 * Checks the music, and the pause when the phone hides the game, against the running game, reading
 * the sound manager's private fields by name. Each test first answers the sound choice through
 * sound(on), then plays a level. Where music is expected, it polls with waitFor until the current
 * Player is non-null and STARTED rather than checking once.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

// jobs 15 and 16: music through MMAPI, and the phone pausing the game
public class SoundTest extends Harness {
    @BeforeClass
    public static void startGame() throws Exception {
        start();
    }

    static Player playing() throws Exception {
        return (Player) get(GameManager.canvas.soundManager, "currentPlayer");
    }

    static void waitForMusic() throws Exception {
        waitFor("music", new Check() {
            public boolean ok() throws Exception {
                return playing() != null && playing().getState() == Player.STARTED;
            }
        });
    }

    /**
     * Clears GameManager.running and calls go(10), then presses RIGHT before FIRE to choose on, or
     * FIRE alone to choose off; musicOn must follow the choice.
     */
    static void sound(boolean on) throws Exception {
        GameManager.running = false;
        go(10);
        if (on) {
            press(RIGHT);
        }
        press(FIRE);
        assertEquals(on, GameManager.musicOn);
    }

    static byte[] resource(int id) throws Exception {
        InputStream in = SoundTest.class.getResourceAsStream("/res/" + id);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            out.write(b);
        }
        return out.toByteArray();
    }

    @Test
    public void withSoundOnEachWorldPlaysItsTrack() throws Exception {
        sound(true);
        waitForMusic();
        playLevel(0, 2, 0);
        waitForMusic();
        assertEquals(2, GameManager.currentMusic);
        byte[][] data = (byte[][]) get(GameManager.canvas.soundManager, "dataArrays");
        // The fifth entry of dataArrays must match, byte for byte, resource 18435 as read straight
        // from the class path.
        assertArrayEquals(resource(18435), data[4]);
    }

    @Test
    public void withSoundOffNothingPlays() throws Exception {
        sound(false);
        playLevel(0, 1, 0);
        frames(10);
        assertNull(playing());
        assertFalse(GameManager.canvas.soundOn);
    }

    @Test
    public void thePhonePausingHoldsTheGameAndItsMusic() throws Exception {
        sound(true);
        playLevel(0, 0, 0);
        waitForMusic();
        GameManager.canvas.hideNotify();
        // Two frames let the hide take hold before x is read; ten more must not move the runner,
        // and after showNotify five frames must move it.
        frames(2);
        int x = actorA().getOffsetX(0);
        frames(10);
        assertEquals(x, actorA().getOffsetX(0));
        assertNull(playing());
        GameManager.canvas.showNotify();
        waitForMusic();
        frames(5);
        assertTrue(actorA().getOffsetX(0) > x);
    }
}
