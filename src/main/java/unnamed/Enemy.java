package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Grid enemy in one of six kinds (0..5). updateAll drives every enemy once per update. Per-kind
 * graphics and animation tables are shared statically and loaded on demand.
 */
public final class Enemy extends Sprite {
    
    /**
     * These four tables are indexed by kind and filled together by loadResources, so kind must
     * stay within 0..5.
     */
    private static Image[] images=new Image[6];
    private static short[][] pieceData=new short[6][];
    private static short[][][] partGroups=new short[6][][];
    private static byte[][][] frameCodes=new byte[6][][];
    
    /**
     * Pixels moved per update while walking; it always divides 24 so the enemy lands exactly on
     * cell centres.
     */
    private int stepSize;
    static byte[] spawnData;
    boolean flying, homing;
    boolean respawnable;
    /**
     * Counts down only while the enemy is not alive; setState(3) sets it.
     */
    private int respawnTimer;

    /**
     * Kinds 4 and up fly and kind 5 also homes. Homing and kind 3 double the step to 2.
     */
    final void spawn(int kind,int col,int row) {
    	this.kind=(byte)kind;
	respawnable=true;
	alive=true;
	flying=homing=false;
	
	if (this.kind >= 4) {
		flying = true;
	}
	if (this.kind == 5)
		homing = true;
	
		column=col;
		this.row=row;
		// Cell centre, e.g. cell (0,0) is at pixel (36,96); updateAll and FallingBomb use the same
		// formula.
		pixelX=column*24+12+24;
		pixelY=this.row*24+72+24;
		
		stepSize=1;
		if (homing) stepSize <<= 1;
		if (this.kind==3) stepSize <<= 1;
		
		// The step must divide 24 so the enemy lands exactly on cell boundaries. A step of 5 would
		// become 5-4=1.
		if (stepSize!=0 && 24%stepSize!=0)
			stepSize-=24%stepSize;
		
		// Facing must be chosen before setState, because setState derives dx and dy from it.
		facing=ResourceLoader.randomInRange( 0, 3 );
     
		setState((byte)1);
    }
    
    /**
     * Velocity is cleared and set only for walking; facing 0 up, 1 down, 2 left, 3 right.
     */
    final void setState(byte s) {
       state=s;
       // Any state change restarts the animation at its first frame and stops the enemy; only
       // state 1 then gives it a velocity.
       frame=0;
       dx=dy=0;
       
       switch (state) {
	case 1:
	    switch (facing) {
		case 0: dy=-stepSize; break; //up
		case 1: dy=stepSize; break; //down
		case 2: dx=-stepSize; break;//左
		case 3: dx=stepSize; break;
		}
	    break;
	case 3:
	    // The dying state sets the respawn delay to 80 plus randomInRange(-20,20) updates and
	    // parks the grid position at cell (7,8).
	    respawnTimer=80+ResourceLoader.randomInRange(-20,20);
	    column=7; row=8;
	    break;
	}
    }

    final void render(Graphics g) { if (alive) paint(g); }

    static void updateAll() {
       for (int i=0; i<MainCanvas.enemies.length; i++) {
	    Enemy me;
	    // A dead enemy only counts down towards respawning; it skips animation, movement and
	    // collisions for this update.
	    if (!(me=MainCanvas.enemies[i]).alive) {
		// The last enemy in the array is never respawned once dead.
		if (me.equals(MainCanvas.enemies[MainCanvas.enemies.length-1])) continue;
		me.respawnTimer--;
		// The timer keeps falling below zero while respawnable is false, so the enemy reappears on
		// the first update after it turns true.
		if (me.respawnTimer<=0 && me.respawnable) {
		    int c=ResourceLoader.randomInRange( 0, 7 );
		    int r=ResourceLoader.randomInRange( 0, 8 );
		    // pick a cell off the player's row and column that holds no block
		    while (true) {
			// Retries until a cell differs from the player's in both column and row and holds no
			// block.
			if (c!=MainCanvas.player.column && r!=MainCanvas.player.row) {
			    boolean occupied=false;
			    for (int b=0; b<IceBlock.blocks.length; b++) {
				if (IceBlock.blocks[b].gridX==c && IceBlock.blocks[b].gridY==r) {
				    occupied=true;
				    break;
				}
			    }
			    if (!occupied) break;
			}
			// Both coordinates are drawn again on every retry, not just the one that failed.
			c=ResourceLoader.randomInRange( 0, 7 );
			r=ResourceLoader.randomInRange( 0, 8 ); 
		    }
		    me.column=c;
		    me.row=r;
		    // Same cell-centre formula as spawn, so the grid checks in case 1 hold at once.
		    me.pixelX=me.column*24+12+24;
		    me.pixelY=me.row*24+72+24;
		    me.alive=true;
		    me.facing=ResourceLoader.randomInRange( 0, 3 );
		    me.setState((byte)1);
		}
		 continue; 
	    }

	    // At the end of a sequence the frame wraps. A dying enemy then disappears and scores
	    // (kind/2)*100+100, e.g. 300 for kind 5.
	    if (me.frame<frameCodes[me.kind] [me.getFrameOffset(me.state)+me.facing].length-1) me.frame++;
	    else {
		me.frame=0;
		if (me.state==3) {
		    me.alive=false;
		    MainCanvas.addScore((me.kind/2)*100+100);
		    }
		}
	    
	    switch (me.state) {
	    case 1:
		// decisions are only taken when the enemy sits exactly on a grid cell
		if ((me.pixelX-24-12)%24==0 &&
		    (me.pixelY-72-24)%24==0) {
		    // Kinds 1 and 3 turn to face a player in an orthogonally adjacent cell. The player
		    // fills one cell, so at most one of the four tests matches.
		    if (me.kind==1||me.kind == 3) {
			    if (MainCanvas.player.column==me.column && MainCanvas.player.row==me.row-1 ) {
			    	me.facing=0; me.setState((byte)1);
			    	}
			    if (MainCanvas.player.column==me.column && MainCanvas.player.row==me.row+1 ) {
			    	me.facing=1; me.setState((byte)1);
			    	}
			    if (MainCanvas.player.column==me.column+1 && MainCanvas.player.row==me.row ) {
			    	me.facing=3; me.setState((byte)1);
			    	}
			    if (MainCanvas.player.column==me.column-1 && MainCanvas.player.row==me.row ) {
			    	me.facing=2; me.setState((byte)1);
			    	}
		    	}
		    
		    // Only the first free bomb slot gets a roll, so at most one bomb can start per
		    // enemy per update.
		    if (me.kind==2)
			for (int s=0; s<FallingBomb.pool.length; s++)
			    if (!FallingBomb.pool[s].alive) {
				if (ResourceLoader.randomInRange( 0, 7 )==0)
				    	FallingBomb.pool[s].place(me.column,me.row);
				  	break;
				   
			    }
		    if (me.kind==5) {
	    // Kind 5 steps along the axis with the larger distance to the player; a tie goes
	    // horizontal.
	    if (Math.abs(me.column - MainCanvas.player.column) >= Math.abs(me.row
				- MainCanvas.player.row)) {
			if (me.column - MainCanvas.player.column > 0) {//我在玩家的右边
			    me.facing = 2;
			    me.setState((byte)1);
			} else {
			    me.facing = 3;
			    me.setState((byte)1);
			} 
		    } else {
			if (me.row - MainCanvas.player.row > 0) {
			    me.facing = 0;
			    me.setState((byte)1);
			} else {
			    me.facing = 1;
			    me.setState((byte)1);
			}
		    }
		    }
		    }

		// A turn away from a block skips the edge check and the move for this update.
		checkMovement:
		{
		    for (int f=0; f<IceBlock.blocks.length; f++) {
			final IceBlock block=IceBlock.blocks[f];
			// Only a visible block directly ahead counts, and only while the enemy sits on a cell
			// centre.
			boolean collidingWithBlock=block.visible && (
			    ((me.pixelX-24-12)%24==0 && (me.pixelY-72-24)%24==0) && (
			     (me.facing==0 && me.column==block.gridX && me.row==block.gridY+1) ||
			     (me.facing==1 && me.column==block.gridX && me.row==block.gridY-1) ||
			     (me.facing==2 && me.row==block.gridY && me.column==block.gridX+1) ||
			     (me.facing==3 && me.row==block.gridY && me.column==block.gridX-1)
			     ));
			// Flying enemies and flat blocks do not block; the enemy keeps moving over them.
			if (collidingWithBlock)
	                if (!me.flying && !IceBlock.blocks[f].flat) {
				me.facing=ResourceLoader.randomInRange( 0, 3 );
				me.setState((byte)1);
				break checkMovement;
			    }
		    }
					    
		    // On a cell, an enemy turns at random at the board edge (columns 0..7, rows 0..8).
		    // Flying enemies also turn when randomInRange(0,3) returns 1.
		    if ((((me.pixelX-24-12)%24==0 && (me.pixelY-72-24)%24==0) &&
			 ((me.facing==0 && me.row==0) || (me.facing==1 && me.row==8) ||
			  (me.facing==2 && me.column==0) || (me.facing==3 && me.column==7))) ||
			(me.flying && ((me.pixelX-24-12)%24==0 && (me.pixelY-72-24)%24==0) && 
			    ResourceLoader.randomInRange( 0, 3 ) == 1 )) {
			    me.facing=ResourceLoader.randomInRange( 0, 3 );
				me.setState((byte)1);                
			    }
			else {
			    me.move();
			    // Truncating division keeps column/row on the cell last entered while between
			    // cells.
			    me.column=(me.pixelX-24-12)/24;
			    me.row=(me.pixelY-72-24)/24;
			    }
		}
		
		// Homing enemies are never crushed. Each overlapping moving block restarts the dying state
		// and adds to comboCount.
		if (!me.homing)
		    for (int b=0; b<IceBlock.blocks.length; b++) {
			if (IceBlock.blocks[b].moving && IceBlock.blocks[b].overlaps(me)) {
			    SoundManager.playEffect(4);
			    me.setState((byte)3);
			    MainCanvas.comboCount++;
			    }
			}
                   
		if (MainCanvas.player.collidesWith(me) && MainCanvas.player.state!=Player.STATE_DEAD && !Player.levelClear) MainCanvas.player.setState(Player.STATE_DEAD);
		break;
	    }
	}
    }

    /**
     * A null image marks a kind as not yet loaded, so each kind's image and tables are read at
     * most once.
     */
    static void loadResources(int i) {
    	if (images[i]==null) {
	    images[i]=ResourceLoader.loadImage(8,""+i);
	    readEnemyData(i);
	}
    }
  
    /**
     * The group and sequence counts are read as signed bytes, which limits each to 127.
     */
    private static void readEnemyData(int i) {
    	// Format: short count, then piece shorts; byte count of groups, each a short length and
    	// its shorts; byte count of sequences, each a byte length and its bytes.
    	DataInputStream dataInputStream=new DataInputStream("".getClass().getResourceAsStream("/res/enemy/"+i+".mf"));
    	try {
    		pieceData [i] =new short[dataInputStream.readShort()];
    		for(int k=0; k<pieceData[i].length; k++)
    			pieceData[i][k] =dataInputStream.readShort();
    		
    		partGroups[i] =new short[dataInputStream.readByte()][];
    		for(int m=0; m<partGroups[i].length; m++) {
    			partGroups[i][m] =new short[dataInputStream.readShort()];
    			for(int w=0; w<partGroups[i][m].length; w++)
    				partGroups[i][m][w] =dataInputStream.readShort();
    		}
    		
    		frameCodes[i] =new byte[dataInputStream.readByte()][];
    		for(int k=0; k<frameCodes[i].length; k++) {
    			frameCodes[i][k] =new byte[dataInputStream.readByte()];
    			for(int w=0; w<frameCodes[i][k].length; w++)
    				frameCodes[i][k][w] =dataInputStream.readByte();
    		}
    		dataInputStream.close();
    		System.gc();
    	}catch(Exception e) {
    		System.out.println("readFightImgData ex = "+e); }
    }
    
    	/**
    	 * Kind 4 mirrors when facing down, others when facing left.
    	 */
    	final int getVariant() {
    	   if (kind==4) return (facing==1) ? 1:0;
    	   else return (facing==2) ? 1:0;
       }

       final short getFrameCode(int seq) { return frameCodes[kind] [seq] [frame]; }

       /**
        * Frame codes are 1-based.
        */
       final short[] getParts(int frameCode) { return partGroups[kind] [frameCode-1]; }
       
       final short[] getPart(int seq) {
	   // Piece numbers are 1-based and their sign is ignored; piece 3 reads pieceData[8..11].
	   int code=Math.abs(seq)-1; short[] array=new short[4];
	   // Each piece takes four shorts, so code<<2 is the piece's first index.
	   for (int i=0; i<array.length; i++) array[i]=pieceData[kind][(code<<2)+i];
	   return array;
       }

       final Image getImage() { return images[kind]; }
       
       /**
        * A dying enemy gets 4-facing, which paint adds to facing, so every facing uses sequence 4.
        */
       final int getFrameOffset( int state ) {
    	   switch( state ) {
    	   // Walking uses sequences 0..3, one per facing.
    	   case 1:
    		   return 0;
    	   case 3:
    		   return 4-facing;
    	   default:
    		   return -1;
    	   }
       }

}
