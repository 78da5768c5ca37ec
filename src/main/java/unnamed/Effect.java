/*
 * Runs a fixed pool of one-shot animations and applies each one's game action when its animation
 * ends: some drop pickups, one ends the level, and one clears blocks and can kill the player.
 * loadAll fills per-kind image and animation tables that the Sprite drawing callbacks here read.
 * spawn claims an idle slot, updateAll advances and resolves live effects each tick, and drawAll
 * paints them, then repaints nearby shadows and the player above them.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Effect extends Sprite {
    /**
     * Per-kind tables for kinds 0..6, filled by loadEffectData: piece rectangles (four shorts
     * each), part groups and frame sequences.
     */
    private static Image[] effectImages = new Image[7];
    private static short[][] effectShorts = new short[7][];
    private static short[][][] effectSegments = new short[7][][];
    private static byte[][][] effectBytes = new byte[7][][];

   /**
    * spawn reads slots without a null check, so they must hold Effect objects before it runs;
    * updateAll and drawAll skip null slots.
    */
   static Effect[] pool = new Effect[16];
    /**
     * Never assigned in this class, so it stays 0 and maxFrame always measures sequence 0.
     */
    private int frameIndex;

    /**
     * Claims the first idle slot and restarts its animation; x,y are pixels and cellX,cellY the
     * board cell the kind's action uses.
     */
    static void spawn(int x, int y, int effectType, int cellX, int cellY) {
        int index = 0;
        Effect free;

        // the last pool slot is never handed out
        while(true) {
            if (index < pool.length - 1) {
                if (!pool[index].alive) {
                    free = pool[index];
                    break;
                }

                ++index;
                continue;
            }

            // every usable slot is busy: no effect is shown
            return;
        }

        free.pixelX = x;
        free.pixelY = y;
        free.column = cellX;
        free.row = cellY;
        free.kind = (byte)effectType;
        free.frame = 0;
        free.alive = true;
    }

    static void updateAll() {
        effects:
        for(int slot = 0; slot < pool.length; ++slot) {
            if (pool[slot] != null && pool[slot].alive) {
              Effect effect;
                // Reaching maxFrame retires every kind except 6 before its action runs.
                if ((effect = pool[slot]).frame == effect.maxFrame()) {
                    if (effect.kind != 6) {
                        effect.alive = false;
                    }
                    int i;
                    switch(effect.kind) {
                    // Only the first free pickup slot is considered, and it is filled only when
                    // randomInRange(0,6) returns 0.
                    case 0:
                        Player.blockBroken = false;

                        for(i = 0; i < Pickup.pickups.length; ++i) {
                            if (!Pickup.pickups[i].active && !Pickup.pickups[i].flashing) {
                                if (ResourceLoader.randomInRange(0, 6) == 0) {
                                    Pickup.pickups[i].place(false, effect.column, effect.row);
                                }
                                // a free pickup slot skips the rest of this effect's update
                                continue effects;
                            }
                        }
                        break;
                    // Always fills the first free pickup slot, passing true to place.
                    case 1:
                        Player.blockBroken = false;
 
                        for(i = 0; i < Pickup.pickups.length; ++i) {
                            if (!Pickup.pickups[i].active && !Pickup.pickups[i].flashing) {
                                Pickup.pickups[i].place(true, effect.column, effect.row);
                                continue effects;
                            }
                        }
                        break;
                    case 4:
                    	if(IceBlock.bombCount <= 0){
                        	MainCanvas.waitingNextLevel = true;
                        }
                        break;
                    // The area spans columns column-1..column+1 and rows row-2..row. FallingBomb
                    // spawns this kind one row below itself, so a bomb at cell (3,4) gives effect
                    // row 5 and clears columns 2..4, rows 3..5. Only visible blocks of type 5 or
                    // less vanish.
                    case 6:
                        // clears the 3x3 cells around the blast
                        for(i = 0; i < 3; ++i) {
                            for(int dy = 0; dy < 3; ++dy) {
                                for(int block = 0; block < IceBlock.blocks.length; ++block) {
                                    if(IceBlock.blocks[block].type <= 5 && IceBlock.blocks[block].visible && 
                                    		IceBlock.blocks[block].gridX == effect.column - 1 + i && 
                                    		IceBlock.blocks[block].gridY == effect.row - 2 + dy){
                                    	IceBlock.blocks[block].vanish();
                                    }
                                }
                            }
                        }
                        // Kind 6 is retired only here, so the player check below runs on each
                        // earlier frame but not this one.
                        effect.alive = false;
                        break;
                    default:
                        break;
                    }
                }

                // While the blast animates, a player inside the same 3x3 area dies unless already
                // dead or the level is clear.
                if (effect.kind == 6 && effect.alive) {
                    for(int dx = 0; dx < 3; ++dx) {
                        for(int dy = 0; dy < 3; ++dy) {
                            if(MainCanvas.player.column == effect.column - 1 + dx){
                            	if(MainCanvas.player.row == effect.row - 2 + dy){
                            		if (MainCanvas.player.state != Player.STATE_DEAD &&
                            				   !Player.levelClear) {
                            				   MainCanvas.player.setState(Player.STATE_DEAD);
                            			  }
                            	}
                            }
                        	
                        }
                    }
                }

                if (effect.frame < effect.maxFrame()) {
                    ++effect.frame;
                } else {
                    effect.frame = 0;
                }
            }
        }

    }

    /**
     * For kinds 0, 1, 4 and 5 the cell directly below is repainted after the effect, so shadows
     * there, and a player standing there, end up above it.
     */
    static void drawAll(Graphics g) {
        for(int slot = 0; slot < pool.length; ++slot) {
            if (pool[slot] != null && pool[slot].alive) {
                (pool[slot]).paint(g);
                Effect effect;
                if ((effect = pool[slot]).kind <= 1 || effect.kind == 4 || effect.kind == 5 ) {
                    // Screen position is converted to a board cell with 24-pixel cells, offset 24
                    // across and 73 down. For example, pixelX=96 gives column 3 and pixelY=145 gives
                    // row 3.
                    int column = (effect.pixelX - 24) / 24;
                    int row = (effect.pixelY - 72 -1) / 24;
                    int block;
                    
                    // redraw shadows of blocks just below the effect so they stay on top
                    for(block = 0; block < IceBlock.blocks.length; ++block) {
                    	if(column == IceBlock.blocks[block].gridX && row+1 == IceBlock.blocks[block].gridY){
                    		if(IceBlock.blocks[block].visible){
                    			if(IceBlock.blocks[block].showShadow){
                                 	// The clip is reset to the full 240x320 screen; the shadow is
                                 	// centred at posX+12 with its bottom edge on posY.
                                 	g.setClip(0, 0, 240, 320);                                  
                                    g.drawImage(IceBlock.shadowImages[IceBlock.blocks[block].type], 
                                    		IceBlock.blocks[block].posX+12, 
                                    		IceBlock.blocks[block].posY - IceBlock.shadowImages[IceBlock.blocks[block].type].getHeight(), Graphics.TOP | Graphics.HCENTER);
                    			}

                    		}
                    	}

                    }
                    
                    // Painting the player after the effect keeps it in front; the shadows of
                    // blocks just below the player are then redrawn over it.
                    if(column == MainCanvas.player.column && row+1 == MainCanvas.player.row){
                    	
                          MainCanvas.player.paint(g);
                          
                          for(block = 0; block < IceBlock.blocks.length; ++block) {
                        	if(MainCanvas.player.column == IceBlock.blocks[block].gridX &&MainCanvas.player.row +1 == IceBlock.blocks[block].gridY ){
                           		if(IceBlock.blocks[block].visible){
                        			if(IceBlock.blocks[block].showShadow){
                                     	g.setClip(0, 0, 240, 320);                                  
                                        g.drawImage(IceBlock.shadowImages[IceBlock.blocks[block].type], 
                                        		IceBlock.blocks[block].posX+12, 
                                        		IceBlock.blocks[block].posY - IceBlock.shadowImages[IceBlock.blocks[block].type].getHeight(), Graphics.TOP | Graphics.HCENTER);
                        			}
                        		}
                          	}
                          }

                    }
                    }
            }
        }

    }

    /**
     * Skips kinds whose image is already loaded, so repeated calls load only what is missing.
     */
    static void loadAll() {
        for(int id = 0; id < 7; ++id) {
            if (effectImages[id] == null) {
                effectImages[id] = ResourceLoader.loadImage(5, "" + id);
                loadEffectData(id);
            }
        }

    }

    /**
     * Reads /res/effect/<id>.mf: a short count and that many shorts; a byte count of part groups,
     * each a short length and shorts; a byte count of sequences, each a byte length and bytes.
     * Byte counts are signed, so each is at most 127. Any exception is printed and leaves later
     * tables of that id unset.
     */
    private static void loadEffectData(int id) {
        DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream("/res/effect/" + id + ".mf"));

        try {
            effectShorts[id] = new short[stream.readShort()];

            int i;
            for(i = 0; i < effectShorts[id].length; ++i) {
                effectShorts[id][i] = stream.readShort();
            }

            effectSegments[id] = new short[stream.readByte()][];

            for(i = 0; i < effectSegments[id].length; ++i) {
                effectSegments[id][i] = new short[stream.readShort()];

                for(int j = 0; j < effectSegments[id][i].length; ++j) {
                    effectSegments[id][i][j] = stream.readShort();
                }
            }

            effectBytes[id] = new byte[stream.readByte()][];

            for(i = 0; i < effectBytes[id].length; ++i) {
                effectBytes[id][i] = new byte[stream.readByte()];

                for(int j = 0; j < effectBytes[id][i].length; ++j) {
                    effectBytes[id][i][j] = stream.readByte();
                }
            }

            stream.close();
            System.gc();
            return;
        } catch (Exception e) {
            System.out.println("readEffectData ex = " + e);
        }
    }

    private int maxFrame() {
        return effectBytes[kind][frameIndex].length - 1;
    }

    /**
     * The frame must stay below that sequence's length.
     */
    final short getFrameCode(int index) {
        return effectBytes[this.kind][index][this.frame];
    }

    /**
     * Frame codes are 1-based: code 1 selects group 0.
     */
    final short[] getParts(int index) {
        return effectSegments[this.kind][index - 1];
    }

    /**
     * The sign is dropped here; paint reads it separately. partId 3 or -3 copies entries 8..11.
     */
    final short[] getPart(int partId) {
        int part = Math.abs(partId) - 1;
        short[] rect = new short[4];

        for(int i = 0; i < rect.length; ++i) {
            rect[i] = effectShorts[this.kind][(part << 2) + i];
        }

        return rect;
    }

    final Image getImage() {
        return effectImages[this.kind];
    }

    public final int getFrameOffset(int offset) {
        return offset;
    }
}
