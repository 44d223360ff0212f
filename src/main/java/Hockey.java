/*
 * Defines the application entry point. Until the manager class's static startMainApp flag is set,
 * startApp builds a configuration table and hands control to the manager object through
 * showAtStart. Once the flag is set, startApp runs startMainApp, which creates the game canvas on
 * first launch or restores the current screen on resume.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Hockey extends MIDlet {
	
    static Hashtable configHashTable = null;
    
	private CCanvas canvas;
	
	static MIDlet vservMidlet = null;
	static boolean isStartInstanceRunning = false;
	
    public Hockey() {
    }
    
    public void destroyApp(boolean b) {}
    
    public void pauseMainApp() {
    	// The canvas is created only in startMainApp, which is why pauseApp does nothing before
    	// the flag is set.
    	canvas.pause = true;
		canvas.sndStop();
	}
    public void startMainApp() throws MIDletStateChangeException {
			Display display = Display.getDisplay(this);
			
			Displayable currentData = display.getCurrent();		
			// Nothing shown yet means first launch, so the canvas is built and shown.
			if( currentData == null )
			{   
				canvas = new CCanvas(this);
				CCanvas.cleanMem();
				display.setCurrent(canvas);
				canvas.pause = false;
			}
			else
			{   
				display.setCurrent(currentData);
				// Unpauses only if the restored screen is the game canvas.
				if(currentData == canvas)
				{
					canvas.pause = false;
				}
			}
	}
	
	public void pauseApp() {
		if(!VservManager.startMainApp) {
			return;
		}
		pauseMainApp();
	}
	
    public void constructorMainApp() {
		canvas = null;
	}
	
	protected void startApp() throws MIDletStateChangeException {
		if(VservManager.startMainApp) {
			startMainApp();
		} else {
			// Repeated startApp calls before the flag is set create the manager only once.
			if(isStartInstanceRunning) {
				return;
			}
			isStartInstanceRunning = true;
			
			configHashTable = new Hashtable();
	    	configHashTable.put("cache","YOUR_ZONE_ID");
	    	configHashTable.put("staticAdOnlyOnFailure","false");
	    	configHashTable.put("zoneId","YOUR_ZONE_ID");
	    	configHashTable.put("viewMandatory","false");
	    	configHashTable.put("staticAdPosition","0");
	    	configHashTable.put("showAt","both");
	    	configHashTable.put("supportedScreens","352x288|300x250|216x162|168x126|120x90");
	    	configHashTable.put("showAds","true");
	
	    	VservManager vservObj = new VservManager( this,configHashTable);
			vservObj.showAtStart();
		}
	}
}
