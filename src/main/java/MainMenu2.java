import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
  * Options list: sound, background, a sub list and settings reset.
  */
final class MainMenu2 extends List implements CommandListener {

	private final MSokoMIDlet midlet;
	private String soundLabel = "";

	/**
	 * Item positions are fixed by append order: 0 sound, 1 background, 2 language list, 3 reset.
	 * refreshItems() and commandAction() address items by these indices.
	 */
	MainMenu2(final MSokoMIDlet midlet) {

		super(Strings.getString(Strings.MENU_OPTIONS), List.IMPLICIT);

		this.midlet = midlet;

		// Initialize sound item
		append(soundLabel, null);

		// Initialize background item
		append(Strings.getString(16), null);

		append(Strings.getString(Strings.LANGUAGE_OPTIONS_TITLE), null);

        // Initialize Reset item
		append(Strings.getString(19), null);

        // soundLabel is still empty when item 0 is appended; refreshItems() loads it and rewrites item
        // 0.
        refreshItems();

		// Add Back command
		addCommand(new Command(Strings.getString(Strings.BACK_BUTTON), Command.BACK, 1));
		// Set command listener
		setCommandListener(this);
	}

    final void refreshItems() {
        // Re-reads every label from Strings and the current settings.
        soundLabel = Strings.getString(41);
	    updateSoundItem(Settings.isSoundOn());

		set(2, Strings.getString(Strings.LANGUAGE_OPTIONS_TITLE), null);

		set(1, new StringBuffer().append(Strings.getString(16)).append(BackgroundList.getBackgroundName()).toString(), null);

		set(3, Strings.getString(19), null);
    }

    /** Action performed on MainMenu command. */
    public void commandAction(Command c, Displayable s) {
		if (c == List.SELECT_COMMAND) {
			final int i = getSelectedIndex();
			switch (i) {
            case 0: {
                final boolean soundOn = !Settings.isSoundOn();
                updateSoundItem(soundOn);
                Settings.setSoundOn(soundOn);
                break;
            }
            case 1: {
                final BackgroundList backgroundList = new BackgroundList(this);
                Display.getDisplay(midlet).setCurrent(backgroundList);
                break;
            }
            case 2: {
                final LanguageList languageList = new LanguageList(this);
                Display.getDisplay(midlet).setCurrent(languageList);
                break;
            }
            case 3: {
                // Resets settings, then shows an alert for 4 seconds before returning to this
                // list.
                Settings.resetFlags();
                refreshItems();

                final Alert a = new Alert(Strings.getString(Strings.MENU_OPTIONS),
                      Strings.getString(53),
                      null, AlertType.INFO);
                a.setTimeout(4000);
                Display.getDisplay(midlet).setCurrent(a, this);
                break;
                   }
                default:
                    break;
			    } // End of switch

		} else {  // Back command
			// Back rebuilds the main menu and level menu and refreshes the game background so
			// changed settings take effect. The resume item is added only when firstRun is false.
			// The new level menu reloads its pack, so the game in play is saved and loaded around it.
			midlet.optionsMenu = null;
            midlet.createMainMenu();
            if (!midlet.firstRun) {
                midlet.mainMenu.insertResumeItem();                
            }
            midlet.mainMenu.checkTrialAndShow();

            midlet.progress.saveGame();
            midlet.levelMenu = new LevelMenu(midlet);
            midlet.progress.loadGame();
            midlet.game.updateBackground();
            Display.getDisplay(midlet).setCurrent(midlet.mainMenu);
		}
	} // End of commandAction

	private void updateSoundItem(final boolean soundOn) {
        String onOffText = "";
        if (soundOn) {
            onOffText = Strings.getString(37);
        } else {
            onOffText = Strings.getString(36);
        }
        set(0, soundLabel + " " + onOffText, null);
    }

    final void showMenu() {
        Display.getDisplay(midlet).setCurrent(this);
    }

} // End of MainMenu2 class
