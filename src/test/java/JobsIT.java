/*
 * Drives the built game through Phone the way a player does, one job a test. Each test starts from
 * Phone.install, directly or through toMenu. It then acts only on what the current screen offers,
 * waiting for each screen by its title or class before pressing keys or running commands. State
 * that no screen shows, such as the board, the counters, the sound player and the record stores,
 * is read by reflection or through RecordStore. MICROBAN_1 is also the starting board in RulesIT.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** One test for each job the game offers, run as a player runs it. */
public class JobsIT {

	/** Microban's first level as it starts. */
	static final String MICROBAN_1 = "#######\n#  .  #\n#  $  #\n#. @ .#\n#  $  #\n#  $  #\n#     #\n#######\n";

	/** The URLs the game hands to the phone's browser. */
	static Vector browsed() {
		// Vector's synchronized methods let the listener add texts while the test polls the
		// vector's string form.
		final Vector urls = new Vector();
		// Each message's text is kept, so the vector has to be set up before the screen that hands
		// over the URL is used.
		Message.addListener((level, title, text, thrown) -> urls.addElement(text));
		return urls;
	}

	/**
	 * Polls at most 250 times with 20 ms pauses, about five seconds, then asserts once more so
	 * that a failure prints what was collected.
	 */
	static void awaitBrowsed(Vector urls, String url) {
		for (int i = 0; i < 250 && !urls.toString().contains(url); i++)
			Phone.pause(20);
		assertTrue(urls.toString(), urls.toString().contains(url));
	}

	@Test
	public void startShowsTheSplashThenTheTrialNoticeThenTheMenu() {
		// Install alone rather than toMenu, so that the splash and the first-start trial notice
		// can be checked on the way.
		Phone.install();
		assertEquals("studio.example", MIDletBridge.getCurrentMIDlet().getAppProperty("MIDlet-Vendor"));
		// FIRE on the splash canvas skips it.
		Phone.key(Canvas.FIRE);
		Alert notice = (Alert) Phone.await("the trial notice", s -> s instanceof Alert);
		assertEquals("Trial", notice.getTitle());
		// A fresh install starts the 72-hour trial, so the notice shows the full count.
		assertEquals("72 hours of the trial left.", notice.getString());
		Phone.dismiss(notice);
		// There is no Resume item because a fresh install has no saved game; compare
		// resumeReplaysTheSavedMoves.
		assertEquals("New game|Choose level|Options|How to play|About|Unlock code|", Phone.text(Phone.awaitTitle("MSoko")));
	}

	@Test
	public void newGameWalksPushesAndStopsAtWalls() {
		Phone.toMenu();
		Phone.newGame();
		assertEquals(MICROBAN_1, Phone.board());
		// The player starts at row 3, column 3. LL reaches the goal at column 1, and the third L
		// hits the wall and is not counted. RR returns, and U pushes the box from row 2 onto the
		// row 1 goal, shown as '*': 5 moves and 1 push.
		Phone.walk("LLLRRU");
		assertEquals("#######\n#  *  #\n#  @  #\n#.   .#\n#  $  #\n#  $  #\n#     #\n#######\n", Phone.board());
		assertEquals("level 1, 5 moves, 1 pushes", Phone.progress());
	}

	@Test
	public void undoTakesBackPushesAndSteps() {
		Phone.toMenu();
		Phone.newGame();
		// L, then R, then U pushes a box onto the goal; the FIRE after undoes the push, box and
		// player together.
		Phone.walk("LRU");
		Phone.key(Canvas.FIRE);
		assertEquals(MICROBAN_1, Phone.board());
		// Keypad 5 undoes as well: it takes back the R, leaving the player one cell left of the
		// start.
		Phone.press(Canvas.KEY_NUM5);
		assertEquals(MICROBAN_1.replace("#. @ .#", "#.@  .#"), Phone.board());
		// The first FIRE takes back the L; the second finds nothing left to undo and changes
		// nothing, counters included.
		Phone.key(Canvas.FIRE);
		Phone.key(Canvas.FIRE);
		assertEquals(MICROBAN_1, Phone.board());
		assertEquals("level 1, 0 moves, 0 pushes", Phone.progress());
	}

	@Test
	public void solvingShowsTheResultPlaysTheSoundAndGoesOn() throws Exception {
		Phone.toMenu();
		Phone.newGame();
		// The game's classes live in the emulator's class loader, so SoundPlayer is loaded through
		// the MIDlet's loader and its static player field is read.
		Field player = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("SoundPlayer")
				.getDeclaredField("player");
		player.setAccessible(true);
		Player sound = (Player) player.get(null);
		final Vector events = new Vector();
		// The listener is attached before the level is solved, so the end of the sound is caught.
		sound.addPlayerListener((played, event, data) -> events.addElement(event));
		// These 17 keys, 8 of them pushes, put every box on a goal.
		Phone.walk("UDLDDRUDRDRUULULL");
		assertEquals("[Level 1, Level solved!, 17 moves, 8 pushes]", Phone.dialog());
		// Waits up to about five seconds for the first player event, which must be endOfMedia.
		for (int i = 0; i < 250 && events.isEmpty(); i++)
			Phone.pause(20);
		assertEquals("[endOfMedia]", events.toString());
		// OK on the result goes on to level 2 with fresh counters; A then goes back, and the
		// status tells that level 1 is now solved.
		Phone.command("OK");
		Phone.awaitGame();
		assertEquals("level 2, 0 moves, 0 pushes", Phone.progress());
		Phone.key(Canvas.GAME_A);
		assertEquals("[Level 1, Solved]", Phone.status());
	}

	@Test
	public void nextAndPreviousLevelAskFirstOnceMovesWereMade() {
		Phone.toMenu();
		Phone.newGame();
		// With no moves made, B goes to the next level straight away, and A comes back the same
		// way.
		Phone.key(Canvas.GAME_B);
		assertEquals("level 2, 0 moves, 0 pushes", Phone.progress());
		Phone.key(Canvas.GAME_A);
		Phone.walk("L");
		// After one move, B asks first; Cancel keeps the level and its move, while OK leaves it.
		Phone.key(Canvas.GAME_B);
		assertEquals("[Level 1 is in progress., Leave this level?, Your moves will be lost.]", Phone.dialog());
		Phone.command("Cancel");
		Phone.awaitGame();
		assertEquals("level 1, 1 moves, 0 pushes", Phone.progress());
		Phone.key(Canvas.GAME_B);
		Phone.dialog();
		Phone.command("OK");
		Phone.awaitGame();
		assertEquals("level 2, 0 moves, 0 pushes", Phone.progress());
	}

	@Test
	public void levelStatusTellsTheLevelAndWhetherItIsSolved() {
		Phone.toMenu();
		Phone.newGame();
		assertEquals("[Level 1, Not solved]", Phone.status());
	}

	@Test
	public void resumeReplaysTheSavedMoves() {
		Phone.toMenu();
		Phone.newGame();
		// On level 2, UU makes 2 moves and 1 push; Exit on the game canvas goes to the main menu.
		Phone.key(Canvas.GAME_B);
		Phone.walk("UU");
		String board = Phone.board();
		Phone.command("Exit");
		// The next start offers Resume first, since the game was saved on the way out.
		assertTrue(Phone.text(Phone.restart()).startsWith("Resume|New game|"));
		// A visit to Options must not lose the Resume item.
		Phone.choose("Options");
		Phone.command("Back");
		assertTrue(Phone.text(Phone.awaitTitle("MSoko")).startsWith("Resume|New game|"));
		// Resume rebuilds level 2 from the saved moves, so the counters and the board match those
		// before the exit.
		Phone.play("Resume");
		assertEquals("level 2, 2 moves, 1 pushes", Phone.progress());
		assertEquals(board, Phone.board());
	}

	@Test
	public void choosingALevelPackPlaysItAndTellsOfIt() {
		Phone.toMenu();
		Phone.choose("Choose level");
		List packs = (List) Phone.awaitTitle("Level packs");
		assertEquals("Microban|Minicosmos|Sasquatch|Baker|Demo|", Phone.text(packs));
		// The first choice plays the pack; choosing it again only alerts that it is already in
		// play.
		Phone.choose("Minicosmos");
		Phone.choose("Minicosmos");
		Alert same = (Alert) Phone.await("the alert", s -> s instanceof Alert);
		assertEquals("Already playing Minicosmos", same.getString());
		Phone.dismiss(same);
		// Info on the pack list shows the chosen pack's name, level count and credit.
		Phone.command("Info");
		assertEquals("Minicosmos, 40 levels|by Lee Morgan http://lee-morgan.example/minicosmos.html|",
				Phone.text(Phone.awaitTitle("Level pack")));
		Phone.command("Back");
		Phone.awaitTitle("Level packs");
		Phone.command("Back");
		// New game now starts the chosen pack's first level.
		Phone.newGame();
		assertEquals("######\n#@   #\n# $$ #\n#  # #\n#.  .#\n######\n", Phone.board());
	}

	@Test
	public void optionsSwitchSoundBackgroundAndLanguageAndReset() {
		Phone.toMenu();
		// The MIDlet's game field holds backgroundMode, which no screen shows.
		Object game = Phone.field(MIDletBridge.getCurrentMIDlet(), "game");
		Phone.choose("Options");
		assertEquals("Sound on|Background: Galaxy|Language|Reset settings|", Phone.text(Phone.awaitTitle("Options")));
		Phone.choose("Background: Galaxy");
		Phone.awaitTitle("Background: ");
		Phone.choose("Black");
		Phone.command("Back");
		Phone.awaitTitle("MSoko");
		assertEquals(Byte.valueOf((byte) 4), Phone.field(game, "backgroundMode"));
		Phone.choose("Options");
		// Sound on toggles to off. Deutsch then relabels the list's items, while its title, which
		// awaitTitle matches, stays Options.
		Phone.choose("Sound on");
		Phone.choose("Language");
		Phone.choose("Deutsch");
		assertEquals("Ton aus|Hintergrund: Black|Sprache|Zurücksetzen|", Phone.text(Phone.awaitTitle("Options")));
		// Reset restores sound and background (mode 0) but keeps the language, and its alert is
		// titled in German.
		Phone.choose("Zurücksetzen");
		Alert reset = (Alert) Phone.awaitTitle("Optionen");
		assertEquals("Die Einstellungen wurden zurückgesetzt.", reset.getString());
		Phone.dismiss(reset);
		assertEquals("Ton an|Hintergrund: Galaxy|Sprache|Zurücksetzen|", Phone.text(Phone.awaitTitle("Options")));
		Phone.command("Back");
		assertEquals("Neues Spiel|Level wählen|Optionen|Spielanleitung|Über|Freischaltcode|",
				Phone.text(Phone.awaitTitle("MSoko")));
		assertEquals(Byte.valueOf((byte) 0), Phone.field(game, "backgroundMode"));
	}

	@Test
	public void howToPlayNamesTheKeys() {
		Phone.toMenu();
		Phone.choose("How to play");
		assertEquals("Walk with the arrow keys and push every box onto a goal.\nSELECT: undo move\n3: next level\n"
				+ "1: previous level\n7: level status|", Phone.text(Phone.awaitTitle("How to play")));
		Phone.command("Back");
		Phone.awaitTitle("MSoko");
	}

	@Test
	public void aboutShowsTheVersionAndHandsTheSiteToTheBrowser() {
		Vector urls = browsed();
		Phone.toMenu();
		Phone.choose("About");
		assertTrue(Phone.text(Phone.awaitTitle("About")).startsWith("Sokoban|v1.0.0 by studio.example 2009"));
		// Web site is a form item whose default command hands the URL to the browser, where the
		// listener set up first catches it.
		Phone.activate("Web site");
		awaitBrowsed(urls, "http://m.studio.example/visit/MSoko/");
		Phone.command("Back");
		Phone.awaitTitle("MSoko");
	}

	@Test
	public void anEndedTrialPlaysOnlyTheDemoPack() throws Exception {
		Phone.toMenu();
		// RSset exists after the first start; record 2 holds the install time as 8 bytes, most
		// significant first.
		RecordStore settings = RecordStore.openRecordStore("RSset", false);
		// 73 hours back is one hour past the 72-hour trial.
		long installed = System.currentTimeMillis() - 73 * 60 * 60 * 1000L;
		byte[] time = new byte[8];
		for (int i = 0; i < 8; i++)
			time[i] = (byte) (installed >> (56 - 8 * i));
		settings.setRecord(2, time, 0, 8);
		settings.closeRecordStore();
		// The changed record is read on the next start.
		Phone.relaunch();
		Phone.key(Canvas.FIRE);
		Alert notice = (Alert) Phone.await("the trial notice", s -> s instanceof Alert);
		assertTrue(notice.getString().startsWith("The trial has ended."));
		Phone.dismiss(notice);
		// Even with another pack chosen, New game plays the demo level: a box left of the player
		// and its goal left of the box.
		Phone.pack("Microban");
		Phone.newGame();
		assertEquals("#####\n#   #\n#.$@#\n#   #\n#####\n", Phone.board());
	}

	@Test
	public void unlockFormShowsTheProductCodeAndRefusesAWrongCode() {
		Vector urls = browsed();
		Phone.toMenu();
		Phone.choose("Unlock code");
		Form form = (Form) Phone.awaitTitle("Unlock code");
		// The form's text is the product code line, then the code field's label.
		assertTrue(Phone.text(form), Phone.text(form).matches("Product code: \\d+\\|Code\\|.*"));
		Phone.activate("Buy a code");
		awaitBrowsed(urls, "http://m.vendor.example/payment/shop/3");
		((TextField) form.get(1)).setString("1");
		Phone.command("OK");
		Alert wrong = (Alert) Phone.await("the answer", s -> s instanceof Alert);
		assertEquals("The code is wrong. Check it and try again.", wrong.getString());
		Phone.dismiss(wrong);
		// Back on the menu, Unlock code is still offered because nothing was unlocked.
		assertTrue(Phone.text(Phone.awaitTitle("MSoko")).contains("Unlock code|"));
	}

	@Test
	public void gameMenuCommandLeadsToTheMenuAndExitSavesAndQuits() throws Exception {
		Phone.toMenu();
		Phone.newGame();
		Phone.walk("L");
		// Exit on the game canvas leads to the main menu; Exit there ends the MIDlet, and the
		// emulator's launcher is shown.
		Phone.command("Exit");
		Phone.awaitTitle("MSoko");
		Phone.command("Exit");
		Phone.awaitTitle("Launcher");
		RecordStore saved = RecordStore.openRecordStore("RSsaveGame", false);
		// The first bytes of records 1 and 2 are put in one string, so a failure shows both at
		// once.
		assertEquals("[0][2]", "[" + saved.getRecord(1)[0] + "][" + saved.getRecord(2)[0] + "]");
		saved.closeRecordStore();
	}
}
