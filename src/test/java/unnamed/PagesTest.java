/*
 * Checks that the help and credit pages stay between 0 and their maximum.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.MidletRunner;

@RunWith(MidletRunner.class)
public class PagesTest {

    /**
     * Alternates DOWN and RIGHT for one press more than max, so both keys turn pages and the last
     * press meets the upper bound; UP at page 0 and the return to state 3 on FIRE check the other
     * ends.
     */
    private static void pages(String page, String last) throws Exception {
        int max = number(last);
        assertTrue(max > 0);
        press(UP);
        assertEquals(0, number(page));
        for (int i = 0; i <= max; i++) {
            press(i % 2 == 0 ? DOWN : RIGHT);
        }
        assertEquals(max, number(page));
        press(UP);
        assertEquals(max - 1, number(page));
        press(FIRE);
        assertEquals(3, state());
    }

    @Test
    public void helpPagesStayWithinBounds() throws Exception {
        menu(RIGHT_SOFT);
        for (int i = 0; i < 4; i++) {
            press(LEFT);
        }
        press(FIRE);
        assertEquals(5, state());
        pages("introPage", "maxIntroPage");
    }

    @Test
    public void creditPagesStayWithinBounds() throws Exception {
        menu(RIGHT_SOFT);
        // Two RIGHT presses from item 0 wrap to item 5, the credits.
        press(RIGHT);
        press(RIGHT);
        press(FIRE);
        assertEquals(6, state());
        pages("creditPage", "maxCreditPage");
    }
}
