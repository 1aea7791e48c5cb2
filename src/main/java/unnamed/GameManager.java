/*
 * Holds the game's shared state in static fields and drives one screen object. The constructor
 * builds progress, resources, renderer, random source and level decoder, then loads font slot 0.
 * The host calls updateScreen and render each frame, and pause, resume and onBack on system
 * events. render paints the background once per redraw request, then draws the current screen
 * inside a centred 320x240 area. Font, text-pack and music methods load through ResourceLoader and
 * flush its cache after each load, collectRewards records a finished level in Progress and returns
 * the rewards earned, and destroy clears the static state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameManager {

    public static BaseCanvas canvas;
    public static Config currentScreen;
    private boolean paused;
    public static boolean running;
    public static Progress progress;
    public static Resources resources;
    public static LevelDecoder levelDecoder;
    public static boolean redraw;
    public static boolean showIntro;
    /**
     * Sprite sets per font slot, indexed like fontIds and allocated on first use by loadFont.
     */
    private Sprite fontSprites[][] = null;
    /**
     * Resource ID loaded in each slot; 0 (the initial value) or -1 never equals an entry of
     * FONT_RESOURCE_IDS, so either forces a reload.
     */
    public static int fontIds[];
    public static int textPackId;
    /**
     * Resource ID of the font last given to the renderer; selectFont compares against it to skip
     * repeated setTiles calls.
     */
    public static int currentFont;
    public static int pendingLevel;

    public static int currentMusic;

    private Sound sound; // current sound

    public static boolean musicOn;
    public static boolean musicPending;
    public static Level texts;

    /**
     * Top-left of the centred 320x240 play area in canvas pixels, recomputed by render whenever
     * redraw is set.
     */
    public static int offsetX;
    public static int offsetY;
    public static Renderer renderer;
    public static XorShiftRandom random;

    public static GameManager instance = null;

    /**
     * Must run before static helpers such as nextRandom, since it creates the shared objects and
     * publishes itself as instance; selectFont(0) comes last because it needs renderer.
     */
    public GameManager(BaseCanvas canv) {
        canvas = canv;
        progress = new Progress();
        resources = new Resources();
        renderer = new Renderer();
        random = new XorShiftRandom(System.currentTimeMillis());
        instance = this;
        levelDecoder = new LevelDecoder();
        paused = false;
        running = true;
        showIntro = true;
        redraw = true;
        pendingLevel = -1;
        musicPending = false;
        musicOn = false;

        selectFont(0);
    }

    // Number of font slots
    private static final int FONT_COUNT = 2;

    // Font resource IDs per slot
    private static final int FONT_RESOURCE_IDS[] = {19457, 19456};

    /**
     * Does nothing while paused; the first unpaused call only creates the Config screen and
     * updates begin on the next call.
     */
    public void updateScreen() {
        if (!paused)
        {
            if (currentScreen == null) {
                currentScreen = new Config();
            }
            else currentScreen.update();
        }
    }

    /**
     * Loads the slot if its sprites are absent, then hands them to the renderer only when the
     * slot's resource ID differs from currentFont, so reselecting the active font costs nothing.
     */
    public void selectFont(int index) {
        if (fontSprites == null || fontSprites[index] == null)
           loadFont(index);
        if (currentFont != fontIds[index]) {
            currentFont = fontIds[index];
            renderer.setTiles(fontSprites[index]);
        }
    }

    /** Load the font for the specified slot if not already loaded. */
    public void loadFont(int slot)
    {
        if (fontIds == null)
            fontIds = new int[FONT_COUNT];

        if (fontSprites == null)
            fontSprites = new Sprite[FONT_COUNT][];

        int resourceId = FONT_RESOURCE_IDS[slot];

        // A slot is reloaded only when its recorded ID differs from the fixed one, which holds
        // initially and after unloadFont or destroy set it to -1.
        if (fontIds[slot] != resourceId)
        {
            fontSprites[slot] = null;
            fontIds[slot] = FONT_RESOURCE_IDS[slot];
            fontSprites[slot] = ResourceLoader.loadSprites(fontIds[slot]);
            ResourceLoader.flushCache();
        }
    }

    /** Unload the font for the specified slot. */
    public void unloadFont(int slot)
    {
        // Expects loadFont to have allocated both arrays; setting the ID to -1 makes the next
        // loadFont for this slot reload it.
        if (fontSprites[slot] != null)
            fontSprites[slot] = null;

        fontIds[slot] = -1;
    }

    public static int nextRandom() {
        // abs alone leaves Integer.MIN_VALUE negative; the mask turns that case into 0, so the
        // result stays in 0..Integer.MAX_VALUE.
        return Math.abs(random.nextInt()) & Integer.MAX_VALUE;
    }

    public void pause() {

        // While paused is set, updateScreen skips all updates until resume clears it.
        paused = true;
        if (currentScreen != null) {
            currentScreen.pause();
        }
    }

    public void setTextPack(int textPackId) {
        GameManager.textPackId = textPackId;
        texts = ResourceLoader.openArchive(textPackId);
        ResourceLoader.flushCache();
    }

    public void resume() {

        paused = false;
        if (currentScreen != null) {
            currentScreen.resume();
        }
    }

    public void onBack() {

        // Needs a non-null currentScreen. In the two listed states Back closes Config.instance; in
        // every other state it only restarts music.
        switch (currentScreen.state) {
		 case Config.GAME:
		 case 42:
             Config.instance.close();
             break;
		 default:
             this.startMusic();
             break;
         }
    }

    public void render(Graphics graphics) {

        // draw background tiles and logo
        if (redraw) {
            graphics.setColor(0);
            graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
            Sprite[] spriteArray =  ResourceLoader.loadSprites(1027); // background tile
            // The <= bound adds one tile per axis so a partial tile reaches the right and bottom
            // edges; a 240-pixel width with 32-pixel tiles gives 240/32 = 7, so i runs 0..7 and 8
            // tiles cover 256 pixels.
            for (int i = 0; i <= canvas.getWidth() / spriteArray[0].width; i++) {
                for (int j = 0; j <= canvas.getHeight() / spriteArray[0].height; j++) {
                    spriteArray[0].draw(graphics, spriteArray[0].width * i, spriteArray[0].height * j, 0);
                }
            }
            // The logo is centred on the whole canvas; clearing showIntro limits it to the first
            // redraw unless the Config instance reports loaded.
            if (Config.instance.loaded || showIntro) {

                spriteArray =  ResourceLoader.loadSprites(1026); // logo image
                spriteArray[0].draw(graphics, (canvas.getWidth() - spriteArray[0].width) / 2,
                        (canvas.getHeight() - spriteArray[0].height) / 2, 0);
                showIntro = false;
            }

            spriteArray[0] = null;
            // On a 360x640 canvas this gives offsetX 20 and offsetY 200; on a canvas smaller than
            // 320x240 the offsets go negative. The canvas receives the same offsets.
            offsetX = (canvas.getWidth() - 320) / 2;
            offsetY = (canvas.getHeight() - 240) / 2;
            canvas.setOffset(offsetX, offsetY);
            redraw = false;
        }

        // The screen draws in 320x240 coordinates; the matching translate back restores canvas
        // coordinates for drawing after this call.
        graphics.translate(offsetX, offsetY);

        // draw current screen
        if (currentScreen != null) {
            currentScreen.render(graphics);
        }
        graphics.translate(-offsetX, -offsetY);
    }

    /**
     * Music always lives in slot 4 of the sound manager, created on first use; the old track is
     * unloaded first. IDs 0..4 map to consecutive resources and 5 to the one below them; any other
     * ID loads nothing yet still marks music on with that ID current.
     */
    public void playMusic(int id) {

        if (this.sound == null) {
            this.sound = new SoundManager(canvas, 10);
        }
        else this.sound.unload(4);

        switch (id) {
            case 0:
                this.sound.load(4, 18433, -1, 0);
                break;
            case 1:
                this.sound.load(4, 18434, -1, 0);
                break;
            case 2:
                this.sound.load(4, 18435, -1, 0);
                break;
            case 3:
                this.sound.load(4, 18436, -1, 0);
                break;
            case 4:
                this.sound.load(4, 18437, -1, 0);
                break;
            case 5:
                this.sound.load(4, 18432, -1, 0);
                break;
        }
        ResourceLoader.flushCache();
        musicOn = true;
        musicPending = false;
        currentMusic = id;
    }

    public void startMusic() {

        // Schedules slot 4, where playMusic put the track; does nothing until playMusic has set
        // musicOn.
        if(musicOn)
            this.sound.schedule(2, 4);
    }

    public void pauseMusic() {

        // Stops the current sound only when music is on and flagged pending, then clears the flag.
        if (musicOn) {
            if (musicPending) {
                this.sound.stopCurrent(1);
                musicPending = false;
            }
        }
    }

    public void haltMusic() {
        if (musicOn) {
            this.sound.stopCurrent(-1);
        }
    }

    /**
     * Keeps the sound manager so a later playMusic reuses it; releaseMusic shuts it down instead,
     * and the next playMusic builds a new one.
     */
    public void stopMusic() {
        if (this.sound != null) {
            haltMusic();
            musicOn = false;
            currentMusic = -1;
        }
    }

    public void releaseMusic() {
        if (this.sound != null) {
            this.sound.shutdown();
            this.sound = null;
            currentMusic = -1;
            musicOn = false;
        }
    }

    public void switchMusic(int id) {
        // Does nothing when music is off or the track is already current, so starting music from
        // off needs playMusic directly.
        if (musicOn && id != currentMusic) {
            pauseMusic();
            playMusic(id);
        }
    }

    /**
     * Resets static state only. Every fontIds entry and currentFont become -1, so a new instance
     * reloads fonts and resends them to the renderer; redraw is set so the background is
     * repainted.
     */
    public static void destroy() {

        canvas = null;

        if(currentScreen != null) {
            currentScreen.release();
            currentScreen = null;
        }

        progress = null;

        Resources.release();		// static
        resources = null;

        if(fontIds != null)
            for(int i = 0; i < fontIds.length; i++)
                fontIds[i] = -1;

        currentFont = -1;
        textPackId = -1;
        currentMusic = -1;
        levelDecoder = null;
        random = null;
        renderer = null;
        texts = null;
        running = true;
        redraw = true;
    }

    /**
     * Element 0 of the result is the reward count and elements 1.. the codes: i when block i
     * completes, 5 when all do, 6 + i and 11 for the three-star versions, 13..16 and 18..21 for
     * the unlocks below.
     */
    public int[] collectRewards() {

        int reward[] = {
                0,
                -1,
                -1,
                -1,
                -1
        };

        // One star per five pickups, capped at three: 12 pickups give 2, 15 or more give 3.
        int stars = PlayerController.pickupCount / 5;
        if (stars > 3) {				// maximum star
            stars = 3;
        }

        // 50 entries per difficulty and 10 per world, so difficulty 1, world 2, sub-level 3 gives
        // index 73; progress is saved only when the star count improves.
        int level = Progress.difficulty * 50 + Progress.world * 10 + Progress.subLevel;
        if (Progress.bestStars[level] < stars) {
            Progress.bestStars[level] = stars;
            progress.save();
        }

        int rewardCount = 0;
        // 25 entries per difficulty and 5 per world (the same level gives 38). Flags 0..124 mark
        // clears, 125..249 three-star clears, 250..254 and 256..260 per-block completion, 255 and
        // 261 the all-blocks badges.
        int levelReward = Progress.difficulty * 25 + Progress.world * 5 + Progress.subLevel;
        boolean rewardChanged = false;
        if (!Progress.collected[levelReward]) {
            Progress.collected[levelReward] = true;
            rewardChanged = true;
        }
        if (stars == 3) {
            if (!Progress.collected[125 + levelReward]) {
                Progress.collected[125 + levelReward] = true;
                rewardChanged = true;
            }
        }

        boolean fullWorld[] = {
                true,
                true,
                true,
                true,
                true
        };
        boolean superWorld[] = {
                true,
                true,
                true,
                true,
                true
        };
        boolean completed = true;
        boolean superCompleted = true;

        // Completion is rechecked only when this clear set a new flag, so badges can be awarded
        // only on such a clear.
        if(rewardChanged) {
            int worldIndex[] = {
                    5,
                    4,
                    3,
                    2,
                    1
            };

            // check each world (0~4): all 25 levels collected (flags 0~124)
            // and all 25 levels with max stars (flags 125~249)
            for (int i = 0; i < worldIndex.length; i++){
                // Block i is flags i*25..i*25+24, which by the index formula above are every world
                // and sub-level at difficulty i; the loop runs once per worldIndex entry, five
                // times.
                for (int j = 0; j < 25; j++) {
                    if(!Progress.collected[i * 25 + j])
                        completed = false;
                    if(!Progress.collected[125 + i * 25 + j])
                        superCompleted = false;
                }

                if(completed && !Progress.collected[250 + i]) {
                    Progress.collected[250 + i] = true;
                    reward[1 + rewardCount++] = i;
                }
                if(superCompleted && !Progress.collected[256 + i]) {
                    Progress.collected[256 + i] = true;
                    reward[1 + rewardCount++] = 6 + i;
                }
                // fullWorld and superWorld record whether each block's flag is set, now or
                // earlier, for the badge checks below.
                if (!Progress.collected[250 + i]) {
                    fullWorld[i] = false;
                }
                if (!Progress.collected[256 + i]) {
                    superWorld[i] = false;
                }
                // Reset so each block is judged on its own 25 flags.
                completed = true;
                superCompleted = true;
            }

            // all worlds completed
            boolean badge = true;
            for (int i = 0; i < fullWorld.length; i++) {

                if (!fullWorld[i]) {
                    badge = false;
                }
            }
            if (badge && !Progress.collected[255]) {
                Progress.collected[255] = true;
                reward[1 + rewardCount++] = 5;
            }
            // all worlds completed with max stars
            badge = true;
            for (int i = 0; i < superWorld.length; i++) {

                if(superWorld[i] == false)
                    badge = false;
            }
            if(badge && !Progress.collected[261]) {
                Progress.collected[261] = true;
                reward[1 + rewardCount++] = 11;
            }
            progress.saveCollected();
        }

        // After sub-level 4 of worlds 0..3, the next world's first entry and the world's own entry
        // unlock, each reported once: world 1, sub-level 4 sets indices 25 and 2 with codes 19 and
        // 14. Otherwise the next sub-level unlocks unreported, e.g. world 1, sub-level 2 sets 18.
        if (Progress.subLevel + 1 > 4) {

            if (Progress.world + 1 <= 4) {

                if (!Progress.unlocked[5 + (Progress.world + 1) * 10]) {

                    Progress.unlocked[5 + (Progress.world + 1) * 10] = true;
                    reward[1 + rewardCount++] = 17 + Progress.world + 1;
                }
                if(!Progress.unlocked[Progress.world + 1]) {

                    Progress.unlocked[Progress.world + 1] = true;
                    reward[1 + rewardCount++] = 12 + Progress.world + 1;
                }
            }
        }
        else {
            Progress.unlocked[5 + Progress.world * 10 + (Progress.subLevel + 1)] = true;
        }

        // Saved every time, unlike bestStars and collected.
        progress.saveUnlocked();

        reward[0] = rewardCount;

        // Reverses the codes for 2 to 4 entries so the last earned, the unlocks, come first; 0 or
        // 1 entries are returned as they are.
        switch (reward[0]) {
            case 2: {
                int temp = reward[1];
                reward[1] = reward[2];
                reward[2] = temp;
            }
            break;
            case 3: {
                int temp = reward[1];
                reward[1] = reward[3];
                reward[3] = temp;
            }
            break;
            case 4: {
                int temp = reward[1];
                reward[1] = reward[4];
                reward[4] = temp;
                temp = reward[2];
                reward[2] = reward[3];
                reward[3] = temp;
            }
            break;
            default:
                return reward;
        }
        return reward;

    }
}
