package unnamed;

import javax.microedition.lcdui.Graphics;

// Menu screen showing a list of labelled items with an animation over the selected one.
public class ListScreen extends MenuScreen {

	// Animation drawn over the selected item.
	private AnimatedSprite animation;

	// Enters the screen, loading the list sheet if it is not loaded yet.
	public void enter(int parentId) {
		super.enter(parentId);

		entered = true;
		if (loadedKey != 0xC05) {
			loadedKey = 0xC05;
			Resources.loadSheet(loadedKey, 0xC00);
			viewWidth = Resources.getViewWidth();
			viewIndex = Resources.getViewIndex();

			animation = new AnimatedSprite();
			animation.setFrameSet(Resources.frameSets[viewIndex]);
			animation.setFrame(4);

			sheetSprite = Resources.frameSets[viewIndex].getSprite(2);
		}

		setSize(sheetSprite.getWidth(0), sheetSprite.getHeight(0));

		scrollOffset = 0;
		selectedIndex = 0;
		pageX = 0;
		pageY = 0;
	}

	// Reads the list row and makes sure the list sheet is loaded.
	public void reloadView() {
		
		ready = true;

		int[] rowData = new int[5];
		rows.readRow(0, rowData, 2);

		if (loadedKey != 0xC05) {
			loadedKey = 0xC05;
			Resources.loadSheet(loadedKey, 0xC00);
			viewWidth = Resources.getViewWidth();
			viewIndex = Resources.getViewIndex();

			animation = new AnimatedSprite();
			animation.setFrameSet(Resources.frameSets[viewIndex]);
			animation.setFrame(4);

			sheetSprite = Resources.frameSets[viewIndex].getSprite(2);
		}

		setSize(sheetSprite.getWidth(0), sheetSprite.getHeight(0));
	}

	// Advances the selection animation.
	public void update() {
		if (animation != null) {
			animation.advance(TimeSource.current.diffSystemTime);
		}
	}

	// Draws the list items, their labels and the selection animation.
	public void draw(Graphics g) {

		g.setColor(0x82451A);
		super.draw(g);

		if (ready) {
			GameManager.instance.selectLevel(0);

			int[][] positions = new int[itemCount][5];

			for (int i = 0; i < itemCount; i++) {

				if (i < itemCount) {
					rows.readRow(0, positions[i], i + 3);

					positions[i][0] += itemOffsetX;
					positions[i][1] += itemOffsetY;

					sheetSprite.draw(g, positions[i][0], positions[i][1], 0);

					if (i == selectedIndex) {
						animation.setX(positions[i][0]);
						animation.setY(positions[i][1]);
						animation.paint(g);
					}

					int labelCenterX = positions[i][0] + (itemWidth / 2);
					int labelCenterY = positions[i][1] + ((itemHeight - GameManager.renderer.getHeight()) / 2);

					GameManager.renderer.drawText(g, GameManager.level.getLabel(labelIds[i]), labelCenterX, labelCenterY, Graphics.HCENTER | Graphics.TOP);
				}
			}
		}
	}
}
