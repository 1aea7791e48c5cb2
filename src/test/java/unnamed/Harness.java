package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator's headless host, in this JVM's class loader, and drives it
 * by keys as a player does.
 */
public abstract class Harness {
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /**
     * Synchronized, with the canvas check, so the test classes sharing this JVM start the MIDlet
     * only once.
     */
    static synchronized void start() throws Exception {
        if (GameManager.canvas == null) {
            new Thread(new Runnable() {
                public void run() {
                    // With the system class loader, the tests read the game's own static fields.
                    // An in-memory store means no progress from an earlier run.
                    Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory",
                            "--resizableDevice", "320", "240", "main.CommonMIDlet"});
                }
            }).start();
            waitFor("the first scene", new Check() {
                public boolean ok() {
                    // State 1 is the first scene.
                    return Config.instance != null && Config.instance.state == 1;
                }
            });
        }
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static void waitFor(String what, Check check) throws Exception {
        // only a bound for a game that never shows it: a busy machine may be slow
        long end = System.currentTimeMillis() + 60000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                // where() reports the state the game was in when the wait failed.
                throw new AssertionError("timed out waiting for " + what + " in " + where());
            }
            Thread.sleep(20);
        }
    }

    static String where() {
        try {
            BaseScreen screen = screen();
            return "state " + Config.instance.state + (screen instanceof GameScreen
                    ? " mode " + mode() + " step " + get(screen, "subStep") : " scene " + scene());
        } catch (Exception e) {
            return e.toString();
        }
    }

    // lets the game run n frames
    static void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            nextFrame();
        }
    }

    // waits until the frame running now has ended and the next one has begun
    static void nextFrame() throws Exception {
        // last changes at each advance, so a new value means a new frame has begun. A null canvas
        // means the MIDlet ended and nothing more will come.
        final Object begun = get(TimeSource.current, "last");
        waitFor("a frame", new Check() {
            public boolean ok() throws Exception {
                return GameManager.canvas == null || !begun.equals(get(TimeSource.current, "last"));
            }
        });
    }

    // waits until the screen takes keys: no next state asked for, and its menu built
    static void settle() throws Exception {
        waitFor("the screen to take keys", new Check() {
            public boolean ok() throws Exception {
                // A null canvas ends the wait too, so tests that exit the game do not hang.
                return GameManager.canvas == null
                        || (((Integer) get(Config.instance, "next")).intValue() < 0 && screen().ready);
            }
        });
    }

    // presses a key once the screen takes keys, and waits until the frame that took it has ended
    static void press(int keyCode) throws Exception {
        settle();
        final BaseCanvas canvas = GameManager.canvas;
        // The key goes straight to the canvas. keys back at 0 means a frame took it; one more
        // frame lets its effects finish.
        canvas.keyPressed(keyCode);
        waitFor("the key to be taken", new Check() {
            public boolean ok() throws Exception {
                return ((Integer) get(canvas, "keys")).intValue() == 0;
            }
        });
        nextFrame();
        settle();
    }

    static void digit(int n) throws Exception {
        press(Canvas.KEY_NUM0 + n);
    }

    static BaseScreen screen() throws Exception {
        return (BaseScreen) get(Config.instance, "screen");
    }

    static int scene() throws Exception {
        return ((Integer) get(screen(), "sceneId")).intValue();
    }

    // asks for a state as the screens do, and waits for its screen
    static void go(final int state) throws Exception {
        settle();
        // The wait looks for a new screen object, not only the state number, since the same state
        // can be asked for again.
        final BaseScreen old = screen();
        Config.instance.post((short) state);
        waitFor("state " + state, new Check() {
            public boolean ok() throws Exception {
                return screen() != old && Config.instance.state == state && screen().ready;
            }
        });
    }

    static MenuScreen view() throws Exception {
        return screen().view;
    }

    static int[] items() throws Exception {
        return view().items;
    }

    static int mode() throws Exception {
        return ((Integer) get(screen(), "mode")).intValue();
    }

    // starts a level as scene 5 does, and waits until it is played
    static void playLevel(int difficulty, int world, int level) throws Exception {
        // Set before go, since entering the game reads them.
        Progress.difficulty = difficulty;
        Progress.world = world;
        Progress.subLevel = level;
        go(Config.GAME);
        waitForPlay();
    }

    static void waitForPlay() throws Exception {
        waitFor("the level to be played", new Check() {
            public boolean ok() throws Exception {
                return mode() == 1;
            }
        });
    }

    static PlayerController actorA() throws Exception {
        return (PlayerController) get(screen(), "actorA");
    }

    /**
     * Walks up through superclasses to reach private fields. A name found nowhere ends in a
     * NullPointerException once the walk passes Object.
     */
    static Object get(Object o, String name) throws Exception {
        Class c = o.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
    }
}
