package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Something a screen shows and updates each frame: a sprite layer or a menu.
 */
public abstract class Container {
    /**
     * Taken when the layer is constructed.
     */
    protected Resources res = GameManager.resources;
    protected boolean visible = true;
    protected boolean frozen;
    protected int command;

    public abstract void drawAll(Graphics g);

    public abstract void updateAnim();

    public abstract void release();

    public void reset() {
    }

    // what touching this layer does
    public void handleContact() {
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Same as visible unless a subclass overrides it.
     */
    public boolean isActive() {
        return visible;
    }

    // held still while the game is paused
    public boolean isPaused() {
        return frozen;
    }

    public void pause() {
        frozen = true;
    }

    public void resume() {
        frozen = false;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public void dispose() {
        // Dispose releases the layer and also hides it, so it is no longer drawn.
        release();
        visible = false;
    }
}
