/*
 * Starts the game from nothing, checks that the configuration, the texts and the sprites are
 * loaded, then checks that one FIRE press after go(1) reaches scene 11.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends Harness {
    @Test
    public void splashThenLogoThenTitleThenLanguage() throws Exception {
        start();
        assertTrue(Config.instance.loaded);
        assertEquals("Twin Runners", GameManager.texts.get(15));
        assertNotNull(GameManager.renderer.getSprites());
        go(1);
        press(FIRE);
        assertEquals(11, scene());
    }
}
