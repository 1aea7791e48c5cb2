/*
 * Shows one centred animated sprite on a white background. While elapsed is from 3000 up to 5000,
 * it sets a text pack, posts input code 1 and restarts music.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class StageScene extends BaseScreen {

    private boolean initialized = false;

    public void buildMenu() {
        this.sprites = new SpriteLayer();
        this.sprites.setBgColor(0xffffff);
        this.sprites.setShowBackground(true);
        this.sprites.setCapacity(1);
        this.sprites.appendAnimSprite(1025, 1024, 0, 0, 0);
        // Centring example: a width of 100 gives x = (320 - 100) / 2 = 110.
        this.sprites.setOffset(0, (320 - this.sprites.getWidth(0)) / 2,
                (240 - this.sprites.getHeight(0)) / 2);
        this.addScreen(this.sprites);
    }

    public void paint(Graphics g) {

    }

    public void onEnter() {
    }

    public void onExit() {

    }

    public void update() {
        super.update();

        // These calls repeat on every update inside the window, not just once.
        if (this.elapsed >= 3000) {
            if (this.elapsed < 5000) {
                GameManager.instance.setTextPack(20481);
                keys.post((short) 1);
                GameManager.instance.playMusic(5);
                GameManager.instance.stopMusic();
                GameManager.instance.startMusic();
            }
        }

    }
}
