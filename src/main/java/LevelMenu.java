import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

/**
 * A list view displaying the built-in level packs for selection. The
 * selected pack index is kept in a record store.
 */
public final class LevelMenu extends List implements CommandListener,
		ScreenCallback {

	private Image levelImage;
	/**
	 * Built-in level packs
	 */
	private Vector packs = null;
	/**
	 * Currently selected level pack index
	 */
	private byte currentPack = 0;
	/**
	 * Displayable commands
	 */
	private Command playCommand = null;
	private Command infoCommand = null;
	private Command backCommand = null;
	/**
	 * Back reference to main MIDlet object
	 */
	private MSokoMIDlet midlet;
	/**
	 * Record store for storing the level pack selection
	 */
	private static RecordStore recordStore = null;

	/**
	 * Creates the level pack list
	 * 
	 * @param midlet the parent MIDlet object
	 */
	public LevelMenu(MSokoMIDlet midlet) {
		// Fills the pack vector before loadLevel runs, because loadLevel looks up the pack by
		// currentPack. List positions follow vector order, so a list index is also a pack index.
		super(Strings.getString(18), List.IMPLICIT);
		this.midlet = midlet;
		// create list of predefined level packs
		packs = new Vector(4);
		LevelInfo levelPackInfo = new LevelInfo("Microban", 155,
				"by Sam Carter http://sam-carter.example/");
		packs.addElement(levelPackInfo);
		levelPackInfo = new LevelInfo("Minicosmos", 40,
				"by Lee Morgan http://lee-morgan.example/minicosmos.html");
		packs.addElement(levelPackInfo);
		levelPackInfo = new LevelInfo("Sasquatch", 50,
				"by Sam Carter http://sam-carter.example/");
		packs.addElement(levelPackInfo);
		levelPackInfo = new LevelInfo("Baker", 61,
				"by Kim Baker\nhttp://kim-baker.example/");
		packs.addElement(levelPackInfo);
		levelPackInfo = new LevelInfo("Demo", 10,
				"by Example Games\nhttp://games.example/");
		packs.addElement(levelPackInfo);

		try {
			levelImage = Image.createImage("/levels.png");
		} catch (IOException e) {
			levelImage = null;
		}

		// create and assign the menu item commands
		playCommand = new Command(Strings.getString(50), Command.SCREEN, 1);
		infoCommand = new Command(Strings.getString(45), Command.SCREEN, 1);
		backCommand = new Command(Strings.getString(Strings.BACK_BUTTON), Command.BACK, 1);
		addCommand(playCommand);
		addCommand(infoCommand);
		addCommand(backCommand);
		setCommandListener(this);

		// Record 1 holds a single byte, the pack index. If the store does not exist yet,
		// openRecordStore with false throws and currentPack stays 0.
		try {
			// load level index from recordstore
			recordStore = RecordStore.openRecordStore("RSlevels", false);
			byte[] serialized = recordStore.getRecord(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(serialized);
			DataInputStream dis = new DataInputStream(bais);
			currentPack = dis.readByte();
			dis.close();
			recordStore.closeRecordStore();
		} catch (Exception e) {
			// no progress!
		}

		// An unlock value of -2 always loads pack 4, the fifth entry, whatever index was stored.
		if (Settings.getUnlockValue() == -2) {
			currentPack = 4;
			loadPack();
		} else {
			loadPack();
		}

		// add currently loaded stuff to the list menu
		Enumeration enumeration = packs.elements();
		while (enumeration.hasMoreElements()) {
			levelPackInfo = (LevelInfo) enumeration.nextElement();
			append(levelPackInfo.name, levelImage);
		}
		// select the active level...
		setSelectedIndex(currentPack, true);
	}

	/**
	 * Does not move the list selection or save the index.
	 */
	public final void resetPack() {
		currentPack = 4;
		loadPack();
	}

	/**
	 * Command action handler
	 */
	public final void commandAction(Command c, Displayable d) {
		if (d == this) {
			// command execution stuff for this screen...
			if (c == backCommand) {
				// return to main menu
				Display.getDisplay(midlet).setCurrent(midlet.mainMenu);
			} else if (c == List.SELECT_COMMAND || c == playCommand) {
				// clicked or Play
				final int index = getSelectedIndex();
				// Under an unlock value of -2 the selection is ignored. getSelectedIndex returns
				// -1 when nothing is selected.
				if (Settings.getUnlockValue() != -2 && index >= 0
						&& index < packs.size()) {
					if (index != currentPack) {
						// selection has changed...
						MainMenu mainMenu = midlet.mainMenu;
						if (mainMenu.hasResumeItem) {
							mainMenu.delete(0);
							mainMenu.hasResumeItem = false;
						}
						// The new index is stored at once, so a rebuilt level menu reads it back.
						currentPack = (byte) index;
						loadPack();
						saveSelectedPack();
					} else {
						// show a message stating this is already the current
						// pack...
						final LevelInfo info = (LevelInfo) packs
								.elementAt(currentPack);
						Alert alert = new Alert(
								Strings.getString(39),
								Strings.getString(42) + info.name, null,
								AlertType.CONFIRMATION);
						alert.setTimeout(4000);
						Display.getDisplay(midlet).setCurrent(alert);
					}
				}
			} else if (c == infoCommand) {
				// display info about this level pack
				final int selected = getSelectedIndex();
				final LevelInfo packInfo = (selected >= 0 && selected < packs
						.size() ? (LevelInfo) packs.elementAt(selected) : null);
				if (packInfo != null) {
					LevelInfoForm lif = new LevelInfoForm(packInfo, this,
							backCommand);
					Display.getDisplay(midlet).setCurrent(lif);
				}
			}
		} else if (c == backCommand) {
			// just return to the level list
			Display.getDisplay(midlet).setCurrent(this);
		}
	}

	/**
	 * Returns the currently selected level pack name from the packs vector.
	 * 
	 * @return level pack name as string.
	 */
	final String currentPackName() {
		final LevelInfo info = (LevelInfo) packs.elementAt(currentPack);
		return info.name;
	}

	/**
	 * Saves the current level pack index.
	 */
	final void saveSelectedPack() {
		// Creates the store if needed. On a fresh store the first addRecord gets id 1, which the
		// constructor reads back. Any failure is swallowed, so the selection simply is not kept.
		try {
			// write saved data
			recordStore = RecordStore.openRecordStore("RSlevels", true);
			// convert saved state into byte array...
			final byte[] ser = serializeSelectedPack();
			if (recordStore.getNumRecords() == 1) {
				recordStore.setRecord(1, ser, 0, ser.length);
			} else {
				recordStore.addRecord(ser, 0, ser.length);
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Produces one byte, for example index 3 gives {3}. Returns null if writing fails.
	 */
	private byte[] serializeSelectedPack() {
		byte[] buffer = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			// add current level index...
			dos.writeByte(currentPack);
			// ok to return byte stream
			dos.flush();
			buffer = baos.toByteArray();
			dos.close();
			baos.close();
		} catch (IOException ex) {
			buffer = null;
		}
		return buffer;
	}

	/**
	 * Loads the currently selected level pack from its resource.
	 */
	private void loadPack() {
		// The resource name comes from the pack name: "Microban" gives "/microban.bin", and a
		// space becomes an underscore. If the resource is absent, nothing is loaded and the
		// previously loaded levels stay.
		final LevelInfo info = (LevelInfo) packs.elementAt(currentPack);
		String infoName = info.name.toLowerCase() + ".bin";
		String trimName = infoName.replace(' ', '_');
		InputStream is = this.getClass().getResourceAsStream("/" + trimName);
		if (is != null) {
			midlet.progress.loadLevels(is);

			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Ignores the callback flag and result and just shows the given screen.
	 */
	public final void returnTo(Displayable displayable,
			boolean callbackParameter, int result) {
		Display.getDisplay(midlet).setCurrent(displayable);
	}
}
