import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;

/**
  * A wrapper class for Form objects displaying information about the
  * current level.
  *
  */
public final class LevelInfoForm extends Form {

	/**
	 * Shows "name, levelCount" followed by string 5, then the text. Commands go to owner, which must
	 * handle backCommand.
	 */
	public LevelInfoForm(final LevelInfo levelInfo, final CommandListener owner, final Command backCommand) {

		super(Strings.getString(22));
		this.append(new StringBuffer().append(levelInfo.name).append(", ").append(Integer.toString(levelInfo.levelCount)).append(Strings.getString(5)).toString());
		this.append(levelInfo.text);
		this.addCommand(backCommand);
		this.setCommandListener(owner);
	}
}
