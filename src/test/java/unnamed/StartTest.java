/*
 * Runs the game under MidletRunner and checks the answers to its first menu. The left soft key,
 * pressed at state 0, turns sound on with music volume 60, which the volume control shows after
 * two frames. The right soft key leaves sound off.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.MidletRunner;

@RunWith(MidletRunner.class)
public class StartTest {

    @Test
    public void titleSoundQuestionPromptAndMenuWithSound() throws Exception {
        assertEquals(0, state());
        menu(LEFT_SOFT);
        assertTrue(SoundManager.soundEnabled);
        assertEquals(60, SoundManager.musicVolume);
        frames(2);
        assertEquals(60, SoundManager.musicVolumeControl.getLevel());
    }

    @Test
    public void silentAnswer() throws Exception {
        menu(RIGHT_SOFT);
        assertFalse(SoundManager.soundEnabled);
    }
}
