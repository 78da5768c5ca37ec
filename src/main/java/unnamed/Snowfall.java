/*
 * Animates 25 snowflakes over the 240x320 screen from parallel arrays of position, fall speed,
 * drift and image index, plus a shared wind; init must run before draw, which moves and paints
 * every flake once per call.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Snowfall {
	private static int count;

    private static int wind,windTime;
    
    private static int xbuf[],ybuf[];
    private static byte fbuf[],wbuf[];
    private static int ibuf[];
    
    private static final Random rand=new Random();
    
    static Image images[]=new Image[3];
    
	public static void init(int particleLevel) {
	    count=25;
	    wind=windTime=0;
	    xbuf=new int[count];
	    ybuf=new int[count];
	    fbuf=new byte[count];
	    wbuf=new byte[count];
	    ibuf=new int[count];
	    for (int i=0; i<count; i++) {
    		// Start x falls in -237..237 and y in -316..316.
    		xbuf[i]=rand.nextInt()%100*240/100; 
    		ybuf[i]=rand.nextInt()%100*320/100; 
    		// Fall speed lands in 1..5 and drift in 1..3.
    		fbuf[i]=(byte)(3+rand.nextInt()%100*3/100);
    		wbuf[i]=(byte)(2+((rand.nextInt()%100)<<1)/100);
    		ibuf[i]=ResourceLoader.randomInRange( 0, 2 );
	    }
	}

	public static void draw(Graphics g) {
	    g.setClip( 0, 0, 240, 320 );
	    
	    if (windTime>1) windTime-=1;
	    else {
	    	// Wind lasts 121..279 calls at a strength of -9..9.
	    	windTime=200+rand.nextInt() % 100 * 80 / 100;
	    	wind=rand.nextInt() % 100 * 10 / 100;
	    }
	    int rr=0;
	    for (int i=0; i<count; i++) {
		if (i%9==0) rr=rand.nextInt();
		ybuf[i]+=fbuf[i];
		if (ybuf[i]>320) ybuf[i]=0;
		xbuf[i]+=wbuf[i]+wind;
		if (xbuf[i]>240) xbuf[i]=0;
		if (xbuf[i]<0) xbuf[i]+=240;
		// One decimal digit of rr per flake, refreshed every ninth flake: a 9 raises the drift, a
		// digit below 2, negatives included, lowers it.
		int rt=rr%10;
		rr/=10;
		if (rt>8) wbuf[i]+=1;
		if (rt<2) wbuf[i]-=1;
		if (wbuf[i]<0) wbuf[i]=0;
		if (wbuf[i]>5) wbuf[i]=4;
		g.drawImage(images[ibuf[i]],xbuf[i],ybuf[i]+wind,20);
	    }
	}

}
