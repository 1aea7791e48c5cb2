/*
 * Runs every front-end scene from one screen object, chosen by sceneId: title, language, sound,
 * main menu, options, help, about, exit, difficulty, world, level grid and awards. tick builds the
 * scene's SpriteLayer one sprite per call, counting step down, and buildMenu then creates the
 * matching view, using the sprite bounds for layout. Each updateGame call passes the pressed keys
 * to the handler for the current scene. A handler moves to another scene by calling setSceneId and
 * then resetScene, which releases sprites and screens and runs init again. Difficulty, world and
 * sub-level are copied from Progress when the screen is created and are written back only when a
 * level is launched.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SceneScreen extends BaseScreen {
    /**
     * Scenes 1 to 11 and 21, 22, 35 have cases below. Any other value builds nothing and ignores
     * input.
     */
    private int sceneId;
    /**
     * Its meaning depends on the scene: grid slot in scene 5 (0 to 4, 5 being back) and scene 22
     * (0 to 11, 12 being back), award index in scene 21, help page in scene 7. It starts at -1 and
     * is kept across resetScene, so scene 21 reads the slot chosen in scene 22.
     */
    private int cursor;
    private int difficulty;
    private int world;
    private int subLevel;
    private int counter;
    /**
     * Scratch array for the latest getBounds result, reused between tick and the grid handlers.
     */
    private int[] pos;
    // Maps each slot position to its flag index.
    private static final int[] flagOrder = new int[]{4, 3, 10, 9, 2, 1, 8, 7, 0, 5, 6, 11};

    public SceneScreen(int sceneId) {
        this.sceneId = sceneId;
        difficulty=Progress.difficulty;
        world=Progress.world;
        subLevel=Progress.subLevel;
        cursor = -1;
        // Font 1 is unloaded here, and handleLanguageChoice selects it again after a text pack is
        // chosen.
        GameManager.instance.selectFont(0);
        GameManager.instance.unloadFont(1);
    }

    public void tick() {
        switch(sceneId) {
            case 1:
            default:
                break;
            case 2:
            case 6:
            case 11:
                // Each scene follows the same pattern. Step 0 creates the layer and jumps to the
                // highest step. Each later step appends one sprite and counts down. Step 1 adds
                // the layer as a screen. Sprites are therefore appended from the highest step to
                // the lowest, which fixes the sprite indices the handlers use.
                switch(step) {
                    case 0:
                        sprites = new SpriteLayer();
                        sprites.setShowBackground(false);
                        step = 2;
                        sprites.setCapacity(1);
                        break;
                    case 1:
                        addScreen(sprites);
                        --step;
                        break;
                    case 2:
                        sprites.appendSprite(4105, 4100, 0, 160, 120);
                        --step;
                }
                break;
            case 3:
            case 4:
                switch(step) {
                    case 0:
                        sprites = new SpriteLayer();
                        sprites.setShowBackground(false);
                        // Appended in the order steps 6, 5, 4, 3, 2, so sprite 1 shows
                        // difficulty+1, sprite 3 shows the world and sprite 4 shows difficulty+6.
                        // handleDifficultyChoice and handleWorldChoice repaint exactly these
                        // indices.
                        step = 6;
                        sprites.setCapacity(5);
                        break;
                    case 1:
                        addScreen(sprites);
                        --step;
                        break;
                    case 2:
                        sprites.appendSprite(4102, 4097, difficulty + 6, 160, 120);
                        --step;
                        break;
                    case 3:
                        // A world of -1 draws frame 0 from the other sprite set.
                        // handleDifficultyChoice replaces -1 with 0 before this scene is reached
                        // from the difficulty menu.
                        if(world == -1) {
                            sprites.appendSprite(4102, 4097, 0, 160, 120);
                        } else {
                            sprites.appendSprite(4103, 4098, world, 160, 120);
                        }

                        --step;
                        break;
                    case 4:
                        sprites.appendSprite(4103, 4098, 5, 160, 120);
                        --step;
                        break;
                    case 5:
                        sprites.appendSprite(4102, 4097, difficulty + 1, 160, 120);
                        --step;
                        break;
                    case 6:
                        sprites.appendSprite(3081, 3076, 4, 160, 120);
                        --step;
                }
                break;
            case 5:
                switch(step) {
                    case 0:
                        sprites = new SpriteLayer();
                        sprites.setShowBackground(false);
                        // Order: frame 4 (step 5), difficulty+1 (step 4), frame 11 (step 3), then
                        // steps 6 to 10 for the five level slots, then step 2 for the cursor. That
                        // gives 3 + 25 + 1 = 29 sprites within the capacity of 34.
                        step = 5;
                        sprites.setCapacity(34);
                        break;
                    case 1:
                        addScreen(sprites);
                        --step;
                        break;
                    case 2:
                        // The animated cursor is appended last, so the handlers find it at
                        // getSpriteCount() - 1. It starts on the slot of the last played
                        // sub-level.
                        pos = sprites.getBounds(2, subLevel);
                        sprites.appendAnimSprite(3077, 3072, 2, pos[0], pos[1]);
                        --step;
                        break;
                    case 3:
                        sprites.appendSprite(4102, 4097, 11, 160, 120);
                        // Jumps upward to the slot steps instead of counting down. Step 10 later
                        // drops back to 2.
                        step = 6;
                        break;
                    case 4:
                        sprites.appendSprite(4102, 4097, difficulty + 1, 160, 120);
                        --step;
                        break;
                    case 5:
                        sprites.appendSprite(3081, 3076, 4, 160, 120);
                        --step;
                        break;
                    default:
                        // Each slot appends five sprites: the slot, a numbered overlay using frame
                        // step-6, and three star overlays placed at the slot sprite's own bounds.
                        pos = sprites.getBounds(2, step - 6);
                        sprites.appendSprite(4102, 4097, 12, pos[0], pos[1]);
                        int spriteIndex = sprites.getSpriteCount() - 1;
                        sprites.appendStatic(4102);
                        sprites.setFrame(spriteIndex + 1, step - 6);
                        sprites.setOffset(spriteIndex + 1, pos[0], pos[1]);
                        // The star table is indexed as difficulty*50 + world*10 + slot. For
                        // example, difficulty 1, world 2, slot 3 reads entry 73.
                        int stars = Progress.bestStars[difficulty * 5 * 10 + world * 10 + (step - 6)];

                        for(int i = 0; i < 3; ++i) {
                            pos = sprites.getBounds(spriteIndex, i);
                            sprites.appendStatic(4102);
                            // Stars below the earned count use frame 6 and the rest frame 5. With
                            // 2 stars, the overlays get frames 6, 6, 5.
                            sprites.setFrame(spriteIndex + (i + 2), i < stars ? 6 : 5);
                            sprites.setOffset(spriteIndex + (i + 2), pos[0], pos[1]);
                        }

                        if(step == 10) {
                            step = 2;
                        } else {
                            ++step;
                        }
                        break;
                }
                break;
            case 7:
            case 8:
                switch(step) {
                    case 0:
                        sprites = new SpriteLayer();
                        sprites.setShowBackground(false);
                        step = 3;
                        sprites.setCapacity(2);
                        break;
                    case 1:
                        addScreen(sprites);
                        --step;
                        break;
                    default:
                        break;
                    case 2:
                        pos = sprites.getBounds(0, 5);
                        // The frame is 6 plus nextRandom() % 5, so it can differ each time the
                        // scene is built.
                        sprites.appendSprite(4104, 4099, 6 + GameManager.nextRandom() % 5, pos[0], pos[1]);
                        --step;
                        break;
                    case 3:
                        sprites.appendSprite(4104, 4099, 0, 160, 120);
                        pos = sprites.getBounds(0, 0);
                        sprites.allocRects(1);
                        // One coloured rectangle is placed over region 0 of sprite 0 after that
                        // sprite is appended.
                        sprites.setRect(0, pos, 14928515);
                        --step;
                }
                break;
            case 9:
            case 10:
            case 35:
                switch(step) {
                    case 0:
                        sprites = new SpriteLayer();
                        sprites.setShowBackground(false);
                        step = 2;
                        sprites.setCapacity(1);
                        break;
                    case 1:
                        addScreen(sprites);
                        --step;
                        break;
                    case 2:
                        sprites.appendSprite(3081, 3076, 4, 160, 120);
                        --step;
                }
                break;
            case 21:
                switch(step) {
                    case 0:
                        sprites = new SpriteLayer();
                        sprites.setShowBackground(false);
                        step = 4;
                        sprites.setCapacity(3);
                        break;
                    case 1:
                        addScreen(sprites);
                        --step;
                        break;
                    case 2:
                        pos = sprites.getBounds(0, 3);
                        // cursor is the grid slot picked in scene 22. Its flag sits at 250 +
                        // flagOrder[cursor], and when the flag is set the slot's own frame 15 +
                        // cursor is drawn, otherwise frame 14.
                        if(Progress.collected[250 + flagOrder[cursor]]) {
                            sprites.appendSprite(4102, 4097, 15 + cursor, pos[0], pos[1]);
                        } else {
                            sprites.appendSprite(4102, 4097, 14, pos[0], pos[1]);
                        }

                        --step;
                        break;
                    case 3:
                        pos = sprites.getBounds(0, 5);
                        sprites.appendSprite(4104, 4099, 6 + GameManager.nextRandom() % 5, pos[0], pos[1]);
                        --step;
                        break;
                    case 4:
                        sprites.appendSprite(4104, 4099, 1, 160, 120);
                        pos = sprites.getBounds(0, 0);
                        sprites.allocRects(1);
                        sprites.setRect(0, pos, 14928515);
                        --step;
                }
                break;
            case 22:
                switch(step) {
                    case 0:
                        sprites = new SpriteLayer();
                        sprites.setShowBackground(false);
                        // Order: frame 0 twice (steps 5 and 4), frame 13 plus the rectangle over
                        // exit region 12 (step 3), then twelve award slots (steps 6 to 17), then
                        // the cursor (step 2).
                        step = 5;
                        sprites.setCapacity(16);
                        break;
                    case 1:
                        addScreen(sprites);
                        --step;
                        break;
                    case 2:
                        pos = sprites.getBounds(2, cursor);
                        sprites.appendAnimSprite(3077, 3072, 2, pos[0], pos[1]);
                        --step;
                        break;
                    case 3:
                        sprites.appendSprite(4102, 4097, 13, 160, 120);
                        pos = sprites.getBounds(2, 12);
                        sprites.allocRects(1);
                        sprites.setRect(0, pos, 14928515);
                        step = 6;
                        break;
                    case 4:
                        sprites.appendSprite(4102, 4097, 0, 160, 120);
                        --step;
                        break;
                    case 5:
                        sprites.appendSprite(4102, 4097, 0, 160, 120);
                        --step;
                        break;
                    default:
                        pos = sprites.getBounds(2, step - 6);
                        // Slot s = step - 6 checks flag 250 + flagOrder[s] and draws frame step +
                        // 9, which equals 15 + s. For example, slot 0 checks flag 254 and draws
                        // frame 15; an unset flag draws frame 14.
                        if(Progress.collected[250 + flagOrder[step - 6]]) {
                            sprites.appendSprite(4102, 4097, step + 9, pos[0], pos[1]);
                        } else {
                            sprites.appendSprite(4102, 4097, 14, pos[0], pos[1]);
                        }

                        if(step == 17) {
                            step = 2;
                        } else {
                            ++step;
                        }
                        break;
                }
        }

    }

    public void paint(Graphics graphics) {
    }

    public void resetCounter() {
        counter = 0;
    }

    /**
     * It relies on tick having built the sprite layer, since the panel and grid labels take their
     * rectangles from sprites.getBounds.
     */
    public void buildMenu() {
        int[] ids = new int[0];
        boolean selectionMenu = false;
        int panelIndex = 0;
        switch(sceneId) {
            case 1:
                break;
            case 2:
                view = new SelectionMenu();
                selectionMenu = true;
                ids = new int[]{11, 12, 6, 8, 7, 9};
                break;
            case 3:
                view = new SelectionMenu();
                selectionMenu = true;
                view.setTrackSelection(true);
                panelIndex = 1;
                ids = new int[]{20, 21, 22, 23, 24, 39};
                // The initial cursor mirrors the stored choice, and setSelection below moves the
                // highlight to it.
                cursor = difficulty;
                break;
            case 4:
                view = new SelectionMenu();
                selectionMenu = true;
                view.setTrackSelection(true);
                panelIndex = 1;
                ids = new int[]{25, 26, 27, 28, 29, 39};
                cursor = world;
                break;
            case 5:
                view = new MenuScreen();
                view.setLabelCapacity(1);
                // Region 5 of sprite 2 is the back slot in the level grid, so the single label (id
                // 39) covers the same place the cursor reaches at cursor 5.
                int[] areaBounds = sprites.getBounds(2, 5);
                view.addLabel(39, areaBounds[0], areaBounds[1], areaBounds[2], areaBounds[3]);
                selectionMenu = false;
                cursor = subLevel;
                break;
            case 6:
                view = new SelectionMenu();
                selectionMenu = true;
                ids = new int[]{13, 46, 39};
                break;
            case 7:
                view = new ListScreen();
                view.setLabelCapacity(1);
                view.addLabel(8, 0, 0);
                view.enter(8);
                // Help opens on text 57, the first entry of pageTexts in handleHelpPages, with
                // cursor 0 as the matching page.
                view.setText(texts.get(57));
                int[] modes = new int[]{10, 40};
                view.setItemCount(modes.length);
                view.setItems(modes);
                view.show();
                view.setScrollable(true);
                cursor = 0;
                break;
            case 8:
                view = new ListScreen();
                view.setLabelCapacity(1);
                view.addLabel(7, 0, 0);
                view.enter(7);
                // The about text joins several strings with a fixed version string between texts
                // 16 and 56.
                view.setText(texts.get(15) + "\n" + texts.get(16) + "1.32.0" + "\n\n" + texts.get(56));
                int[] options = new int[]{10};
                view.setItemCount(options.length);
                view.setItems(options);
                view.show();
                view.setScrollable(true);
                break;
            case 9:
                view = new ListScreen();
                view.setLabelCapacity(2);
                view.addLabel(9, 0, 0);
                view.addLabel(43, 0, 0);
                view.enter(3);
                int[] noYes = new int[]{38, 37};
                view.setItemCount(noYes.length);
                view.setItems(noYes);
                view.show();
                break;
            case 10:
                view = new ListScreen();
                view.setLabelCapacity(1);
                view.addLabel(13, 0, 0);
                view.enter(3);
                view.setText(texts.get(44));
                int[] select = new int[]{38, 37};
                view.setItemCount(select.length);
                view.setItems(select);
                view.show();
                break;
            case 11:
                view = new SelectionMenu();
                selectionMenu = true;
                ids = new int[]{47, 50, 51, 52, 53};
                break;
            default:
                break;
            case 21:
                view = new ListScreen();
                view.enter(15);
                // The award text is 61 plus the slot picked in scene 22. For example, slot 3 shows
                // text 64.
                view.setText(texts.get(61 + cursor));
                int[] controls = new int[]{39};
                view.setItemCount(controls.length);
                view.setItems(controls);
                view.show();
                view.setScrollable(true);
                break;
            case 22:
                view = new MenuScreen();
                view.setLabelCapacity(1);
                int[] exitBounds = sprites.getBounds(2, 12);
                view.addLabel(39, exitBounds[0], exitBounds[1], exitBounds[2], exitBounds[3]);
                selectionMenu = false;
        }

        // Only the list-style menus take their rectangle from region 0 of sprite panelIndex. The
        // difficulty and world menus use sprite 1, the others sprite 0.
        if(selectionMenu) {
            view.setItemCount(ids.length);
            int[] panelBounds = sprites.getBounds(panelIndex, 0);
            view.setBounds(panelBounds[0], panelBounds[1], panelBounds[2], panelBounds[3]);
            view.setItems(ids);
            view.show();
            switch(sceneId) {
                case 3:
                    view.setSelection(difficulty);
                    break;
                case 4:
                    view.setSelection(world);
                    break;
                case 5:
                    view.setSelection(subLevel);
                    break;
                default:
                    break;
            }
        }

        // Scenes with no view case leave view as it was. Every view that is built gets the same
        // speed, is made visible and is pushed as a screen.
        if(view != null) {
            view.setAnimationSpeed(50);
            view.setVisible(true);
            addScreen(view);
        }
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public void resetScene() {
        // Besides marking the display for redraw, it releases the sprite layer, the view and every
        // stacked screen before init starts the scene again from step 0 with the new sceneId.
        GameManager.redraw = true;
        if(sprites != null) {
            sprites.release();
        }

        if(view != null) {
            view.dispose();
        }

        for(int i = 0; i < screenStack.length; ++i) {
            screenStack[i].release();
            screenStack[i] = null;
        }

        init();
    }

    public void updateGame() {
        super.updateGame();
        // The base update runs first, and scene input is handled only while the screen is not
        // finished.
        if(!finished) {
            switch(sceneId) {
                case 1:
                    handleStartPress();
                    break;
                case 2:
                    handleMainMenu();
                    break;
                case 3:
                    handleDifficultyChoice();
                    break;
                case 4:
                    handleWorldChoice();
                    break;
                case 5:
                    handleLevelChoice();
                    break;
                case 6:
                    handleOptions();
                    break;
                case 7:
                    handleHelpPages();
                    break;
                case 8:
                    handleAbout();
                    break;
                case 9:
                    handleExit();
                    break;
                case 10:
                    handleSoundChoice();
                    break;
                case 11:
                    handleLanguageChoice();
                    break;
                case 35:
                    handleHelp();
                    break;
                case 21:
                    handleAwardDetail();
                    break;
                case 22:
                    handleAwardGrid();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * The grid is four slots per row in three rows (0 to 11), plus the exit slot 12. For example,
     * from slot 9 a key-17 press goes to 12, and from 12 a key-18 press goes to 8, since
     * subtracting 4 gives 8.
     */
    private void handleAwardGrid() {
        boolean changed = false;
        
        if(keys.isPressed(18)) {
            if(cursor > 3) {
                cursor -= 4;
                changed = true;
            }
        } else if(keys.isPressed(17)) {
            if(cursor < 8) {
                cursor += 4;
                changed = true;
            } else if(cursor != 12) {
                cursor = 12;
                changed = true;
            }
        } else if(keys.isPressed(14)) {
            // Keys 14 and 16 are blocked at the row edges (columns 0 and 3) and on the exit slot.
            if(cursor != 0 && cursor != 4 && cursor != 8 && cursor != 12) {
                --cursor;
                changed = true;
            }
        } else if(keys.isPressed(16) && cursor != 3 && cursor != 7 && cursor != 11 && cursor != 12) {
            ++cursor;
            changed = true;
        }

        // The cursor sprite is the last one appended, so it is moved to the new slot's bounds. It
        // uses frame 3 on the exit slot and frame 2 elsewhere.
        if(changed) {
            int spriteIndex = sprites.getSpriteCount() - 1;
            pos = sprites.getBounds(2, cursor);
            sprites.setOffset(spriteIndex, pos[0], pos[1]);
            if(cursor == 12) {
                sprites.setFrame(spriteIndex, 3);
            } else {
                sprites.setFrame(spriteIndex, 2);
            }
        }
        if(keys.isPressed(15)) {
            if(cursor == 12) {
                setSceneId(2);
            } else {
                // cursor is not reset, so scene 21 shows the award at this slot, and returning
                // from it lands on the same slot.
                setSceneId(21);
            }

            resetScene();
        }

    }

    private void handleAwardDetail() {
        if(keys.isPressed(18)) {
            view.scrollUp();
        }

        if(keys.isPressed(17)) {
            view.scrollDown();
        }

        if(keys.isPressed(15)) {
            setSceneId(22);
            resetScene();
        }

    }

    /**
     * Keys 15 and 21 both leave the title scene for language choice (11).
     */
    private void handleStartPress() {
        if(keys.isPressed(15) || keys.isPressed(21)) {
            setSceneId(11);
            resetScene();
        }

    }

    private void handleSoundChoice() {
        if(keys.isPressed(14)) {
            view.selectPrevious();
        }

        if(keys.isPressed(16)) {
            view.selectNext();
        }

        if(keys.isPressed(15)) {
            switch(view.getSelectedId()) {
                case 37:
                    GameManager.instance.playMusic(5);
                    GameManager.instance.startMusic();
                    // GameManager.running is set only on the first pass through language and
                    // sound. While it is set, this choice clears it and opens the main menu; after
                    // that, both choices return to options (6).
                    if(GameManager.running) {
                        GameManager.running = false;
                        setSceneId(2);
                    } else {
                        setSceneId(6);
                    }

                    resetScene();
                    break;
                case 38:
                    GameManager.instance.stopMusic();
                    if(GameManager.running) {
                        GameManager.running = false;
                        setSceneId(2);
                    } else {
                        setSceneId(6);
                    }

                    resetScene();
            }
        }

    }

    private void handleDifficultyChoice() {
        boolean changed = false;
        if(keys.isPressed(18)) {
            view.selectPrevious();
            changed = true;
        } else if(keys.isPressed(17)) {
            view.selectNext();
            changed = true;
        }

        if(changed) {
            int index = view.getSelectedIndex();
            // Index 5 is the back item (id 39), so the preview sprites keep the last real
            // difficulty.
            if(index != 5) {
                sprites.setFrame(1, index + 1);
                sprites.setFrame(4, index + 6);
            }
        }

        if(keys.isPressed(15)) {
            switch(view.getSelectedId()) {
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                    // Only the local copy changes here. Progress is updated in handleLevelChoice
                    // when a level starts.
                    difficulty = view.getSelectedIndex();
                    // A world of -1 is replaced with 0, so the world scene always has a valid
                    // world to preview.
                    if(world == -1) {
                        world = 0;
                    }

                    setSceneId(4);
                    resetScene();
                    break;
                case 39:
                    setSceneId(2);
                    resetScene();
            }
        }

    }

    private void handleWorldChoice() {
        boolean changed = false;
        if(keys.isPressed(18)) {
            view.selectPrevious();
            changed = true;
        } else if(keys.isPressed(17)) {
            view.selectNext();
            changed = true;
        }

        if(changed) {
            int index = view.getSelectedIndex();
            // Sprite 3 is the world preview appended at tick step 3. The back item at index 5
            // leaves it unchanged.
            if(index != 5) {
                sprites.setFrame(3, index);
            }
        }

        if(keys.isPressed(15)) {
            switch(view.getSelectedId()) {
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                    setSceneId(5);
                    world = view.getSelectedIndex();
                    resetScene();
                    break;
                case 39:
                    setSceneId(3);
                    resetScene();
            }
        }

    }

    /**
     * The level grid is slots 0 to 2 in the first row, 3 to 4 in the second, and 5 as back. For
     * example, key 17 from slot 2 gives 5, clamped to 4; from slot 3 it gives 6, clamped to 5. Key
     * 18 from 5 goes to 3.
     */
    private void handleLevelChoice() {
        boolean changed = false;
        if(keys.isPressed(18)) {
            if(cursor > 2) {
                if(cursor == 5) {
                    cursor -= 2;
                } else {
                    cursor -= 3;
                }

                changed = true;
            }
        } else if(keys.isPressed(17)) {
            if(cursor < 5) {
                cursor += 3;
                if(cursor == 5) {
                    cursor = 4;
                } else if(cursor > 5) {
                    cursor = 5;
                }

                changed = true;
            }
        } else if(keys.isPressed(14)) {
            // Key 14 stops at the row starts 0 and 3 and on back; key 16 stops at the row ends 2
            // and 4 and on back.
            if(cursor != 0 && cursor != 3 && cursor != 5) {
                --cursor;
                changed = true;
            }
        } else if(keys.isPressed(16) && cursor != 2 && cursor != 4 && cursor != 5) {
            ++cursor;
            changed = true;
        }

        if(changed) {
            int spriteIndex = sprites.getSpriteCount() - 1;
            pos = sprites.getBounds(2, cursor);
            sprites.setOffset(spriteIndex, pos[0], pos[1]);
            if(cursor == 5) {
                sprites.setFrame(spriteIndex, 3);
            } else {
                sprites.setFrame(spriteIndex, 2);
            }
        }
        if(keys.isPressed(15)) {
            if(cursor == 5) {
                setSceneId(4);
                resetScene();
            } else {
                // This is the only place the choices are written back to Progress. Posting the
                // GAME event leaves the scene unchanged here rather than calling resetScene.
                Progress.difficulty = difficulty;
                Progress.world = world;
                Progress.subLevel = cursor;
                keys.post((short) Config.GAME);
            }
        }

    }

    private void handleMainMenu() {
        if(keys.isPressed(18)) {
            view.selectPrevious();
        }

        if(keys.isPressed(17)) {
            view.selectNext();
        }

        if(keys.isPressed(15)) {
            switch(view.getSelectedId()) {
                case 6:
                    // The award grid always opens on slot 0.
                    cursor = 0;
                    setSceneId(22);
                    resetScene();
                    break;
                case 7:
                    setSceneId(8);
                    resetScene();
                    break;
                case 8:
                    setSceneId(7);
                    resetScene();
                    break;
                case 9:
                    setSceneId(9);
                    resetScene();
                    break;
                case 10:
                default:
                    break;
                case 11:
                    setSceneId(3);
                    resetScene();
                    break;
                case 12:
                    setSceneId(6);
                    resetScene();
                    break;
                case 13:
                    setSceneId(10);
                    resetScene();
                    break;
                case 46:
                    setSceneId(11);
                    resetScene();
            }
        }

    }

    private void handleHelp() {
        if(keys.isPressed(14)) {
            view.selectPrevious();
        }

        if(keys.isPressed(16)) {
            view.selectNext();
        }

        if(keys.isPressed(15)) {
            switch(view.getSelectedId()) {
                case 37:
                    // Id 37 clears pendingLevel and then falls through, so every confirmed item
                    // returns to options.
                    GameManager.pendingLevel = 0;
                default:
                    setSceneId(6);
                    resetScene();
            }
        }

    }

    private void handleOptions() {
        if(keys.isPressed(18)) {
            view.selectPrevious();
        }

        if(keys.isPressed(17)) {
            view.selectNext();
        }

        if(keys.isPressed(15)) {
            switch(view.getSelectedId()) {
                default:
                    break;
                case 13:
                    setSceneId(10);
                    resetScene();
                    break;
                case 39:
                    setSceneId(2);
                    resetScene();
                    break;
                case 46:
                    setSceneId(11);
                    resetScene();
            }
        }

    }

    private void handleLanguageChoice() {
        if(keys.isPressed(18)) {
            view.selectPrevious();
        }

        if(keys.isPressed(17)) {
            view.selectNext();
        }

        // Key 13 confirms here as well as 15. An id not listed keeps the previous text pack but
        // still reloads texts and switches scene.
        if(keys.isPressed(15) || keys.isPressed(13)) {
            switch(view.getSelectedId()) {
                case 47:
                    GameManager.textPackId = 20480;
                    break;
                case 50:
                    GameManager.textPackId = 20481;
                    break;
                case 51:
                    GameManager.textPackId = 20483;
                    break;
                case 52:
                    GameManager.textPackId = 20482;
                    break;
                case 53:
                    GameManager.textPackId = 20484;
            }

            GameManager.instance.setTextPack(GameManager.textPackId);
            // The local texts reference is refreshed so later setText calls use the new language.
            texts = GameManager.texts;
            GameManager.instance.selectFont(1);
            // On the first pass, language choice leads to sound choice (10); afterwards it returns
            // to options.
            if(GameManager.running) {
                setSceneId(10);
            } else {
                setSceneId(6);
            }

            resetScene();
        }

    }

    /**
     * cursor is the help page, 0 to 2, with ids 39 and 40 going to the previous and next page and
     * 10 back to the main menu.
     */
    private void handleHelpPages() {
        final int[] pageTexts = new int[]{57, 58, 59};
        int[] list;
        if(keys.isPressed(18)) {
            view.scrollUp();
        }

        if(keys.isPressed(17)) {
            view.scrollDown();
        }

        if(keys.isPressed(14)) {
            view.selectPrevious();
        }

        if(keys.isPressed(16)) {
            view.selectNext();
        }

        if(keys.isPressed(15)) {
            switch(view.getSelectedId()) {
                case 10:
                    setSceneId(2);
                    resetScene();
                    break;
                case 39:
                    list = new int[]{10, 40};
                    --cursor;
                    // Page 0 shows {10, 40}; pages 1 and 2 get 39 in place of 10, giving {39, 40}.
                    if(cursor != 0) {
                        list[0] = 39;
                    }

                    view.setText(texts.get(pageTexts[cursor]));
                    view.setItems(list);
                    break;
                case 40:
                    list = new int[]{39, 10};
                    ++cursor;
                    // The last page, 2, shows {39, 10}; other pages get 40 in place of 10. For
                    // example, from page 0, id 40 opens page 1 with {39, 40} and the highlight on
                    // 39.
                    if(cursor != 2) {
                        list[1] = 40;
                    }

                    view.setText(texts.get(pageTexts[cursor]));
                    view.setItems(list);
                    view.setSelection(0);
                case 38:
                default:
                    break;
            }
        }

    }

    private void handleAbout() {
        if(keys.isPressed(15)) {
            switch(view.getSelectedId()) {
                case 10:
                    setSceneId(2);
                    resetScene();
                default:
                    break;
            }
        }

        // Scrolling is checked after the confirm key, and only one direction is taken per update.
        if(keys.isPressed(17)) {
            view.scrollDown();
        } else if(keys.isPressed(18)) {
            view.scrollUp();
        }

    }

    private void handleExit() {
        if(keys.isPressed(14)) {
            view.selectPrevious();
        }

        if(keys.isPressed(16)) {
            view.selectNext();
        }

        if(keys.isPressed(15)) {
            switch(view.getSelectedId()) {
                default:
                    break;
                case 37:
                    // Id 37 starts the exit sequence through ImageLoader; id 38 returns to the
                    // main menu.
                    ImageLoader.start(ImageLoader.EXIT);
                    break;
                case 38:
                    setSceneId(2);
                    resetScene();
            }
        }

    }
}
