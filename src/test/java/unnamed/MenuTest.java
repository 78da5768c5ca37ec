/*
 * Exercises the main menu in state 3: the cursor over its seven items, the screen each item opens
 * and the key that comes back from it. It also covers the exit and channel questions, whose
 * confirmed answers ask the host to open an address and end the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;
import org.junit.runner.RunWith;

import BriroTec.MyMIDlet;
import host.MidletRunner;

@RunWith(MidletRunner.class)
public class MenuTest {

    private static int cursor() throws Exception {
        return number("menuCursor");
    }

    @Test
    public void cursorWrapsOverSevenItems() throws Exception {
        menu(RIGHT_SOFT);
        // From 0, RIGHT wraps to 6 and LEFT wraps 6 back to 0, then moves on to 1, so LEFT raises
        // the cursor.
        press(RIGHT);
        assertEquals(6, cursor());
        press(LEFT);
        assertEquals(0, cursor());
        press(LEFT);
        assertEquals(1, cursor());
    }

    @Test
    public void eachItemOpensItsScreenAndComesBack() throws Exception {
        menu(RIGHT_SOFT);
        // screens[i] is the state item i opens and backKeys[i] the key that returns to state 3.
        // Item 0 leaves the menu for the story, so the loop starts at 1 and item 0 is checked
        // last.
        int[] screens = {17, 13, 20, 4, 5, 6, 7};
        int[] backKeys = {0, RIGHT_SOFT, RIGHT_SOFT, FIRE, FIRE, FIRE, RIGHT_SOFT};
        for (int item = 1; item < screens.length; item++) {
            for (int i = 0; i < item; i++) {
                press(LEFT);
            }
            press(FIRE);
            assertEquals(screens[item], state());
            press(backKeys[item]);
            assertEquals(3, state());
            // A screen may reset the cursor or keep it on the item; either way RIGHT walks it back
            // to 0, so the next pass counts its LEFT presses from there.
            assertTrue(cursor() == 0 || cursor() == item);
            while (cursor() != 0) {
                press(RIGHT);
            }
        }
        press(FIRE);
        assertEquals(17, state());
    }

    @Test
    public void exitConfirmedOpensTheChannelAndEnds() throws Exception {
        menu(RIGHT_SOFT);
        // The first FIRE opens item 6 and the second confirms exiting, setting confirmExit; the
        // question that follows decides only whether the address is opened.
        press(RIGHT);
        press(FIRE);
        press(FIRE);
        assertTrue(((Boolean) get(MainCanvas.class, "confirmExit")).booleanValue());
        press(FIRE);
        // Three frames let the game act on the answer and shut down before the checks.
        frames(3);
        assertEquals("http://games.channel.example/go", System.getProperty("platformRequest"));
        assertNull(MyMIDlet.instance);
    }

    @Test
    public void exitDeclinedAfterTheChannelQuestionStillEnds() throws Exception {
        menu(RIGHT_SOFT);
        press(RIGHT);
        press(FIRE);
        press(FIRE);
        press(RIGHT_SOFT);
        frames(3);
        // Declining leaves the property cleared by MidletRunner at start, yet the MIDlet still
        // ends.
        assertNull(System.getProperty("platformRequest"));
        assertNull(MyMIDlet.instance);
    }

    @Test
    public void gamesChannelConfirmedOpensTheAddressAndEnds() throws Exception {
        menu(RIGHT_SOFT);
        // Two LEFT presses reach item 2, whose state 20 asks the same channel question directly.
        press(LEFT);
        press(LEFT);
        press(FIRE);
        assertEquals(20, state());
        press(FIRE);
        frames(3);
        assertEquals("http://games.channel.example/go", System.getProperty("platformRequest"));
        assertNull(MyMIDlet.instance);
    }
}
