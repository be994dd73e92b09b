/*
 * Shows a read-only text screen with one back command, and any command returns to the midlet's
 * main menu, so callers only build it and make it current.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

final class InfoForm extends Form implements CommandListener {
	
	private final MSokoMIDlet midlet;
	
	InfoForm(MSokoMIDlet midlet, String title, String text, String back)
	{
		super(title);
		this.midlet=midlet;
		
		append(text);
			
		addCommand(new Command(back,Command.BACK,1));
		setCommandListener(this);	
	}
	
	public final void commandAction(Command c, Displayable d) {
		Display.getDisplay(midlet).setCurrent(midlet.mainMenu);
	}
}
