/*
 * Lists the selectable backgrounds in the order of backgroundNames. Choosing one stores its index
 * in Settings and refreshes the owner's labels, and every command ends back on the owner's menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

final class BackgroundList extends List implements CommandListener {

    private final MainMenu2 owner;
	private final Command backCommand;

    BackgroundList(MainMenu2 owner) {
        
        super(Strings.getString(16), List.IMPLICIT);
        
        this.owner = owner;

        backCommand = new Command(Strings.getString(Strings.BACK_BUTTON), Command.BACK, 1);

        for (int i = 0; i < backgroundNames.length; i++) {
            append(backgroundNames[i], null);
        }
        addCommand(backCommand);
        setCommandListener(this);
    }

    /** Action performed on BackgroundList command. */
	public void commandAction(Command c, Displayable s) {
		if (c == backCommand) {
			owner.showMenu();
		} else if (c == List.SELECT_COMMAND) {
			// The list position doubles as the backgroundNames index, so both must keep the same
			// order.
			Settings.setBackground((byte) getSelectedIndex());
			owner.refreshItems();
		}
		owner.showMenu();
	} // End of commandAction

    /** Background names */
    private static String[] backgroundNames = {"Galaxy", "Toxic Lake", "Wallpaper", "Green", "Black"};

    public static String getBackgroundName() {
        // Settings.getBackground() must give 0 to 4, as the indices stored on selection do, or the
        // lookup throws ArrayIndexOutOfBoundsException.
        return backgroundNames[Settings.getBackground()];
    }
}
