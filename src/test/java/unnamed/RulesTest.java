/*
 * Checks the game's rules on its own objects inside one game started for the class: the decoding
 * of sprite sheets, frame sets, the splash and level files, menu selection, text layout, and play.
 * Play tests start from still(), which pauses a level so that values set by hand stay put, and the
 * @After method resumes the game after every test. Some tests leave Progress fields and
 * PlayerController.pickupCount changed.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

// the rules the jobs rest on: data decoding, menus, and play (in a level held still)
public class RulesTest extends Harness {
    @BeforeClass
    public static void startGame() throws Exception {
        start();
    }

    @Test
    public void spriteSheetsDecodeTheirSpritesFramesAndBoxes() {
        Sprite[] sprites = ResourceLoader.loadSprites(3081);
        assertEquals(11, sprites.length);
        assertArrayEquals(new int[]{0, 0, 12, 10}, new int[]{sprites[2].x, sprites[2].y, sprites[2].width, sprites[2].height});
        // Sprite 3 is centred on its point, its origin being minus half its size (-120 = -240 / 2,
        // -100 = -200 / 2), while sprite 2 starts at its corner 0, 0.
        assertArrayEquals(new int[]{-120, -100, 240, 200}, new int[]{sprites[3].x, sprites[3].y, sprites[3].width, sprites[3].height});
        FrameSet set = FrameSet.find(3081);
        int[] box = new int[5];
        // fillPixels returns a count and fills the five-int box: with 4 and a last argument of 0
        // it returns 1 and a box centred like sprite 3 (-100 = -200 / 2, -80 = -160 / 2), and with
        // a last argument of 1 it returns 0.
        assertEquals(1, set.fillPixels(4, 0, box, 0));
        assertArrayEquals(new int[]{-100, -80, 200, 160, 0}, box);
        assertEquals(4, set.countSegments(6));
        assertEquals(0, set.fillPixels(4, 0, box, 1));
    }

    @Test
    public void theSplashIsDecodedFromTheMidletsBytes() throws Exception {
        Image splash = (Image) get(get(BaseCanvas.midlet, "splash"), "splashImage");
        assertEquals(96, splash.getWidth());
        assertEquals(48, splash.getHeight());
    }

    @Test
    public void anAnimatedSpriteMeasuresTheAnimationItIsSetTo() {
        AnimatedSprite sprite = new AnimatedSprite();
        sprite.setFrameSet(FrameSet.find(15370));
        sprite.setFrame(0);
        assertEquals(16, sprite.getHeightValue(0));
        sprite.setFrame(5);
        assertEquals(6, sprite.getHeightValue(0));
    }

    @Test
    public void aLevelLayerDrawsItsObjectsAndSpritesWithTheirTransform() {
        SpriteFrame frame = FrameSet.find(15370).getFrameById(0);
        Physics layer = Physics.create(40, 40);
        layer.setLayerCount(1);
        layer.addLayer(frame, 10, 20, 1);
        layer.setSpriteCount(1);
        layer.addSprite(frame, 30, 20, 1);
        Image image = Image.createImage(40, 40);
        layer.draw(image.getGraphics());
        // A new mutable MIDP image starts white, so getRGB gives -1 wherever nothing was drawn; a
        // pixel is read at row * 40 + column, and both points are on row 20.
        int[] rgb = new int[40 * 40];
        image.getRGB(rgb, 0, 40, 0, 0, 40, 40);
        // turned upside down, each box hangs below its point instead of standing on it
        assertArrayEquals(new int[]{-1, -1}, new int[]{rgb[12 * 40 + 10], rgb[12 * 40 + 30]});
        assertTrue(rgb[28 * 40 + 10] != -1 && rgb[28 * 40 + 30] != -1);
    }

    @Test
    public void anEmptyObjectTableFindsNothing() {
        assertNull(new ObjectTable().getByKey(7));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aMissingResourceIsAnError() {
        ResourceLoader.readBytes(1);
    }

    @Test
    public void selectionSkipsDisabledItemsAndWrapsOnlyWhenAsked() {
        MenuScreen menu = new MenuScreen();
        // The id 0 at index 1 is skipped: from the start selectNext lands on index 2, stays there
        // without wrap and goes back to 0 with wrap, and selectPrevious from 0 wraps to index 2,
        // whose id is 7.
        menu.setItems(new int[]{5, 0, 7});
        menu.setItemCount(3);
        menu.selectNext();
        assertEquals(2, menu.getSelectedIndex());
        menu.selectNext();
        assertEquals(2, menu.getSelectedIndex());
        menu.setWrap(true);
        menu.selectNext();
        assertEquals(0, menu.getSelectedIndex());
        menu.selectPrevious();
        assertEquals(7, menu.getSelectedId());
    }

    @Test
    public void longTextsWrapToTheirBoxAndScrollWithinIt() throws Exception {
        StringBuffer text = new StringBuffer("First line\n");
        for (int i = 0; i < 60; i++) {
            text.append("word").append(i).append(' ');
        }
        MenuScreen menu = new MenuScreen();
        menu.enter(8);
        menu.setText(text.toString());
        TextLayout layout = (TextLayout) get(menu, "layout");
        short[] lines = (short[]) get(layout, "lineRanges");
        // lineRanges holds a start and a length for each line, so lines[1] is the first line's
        // length, 10, the characters before the newline; each later pair must fit 240 pixels and
        // not begin with a space.
        assertEquals(10, lines[1]);
        for (int i = 2; i < lines.length; i += 2) {
            String line = text.toString().substring(lines[i], lines[i] + lines[i + 1]);
            assertTrue(line, GameManager.renderer.getTextWidth(line) <= 240 && !line.startsWith(" "));
        }
        menu.scrollDown();
        assertEquals(0, menu.scrollY);
        menu.setScrollable(true);
        menu.scrollUp();
        assertEquals(0, menu.scrollY);
        for (int i = 0; i < 100; i++) {
            menu.scrollDown();
        }
        assertEquals(layout.getLineCount() * layout.getLineSpacing() - 130, menu.scrollY);
    }

    @Test
    public void theLevelFileFillsTheDecoder() {
        LevelDecoder playing = GameManager.levelDecoder;
        // decodeLevel fills the decoder that GameManager.levelDecoder holds, so a fresh one is put
        // there for the call and the playing one is restored at once.
        LevelDecoder level = new LevelDecoder();
        GameManager.levelDecoder = level;
        GameManager.canvas.decodeLevel(2048 + 7);
        GameManager.levelDecoder = playing;
        assertEquals(24, level.startXA);
        assertEquals(16, level.startYA);
        assertEquals(176, level.startYB);
        assertEquals(16, level.objectCount);
        assertEquals(7, level.primaryCount);
        assertEquals(6, level.primaryData[0][0]);
        assertEquals(2, level.eventType[3]);
        assertEquals(3 * 16, level.eventW[3]);
        assertEquals(3, level.eventH[3]);
        assertEquals(1, level.cells[3 * 100]);
    }

    // a level whose updates are held, with its upper runner on its first platform
    static PlayerController still() throws Exception {
        playLevel(0, 0, 0);
        GameManager.instance.pause();
        frames(3);
        PlayerController a = actorA();
        assertEquals(3, a.getState());
        return a;
    }

    @After
    public void letTheGameGoOn() {
        // Runs after every test, failed ones included, so a pause from still() does not carry into
        // the next test.
        GameManager.instance.resume();
    }

    /**
     * Builds a one-sprite Enemy placed at the runner's own offset, so its first updateAnim already
     * finds the runner.
     */
    static Enemy thing(int sheet, int image, int animation, PlayerController at) {
        Enemy e = new Enemy();
        e.setCapacity(1);
        e.appendAnimSprite(sheet, image, animation, at.getOffsetX(0), at.getOffsetY(0));
        return e;
    }

    @Test
    public void runnersLandOnPlatformsAndFallOffTheirEnds() throws Exception {
        PlayerController a = still();
        // With y 100 just below a platform top at 96, the previous y 90 above it, and state 7 with
        // falling set, checkPlatforms gives state 3, y 96 and the platform's left end, 480.
        a.setOffset(0, 600, 100);
        a.animSprites[0].prevY = 90;
        a.setFrame(0, 6);
        a.falling = true;
        a.state = 7;
        a.checkPlatforms();
        assertEquals(3, a.getState());
        assertEquals(96, a.getOffsetY(0));
        assertEquals(480, a.platformLeft);
        a.setOffset(0, 1100, 96);
        a.updateAnim();
        assertEquals(7, a.getState());
        assertTrue(a.falling);
    }

    @Test
    public void hazardsKillAndSolidsPushBack() throws Exception {
        PlayerController a = still();
        a.setOffset(0, 1000, 96);
        a.checkTriggers();
        assertTrue(a.getOffsetX(0) < 1000);
        assertFalse(a.isDead());
        a.pushed = false;
        a.setOffset(0, 310, 144);
        a.checkTriggers();
        assertTrue(a.isDead());
    }

    @Test
    public void pickupsCountOnceAndAttemptPickupsAddAnAttempt() throws Exception {
        PlayerController a = still();
        int stars = PlayerController.pickupCount;
        Enemy star = thing(3080, 3075, 0, a);
        // Two updates of the same star raise the count by one only, so a pickup already taken does
        // not count again.
        star.updateAnim();
        star.updateAnim();
        assertEquals(stars + 1, PlayerController.pickupCount);
        assertEquals(3, star.getFrame(0));
        int attempts = a.attemptsLeft;
        thing(3080, 3075, 1, a).updateAnim();
        assertEquals(attempts + 1, a.attemptsLeft);
    }

    @Test
    public void stompingCostsAnAttemptAndKillersKill() throws Exception {
        PlayerController a = still();
        int attempts = a.attemptsLeft;
        Enemy enemy = thing(15370, 15360, 0, a);
        enemy.updateAnim();
        assertEquals(attempts - 1, a.attemptsLeft);
        assertEquals(4, a.getState());
        assertEquals(6, enemy.getFrame(0));
        a.jumpHeld = false;
        thing(15372, 15362, 0, a).updateAnim();
        assertTrue(a.isDead());
    }

    @Test
    public void aSpawnerStompedBeforeItSpawnsStaysDown() throws Exception {
        Enemy spawner = thing(15370, 15360, 0, still());
        spawner.setType(2);
        spawner.stomp();
        // a frame's time at a time, past the two seconds between spawns
        for (int i = 0; i < 200; i++) {
            spawner.updateAnim();
        }
        assertNull(spawner.children);
        assertEquals(5, spawner.getFrame(0));
    }

    @Test
    public void starsAwardsAndUnlocksFollowTheRun() {
        Progress.difficulty = 1;
        Progress.world = 2;
        Progress.subLevel = 4;
        PlayerController.pickupCount = 11;
        int[] rewards = GameManager.instance.collectRewards();
        // The indexes follow difficulty 1, world 2 and sub-level 4: bestStars[74] is 1 * 50 + 2 *
        // 10 + 4 and collected[39] is 1 * 25 + 2 * 5 + 4, while collected[164], 125 further on,
        // stays false.
        assertEquals(2, Progress.bestStars[50 + 20 + 4]);
        assertTrue(Progress.collected[25 + 10 + 4]);
        assertFalse(Progress.collected[125 + 25 + 10 + 4]);
        assertTrue(Progress.unlocked[5 + 30] && Progress.unlocked[3]);
        assertArrayEquals(new int[]{2, 15, 20}, new int[]{rewards[0], rewards[1], rewards[2]});
        // A run with 4 pickups leaves the stored 2, so collectRewards keeps the best stars rather
        // than the latest.
        PlayerController.pickupCount = 4;
        GameManager.instance.collectRewards();
        assertEquals(2, Progress.bestStars[50 + 20 + 4]);
    }
}
