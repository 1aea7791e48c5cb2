/*
 * Base for the game's screens. On the first updateGame a screen builds itself by calling tick
 * until step is back at 0, then calls buildMenu once and marks itself ready. Every later frame
 * goes straight to update, which adds the frame time to elapsed and animates each layer on
 * screenStack. render paints the screen's own background first, then the visible layers in stack
 * order, so later layers draw on top. Layers are removed by nulling their slot and squeezed out by
 * trimStack. pause, resume and release pass through to every remaining layer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen: built step by step, counting down to 0, then its menu once; updated and drawn each frame
 * with the layers it added.
 */
public abstract class BaseScreen {
    protected Config keys = Config.instance;
    protected Level texts = GameManager.texts;
    protected SpriteLayer sprites;
    protected MenuScreen view;
    protected Container[] screenStack = new Container[0];
    protected int step;
    protected boolean ready;
    // a next state was asked for: this screen takes no more keys
    protected boolean finished;
    protected boolean paused;
    protected int delta;
    protected int elapsed;

    public void init() {
        step = 0;
        ready = false;
        screenStack = new Container[0];
    }

    // one step of the build
    public void tick() {
    }

    public void buildMenu() {
    }

    public void paint(Graphics g) {
    }

    public void updateGame() {
        delta = TimeSource.current.diffTime;
        if (!ready) {
            // do-while: tick runs at least once even when step is already 0. A tick that never
            // brings step back to 0 keeps this loop going within one frame.
            do {
                tick();
            } while (step != 0);
            buildMenu();
            ready = true;
        }
        update();
    }

    public void update() {
        elapsed += delta;
        for (int i = 0; i < screenStack.length; i++) {
            if (screenStack[i] != null) {
                screenStack[i].updateAnim();
            }
        }
    }

    public void render(Graphics g) {
        paint(g);
        paintScene(g);
    }

    public void paintScene(Graphics g) {
        for (int i = 0; i < screenStack.length; i++) {
            if (screenStack[i] != null && screenStack[i].isVisible()) {
                screenStack[i].drawAll(g);
            }
        }
    }

    public void addScreen(Container screen) {
        // The array grows by one on each add, and insertion order is also draw order.
        Container[] stack = new Container[screenStack.length + 1];
        System.arraycopy(screenStack, 0, stack, 0, screenStack.length);
        stack[screenStack.length] = screen;
        screenStack = stack;
    }

    public void removeScreen(int index) {
        // Nulling keeps the indices of the other layers valid; the loops skip nulls until
        // trimStack runs.
        screenStack[index] = null;
    }

    // drops the removed entries
    public void trimStack() {
        // Two passes: count the live layers, then copy them in order, so [a, null, b] becomes [a,
        // b].
        int count = 0;
        for (int i = 0; i < screenStack.length; i++) {
            if (screenStack[i] != null) {
                count++;
            }
        }
        Container[] stack = new Container[count];
        count = 0;
        for (int i = 0; i < screenStack.length; i++) {
            if (screenStack[i] != null) {
                stack[count++] = screenStack[i];
            }
        }
        screenStack = stack;
    }

    // the layers changed: draw the whole screen again
    public void commit() {
        GameManager.redraw = true;
    }

    public void pause() {
        paused = true;
        for (int i = 0; i < screenStack.length; i++) {
            if (screenStack[i] != null) {
                screenStack[i].pause();
            }
        }
    }

    public void resume() {
        paused = false;
        for (int i = 0; i < screenStack.length; i++) {
            if (screenStack[i] != null) {
                screenStack[i].resume();
            }
        }
    }

    public void release() {
        for (int i = 0; i < screenStack.length; i++) {
            if (screenStack[i] != null) {
                screenStack[i].release();
            }
        }
        // Dropping the released layers means a second release touches nothing.
        screenStack = new Container[0];
    }
}
