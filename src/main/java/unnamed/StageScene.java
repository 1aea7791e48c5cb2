package unnamed;

import javax.microedition.lcdui.Graphics;

public class StageScene extends BaseScreen {

    private boolean initialized = false;

    public void buildScene() {
        this.layer = new SpriteLayer();
        this.layer.setBgColor(0xffffff);
        this.layer.setShowBackground(true);
        this.layer.setCapacity(1);
        this.layer.appendAnimSprite(1025, 1024, 0, 0, 0);
        this.layer.setOffset(0, (320 - this.layer.getWidth(0)) / 2,
                (240 - this.layer.getHeight(0)) / 2);
        this.addLayer(this.layer);
    }

    public void paint(Graphics g) {

    }

    public void onEnter() {
    }

    public void onExit() {

    }

    public void update() {
        super.update();

        if (this.elapsed >= 3000) {
            if (this.elapsed < 5000) {
                GameManager.level.selectLevel(20481);
                GameManager.level.setMode(1);
                GameState.sound.play();
                GameState.sound.stop();
                GameState.sound.playSound((short) 11);
            }
        }

    }
}
