/*
 * MIDlet entry point: the constructor stores itself in the static midlet field, startApp shows the
 * GameWorld canvas, and destroyApp saves two record stores before notifying the platform.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet {
    public static GameWorld game;

    public CMIDlet() {
        midlet = this;
    }

    public final void startApp() {
        // A later startApp call, as on resume, keeps the existing GameWorld.
        if (game == null) {
            game = new GameWorld();
        }
        /* now set the clients screen to be the canvas. */
        Display.getDisplay(midlet).setCurrent(game);
    }

    public final void pauseApp() {}


    public final void destroyApp(boolean unconditional) {
        GameWorld.saveRecordStore("RMS_CONFIG_test", 1);
        GameWorld.saveRecordStore("RMS_VARIATES", 1);
        midlet.notifyDestroyed();
        midlet = null;
        game = null;
    }

    public static CMIDlet midlet;
}
