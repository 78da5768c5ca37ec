/*
 * Follows a new game and the continue option from the main menu: story pages in state 17, hero
 * choice in state 14 and loading into play in state 8. It also covers the question in state 12
 * before an existing record is replaced, and state 13 when continuing finds no record.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.MidletRunner;

@RunWith(MidletRunner.class)
public class NewGameTest {

    /**
     * Presses FIRE until the story gives way to hero selection, allowing up to 200 presses for
     * pages that must slide in first.
     */
    private static void story() throws Exception {
        for (int i = 0; i < 200 && state() == 17; i++) {
            press(FIRE);
        }
        assertEquals(14, state());
    }

    @Test
    public void storyHeroSelectAndLoadingReachTheFirstLevel() throws Exception {
        menu(RIGHT_SOFT);
        press(FIRE);
        assertEquals(17, state());
        press(FIRE);
        assertEquals("a page only ends once it has slid in", 0, number("storyIndex"));
        story();
        // RIGHT raises selectedItem to 2, and two LEFT presses from there end at 1, the hero then
        // chosen.
        press(RIGHT);
        assertEquals(2, MainCanvas.selectedItem);
        press(LEFT);
        press(LEFT);
        assertEquals(1, MainCanvas.selectedItem);
        press(FIRE);
        waitState(8);
        assertEquals(0, MainCanvas.level);
        // The selected hero becomes the player's kind, and the first level starts at cell (3,4).
        assertEquals(1, MainCanvas.player.kind);
        assertEquals(3, MainCanvas.player.column);
        assertEquals(4, MainCanvas.player.row);
    }

    @Test
    public void savedRecordAsksBeforeItIsOverwritten() throws Exception {
        menu(RIGHT_SOFT);
        MainCanvas.level = 7;
        MainCanvas.score = 500;
        // A saved record makes the new game item ask in state 12 instead of starting the story.
        ResourceLoader.saveGame("ice");
        press(FIRE);
        assertEquals(12, state());
        press(RIGHT_SOFT);
        assertEquals(3, state());
        // Choosing new game again and confirming resets level, score and lives to 0, 0 and 3.
        press(FIRE);
        press(FIRE);
        assertEquals(17, state());
        assertEquals(0, MainCanvas.level);
        assertEquals(0, MainCanvas.score);
        assertEquals(3, MainCanvas.lives);
    }

    @Test
    public void continueRestoresTheSavedGame() throws Exception {
        menu(RIGHT_SOFT);
        MainCanvas.level = 4;
        MainCanvas.selectedItem = 2;
        MainCanvas.score = 1234;
        MainCanvas.lives = 2;
        ResourceLoader.saveGame("ice");
        // Item 1 is continue; loading restores the saved level, the hero as player kind, the score
        // and the lives.
        press(LEFT);
        press(FIRE);
        waitState(8);
        assertEquals(4, MainCanvas.level);
        assertEquals(2, MainCanvas.player.kind);
        assertEquals(1234, MainCanvas.score);
        assertEquals(2, MainCanvas.lives);
    }

    @Test
    public void continueWithoutARecord() throws Exception {
        menu(RIGHT_SOFT);
        press(LEFT);
        press(FIRE);
        // Relies on no record having been saved earlier in this run. Continue then shows state 13,
        // where FIRE does nothing and the right soft key goes back.
        assertEquals(13, state());
        press(FIRE);
        assertEquals(13, state());
        press(RIGHT_SOFT);
        assertEquals(3, state());
    }
}
