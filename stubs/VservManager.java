// Stand-in for the Vserv ad SDK's VservManager: the ad service is not rebuilt here and
// no ad is shown. At the start it hands over to the main app at once, at the end it
// ends the MIDlet, as the SDK does once its ad is done.
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {

    public static boolean startMainApp = false;

    private MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    public void showAtStart() {
        startMainApp = true;
        Hockey hockey = (Hockey) midlet;
        hockey.constructorMainApp();
        try {
            hockey.startMainApp();
        } catch (Exception e) {
            System.err.println("VservManager.showAtStart(): " + e.toString());
        }
    }

    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
