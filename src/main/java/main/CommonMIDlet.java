/*
 * Ties the MIDlet lifecycle to the game. The first startApp only builds the splash canvas, and
 * each later startApp resumes the game once a GameManager instance exists. buildGame makes the
 * game canvas and hands it to a new GameManager. showGame puts that canvas on the display and
 * starts its loop, so it must come after buildGame. Pausing and teardown go through GameManager's
 * static instance and canvas.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.BaseCanvas;
import unnamed.GameManager;

/**
 * The MIDlet: shows the splash, then builds the game and runs it.
 */
public class CommonMIDlet extends MIDlet {
    // the splash image, encoded with SplashCanvas' key
    byte[] splashBytes = {
        117, -82, -79, -73, -15, -12, -28, -11, -2, -2, -2, -15, -74, -74, -70, -84,
        -2, -1, -2, -98, -2, -2, -1, -50, -10, -8, -2, -1, -2, 16, -24, 127,
        48, -2, -2, -2, -92, -74, -70, -67, -86, -122, 37, 17, 45, -51, -3, -1,
        -2, -14, 60, -50, 3, 99, -8, -11, -61, 8, 90, -20, 100, -86, 80, 57,
        -4, -2, -2, -5, -2, 126, -2, -2, -17, -2, -2, -4, -2, -65, -2, -2,
        -10, -2, -1, -3, -2, -34, -2, -1, -6, -2, 126, -2, -1, -18, -2, -2,
        -4, -1, -66, -2, -2, -10, -1, -2, -3, -2, -34, -1, -2, -6, -2, 126,
        -1, -2, -18, -2, -2, -3, -2, -66, -2, -2, -9, -2, -2, 33, -15, -63,
        -17, 66, -44, -9, -74, 50, 104, -2, -2, -1, -2, -75, -71, -80, -69, 80,
        -68, -98, 124
    };

    private SplashCanvas splash;
    private BaseCanvas canvas;

    protected void startApp() {
        // splash is null only on the first start, so returning from pauseApp resumes the game
        // instead of building a second splash.
        if (splash == null) {
            splash = new SplashCanvas(this);
        } else if (GameManager.instance != null) {
            GameManager.instance.resume();
        }
    }

    protected void pauseApp() {
        if (GameManager.instance != null) {
            GameManager.instance.pause();
        }
    }

    protected void destroyApp(boolean unconditional) {
        // Teardown only runs once GameManager.canvas has been set.
        if (GameManager.canvas != null) {
            GameManager.instance.releaseMusic();
            GameManager.destroy();
        }
    }

    // builds the game
    void buildGame() {
        canvas = new BaseCanvas(this);
        new GameManager(canvas);
    }

    // shows the game and starts its loop
    void showGame() {
        Display.getDisplay(this).setCurrent(canvas);
        // start spawns the frame loop thread, which keeps running only while GameManager.canvas is
        // this canvas.
        canvas.start();
    }
}
