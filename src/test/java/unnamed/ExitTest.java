/*
 * Opens state 9, moves to the second choice and fires, then expects GameManager.canvas cleared.
 */
package unnamed;

import static org.junit.Assert.assertNull;

import org.junit.Test;

// job 7: yes ends the MIDlet
public class ExitTest extends Harness {
    @Test
    public void exitYesEndsTheMidlet() throws Exception {
        start();
        go(9);
        press(RIGHT);
        press(FIRE);
        assertNull(GameManager.canvas);
    }
}
