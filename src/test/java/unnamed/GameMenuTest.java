/*
 * Drives the in-game menu of a running level through key presses. The left soft key opens it from
 * state 8 into state 11, while FIRE does not. Its options lead to settings, help and a return to
 * the main menu that keeps the saved record. Hiding the canvas puts the game into state 9 until a
 * key is pressed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.junit.runner.RunWith;

import BriroTec.MyMIDlet;
import host.MidletRunner;

@RunWith(MidletRunner.class)
public class GameMenuTest {

    /**
     * Reads MainCanvas's byte field subState, which the menu's options change.
     */
    private static int sub() throws Exception {
        return ((Byte) get(MainCanvas.class, "subState")).intValue();
    }

    @Test
    public void leftSoftKeyOpensTheMenuAndFireDoesNot() throws Exception {
        play(1, 0);
        press(FIRE);
        assertEquals(8, state());
        press(LEFT_SOFT);
        assertEquals(11, state());
        press(FIRE);
        assertEquals(8, state());
    }

    @Test
    public void settingsHelpAndBackToTheMainMenuWithTheRecordSaved() throws Exception {
        play(1, 0);
        // Set before leaving so the record written on the way out can be checked for it.
        MainCanvas.score = 700;
        press(LEFT_SOFT);
        press(UP);
        assertEquals(3, number("optionIndex"));
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals(1, sub());
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertEquals(2, sub());
        int last = number("maxIntroPage");
        assertTrue(last > 0);
        // One press past the last page checks that introPage stops at maxIntroPage.
        for (int i = 0; i <= last; i++) {
            press(DOWN);
        }
        assertEquals(last, number("introPage"));
        press(LEFT);
        assertEquals(last - 1, number("introPage"));
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertEquals(3, sub());
        // The right soft key takes sub-state 3 back to 0 rather than leaving the menu.
        press(RIGHT_SOFT);
        assertEquals(0, sub());
        press(FIRE);
        press(FIRE);
        assertEquals(3, state());
        assertTrue(ResourceLoader.loadGame("ice"));
        assertEquals(1, MainCanvas.level);
        assertEquals(700, MainCanvas.score);
    }

    @Test
    public void hidingTheCanvasPausesUntilAKey() throws Exception {
        play(1, 0);
        // Showing another screen over the game pauses it; returning the canvas alone does not
        // resume play until FIRE.
        Display.getDisplay(MyMIDlet.instance).setCurrent(new Form("call"));
        frames(3);
        assertEquals(9, state());
        Display.getDisplay(MyMIDlet.instance).setCurrent(MyMIDlet.gameScreen);
        frames(3);
        assertEquals(9, state());
        press(FIRE);
        assertEquals(8, state());
    }
}
