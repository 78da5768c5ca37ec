/*
 * Runs the whole game on one full-screen canvas as a state machine keyed by the byte mainState,
 * with subState choosing the page of the in-game menu in state 11. The constructor builds the
 * object pools, enters the title state and starts a thread on run(). Each pass of run() takes a
 * snapshot of the keys, handles input for the current state, bumps frameCounter, updates the game
 * in states 8 and 0, then repaints and waits out a 50 ms frame. changeState sets mainState and
 * loads the images the new screen needs, and paint draws by mainState. Some paint branches also
 * advance state: the loading bar, the story slides, and the banner and combo timers.
 */
package unnamed;

import BriroTec.MyMIDlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Nearly all fields and methods are static, so every instance shares one game state, while each
 * constructor call starts its own loop thread.
 */
public final class MainCanvas extends Canvas implements Runnable {

    /**
     * The '@' characters are the separator that loadIntroText passes to ResourceLoader.splitText
     * along with the font and introTextWidth.
     */
    private static String introText = "游戏介绍：@本作品是一款火爆的休闲闯关类游戏，故事讲的是三只来自南极的企鹅猎人与乌鸦军团的敌人们进行了一场解救企鹅村牧场奶牛的战斗。@操作说明：@游戏进行中要控制企鹅把所有奶牛从封冻的冰块中解救出来便可过关，注意不要踩到地刺或碰到敌人。左软键：确定/弹出菜单；方向键和数字2468键：控制主角方向移动；数字5键/确定键：确定。主角行走的时候遇到可推动的冰则推冰，移动的冰块可以消灭敌人，遇到不可推动的冰则砸冰。";
    // 翻页文本类 (帮助,说明)
    private static byte rowsPerPage = 6;
    /**
     * Index of the last intro page, 0-based, computed by loadIntroText from the line count and
     * rowsPerPage.
     */
    private static int maxIntroPage;
    /**
     * Current intro page, held within 0..maxIntroPage by the paging input of state 5 and of help
     * subState 2, which share it.
     */
    private static int introPage;
    /**
     * Wrap width in pixels for splitText, and also the source of the left margin: (240 - 140) / 2
     * + 3 = 53.
     */
    private static short introTextWidth = 140;
    /**
     * Wrapped lines from splitText, drawn rowsPerPage at a time starting at introPage *
     * rowsPerPage.
     */
    private static String[] introLines;
    // 滚屏参数
    private static byte creditRows = 6;
    /**
     * Index of the last credits page, set on entry to state 6 with the same rule loadIntroText
     * uses.
     */
    private static int maxCreditPage;
    /**
     * Current credits page, clamped to 0..maxCreditPage by the input of state 6.
     */
    private static int creditPage;
    /**
     * Only the x margin reads this field; the credits are wrapped with introTextWidth, which holds
     * the same 140.
     */
    private static short creditTextWidth = 140;
    /**
     * Wrapped credit lines, rebuilt each time state 6 is entered.
     */
    private static String[] creditLines;
    /**
     * Uses '#' rather than '@' as the separator handed to splitText.
     */
    private static String creditText = "游戏名称：#企鹅宝宝大作战#公司名称：#示例游戏工作室#公司网址：#www.studio.example#客服电话：#4000000000#13800000000#13800000001#客服E-mail：#service@studio.example#版本号：1.0.0";

    /**
     * The instance whose startLoading is called on entry to state 10.
     */
    private static ResourceLoader resources = new ResourceLoader();
    private static TitleScreen titleScreen = new TitleScreen();
    /**
     * The single player object; startLevel spawns it, run() feeds it the held direction, and the
     * state-8 update calls player.update each frame.
     */
    static Player player = new Player();
    /**
     * Hero choice 0..2 in state 14; it picks the actor in loadAll and in startLevel, and the
     * sprite selectImages[4 + selectedItem].
     */
    static int selectedItem;
    /**
     * Six fixed enemy slots filled once by initObjects; startLevel reuses them, and the timeout
     * event always uses the last slot.
     */
    static Enemy[] enemies = new Enemy[6];
    /**
     * The same small system font is used both to wrap text in splitText and to draw it, so the
     * measured widths match what appears on screen.
     */
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Raw code of the last key pressed. Fire, the left soft key and 5 all map to action 5, so
     * checks against -6 tell the left soft key apart.
     */
    private static int lastKey;
    /**
     * Slot [3] is the held action, set by keyPressed and cleared by keyReleased. Slot [2] is a
     * pending press that only keyPressed sets. run() copies [2] into [1] and [3] into [0] each
     * frame, then clears [2].
     */
    private static int[] keyStates = new int[4];
    /**
     * Current screen; -1 ends the loop in run(). Assigning it directly, as the pause resume and
     * quit paths do, skips the resource loading in changeState.
     */
    private static byte mainState;
    /**
     * Page of the in-game menu (0 options, 1 volume, 2 help, 3 return prompt), read only while
     * mainState is 11.
     */
    private static byte subState;
    /**
     * The HUD draws lives - 1 icons, so with 3 lives it shows 2.
     */
    static int lives;
    static int score;
    /**
     * Starts at 63 and loses 1 every 16 frames, so at 50 ms per frame the level lasts about 63 *
     * 0.8 = 50.4 s. It also serves as the pixel width of the clip that shows the HUD time bar.
     */
    static int timeLeft;
    /**
     * Cleared by startLevel and set once the timeout enemy has been spawned.
     */
    static boolean timeUp;
    /**
     * Zero-based level index. The HUD and banner show level + 1, and advancing past index 59
     * enters the win state 16.
     */
    static int level;
    /**
     * Shown by drawGame while comboShown is set, and reset to 0 when comboTimer runs out.
     */
    static int comboCount;
    /**
     * advanceLevel acts on this flag only once IceBlock.bombCount has fallen to 0 or below.
     */
    static boolean waitingNextLevel;
    /**
     * Restored on any key in state 9 by plain assignment, so the resumed screen does not reload
     * its resources.
     */
    private static byte savedState; // 暂停时保存状态
    /**
     * drawBob moves the offset one pixel per paint and reverses once its magnitude reaches 6, so
     * the logo swings between -6 and +6.
     */
    private static boolean bobDown = false; // Bob标志动画向下
    private static int bobOffset = 0; // Bob标志垂直偏移
    /**
     * Main-menu item 0..6, which also selects one of the seven equal rows of menuImages[5].
     */
    private static int menuCursor; // 菜单光标位置
    private static boolean confirmExit = false; // 确认退出菜单游戏
    /**
     * Story page 0..5; pages 0 to 4 have a picture storyImages[storyIndex], and page 5 is text
     * only.
     */
    private static int storyIndex; // 剧情页索引
    /**
     * Horizontal offset of the story picture. It starts at 240, off to the right, and drops 30 per
     * paint; it is pinned at 0 while a page's text is read.
     */
    private static int storyScroll; // 剧情图滚动偏移
    private static boolean storyPageDone = false; // 剧情页文本完成标志
    /**
     * Six pages wrapped at 200 px with '@' as the separator; drawStory and the state-17 input
     * assume exactly this count, with index 5 as the last.
     */
    private static String[] storyPages = {
        "企鹅村的村民们在欧洲进口了一批优良的奶牛进行饲养",
        "夜幕降临，远处的森林中突然窜出了几道黑影",
        "他们就是邪恶乌鸦集团的盗贼，企鹅村的优质奶牛让他们个个蠢蠢欲动",
        "这群家伙明目张胆的行动了起来......",
        "可怜的奶牛被藏在冰中，用车全部偷走了",
        "第二天，当企鹅村的村民们正为丢失奶牛的事情发愁时，三位年轻勇敢的企鹅站了出来。他们就是南极大陆上最有名的企鹅勇士，为了企鹅村宝宝们的牛奶，为了解救奶牛，他们将与邪恶的乌鸦集团进行无畏的战斗！"
    };
    /**
     * Wrapped lines of the current story page, rebuilt whenever storyIndex advances.
     */
    private static String[] visibleStoryLines; // 动态剧情行
    /**
     * How many lines of the current page have appeared so far; it grows every other frame while
     * the picture rests at 0.
     */
    private static int visibleLineCount; // 已显示剧情行数
    /**
     * Row 0..3 of the pause options, which also sets the cursor y as 116 + optionIndex * 33.
     */
    private static int optionIndex; // 选项菜单光标
    /**
     * X offset of the loading-bar slider, advanced inside paint and capped at 240 while loading is
     * still running.
     */
    private static int loadProgress; // 加载进度
    /**
     * Set by startLevel; drawGame clears it once bannerTimer has passed 0.
     */
    private static boolean levelBanner; // 关卡横幅显示
    /**
     * Starts at 20 and drops once per paint, so the level banner stays for 21 paints.
     */
    private static int bannerTimer; // 横幅定时器
    /**
     * Set when timeLeft reaches 16; cleared by drawGame after the slide-in finishes, or by
     * resetObjects.
     */
    private static boolean timeWarning; // 时间警告提示
    /**
     * Starts at 80 and drops 4 per paint, first sliding the warning image in and then timing how
     * long it stays centred.
     */
    private static int timeWarningOffset; // 时间警告提示滑动偏移
    static boolean comboShown; // 数字提示显示
    static int comboTimer; // 数字提示定时器
    /**
     * Incremented once per pass of run(); the modulo tests on it drive blinking, animation frames
     * and the countdown tick.
     */
    private static int frameCounter;

    /**
     * The order matters: the pools and title images must exist before the thread starts, because
     * paint and run() index them from the first frame.
     */
    public MainCanvas() {
        setFullScreenMode(true);
        // Sets up the snow effect drawn in states 2 and 3; the 25 is handed straight to Snowfall.
        Snowfall.init(25);
        SoundManager.createMusicPlayer(0);
        SoundManager.loadEffects();
        // Fills every pool slot before any spawn or update can touch one.
        initObjects();
        // Entering state 0 loads the logos and menu images that TitleScreen.render and the menu
        // screens draw.
        changeState((byte) 0);
        // Starts the game loop on this canvas's own run().
        new Thread(this).start();
    }

    /**
     * Sets the starting lives, score, level and time, and fills each pool with new objects so
     * later code can index any slot without a null check; the constructor calls it once.
     */
    private static void initObjects() {
        lives = 3;
        score = 0;
        level = 0;
        timeLeft = 63;
        for (int i = 0; i < enemies.length; i++) {
            enemies[i] = new Enemy();
        }
        // The Effect, Pickup and FallingBomb arrays are sized by their own classes, and each slot
        // is filled here.
        for (int i = 0; i < Effect.pool.length; i++) {
            Effect.pool[i] = new Effect();
        }
        for (int i = 0; i < Pickup.pickups.length; i++) {
            Pickup.pickups[i] = new Pickup();
        }
        for (int i = 0; i < FallingBomb.pool.length; i++) {
            FallingBomb.pool[i] = new FallingBomb();
        }
    }

    /**
     * Loads the images for all six enemy kinds and for the board, effects, pickups and ice.
     */
    static void loadAll() {
        for (int i = 0; i < 6; i++) {
            Enemy.loadResources(i);
        }
        ResourceLoader.loadGameImages();
        // Picks the actor from selectedItem, so this must run after the hero has been chosen in
        // state 14.
        Player.loadActor(selectedItem);
        Effect.loadAll();
        Pickup.loadImages();
        IceBlock.loadImages();
    }

    /**
     * Resets the timer and the held key, loads the board for the current level, and places the
     * player and enemies. Enemy.spawnData holds a (kind, column, row) triple per enemy and must
     * hold no more than enemies.length triples.
     */
    static void startLevel() {
        // Calls keyReleased on the game screen, which in this class clears the held slot, so a
        // direction held when the last level ended does not keep the player walking.
        MyMIDlet.gameScreen.keyReleased(0);
        // advanceLevel waits for bombCount to fall to 0 or below, so each level starts the count
        // from zero.
        IceBlock.bombCount = 0;
        timeLeft = 63;
        // The board for this level is loaded and its objects set up before Player.startCell and
        // Enemy.spawnData are read below.
        IceBlock.loadMap(level);
        IceBlock.initObjects();
        player.spawn(selectedItem, Player.startCell[0], Player.startCell[1]);
        // With nine entries in spawnData, for example, slots 0 to 2 are spawned from indices 0-2,
        // 3-5 and 6-8. Slots beyond that stay as resetObjects left them.
        for (int i = 0; i < Enemy.spawnData.length / 3; i++) {
            enemies[i].spawn(Enemy.spawnData[(0 + i * 3)], Enemy.spawnData[(1 + i * 3)], Enemy.spawnData[(2 + i * 3)]);
        }
        // Shows the level-number banner for 21 paints, with its sound on the third.
        levelBanner = true;
        bannerTimer = 20;
        timeUp = false;
    }

    /**
     * Assigns mainState first, then runs the entry step for the states that need one; states
     * without a case, such as 3, 8, 9 and 11, only switch.
     */
    static void changeState(byte state) {
        mainState = state;
        // Any exception in an entry step is printed and swallowed; mainState has already changed
        // by then, so the new screen may paint with images still null.
        try {
            switch (mainState) {
                // loadProgress is reset on every entry. startLoading is skipped while a load is
                // already running, which avoids starting a second one.
                case 10: // 新游戏资源加载状态
                    loadProgress = 0;
                    if (ResourceLoader.loading) {
                        return;
                    }
                    resources.startLoading();
                break;

                // The fail and win pictures are loaded on demand here rather than with the rest of
                // the game images.
                case 15: // 失败状态
                    ResourceLoader.failImage = ResourceLoader.loadImage(0, "gamefail");
                break;
                case 16: // 通关状态
                    ResourceLoader.winImage = ResourceLoader.loadImage(0, "gamewin");
                break;
                // Starts the story at page 0 with the picture off to the right, 240 px away, and
                // no text lines shown yet.
                case 17: // 新游戏剧情显示
                    storyIndex = 0;
                    storyScroll = 240;
                    storyPageDone = false;
                    // Page text is wrapped at 200 px with '@' as the separator, matching the x of
                    // 21 at which drawStory draws it.
                    visibleStoryLines = ResourceLoader.splitText(storyPages[0], font, 200, '@');
                    visibleLineCount = 0;
                    ResourceLoader.loadPreludeImages();
                break;
                case 2: // 按键提示状态
                    ResourceLoader.loadLoadingImages();
                break;
                case 5: // 游戏介绍页面
                    loadIntroText();
                break;
                // Example: 12 wrapped lines at 6 rows give 12 % 6 == 0, so the last page is 12 / 6
                // - 1 = 1; 13 lines give 13 / 6 = 2, so pages 0 to 2.
                case 6: // 游戏出品页面
                    creditLines = ResourceLoader.splitText(creditText, font, introTextWidth, '#');
                    creditPage = 0;
                    if (creditLines.length % creditRows == 0) {
                        maxCreditPage = creditLines.length / creditRows - 1;
                    } else {
                        maxCreditPage = creditLines.length / creditRows;
                    }
                break;

                // Loads only the select images that are still null, so coming back to this screen
                // reuses those already loaded; the hero choice always restarts at 0.
                case 14: // 选择界面
                    for (int i = 0; i < ResourceLoader.selectImages.length; i++) {
                        if (ResourceLoader.selectImages[i] == null) {
                            ResourceLoader.selectImages[i] = ResourceLoader.loadImage(11, "" + i);
                        }
                    }
                    selectedItem = 0;
                break;
                // The title screen loads the logo and menu sets that states 1 through 6 draw as
                // well.
                case 0: // 主标题界面
                    ResourceLoader.loadLogos();
                    ResourceLoader.loadMenuImages();
                break;
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("changeMainState ex = ").append(ex).append("  mainState = ").append(mainState).toString());
        }
    }

    /**
     * Runs first in each gameplay update and does nothing until a level is flagged as cleared and
     * no bombs remain.
     */
    private static void advanceLevel() {
        if (waitingNextLevel && IceBlock.bombCount <= 0) {
            try {
                // Sleeping here pauses the game thread for a second, so input, updates and
                // repaints all stop during the pause.
                Thread.sleep(1000L);
            } catch (InterruptedException ex) {
            }
            // The level-clear flags and pooled objects are cleared before the level number moves
            // on, so startLevel sees a clean set of slots.
            Player.levelClear = false;
            waitingNextLevel = false;
            resetObjects();
            level ++;
            // Levels run 0 to 59; clearing index 59 makes level 60 and shows the win picture
            // instead of loading a board.
            if (level >= 60) {
                changeState((byte) 16);
            } else {
                startLevel();
            }
        }
    }

    /**
     * Maps raw key codes to action codes: 1 to 4 are up, down, left and right (arrow keys or 2, 8,
     * 4, 6), 5 is confirm (fire, left soft key or 5), 6 is the right soft key, 7 to 12 are 0, 1,
     * 3, # and *, and 13 is any other key. The code is written to both the held slot [3] and the
     * one-shot slot [2], under the canvas's lock that run() takes to read and clear slot [2].
     */
    public final synchronized void keyPressed(int keyCode) {
        // Stored before the mapping so that run() can tell the left soft key (-6) apart from the
        // other keys that give action 5.
        lastKey = keyCode;
        switch (keyCode) {
        case -1:
        case KEY_NUM2:
            keyStates[3] = 1;
            keyStates[2] = 1;
            break;
        case -2:
        case KEY_NUM8:
            keyStates[3] = 2;
            keyStates[2] = 2;
            break;
        case -3:
        case KEY_NUM4:
            keyStates[3] = 3;
            keyStates[2] = 3;
            break;
        case -4:
        case KEY_NUM6:
            keyStates[3] = 4;
            keyStates[2] = 4;
            break;
        // Fire (-5), the left soft key (-6) and 5 all give action 5; screens that must react only
        // to the left soft key also test lastKey.
        case -5:
        case -6:
        case KEY_NUM5:
            keyStates[3] = 5;
            keyStates[2] = 5;
            break;
        case -7:
            keyStates[3] = 6;
            keyStates[2] = 6;
            break;
        case KEY_POUND:
            keyStates[3] = 11;
            keyStates[2] = 11;
            break;
        case KEY_STAR:
            keyStates[3] = 12;
            keyStates[2] = 12;
            break;
        case KEY_NUM0:
            keyStates[3] = 7;
            keyStates[2] = 7;
            break;
        case KEY_NUM1:
            keyStates[3] = 8;
            keyStates[2] = 8;
            break;
        case KEY_NUM3:
            keyStates[3] = 9;
            keyStates[2] = 9;
            break;


        // Any unmapped key still counts as a press, which is enough for the "any key" screens that
        // only test for nonzero.
        default:
            keyStates[3] = 13;
            keyStates[2] = 13;
            break;
        }
    }

    /**
     * Releasing any key clears the held direction, but keyStates[2] and lastKey stay set, so a
     * tap shorter than one frame is still seen once by run(), the left soft key's too.
     */
    public final void keyReleased(int keyCode) {
        keyStates[3] = 0;
    }

    /**
     * Called when the canvas is hidden; music stops and the current screen is saved so state 9 can
     * restore it.
     */
    public final void hideNotify() {
        // The guard keeps a second hide from overwriting savedState with 9 itself.
        if (mainState != 9) {
            SoundManager.stopMusic();
            savedState = mainState;
            // State 9 has no entry step, so this only switches mainState; the pause message is
            // drawn from dialogImages[0].
            changeState((byte) 9);
        }
    }

    /**
     * Runs on the UI thread, and run() forces it each frame through repaint and serviceRepaints.
     * Drawing assumes a 240x320 screen.
     */
    protected final void paint(Graphics graphics) {
        try {
            graphics.setFont(font);
            // The clip is reset at the start of every paint because several branches narrow it and
            // do not put it back.
            graphics.setClip(0, 0, 240, 320);
            switch (mainState) {

            // Black background with one centred logo and two images in the bottom corners.
            case 1: // logo 界面
                graphics.setColor(0);//画logo 界面
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(ResourceLoader.logoImages[0], 120, 80, Graphics.TOP | Graphics.HCENTER);
                graphics.drawImage(ResourceLoader.logoImages[1], 0, 320, Graphics.LEFT | Graphics.BOTTOM);
                graphics.drawImage(ResourceLoader.logoImages[2], 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
            break;
            case 2:
                drawBob(graphics);
                // At 50 ms per frame the prompt shows for 5 frames and hides for 5, blinking about
                // every quarter second.
                if (frameCounter % 10 < 5) {
                    graphics.drawImage(ResourceLoader.anyKeyImage, 120, 290, Graphics.TOP | Graphics.HCENTER);
                }
                Snowfall.draw(graphics);
            break;

            case 3:
                drawBob(graphics);
                graphics.drawImage(ResourceLoader.menuImages[2], 120, 270, Graphics.TOP | Graphics.HCENTER);
                // frameCounter % 6 / 2 steps 0,0,1,1,2,2, so each of the three frames of the strip
                // is held for two frames; source y is frame * height / 3.
                ResourceLoader.drawRegion(graphics, 0, 0 + frameCounter % 6 / 2 * ResourceLoader.menuImages[3].getHeight() / 3, ResourceLoader.menuImages[3].getWidth(), ResourceLoader.menuImages[3].getHeight() / 3, 192, 285, ResourceLoader.menuImages[3]);
                ResourceLoader.drawRegion(graphics, 0, 0 + frameCounter % 6 / 2 * ResourceLoader.menuImages[3].getHeight() / 3, ResourceLoader.menuImages[3].getWidth(), ResourceLoader.menuImages[3].getHeight() / 3, 32, 285, ResourceLoader.menuImages[4]);
                // Cuts row menuCursor out of menuImages[5], which is split into seven equal rows,
                // one per menu item.
                ResourceLoader.drawRegion(graphics, 0, menuCursor * ResourceLoader.menuImages[5].getHeight() / 7, ResourceLoader.menuImages[5].getWidth(), ResourceLoader.menuImages[5].getHeight() / 7, 82, 284, ResourceLoader.menuImages[5]);
                Snowfall.draw(graphics);
            break;

            // The exit prompt has two stages: first a yes/no question, then, once confirmExit is
            // set, a second screen whose confirm opens the channel.
            case 7:
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(ResourceLoader.channelImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                graphics.setColor(0xffffff);
                // The labels sit in the bottom corners, lined up with the left and right soft keys
                // that the state-7 input tests as actions 5 and 6.
                if (confirmExit) {
                    String[] items = {"更多精彩游戏", "尽在游戏频道", "wap.channel.example"};
                    for (int i = 0; i < items.length; i++) {
                        graphics.drawString(items[i], 120, 80 + i * 22, Graphics.TOP | Graphics.HCENTER);
                    }
                    graphics.drawString("确定", 1, 320 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
                    graphics.drawString("退出", 240 - font.stringWidth("退出"), 320 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.drawString("是否退出游戏？", 120, 160, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("是", 1, 320 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
                    graphics.drawString("否", 240 - font.stringWidth("否"), 320 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
                }
            break;

            case 16: // 通关界面
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(ResourceLoader.winImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            break;
            case 5: // 游戏介绍页面
                graphics.drawImage(ResourceLoader.menuImages[6], 0, 0, Graphics.TOP | Graphics.LEFT);
                ResourceLoader.drawRegion(graphics, 0, menuCursor * ResourceLoader.menuImages[5].getHeight() / 7, ResourceLoader.menuImages[5].getWidth(), ResourceLoader.menuImages[5].getHeight() / 7, 78, 88, ResourceLoader.menuImages[5]);
                for (int i = 0; i < rowsPerPage && i + introPage * rowsPerPage <= introLines.length - 1; i++) {
                    graphics.setColor(0x000000);
                    // Rows start at y 116 and are one font height apart; x is the 53 px margin
                    // derived from introTextWidth.
                    graphics.drawString(introLines[i + introPage * rowsPerPage], (240 - introTextWidth) / 2 + 3, 116 + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
                }
                // The blinking down arrow appears only when there is more than one page and the
                // current one is not the last.
                if (introPage != maxIntroPage && 0 != maxIntroPage && frameCounter % 10 < 5) {
                    drawArrow(graphics, 120, 264, 1, 0xe81600, 4);
                }// 画下一页箭头
            break;
            case 6: // 游戏出品页面
                graphics.drawImage(ResourceLoader.menuImages[6], 0, 0, Graphics.TOP | Graphics.LEFT);
                ResourceLoader.drawRegion(graphics, 0, menuCursor * ResourceLoader.menuImages[5].getHeight() / 7, ResourceLoader.menuImages[5].getWidth(), ResourceLoader.menuImages[5].getHeight() / 7, 78, 88, ResourceLoader.menuImages[5]);
                graphics.setColor(0);
                // Same paging rule as the intro page, using the credit fields and the same 53 px
                // margin.
                for (int i = 0; i < creditRows && i + creditPage * creditRows <= creditLines.length - 1; i++) {
                    graphics.setColor(0x000000);
                    graphics.drawString(creditLines[i + creditPage * creditRows], (240 - creditTextWidth) / 2 + 3, 116 + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
                }
                if (creditPage != maxCreditPage && 0 != maxCreditPage && frameCounter % 10 < 5) {
                    drawArrow(graphics, 120, 264, 1, 0xe81600, 4);
                }// 画下一页箭头
            break;


            case 14:
                drawHeroSelect(graphics);
            break;

            // The sound settings screen: menuImages[9] is drawn through a clip whose width is in
            // proportion to the volume.
            case 4:
                graphics.drawImage(ResourceLoader.menuImages[6], 0, 0, Graphics.TOP | Graphics.LEFT);
                ResourceLoader.drawRegion(graphics, 0, menuCursor * ResourceLoader.menuImages[5].getHeight() / 7, ResourceLoader.menuImages[5].getWidth(), ResourceLoader.menuImages[5].getHeight() / 7, 78, 88, ResourceLoader.menuImages[5]);
                graphics.drawImage(ResourceLoader.menuImages[7], 120, 126, Graphics.TOP | Graphics.HCENTER);
                graphics.drawImage(ResourceLoader.menuImages[8], 120, 170, Graphics.TOP | Graphics.HCENTER);
                // Clip width is musicVolume * width / 100 + 1. For example, volume 60 on a 100 px
                // bar gives 61 px, and at volume 0 a 1 px sliver is still drawn.
                graphics.setClip((240 - ResourceLoader.menuImages[9].getWidth()) / 2, 176, SoundManager.musicVolume * ResourceLoader.menuImages[9].getWidth() / 100 + 1, ResourceLoader.menuImages[9].getHeight());
                graphics.drawImage(ResourceLoader.menuImages[9], 120, 176, Graphics.TOP | Graphics.HCENTER);
            break;
            // drawStory paints the whole screen itself and also advances the story animation.
            case 17: // 游戏故事剧情
                drawStory(graphics);
            return;
            case 20: // 推荐精品
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(ResourceLoader.channelImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                graphics.setColor(0xffffff);
                String[] items = {"是否进入游戏频道", "并退出游戏？"};
                for (int i = 0; i < items.length; i++) {
                    graphics.drawString(items[i], 120, 80 + i * 22, Graphics.TOP | Graphics.HCENTER);
                }
                graphics.drawString("确定", 1, 320 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
                graphics.drawString("返回", 240 - font.stringWidth("返回"), 320 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
            break;
            case 11:
                drawSubMenu(graphics);
            break;
            case 13:
                graphics.drawImage(ResourceLoader.dialogImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(0xbdf7ff);
                graphics.drawString("无游戏记录！", 120, 106, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("返回", 239, 319, Graphics.BOTTOM | Graphics.RIGHT);
            break;

            case 0:
                TitleScreen.render(graphics);
            break;

            // The loading screen; its bar moves inside paint, and when it finishes this branch
            // switches to gameplay.
            case 10:
                graphics.drawImage(ResourceLoader.dialogImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(ResourceLoader.dialogImages[1], 0, 320, Graphics.LEFT | Graphics.BOTTOM);
                // dialogImages[2] slides right by loadProgress pixels along the bottom edge.
                graphics.drawImage(ResourceLoader.dialogImages[2], 0 + loadProgress, 316, Graphics.LEFT | Graphics.BOTTOM);
                graphics.setColor(0xbdf7ff);
                graphics.drawString("加载中...", 120, 106, Graphics.TOP | Graphics.HCENTER);
                // Moves 2 px per paint while the loader runs and 8 px once it has finished. A load
                // that is already done fills 240 px in 30 paints, about 1.5 s.
                if (ResourceLoader.loading) {
                    loadProgress += 2;
                } else {
                    loadProgress += 8;
                }
                // While the loader is still busy the slider waits at 240; the state change to 8
                // happens only after loading ends.
                if (loadProgress >= 240) {
                    if (ResourceLoader.loading) {
                        loadProgress = 240;
                        return;
                    } else {
                        // Switching to state 8 from here means gameplay starts from the paint
                        // thread, on the paint after the bar fills.
                        changeState((byte) 8);
                    }
                }
            break;
            // The pause screen; any key in run() returns to the saved state.
            case 9:
                graphics.drawImage(ResourceLoader.dialogImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(0xbdf7ff);
                graphics.drawString("暂停中，按任意键继续", 120, 106, Graphics.TOP | Graphics.HCENTER);
            break;
            case 12:
                graphics.drawImage(ResourceLoader.dialogImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(0xbdf7ff);
                graphics.drawString("开始新的游戏将会", 120, 106, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("覆盖原有游戏记录", 120, 128, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("确定开始新游戏？", 120, 150, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("确定", 1, 319, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString("取消", 239, 319, Graphics.BOTTOM | Graphics.RIGHT);
            break;
            // In states 8 and 15, drawGame redraws the full board every paint.
            case 8:
                drawGame(graphics);
            break;
            // The board stays under the fail picture, and drawGame's timers keep counting down
            // while it shows.
            case 15: // 失败界面
                drawGame(graphics);
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(ResourceLoader.failImage, 120, 100, Graphics.TOP | Graphics.HCENTER);
            break;
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("paint ex = ").append(ex).append(" mainState = ").append(mainState).toString());
        }
    }

    /**
     * Each call moves the logo by one pixel, so the swing speed follows the paint rate of states 2
     * and 3.
     */
    private static void drawBob(Graphics graphics) {
        if (bobDown) {
            bobOffset--;
        } else {
            bobOffset++;
        }
        // Reverses on reaching 6 or -6, then moves back by one on the next call, giving a 24-paint
        // cycle.
        if (Math.abs(bobOffset) >= 6) {
            bobDown = !bobDown;
        }
        graphics.drawImage(ResourceLoader.menuImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(ResourceLoader.menuImages[1], 120, 14 + bobOffset, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * platformRequest asks the phone to open the channel address; a ConnectionNotFoundException is
     * only printed, and both callers end the loop whether or not it succeeds.
     */
    private static void openWebsite() {
        try {
            // MyMIDlet.instance must already exist here, since the request goes through the
            // running MIDlet.
            MyMIDlet.instance.platformRequest("http://games.channel.example/go");
        } catch (ConnectionNotFoundException ex) {
            System.out.println(new StringBuffer().append("访问网站出错").append(ex).toString());
        }
    }

    /**
     * For pages 0 to 4 the picture slides in from the right, the page's lines appear one by one
     * beneath it, and after confirm the picture slides out left before the next page loads. Page 5
     * shows only its text, starting at y 60.
     */
    private static void drawStory(Graphics graphics) {
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(0xffffff);
        // Page 5 skips this branch, so its storyScroll keeps the 240 it was given when the index
        // moved on; the else branch tests for exactly that value.
        if (storyIndex <= 4) {
            graphics.drawImage(ResourceLoader.storyImages[storyIndex], 120 + storyScroll, 40, Graphics.TOP | Graphics.HCENTER);
            // Text shows only while the picture rests at 0, so lines are hidden during both
            // slides.
            if (storyScroll == 0) {
                for (int i = 0; i < visibleLineCount; i++) {
                    graphics.drawString(visibleStoryLines[i], 21, 236 + i * 20, Graphics.TOP | Graphics.LEFT);
                }
            }
            // Example: from 240 the picture reaches 0 after 8 paints of 30 px.
            storyScroll -= 30;
            // After confirm the scroll goes on falling below 0. Once it passes -240 (at -270, nine
            // paints after 0) the next page is split and starts again off to the right.
            if (storyPageDone) {
                if (storyScroll < -240) {
                    storyPageDone = false;
                    storyScroll = 240;
                    storyIndex ++;
                    visibleStoryLines = ResourceLoader.splitText(storyPages[storyIndex], font, 200, '@');
                    visibleLineCount = 0;
                }
            } else if (storyScroll <= 0) {
                storyScroll = 0;
                // Reveals one more line on frames with an even frameCounter, so a page of n lines
                // is fully shown about 2n frames after the picture arrives.
                if (frameCounter % 2 < 1) {
                    visibleLineCount ++;
                }
                // Capped at the page's line count so the drawing loop above never indexes past the
                // array.
                if (visibleLineCount >= visibleStoryLines.length) {
                    visibleLineCount = visibleStoryLines.length;
                }
            }
        } else if (storyScroll == 240) {
            for (int i = 0; i < visibleStoryLines.length; i++) {
                graphics.drawString(visibleStoryLines[i], 21, 60 + i * 20, Graphics.TOP | Graphics.LEFT);
            }
        }
        // The blinking prompt is the left or right half of storyImages[5], drawn 1 px apart in y.
        // It shows while a page waits for confirm, and on page 5.
        if (storyIndex <= 4) {
            if (storyScroll == 0) {
                if (frameCounter % 10 < 5) {
                    // frameCounter % 10 < 5 switches halves every five frames.
                    ResourceLoader.drawRegion(graphics, 0, 0, ResourceLoader.storyImages[5].getWidth() / 2, ResourceLoader.storyImages[5].getHeight(), 2, 294, ResourceLoader.storyImages[5]);
                    return;
                } else {
                    ResourceLoader.drawRegion(graphics, ResourceLoader.storyImages[5].getWidth() / 2, 0, ResourceLoader.storyImages[5].getWidth() / 2, ResourceLoader.storyImages[5].getHeight(), 2, 293, ResourceLoader.storyImages[5]);
                    return;
                }
            }
        } else if (storyScroll == 240) {
            if (frameCounter % 10 < 5) {
                ResourceLoader.drawRegion(graphics, 0, 0, ResourceLoader.storyImages[5].getWidth() / 2, ResourceLoader.storyImages[5].getHeight(), 2, 294, ResourceLoader.storyImages[5]);
                return;
            } else {
                ResourceLoader.drawRegion(graphics, ResourceLoader.storyImages[5].getWidth() / 2, 0, ResourceLoader.storyImages[5].getWidth() / 2, ResourceLoader.storyImages[5].getHeight(), 2, 293, ResourceLoader.storyImages[5]);
                return;
            }
        }
    }

    /**
     * Shows the hero picture as a two-frame strip, with arrows on each side and two bars clipped
     * to widths set by the chosen hero.
     */
    private static void drawHeroSelect(Graphics graphics) {
        graphics.drawImage(ResourceLoader.menuImages[6], 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(ResourceLoader.selectImages[3], 120, 88, Graphics.TOP | Graphics.HCENTER);
        graphics.drawImage(ResourceLoader.selectImages[0], 120, 142, Graphics.TOP | Graphics.HCENTER);
        int offset = 0;
        // selectImages[4 + selectedItem] holds two frames side by side; for four of every eight
        // frames the right half is shown.
        if (frameCounter % 8 < 4) {
            offset = ResourceLoader.selectImages[4 + selectedItem].getWidth() / 2;
        }
        // Needs selectImages to have at least seven entries, since hero 2 uses index 6;
        // changeState fills the array on entry to state 14.
        ResourceLoader.drawRegion(graphics, offset, 0, ResourceLoader.selectImages[4 + selectedItem].getWidth() / 2, ResourceLoader.selectImages[4 + selectedItem].getHeight(), 68, 155, ResourceLoader.selectImages[4 + selectedItem]);
        // drawArrow direction 2 at x 52 points left and direction 3 at x 104 points right, and
        // both blink every five frames.
        if (frameCounter % 10 < 5) {
            drawArrow(graphics, 52, 174, 2, 0xff0000, 4);
            drawArrow(graphics, 104, 174, 3, 0xff0000, 4);
        }
        // Hero 0 shows bar [2] in full and bar [1] cut to 22 px; hero 1 shows bar [1] in full and
        // bar [2] at 33 px; hero 2 shows 33 px and 44 px. The clip left here is reset by the next
        // paint.
        switch (selectedItem) {
        case 0:
            graphics.drawImage(ResourceLoader.selectImages[2], 117, 186, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(117, 165, 22, 5);
            graphics.drawImage(ResourceLoader.selectImages[1], 117, 165, Graphics.TOP | Graphics.LEFT);
        break;
        case 1:
            graphics.drawImage(ResourceLoader.selectImages[1], 117, 165, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(117, 186, 33, 5);
            graphics.drawImage(ResourceLoader.selectImages[2], 117, 186, Graphics.TOP | Graphics.LEFT);
        break;
        case 2:
            graphics.setClip(117, 165, 33, 5);
            graphics.drawImage(ResourceLoader.selectImages[1], 117, 165, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(117, 186, 44, 5);
            graphics.drawImage(ResourceLoader.selectImages[2], 117, 186, Graphics.TOP | Graphics.LEFT);
        break;
        }
    }

    /**
     * Wraps the help text and returns to page 0. State 5 and help subState 2 both call it, so they
     * share introLines and introPage.
     */
    private static void loadIntroText() {
        introLines = ResourceLoader.splitText(introText, font, introTextWidth, '@');
        introPage = 0;
        // Example: 13 lines give 13 % 6 = 1, so the last page is 13 / 6 = 2; 12 lines give 12 / 6
        // - 1 = 1.
        if (introLines.length % rowsPerPage == 0) {
            maxIntroPage = introLines.length / rowsPerPage - 1;
        } else {
            maxIntroPage = introLines.length / rowsPerPage;
        }
    }

    /**
     * Unlike changeState, this runs no exception handler, so an error in an image load reaches the
     * input handler's catch in run().
     */
    private static void changeSubState(byte state) {
        subState = state;
        switch (state) {
            case 1: // 设置菜单状态
                // Loads menuImages 7 to 9, the volume screen images, only if they are missing,
                // since the main menu's settings screen may already have loaded them.
                for (int i = 7; i < 10; i++) {// 加载音量设置图片
                    if (ResourceLoader.menuImages[i] == null) {
                        ResourceLoader.menuImages[i] = ResourceLoader.loadImage(2, "" + i);
                    }
                }
            break;
            // The help page shares the intro fields, so opening it always starts again at page 0.
            case 2: // 游戏帮助状态

                loadIntroText();
            break;
        }
    }

    /**
     * The drawing order sets the layering: background, board, effects, panel, flying enemies,
     * pickup text, and then the player (drawn only in state 3). The HUD and banners go on top. The
     * banner and combo timers count down once per paint, not once per update.
     */
    private static void drawGame(Graphics g) {
        // The first background covers the whole screen; the board and effects are drawn on top and
        // may change the clip.
        g.drawImage(ResourceLoader.gameBackground0, 0, 0, Graphics.TOP | Graphics.LEFT);
        IceBlock.drawAll(g);
        Effect.drawAll(g);
        g.setClip(0, 0, 240, 320);
        // The clip is reset before the lower panel because the board and effect drawing may narrow
        // it.
        g.drawImage(ResourceLoader.gameBackground1, 33, 272, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].alive && enemies[i].flying) {
                enemies[i].render(g);
            }
        }
        Pickup.drawFlash(g);
        if (player.state == Player.STATE_DEAD) {
            player.draw(g);
        }
        g.setClip(0, 0, 240, 320);
        g.drawImage(ResourceLoader.hudImages[0], 1, 8, Graphics.TOP | Graphics.LEFT);
        g.drawImage(ResourceLoader.hudImages[1], 27, 8, Graphics.TOP | Graphics.LEFT);
        // The time bar is cut to timeLeft pixels wide, so it shrinks from 63 px by 1 px per tick.
        g.setClip(30, 11, timeLeft, 7);
        g.drawImage(ResourceLoader.hudImages[2], 30, 11, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 240, 320);
        g.drawImage(ResourceLoader.hudImages[3], 100, 8, Graphics.TOP | Graphics.LEFT);
        // The level number appears one-based through the same digit routine as the score.
        drawNumber(g, level + 1, 116, 10, ResourceLoader.hudImages[4]);
        g.drawImage(ResourceLoader.hudImages[5], 144, 8, Graphics.TOP | Graphics.LEFT);
        g.drawImage(ResourceLoader.hudImages[1], 170, 8, Graphics.TOP | Graphics.LEFT);
        drawNumber(g, score, 201, 11, ResourceLoader.hudImages[6]);
        // Example: 3 lives give icons at x 1 and 12; with 1 life none are drawn.
        for (int i = 0; i < lives - 1; i++) {
            g.drawImage(ResourceLoader.hudImages[7], 1 + i * 11, 23, Graphics.TOP | Graphics.LEFT);
        }
        if (levelBanner) {
            // The banner sound plays on the third paint of the banner, when the timer has gone 20,
            // 19, 18.
            if (bannerTimer == 18) {
                SoundManager.playEffect(5);
            }
            g.setClip(0, 0, 240, 320);
            g.drawImage(ResourceLoader.bannerImages[0], 65, 100, Graphics.TOP | Graphics.LEFT);
            drawNumber(g, level + 1, 153, 103, ResourceLoader.bannerImages[1]);
            // The post-decrement hides the banner once the value before decrement is 0 or less, so
            // values 20 down to 0 give 21 paints.
            if (bannerTimer-- <= 0) {
                levelBanner = false;
            }
        }
        if (timeWarning) {
            g.setClip(0, 0, 240, 320);
            // While the offset is positive the image slides in from the right; once it reaches 0
            // or below it stays centred while the offset keeps falling as a timer.
            if (timeWarningOffset <= 0) {
                g.drawImage(ResourceLoader.bannerImages[2], 120, 100, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawImage(ResourceLoader.bannerImages[2], 120 + timeWarningOffset, 100, Graphics.TOP | Graphics.HCENTER);
            }
            // Example: for a 100 px image the end test is offset <= -170. From 80, that takes (80
            // + 170) / 4 = 62.5, so 63 paints: 20 sliding in and the rest held centred.
            timeWarningOffset -= 4;
            if (timeWarningOffset <= -120 - ResourceLoader.bannerImages[2].getWidth() / 2) {
                timeWarning = false;
            }
        }
        // Shows comboCount until comboTimer passes 0; the count is then reset so the next combo
        // starts from zero.
        if (comboShown) {
            g.setClip(0, 0, 240, 320);
            g.drawImage(ResourceLoader.bannerImages[3], 75, 135, Graphics.TOP | Graphics.LEFT);
            drawNumber(g, comboCount, 131, 137, ResourceLoader.bannerImages[4]);
            if (comboTimer-- <= 0) {
                comboShown = false;
                comboCount = 0;
            }
        }
    }

    /**
     * Draws the in-game menu on a black background over pauseMenuImages[0], with content chosen by
     * subState.
     */
    private static void drawSubMenu(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(ResourceLoader.pauseMenuImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
        switch (subState) {
        case 0:
            // pauseMenuImages[1] is split into four equal rows, one per option, spaced 33 px apart
            // from y 110.
            for (int i = 0; i < 4; i++) {
                ResourceLoader.drawRegion(graphics, 0, i * ResourceLoader.pauseMenuImages[1].getHeight() / 4, ResourceLoader.pauseMenuImages[1].getWidth(), ResourceLoader.pauseMenuImages[1].getHeight() / 4, 74, 110 + i * 33, ResourceLoader.pauseMenuImages[1]);
            }
            // The two cursor pieces step in and out by 0 to 2 px (frameCounter % 6 / 2) on either
            // side of the selected row.
            graphics.drawImage(ResourceLoader.pauseMenuImages[2], 73 + frameCounter % 6 / 2, 116 + optionIndex * 33, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(ResourceLoader.pauseMenuImages[3], 158 - frameCounter % 6 / 2, 116 + optionIndex * 33, Graphics.TOP | Graphics.LEFT);
        break;
        // Same volume display as state 4, using the images that changeSubState loads.
        case 1:
            graphics.drawImage(ResourceLoader.menuImages[7], 120, 126, Graphics.TOP | Graphics.HCENTER);
            graphics.drawImage(ResourceLoader.menuImages[8], 120, 170, Graphics.TOP | Graphics.HCENTER);
            graphics.setClip((240 - ResourceLoader.menuImages[9].getWidth()) / 2, 176, SoundManager.musicVolume * ResourceLoader.menuImages[9].getWidth() / 100 + 1, ResourceLoader.menuImages[9].getHeight());
            graphics.drawImage(ResourceLoader.menuImages[9], 120, 176, Graphics.TOP | Graphics.HCENTER);
        break;
        // Same paging and arrow rule as state 5, drawn over the pause background instead of
        // menuImages[6].
        case 2:
            for (int i = 0; i < rowsPerPage && i + introPage * rowsPerPage <= introLines.length - 1; i++) {
                graphics.setColor(0x000000);
                graphics.drawString(introLines[i + introPage * rowsPerPage], (240 - introTextWidth) / 2 + 3, 116 + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            if (introPage != maxIntroPage && 0 != maxIntroPage && frameCounter % 10 < 5) {
                drawArrow(graphics, 120, 264, 1, 0xe81600, 4);
            }// 画下一页箭头
        break;
        // Yes and No sit over the left and right soft keys, matching actions 5 and 6 in run().
        case 3:
            graphics.drawImage(ResourceLoader.dialogImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0xbdf7ff);
            graphics.drawString("是否返回主菜单？", 120, 106, Graphics.TOP | Graphics.HCENTER);
            graphics.drawString("是", 1, 319, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawString("否", 239, 319, Graphics.BOTTOM | Graphics.RIGHT);
        break;
        }
    }

    /**
     * Called from outside this file's shown code; there is no limit, so the score grows without
     * bound.
     */
    static void addScore(int amount) {
        score += amount;
    }

    /**
     * Deactivates pooled objects in place, without making new ones. Enemies also lose their
     * respawn flag, so none come back before startLevel spawns them again.
     */
    static void resetObjects() {
        for (int i = 0; i < Effect.pool.length; i++) {
            Effect.pool[i].alive = false;
        }
        for (int i = 0; i < Pickup.pickups.length; i++) {
            Pickup.pickups[i].active = false;
            Pickup.pickups[i].flashing = false;
        }
        for (int i = 0; i < FallingBomb.pool.length; i++) {
            FallingBomb.pool[i].alive = false;
        }
        // Clears all six enemy slots, including the last one that the timeout event uses.
        for (int i = 0; i < enemies.length; i++) {
            enemies[i].alive = false;
            enemies[i].respawnable = false;
        }
        // Clears the on-screen messages that depend on gameplay; the level banner, timer, score
        // and lives stay as they are.
        timeWarning = false;
        comboShown = false;
    }

    /**
     * Draws a non-negative number from a strip of ten equal-width digit glyphs, 0 to 9, padded to
     * at least two digits and roughly centred on x.
     */
    private static void drawNumber(Graphics graphics, int value, int x, int y, Image image) {
        String valueStr;
        // Glyph width is a tenth of the strip, so the strip's width must be a multiple of 10 for
        // the digits to line up.
        int width = image.getWidth() / 10;
        int height = image.getHeight();
        // Negative values draw nothing.
        if (value >= 0) {
            // One-digit values get a leading zero, so level 1 shows as "01".
            if ((valueStr = String.valueOf(value)).length() == 1) {
                valueStr = new StringBuffer().append("0").append(valueStr).toString();
            }
            for (int i = 0; i < valueStr.length(); i++) {
                // Digit i is placed at x + i * w - ((n - 1) * w >> 1). Example: "07" with w = 8
                // puts the 0 at x - 4 and the 7 at x + 4.
                ResourceLoader.drawRegion(graphics, Integer.parseInt(valueStr.substring(i, i + 1)) * width, 0, width, height, i * width - ((valueStr.length() - 1) * width >> 1) + x, y, image);
            }
        }
    }

    /**
     * Draws a solid triangle from height lines, each 2i + 1 px long, with its point at (centerX,
     * centerY); a height of 4 gives a 7 px base.
     */
    private static void drawArrow(Graphics graphics, int centerX, int centerY, int direction, int color, int height) {
        graphics.setColor(color);
        switch (direction) {
        // The lines grow downward from the point, so the arrow points up.
        case 0:
            for (int i = 0; i < height; i++) {
                graphics.drawLine(centerX - i, centerY + i, centerX + i, centerY + i);
            }
        break;
        // The lines grow upward from the point, so the arrow points down; this is the "next page"
        // arrow.
        case 1:
            for (int i = 0; i < height; i++) {
                graphics.drawLine(centerX - i, centerY - i, centerX + i, centerY - i);
            }
        break;
        // Vertical lines grow to the right of the point, so the arrow points left.
        case 2:
            graphics.setColor(color);
            for (int i = 0; i < height; i++) {
                graphics.drawLine(centerX + i, centerY - i, centerX + i, centerY + i);
            }
        break;
        // Vertical lines grow to the left of the point, so the arrow points right.
        case 3:
            graphics.setColor(color);
            for (int i = 0; i < height; i++) {
                graphics.drawLine(centerX - i, centerY - i, centerX - i, centerY + i);
            }
        break;
        }
    }

    /**
     * Gives other classes the shared frame clock for their own animation timing.
     */
    static int frameMod(int divisor) {
        return frameCounter % divisor;
    }

    /**
     * Game loop: each pass snapshots the keys, handles input by mainState, updates, paints, and
     * waits until 50 ms from its start have passed.
     */
    public final void run() {
        int action;
        // Only the quit paths in states 7 and 20 set mainState to -1, which ends this loop and the
        // MIDlet.
        while (mainState != -1) {
            try {
                // The deadline is fixed at the start of the pass, so input, update and the
                // blocking paint all count toward the 50 ms.
                long frameEnd = System.currentTimeMillis() + 50L;
                // Takes keyPressed's lock so a press cannot land between the copy and the clear;
                // only the last press in each frame is seen.
                synchronized (this) {
                    keyStates[1] = keyStates[2];
                    keyStates[0] = keyStates[3];
                    // Clearing the pending slot makes each press act once, even if the key is
                    // still held; the held slot [0] keeps reporting it.
                    keyStates[2] = 0;
                }
                try {
                    switch (mainState) {
                        case 0: // 主标题状态输入
                            // The title screen handles its own input through TitleScreen.
                            TitleScreen.handleKey(keyStates[1]);
                        break;
                        // Confirming with the left soft key turns sound on at volume 60 and starts
                        // the menu music; the right soft key goes on without sound. Fire and 5 are
                        // ignored because lastKey must be -6.
                        case 1:
                            action = keyStates[1];
                            if (action == 5 && lastKey == -6) {
                                SoundManager.soundEnabled = true;
                                SoundManager.musicVolume = 60;
                                for (int i = 0; i < SoundManager.effectVolumes.length; i++) {
                                    SoundManager.effectVolumes[i].setLevel(SoundManager.musicVolume);
                                }
                                SoundManager.restartMusic(3);
                                changeState((byte) 2);
                            }
                            // Action 6 moves on to the press-any-key screen without changing any
                            // sound setting.
                            if (action == 6) {
                                changeState((byte) 2);
                            }
                        break;
                        // Any nonzero action, including keys mapped to 13, opens the main menu.
                        case 2:
                            if (keyStates[1] != 0) {
                                changeState((byte) 3);
                            }
                        break;
                        case 3:
                            // Left moves to the next index and right to the previous one over
                            // 0..6, which nextIndex and prevIndex are given as the range.
                            switch (action = keyStates[1]) {
                                case 3:
                                    // Action 3 is left, so pressing left calls nextIndex.
                                    menuCursor = ResourceLoader.nextIndex(0, 6, menuCursor);
                                break;
                                case 4:
                                    menuCursor = ResourceLoader.prevIndex(0, 6, menuCursor);
                                break;
                                case 5:
                                    switch (menuCursor) {
                                        // New game: if loadGame("ice") returns true, the player is
                                        // asked before overwriting; otherwise the story starts.
                                        case 0:
                                            menuCursor = 0;
                                            // loadGame's result alone chooses the next state; the
                                            // cursor is reset first so the menu reopens at the
                                            // top.
                                            if (ResourceLoader.loadGame("ice")) {
                                                changeState((byte) 12);
                                            } else {
                                                changeState((byte) 17);
                                            }
                                        break;
                                        // Continue: when loadGame returns true the loading screen
                                        // starts; otherwise the "no record" notice, state 13, is
                                        // shown.
                                        case 1:
                                            menuCursor = 0;
                                            // This path goes straight to loading with the current
                                            // selectedItem, without passing through hero select.
                                            if (ResourceLoader.loadGame("ice")) {
                                                changeState((byte) 10);
                                            } else {
                                                changeState((byte) 13);
                                            }
                                        break;
                                        // Items 2 and 6 both load channelImage first, because
                                        // states 20 and 7 draw it at once.
                                        case 2:
                                            ResourceLoader.channelImage = ResourceLoader.loadImage(0, "M0");
                                            changeState((byte) 20);
                                        break;
                                        case 3:
                                            changeState((byte) 4);
                                        break;
                                        case 4:
                                            changeState((byte) 5);
                                        break;
                                        case 5:
                                            changeState((byte) 6);
                                        break;
                                        case 6:
                                            ResourceLoader.channelImage = ResourceLoader.loadImage(0, "M0");
                                            changeState((byte) 7);
                                        break;
                                    }
                                break;
                            }
                        break;
                        // Left and right change the volume in steps of 20 through
                        // SoundManager.changeVolume.
                        case 4:
                            switch (action = keyStates[1]) {
                                // Dropping to 0 turns sound off and stops the music, so the next
                                // raise has to start it again.
                                case 3:
                                    SoundManager.changeVolume(-20);
                                    if (SoundManager.musicVolume == 0) {
                                        SoundManager.soundEnabled = false;
                                        SoundManager.stopMusic();
                                    }
                                break;
                                // Raising from 0 turns sound back on and restarts the music, with
                                // its level set to 0, so the +20 below brings it to 20.
                                case 4:
                                    if (SoundManager.musicVolume == 0) {
                                        SoundManager.soundEnabled = true;
                                        SoundManager.restartMusic(3);
                                        SoundManager.musicVolumeControl.setLevel(0);
                                        SoundManager.musicVolume = 0;
                                    }
                                    // Runs for every right press; once sound is back on it raises
                                    // the current volume.
                                    SoundManager.changeVolume(20);
                                break;
                                case 5:
                                    changeState((byte) 3);
                                break;
                            }
                        break;
                        // Up and left go back a page and down and right go forward, each held
                        // within 0..maxIntroPage; confirm returns to the menu.
                        case 5:
                            switch (action = keyStates[1]) {
                                case 1:
                                case 3:
                                    if (--introPage < 0) {
                                        introPage = 0;
                                    }
                                break;
                                case 2:
                                case 4:
                                    // With a single page maxIntroPage is 0, so paging forward
                                    // stays on page 0.
                                    if (++introPage > maxIntroPage) {
                                        introPage = maxIntroPage;
                                    }
                                break;
                                case 5:
                                    changeState((byte) 3);
                                break;
                            }
                        break;
                        case 6:
                            switch (action = keyStates[1]) {
                                case 1:
                                case 3:
                                    if (--creditPage < 0) {
                                        creditPage = 0;
                                    }
                                break;
                                case 2:
                                case 4:
                                    if (++creditPage > maxCreditPage) {
                                        creditPage = maxCreditPage;
                                    }
                                break;
                                case 5:
                                    changeState((byte) 3);
                                break;
                            }
                        break;
                        // Two-stage exit: the first confirm only shows the second screen; the
                        // right soft key backs out to the menu and drops the channel image.
                        case 7: // 退出确认状态输入
                            action = keyStates[1];
                            // On the second screen, confirm opens the channel and then quits,
                            // while the right soft key quits without opening it.
                            if (confirmExit) {
                                switch (action) {
                                    // With no break after openWebsite, control falls into the quit
                                    // steps of case 6.
                                    case 5:
                                        openWebsite();
                                        // 继续执行退出
                                    case 6:
                                        SoundManager.stopMusic();
                                        mainState = -1;
                                    break;
                                }
                            } else {
                                // The first screen ignores every action except confirm and the
                                // right soft key.
                                switch (action) {
                                    case 5:
                                        confirmExit = true;
                                    break;
                                    case 6:
                                        // Dropping channelImage lets it be freed; menu items 2 and
                                        // 6 load it again before they show it.
                                        ResourceLoader.channelImage = null;
                                        changeState((byte) 3);
                                        confirmExit = false;
                                    break;
                                }
                            }
                        break;
                        // Gameplay input: the held direction goes to the player every frame, and
                        // the left soft key opens the in-game menu.
                        case 8: // 游戏状态输入
                        {
                            // The held slot is used rather than the one-shot slot, so keeping a
                            // direction pressed keeps requesting moves.
                            int dir = keyStates[0];
                            action = keyStates[1];
                            // Only the left soft key opens the menu; fire and 5 give action 5 too
                            // but are left out by the lastKey test.
                            if (action == 5 && lastKey == -6) {
                                changeState((byte) 11); // 左软键进入游戏菜单
                            }
                            // Called even on the frame the menu opens and with direction 0; what 0
                            // means is up to Player.requestMove.
                            player.requestMove(dir);
                        }
                        break;
                        // Any key resumes the screen saved by hideNotify.
                        case 9: // 暂停状态输入
                            if (keyStates[1] != 0) {
                                // Direct assignment skips changeState, so resources are not
                                // reloaded and state fields such as loadProgress and storyScroll
                                // keep their values.
                                mainState = savedState;
                                // restartMusic is given a state code here, just as other calls
                                // pass 3 for the menu and 8 for gameplay.
                                SoundManager.restartMusic(savedState);
                            }
                        break;
                        // In-game menu input, chosen by subState; every exit from state 11 leaves
                        // subState at 0, so the menu reopens on its top page.
                        case 11:
                            action = keyStates[1];
                            switch (subState) {
                                // Up and down move through the four options, 0..3; confirm resumes
                                // play or opens a sub-page.
                                case 0:
                                    switch (action) {
                                        case 1:
                                            optionIndex = ResourceLoader.prevIndex(0, 3, optionIndex);
                                        break;
                                        case 2:
                                            optionIndex = ResourceLoader.nextIndex(0, 3, optionIndex);
                                        break;
                                        case 5:
                                            switch (optionIndex) {
                                                case 0:
                                                    changeState((byte) 8);
                                                break;
                                                case 1:
                                                    changeSubState((byte) 1);
                                                break;
                                                case 2:
                                                    changeSubState((byte) 2);
                                                break;
                                                case 3:
                                                    changeSubState((byte) 3);
                                                break;
                                            }
                                        break;
                                    }
                                break;
                                // Same volume rules as state 4, except that raising from 0
                                // restarts the gameplay music, code 8.
                                case 1:
                                    switch (action) {
                                        case 3:
                                            SoundManager.changeVolume(-20);
                                            if (SoundManager.musicVolume == 0) {
                                                SoundManager.soundEnabled = false;
                                                SoundManager.stopMusic();
                                            }
                                        break;
                                        case 4:
                                            // The restart sets the level to 0 and volume to 0, so
                                            // the +20 below brings it to 20.
                                            if (SoundManager.musicVolume == 0) {
                                                SoundManager.soundEnabled = true;
                                                SoundManager.restartMusic(8);
                                                SoundManager.musicVolumeControl.setLevel(0);
                                                SoundManager.musicVolume = 0;
                                            }
                                            SoundManager.changeVolume(20);
                                        break;
                                        case 5:
                                            changeSubState((byte) 0);
                                        break;
                                    }
                                break;
                                // Help pages share introPage with state 5, and confirm returns to
                                // the option list.
                                case 2:
                                    switch (action) {
                                        case 1:
                                        case 3:
                                            if (--introPage < 0) {
                                                introPage = 0;
                                            }
                                        break;
                                        case 2:
                                        case 4:
                                            if (++introPage > maxIntroPage) {
                                                introPage = maxIntroPage;
                                            }
                                        break;
                                        case 5:
                                            changeSubState((byte) 0);
                                        break;
                                    }
                                break;
                                // Return-to-menu prompt: confirm leaves the game and the right
                                // soft key goes back to the options.
                                case 3:
                                    // Resets the option cursor and subState before leaving, so a
                                    // later visit to the menu starts on "continue".
                                    if (action == 5) {
                                        optionIndex = 0;
                                        changeSubState((byte) 0);
                                        changeState((byte) 3);
                                        SoundManager.restartMusic(3);
                                        // Pooled objects are cleared before saveGame("ice") is
                                        // called.
                                        resetObjects();
                                        // The save is written with the current level, score and
                                        // lives still set; nothing here resets them.
                                        ResourceLoader.saveGame("ice");
                                    }
                                    if (action == 6) {
                                        changeSubState((byte) 0);
                                    }
                                break;
                            }
                        break;
                        // Overwrite prompt: confirm resets level, hero, lives and score and starts
                        // the story; the right soft key resets level and hero and returns to the
                        // menu.
                        case 12:
                            if ((action = keyStates[1]) == 5) {
                                level = 0;
                                selectedItem = 0;
                                lives = 3;
                                score = 0;

                                changeState((byte) 17);
                            }
                            // Cancel resets level and selectedItem but leaves lives and score as
                            // they are.
                            if (action == 6) {
                                level = 0;
                                selectedItem = 0;

                                changeState((byte) 3);
                            }
                        break;
                        // Only the right soft key leaves the "no record" notice; every other key
                        // is ignored.
                        case 13:
                            if (keyStates[1] == 6) {
                                changeState((byte) 3);
                            }
                        break;
                        // Hero choice over 0..2; confirm starts loading and the right soft key
                        // returns to the menu.
                        case 14:
                            action = keyStates[1];
                            switch (action) {
                                case 3:
                                    // As on the main menu, left steps to the next index and right
                                    // to the previous one.
                                    selectedItem = ResourceLoader.nextIndex(0, 2, selectedItem);
                                break;
                                case 4:
                                    selectedItem = ResourceLoader.prevIndex(0, 2, selectedItem);
                                break;
                                // Entering state 10 resets loadProgress and starts the loader,
                                // which uses selectedItem to load the actor.
                                case 5:
                                    changeState((byte) 10);
                                break;
                                case 6:
                                    changeState((byte) 3);
                                break;
                            }
                        break;
                        // Any key after a loss returns to the menu, clears the pools and calls
                        // saveGame("ice").
                        case 15:
                            if (keyStates[1] != 0) {
                                changeState((byte) 3);
                                SoundManager.restartMusic(3);
                                resetObjects();
                                ResourceLoader.saveGame("ice");
                            }
                        break;
                        // Any key after the win returns to the menu; level goes back to 0 before
                        // saveGame is called.
                        case 16:
                            if (keyStates[1] != 0) {
                                changeState((byte) 3);
                                SoundManager.restartMusic(3);
                                resetObjects();
                                // Level must be reset after advanceLevel set it to 60, so the save
                                // does not hold an index past the last board.
                                level = 0;
                                ResourceLoader.saveGame("ice");
                            }
                        break;
                        // Confirm marks the current page as read only while its picture rests at
                        // 0; on page 5 it goes on to hero select.
                        case 17:
                            if ((action = keyStates[1]) == 5) {
                                // storyScroll is 0 only when the picture has arrived, so confirm
                                // does nothing during a slide.
                                if (storyScroll == 0) {
                                    storyPageDone = true;
                                }
                                // Page 5 keeps storyScroll at 240, so this test, not the one
                                // above, moves it on.
                                if (storyIndex == 5) {
                                    changeState((byte) 14);
                                }
                            }
                        break;
                        // Confirm opens the channel and ends the loop; the right soft key drops
                        // the channel image and returns to the menu.
                        case 20:
                            switch (action = keyStates[1]) {
                                case 5:
                                    // The quit runs whether or not the platform request worked.
                                    openWebsite();
                                    SoundManager.stopMusic();
                                    mainState = -1;
                                break;
                                case 6:
                                    ResourceLoader.channelImage = null;
                                    changeState((byte) 3);
                                break;
                            }
                        break;
                    }
                } catch (Exception ex) {
                    System.out.println(new StringBuffer().append("input ex = ").append(ex).toString());
                }
                // Counted between input and update, so the update and paint of a pass see the same
                // new value.
                frameCounter ++;
                try {
                    switch (mainState) {
                        // advanceLevel runs before the updates, so a level change or the
                        // one-second wait happens before any object moves this frame.
                        case 8: // 游戏状态更新
                            // When a new level starts here, the updates below already run on its
                            // freshly spawned objects.
                            advanceLevel();
                            IceBlock.updateAll();
                            FallingBomb.updateAll();
                            player.update();
                            Enemy.updateAll();
                            Effect.updateAll();
                            Pickup.applyPickups();
                            Pickup.tickFlash();

                            // One tick every 16 frames, on frames where frameCounter % 16 is 1,
                            // which is about every 0.8 s.
                            if (frameCounter % 16 == 1) {
                                // The warning starts when the count reaches 16, 47 ticks after the
                                // level begins, sliding in from 80 px right of centre.
                                if (--timeLeft == 16) {
                                    timeWarning = true;
                                    timeWarningOffset = 80;
                                }
                                // The count is held at 0 once it gets there, so the HUD bar stays
                                // empty.
                                if (timeLeft <= 0) {
                                    timeLeft = 0;
                                    // timeUp makes the timeout event fire only once per level: the
                                    // last enemy slot is started with type 5 and a sound plays.
                                    // startLevel clears the flag.
                                    if (!timeUp) {
                                        enemies[enemies.length - 1].spawn(5, 0, 0);
                                        SoundManager.playEffect(6);
                                        timeUp = true;
                                    }
                                }
                            }
                        break;
                        case 0:
                            TitleScreen.tick();
                        break;
                    }
                } catch (Exception ex) {
                    System.out.println(new StringBuffer().append("update ex = ").append(ex).toString());
                }
                // serviceRepaints blocks until paint has run, so drawing counts toward this
                // frame's 50 ms.
                repaint();
                serviceRepaints();
                // The loop spins rather than sleeps until the deadline; a frame that has run late
                // goes straight on to the next one.
                while (frameEnd > System.currentTimeMillis()) {
                }
            } catch (Exception ex) {
                System.out.println(new StringBuffer().append(" run er : ").append(ex).toString());
            }
        }
        // Reached only after mainState is set to -1; control then goes to the MIDlet to close the
        // application.
        MyMIDlet.quit();
    }
}
