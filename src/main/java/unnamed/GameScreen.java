/*
 * Runs one two-player split-screen level. tick lays out the HUD sprite layer over ten calls.
 * updateGame then steps a state machine: mode picks the phase (0 loading, 1 play, 2 menu input, 3
 * game over, 4 results) and subStep picks the step within it, usually one step per call. Loading
 * builds three Physics layers, the actors and the objects from the LevelDecoder; play moves both
 * players, scrolls both views and refreshes the attempt icons and the pickup counter. The pause,
 * game-over and results screens all end in mode 2, where one handler maps the chosen item id to
 * the next subStep, while paint draws the level twice, one view above the other, from the shared
 * scrollX/scrollY arrays.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameScreen extends BaseScreen
{
    /**
     * Column of level.primaryData read as each enemy's type; it stays 0 in the shown code, so the
     * first column is always the one used.
     */
    private int typeColumn = 0;
    private SpriteLayer hud;
    private MenuScreen menu;
    private PlayerController actorA;
    private PlayerController actorB;
    /**
     * One enemy per level.primaryCount entry, created during loading and kept once created, so
     * later loads only reset the existing entries.
     */
    private Enemy[] monsters;
    /**
     * Collectable objects, one per level.objectCount entry, built like the enemies but with one
     * sprite each and type 9.
     */
    private Enemy[] pickups;
    /**
     * Sprite sheet id per object kind, indexed by level.primaryKinds, groupKinds and layerKinds,
     * always passed together with the imageIds entry at the same position; kinds must therefore
     * stay below 18.
     */
    private static final int[] sheetIds = { 15370, 13319, 13324, 13325, 12300, 12310, 12311, 11269, 11274, 0, 0, 0, 0, 0, 14344, 0, 0, 3080 };
    private static final int[] imageIds = { 15360, 13312, 13317, 13318, 12288, 12298, 12299, 11264, 11268, 0, 0, 0, 0, 0, 14336, 0, 0, 3075 };
    private CollisionBox[] extras = null;
    private boolean ready = false;
    private boolean dirty = false;
    private int idleTicks;
    private boolean hasIntro = false;
    private boolean hasResult = false;
    private boolean hasTimer = false;
    private boolean hasPrompt = false;
    private boolean hasBoss = false;
    private boolean hasGoal = false;
    private boolean hasBonus = false;
    private boolean hasExit = false;
    private int retryCount = 0;
    private int bestScore = 0;
    private int levelIndex = 0;
    private int lives = 0;

    /**
     * Delta accumulated within the current results step; zero means the step has just been
     * entered, which is when each step does its one-off setup, and it is zeroed whenever the step
     * changes.
     */
    private int sceneTimer = 0;
    /**
     * Set by key 15 before results step 27; while set, each results step advances as soon as its
     * setup is done instead of waiting for its timer.
     */
    private boolean skipRequested = false;
    /**
     * Filled by GameManager.collectRewards in results step 28: element 0 counts the entries still
     * to show, the entries follow from index 1, and they are shown from the highest index down.
     */
    private int[] rewards = { 0, -1, 0, 0, 0 };

    public GameScreen()
    {
        this.demo = false;
        this.stage = 0;
        this.mode = 0;
    }

    /**
     * Only the value 2 changes anything, by setting demo; the argument never reaches the mode
     * field, which starts at 0 (loading) exactly as in the no-argument constructor.
     */
    public GameScreen(int mode)
    {
        if (mode == 2)
        {
            this.demo = true;
        }
        else
        {
            this.demo = false;
        }

        stage = 0;
        this.mode = 0;
    }

    public void init()
    {
    }

    /**
     * Builds the sprites HUD one piece per call, counting step down. Step 0 creates the 16-slot
     * layer and jumps to 9, returning before the decrement; steps 9 to 4 then append sprites in an
     * order that fixes the slot numbers used everywhere else: slot 0 at 9, slot 1 at 8, slot 2 at
     * 7, slot 3 at 6, slots 4 to 9 at 5 and slots 10 to 15 at 4. Steps 3 to 1 push the layer onto
     * the screen stack and build the hud overlay.
     */
    public void tick()
    {
        // Sheet and image ids for the attempt icons, indexed by Progress.difficulty, which has to
        // stay within 0 to 4; the loading code repeats the same tables.
        int pairs[] =  { 5127, 6151, 7175, 8199, 9223 };
        int pairs2[] =  { 5122, 6146, 7170, 8194, 9218 };

        switch (step)
        {
            case 0:
                sprites =  new SpriteLayer();
                sprites.setShowBackground(false);
                sprites.setCapacity(16);
                step = 9;
                return;
            // Runs after step 2 has created hud, so the overlay gets its single centred sprite
            // before it is pushed onto the screen stack; it stays hidden until a menu or result
            // screen shows it.
            case 1:
                hud.appendSprite(3081, 3076, 4, 160, 120);
                hud.setCommand(43);

                addScreen(hud);
                break;
            // Must run before step 1, which appends to hud; the overlay starts hidden.
            case 2:
                hud =  new SpriteLayer();
                hud.setCapacity(2);
                hud.setVisible(false);
                break;
            case 3:
                sprites.setCommand(41);

                addScreen(sprites);
                break;
            // Slot 10 goes in first because getBounds(10, i) reads that sprite's layout; the five
            // icons after it become slots 11 to 15, the second player's attempt icons, on frame 3.
            case 4:
                sprites.appendSprite(3081, 3076, 1, 320, 0);

                for (int i = 0; i < 5; i++)
                {
                    rect = sprites.getBounds(10, i);

                    sprites.appendSprite(pairs[Progress.difficulty], pairs2[Progress.difficulty], 3, rect[0], rect[1]);
                }
                break;
            // Slot 4 and its five icons, slots 5 to 9, hold the first player's attempts in the
            // same way, placed from getBounds(4, i).
            case 5:
                sprites.appendSprite(3081, 3076, 0, 0, 0);

                for (int i = 0; i < 5; i++)
                {
                    rect = sprites.getBounds(4, i);

                    sprites.appendSprite(pairs[Progress.difficulty], pairs2[Progress.difficulty], 1, rect[0], rect[1]);
                }
                break;
            case 6:
                sprites.appendSprite(3079, 3074, 1, 320, 240);
                break;
            case 7:
                sprites.appendSprite(3079, 3074, 0, 160, 0);
                break;
            case 8:
                sprites.appendSprite(3079, 3074, 3 + Progress.difficulty * 2, 320, 120);
                break;
            // First append after creation, so this becomes slot 0; its frame depends on
            // difficulty, e.g. difficulty 2 gives frame 6, the same frame loading step 8 restores
            // later.
            case 9:
                sprites.appendSprite(3079, 3074, 2 + Progress.difficulty * 2, 0, 120);
                break;
            default:
                break;
        }

        // Applies to every case but 0, which returns early after setting step to 9.
        step--;
    }

    /**
     * Draws the two halves of the level one above the other; each layer is drawn before its
     * position is changed, so every draw shows the position set by the pass before it.
     */
    public void paint(Graphics g)
    {
        // Nothing is drawn while loading, nor once the game-over sequence passes step 8, where the
        // sprites layer is disposed and the full-screen hud takes over.
        if (mode == 0 || mode == 3 && subStep > 8)
        {
            return;
        }

        // Upper view (second player)
        backLayer.draw(g);
        // This untranslated pass draws with the positions left by the translated pass of the
        // previous frame or by the end of loading, indices 0 and 2, the first player's; setting 1
        // and 3 now means the translated pass below draws the second player's view.
        backLayer.setPosition(scrollX[1], scrollY[1]);

        if (midLayer != null)
        {
            midLayer.draw(g);
            midLayer.setPosition(scrollX[3], scrollY[3]);
        }

        // The middle and front layers share indices 2 and 3; only the background has its own
        // offsets.
        frontLayer.draw(g);
        frontLayer.setPosition(scrollX[3], scrollY[3]);

        // Lower view (first player)
        g.translate(0, viewHeight);

        // Everything here is drawn viewHeight pixels lower, so this pass fills the bottom half of
        // the screen.
        backLayer.draw(g);
        backLayer.setPosition(scrollX[0], scrollY[0]);

        if (midLayer != null)
        {
            midLayer.draw(g);
            midLayer.setPosition(scrollX[2], scrollY[2]);
        }

        frontLayer.draw(g);
        frontLayer.setPosition(scrollX[2], scrollY[2]);

        // Undoes the translation so the divider and anything painted after this method use screen
        // coordinates.
        g.translate(0, -viewHeight);

        g.setColor(0x000000);
        // Divider between the two halves, 320 pixels wide at the split height.
        g.drawLine(0, viewHeight, 320, viewHeight);
    }

    /**
     * During game over only the hud and menu overlays are drawn, each when it exists and is
     * visible; while loading nothing is, and every other mode leaves the drawing to the base
     * class.
     */
    public void paintScene(Graphics g)
    {
        if (mode == 3)
        {
            if (hud != null && hud.isVisible())
            {
                hud.drawAll(g);
            }

            if (menu != null && menu.isVisible())
            {
                menu.drawAll(g);
            }
        }
        else
        if (mode != 0)
        {
            super.paintScene(g);
        }
    }

    public void update()
    {
    }

    /**
     * Adds the pickup counter label, placed in bounds group 2 of the sprites layout, and the
     * hidden pause menu to the screen stack; it reads bounds from both sprites and hud, so tick
     * must have built both layers first.
     */
    public void buildMenu()
    {
        counter = new MenuScreen();
        counter.setLabelCapacity(2);
        rect = sprites.getBounds(2, 0);
        counter.addLabel("0/15", rect[0], rect[1], rect[2], rect[3]);
        counter.setAlign(0, 1);
        counter.setCommand(42);

        addScreen(counter);

        // Pause menu item ids; handleMenuKeys turns 32 into subStep 40, 45 into 11 or 13, and 1
        // into 12.
        int items[] =  { 32, 45, 1 };

        menu = new SelectionMenu();
        menu.setItemCount(items.length);

        rect = hud.getBounds(0, 0);
        menu.setBounds(rect[0], rect[1], rect[2], rect[3]);
        menu.setItems(items);

        menu.show();

        menu.setVisible(false);
        menu.setWrap(true);
        menu.setCommand(44);

        addScreen(menu);
    }

    /**
     * Pauses only from play: halts the music, shows the hud and menu overlays and switches to mode
     * 2 at subStep 2, the step that reads menu keys. Calls from any other mode are ignored, which
     * is why the game-over sequence sets mode 1 before calling it.
     */
    public void openMenu()
    {
        if (mode == 1)
        {
            System.out.println("STOP COUNT1!!");
            GameManager.instance.haltMusic();
            System.out.println("STOP COUNT2!!");
            subStep = 2;
            choice = 0;
            mode = 2;

            hud.setVisible(true);
            menu.setVisible(true);

            // Slot 3 shows frame 12 while paused; resuming in handleMenuKeys puts it back to 1.
            sprites.setFrame(3, 12);
        }
    }

    /**
     * Carries out the menu action chosen in handleMenuKeys; the cases listed are one-shot actions,
     * and every other subStep goes to handleMenuKeys for key input.
     */
    private void runMenu()
    {
        switch (subStep)
        {
            // Entering at subStep 0, as the results screen does, spends two calls here before
            // reaching 2, the step that reads keys.
            case 1:
            case 0:
                subStep++;
                break;
            // Swaps the top of the screen stack, the current menu, for a yes/no confirmation built
            // with items 38 and 37; 11 asks with text 45 and 12 with text 1.
            case 11:
            case 12:
                removeScreen(screenStack.length - 1);
                trimStack();

                menu.dispose();
                menu = null;

                menu = new ListScreen();
                menu.setLabelCapacity(2);

                if (subStep == 11)
                {
                    menu.addLabel(45, 0, 0);
                }
                else
                {
                    menu.addLabel(1, 0, 0);
                }
                menu.addLabel(43, 0, 0);
                menu.enter(3);

                int confirmItems[] =  { 38, 37 };

                menu.setItemCount(confirmItems.length);
                menu.setItems(confirmItems);

                menu.show();

                menu.setCommand(50);
                menu.setWrap(true);
                menu.setVisible(true);

                addScreen(menu);

                commit();

                trimStack();

                // Adding 30 tells handleMenuKeys which action is being confirmed: 11 becomes 41,
                // where yes (37) goes to retry step 44, and 12 becomes 42, where yes posts event
                // 5.
                subStep += 30;
                break;
            // Cuts hud down to one sprite, shows the sprites layer and runs case 13 at once in the
            // same call, so this path reloads the level too.
            case 15:
                hud.setSpriteCount(1);
                sprites.setVisible(true);
                subStep = 13;
                runMenu();
                break;
            // Full restart: mode 0 at subStep 0 reruns loading from openLevel. sprites gets its 16
            // slots back (3 + 4 + 5 + 4), the counter is shown again, and a fresh hidden pause
            // menu replaces the top of the stack.
            case 13:
                mode = 0;
                subStep = 0;
                sprites.setSpriteCount(3 + 4 + 5 + 4);

                counter.setAlign(0, 1);
                counter.setVisible(true);

                hud.setVisible(false);
                menu.setVisible(false);

                removeScreen(screenStack.length - 1);
                trimStack();

                menu.dispose();
                menu = null;

                menu = new SelectionMenu();

                int items[] =  { 32, 45, 1 };

                menu.setItemCount(items.length);

                rect = hud.getBounds(0, 0);
                menu.setBounds(rect[0], rect[1], rect[2], rect[3]);
                menu.setItems(items);

                menu.show();

                menu.setVisible(false);
                menu.setWrap(true);
                menu.setCommand(44);

                addScreen(menu);

                commit();

                trimStack();
                break;
            // Advances to the next level, five levels per world. e.g. world 1, subLevel 4 becomes
            // world 2, subLevel 0; world 4, subLevel 4 rolls over to 5, is clamped back to 4/4 and
            // so ends equal to lastIndex.
            case 16:
                int lastIndex = Progress.subLevel;

                Progress.subLevel++;

                if (Progress.subLevel > 4)
                {
                    Progress.world++;

                    if (Progress.world > 4)
                    {
                        Progress.world = 4;
                        Progress.subLevel = 4;
                    }
                    else
                    {
                        Progress.subLevel = 0;
                    }
                }

                // The posted event tells the outcomes apart: 4 when a new world starts,
                // Config.GAME for another level in the same world, and 5 when the clamp left the
                // position unchanged.
                if (Progress.subLevel == 0)
                {
                    keys.post((short) 4);
                }
                else
                if (Progress.subLevel != lastIndex)
                {
                    keys.post((short) Config.GAME);
                }
                else
                {
                    keys.post((short) 5);
                }
                break;
            // Starts the game-over sequence at step 2, skipping its menu-building steps 0 and 1.
            case 14:
                mode = 3;
                subStep = 2;
                break;
            // A no on a confirmation: rebuilds the pause menu, this time visible, in place of the
            // confirmation and returns to key input at 2.
            case 43:
                removeScreen(screenStack.length - 1);
                trimStack();

                menu.dispose();
                menu = null;

                menu = new SelectionMenu();

                final int items2[] =  { 32, 45, 1 };

                menu.setItemCount(items2.length);

                rect = hud.getBounds(0, 0);
                menu.setBounds(rect[0], rect[1], rect[2], rect[3]);
                menu.setItems(items2);

                menu.show();

                menu.setVisible(true);
                menu.setWrap(true);
                menu.setCommand(44);

                addScreen(menu);

                commit();

                trimStack();

                subStep = 2;
                break;
            // Retry: subStep 1 rather than 0 skips the openLevel step, so the level already
            // decoded is reused and loading only rebuilds or resets layers, actors and objects.
            case 44:
                mode = 0;
                subStep = 1;

                GameManager.redraw = true;
                GameManager.showIntro = true;
                GameManager.instance.haltMusic();
                idleTicks = 0;
                // Clearing both arrays makes scrollView recompute the start positions from the
                // players' start points the next time it runs.
                scrollX = null;
                scrollY = null;

                for (int i = 0; i < level.viewScrollX.length; i++)
                {
                    level.viewScrollX[i] = 0;
                    level.viewScrollY[i] = 0;
                }

                hud.setVisible(false);
                menu.setVisible(false);

                removeScreen(screenStack.length - 1);
                trimStack();

                menu.dispose();
                menu = null;

                menu = new SelectionMenu();

                final int items3[] =  { 32, 45, 1 };

                menu.setItemCount(items3.length);

                rect = hud.getBounds(0, 0);
                menu.setBounds(rect[0], rect[1], rect[2], rect[3]);
                menu.setItems(items3);

                menu.show();

                menu.setVisible(false);
                menu.setWrap(true);
                menu.setCommand(44);

                addScreen(menu);

                commit();

                trimStack();
                break;
            // Covers 2, 40, 41 and 42, the steps that wait for input or resume play.
            default:
                handleMenuKeys();

                break;
        }
    }

    /**
     * Reads menu keys for the current subStep and only records the next subStep; runMenu carries
     * it out on a later call.
     */
    private void handleMenuKeys()
    {
        switch (subStep)
        {
            // Keys 18 and 17 move the selection and key 15 confirms; because of the if/else chain
            // only the first of them that is pressed counts in a call.
            case 2:

                if (keys.isPressed(18))
                {
                    menu.selectPrevious();
                }
                else
                if (keys.isPressed(17))
                {
                    menu.selectNext();
                }
                else
                if (keys.isPressed(15))
                {
                    choice = menu.getSelectedIndex();
                    int item = menu.getSelectedId();

                    // The ids come from several menus: 32, 45 and 1 from the pause menu, 45 and 9
                    // from the game-over menu, 40 and 3 from the results menu; an id with no case
                    // leaves subStep at 2.
                    switch (item)
                    {
                        case 9:
                            subStep = 14;
                            break;
                        case 1:

                            subStep = 12;
                            break;
                        case 3:

                            subStep = 15;
                            break;
                        // Once either player is dead, as it is when this comes from the game-over
                        // menu, retry skips the confirmation and step 13 reloads directly.
                        case 45:
                            if (actorA.isDead() || actorB.isDead())
                            {
                                subStep = 13;
                            }
                            else
                            {
                                subStep = 11;
                            }
                            break;
                        case 40:
                            subStep = 16;
                            break;
                        case 32:
                            subStep = 40;
                            break;
                        default:
                            break;
                    }
                }
                break;
            // Resumes play; subStep stays 40, which play mode never reads, and openMenu sets it to
            // 2 again next time.
            case 40:
                GameManager.instance.startMusic();

                mode = 1;

                sprites.setFrame(3, 1);
                hud.setVisible(false);
                menu.setVisible(false);
                break;
            // Confirmation dialog built by runMenu; unlike the pause menu it moves with keys 14
            // and 16.
            case 41:
            case 42:

                if (keys.isPressed(14))
                {
                    menu.selectPrevious();
                }
                else
                if (keys.isPressed(16))
                {
                    menu.selectNext();
                }
                else
                if (keys.isPressed(15))
                {
                    int item = menu.getSelectedId();

                    switch (item)
                    {
                        // Yes: retry through step 44 when confirming 45, otherwise post event 5.
                        case 37:

                            if (subStep == 41)
                            {
                                subStep = 44;
                            }
                            else
                            {
                                keys.post((short) 5);
                            }
                            break;
                        // No: back to the pause menu through step 43.
                        case 38:

                            subStep = 43;
                            break;
                        default:
                            break;
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * The base class is updated first, even while paused; then mode picks loading, play, menu
     * input, game over or results.
     */
    public void updateGame()
    {
        super.updateGame();

        if (paused) return;

        switch (mode)
        {
            // Level loading, one step per frame
            case 0:
                // Loading runs one step per call in the order 0, 1, 2, 3, 4, 5, 6, 7, 9, then the
                // default case, then 8, which starts play. Steps 6 and 9 reset objects that
                // already exist, so on a first load they find nothing, while step 7 and the
                // default case create what is missing, each spending one extra call when it first
                // allocates its array.
                switch (subStep)
                {
                    // Reached from step 10 on. Enemies are built only when
                    // LevelDecoder.primaryIndex is above zero, and entries already present are
                    // left as step 9 reset them.
                    default:

                        if (LevelDecoder.primaryIndex > 0)
                        {
                            if (monsters == null)
                            {
                                monsters = new Enemy[level.primaryCount];
                                break;
                            }

                            for (int i = 0; i < monsters.length; i++)
                            {
                                if (monsters[i] == null)
                                {
                                    monsters[i] = new Enemy();
                                    monsters[i].setCapacity(2);
                                    // Sheet and image ids are the kind's base ids plus the entry's
                                    // parameter, e.g. kind 1 with parameter 2 gives 13321 and
                                    // 13314.
                                    monsters[i].appendAnimSprite(sheetIds[level.primaryKinds[i]] + level.primaryParams[i], imageIds[level.primaryKinds[i]] + level.primaryParams[i], 0, level.primaryX[i], level.primaryY[i]);
                                    monsters[i].setType(level.primaryData[i][typeColumn]);

                                    // Every enemy but type 4 starts paused.
                                    if (monsters[i].getType() != 4)
                                    {
                                        monsters[i].setPaused(true);
                                    }
                                }
                            }

                            subStep = 8;
                            break;
                        }
                        subStep = 8;
                        break;
                    // Pickups all use the 3080/3075 pair (the same pair as kind 17) with the
                    // object's kind as start frame and type 9; adding 2 skips step 8 and goes to
                    // 9.
                    case 7:
                    {
                        if (level.objectCount > 0)
                        {
                            if (pickups == null)
                            {
                                pickups = new Enemy[level.objectCount];
                                break;
                            }

                            for (int i = 0; i < pickups.length; i++)
                            {
                                if (pickups[i] == null)
                                {
                                    pickups[i] = new Enemy();
                                    pickups[i].setCapacity(1);
                                    pickups[i].appendAnimSprite(3080, 3075, level.objectKinds[i], level.objectX[i], level.objectY[i]);
                                    pickups[i].setType(9);
                                }
                            }

                            subStep += 2;
                            break;
                        }
                        subStep += 2;
                        break;
                    }
                    // Last loading step: restores the HUD layout that the results screen changes,
                    // advances the animations and switches to play.
                    case 8:
                    {
                        System.out.println("LOOP COUNT1!!");

                        int loops = 0;
                        // Runs when slot 0 is not on frame 0. The frames and positions set here
                        // are the ones tick gave the slots, and icon slots reporting frame -1 are
                        // recreated rather than only moved.
                        if (sprites.getFrame(0) != 0)
                        {
                            sprites.setSprite(0, 3079, 3074, 2 + Progress.difficulty * 2, 0, 120);
                            sprites.setSprite(1, 3079, 3074, 3 + Progress.difficulty * 2, 320, 120);
                            sprites.setSprite(2, 3079, 3074, 0, 160, 0);

                            sprites.setFrame(3, 1);
                            sprites.setFrame(4, 0);
                            sprites.setOffset(4, 0, 0);
                            sprites.setFrame(10, 1);
                            sprites.setOffset(10, 320, 0);

                            int pairs[] =  { 5127, 6151, 7175, 8199, 9223 };
                            int pairs2[] =  { 5122, 6146, 7170, 8194, 9218 };
                            // Only 5 - difficulty attempt slots per player are in use; e.g.
                            // difficulty 2 leaves 3, so slots 8, 9, 14 and 15 get frame 4.
                            int attemptSlots = 5 - Progress.difficulty;

                            for (int i = 0; i < 5; i++)
                            {
                                rect = sprites.getBounds(4, i);
                                if (sprites.getFrame(5 + i) == -1)
                                {
                                    sprites.setSprite(5 + i, pairs[Progress.difficulty], pairs2[Progress.difficulty], 1, rect[0], rect[1]);
                                }
                                else
                                {
                                    sprites.setFrame(5 + i, 1);
                                    sprites.setOffset(5 + i, rect[0], rect[1]);
                                }

                                rect = sprites.getBounds(10, i);
                                if (sprites.getFrame(11 + i) == -1)
                                {
                                    sprites.setSprite(11 + i, pairs[Progress.difficulty], pairs2[Progress.difficulty], 3, rect[0], rect[1]);
                                }
                                else
                                {
                                    sprites.setFrame(11 + i, 3);
                                    sprites.setOffset(11 + i, rect[0], rect[1]);
                                }

                                // Slots beyond the difficulty's attempt count are hidden
                                if (i >= attemptSlots)
                                {
                                    sprites.setFrame(5 + i, 4);
                                    sprites.setFrame(11 + i, 4);
                                }
                            }

                            rect = sprites.getBounds(2, 0);

                            // The pickup counter goes back to 0/15 in bounds group 2.
                            counter.setLine(0, "0/15", rect[0], rect[1], rect[2], rect[3]);
                            counter.setCount(1);
                        }
                        if (loops == 0)
                        {
                            System.out.println("LOOP COUNT2!!");

                            // Fifteen animation updates before play starts; updateSprites also
                            // sets the attempt icons from each player's attemptsLeft, which needs
                            // the PlayerController statics published by steps 4 and 5.
                            for (int i = 0; i < 15; i++)
                            {
                                updateSprites();
                            }

                            System.out.println("LOOP COUNT3!!");

                            GameManager.instance.startMusic();
                            mode = 1;

                            // The collected count restarts at zero; play shows it against a fixed
                            // 15.
                            PlayerController.pickupCount = 0;
                            subStep = 0;

                            // With scrollX/scrollY cleared by step 0 or by a retry, this first
                            // call creates them, and the layers are placed at once so the first
                            // paint already uses the players' views.
                            scrollView();

                            backLayer.setPosition(scrollX[0], scrollY[0]);
                            if (midLayer != null)
                                midLayer.setPosition(scrollX[2], scrollY[2]);
                            frontLayer.setPosition(scrollX[2], scrollY[2]);
                        }
                        break;
                    }
                    // Puts every existing enemy back on frame 0 at its start point and resets it;
                    // on a first load monsters is still null here.
                    case 9:

                        if (monsters != null)
                        {
                            for (int i = 0; i < monsters.length; i++)
                            {
                                if (monsters[i] != null)
                                {
                                    monsters[i].setFrame(0, 0);
                                    monsters[i].setOffset(0, level.primaryX[i], level.primaryY[i]);
                                    monsters[i].reset();
                                }
                            }
                        }
                        subStep++;

                        break;
                    // The same reset for pickups, each put back on its kind's frame at its start
                    // point.
                    case 6:

                        if (pickups != null)
                        {
                            for (int i = 0; i < pickups.length; i++)
                            {
                                if (pickups[i] != null)
                                {
                                    pickups[i].setFrame(0, level.objectKinds[i]);
                                    pickups[i].setOffset(0, level.objectX[i], level.objectY[i]);
                                    pickups[i].reset();
                                }
                            }
                        }
                        subStep++;

                        break;
                    // Second player: reused and put back on frame 6 at startXB/startYB, or created
                    // once with the second set of difficulty sprites and published as
                    // PlayerController.secondInstance.
                    case 5:
                    {
                        if (actorB != null)
                        {
                            actorB.setFrame(0, 6);
                            actorB.setOffset(0, level.startXB, level.startYB);

                            actorB.reset();
                        }
                        else
                        {
                            actorB = new PlayerController();
                            actorB.setUseUpperHalf(false);
                            actorB.setCapacity(2);
                            final int pairs[] =  { 6148, 7172, 8196, 9219, 9220 };
                            final int pairs2[] =  { 6145, 7169, 8193, 9216, 9217 };
                            actorB.appendAnimSprite(pairs[Progress.difficulty],
                                                    pairs2[Progress.difficulty],
                                                    6, 
                                                    level.startXB, level.startYB);
                            PlayerController.secondInstance = actorB;
                        }
                        subStep++;

                        break;
                    }
                    // First player, the same way at startXA/startYA; PlayerController.instance is
                    // the reference updateSprites and the results screen read.
                    case 4:
                    {
                        if (actorA != null)
                        {
                            actorA.setFrame(0, 6);
                            actorA.setOffset(0, level.startXA, level.startYA);

                            actorA.reset();
                        }
                        else
                        {
                            actorA = new PlayerController();
                            actorA.setCapacity(2);
                            final int pairs[] =  { 6147, 7171, 8195, 5124, 5123 };
                            final int pairs2[] =  { 6144, 7168, 8192, 5121, 5120 };
                            actorA.appendAnimSprite(pairs[Progress.difficulty],
                                                    pairs2[Progress.difficulty],
                                                    6, 
                                                    level.startXA, level.startYA);
                            PlayerController.instance = actorA;
                        }
                        subStep++;

                        break;
                    }
                    // The middle layer exists only when the level has groups, and once built it is
                    // kept; later loads only reset its position.
                    case 3:

                        if (midLayer == null && level.groupCount > 0)
                        {
                            midLayer = Physics.create(viewWidth, viewHeight);

                            midLayer.setLayerCount(level.groupCount);

                            for (int i = 0; i < level.groupCount; i++)
                            {
                                // A sheet is loaded only when the kind differs from the previous
                                // group's, so consecutive groups of one kind share one load; e.g.
                                // kinds 2, 2, 5 load at the first and third group.
                                if (i == 0 || level.groupKinds[i - 1] != level.groupKinds[i])
                                {
                                    Resources.load(sheetIds[level.groupKinds[i]], imageIds[level.groupKinds[i]]);
                                }
                                // The frame comes from whichever set Resources.getSetIndex
                                // reports, which this relies on being the set last loaded for this
                                // kind.
                                midLayer.addLayer(Resources.frameSets[Resources.getSetIndex()].getFrameById(level.groupParams[i]), 
                                                  level.groupX[i], level.groupY[i], 0);
                            }
                        }
                        if (midLayer != null)
                        {
                            midLayer.setPosition(0, 0);
                        }
                        subStep++;
                        break;
                    // Front layer: the level's tile grid, room for the actors' sprites, and the
                    // reference PlayerController.physics uses.
                    case 2:

                        if (frontLayer == null)
                        {
                            frontLayer = Physics.create(viewWidth, viewHeight);

                            frontLayer.initGrid(level.gridCols, level.gridRows, 
                                                ResourceLoader.getImage(level.tileImageId), level.cellWidth, level.cellHeight);

                            for (int r = 0; r < level.gridRows; r++)
                            {
                                for (int c = 0; c < level.gridCols; c++)
                                {
                                    // level.cells is row-major, so column c of row r is at r *
                                    // gridCols + c; e.g. with 40 columns, row 2, column 5 is index
                                    // 85.
                                    frontLayer.setTile(c, r, level.cells[r * level.gridCols + c]);
                                }
                            }

                            // Sprite room is 2 plus 5 per enemy plus 1 per pickup; e.g. 3 enemies
                            // and 4 pickups give 21.
                            frontLayer.setSpriteCount( 2 + (level.primaryCount * 5) + level.objectCount );
                            PlayerController.physics = frontLayer;

                            if (level.layerCount > 0)
                            {
                                frontLayer.setLayerCount(level.layerCount);

                                for (int i = 0; i < level.layerCount; i++)
                                {
                                    if (i == 0 || level.layerKinds[i - 1] != level.layerKinds[i])
                                    {
                                        Resources.load(sheetIds[level.layerKinds[i]], imageIds[level.layerKinds[i]]);
                                    }
                                    frontLayer.addLayer(Resources.frameSets[Resources.getSetIndex()].getFrameById(level.layerParams[i]), 
                                                        level.layerX[i], level.layerY[i], 0);
                                }
                            }
                        }
                        else
                        {
                            // A reused layer has its count set to zero and then to the same total
                            // a new layer gets.
                            frontLayer.setSpriteCount( 0 );
                            
                            frontLayer.setSpriteCount( 2 + (level.primaryCount * 5) + level.objectCount );
                        }

                        frontLayer.setPosition(0, 0);

                        subStep++;

                        break;
                    // Each view is 320 wide and 120 high, but never higher than half the level's
                    // pixel height, since each player's view covers one half; e.g. 16-pixel cells
                    // and 12 rows cap it at 96.
                    case 1:

                        System.out.println("STOP COUNT3!!");
                        viewWidth = 320;
                        viewHeight = 120;

                        if (viewHeight > level.cellHeight * level.gridRows / 2)
                        {
                            viewHeight = level.cellHeight * level.gridRows / 2;
                        }

                        final int bgImageIds[] =  { 11279, 12322, 13331, 14360, 11279 };

                        // Built only when missing; later loads only reset its position.
                        if (backLayer == null)
                        {
                            final int BG_SPLIT = 3;
                            final int BG_COLUMNS = 15 * BG_SPLIT;

                            backLayer = Physics.create(viewWidth, viewHeight);
                            if (Progress.world != 4)
                            {
                                backLayer.initGrid(BG_COLUMNS, 20, ResourceLoader.getImage(bgImageIds[Progress.world]), 
                                                   level.cellWidth, level.cellHeight);
                            }
                            else
                            {
                                // World 4 takes its tile image from ImageLoader.load, sized for
                                // one 15 by 20 copy, instead of from bgImageIds.
                                backLayer.initGrid(BG_COLUMNS, 20, ImageLoader.load(level.cellWidth*15, level.cellHeight*20, false, 0), 
                                                   level.cellWidth, level.cellHeight);
                            }

                            // The 15x20 background is repeated BG_SPLIT times horizontally
                            for (int r = 0; r < 20; r++)
                            {
                                for (int c = 0; c < BG_SPLIT; c++)
                                {
                                    for (int i = 0, x = c * 15; i < 15; i++, x++)
                                    {
                                        // Tiles number from 1 row by row within one copy; e.g. row
                                        // 2, column 17 is column 2 of copy 1, tile 2 * 15 + 2 + 1
                                        // = 33.
                                        backLayer.setTile(x, r, r * 15 + i + 1);
                                    }
                                }
                            }
                        }
                        backLayer.setPosition(0, 0);
                        subStep++;
                        break;
                    // First loading step: sets the redraw and intro flags, halts the music and
                    // switches to the world's track, opens the level and clears the view state.
                    case 0:

                        GameManager.redraw = true;
                        GameManager.showIntro = true;
                        GameManager.instance.haltMusic();

                        idleTicks = 0;

                        level = GameManager.levelDecoder;

                        GameManager.instance.switchMusic(Progress.world);

                        // Five levels per world, so world 2, subLevel 3 opens level 13.
                        level.openLevel(Progress.world*5 + Progress.subLevel, true);

                        scrollX = null;
                        scrollY = null;

                        for (int i = 0; i < level.viewScrollX.length; i++)
                        {
                            level.viewScrollX[i] = 0;
                            level.viewScrollY[i] = 0;
                        }

                        subStep++;

                        break;
                }
                break;
            // Play: input and movement, then animations, then the counter text from
            // PlayerController.pickupCount.
            case 1:

                handleGameplay();
                updateSprites();

                counter.setLineText(0, PlayerController.pickupCount + "/15");

                break;
            case 2:

                runMenu();
                break;
            case 3:
                runGameOverScreen();
                break;
            case 4:
                runResultScreen();
                break;
            default:
                break;
        }
    }

    /**
     * Moves the four scroll offsets toward the players and writes the level-layer offsets back to
     * level.viewScrollX/Y. Horizontally both views aim at one shared target; vertically the first
     * player's view stays in the top half of the level and the second's in the bottom half.
     */
    private void scrollView()
    {
        // Index 0/1: background layer, 2/3: level layers; even = lower view, odd = upper view
        if (scrollX == null && scrollY == null)
        {
            scrollX = new int[4];
            scrollY = new int[4];

            // Each start offset is the player's start y plus four cells, less 120; e.g. cellHeight
            // 16 and startYA 40 give 40 + 64 - 120 = -16, clamped to 0. The first view is clamped
            // only at the top, the second only at the bottom of the level.
            scrollY[0] = GameManager.levelDecoder.startYA + (level.cellHeight * 4) - 120;
            if (scrollY[0] < 0) scrollY[0] = 0;
            scrollY[1] = GameManager.levelDecoder.startYB + (level.cellHeight * 4) - 120;
            if (scrollY[1] > level.cellHeight * level.gridRows - viewHeight) scrollY[1] = level.cellHeight * level.gridRows - viewHeight;

            scrollY[2] = scrollY[0];
            scrollY[3] = scrollY[1];
        }

        int dx;
        int dy;

        final int scaleWidth = viewWidth;
        final int scaleHeight = viewHeight;

        // Level width in pixels, from the front layer's columns and the background's cell width.
        final int levelWidth = frontLayer.getColumns() * backLayer.getCellWidth();
        // Height of one player's half of the level.
        final int levelHeight = frontLayer.getRows() * backLayer.getCellHeight() / 2;

        int pax = actorA.getOffsetX(0);
        int pay = actorA.getOffsetY(0);
        final int pbx = actorB.getOffsetX(0);
        final int pby = actorB.getOffsetY(0);

        // Offset that centres a one-cell-wide player in the view, e.g. (320 - 16) / 2 = 152.
        final int MIN_SCROLL = (viewWidth - level.cellWidth) / 2;
        // The view's top is kept this far above the player, putting the player two cells above the
        // bottom edge; e.g. 120 - 32 = 88 with 16-pixel cells.
        final int MAX_LIMIT = scaleHeight - (level.cellHeight * 2);
        final int boundsWidth = level.cellWidth;

        // Both views share one horizontal centre between the players
        int midX = (pax + pbx) / 2 + boundsWidth;

        // Players too far apart: the one left behind is pulled back into view
        if (Math.abs(pax - pbx) > 2 * (MIN_SCROLL - boundsWidth))
        {
            // Beyond 2 * (MIN_SCROLL - cell width) apart, 272 pixels with the numbers above, the
            // centre follows the player further right and the other is put at the view's current
            // left edge and has killFalling called. e.g. pax 0, pbx 300: midX is 166, 166 + 152 -
            // 32 = 286 < 300, so midX becomes 300 - 152 + 32 = 180.
            if (midX + MIN_SCROLL - 2 * boundsWidth < pbx )
            {
                midX = pbx - MIN_SCROLL + 2 * boundsWidth;
                // Uses the view's offset from before this call's scroll is applied.
                actorA.setOffset(0, scrollX[2], pay);
                actorA.killFalling();
            }
            else
            if (midX + MIN_SCROLL - 2 * boundsWidth < pax )
            {
                midX = pax - MIN_SCROLL + 2 * boundsWidth;
                actorB.setOffset(0, scrollX[3], pby);
                actorB.killFalling();
            }
        }

        // dx moves the level view toward midX - MIN_SCROLL, clamped to 0 .. levelWidth -
        // viewWidth; e.g. midX 180 aims at 28, so with scrollX[2] at 20 dx is 8.
        if (midX - MIN_SCROLL < 0)
        {
            dx = -scrollX[2];
        }
        else if (midX - MIN_SCROLL > levelWidth - viewWidth)
        {
            dx = levelWidth - scaleWidth - scrollX[2];
        }
        else
        {
            dx = midX - MIN_SCROLL;
            dx -= scrollX[2];
        }

        // The same for the first view vertically, clamped to the top half: 0 .. levelHeight -
        // viewHeight.
        if (pay - MAX_LIMIT < 0)
        {
            dy = -scrollY[2];
        }
        else if (pay - MAX_LIMIT > levelHeight - scaleHeight)
        {
            dy = levelHeight - scaleHeight - scrollY[2];
        }
        else
        {
            dy = pay - MAX_LIMIT - scrollY[2];
        }

        // The same horizontal target for the second view, measured from its own offset.
        int dxb;
        if (midX - MIN_SCROLL < 0)
        {
            dxb = -scrollX[3];
        }
        else if (midX - MIN_SCROLL > levelWidth - viewWidth)
        {
            dxb = levelWidth - scaleWidth - scrollX[3];
        }
        else
        {
            dxb = midX - MIN_SCROLL;
            dxb -= scrollX[3];
        }

        // The second player's half of the level lies below the first one's
        int dyb;
        // The second view is clamped to levelHeight .. 2 * levelHeight - viewHeight, the bottom
        // half of the level.
        if (pby - MAX_LIMIT < levelHeight)
        {
            dyb = -scrollY[3] + levelHeight;
        }
        else if (pby - MAX_LIMIT > 2 * levelHeight - scaleHeight)
        {
            dyb = 2 * levelHeight - scaleHeight - scrollY[3];
        }
        else
        {
            dyb = pby - MAX_LIMIT - scrollY[3];
        }

        scrollX[2] += dx;
        scrollX[3] += dxb;

        // Background scrolls at a third of the speed
        if (Math.abs(dx) != 1)
        {
            // Integer division: moves of under 3 pixels leave the background where it is, and e.g.
            // dx 7 moves it 2.
            scrollX[0] += dx / 3;
        }
        if (Math.abs(dxb) != 1)
        {
            scrollX[1] += dxb / 3;
        }

        // Vertically the background moves one to one with the level layers.
        scrollY[0] += dy;
        scrollY[1] += dyb;

        scrollY[2] += dy;
        scrollY[3] += dyb;

        // The background offset wraps by one copy width, 15 cells, e.g. 240 pixels for 16-pixel
        // cells; a single correction per call is enough while each step stays under that width.
        if (scrollX[0] < 0)
        {
            scrollX[0] += level.cellWidth * 15;
        }
        else if (scrollX[0] > level.cellWidth * 15)
        {
            scrollX[0] -= level.cellWidth * 15;
        }

        if (scrollX[1] < 0)
        {
            scrollX[1] += level.cellWidth * 15;
        }
        else if (scrollX[1] > level.cellWidth * 15 )
        {
            scrollX[1] -= level.cellWidth * 15;
        }

        // Both players past the end of the level
        if (actorA.getOffsetX(0) > levelWidth && actorB.getOffsetX(0) > levelWidth)
        {
            // Ends play; results start at step 0 on the next update.
            mode = 4;
            subStep = 0;
        }

        // Only the level-layer offsets are published, the first view at index 0 and the second at
        // 1.
        level.viewScrollX[0] = scrollX[2];
        level.viewScrollY[0] = scrollY[2];
        level.viewScrollX[1] = scrollX[3];
        level.viewScrollY[1] = scrollY[3];
    }

    /**
     * Advances every actor's animation, then sets each player's attempt icons from attemptsLeft:
     * the first player's in slots 5 on (frame 1 while i < attemptsLeft, else 0), the second's in
     * slots 11 on (3, else 2). Only the first 5 - difficulty slots are touched, and a frame is set
     * only when it differs; e.g. difficulty 1 with attemptsLeft 2 puts slots 5 and 6 on 1 and
     * slots 7 and 8 on 0.
     */
    private void updateSprites()
    {
        if (actorA != null)
        {
            actorA.updateAnim();
        }

        if (actorB != null)
        {
            actorB.updateAnim();
        }

        if (monsters != null)
        {
            for (int i = 0; i < monsters.length; i++)
            {
                if (monsters[i] != null)
                {
                    monsters[i].updateAnim();
                }
            }
        }

        if (pickups != null)
        {
            for (int i = 0; i < pickups.length; i++)
            {
                if (pickups[i] != null)
                {
                    pickups[i].updateAnim();
                }
            }
        }
        final int attemptSlots = 5 - Progress.difficulty;
        // Reads the static instance and secondInstance, not actorA/actorB, so both must have been
        // published by loading steps 4 and 5.
        final int countA = PlayerController.instance.attemptsLeft;

        for (int i = 0; i < attemptSlots; i++)
        {
            if (i < countA)
            {
                if ( sprites.getFrame(5 + i) != 1 )
                {
                    sprites.setFrame(5+i, 1);
                }
            }
            else
            {
                if ( sprites.getFrame(5 + i) != 0 )
                {
                    sprites.setFrame(5+i, 0);
                }
            }
        }

        final int countB = PlayerController.secondInstance.attemptsLeft;

        for (int i = 0; i < attemptSlots; i++)
        {
            if (i < countB)
            {
                if ( sprites.getFrame(11 + i) != 3 )
                {
                    sprites.setFrame(11 + i, 3);
                }
            }
            else
            {
                if ( sprites.getFrame(11 + i) != 2 )
                {
                    sprites.setFrame(11 + i, 2);
                }
            }
        }
    }

    /**
     * Reads play keys, checks for game over, carries players forward in certain states, then
     * scrolls the views; each key is tested on its own, so several can act in one call.
     */
    private void handleGameplay()
    {
        // Key 0 jumps straight to results with all 15 pickups counted.
        if (keys.isPressed(0))
        {
            mode = 4;
            PlayerController.pickupCount = 15;
            subStep = 0;
        }

        if (keys.isPressed(1))
        {
            actorA.dropThrough();
        }

        if (keys.isPressed(3))
        {
            actorB.dropThrough();
        }

        if (keys.isPressed(7) || keys.isPressed(4))
        {
            actorA.startFall();
        }

        if (keys.isPressed(9) || keys.isPressed(6))
        {
            actorB.startFall();
        }

        // openMenu switches to mode 2, but the death check below can still set mode 3 in the same
        // call.
        if (keys.isPressed(13))
        {
            openMenu();
        }

        // Game over starts only once a dead player's sprite has reached frame 11; until then the
        // else branch still runs.
        if ( (actorA.isDead() && actorA.getFrame(0) == 11) ||
            (actorB.isDead() && actorB.getFrame(0) == 11) )
        {
            mode = 3;
            subStep = 0;
        }
        else
        {
            // Forward step from the frame time in whole pixels, about delta / 10: e.g. delta 50
            // gives 200000 / 40 / 1000 = 5, and delta 25 gives 2.
            int dist = 4 * delta * 1000 / 40 / 1000;
            idleTicks = 0;

            // In these states the player is carried forward automatically
            if (actorA.getState() == 3 ||
                actorA.getState() == 4 || 
                actorA.getState() == 7 || 
                actorA.getState() == 14 || 
                actorA.getState() == 15 || 
                actorA.getState() == 5 || 
                actorA.getState() == 6 || 
                actorA.getState() == 8 || 
                actorA.getState() == 11 )
            {
                // Only x changes; y is written back unchanged.
                actorA.setOffset(0, actorA.getOffsetX(0) + dist, actorA.getOffsetY(0));
            }

            if (actorB.getState() == 3 ||
                actorB.getState() == 4 ||
                actorB.getState() == 7 ||
                actorB.getState() == 14 || 
                actorB.getState() == 15 || 
                actorB.getState() == 5 || 
                actorB.getState() == 6 || 
                actorB.getState() == 8 || 
                actorB.getState() == 11 )
            {
                actorB.setOffset(0, actorB.getOffsetX(0) + dist, actorB.getOffsetY(0));
            }
        }

        // Runs on every call, including one that has just switched to game over or results.
        scrollView();
    }

    /**
     * Results sequence: layout (0), the first player's attempts (1-5), the second's (6-10), the
     * pickup count-up (11-26), a wait (27), rewards (28-30), then the results menu (31-33), handed
     * over to mode 2. A key-15 press before 27 sets skipRequested and uses up that call; from then
     * on each step advances right after its setup and calls this method again, so the remaining
     * steps up to 27 can run within one call.
     */
    private void runResultScreen()
    {
        if (subStep < 27 && keys.isPressed(15))
        {
            skipRequested = true;
            return;
        }

        switch (subStep)
        {
            // Setup on entry: hides the overlays, shows the result background in slot 0, gives
            // slots 5 to 15 except 10 frame 4, puts frame 10 + difficulty in slots 4 and 10 and
            // frame 13 in slot 2 at bounds group 0, resets the counter to 0/15 with alignment (0,
            // 0), adds text 41 at bounds (0, 3) and clears skipRequested.
            case 0:

                if (sceneTimer == 0)
                {
                    hud.setVisible(false);
                    menu.setVisible(false);

                    sprites.setFrame(1, 12);
                    sprites.setSprite(0, 3081, 3076, 6, 160, 120);

                    for (int i = 5; i < 16; i++)
                    {
                        if (i != 10)
                        {
                            sprites.setFrame(i, 4);
                        }
                    }

                    rect = sprites.getBounds(0, 0);

                    sprites.setFrame(4, 10 + Progress.difficulty);
                    sprites.setOffset(4, rect[0], rect[1]);

                    rect = sprites.getBounds(0, 1);

                    sprites.setFrame(10, 10 + Progress.difficulty);
                    sprites.setOffset(10, rect[0], rect[1]);
                    rect = sprites.getBounds(0, 2);
                    sprites.setFrame(3, 12);
                    sprites.setFrame(2, 13);
                    sprites.setOffset(2, rect[0], rect[1]);

                    rect = sprites.getBounds(2, 0);

                    counter.setLine(0, "0/15", rect[0], rect[1], rect[2], rect[3]);
                    counter.setAlign(0, 0);

                    skipRequested = false;

                    rect = sprites.getBounds(0, 3);

                    counter.addLabel(texts.get(41), rect[0], rect[1], rect[2], rect[3]);
                }

                // Each step waits until more than 500 of accumulated delta, or advances at once
                // when skipping.
                sceneTimer += delta;
                if (sceneTimer > 500)
                {
                    sceneTimer = 0;
                    subStep++;
                }
                else if (skipRequested)
                {
                    sceneTimer = 0;
                    subStep++;
                    runResultScreen();
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // Slot 4 + subStep (5 to 9) shows the first player's attempt subStep - 1: if
                // attemptsLeft < subStep it becomes a static 3081 sprite on frame 2, otherwise it
                // takes frame 1; e.g. attemptsLeft 2 leaves subSteps 1 and 2 on frame 1 and
                // replaces from 3 on.
                if (sceneTimer == 0)
                {
                    if (PlayerController.instance.attemptsLeft < subStep)
                    {
                        rect = sprites.getBounds(4, subStep - 1);
                        sprites.addStatic(4 + subStep, 3081);
                        sprites.setFrame(4 + subStep, 2);
                        sprites.setOffset(4 + subStep, rect[0], rect[1]);
                    }
                    else
                    {
                        rect = sprites.getBounds(4, subStep - 1);
                        sprites.setFrame(4 + subStep, 1);
                        sprites.setOffset(4 + subStep, rect[0], rect[1]);
                    }
                }

                sceneTimer += delta;
                if (sceneTimer > 500)
                {
                    sceneTimer = 0;

                    // Only 5 - difficulty attempts exist, so the last one jumps to 6; e.g.
                    // difficulty 2 shows subSteps 1, 2 and 3.
                    if (subStep >= 5 - Progress.difficulty)
                    {
                        subStep = 6;
                    }
                    else
                    {
                        subStep++;
                    }
                }
                else if (skipRequested)
                {
                    sceneTimer = 0;

                    if (subStep >= 5 - Progress.difficulty)
                    {
                        subStep = 6;
                    }
                    else
                    {
                        subStep++;
                    }
                    runResultScreen();
                }

                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                // The second player's attempts, the same way in slots 11 to 15: attempt subStep -
                // 6, replaced when attemptsLeft < subStep - 5.
                if (sceneTimer == 0)
                {
                    if (PlayerController.secondInstance.attemptsLeft < subStep - 5)
                    {
                        rect = sprites.getBounds(10, subStep - 6);
                        sprites.addStatic(5 + subStep, 3081);
                        sprites.setFrame(5+subStep, 2);
                        sprites.setOffset(5 + subStep, rect[0], rect[1]);
                    }
                    else
                    {
                        rect = sprites.getBounds(10, subStep - 6);
                        sprites.setFrame(5 + subStep, 3);
                        sprites.setOffset(5 + subStep, rect[0], rect[1]);
                    }
                }

                sceneTimer += delta;
                if (sceneTimer > 500)
                {
                    sceneTimer = 0;

                    // 4 + (6 - difficulty) is the step of the last of 5 - difficulty attempts;
                    // e.g. difficulty 2 shows 6, 7 and 8, then jumps.
                    if (subStep >= 4 + (6 - Progress.difficulty) )
                    {
                        subStep = 11;
                    }
                    else
                    {
                        subStep++;
                    }
                }
                else if (skipRequested)
                {
                    sceneTimer = 0;

                    if (subStep >= 4 + (6 - Progress.difficulty) )
                    {
                        subStep = 11;
                    }
                    else
                    {
                        subStep++;
                    }

                    runResultScreen();
                }

                break;
            // Handles 11 to 26, and anything above 33, even though it sits before the later cases;
            // each step shows subStep - 11 as the counter text, one every 200 of delta.
            default:
                // Counts the finished frames up one by one
                if (sceneTimer == 0)
                {
                    // The first value above the collected count jumps to 27 without being shown;
                    // e.g. pickupCount 3 shows 0 to 3 at steps 11 to 14 and jumps at 15. With all
                    // 15 collected, 26 shows 15/15 and the increment reaches 27.
                    if (PlayerController.pickupCount < subStep - 11)
                    {
                        sceneTimer = 0;
                        subStep = 27;
                    }
                    else
                    {
                        rect = sprites.getBounds(2, 0);

                        counter.setLine(0, (subStep - 11) + "/15", rect[0], rect[1], rect[2], rect[3]);
                    }
                }
                sceneTimer += delta;

                if (sceneTimer > 200)
                {
                    sceneTimer = 0;
                    subStep++;
                }
                else if (skipRequested && subStep != 27)
                {
                    // The subStep check keeps a step that has just jumped to 27 from advancing
                    // again in the same call.
                    sceneTimer = 0;
                    subStep++;
                    runResultScreen();
                }
                break;
            // Waits for key 15 or more than 3000 of delta; only the timeout also halts the music.
            case 27:

                sceneTimer += delta;

                if (keys.isPressed(15))
                {
                    sceneTimer = 0;
                    subStep++;
                }

                if (sceneTimer > 3000)
                {
                    sceneTimer = 0;
                    subStep++;
                    GameManager.instance.haltMusic();
                }
                break;
            // A positive rewards[0] means entries to show: sprites is cut to 2 slots with slot 0
            // on frame 16 and the counter lines blanked; with none, adding 3 goes straight to 31.
            case 28:

                rewards = GameManager.instance.collectRewards();
                if (rewards[0] > 0)
                {
                    sprites.setSpriteCount(2);
                    sprites.setFrame(0, 16);

                    counter.setLineText(0, "");
                    counter.setLineText(1, "");

                    subStep++;
                }
                else
                {
                    subStep += 3;
                }
                break;

            // Shows rewards[rewards[0]], the last entry still unseen; its value v picks the
            // picture. Below 5 and 6 to 10 use difficulty tables, 5 and 11 fixed frames, 12 to 16
            // static sheet 4102 on frame 14 + (v - 12) * 2, and 17 to 21 sheet 4103 on (v - 17) *
            // 2; e.g. 13 gives frame 16 and 19 gives frame 4.
            case 29:

                rect = sprites.getBounds(0, 0);

                if (rewards[0] > 0)
                {
                    if (rewards[rewards[0]] < 5)
                    {
                        final int frames[] =  { 23, 20, 19, 16, 15 };
                        sprites.setSprite(1, 4102, 4097, frames[Progress.difficulty], 0, 0);
                    }
                    else if (rewards[rewards[0]] == 5)
                    {
                        sprites.setSprite(1, 4102, 4097, 24, 0, 0);
                    }
                    else if (rewards[rewards[0]] < 11)
                    {
                        final int frames1[] =  { 25, 22, 21, 12, 11 };
                        sprites.setSprite(1, 4102, 4097, frames1[Progress.difficulty], 0, 0);
                    }
                    else if (rewards[rewards[0]] == 11)
                    {
                        sprites.setSprite(1, 4102, 4097, 26, 0, 0);
                    }
                    else if (rewards[rewards[0]] < 17)
                    {
                        sprites.addStatic(1, 4102);
                        sprites.setFrame(1, 14 + (rewards[rewards[0]] - 12) * 2);
                    }
                    else if (rewards[rewards[0]] < 22)
                    {
                        sprites.addStatic(1, 4103);
                        sprites.setFrame(1, (rewards[rewards[0]] - 17) * 2);
                    }

                    // Values under 12 are centred in bounds (0, 1) and captioned with text 61 +
                    // awardTextOrder[v], e.g. v = 3 uses text 62; the rest sit at the corner of
                    // those bounds with text 60.
                    if (rewards[rewards[0]] < 12)
                    {
                        rect = sprites.getBounds(0, 1);
                        sprites.setOffset(1, rect[0] + (rect[2] - sprites.getWidth(1)) / 2, rect[1] + (rect[3] - sprites.getHeight(1)) / 2);

                        rect = sprites.getBounds(0, 0);
                        final int awardTextOrder[] =  { 8, 5, 4, 1, 0, 9, 10, 7, 6, 3, 2, 11 };

                        counter.addLabel(texts.get(61 + awardTextOrder[rewards[rewards[0]]]), rect[0], rect[1], rect[2], rect[3]);
                    }
                    else
                    {
                        rect = sprites.getBounds(0, 1);
                        sprites.setOffset(1, rect[0], rect[1]);

                        rect = sprites.getBounds(0, 0);
                        counter.addLabel(texts.get(60), rect[0], rect[1], rect[2], rect[3]);
                    }
                    subStep++;
                }
                else
                {
                    // Nothing left: skips 30 and goes to 31.
                    subStep += 2;
                }
                break;
            // Key 15 counts one entry off and returns to 29 to show the next; at zero, 29 moves on
            // to 31.
            case 30:

                if (keys.isPressed(15))
                {
                    rewards[0]--;
                    subStep--;
                }
                break;
            // Builds the hidden results menu: sprites keeps 2 slots when rewards[1] is 0 and 1
            // otherwise, the reward count is cleared, and the menu covers the lower half of hud's
            // bounds.
            case 31:

                if (rewards[1] == 0)
                {
                    sprites.setSpriteCount(2);
                }
                else
                {
                    sprites.setSpriteCount(1);
                }

                rewards[0] = 0;

                rect = hud.getBounds(0, 0);
                // e.g. bounds at y 40, height 100 become y 90, height 50.
                rect[3] /= 2;
                rect[1] += rect[3];

                menu.dispose();
                menu = null;

                menu = new SelectionMenu();
                menu.setLabelCapacity(1);

                // The title shows world and level counted from 1, e.g. world 1, subLevel 2 reads 2
                // - 3, between texts 18 and 19.
                menu.addLabel(texts.get(18) + "   " + (Progress.world + 1) + " - " + (Progress.subLevel + 1) + "   " + texts.get(19), 0, 0, 0, 0);

                menu.enter(9);

                // Once mode 2 reads the choice, 40 leads to the next level (subStep 16) and 3 to a
                // replay (subStep 15).
                final int itemsB[] =  { 40, 3 };

                menu.setItemCount(itemsB.length);

                menu.setBounds(rect[0], rect[1], rect[2], rect[3]);
                menu.setItems(itemsB);

                menu.show();

                menu.setVisible(false);
                menu.setWrap(true);

                subStep++;
                break;
            // The menu is shown and put on top of hud in the stack one call after it was built.
            case 32:

                menu.setVisible(true);

                addScreen(hud);
                addScreen(menu);

                commit();

                trimStack();

                subStep++;
                break;
            // Hands over to mode 2 at subStep 0; runMenu needs two calls there before it reads
            // keys at 2.
            case 33:
                counter.setVisible(false);

                mode = 2;
                subStep = 0;
                break;
        }
    }

    /**
     * Game-over sequence. Steps 0 and 1 put up a menu with items 45 and 9 and enter mode 2;
     * choosing 9 comes back here at step 2 through runMenu case 14. Steps 2 to 7 build an animated
     * scene over several calls, 8 waits for key 15, 9 shows a final picture, and once its
     * animations finish 11 posts event 5 on every call.
     */
    private void runGameOverScreen()
    {
        switch (subStep)
        {
            case 0:

                // The menu takes the lower half of hud's bounds: e.g. y 40, height 100 give y 90,
                // height 50, and the label goes one half-height higher, at 40.
                rect = hud.getBounds(0, 0);
                rect[1] += rect[3] / 2;
                rect[3] /= 2;

                removeScreen(screenStack.length - 1);
                trimStack();

                menu.dispose();
                menu = null;

                menu = new SelectionMenu();
                menu.setLabelCapacity(1);

                menu.addLabel(42, rect[0], rect[1] - rect[3], rect[2], rect[3]);

                final int itemsB[] =  { 45, 9 };

                menu.setItemCount(itemsB.length);

                menu.setBounds(rect[0], rect[1], rect[2], rect[3]);
                menu.setItems(itemsB);

                menu.show();

                menu.setVisible(false);
                menu.setWrap(true);
                menu.setCommand(44);

                addScreen(menu);

                commit();

                trimStack();

                subStep++;
                break;
            // openMenu acts only in mode 1, so the mode is set first; it then switches to mode 2
            // at subStep 2 with both overlays shown.
            case 1:
                mode = 1;

                openMenu();

                break;
            // Replaces hud with a 5-slot layer whose slot 0 is the centred background; hud stays
            // hidden until step 7.
            case 2:

                hud.dispose();
                hud = null;

                hud = new SpriteLayer();
                hud.setCapacity(5);

                hud.appendSprite(3081, 3076, 4, 160, 120);

                menu.setVisible(false);
                hud.setVisible(false);

                subStep++;
                break;
            case 3:

                hud.appendStatic(4103);
                hud.setFrame(1, 10);
                // Centres slot 1 in a 320 by 240 area from its own size.
                hud.setOffset(1, (320 - hud.getWidth(1)) / 2, (240 - hud.getHeight(1)) / 2);
                subStep++;
                break;
            case 4:

                hud.appendStatic(4103);
                // Slot 2 takes frame world * 2 of the same sheet and sits at slot 1's offset.
                hud.setFrame(2, Progress.world * 2);
                hud.setOffset(2, hud.getOffsetX(1), hud.getOffsetY(1));
                subStep++;
                break;
            case 5:

                final int pairs[] =  { 6147, 7171, 8195, 5124, 5123 };
                final int pairs2[] =  { 6144, 7168, 8192, 5121, 5120 };
                
                final int pairs3[] =  { 6148, 7172, 8196, 9219, 9220 };
                final int pairs4[] =  { 6145, 7169, 8193, 9216, 9217 };

                // Slot 3 shows the dead player on frame 11, from the same difficulty tables as
                // loading steps 4 and 5, just below slot 2; when both are dead the first player's
                // sprite is used.
                if (actorA.isDead())
                {
                    hud.appendAnimSprite(pairs[Progress.difficulty],
                                     pairs2[Progress.difficulty],
                                     0x0b, 160, hud.getOffsetY(2) + hud.getHeight(2));
                }
                else
                {
                    hud.appendAnimSprite(pairs3[Progress.difficulty],
                                     pairs4[Progress.difficulty],
                                     0x0b, 160, hud.getOffsetY(2) + hud.getHeight(2));
                }

                subStep++;
                break;
            case 6:

                rect[0] = 0;
                rect[1] = hud.getOffsetY(2);
                rect[2] = 320;
                rect[3] = hud.getHeight(2);
                hud.appendAnimSprite(3078, 3073, 0x01, hud.getOffsetX(3), hud.getOffsetY(3));
                // Slot 4 starts at slot 3's position and is clipped to a 320-wide band spanning
                // slot 2's height.
                hud.setClip(4, rect);

                subStep++;
                break;
            case 7:

                rect = hud.getBounds(0, 0);

                menu = null;

                menu = new MenuScreen();
                menu.setLabelCapacity(2);

                // Labels 42 and 17 sit one renderer line height above and below slot 1.
                menu.addLabel(42, rect[0], hud.getOffsetY(1) - GameManager.renderer.getHeight(), rect[2], 0);
                menu.addLabel(17, rect[0], hud.getOffsetY(1) + hud.getHeight(1) + GameManager.renderer.getHeight(), rect[2], 0);

                hud.setVisible(true);

                subStep++;
                break;
            case 8:

                hud.updateAnim();
                menu.updateAnim();

                // When slot 4 reaches frame 2, slot 3 is moved to just under slot 4's bounds.
                if (hud.getFrame(4) == 2)
                {
                    rect = hud.getBounds(4, 0);
                    hud.setOffset(3, rect[0], rect[1] + rect[3]);
                }

                if (keys.isPressed(15))
                {
                    subStep++;
                }
                break;
            // Final picture: a new 4-slot hud with the background, the game-over image for the
            // difficulty and two animations, all clipped to the background's area; menu and
            // sprites are disposed, and from here paint no longer draws the level.
            case 9:
                
                GameManager.redraw = true;
                GameManager.instance.haltMusic();

                hud.dispose();
                hud = null;
                hud = new SpriteLayer();
                hud.setCapacity(4);

                final int gameOverSheetIds[] =  { 6149, 6150,
                            7173, 7174,
                            8198, 8197,
                            5125, 9221,
                            5126, 9222 };
                
                int playerOffset = 0;
                
                if (actorA.isDead())
                {
                    playerOffset = 0;
                }
                else
                {
                    playerOffset = 1;
                }

                hud.appendSprite(4101, 4096, 0, 160, 120);
                // Two entries per difficulty, the first for a dead first player; e.g. difficulty 3
                // with the first player alive uses index 7, 9221.
                hud.appendStatic(gameOverSheetIds[ Progress.difficulty * 2 + playerOffset ]);
                hud.setOffset(1, 160, 120);

                hud.appendAnimSprite(4101, 4096, 1, 160, 120);
                hud.appendAnimSprite(4101, 4096, 3, 160, 120);

                rect[0] = hud.getOffsetX(0);
                rect[1] = hud.getOffsetY(0);
                rect[2] = hud.getWidth(0);
                rect[3] = hud.getHeight(0);

                // The clip corner is the offset less half the size, e.g. a 200 by 100 sprite at
                // 160, 120 gives 60, 70.
                rect[0] -= rect[2] / 2;
                rect[1] -= rect[3] / 2;

                for (int i = 0; i < 4; i++)
                {
                    hud.setClip(i, rect);
                }

                menu.dispose();
                menu = null;

                sprites.dispose();
                sprites = null;

                subStep++;
                break;
            // Waits until slot 2 is on frame 2 and slot 3 on frame 4 at the same time.
            case 10:

                hud.updateAnim();

                if (hud.getFrame(2) == 2 && hud.getFrame(3) == 4)
                {
                    subStep++;
                }

                break;
            // Stays here, posting event 5 on every call.
            case 11:
                keys.post((short) 5);
                break;
            default:
                break;
        }
    }

    /**
     * After the base class, releases what this screen built: the back and front layers and any
     * overlayLayer have their counts set to zero and are disposed, the middle layer is only
     * emptied, and the hud and menu overlays are released. Each field is nulled, so calling this
     * again skips them.
     */
    public void release()
    {
        super.release();

        if (backLayer != null)
        {
            backLayer.setLayerCount(0);
            backLayer.setSpriteCount(0);
            backLayer.dispose();
            backLayer = null;
        }

        if (midLayer != null)
        {
            midLayer.setLayerCount(0);
            midLayer = null;
        }

        if (frontLayer != null)
        {
            frontLayer.setLayerCount(0);
            frontLayer.setSpriteCount(0);
            frontLayer.dispose();
            frontLayer = null;
        }

        if (overlayLayer != null)
        {
            overlayLayer.setLayerCount(0);
            overlayLayer.setSpriteCount(0);
            overlayLayer.dispose();
            overlayLayer = null;
        }

        if (hud != null)
        {
            hud.release();
            hud = null;
        }

        if (menu != null)
        {
            menu.release();
            menu = null;
        }
    }

    private boolean demo;
    private int stage;
    /**
     * mode: 0 loading, 1 play, 2 menu input, 3 game over, 4 results; viewWidth and viewHeight give
     * the size of each of the two stacked views.
     */
    private int mode, viewWidth, viewHeight;
    private Physics backLayer, midLayer, frontLayer, overlayLayer;
    /**
     * Created by scrollView on its first call; setting both to null makes it recompute the start
     * positions.
     */
    private int[] scrollX, scrollY;
    /**
     * Index of the item last confirmed in the pause menu.
     */
    private int choice;
    /**
     * Step within the current mode; its meaning depends on mode.
     */
    private int subStep;
    /**
     * The decoder shared with GameManager.levelDecoder, assigned at loading step 0.
     */
    private LevelDecoder level;
    /**
     * Pickup counter label, shown as collected/15 during play and counted up on the results
     * screen.
     */
    private MenuScreen counter;
    /**
     * Holds a bounds rectangle as x, y, width, height; reassigned from getBounds and reused across
     * methods.
     */
    private int[] rect;
}
