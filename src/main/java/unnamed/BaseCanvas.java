package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * The game's canvas: runs the frame loop, takes the keys, reads level files bit by bit and holds
 * the sound settings.
 */
public class BaseCanvas extends GameCanvas implements Runnable {
    /**
     * Target frame length in milliseconds: 40 gives about 25 frames a second.
     */
    private static final int FRAME_TIME = 40;

    public static MIDlet midlet;

    public SoundManager soundManager;
    // the game has a sound setting: sound plays only while it is on
    public boolean hasSound = true;
    public boolean soundOn;
    // the phone can play the game's music
    public boolean soundAvailable;
    // keep a sound's data when its player is closed
    public boolean keepData;

    private int keys;
    private int offsetX;
    private int offsetY;

    private byte[] bits;
    private int bitPos;

    public BaseCanvas(MIDlet owner) {
        // False keeps key events coming, so keyPressed is called.
        super(false);
        setFullScreenMode(true);
        midlet = owner;
    }

    public void start() {
        new Thread(this).start();
    }

    public void run() {
        Graphics g = getGraphics();
        // The loop ends as soon as the game manager no longer points at this canvas.
        while (GameManager.canvas == this) {
            long start = System.currentTimeMillis();
            TimeSource.current.advance();
            GameManager.instance.updateScreen();
            if (soundManager != null) {
                soundManager.run();
            }
            // Checked again because the update may have replaced or dropped the canvas during this
            // frame.
            if (GameManager.canvas == this) {
                // Drawing is limited to the 320x240 game area at the offset set by setOffset.
                g.setClip(offsetX, offsetY, 320, 240);
                GameManager.instance.render(g);
                flushGraphics();
            }
            // Sleeps what is left of the frame and at least 5 ms: a 32 ms frame sleeps 8, a 60 ms
            // frame sleeps 5.
            long wait = FRAME_TIME - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(Math.max(5, wait));
            } catch (InterruptedException e) {
            }
        }
    }

    // 0-9 digits, 13 and 21 the soft keys, 14 left, 15 fire, 16 right, 17 down, 18 up
    protected synchronized void keyPressed(int keyCode) {
        // Each key is one bit of keys. Codes outside the list stay -1 and are ignored.
        int key = -1;
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            key = keyCode - Canvas.KEY_NUM0;
        } else if (keyCode == -6) {
            key = 21;
        } else if (keyCode == -7) {
            key = 13;
        } else {
            switch (getGameAction(keyCode)) {
                case LEFT:
                    key = 14;
                    break;
                case FIRE:
                    key = 15;
                    break;
                case RIGHT:
                    key = 16;
                    break;
                case DOWN:
                    key = 17;
                    break;
                case UP:
                    key = 18;
                    break;
            }
        }
        if (key >= 0) {
            // Presses add up until takeKeys clears them. Digit 5 sets bit 5, fire sets bit 15.
            keys |= 1 << key;
        }
    }

    // the keys pressed since the last call
    public synchronized int takeKeys() {
        // Synchronized with keyPressed, so a press between the read and the clear is not lost.
        int pressed = keys;
        keys = 0;
        return pressed;
    }

    protected void hideNotify() {
        if (GameManager.instance != null) {
            GameManager.instance.pause();
        }
    }

    protected void showNotify() {
        if (GameManager.instance != null) {
            GameManager.instance.resume();
        }
    }

    public void refresh(boolean force) {
        soundOn = GameManager.musicOn;
        // the phone can play music once the sound manager's silent note starts
        if (soundManager != null && (force || !soundAvailable)) {
            soundAvailable = soundManager.startSilentPlayer();
        }
    }

    // where the 320x240 game area lies on the canvas
    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    // decodes level file id into the level decoder
    public void decodeLevel(int id) {
        // File order: 8-bit header, seven 16-bit sizes, 16-bit columns and rows, one byte per cell
        // row by row, then the sections. Each section has an 8-bit type, a 16-bit count and that
        // many entries of an 8-bit subtype and two 16-bit values.
        bits = ResourceLoader.readBytes(id);
        bitPos = 0;
        LevelDecoder level = GameManager.levelDecoder;
        level.readHeader(readBits(8));
        // Java evaluates arguments left to right, so the seven values arrive in file order.
        level.setDimensions(readBits(16), readBits(16), readBits(16), readBits(16), readBits(16), readBits(16), readBits(16));
        int columns = readBits(16);
        int rows = readBits(16);
        level.setGrid(columns, rows);
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                level.setCell(x, y, readBits(8));
            }
        }
        for (int sections = readBits(8); sections > 0; sections--) {
            int type = readBits(8);
            int size = readBits(16);
            level.readSection(type, size);
            for (int i = 0; i < size; i++) {
                int subtype = readBits(8);
                // X is read into a variable so it comes before the second 16-bit value.
                int x = readBits(16);
                level.readEntry(subtype, x, readBits(16));
            }
        }
        // The bytes are dropped after decoding, so readBits works only inside decodeLevel.
        bits = null;
        ResourceLoader.flushCache();
    }

    // the next n bits of the level file, highest first
    public int readBits(int n) {
        int value = 0;
        for (int i = 0; i < n; i++) {
            // Byte bitPos / 8, bit 7 - bitPos % 8. From bytes A5 0F, reading 4 then 8 bits gives
            // 0xA then 0x50. Reading past the end throws.
            value = (value << 1) | ((bits[bitPos >> 3] >> (7 - (bitPos & 7))) & 1);
            bitPos++;
        }
        return value;
    }

    public boolean readFlag() {
        return readBits(1) != 0;
    }

    /**
     * A null string or a non-number gives the fallback, because trim and parseInt throw and are
     * caught.
     */
    public static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    public static void drawPixels(Graphics g, int[] rgb, int offset, int scanLength, int x, int y, int width, int height, boolean alpha) {
        g.drawRGB(rgb, offset, scanLength, x, y, width, height, alpha);
    }

    public static void copyImagePixels(Image image, int[] rgb, int offset, int scanLength, int x, int y, int width, int height) {
        image.getRGB(rgb, offset, scanLength, x, y, width, height);
    }
}
