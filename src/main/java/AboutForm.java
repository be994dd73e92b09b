/*
 * Builds an about screen: a text item with the version read from the application descriptor plus
 * credits, and a button item whose Visit command opens a web page. The form listens to both
 * levels: its Back command returns to the main menu, while the item command passes a URL ending in
 * the device locale to platformRequest. If the platform reports that the MIDlet must exit first,
 * an alert that waits for dismissal precedes the main menu; if no handler exists, an alert returns
 * to this form.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

/**
  * Form for displaying information about the game. The form displays the version
  * number based on the value of the midlet-version attribute value in the
  * application (jad) descriptor.
  *
  */
final class AboutForm extends Form implements CommandListener, ItemCommandListener {

    private MSokoMIDlet midlet;

    AboutForm(MSokoMIDlet midlet) {
        super(Strings.getString(Strings.ABOUT));
        this.midlet = midlet;

        final StringBuffer sb = new StringBuffer();
        sb.append("v");
        // If the descriptor lacks MIDlet-Version, getAppProperty returns null and StringBuffer
        // appends the text "null".
        sb.append(midlet.getAppProperty("MIDlet-Version"));
        sb.append(" by studio.example 2009 - \n");
        sb.append("Galaxy: Barred Spiral Galaxy NGC 1300 from Astronomy picture of the day \n")
          .append("http://apod.nasa.gov \n\n");
        sb.append(Strings.getString(61));
        sb.append("\n");
        sb.append("http://www.elated.com \n\n");
        sb.append(Strings.getString(54));
        append(new StringItem(Strings.getString(11), sb.toString()));
        StringItem site = new StringItem(Strings.getString(62), Strings.getString(63),
                Item.BUTTON);
        site.setDefaultCommand(new Command("Visit", Command.ITEM, 1));
        site.setItemCommandListener(this);
        append(site);
        addCommand(new Command("Back", Command.BACK, 1));
        setCommandListener(this);
    }

    /**
     * The only form-level command is Back, so every command reaching here returns to the main
     * menu.
     */
    public void commandAction(Command c, Displayable s) {
		// Return to the main menu
        midlet.showMainMenu();
    } // End of commandAction

    public void commandAction(Command c, Item i) {

        // The locale is appended unchecked, so a null property yields a URL ending in "null".
        String lang = System.getProperty("microedition.locale");
        String url = "http://m.studio.example/visit/MSoko/" + lang;
        try {
            // True means the request runs only after the MIDlet exits, which is why the user is
            // told before going on.
            boolean doForward = midlet.platformRequest(url);
            if (doForward) {
                Alert a = new Alert("studio.example", Strings.getString(Strings.READY_TO_RUN), null, AlertType.INFO);
                a.setTimeout(Alert.FOREVER);
                // The alert has no timeout, so mainMenu appears only after the user dismisses it.
                Display.getDisplay(midlet).setCurrent(a, midlet.mainMenu);
            }
        } catch (ConnectionNotFoundException pce) {
            Alert a2 = new Alert("WWW Connection", Strings.getString(Strings.NO_BROWSER), null, AlertType.INFO);
            Display.getDisplay(midlet).setCurrent(a2, this);
        }
    }
}
