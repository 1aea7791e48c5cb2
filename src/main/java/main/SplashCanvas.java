/*
 * Shows a decoded splash image centred on a black full-screen canvas. On its own thread it then
 * waits a fixed delay and asks the MIDlet to build and show the game. The class initializer
 * decodes two strings: the first is a digit key for decoding the image bytes held by the MIDlet,
 * the second is the delay in milliseconds. Any failure while decoding, parsing or starting the
 * game ends the MIDlet through notifyDestroyed.
 */
package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas implements Runnable {
    private CommonMIDlet midlet;
    /**
     * Read as each instance is created, after the static block has filled encodedStrings. Its
     * first three characters must be decimal digits.
     */
    private String key = encodedStrings[0];
    private int centerX;
    private int centerY;
    private Image splashImage;
    private static final String[] encodedStrings;

    public SplashCanvas(CommonMIDlet midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
        // The centre is taken once, after full-screen mode is requested, so later size changes do
        // not move the image.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        splashImage = createSplashImage();
        // The thread is started before the canvas is made current, but run sleeps first, so the
        // splash is shown for the whole delay.
        new Thread(this).start();
        Display.getDisplay(midlet).setCurrent(this);
    }

    protected void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        if (splashImage != null) {
            graphics.drawImage(splashImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            // A null image means decoding already failed, so paint ends the MIDlet instead of
            // leaving a blank screen up.
            exitApp();
        }
    }

    // Decodes the stored image bytes using the digits of the key.
    private Image createSplashImage() {
        Image image = null;
        try {
            byte[] encodedBytes = midlet.splashBytes;
            byte[] bytes = new byte[encodedBytes.length];
            for (int i = 0; i < bytes.length; i++) {
                // Each byte is complemented and the second key digit is subtracted. Bytes whose
                // index modulo the first digit equals the third digit get one added. An encoded 0
                // becomes -1 before the subtraction. A zero first digit or a non-digit character
                // throws, and the catch below ends the MIDlet.
                byte value = (byte) (~encodedBytes[i] - digitValue(key.charAt(1)));
                if (i % digitValue(key.charAt(0)) == digitValue(key.charAt(2))) {
                    value++;
                }
                bytes[i] = value;
            }
            image = Image.createImage(bytes, 0, bytes.length);
        } catch (Exception e) {
            exitApp();
        }
        return image;
    }

    private int digitValue(char c) {
        return Integer.parseInt(String.valueOf(c));
    }

    private void exitApp() {
        midlet.notifyDestroyed();
    }

    public void run() {
        try {
            // A delay string that does not parse throws here and exits like any failure in
            // buildGame or showGame, which run in that order.
            Thread.sleep(Long.parseLong(encodedStrings[1]));
            midlet.buildGame();
            midlet.showGame();
        } catch (Exception e) {
            exitApp();
        }
    }

    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        // Only strings shorter than two characters get this extra XOR with '!'; both literals
        // below are longer.
        if (cs.length < 2) {
            cs[0] ^= '!';
        }
        return cs;
    }

    static {
        encodedStrings = new String[]{decodeString(toChars("K\013n")), decodeString(toChars("O\017lZ"))};
    }

    // XORs each character with a repeating five-value mask.
    private static String decodeString(char[] cs) {
        int length = cs.length;
        for (int i = 0; i < length; i++) {
            char c = cs[i];
            int mask;
            // The mask repeats every five characters, so index 5 uses the same mask as index 0.
            // XOR with the same mask undoes itself, and the decoding overwrites the passed array
            // in place.
            switch (i % 5) {
                case 0:
                    mask = 126;
                    break;
                case 1:
                    mask = 58;
                    break;
                case 2:
                    mask = 92;
                    break;
                case 3:
                    mask = 106;
                    break;
                default:
                    mask = 33;
                    break;
            }
            cs[i] = (char) (c ^ mask);
        }
        return new String(cs);
    }
}
