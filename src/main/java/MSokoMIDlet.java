/*
 * Serves as the application entry point. It picks the language from the saved index or the device
 * locale and builds the main menu. On first start it shows a splash screen, creates the level menu
 * and game screen, and restores a saved game if there is one. The other screens share the fields
 * here and reach each other through them.
 */
import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MSokoMIDlet extends MIDlet {

	final SokobanGame progress;
	MainMenu mainMenu=null;
	MainMenu2 optionsMenu=null;
	GameScreen game=null;
	LevelMenu levelMenu=null;
	
	/**
	 * True until a game is started or resumed, and cleared in startApp when a saved game loads.
	 */
	boolean firstRun;
		
	public MSokoMIDlet() {
		
		String[] locales = { "", "en", "fi", "fr", "de" };
		
		// Saved index 0 means no language was chosen, so the device locale is used; 1 to 4 pick
		// from the array above.
		if (Settings.getLocaleIndex()==0)
			Strings.setLocale(System.getProperty("microedition.locale"));
		else
			Strings.setLocale(locales[Settings.getLocaleIndex()]);
		
		firstRun=true;
		progress=new SokobanGame(this);		
		createMainMenu();
	}

	public void createMainMenu() {
		mainMenu = new MainMenu(this);
	}
	
	public void startApp() {
		// levelMenu doubles as a first-start flag, so resuming after a pause neither rebuilds the
		// screens nor reloads the game.
		if (levelMenu==null) 
		{
			SplashCanvas splashScreen = new SplashCanvas(this);
			Display.getDisplay(this).setCurrent(splashScreen);

			if (splashScreen.timer != null)
				// cancel any existing timer task
				splashScreen.timer.cancel();
			// create a new timer object
			splashScreen.timer = new Timer();
			// dismiss the splash screen after four seconds
			SplashTimerTask task = new SplashTimerTask(splashScreen);
			splashScreen.timer.schedule(task, 4000);		
			
			
			levelMenu=new LevelMenu(this);
			game=new GameScreen(this);
			// Without a saved game, level 0 is loaded; with one, the menu gains a Resume entry.
			if (progress.loadGame() == false)
				progress.loadLevel(0);
			else {
				mainMenu.insertResumeItem();
				firstRun=false;
			}
			game.computeLayout();
		}
	}
	
	public void pauseApp() {
	}
	
	public void destroyApp(boolean unconditional) {
		game.stopSound();
		progress.saveGame();
		levelMenu.saveSelectedPack();		
	}
	
	// actions that manipulate things and make them ready to be seen
	// before entering them
	
	final void showMainMenu() {
		if (mainMenu.hasResumeItem)	
			mainMenu.setSelectedIndex(0,true);
		Display.getDisplay(this).setCurrent(mainMenu);
	}
	
	
	final void checkUnlockCode(long code) {
		
		if (code>=0) {
			long checkVal;
			long uniqueId=Settings.getUniqueId();
			
			// The expected code depends only on the stored unique id. It is reduced modulo 10000
			// to at most four digits, matching the four-character field in PurchaseForm.
			checkVal=((0x1e8551 ^ ((uniqueId*71/7)+(uniqueId*113/3)+(17005661/uniqueId))) % 10000);
	
			if (checkVal==code) {
				Alert al=new Alert(Strings.getString(Strings.LONG_CODE_THANK_TITLE),
						Strings.getString(Strings.LONG_CODE_THANK_MESSAGE),
						null,AlertType.INFO);
				al.setTimeout(8000);
				Display.getDisplay(this).setCurrent(al,mainMenu);
				// The accepted code is stored as the unlock value, so later positive reads skip
				// the trial alert in MainMenu.
				Settings.setUnlockValue(code);
				return;
			} else {
				Alert al=new Alert(Strings.getString(Strings.LONG_CODE_TITLE),
						Strings.getString(Strings.LONG_CODE_WRONG_MESSAGE),
						null,AlertType.ERROR);
				al.setTimeout(8000);
				Display.getDisplay(this).setCurrent(al,mainMenu);
				return;
			}
		} else {
			// A negative code means the user cancelled, so no alert is shown.
			Display.getDisplay(this).setCurrent(mainMenu);
			return;
		}
	}
	
}
