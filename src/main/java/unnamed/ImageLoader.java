/*
 * Static helpers. start ends the MIDlet on the EXIT command, load makes a single-colour image, and
 * drawGradient fills a rectangle with a vertical colour blend.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class ImageLoader {
    // ends the MIDlet
    public static final int EXIT = 3;

    private ImageLoader() {
    }

    public static void start(int command) {
        if (command == EXIT) {
            MIDlet midlet = BaseCanvas.midlet;
            // Music and game are torn down here because notifyDestroyed does not call destroyApp.
            GameManager.instance.releaseMusic();
            GameManager.destroy();
            midlet.notifyDestroyed();
        }
    }

    // an image of one colour
    public static Image load(int width, int height, boolean alpha, int color) {
        int[] rgb = new int[width * height];
        for (int i = 0; i < rgb.length; i++) {
            // Without alpha the top byte is forced to FF, so the image is opaque. With alpha, the
            // colour's own top byte is kept.
            rgb[i] = alpha ? color : 0xFF000000 | color;
        }
        return Image.createRGBImage(rgb, width, height, alpha);
    }

    // fills with colours running from top to bottom
    public static void drawGradient(Graphics g, int x, int y, int width, int height, int top, int bottom) {
        for (int i = 0; i < height; i++) {
            // Each channel runs linearly as top + (bottom - top) * i / height. Row 0 is exactly
            // top and the last row stops short of bottom; red from 0 to 200 over 4 rows gives 0,
            // 50, 100, 150.
            int r = ((top >> 16) & 0xFF) + (((bottom >> 16) & 0xFF) - ((top >> 16) & 0xFF)) * i / height;
            int gr = ((top >> 8) & 0xFF) + (((bottom >> 8) & 0xFF) - ((top >> 8) & 0xFF)) * i / height;
            int b = (top & 0xFF) + ((bottom & 0xFF) - (top & 0xFF)) * i / height;
            g.setColor(r, gr, b);
            g.drawLine(x, y + i, x + width - 1, y + i);
        }
    }
}
