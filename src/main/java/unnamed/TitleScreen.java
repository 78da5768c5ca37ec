/*
 * Runs the title sequence: a 20-tick startup splash, then a prompt asking whether to play with
 * sound, then a scripted logo animation that ends by switching MainCanvas to state 2. The
 * constructor loads every image and prefetches the title MIDI. tick moves through the phases and
 * steps the script, render draws whichever phase is current, and handleKey takes the sound choice.
 * The phases live in static flags checked in the order startupPhase, askingSound, logoVisible.
 * handleKey records the choice in musicReady and selectedMode, and tick reads both when the script
 * runs out and before it releases all images.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class TitleScreen {

	private static boolean playingMusic = false;
	private static boolean logoVisible = true;

	private static boolean startupPhase = true;
	/**
	 * Cleared only by handleKey on key 5 or 6. While it is true, render shows the sound prompt
	 * over the splash.
	 */
	private static boolean askingSound = true;

	private static Image gameLogo;

	private static Image soundAskImage;
	/**
	 * Gates the end of the script in tick, so the animation cannot finish before a sound choice is
	 * made, even when frameIndex has passed the last row.
	 */
	private static boolean musicReady;
	private static int selectedMode = 0; // 0 = sound enabled, 1 = silent

	/**
	 * Time at the end of the previous animated tick. A value of 0 means there was none yet, so the
	 * first tick skips the pacing check.
	 */
	private static long lastFrameTime = 0;
	/**
	 * 40 ms. This is the usual row delay in animationScript and the shortest gap tick allows
	 * between animated ticks.
	 */
	private static int frameDelay = 0x28;

	private static int startupTicks;
	private static Image logo51;
	private static Image logo52;
	private static Player midiPlayer;
	private static Image background;
	private static Image[] logoImages;
	private static int frameIndex;
	/**
	 * Horizontal centres of the three logo slots that render fills from each script row.
	 */
	private static int[] logoX;

	private static int[] sceneOffsets;
	private static int[] spriteCodes;
	private static int[][] animationScript;

	static {
		new SoundManager();
		logo51 = null;
		logo52 = null;
		background = null;
		frameIndex = 0;
		logoX = new int[] { 67, 120, 172 };

		sceneOffsets = new int[] { 0x10, 0xe, 5, 1, -3, -2, 2 };

		spriteCodes = new int[] { 0x12, 0xf, -2, 0 };

		// Each row is one step: three (image code, value) pairs for the slots at logoX, then the
		// step's delay in ms at index 6. Code -1 leaves a slot empty. Codes 3 and 4 draw at
		// logoX[0] and logoX[2] whatever their slot. Code 5 picks logo51, logoImages[5] or logo52
		// by matching the value against spriteCodes. Any other code indexes logoImages, with the
		// value as a y offset from 156. For example, the first row draws logoImages 2, 0 and 1 at
		// y 158 for 40 ms, and the second row holds for 20 * 40 = 800 ms.
		animationScript = new int[][] {
				{ 2, sceneOffsets[6], 0, sceneOffsets[6], 1, sceneOffsets[6],
						frameDelay },
				{ 2, sceneOffsets[2], 0, sceneOffsets[2], 1, sceneOffsets[2],
						20 * frameDelay },
				{ 2, sceneOffsets[1], 0, sceneOffsets[1], 1, sceneOffsets[1],
						frameDelay },
				{ 2, sceneOffsets[0], 0, sceneOffsets[0], 1, sceneOffsets[0],
						frameDelay, 0x02 },
				{ -1, spriteCodes[0], -1, spriteCodes[0], -1, spriteCodes[0],
						frameDelay },
				{ -1, spriteCodes[0], 5, spriteCodes[0], -1, spriteCodes[0],
						frameDelay },
				{ -1, spriteCodes[0], 5, spriteCodes[1], -1, spriteCodes[0],
						frameDelay },
				{ -1, spriteCodes[0], 5, spriteCodes[2], -1, spriteCodes[0],
						frameDelay },
				{ -1, spriteCodes[0], 5, spriteCodes[3], -1, spriteCodes[0],
						frameDelay },
				{ -1, spriteCodes[0], 5, spriteCodes[0], -1, spriteCodes[0],
						frameDelay },
				{ -1, spriteCodes[0], 5, spriteCodes[1], 5, spriteCodes[0],
						frameDelay, 1 },
				{ -1, spriteCodes[0], 5, spriteCodes[2], 5, spriteCodes[1],
						frameDelay },
				{ 5, spriteCodes[0], 5, spriteCodes[3], 5, spriteCodes[2],
						frameDelay },
				{ 5, spriteCodes[1], 5, spriteCodes[0], 5, spriteCodes[3],
						frameDelay },
				{ 5, spriteCodes[2], 5, spriteCodes[1], 5, spriteCodes[0],
						frameDelay },
				{ 5, spriteCodes[3], 5, spriteCodes[2], 5, spriteCodes[1],
						frameDelay },
				{ 5, spriteCodes[0], 5, spriteCodes[3], 5, spriteCodes[2],
						frameDelay },
				{ 5, spriteCodes[1], 5, spriteCodes[0], 5, spriteCodes[3],
						frameDelay },
				{ 5, spriteCodes[2], 2, sceneOffsets[0], 5, spriteCodes[0],
						frameDelay },
				{ 5, spriteCodes[3], 2, sceneOffsets[1], 5, spriteCodes[1],
						frameDelay },
				{ 5, spriteCodes[0], 2, sceneOffsets[2], 5, spriteCodes[2],
						frameDelay },
				{ 5, spriteCodes[1], 2, sceneOffsets[3], 5, spriteCodes[3],
						frameDelay },
				{ 5, spriteCodes[2], 2, sceneOffsets[4], 5, spriteCodes[0],
						frameDelay },
				{ 5, spriteCodes[3], 2, sceneOffsets[5], 5, spriteCodes[1],
						frameDelay },
				{ 3, sceneOffsets[0], 2, sceneOffsets[6], 5, spriteCodes[2],
						frameDelay },
				{ 3, sceneOffsets[1], 2, sceneOffsets[6], 5, spriteCodes[3],
						frameDelay },
				{ 3, sceneOffsets[2], 2, sceneOffsets[6], 5, spriteCodes[0],
						frameDelay },
				{ 3, sceneOffsets[3], 2, sceneOffsets[6], 5, spriteCodes[1],
						frameDelay },
				{ 3, sceneOffsets[4], 2, sceneOffsets[6], 5, spriteCodes[2],
						frameDelay },
				{ 3, sceneOffsets[5], 2, sceneOffsets[6], 5, spriteCodes[3],
						frameDelay },
				{ 4, sceneOffsets[0], 2, sceneOffsets[6], 3, sceneOffsets[6],
						frameDelay },
				{ 4, sceneOffsets[1], 2, sceneOffsets[6], 3, sceneOffsets[6],
						frameDelay },
				{ 4, sceneOffsets[2], 2, sceneOffsets[6], 3, sceneOffsets[6],
						frameDelay },
				{ 4, sceneOffsets[6], 2, sceneOffsets[6], 3, sceneOffsets[6],
						1000 } };
	}

	/**
	 * Realizing and prefetching here lets handleKey start the MIDI without a load delay. If this
	 * fails, the error is printed and midiPlayer keeps its earlier value, which handleKey checks
	 * for null before starting it.
	 */
	public TitleScreen() {
		loadImages();
		try {
			DataInputStream stream = new DataInputStream("".getClass()
					.getResourceAsStream("/res/logo/sound1.mid"));
			midiPlayer = Manager.createPlayer(stream, "audio/midi");

			midiPlayer.realize();
			midiPlayer.prefetch();
			stream.close();
			System.gc();
		} catch (Exception ex) {
			System.out.println("load G+ music ex = " + ex);
		}
	}

	/**
	 * Keys are ignored during the startup splash and after a choice is made. Key code 5 chooses
	 * sound and starts the title MIDI at once, and key code 6 chooses silence. Either choice
	 * restarts the script at row 0 and sets musicReady so tick can finish the sequence.
	 */
	public static void handleKey(int keyCode) {
		if (startupPhase)
			return;

		if (askingSound) {
			if (keyCode == 5) {
				musicReady = true;
				playingMusic = true;
				logoVisible = true;
				askingSound = false;
				frameIndex = 0;
				selectedMode = 0;
				try {
					if (!playingMusic) {
						midiPlayer.close();
						midiPlayer = null;
					} else {
						if (midiPlayer != null) {
							midiPlayer.start();
						}
					}
				} catch (Exception ex) {
					System.out.println("play G+ music ex = " + ex);
				}
			} else if (keyCode == 6) {
				musicReady = true;
				playingMusic = false;
				logoVisible = true;
				askingSound = false;
				frameIndex = 0;
				selectedMode = 1;
			}
		}
	}

	public static void render(Graphics g) {
		g.setClip(0, 0, 240, 320);

		if (startupPhase) {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.drawImage(gameLogo, (240 - gameLogo.getWidth()) / 2, 25,
					Graphics.TOP | Graphics.LEFT);
			g.drawImage(logoImages[2], (240 - logoImages[2].getWidth()) / 2,
					125, Graphics.TOP | Graphics.LEFT);
		} else if (askingSound) {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.drawImage(gameLogo, (240 - gameLogo.getWidth()) / 2, 25,
					Graphics.TOP | Graphics.LEFT);
			g.drawImage(logoImages[2], (240 - logoImages[2].getWidth()) / 2,
					125, Graphics.TOP | Graphics.LEFT);
			g.drawImage(soundAskImage, 0, 320, Graphics.LEFT | Graphics.BOTTOM);
		} else if (logoVisible) {
			g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
			g.setColor(0x00FFFFFF);
			g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
			g.drawImage(background, 0, 0, 0);
			for (int i = 0; i < 3; i++) {
				// Slot i reads its image code at index 2i and its value at index 2i+1 of the
				// current row.
				if (animationScript[frameIndex][(i << 1)] != -1) {
					int x2 = logoX[i];

					if (animationScript[frameIndex][(i << 1)] == 3) {
						x2 = logoX[0];
					} else if (animationScript[frameIndex][(i << 1)] == 4) {
						x2 = logoX[2];
					}

					if (animationScript[frameIndex][(i << 1)] == 5) {
						// Shifts logo51 and logo52 one pixel left in slots 1 and 2.
						int[] xc = { 0, -1, -1 };
						int y2 = 129;
						// A value equal to spriteCodes[3] matches none of these tests, so the slot
						// stays blank for that step.
						if (animationScript[frameIndex][(i << 1) + 1] == spriteCodes[0]) {
							g.drawImage(logo51, x2 + xc[i], y2,
									Graphics.TOP | Graphics.HCENTER);
						} else if (animationScript[frameIndex][(i << 1) + 1] == spriteCodes[1]) {
							g.drawImage(logoImages[animationScript[frameIndex][(i << 1)]],
									x2, y2 + 27, Graphics.VCENTER | Graphics.HCENTER);
						} else if (animationScript[frameIndex][(i << 1) + 1] == spriteCodes[2]) {
							g.drawImage(logo52, x2 + xc[i], y2 - 1,
									Graphics.TOP | Graphics.HCENTER);
						}
					} else {
						// The value is a y offset: y = value + 156, so sceneOffsets[0], which is
						// 16, gives 172.
						g.drawImage(logoImages[animationScript[frameIndex][(i << 1)]], x2,
								animationScript[frameIndex][(i << 1) + 1] + 100 + 56,
								Graphics.VCENTER | Graphics.HCENTER);
					}
				}
			}
		} else {
			g.setColor(0);
			g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
		}
	}

	/**
	 * logoVisible starts true, so frameIndex advances during startup and the prompt too. handleKey
	 * sets it back to 0 once a choice is made.
	 */
	static void tick() {
		try {
			if (startupPhase) {
				startupTicks++;
				if (startupTicks >= 20) {
					startupPhase = false;
				}
			}

			if (!logoVisible)
				return;

			// Sleeps for the current row's delay before stepping. During the prompt frameIndex
			// keeps rising, and once it reaches the row count this lookup throws and the empty
			// catch ends the tick. That repeats on each tick until handleKey resets frameIndex.
			Thread.sleep(animationScript[frameIndex][6]);
			frameIndex++;
			// Adds a further sleep only when less than frameDelay has passed since the previous
			// tick ended.
			if (lastFrameTime != 0) {
				long timeNow = System.currentTimeMillis();
				long timeElapsed = timeNow - lastFrameTime;
				if (timeElapsed < frameDelay) {
					Thread.sleep(frameDelay - timeElapsed);
				}
			}

			lastFrameTime = System.currentTimeMillis();
			// Reached after the last row's 1000 ms sleep. Sound settings are applied only when
			// selectedMode is 0.
			if (frameIndex >= animationScript.length && musicReady) {
				logoVisible = false;

				MainCanvas.changeState((byte) 2);

				if (selectedMode == 0) {
					SoundManager.soundEnabled = true;
					SoundManager.musicVolume = 60;

					// Every effect volume is set to the same level of 60 before music 3 restarts.
					for (int i = 0; i < SoundManager.effectVolumes.length; i++) {
						SoundManager.effectVolumes[i].setLevel(SoundManager.musicVolume);
					}

					SoundManager.restartMusic(3);
				}
				if (!playingMusic) {
					releaseImages();
					return;
				}
				releaseImages();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Loads logo0 to logo5 into logoImages, and index 5 is the image code 5 draws centred. A
	 * thrown exception stops the remaining loads and prints a single message.
	 */
	private static void loadImages() {
		try {
			gameLogo = ResourceLoader.loadImage(0, "logo/gameLogo");

			soundAskImage = ResourceLoader.loadImage(0, "logo/soundAsk");
			background = ResourceLoader.loadImage(0, "logo/bg");

			logoImages = new Image[6];
			for (int i = 0; i < 6; i++)
				logoImages[i] = ResourceLoader.loadImage(0, "logo/logo" + i);
			logo51 = ResourceLoader.loadImage(0, "logo/logo51");
			logo52 = ResourceLoader.loadImage(0, "logo/logo52");

		} catch (Exception ex) {
			System.out.println("there is a error when init");
		}
	}

	/**
	 * Drops every image and the midiPlayer reference so System.gc can reclaim them. After this,
	 * render only reaches its last branch, which draws no images.
	 */
	private static void releaseImages() {

		gameLogo = null;

		soundAskImage = null;

		background = null;

		logoImages = null;

		logo51 = null;
		logo52 = null;

		midiPlayer = null;

		System.gc();
	}
}
