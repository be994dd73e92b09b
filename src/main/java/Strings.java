/*
 * Holds the interface text for one language. It is loaded from a bundled resource named after the
 * locale code and read as a sequence of UTF strings. setLocale must run before any getString call,
 * because the table is null until then, and the midlet constructor calls it first. The constants
 * are one-based ids into that table.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

final class Strings {
	
	public static final int HELP_STATUS=1;
	public static final int HELP_NEXT_LEVEL=2;
	public static final int HELP_PREVIOUS_LEVEL=3;
	public static final int HELP_UNDO=8;
	
	public static final int ABOUT=10;
	public static final int BACK_BUTTON=12;
	public static final int CANCEL_BUTTON=13;
	public static final int LONG_CODE_TRIAL_MESSAGE=14;
	public static final int RESUME_GAME=17;
	public static final int UNIT_HOURS=23; 
	
	public static final int LONG_CODE_THANK_TITLE=24;
	public static final int LONG_CODE_TITLE=25;
	public static final int LONG_CODE_THANK_MESSAGE=26;
	public static final int MENU_EXIT=27;
	public static final int LONG_CODE_WRONG_MESSAGE=28;
	
	public static final int HOW_TO_PLAY=29;
	public static final int CHOOSE_LEVEL=31;
	public static final int NEW_GAME=33;
	public static final int OK_BUTTON=35;
	public static final int MENU_OPTIONS=40;
	public static final int MAIN_MENU_HELP=43; 	
	
	public static final int LONG_CODE_PROMPT=52;
	
	public static final int LANGUAGE_OPTIONS_TITLE=55;
	public static final int LANGUAGE_OPTIONS_EN=56;
	public static final int LANGUAGE_OPTIONS_FI=57;
	public static final int LANGUAGE_OPTIONS_FR=58;
	public static final int LANGUAGE_OPTIONS_DE=59;

	public static final int READY_TO_RUN=64;
	public static final int NO_BROWSER=65;
	public static final int LONG_CODE_TRIAL_TITLE=66;
	
	public static final int PRODUCT_CODE=67;
	public static final int SITE_URL_TITLE=68;
	public static final int LONG_CODE_EXPLANATION=69;
	
	private static String[] strings=null;
	
	
	private static void loadStrings(String locale) {
		
		// The resource holds 69 entries, and ids 1 to 69 are shifted down by one in getString. If
		// reading fails partway, the entries not yet read stay null.
		strings=new String[69];
		
		InputStream inputStream;
		
		try {
			// The array's class is used only to reach getResourceAsStream, and the leading slash
			// makes the path absolute from the archive root.
			inputStream = strings.getClass().getResourceAsStream("/" + locale);
			DataInputStream dataInputStream = new DataInputStream(inputStream);
			for (int i=0; i<69; i++) {
				strings[i]=dataInputStream.readUTF();
			}
			dataInputStream.close();
			inputStream.close();
		}
		catch (IOException e) {
		}
	}
	
	static void setLocale(String locale) {
		
		if (locale==null) {
			locale=System.getProperty("microedition.locale");
			if (locale==null)
				locale="en";
		}
		
		// Only the language prefix matters, so e.g. "fi-FI" loads "fi", and anything unrecognised
		// falls back to English.
		if (locale.startsWith("en"))
			loadStrings("en");
		else if (locale.startsWith("fi"))
			loadStrings("fi");
		else if (locale.startsWith("fr"))
			loadStrings("fr");
		else if (locale.startsWith("de"))
			loadStrings("de");
		else
			loadStrings("en");		
	}
	
	static String getString(int id) {
		// Ids are one-based: LANGUAGE_OPTIONS_EN (56) reads slot 55.
		return Strings.strings[id-1];
	}
	
}
