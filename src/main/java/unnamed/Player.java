package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Player actor on a 24-pixel grid. State changes are requested through nextState, which update
 * applies on its next call.
 */
public final class Player extends Sprite {

	public static final byte STATE_NORMAL = 0;
	public static final byte STATE_MOVE = 1;
	public static final byte STATE_SMASH = 2;
	public static final byte STATE_DEAD = 3;

	private static final int ACTOR_COUNT = 3;

	private static Image[] imageCache = new Image[ACTOR_COUNT];
	private static short[][] shortData = new short[ACTOR_COUNT][];
	private static short[][][] frameShorts = new short[ACTOR_COUNT][][];
	private static byte[][][] frameBytes = new byte[ACTOR_COUNT][][];

	int stepSize;
	int damage;
	static byte[] startCell;
	static boolean levelClear;

	private static boolean canTurn;
	static boolean blockBroken;
	private static IceBlock targetBlock;

	public Player() {
	}

	/**
	 * pixelX/pixelY are the cell's center. Example: column 2, row 1 gives x = 12 + 48 + 24 = 84
	 * and y = 72 + 24 + 24 = 120.
	 */
	final void spawn(int actorKind, int gridCol, int gridRow) {
		this.kind = (byte) actorKind;
		this.alive = true;
		this.column = gridCol;
		this.row = gridRow;

		final int SCREEN_LEFT = 12;
		final int TOP_BAR = 72;
		this.pixelX = SCREEN_LEFT + gridCol * 24 + 24;
		this.pixelY = TOP_BAR + gridRow * 24 + 24;

		this.setState(STATE_NORMAL);
		this.facing = 1;

		// Each actor has different stats
		switch (this.kind) {
		case 0:
			this.damage = 1;
			this.stepSize = 6;
			break;

		case 1:
			this.damage = 3;
			this.stepSize = 3;
			break;

		case 2:
			this.damage = 2;
			this.stepSize = 4;
			break;
		}

		// Make sure step size divides evenly into cell size
		if (24 % this.stepSize != 0) {
			this.stepSize -= 24 % this.stepSize;
		}
	}

	/**
	 * Restores facing from nextFacing, which requestMove sets. SMASH and DEAD then set nextState to
	 * their own state so update does not switch straight back to NORMAL.
	 */
	final void setState(byte newState) {
		this.state = newState;
		this.facing = this.nextFacing;
		this.nextState = STATE_NORMAL;
		this.frame = 0;
		this.dx = 0;
		this.dy = 0;

		switch (this.state) {
		case STATE_NORMAL:
			break;

		case STATE_MOVE:
			switch (this.facing) {
			case 0:
				this.dy = -this.stepSize;
				break;

			case 1:
				this.dy = this.stepSize;
				break;

			case 2:
				this.dx = -this.stepSize;
				break;

			case 3:
				this.dx = this.stepSize;
				break;
			}
			break;

		case STATE_SMASH:
			SoundManager.playEffect(0);
			this.nextState = STATE_SMASH;
			break;

		case STATE_DEAD:
			SoundManager.playEffect(2);
			this.nextState = STATE_DEAD;
			break;
		}
	}

	/**
	 * The image slot marks the kind as loaded, so all three tables are read only once per kind.
	 * The .mf stream holds part data, then frame parts, then frame codes, in that order.
	 */
	static void loadActor(int actorKind) {
		if (imageCache[actorKind] == null) {
			imageCache[actorKind] = ResourceLoader.loadImage(4, "" + actorKind);

			DataInputStream dis = new DataInputStream("".getClass()
					.getResourceAsStream("/res/actor/" + actorKind + ".mf"));

			try {
				shortData[actorKind] = ResourceLoader.readShortArray(dis);
				frameShorts[actorKind] = ResourceLoader.readShortArray2D(dis);
				frameBytes[actorKind] = ResourceLoader.readByteArray2D(dis);

				dis.close();
				System.gc();
			} catch (Exception ex) {
				System.out.println("read actorImgData ex = " + ex);
			}
		}
	}

	final int getVariant() {
		return (this.facing == 2 ? 1 : 0);
	}

	/**
	 * Frame rows come in groups of four per state, one row per facing. DEAD gives (12 - facing) +
	 * facing = 12, one row for every facing.
	 */
	private int lastFrame() {
		return frameBytes[this.kind][getFrameOffset(this.state)
				+ this.facing].length - 1;
	}

	// Get frame offset for animation type
	final int getFrameOffset(int animType) {
		switch (animType) {
		case STATE_NORMAL:
			return 0;

		case STATE_MOVE:
			return 4;

		case STATE_SMASH:
			return 8;

		case STATE_DEAD:
			return 12 - this.facing;

		default:
			return -1;
		}
	}

	final short getFrameCode(int frameIdx) {
		return frameBytes[this.kind][frameIdx][this.frame];
	}

	final short[] getParts(int frameCode) {
		return frameShorts[this.kind][frameCode - 1];
	}

	/**
	 * Each part is four shorts starting at (|code| - 1) * 4. Example: codes 3 and -3 both read
	 * indices 8 to 11.
	 */
	final short[] getPart(int frameCode) {
		short[] partData = new short[4];
		final int pos = Math.abs(frameCode) - 1;

		for (int i = 0; i < partData.length; ++i) {
			partData[i] = shortData[this.kind][(pos << 2) + i];
		}

		return partData;
	}

	final Image getImage() {
		return imageCache[this.kind];
	}

	// Request player movement, turning in the given direction
	final void requestMove(int direction) {
		// While blockBroken is set, a request for the direction already faced is dropped. The flag
		// is cleared once the player is between cells.
		if (blockBroken) {
			if (direction == 1 && this.facing == 0)
				return;

			if (direction == 2 && this.facing == 1)
				return;

			if (direction == 3 && this.facing == 2)
				return;

			if (direction == 4 && this.facing == 3)
				return;
		}

		// canTurn is true only when the last update ended on a cell boundary.
		if (canTurn) {
			// Cannot turn while smashing or dead
			if (this.state == STATE_SMASH || this.state == STATE_DEAD) {
				return;
			}

			switch (direction) {
			case 1:
				this.nextState = STATE_MOVE;
				this.nextFacing = 0;
				this.facing = 0;
				this.dx = 0;
				this.dy = -this.stepSize;
				break;

			case 2:
				this.nextState = STATE_MOVE;
				this.nextFacing = 1;
				this.facing = 1;
				this.dx = 0;
				this.dy = this.stepSize;
				break;

			case 3:
				this.nextState = STATE_MOVE;
				this.nextFacing = 2;
				this.facing = 2;
				this.dx = -this.stepSize;
				this.dy = 0;
				break;

			case 4:
				this.nextState = STATE_MOVE;
				this.nextFacing = 3;
				this.facing = 3;
				this.dx = this.stepSize;
				this.dy = 0;
				break;

			default:
				// If actively moving, stop
				if (this.state != STATE_NORMAL) {
					this.nextState = STATE_NORMAL;
					// Jumping to the last frame makes the next update wrap the animation to 0.
					this.frame = lastFrame();
				}
				this.dx = 0;
				this.dy = 0;
				break;
			}
		}
	}

	final void update() {
		// Animate player sprite
		if (this.frame < lastFrame()) {
			this.frame++;
		} else {
			this.frame = 0;
		}

		// Change to new state if needed
		if (this.state != this.nextState) {
			this.setState(this.nextState);
		}

		// Update player behavior based on current state
		switch (this.state) {
		case STATE_MOVE:
			boolean atObstacle = false;

			// Check the blocks in the cell we are facing
			for (int i = 0; i < IceBlock.blocks.length; i++) {
				boolean facingObstacle = false;

				if (IceBlock.blocks[i].visible) {
					// Are we at a cell boundary?
					if ((this.pixelX - 12 - 24) % 24 == 0
							&& (this.pixelY - 72 - 24) % 24 == 0) {
						switch (this.facing) {
						case 0:
							// Facing up - check cell above
							facingObstacle = (this.column == IceBlock.blocks[i].gridX && this.row == IceBlock.blocks[i].gridY + 1);
							break;

						case 1:
							// Facing down - check cell below
							facingObstacle = (this.column == IceBlock.blocks[i].gridX && this.row == IceBlock.blocks[i].gridY - 1);
							break;

						case 2:
							// Facing left - check cell left
							facingObstacle = (this.row == IceBlock.blocks[i].gridY && this.column == IceBlock.blocks[i].gridX + 1);
							break;

						case 3:
							// Facing right - check cell right
							facingObstacle = (this.row == IceBlock.blocks[i].gridY && this.column == IceBlock.blocks[i].gridX - 1);
							break;
						}
					}
				}

				if (facingObstacle) {
					// Walked into a block
					if (IceBlock.blocks[i].type <= 5) {
						// Push it
						IceBlock.blocks[i].direction = this.facing;

						if (IceBlock.blocks[i].canMove()) {
							IceBlock.blocks[i].startMoving();
						} else {
							// Cannot move - attack it!
							targetBlock = IceBlock.blocks[i];
							this.setState(STATE_SMASH);
						}
					}

					// Deadly contact unless the level is already cleared
					if (IceBlock.blocks[i].spike && !levelClear) {
						this.move();
						this.setState(STATE_DEAD);
					}

					if (!IceBlock.blocks[i].flat) {
						atObstacle = true;
						break;
					}
				}
			}

			// Keep moving unless we hit an obstacle
			if (!atObstacle) {
				// Check if we're at the edge of the board
				boolean atEdge = false;

				// Rows run 0 to 8 and columns 0 to 7.
				if ((this.pixelX - 12 - 24) % 24 == 0
						&& (this.pixelY - 72 - 24) % 24 == 0) {
					switch (this.facing) {
					case 0:
						// Top edge
						atEdge = (this.row == 0);
						break;

					case 1:
						// Bottom edge
						atEdge = (this.row == 8);
						break;

					case 2:
						// Left edge
						atEdge = (this.column == 0);
						break;

					case 3:
						// Right edge
						atEdge = (this.column == 7);
						break;
					}
				}

				if (!atEdge) {
					// Continue moving
					this.move();

					// Update grid position
					this.column = (this.pixelX - 12 - 24) / 24;
					this.row = (this.pixelY - 72 - 24) / 24;
				}
			}
			break;

		case STATE_SMASH:
			// Return to normal once the smash animation has completed
			if (this.frame == lastFrame()) {
				this.setState(STATE_NORMAL);

				// Attack the target
				targetBlock.health -= this.damage;

				// Create hit particle
				if (targetBlock.health == 2) {
					Effect.spawn(targetBlock.posX + 12, targetBlock.posY + 24 - 6,
							2, this.column, this.row);
				} else {
					Effect.spawn(targetBlock.posX + 12, targetBlock.posY + 24 - 6,
							3, this.column, this.row);
				}

				// Cap health at zero
				if (targetBlock.health <= 0) {
					targetBlock.health = 0;
				}

				// Crack the block according to its remaining health
				switch (targetBlock.health) {
				case 0:
					// Block smashed
					blockBroken = true;
					targetBlock.vanish();
					break;

				case 1:
					// Block badly cracked
					if (targetBlock.type <= 2) {
						targetBlock.type = 2;
					} else {
						targetBlock.type = 5;
					}
					break;

				case 2:
					// Block cracked
					if (targetBlock.type <= 2) {
						targetBlock.type = 1;
					} else {
						targetBlock.type = 4;
					}
					break;
				}
			}
			break;

		case STATE_DEAD:
			// Check if death animation completed
			if (this.frame == lastFrame()) {
				// Lives drop before the test, so losing the last life (1 to 0) ends the game.
				if (--MainCanvas.lives > 0) {
					// Restart level
					MainCanvas.resetObjects();
					MainCanvas.startLevel();
				} else {
					// Game over
					MainCanvas.changeState((byte) 15);
				}
			}
			break;
		}

		// Handle grid vs. pixel positioning
		if (this.state != STATE_DEAD && this.state != STATE_SMASH) {
			// At grid cell boundary?
			if ((this.pixelX - 12 - 24) % 24 != 0
					|| (this.pixelY - 72 - 24) % 24 != 0) {
				// Cannot turn between cells
				canTurn = false;

				// Stay in movement state while between cells
				blockBroken = false;
				this.nextState = STATE_MOVE;
			} else {
				// Can turn at grid boundaries
				canTurn = true;

				// Allow state changes
				this.nextState = STATE_NORMAL;
			}
		}
	}

	final void draw(Graphics g) {
		g.setClip(0, 0, 240, 320);
		// The shadow is drawn first so the sprite covers it.
		g.drawImage(ResourceLoader.shadowImage, this.pixelX, this.pixelY + 1,
				Graphics.BOTTOM | Graphics.HCENTER);
		this.paint(g);
	}

	final boolean collidesWith(Enemy other) {
		// Strict comparisons let 16-pixel boxes that only touch miss. Example: x 10 and 26 do not
		// collide.
		return this.pixelX < other.pixelX + 16 && this.pixelY < other.pixelY + 16
				&& other.pixelX < this.pixelX + 16 && other.pixelY < this.pixelY + 16;
	}
}
