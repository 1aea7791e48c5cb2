/*
 * Shows a menu of text items on a panel: show loads its art and sprite once per resource key and
 * lays out rows, update animates the sprite, and render draws visible rows with the sprite on the
 * selected row.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Menu screen listing items, with an animated sprite on the selected one.
 */
public class SelectionMenu extends MenuScreen {
    private AnimatedSprite sprite;

    @Override
    public void show() {
        active = true;
        // Loading happens only when the key changes, so repeat shows reuse the sprite and frame.
        if(loadedKey != 0xC05) {
            loadedKey = 0xC05;
            Resources.load(loadedKey, 3072);
            staticSlot = Resources.getStaticIndex();
            frameSetIndex = Resources.getSetIndex();
            sprite = new AnimatedSprite();
            sprite.setFrameSet(Resources.frameSets[frameSetIndex]);
            if(useAltFrame) {
                frame = Resources.frameSets[frameSetIndex].getFrameById(1);
                sprite.setFrame(1);
            } else {
                frame = Resources.frameSets[frameSetIndex].getFrameById(0);
                sprite.setFrame(0);
            }
        }
        setSize(frame.getWidthValue(0), frame.getHeightValue(0));
        // Visible rows are capped at the item count, and leftover height is split evenly into
        // rowCount + 1 gaps: height 100, item 20 and 3 rows gives gap (100 - 60) / 4 = 10.
        rowCount = menuHeight / itemHeight;
        if(rowCount > items.length) {
            rowCount = items.length;
        }
        firstIndex = 0;
        selectedIndex = 0;
        // Centres items horizontally.
        xOffset = (menuWidth - itemWidth) / 2;
        gap = (menuHeight - itemHeight * rowCount) / (rowCount + 1);
        scrollX = 0;
        scrollY = 0;
        pageOffset = 0;
    }

    @Override
    public void update() {
        if(sprite != null) {
            sprite.advance(TimeSource.current.diffTime);
        }
    }

    public void render(Graphics surface) {
        surface.setColor(8537370);
        if(active) {
            drawPanel(surface, originX, originY, menuWidth, menuHeight);
            GameManager.instance.selectFont(0);
            for(int i=0;i<rowCount;i++) {
                if(i < itemCount) {
                    // An item of 0 draws frame 3, then restores the normal frame for later rows.
                    if(items[firstIndex + i] == 0) {
                        frame = Resources.frameSets[frameSetIndex].getFrameById(3);
                        frame.draw(surface, originX + xOffset, originY + gap + (gap + itemHeight) * i, 0);
                        frame = Resources.frameSets[frameSetIndex].getFrameById(useAltFrame ? 1 : 0);
                    } else if(i == selectedIndex) {
                        frame.draw(surface, originX + xOffset, originY + gap + (gap + itemHeight) * i, 0);
                        sprite.setX(originX + xOffset);
                        sprite.setY(originY + gap + (gap + itemHeight) * i);
                        sprite.paint(surface);
                    } else {
                        frame.draw(surface, originX + xOffset, originY + gap + (gap + itemHeight) * i, 0);
                    }
                    // Text is centred across menuWidth and vertically within its row.
                    GameManager.renderer.drawText(surface, GameManager.texts.get(items[firstIndex + i]), originX + (menuWidth - GameManager.renderer.getTextWidth(GameManager.texts.get(items[firstIndex + i]))) / 2, originY + gap + (itemHeight - GameManager.renderer.getHeight()) / 2 + (gap + itemHeight) * i, Graphics.LEFT | Graphics.TOP);
                }
            }
            drawOverlay(surface);
        }
        super.render(surface);
    }
}
