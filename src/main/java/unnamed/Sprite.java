/*
 * Base for board objects drawn from packed animation tables. Subclasses supply the image and
 * tables through the abstract lookups, and paint chains them: state and facing choose a sequence,
 * the current frame picks a part group, and each four shorts in it place one image piece relative
 * to pixelX,pixelY. getVariant lets a subclass mirror that layout.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Sprite
{
    ////////////////////////////////////////////////////////////////
    int pixelX,pixelY;//
    byte kind;//assist in determining the type of a Creature
    int facing;//facing direction
    int frame;
    byte state;
    ////////////////////////////////////////////////////////////////
    byte nextState;
    int nextFacing;
    ////////////////////////////////////////////////////////////////
    int dx,dy;//velocity applied by move()
    int column,row;
    boolean alive;

    static {
    	// makes sure ResourceLoader is initialised before any sprite is used
    	new ResourceLoader();
    }

	public final void move(){
        pixelX+=dx;
        pixelY+=dy;
	}
    
    abstract short getFrameCode(int seq);

	abstract short[] getParts(int frameCode);

	abstract short[] getPart(int seq);

	abstract Image getImage();
    
	abstract int getFrameOffset( int state );


	int getVariant() {
		return 0;
	}
    
	/**
	 * Maps the signs of two values to 0..3; paint passes the result to drawRegionSprite with the
	 * piece.
	 */
	private static final int quadrant(int x,int y) {
	    if (x>=0 && y>=0) return 0;
	    if (x>=0 && y<0) return 1;
	    if (x<0 && y>=0) return 2;
	    return 3;
	}

	/**
	 * FallingBomb's group {1,8,4,-21} selects piece 8, rect 43,19,9,10: variant 0 draws it at
	 * pixelX+4, pixelY-21 with quadrant 0, while variant 1 draws it at pixelX-4-9 = pixelX-13.
	 */
	final void paint(Graphics g) {
	    try {
		short[] parts=getParts(getFrameCode(getFrameOffset(state) + facing));
		int x=0,y=0,q=0;

		for (int i=0; i<parts.length>>2; i++) {
		    short[] converted=getPart(parts[(i<<2)+1]); // 4-element array
		    int code=Math.abs(parts[i<<2]);
		    Image image=getImage();

			switch (getVariant()) {
			case 0: 
					q=quadrant(parts[(i<<2)], parts[(i<<2)+1]);
					x = pixelX + parts[(i<<2)+2];
					y = pixelY
							+ parts[(i << 2) + 3];
					break;
			case 1:
					q=quadrant(parts[(i<<2)], -parts[(i<<2)+1]);
					x = pixelX - parts[(i<<2)+2] - converted[2];
					y = pixelY
							+ parts[(i << 2) + 3];
					break;
			// These variants mirror vertically by subtracting the y offset and piece height;
			// variant 3 also subtracts the width.
			case 2: q=quadrant(-parts[(i<<2)], parts[(i<<2)+1]);
					x = pixelX + parts[(i<<2)+2];
					y = pixelY
							- parts[(i << 2) + 3] - converted[3];
					break;
			case 3: q=quadrant(-parts[(i<<2)], -parts[(i<<2)+1]);
					x = pixelX + parts[(i<<2)+2] - converted[2];
					y = pixelY
							- parts[(i << 2) + 3] - converted[3];
					break;
			}
					
		ResourceLoader.drawRegionSprite(  g, converted, x, y, q, image );

		}
	    }
	    catch (Exception e) {
	    	String s = toString();
	    	// The name is cut from the default toString, so "unnamed.Enemy@1a2b" prints as "Enemy".
	    	System.out.println("MyObject paint err: "+e+"  object = "+s.substring(s.indexOf( "." )+1, s.indexOf( "@" ) )
	    			+"  type = "+kind+"  status = "+state+"  frame = "+frame );
	    }
	}
   
}
