/*
 * Shows the top-level menu and routes each selection to the matching screen held by the midlet.
 * Entries are matched by their current localized text rather than by position, because the
 * optional Resume entry inserted at index 0 shifts the others. checkTrialAndShow must run first,
 * since commandAction ignores all commands until it sets the ready flag. While the unlock value is
 * negative, a trial alert is shown before the menu, and an expired trial stores -2 and resets the
 * level pack.
 */
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

final class MainMenu extends List implements CommandListener {
	
	private final MSokoMIDlet midlet;
	/**
	 * Prevents a second Resume insertion, and MSokoMIDlet reads it to focus that entry.
	 */
	boolean hasResumeItem=false;

	/**
	 * Set once the trial check has run; both the setter and isReady are synchronized.
	 */
	private volatile boolean ready=false;
	
	MainMenu(MSokoMIDlet midlet)
	{
		super(midlet.getAppProperty("MIDlet-Name"),List.IMPLICIT);
		
		this.midlet=midlet;
		append(Strings.getString(Strings.NEW_GAME),null);
		append(Strings.getString(Strings.CHOOSE_LEVEL),null);
		append(Strings.getString(Strings.MENU_OPTIONS),null);
		append(Strings.getString(Strings.HOW_TO_PLAY),null);
		append(Strings.getString(Strings.ABOUT),null);
		
		// The unlock entry is only offered while the stored unlock value is negative (-1 trial on,
		// -2 trial over).
		if (Settings.getUnlockValue()<0)
			append(Strings.getString(Strings.LONG_CODE_TITLE),null);
		
		addCommand(new Command(Strings.getString(Strings.MENU_EXIT),Command.EXIT,1));
		setCommandListener(this);		
	}
	
	/**
	 * If a resumeable game exists, add a "Resume" item to the menu.
	 */
	
	final void insertResumeItem() {
		if (!hasResumeItem) {
			insert(0,Strings.getString(Strings.RESUME_GAME),null);
			hasResumeItem=true;
		}
	}
	
	final synchronized void checkTrialAndShow() {
			
		if (Settings.getUnlockValue()<0) { // trial on or off
			
			// Gives the hours left of a 72-hour trial counted from the stored install time. For
			// example, 30.5 hours after install gives 72-30=42, because integer division drops
			// partial hours.
			long countdown=(72-(new Date().getTime()-Settings.getInstallTime())/(60*60*1000));
			
			// Zero still counts as time left; only a negative countdown ends the trial.
			if (countdown>=0) { 
				Alert al=new Alert(Strings.getString(Strings.LONG_CODE_TRIAL_TITLE),
						Long.toString(countdown)+Strings.getString(Strings.UNIT_HOURS),null,AlertType.INFO);
				al.setTimeout(Alert.FOREVER);
				Display.getDisplay(midlet).setCurrent(al,this);				
			}
			else {
				Alert al=new Alert(Strings.getString(Strings.LONG_CODE_TRIAL_TITLE),
						Strings.getString(Strings.LONG_CODE_TRIAL_MESSAGE),null,AlertType.INFO);
				al.setTimeout(Alert.FOREVER);
				Display.getDisplay(midlet).setCurrent(al,this);
				
				// Storing -2 keeps the value negative, so later calls still take the expired
				// branch and the unlock entry stays in the menu.
				Settings.setUnlockValue(-2);
				midlet.levelMenu.resetPack();
			}
		}
		else {
			Display.getDisplay(midlet).setCurrent(this);	
		}
		
		// Set after the alert or menu is made current, so commands queued during the check are
		// dropped.
		ready=true;
	}
	
	private synchronized boolean isReady() {
		return ready;
	}
	
	public final void commandAction(Command c, Displayable s) {

		if (!isReady()) 
			return;
		
		if (c == SELECT_COMMAND) { 
			// Because lookup is by text, the order of these branches decides routing if two
			// entries share the same localized text.
			String str=getString(getSelectedIndex());
			if (str.equals(Strings.getString(Strings.RESUME_GAME))) {     			/** Resume game */
				Display.getDisplay(midlet).setCurrent(midlet.game);
				midlet.game.computeLayout();
				if (midlet.firstRun)
					midlet.firstRun=false;
			}
			else if (str.equals(Strings.getString(Strings.NEW_GAME))) { /** New game */
				midlet.progress.loadLevel(0);
				Display.getDisplay(midlet).setCurrent(midlet.game);
				midlet.game.computeLayout();
				midlet.firstRun=false;
				midlet.mainMenu.insertResumeItem();
			}
			else if (str.equals(Strings.getString(Strings.CHOOSE_LEVEL))) { /** Level list */
				Display.getDisplay(midlet).setCurrent(midlet.levelMenu);
			}
			else if (str.equals(Strings.getString(Strings.MENU_OPTIONS))) { /** Options */
				if (midlet.optionsMenu==null) 
					midlet.optionsMenu=new MainMenu2(midlet);
				Display.getDisplay(midlet).setCurrent(midlet.optionsMenu);
			}
			else if (str.equals(Strings.getString(Strings.ABOUT))) {  /** About */
						AboutForm aboutForm = new AboutForm(midlet);
						Display.getDisplay(midlet).setCurrent(aboutForm);
			}
			else if (str.equals(Strings.getString(Strings.HOW_TO_PLAY))) { /** Help */
				
				// Key names come from the game canvas, so the help text names the device's actual
				// keys for previous level, next level, status and undo.
				String previousLevelKey=midlet.game.getKeyName(midlet.game.getKeyCode(Canvas.GAME_A));
				String nextLevelKey=midlet.game.getKeyName(midlet.game.getKeyCode(Canvas.GAME_B));
				String statusKey=midlet.game.getKeyName(midlet.game.getKeyCode(Canvas.GAME_C));
				String undoKey=midlet.game.getKeyName(midlet.game.getKeyCode(Canvas.FIRE));
				
				InfoForm form=new InfoForm(midlet,Strings.getString(Strings.HOW_TO_PLAY),
						Strings.getString(Strings.MAIN_MENU_HELP)+undoKey+Strings.getString(Strings.HELP_UNDO)+nextLevelKey+
						Strings.getString(Strings.HELP_NEXT_LEVEL)+previousLevelKey+Strings.getString(Strings.HELP_PREVIOUS_LEVEL)+statusKey+
						Strings.getString(Strings.HELP_STATUS),Strings.getString(Strings.BACK_BUTTON));
				Display.getDisplay(midlet).setCurrent(form);
			}
			else if (str.equals(Strings.getString(Strings.LONG_CODE_TITLE))) { /** Unlock code */
				PurchaseForm form=new PurchaseForm(midlet,Settings.getUniqueId());
				Display.getDisplay(midlet).setCurrent(form);
			}
		}
		else { // Exit
			// Any command other than select is the exit command. destroyApp saves the game and the
			// selected pack before the platform is told the midlet has ended.
			midlet.destroyApp(false);
			midlet.notifyDestroyed();
		}
	}
}
