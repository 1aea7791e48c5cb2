package unnamed;

import javax.microedition.lcdui.Graphics;

// Menu screen showing a list of labelled items with an animation over the selected one.
public class ListScreen extends MenuScreen {

	// Animation drawn over the selected item.
	private AnimatedSprite animation;

	// Enters the screen, loading the list sheet if it is not loaded yet.
	public void enter(int layoutId) {
		super.enter(layoutId);

		entered = true;
		// Reload only when another sheet is loaded. The animation and item frame are built only
		// here.
		if (loadedKey != 0xC05) {
			loadedKey = 0xC05;
			Resources.load(loadedKey, 0xC00);
			staticSlot = Resources.getStaticIndex();
			frameSetIndex = Resources.getSetIndex();

			animation = new AnimatedSprite();
			animation.setFrameSet(Resources.frameSets[frameSetIndex]);
			animation.setFrame(4);

			frame = Resources.frameSets[frameSetIndex].getFrameById(2);
		}

		// The size comes from the item frame each time, whether or not the sheet was just loaded.
		setSize(frame.getWidthValue(0), frame.getHeightValue(0));

		// enter starts at the first page and item; show keeps the current selection.
		pageOffset = 0;
		selectedIndex = 0;
		scrollX = 0;
		scrollY = 0;
	}

	// Reads the list row and makes sure the list sheet is loaded.
	public void show() {
		
		active = true;

		int[] rowData = new int[5];
		layoutFrame.fillPixels(0, rowData, 2);

		if (loadedKey != 0xC05) {
			loadedKey = 0xC05;
			Resources.load(loadedKey, 0xC00);
			staticSlot = Resources.getStaticIndex();
			frameSetIndex = Resources.getSetIndex();

			animation = new AnimatedSprite();
			animation.setFrameSet(Resources.frameSets[frameSetIndex]);
			animation.setFrame(4);

			frame = Resources.frameSets[frameSetIndex].getFrameById(2);
		}

		setSize(frame.getWidthValue(0), frame.getHeightValue(0));
	}

	// Advances the selection animation.
	public void update() {
		if (animation != null) {
			animation.advance(TimeSource.current.diffTime);
		}
	}

	// Draws the list items, their labels and the selection animation.
	public void render(Graphics g) {

		g.setColor(0x82451A);
		super.render(g);

		if (active) {
			GameManager.instance.selectFont(0);

			int[][] positions = new int[itemCount][5];

			for (int i = 0; i < itemCount; i++) {

				if (i < itemCount) {
					// Item i reads layout row i + 3; the row gives a position relative to the
					// screen origin.
					layoutFrame.fillPixels(0, positions[i], i + 3);

					positions[i][0] += originX;
					positions[i][1] += originY;

					frame.draw(g, positions[i][0], positions[i][1], 0);

					if (i == selectedIndex) {
						animation.setX(positions[i][0]);
						animation.setY(positions[i][1]);
						// The animation is painted after the item frame and before the label, so
						// the label draws over it.
						animation.paint(g);
					}

					int labelCenterX = positions[i][0] + (itemWidth / 2);
					// Example: itemHeight 30 and a font height of 14 put the label 8 below the
					// item top.
					int labelY = positions[i][1] + ((itemHeight - GameManager.renderer.getHeight()) / 2);

					GameManager.renderer.drawText(g, GameManager.texts.get(items[i]), labelCenterX, labelY, Graphics.HCENTER | Graphics.TOP);
				}
			}
		}
	}
}
