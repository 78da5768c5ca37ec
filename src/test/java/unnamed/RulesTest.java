/*
 * Checks rules that can be tested without playing: how text is split into lines, where a block may
 * slide on level index 0, and what a saved record keeps and returns.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Font;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.MidletRunner;

@RunWith(MidletRunner.class)
public class RulesTest {

    @Test
    public void textSplitsAtTheSplitterAndByWidth() {
        Font font = Font.getDefaultFont();
        // The splitter ends a line, so a trailing one leaves an empty last line.
        assertArrayEquals(new String[] {"ab", "cd", ""}, ResourceLoader.splitText("ab@cd@", font, 200, '@'));
        String text = "0123456789012345678901234567890123456789";
        String[] lines = ResourceLoader.splitText(text, font, 60, '@');
        assertTrue(lines.length > 1);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(font.stringWidth(lines[i]) <= 60);
            joined.append(lines[i]);
        }
        // Each line fits in 60 pixels and joining them gives back the text, so wrapping drops no
        // characters.
        assertEquals(text, joined.toString());
    }

    @Test
    public void blocksStopAtEdgesAndPlainBlocksButNotFlatOnes() throws Exception {
        play(0, 0);
        IceBlock corner = block(0, 0);
        // The asserts fix the directions: 1 is down, 2 left and 3 right, so 0 is up; up and left
        // are blocked at (0,0).
        corner.direction = 0;
        assertFalse(corner.canMove());
        corner.direction = 2;
        assertFalse(corner.canMove());
        corner.direction = 3;
        assertTrue(corner.canMove());
        // Moves an ice block by its fields alone, so canMove is judged at the given cell without
        // any sliding.
        IceBlock ice = block(5, 1);
        ice.gridY = 3;
        ice.direction = 3;
        assertFalse("the wall at (6,3) stops it", ice.canMove());
        ice.gridX = 2;
        ice.gridY = 4;
        ice.direction = 1;
        assertTrue("the spike at (2,5) is flat", ice.canMove());
        // Hides blocks[0], taken as the block at (0,0), so that cell no longer stops a block
        // moving left from (1,0).
        IceBlock.blocks[0].visible = false;
        ice.gridX = 1;
        ice.gridY = 0;
        ice.direction = 2;
        assertTrue("a smashed block no longer stops it", ice.canMove());
    }

    @Test
    public void recordKeepsLevelHeroScoreAndLives() throws Exception {
        menu(RIGHT_SOFT);
        MainCanvas.level = 7;
        MainCanvas.selectedItem = 2;
        MainCanvas.score = 999;
        MainCanvas.lives = 0;
        // saveGame also resets level and selectedItem to 0, as asserted below; score is cleared by
        // hand to show that loading restores it.
        assertTrue(ResourceLoader.saveGame("ice"));
        assertEquals(0, MainCanvas.level);
        assertEquals(0, MainCanvas.selectedItem);
        MainCanvas.score = 0;
        assertTrue(ResourceLoader.loadGame("ice"));
        assertEquals(7, MainCanvas.level);
        assertEquals(2, MainCanvas.selectedItem);
        assertEquals(999, MainCanvas.score);
        assertEquals("a record without lives gives one", 1, MainCanvas.lives);
        MainCanvas.level = 3;
        ResourceLoader.saveGame("ice");
        ResourceLoader.loadGame("ice");
        assertEquals("a second save replaces the record", 3, MainCanvas.level);
    }
}
