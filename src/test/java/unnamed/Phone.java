/*
 * Lets tests act like the phone's keypad and inspect the running game. Keys go straight to the
 * game canvas, waits are counted in the game's own frames, and private fields are read through
 * reflection. The helpers build on each other: menu reaches the main menu, play continues a saved
 * record into a level, and calm empties that level of enemies, so a test starts on a known board.
 */
package unnamed;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import BriroTec.MyMIDlet;

/** Drives the running game as the phone does: its key codes, and a look at the game's state. */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /**
     * A Class owner reads a static field, and anything else an instance field of the owner's own
     * class.
     */
    static Object get(Object owner, String name) throws Exception {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }

    /**
     * Only instance fields, as the class comes from owner.getClass().
     */
    static void set(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    static int state() throws Exception {
        return ((Byte) get(MainCanvas.class, "mainState")).intValue();
    }

    static int number(String name) throws Exception {
        return ((Integer) get(MainCanvas.class, name)).intValue();
    }

    static void frames(int count) throws InterruptedException {
        // frameMod(Integer.MAX_VALUE) serves as a running frame count. The wait gives up after 40
        // sleeps of 10 ms per frame, so a stalled game costs at most 0.4 s a frame instead of
        // hanging the test.
        int end = MainCanvas.frameMod(Integer.MAX_VALUE) + count;
        for (int i = 0; i < 40 * count && MainCanvas.frameMod(Integer.MAX_VALUE) < end; i++) {
            Thread.sleep(10);
        }
    }

    /** Holds the key over two frames, so the game reads it once. */
    static void press(int key) throws InterruptedException {
        hold(key, 2);
    }

    static void hold(int key, int count) throws InterruptedException {
        MyMIDlet.gameScreen.keyPressed(key);
        frames(count);
        MyMIDlet.gameScreen.keyReleased(key);
        // The extra frame lets the game see the release before the next key arrives.
        frames(1);
    }

    static void waitState(int wanted) throws Exception {
        // Polls up to 600 times at 25 ms, 15 s in all, then fails naming the state actually
        // reached.
        for (int i = 0; i < 600 && state() != wanted; i++) {
            Thread.sleep(25);
        }
        if (state() != wanted) {
            fail("state " + state() + ", not " + wanted);
        }
    }

    /** The title sequence, the sound question answered by the given soft key, the prompt. */
    static void menu(int soundKey) throws Exception {
        for (int i = 0; i < 200 && MyMIDlet.gameScreen == null; i++) {
            Thread.sleep(25);
        }
        // Repeats the soft key while the sound question is still asked, then waits for state 2 and
        // leaves it with FIRE.
        for (int i = 0; i < 100 && Boolean.TRUE.equals(get(TitleScreen.class, "askingSound")); i++) {
            press(soundKey);
        }
        waitState(2);
        press(FIRE);
        waitState(3);
    }

    /** Continues a record of the level and hero, then clears the board of enemies. */
    static void play(int level, int hero) throws Exception {
        menu(RIGHT_SOFT);
        // A record with these values is saved and then continued, so a test lands straight on the
        // chosen level with three lives.
        MainCanvas.level = level;
        MainCanvas.selectedItem = hero;
        MainCanvas.lives = 3;
        ResourceLoader.saveGame("ice");
        press(LEFT);
        press(FIRE);
        waitState(8);
        calm();
    }

    static void calm() throws InterruptedException {
        // Two frames first, so the level's enemies are in place before they are cleared and kept
        // from returning.
        frames(2);
        for (int i = 0; i < MainCanvas.enemies.length; i++) {
            MainCanvas.enemies[i].respawnable = false;
            MainCanvas.enemies[i].alive = false;
        }
    }

    /**
     * Returns the first visible block on the cell, or null when there is none.
     */
    static IceBlock block(int column, int row) {
        for (int i = 0; i < IceBlock.blocks.length; i++) {
            if (IceBlock.blocks[i].gridX == column && IceBlock.blocks[i].gridY == row && IceBlock.blocks[i].visible) {
                return IceBlock.blocks[i];
            }
        }
        return null;
    }
}
