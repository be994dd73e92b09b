/*
 * Collects an unlock code for the displayed product id and passes it to
 * MSokoMIDlet.checkUnlockCode, which shows the outcome. A hyperlink item opens the vendor shop
 * page through platformRequest. Cancel passes -1, so the midlet returns to the main menu without
 * an alert.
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
import javax.microedition.lcdui.TextField;

final class PurchaseForm extends Form implements CommandListener, ItemCommandListener {

	private final MSokoMIDlet midlet;
	private TextField t;
	
    private final Command cancelCommand;
    private final Command submitCommand;
	
    PurchaseForm(MSokoMIDlet midlet, long uniqueId) {
    	
		super(Strings.getString(Strings.LONG_CODE_TITLE));
	    String line1=Strings.getString(Strings.PRODUCT_CODE);
	    
	    append(line1+Long.toString(uniqueId));
	    // The numeric field is limited to four characters to match the four-digit check value.
	    t=new TextField(Strings.getString(Strings.LONG_CODE_PROMPT),"",4,TextField.NUMERIC);
		append(t);
		
		this.midlet=midlet;
		
		append(new StringItem("",Strings.getString(Strings.LONG_CODE_EXPLANATION))); 
		StringItem l=new StringItem(Strings.getString(Strings.SITE_URL_TITLE),"vendor.example", StringItem.HYPERLINK); 
	    l.setDefaultCommand(new Command("Buy",Command.ITEM,1)); 
	    l.setItemCommandListener(this);
		append(l);
		
		cancelCommand = new Command(Strings.getString(Strings.CANCEL_BUTTON), Command.CANCEL, 1);
	    submitCommand = new Command(Strings.getString(Strings.OK_BUTTON), Command.OK, 1);	
		addCommand(cancelCommand);
		addCommand(submitCommand);
				
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		
		if (c==cancelCommand)
			midlet.checkUnlockCode(-1);
		else {
			String value=t.getString();
			
			// An empty field is submitted as 0 so that parsing does not fail.
			if (value.length()==0)
				value="0";
			midlet.checkUnlockCode(Long.parseLong(value));
		}
	}
	
	public final void commandAction(Command c, Item i) {
                
		try { 
			// platformRequest returns true when the midlet must exit before the request can be
			// handled, and only then is the ready-to-run alert shown.
			boolean success =  midlet.platformRequest("http://m.vendor.example/payment/shop/3");
			if (success) { 
				Alert al=new Alert("vendor.example", Strings.getString(Strings.READY_TO_RUN),
						null,AlertType.INFO);
				al.setTimeout(Alert.FOREVER);
				Display.getDisplay(midlet).setCurrent(al,midlet.mainMenu);				
		}
		} 
		catch (ConnectionNotFoundException e) { 
			// Reached when the device cannot handle the link. The alert returns to this form so
			// the user can still type a code.
			Alert al=new Alert("WWW Connection", Strings.getString(Strings.NO_BROWSER),
					null,AlertType.INFO);
			Display.getDisplay(midlet).setCurrent(al,this);
		} 
        
	}	
	
}
