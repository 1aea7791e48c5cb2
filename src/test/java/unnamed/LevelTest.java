/*
 * Runs whole levels in the one shared game started by startGame. Each test reaches a level through
 * playLevel or the menus, drives it with key presses, and checks game fields read by reflection.
 * The tests share the static Progress fields and whatever the memory record store holds, and one
 * of them writes to both.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// jobs 9-14: choose, play, pause, lose and finish a level; what was won is kept
public class LevelTest extends Harness {
    /**
     * start launches the MIDlet only if GameManager.canvas is still null, so every test class
     * after the first reuses the same running game.
     */
    @BeforeClass
    public static void startGame() throws Exception {
        start();
    }

    static int subStep() throws Exception {
        return ((Integer) get(screen(), "subStep")).intValue();
    }

    /**
     * Step 2 is the step the pause, end-of-run and tally menus show in these tests. The
     * confirmation menus pass 41 or 42 explicitly.
     */
    static void waitForMenu(int[] ids) throws Exception {
        waitForMenu(2, ids);
    }

    // waits until the level's menu at this step shows these items and takes keys
    static void waitForMenu(final int step, final int[] ids) throws Exception {
        // Arrays.equals needs the same ids in the same order, so a menu with an extra or reordered
        // item keeps the wait going until it times out.
        waitFor("the menu " + ids[0], new Check() {
            public boolean ok() throws Exception {
                MenuScreen menu = (MenuScreen) get(screen(), "menu");
                return mode() == 2 && subStep() == step && java.util.Arrays.equals(ids, menu.items);
            }
        });
    }

    /**
     * Each press of DOWN picks the second entry of difficulty (scene 3), then world (scene 4).
     * RIGHT then picks the second level in scene 5, so all three indices end at 1.
     */
    @Test
    public void choosingDifficultyWorldAndLevelStartsThatLevel() throws Exception {
        go(2);
        press(FIRE);
        assertEquals(3, scene());
        press(DOWN);
        press(FIRE);
        assertEquals(4, scene());
        press(DOWN);
        press(FIRE);
        assertEquals(5, scene());
        press(RIGHT);
        press(FIRE);
        waitFor("the level", new Check() {
            public boolean ok() throws Exception {
                return screen() instanceof GameScreen && screen().ready && mode() == 1;
            }
        });
        assertEquals(1, Progress.difficulty);
        assertEquals(1, Progress.world);
        assertEquals(1, Progress.subLevel);
        // The decoder must have opened level file 6 for difficulty 1, world 1, level 1.
        assertEquals(6, ((Integer) get(GameManager.levelDecoder, "openedLevel")).intValue());
    }

    @Test
    public void bothRunnersRunCollectAndObeyTheirKeys() throws Exception {
        playLevel(0, 0, 0);
        LevelDecoder level = GameManager.levelDecoder;
        assertEquals(100, level.gridCols);
        assertEquals(10, level.eventCount);
        PlayerController a = actorA();
        PlayerController b = PlayerController.secondInstance;
        // Waiting for the first pickup makes sure both runners have been moving for a while before
        // their positions are checked.
        waitFor("a star", new Check() {
            public boolean ok() {
                return PlayerController.pickupCount > 0;
            }
        });
        assertTrue(a.getOffsetX(0) > level.startXA && b.getOffsetX(0) > level.startXB);
        assertEquals(3, a.getState());
        assertEquals(48, a.getOffsetY(0));
        // Key 1 must move runner A from state 3 to 5, and key 9 must move runner B to 7.
        digit(1);
        assertEquals(5, a.getState());
        digit(9);
        assertEquals(7, b.getState());
        // its half's floor holds a runner that drops
        Check onFloorOrBelow = new Check() {
            public boolean ok() {
                return b.getState() == 3 || b.getOffsetY(0) > 320;
            }
        };
        waitFor("the lower runner on its floor", onFloorOrBelow);
        assertEquals(304, b.getOffsetY(0));
        digit(3);
        frames(20);
        waitFor("the lower runner on its floor again", onFloorOrBelow);
        assertEquals(304, b.getOffsetY(0));
        frames(20);
        // After more frames, the first view must have scrolled right, and A must have left y 48.
        assertTrue(level.viewScrollX[0] > 0);
        assertTrue(a.getOffsetY(0) > 48);
    }

    @Test
    public void pauseContinuesRestartsOrLeaves() throws Exception {
        // The pause menu is 32, 45, 1. The first item resumes play. The second item, confirmed at
        // step 41 with its first answer, returns to the pause menu, while its second answer
        // restarts the level, leaving A near the start below x 60. The third item, confirmed at
        // step 42, leaves for state 5.
        playLevel(0, 0, 0);
        press(RIGHT_SOFT);
        waitForMenu(new int[]{32, 45, 1});
        press(FIRE);
        waitForPlay();
        press(RIGHT_SOFT);
        waitForMenu(new int[]{32, 45, 1});
        press(DOWN);
        press(FIRE);
        waitForMenu(41, new int[]{38, 37});
        press(FIRE);
        waitForMenu(new int[]{32, 45, 1});
        press(DOWN);
        press(FIRE);
        waitForMenu(41, new int[]{38, 37});
        press(RIGHT);
        press(FIRE);
        waitForPlay();
        assertTrue(actorA().getOffsetX(0) < 60);
        press(RIGHT_SOFT);
        waitForMenu(new int[]{32, 45, 1});
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitForMenu(42, new int[]{38, 37});
        press(RIGHT);
        press(FIRE);
        waitFor("level select", new Check() {
            public boolean ok() {
                return Config.instance.state == 5;
            }
        });
    }

    @Test
    public void aDeadRunnerEndsTheRunWithRetryOrExit() throws Exception {
        playLevel(0, 0, 0);
        // kill is called directly instead of playing to a loss, and the run-over menu 45, 9 must
        // follow.
        actorA().kill();
        waitForMenu(new int[]{45, 9});
        press(FIRE);
        waitFor("the level again", new Check() {
            public boolean ok() throws Exception {
                // The wait also checks that A is alive, so the second kill lands on the restarted
                // run and not on the old one.
                return mode() == 1 && !actorA().isDead();
            }
        });
        actorA().kill();
        waitForMenu(new int[]{45, 9});
        press(DOWN);
        press(FIRE);
        waitFor("the game over picture", new Check() {
            public boolean ok() throws Exception {
                return mode() == 3 && subStep() == 8;
            }
        });
        press(FIRE);
        waitFor("level select", new Check() {
            public boolean ok() {
                return Config.instance.state == 5;
            }
        });
    }

    @Test
    public void finishingTalliesStoresAwardsAndIsKept() throws Exception {
        // Flags 1 to 24 are set beforehand. Finishing level 0 must then add flags 0, 125 and 250,
        // show award frame 23 at mode 4 step 30, and store 3 stars at index 0.
        for (int i = 1; i < 25; i++) {
            Progress.collected[i] = true;
        }
        playLevel(0, 0, 0);
        // Key 0 ends the level at once in this game.
        digit(0);
        waitFor("the award", new Check() {
            public boolean ok() throws Exception {
                return mode() == 4 && subStep() == 30;
            }
        });
        assertEquals(23, screen().sprites.getFrame(1));
        press(FIRE);
        waitForMenu(new int[]{40, 3});
        assertEquals(3, Progress.bestStars[0]);
        assertTrue(Progress.collected[0] && Progress.collected[125] && Progress.collected[250]);
        assertTrue(Progress.unlocked[6]);

        // a new start reads back what was won
        Progress.bestStars[0] = 0;
        new Progress();
        assertEquals(3, Progress.bestStars[0]);
        assertTrue(Progress.collected[250]);
        Progress.world = 0;
        go(5);
        int[] frames = screen().sprites.frames;
        // Level select for world 0 must now show frame 6 at sprite indices 5 to 7 and frame 5 at
        // indices 10 to 12.
        assertArrayEquals(new int[]{6, 6, 6}, new int[]{frames[5], frames[6], frames[7]});
        assertArrayEquals(new int[]{5, 5, 5}, new int[]{frames[10], frames[11], frames[12]});
        go(2);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        // Opening awards from the main menu must show frame 23, that is 15 + 8, at sprite index
        // 11, that is 3 + 8.
        assertEquals(15 + 8, screen().sprites.getFrame(3 + 8));
    }

    @Test
    public void nextGoesOnToTheFollowingLevel() throws Exception {
        // Finishing level 3 and firing the first tally item (40) must load level 4, which the
        // decoder opens as file 4.
        playLevel(0, 0, 3);
        digit(0);
        waitForMenu(new int[]{40, 3});
        press(FIRE);
        waitFor("the next level", new Check() {
            public boolean ok() throws Exception {
                return Config.instance.state == Config.GAME && Progress.subLevel == 4 && mode() == 1;
            }
        });
        assertEquals(4, ((Integer) get(GameManager.levelDecoder, "openedLevel")).intValue());
    }
}
