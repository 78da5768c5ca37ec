/*
 * Checks the volume screen reached from the main menu and from the in-game menu, and that a sound
 * effect can be played again once it has finished.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.MidletRunner;

@RunWith(MidletRunner.class)
public class SoundTest {

    /** Right raises the level by 20 up to 100, left lowers it, 0 turns sound off, right turns it on at 20. */
    private static void steps() throws Exception {
        // The level starts at 60, so RIGHT gives 80, then 100, and stays there, with
        // effectVolumes[3] following the music level; five LEFT presses from 100 pass 80, 60, 40
        // and 20 to 0.
        int[] levels = {80, 100, 100};
        for (int i = 0; i < levels.length; i++) {
            press(RIGHT);
            assertEquals(levels[i], SoundManager.musicVolume);
            assertEquals(levels[i], SoundManager.effectVolumes[3].getLevel());
        }
        for (int i = 0; i < 5; i++) {
            press(LEFT);
        }
        assertEquals(0, SoundManager.musicVolume);
        assertFalse(SoundManager.soundEnabled);
        press(RIGHT);
        assertTrue(SoundManager.soundEnabled);
        assertEquals(20, SoundManager.musicVolume);
        assertEquals(20, SoundManager.musicVolumeControl.getLevel());
    }

    @Test
    public void volumeFromTheMainMenu() throws Exception {
        // Three LEFT presses reach item 3, the volume screen in state 4.
        menu(LEFT_SOFT);
        for (int i = 0; i < 3; i++) {
            press(LEFT);
        }
        press(FIRE);
        assertEquals(4, state());
        steps();
        press(FIRE);
        assertEquals(3, state());
    }

    @Test
    public void volumeFromTheGameMenu() throws Exception {
        menu(LEFT_SOFT);
        MainCanvas.lives = 3;
        ResourceLoader.saveGame("ice");
        press(LEFT);
        press(FIRE);
        waitState(8);
        // After continuing into a level, the left soft key menu, DOWN and FIRE open the same
        // volume screen.
        press(LEFT_SOFT);
        press(DOWN);
        press(FIRE);
        steps();
    }

    @Test
    public void effectsPlayAgainOnceTheLastHasEnded() throws Exception {
        menu(LEFT_SOFT);
        // Player here is the media player, not the game's class; slot 0 holds the effect played
        // below.
        Player beat = ((Player[]) get(SoundManager.class, "effectPlayers"))[0];
        SoundManager.playEffect(0);
        assertEquals(Player.STARTED, beat.getState());
        // 400 ms lets the effect end, so the player is back in PREFETCHED and ready to start
        // again.
        Thread.sleep(400);
        assertEquals(Player.PREFETCHED, beat.getState());
        SoundManager.playEffect(0);
        assertEquals(Player.STARTED, beat.getState());
    }
}
