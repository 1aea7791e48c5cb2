package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Runs the screens: the logo first, then the state each screen asks for (a scene id, or 34 for a
 * level), and gives them the keys pressed since the last frame.
 */
public class Config {
    /**
     * Posting this state starts a level. Any other state opens a scene.
     */
    public static final int GAME = 34;

    public static Config instance;

    public int state;
    // the logo is over and the game's data is loaded
    public boolean loaded;
    private BaseScreen screen;
    /**
     * -1 means no state has been asked for.
     */
    private int next = -1;
    private int keys;

    public Config() {
        instance = this;
        screen = new StageScene();
    }

    public void update() {
        // Keys are taken once a frame, so every isPressed in the frame sees the same set.
        keys = GameManager.canvas.takeKeys();
        if (next >= 0) {
            // The switch happens at the start of the next update, so the posting screen ends its
            // frame first. The old screen is released before the new one is made.
            screen.release();
            state = next;
            next = -1;
            loaded = true;
            GameManager.redraw = true;
            if (state == GAME) {
                screen = new GameScreen();
            } else {
                screen = new SceneScreen(state);
            }
        }
        screen.updateGame();
    }

    public boolean isPressed(int key) {
        return ((keys >> key) & 1) != 0;
    }

    // asks for the next state
    public void post(short nextState) {
        // Only the last post before the next update takes effect.
        next = nextState;
        screen.finished = true;
    }

    // leaves the level for the main menu
    public void close() {
        post((short) 2);
    }

    public void render(Graphics g) {
        screen.render(g);
    }

    public void pause() {
        screen.pause();
        GameManager.instance.haltMusic();
    }

    public void resume() {
        screen.resume();
        GameManager.instance.startMusic();
    }

    public void release() {
        screen.release();
    }
}
