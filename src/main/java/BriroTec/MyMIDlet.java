/*
 * MIDlet entry point: the constructor stores a static self reference and builds the MainCanvas,
 * startApp shows it, and quit ends the application through the stored instance.
 */
package BriroTec;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

public class MyMIDlet extends MIDlet {
	public static MyMIDlet instance;
	public static MainCanvas gameScreen;
   
    public MyMIDlet() {
        // Set before the canvas is created, so code run by the MainCanvas constructor already sees
        // it.
        instance = this;               
        gameScreen = new MainCanvas();
    }
 
    public void startApp() {
        Display.getDisplay(this).setCurrent(gameScreen);        
    }
 
    public void pauseApp() {
    }
 
    public void destroyApp(boolean unconditional) {
    }
    
    public static void quit()
    {
    	instance.destroyApp( true );
		instance.notifyDestroyed();
		instance = null;  	
    }
}
