/*
 * Plays levels through the keypad and direct changes to game state. Tests cover walking and
 * pushing blocks, and breaking bomb blocks and collecting bombs until a level is cleared. They
 * also cover losing lives, each pickup kind, running out of time, and the fail and win screens
 * with what they leave in the record. Most tests start from play, which leaves the board without
 * enemies, then put the hero, enemies or pickups where they are needed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.MidletRunner;

/** Level 1 (index 0): bomb blocks at (0,0) and (7,8), ice at (5,6), the hero starting at (3,4). */
@RunWith(MidletRunner.class)
public class PlayTest {

    /**
     * Loads the graphics for the given kind before the player is spawned on the cell.
     */
    private static void hero(int kind, int column, int row) {
        Player.loadActor(kind);
        MainCanvas.player.spawn(kind, column, row);
    }

    @Test
    public void heroMovesCellByCell() throws Exception {
        play(0, 0);
        hold(RIGHT, 6);
        // Extra frames let the hero finish the cell it was crossing after the key is released.
        frames(6);
        assertTrue(MainCanvas.player.column > 3);
        assertEquals(4, MainCanvas.player.row);
        // A resting hero's pixelX is 36 plus 24 per column, so column 4 gives 132.
        assertEquals(0, (MainCanvas.player.pixelX - 36) % 24);
    }

    @Test
    public void pushedBlockSlidesUntilTheEdgeAndCrushesAnEnemy() throws Exception {
        play(0, 0);
        // The hero stands left of the ice at (5,6), with an enemy beyond it on the same row.
        hero(0, 4, 6);
        MainCanvas.enemies[0].spawn(0, 6, 6);
        IceBlock ice = block(5, 6);
        hold(RIGHT, 2);
        frames(10);
        // The ice slides on to column 7, the last one, while the hero stays put.
        assertEquals(7, ice.gridX);
        assertFalse(ice.moving);
        assertEquals(4, MainCanvas.player.column);
        frames(10);
        // The crushed enemy is worth the 100 points.
        assertFalse(MainCanvas.enemies[0].alive);
        assertEquals(100, MainCanvas.score);
    }

    @Test
    public void unpushableBlockTakesMoreHitsFromAWeakerHero() throws Exception {
        play(0, 0);
        hero(0, 1, 0);
        IceBlock bomb = block(0, 0);
        hold(LEFT, 3);
        frames(8);
        // Hero kind 0 leaves the bomb block at (0,0) with health 2 after these frames, while hero
        // kind 1 breaks the one at (7,8) in the same time.
        assertEquals(2, bomb.health);
        assertEquals(4, bomb.type);
        assertTrue(bomb.visible);
        hero(1, 6, 8);
        bomb = block(7, 8);
        hold(RIGHT, 3);
        frames(8);
        assertFalse(bomb.visible);
    }

    @Test
    public void smashedBombsLeaveBombsAndTheLastOneClearsTheLevel() throws Exception {
        play(0, 1);
        hero(1, 1, 0);
        hold(LEFT, 25);
        // Breaking the block and collecting its bomb gives 100 plus 200 points and leaves one
        // bomb; the second bomb moves play to level index 1 with levelClear reset.
        assertEquals(1, IceBlock.bombCount);
        assertEquals(300, MainCanvas.score);
        hero(1, 6, 8);
        hold(RIGHT, 25);
        frames(30);
        assertEquals(1, MainCanvas.level);
        assertEquals(8, state());
        assertFalse(Player.levelClear);
    }

    @Test
    public void aBlockVanishingWhileEveryEffectSlotIsBusyGetsNoEffect() throws Exception {
        play(0, 0);
        // Marks every effect slot except the last alive at frame 0 before the block vanishes.
        for (int i = 0; i < Effect.pool.length - 1; i++) {
            Effect.pool[i].frame = 0;
            Effect.pool[i].alive = true;
        }
        IceBlock ice = block(5, 6);
        ice.vanish();
        assertFalse(ice.visible);
        assertEquals(100, MainCanvas.score);
        // The block still goes and pays 100, while the last slot stays unused.
        assertFalse(Effect.pool[Effect.pool.length - 1].alive);
    }

    @Test
    public void enemyTouchCostsALifeAndRestartsTheLevel() throws Exception {
        play(0, 0);
        hold(RIGHT, 4);
        frames(6);
        // An enemy spawned on the hero's current cell costs one life and sends the hero back to
        // column 3; the enemy survives.
        MainCanvas.enemies[0].spawn(0, MainCanvas.player.column, 4);
        frames(12);
        assertEquals(2, MainCanvas.lives);
        assertEquals(3, MainCanvas.player.column);
        assertTrue(MainCanvas.enemies[0].alive);
    }

    @Test
    public void pickups() throws Exception {
        play(0, 2);
        MainCanvas.enemies[0].spawn(0, 7, 0);
        MainCanvas.enemies[5].spawn(5, 0, 8);
        // A value of 20 leaves room to see the +15 bonus while the clock keeps running during the
        // loop.
        MainCanvas.timeLeft = 20;
        for (int kind = 0; kind < 6; kind++) {
            // place picks a random kind, so kind is then overwritten through reflection to cover 0
            // to 5 in order.
            Pickup.pickups[0].place(false, 6, 3);
            set(Pickup.pickups[0], "kind", new Integer(kind));
            MainCanvas.player.column = 6;
            MainCanvas.player.row = 3;
            // Three frames on the cell let applyPickups run, and then the hero steps off.
            frames(3);
            MainCanvas.player.row = 4;
            assertFalse(Pickup.pickups[0].active);
        }
        // The results come from one score item and speed raised to the cap of 6. Damage reaches
        // its cap of 3, and one life is added to the three play set. Time is at least 20 + 15,
        // less what ran out. Kind 5 put enemy slot 0 into state 3, while slot 5 stays in state 1.
        assertEquals(1000, MainCanvas.score);
        assertEquals(6, MainCanvas.player.stepSize);
        assertEquals(3, MainCanvas.player.damage);
        assertEquals(4, MainCanvas.lives);
        assertTrue(MainCanvas.timeLeft >= 34);
        assertEquals(3, MainCanvas.enemies[0].state);
        assertEquals(1, MainCanvas.enemies[5].state);
    }

    @Test
    public void timeOutSendsTheHomingEnemy() throws Exception {
        play(0, 0);
        MainCanvas.timeLeft = 1;
        // From 1 the clock runs out within 18 frames, and the homing enemy appears in slot 5.
        frames(18);
        assertTrue(MainCanvas.timeUp);
        assertTrue(MainCanvas.enemies[5].alive);
        assertTrue(MainCanvas.enemies[5].homing);
    }

    @Test
    public void lastLifeLostShowsFailThenMenuWithTheRecord() throws Exception {
        play(2, 0);
        MainCanvas.lives = 1;
        MainCanvas.score = 900;
        // The enemy is placed on the starting cell, so the last life is lost. State 15 shows the
        // fail image, and FIRE returns to the menu with level 2 and score 900 kept.
        MainCanvas.enemies[0].spawn(0, 3, 4);
        waitState(15);
        assertNotNull(ResourceLoader.failImage);
        press(FIRE);
        assertEquals(3, state());
        assertTrue(ResourceLoader.loadGame("ice"));
        assertEquals(2, MainCanvas.level);
        assertEquals(900, MainCanvas.score);
    }

    @Test
    public void clearingTheSixtiethLevelWins() throws Exception {
        play(59, 0);
        // One bomb is left, placed on the cell below the start (3,4), so walking down collects it
        // and clears level index 59. The win screen in state 16 then leads to a record reset to
        // level 0.
        IceBlock.bombCount = 1;
        Pickup.pickups[0].place(true, 3, 5);
        hold(DOWN, 6);
        waitState(16);
        assertNotNull(ResourceLoader.winImage);
        press(FIRE);
        assertEquals(3, state());
        assertTrue(ResourceLoader.loadGame("ice"));
        assertEquals(0, MainCanvas.level);
    }
}
