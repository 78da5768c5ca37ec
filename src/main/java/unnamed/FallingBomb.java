package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Bombs dropped by kind 2 enemies. There are three pool slots, so at most three bombs fall at
 * once, and every slot must hold an instance.
 */
public final class FallingBomb extends Sprite {
    static FallingBomb[] pool=new FallingBomb[3];

    static Image image;

    // x,y,width,height of each piece in the image
    private static short pieceData[]={
    	0,0,19,19, 19,0,19,19, 38,0,19,19, 57,0,18,18,
    	0,19,16,16, 16,19,14,15, 30,19,13,14, 43,19,9,10, 52,19,11,10
    };
    /**
     * Each row lists pieces in groups of four, in the layout Sprite.paint reads.
     */
    private static short[][] partTable={
	{1,8,4,-21, 1,6,-7,-15, 1,1,-9,-38},
	{1,1,-9,-38, 1,5,-8,-16, 1,9,2,-23},
	{1,8,4,-21, 1,6,-7,-15, 1,2,-9,-38},
	{1,5,-8,-16, 1,9,2,-23, 1,2,-9,-38},
	{1,8,4,-21, 1,6,-7,-15, 1,3,-9,-38},
	{1,5,-8,-16, 1,9,2,-23, 1,3,-9,-38},
	{1,4,-9,-18, 1,7,2,-25}
    };
    /**
     * One sequence of 51 frames; a bomb lives that many updates before landing.
     */
    private static byte[][] frameCodes={
	{1,1,1,1, 2,2,2,2, 1,1,1,1, 2,2,2,2, 3,3,3,3, 4,4,4,4,
	  3,3,3,3, 4,4,4,4, 5,5,5,5, 6,6,6,6, 5,5,5,5, 6,6,6,6, 7,7,7}
    };
    
    /**
     * There is only one sequence, so the offset is always 0.
     */
    final int getFrameOffset( int state ) { return 0; }
    
    /**
     * seq is ignored; frame indexes the single sequence directly.
     */
    final short getFrameCode(int seq) { return frameCodes[0][frame]; }
    final short[] getParts(int frameCode) { return partTable[frameCode-1]; }
    
    final Image getImage() { return image; }
    
    final short[] getPart(int seq) {
		int code=Math.abs(seq)-1; short[] array=new short[4];
		// Nine pieces of four shorts each, so valid piece numbers are 1..9. Piece 9 reads
		// pieceData[32..35].
		for (int i=0; i<array.length; i++) array[i]=pieceData[(code<<2)+i];
		return array;
    }

    /**
     * Places the bomb on a cell using the same pixel formula as Enemy and restarts its animation.
     */
    final void place(int col,int r) {
	column=col; row=r;
	// Same cell centre as Enemy, with the terms in a different order.
	pixelX=column*24+24+12;
	pixelY=row*24+72+24;
	alive=true; frame=0;
    }

    static void updateAll() {
       for (int i=0; i<pool.length; i++) {
	    if (pool[i].alive) {
		final FallingBomb me=pool[i];
		if (me.frame<frameCodes[0].length-1) me.frame++;
		else {
		    // Landing clears alive, but the contact check below still runs on this last update.
		    me.alive=false;
		// On landing, particles burst one row below the bomb's cell.
		Effect.spawn(me.pixelX, me.pixelY+24, 6, me.column, me.row+1);
		SoundManager.playEffect(3);
		}
		
		
		// A player on the bomb's cell while it falls is killed, unless already dying or the level
		// is clear.
		if (MainCanvas.player.column==me.column && MainCanvas.player.row==me.row && MainCanvas.player.state!=Player.STATE_DEAD && !Player.levelClear)
		    MainCanvas.player.setState(Player.STATE_DEAD);
	    }
	}
    }
    
}
