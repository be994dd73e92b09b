/*
 * Lets the user pick one of four interface languages, reloads the string table for that choice,
 * saves the choice in settings and hands control back to the options screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

final class LanguageList extends List implements CommandListener {

	private final Command backCommand;
	private final MainMenu2 optionsScreen;
	
	LanguageList(MainMenu2 optionsScreen)
	{
		super(Strings.getString(Strings.LANGUAGE_OPTIONS_TITLE),List.IMPLICIT);
		
		this.optionsScreen=optionsScreen;
		backCommand=new Command(Strings.getString(Strings.BACK_BUTTON),Command.BACK,1);
				
		append(Strings.getString(Strings.LANGUAGE_OPTIONS_EN),null);
		append(Strings.getString(Strings.LANGUAGE_OPTIONS_FI),null);
		append(Strings.getString(Strings.LANGUAGE_OPTIONS_FR),null);
		append(Strings.getString(Strings.LANGUAGE_OPTIONS_DE),null);
		
		addCommand(backCommand);
		setCommandListener(this);		
	}
	
	public final void commandAction(Command c, Displayable s) {

		if (c==backCommand)
		{
			optionsScreen.showMenu();
		}
		else if (c==List.SELECT_COMMAND) {   
			
			// Indices 0 to 3 follow the append order above (English, Finnish, French, German), and
			// each code is a prefix Strings.setLocale recognises.
			if (getSelectedIndex()==0)
				Strings.setLocale("en");
			else if (getSelectedIndex()==1)
				Strings.setLocale("fi");
			else if (getSelectedIndex()==2)
				Strings.setLocale("fr");
			else if (getSelectedIndex()==3)
				Strings.setLocale("de");
			
			// The stored index is shifted up by one because 0 means "use the device locale"; e.g.
			// French at index 2 is stored as 3, which MSokoMIDlet maps back to "fr".
			Settings.setLocaleIndex((byte)(getSelectedIndex()+1));
			optionsScreen.refreshItems();
		}
		
		// Every command ends by returning to the options screen, including commands not matched
		// above.
		optionsScreen.showMenu();
	}
}
