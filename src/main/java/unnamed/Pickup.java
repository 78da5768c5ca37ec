/*
 * Keeps a pool of ten board items, each a collectable or a bomb, and runs them through one cycle.
 * place puts an item on a grid cell and fixes its pixel position. applyPickups collects any active
 * item under a living player and applies its effect to shared MainCanvas, Player, enemy and bomb
 * state. A collected item of kinds 0 to 4 then shows a rising label, which tickFlash counts down
 * and drawFlash draws. Every slot of the pool must hold a Pickup before the static loops run,
 * since they dereference each entry.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Item pickup or bomb lying on the board
public final class Pickup {

	static Pickup[] pickups = new Pickup[10];
	/**
	 * Indexed by kind: 0 to 5 are items and 6 the bomb, whose image holds two animation frames
	 * side by side.
	 */
	private static Image[] itemIcons = new Image[7];
	/**
	 * Indexed by flashKind, so only kinds 0 to 4 have a label image.
	 */
	private static Image[] flashImages = new Image[5];

	/**
	 * 0 to 5 for items, 6 for the bomb; it selects the icon in draw and the effect in
	 * applyPickups.
	 */
	private int kind;
	private int screenX;
	private int screenY;
	private int gridX;
	int gridY;
	/**
	 * Cleared when collected; draw and applyPickups skip inactive items.
	 */
	boolean active;
	/**
	 * Independent of active, so the label keeps playing after the item has left the board.
	 */
	boolean flashing;
	private int flashTimer;
	private int flashKind;

	public Pickup() {
	}

	/**
	 * Icons already loaded are kept across calls; the label images are reloaded every time.
	 */
	static void loadImages() {
		for (int i = 0; i < itemIcons.length; i++) {
			if (itemIcons[i] == null) {
				itemIcons[i] = ResourceLoader.loadImage(6, "" + i);
			}
		}

		for (int i = 0; i < flashImages.length; i++) {
			flashImages[i] = ResourceLoader.loadImage(6, "s" + i);
		}
	}

	final void place(boolean isBomb, int col, int row) {
		this.gridX = col;
		this.gridY = row;

		// Cells are 24 pixels square and the board starts 24 pixels from the left and 72 from the
		// top, so cell (3,4) has its top-left corner at (96,168).
		this.screenX = 24 + this.gridX * 24;
		this.screenY = this.gridY * 24 + 72;

		this.active = true;

		// Random pickup kind, or bomb
		if (isBomb) {
			this.kind = 6; // Bomb pickup
		} else {
			this.kind = ResourceLoader.randomInRange(0, 5);

			// Spawn effect for the new item
			Effect.spawn(this.screenX + 12, this.screenY + 24, 5, this.gridX,
					this.gridY);
		}
	}

	/**
	 * Compares each active item with the player's cell, and a dead player collects nothing. The
	 * item is deactivated before its effect runs, so it is collected once.
	 */
	static void applyPickups() {
		for (int i = 0; i < pickups.length; i++) {
			if (pickups[i].active && pickups[i].gridX == MainCanvas.player.column
					&& pickups[i].gridY == MainCanvas.player.row
					&& MainCanvas.player.state != Player.STATE_DEAD) {
				Pickup pickup = pickups[i]; // Save reference for current pickup item
				pickups[i].active = false; // Remove from field

				// Kinds 5 and 6 show no label.
				if (pickup.kind <= 4) {
					pickup.flashing = true; // Activate message effect
					pickup.flashKind = pickup.kind; // Set effect type
					pickup.flashTimer = 15; // Display time in ticks
				}

				switch (pickup.kind) {
				case 0:
					MainCanvas.addScore(1000);
					break;

				case 1:
					SoundManager.playEffect(9);
					// Each speed item adds 2: from 2 this gives 4, then 6, then 8, which the cap
					// below returns to 6; from 3 it gives 5, which the next check turns into 4.
					MainCanvas.player.stepSize += 2;

					// Step size 5 does not divide the cell size
					if (MainCanvas.player.stepSize == 5) {
						MainCanvas.player.stepSize = 4;
					}

					if (MainCanvas.player.stepSize >= 6) {
						MainCanvas.player.stepSize = 6;
					}

					// Lowers a step that does not divide the 24-pixel cell by the remainder of
					// that division.
					if (24 % MainCanvas.player.stepSize != 0) {
						MainCanvas.player.stepSize -= 24 % MainCanvas.player.stepSize;
					}
					break;

				case 2:
					SoundManager.playEffect(9);
					MainCanvas.player.damage++;
					if (MainCanvas.player.damage >= 3) {
						MainCanvas.player.damage = 3;
					}
					break;

				case 3:
					SoundManager.playEffect(8);
					MainCanvas.lives++;
					if (MainCanvas.lives >= 10) {
						MainCanvas.lives = 10;
					}
					break;

				case 4:
					SoundManager.playEffect(9);
					// Once time has run out this item adds nothing, though the cap still applies;
					// from 50 the bonus gives 65, which is cut to 63.
					if (!MainCanvas.timeUp) {
						MainCanvas.timeLeft += 15;
					}

					if (MainCanvas.timeLeft >= 63) {
						MainCanvas.timeLeft = 63;
					}
					break;

				case 5:
					SoundManager.playEffect(3);
					// Put all non-homing enemies into their dying state
					for (int j = 0; j < MainCanvas.enemies.length; j++) {
						// Homing enemies and enemies that are not alive are left alone.
						if (MainCanvas.enemies[j].alive && !MainCanvas.enemies[j].homing) {
							MainCanvas.enemies[j].setState((byte) 3);
						}
					}
					break;

				case 6:
					SoundManager.playEffect(1);
					MainCanvas.addScore(200);
					// The bomb effect starts 2 pixels above the cell's bottom centre, the point
					// where place starts the item effect.
					Effect.spawn(pickup.screenX + 12, pickup.screenY + 24 - 2, 4,
							pickup.gridX, pickup.gridY);
					// Collecting the last bomb sets levelClear, which makes contact with a
					// spike harmless in Player.update.
					if (--IceBlock.bombCount <= 0) {
						Player.levelClear = true;
					}
					break;
				}
			}
		}
	}

	final void draw(Graphics g) {
		if (this.active) {
			// Resets the clip to the full 240 by 320 screen before drawing.
			g.setClip(0, 0, 240, 320);
			if (this.kind == 6) {
				// Draw the bomb with its shadow
				g.drawImage(ResourceLoader.shadowImage,
						this.gridX * 24 + 24 + 12,
						this.gridY * 24 + 72 + 24 + 1,
						Graphics.BOTTOM | Graphics.HCENTER);

				// Swaps between the two halves of the bomb image every 3 frames, using the frame
				// count modulo 6.
				if (MainCanvas.frameMod(6) < 3) {
					ResourceLoader.drawRegion(g, 0, 0, itemIcons[this.kind].getWidth() / 2,
							itemIcons[this.kind].getHeight(), this.screenX + 2,
							this.screenY - 22, itemIcons[this.kind]);
				} else {
					ResourceLoader.drawRegion(g, itemIcons[this.kind].getWidth() / 2, 0,
							itemIcons[this.kind].getWidth() / 2,
							itemIcons[this.kind].getHeight(), this.screenX + 2,
							this.screenY - 22, itemIcons[this.kind]);
				}
			} else {
				// Items are anchored by their bottom centre to the middle of the cell's lower
				// edge.
				g.drawImage(itemIcons[this.kind], this.screenX + 12,
						this.screenY + 24,
						Graphics.BOTTOM | Graphics.HCENTER);
			}
		}
	}

	/**
	 * A label set to 15 is drawn with timer values 15 down to 0 and stops once the count falls to
	 * -1.
	 */
	static void tickFlash() {
		for (int i = 0; i < pickups.length; i++) {
			if (pickups[i].flashing) {
				pickups[i].flashTimer--;
				if (pickups[i].flashTimer < 0) {
					pickups[i].flashing = false;
				}
			}
		}
	}

	static void drawFlash(Graphics g) {
		g.setClip(0, 0, 240, 320);
		for (int i = 0; i < pickups.length; i++) {
			if (pickups[i].flashing) {
				// The label image is three rows tall and flashTimer / 5 picks the row, so timer 12
				// shows row 2, two thirds of the way down. The y term 2 * timer - 30 lifts the
				// label as the timer falls, from screenY at 15 to screenY - 30 at 0.
				ResourceLoader.drawRegion(g, 0, flashImages[pickups[i].flashKind].getHeight() / 3
						* (pickups[i].flashTimer / 5),
						flashImages[pickups[i].flashKind].getWidth(),
						flashImages[pickups[i].flashKind].getHeight() / 3,
						pickups[i].screenX - 5,
						pickups[i].screenY + (pickups[i].flashTimer << 1) - 30,
						flashImages[pickups[i].flashKind]);
			}
		}
	}
}
