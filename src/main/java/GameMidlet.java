/*
 * Starts the application: the constructor shows the splash screen and starts a Loader thread,
 * which builds effects, the menu, the game screen, settings and high scores, advancing the splash
 * progress after each stage. The static instance gives other classes a way to reach the midlet and
 * its screens.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
    
    static final boolean DEBUG       = false;
    static final boolean SHOWSTATUS  = true;
    
    static GameMidlet instance;
    public splashscreen splashS;
    public MenuScreen menuScreen;
    
    public GameMidlet() {
        try {
            // instance must be set before the Loader starts, because its thread reads instance.
            instance = this;
            splashS = new splashscreen();
            setDisplayable(splashS);
            new Loader();
        } catch (Exception e) {}
    }
    
    public void destroyApp(boolean unconditional) {
    }
    
    /**
     * Loads "/name.png" from the root of the application's resources, and prints a message and
     * returns null when that fails.
     */
    public static Image getImage(String fileName) {
        Image image = null;
        try {
            image = Image.createImage("/" + fileName + ".png");
        } catch (Exception e)
            {System.out.println("Cannot find image: " + fileName + ".png");}
        return image;
    }
    
    public void pauseApp() {
    }
    
    public static void quitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        // instance is null after this, so any later use of GameMidlet.instance throws
        // NullPointerException.
        instance = null;
    }
    
    public void setDisplayable(Displayable displayable) { 
        Display.getDisplay(this).setCurrent(displayable);
    }
    
    public void startApp() {
    }
    
    static class Loader implements Runnable {
        
        /**
         * Create a thread and load up all we need to.
         * */
        Loader() {
            // The constructor starts the thread, so loading runs while the splash screen is
            // already showing.
            new Thread(this).start();
        }
        
        public void run() {
            try {
				Effects.Init();
                splashscreen.progress();
				Effects.sound = true;
				Effects.vibra = true;

                instance.menuScreen = new MenuScreen();
                splashscreen.progress();
                // The game screen is built after the menu screen, because it is handed the menu
                // screen and stored in it.
                instance.menuScreen.gameScreen = new GameScreen(instance.menuScreen);
                splashscreen.progress();
                instance.menuScreen.loadSettings();
                instance.menuScreen.hs = HighScores.loadHighScores();
                splashscreen.progress();
                // Any exception skips this; the catch shows it in place of the main menu.
                instance.splashS.LoadingReady = true;
                instance.splashS = null;
            } catch (Exception e) {
                e.printStackTrace();
                // With a FOREVER timeout, the error alert stays on screen until it is dismissed.
                Alert error = new Alert(null, e.toString(), null, AlertType.ERROR);
                error.setTimeout(Alert.FOREVER);
                instance.setDisplayable(error);
            }
        }
    }
    
}
