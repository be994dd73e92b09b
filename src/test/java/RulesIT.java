/*
 * Checks the rules beneath the jobs one group at a time: level decoding and wrap-around, stepping
 * and pushing, the turned map, solved flags and saves, kept settings and the unlock form's
 * refusals. Like JobsIT, each test starts from Phone.toMenu and reads hidden state through Phone's
 * reflection helpers. The level 130 test also calls the game model's own loading and saving
 * methods, on the event thread.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The rules the jobs rest on, a group a test or two. */
public class RulesIT {

	// levels

	@Test
	public void levelsDecodeRowsRunsRowEndsAndTrailingBitsAndWrapAround() {
		Phone.toMenu();
		// This pack's levels exercise the packed row coding.
		Phone.pack("Sasquatch");
		Phone.newGame();
		// the run of the last row is coded in the last byte's two top bits
		assertEquals("#####\n#.  #\n# $ #\n# @ #\n# $ #\n#.  #\n#####\n", Phone.board());
		Phone.key(Canvas.GAME_B);
		// rows of five and six cells: the width comes from the rightmost wall
		assertEquals("  ####\n###  #\n#  $ #\n# #. #\n# $.##\n#@  # \n##### \n", Phone.board());
		// Next from level 2 comes back to level 1, and previous on level 1 stays there; no move
		// was made, so neither asks first.
		Phone.key(Canvas.GAME_B);
		assertEquals("level 1, 0 moves, 0 pushes", Phone.progress());
		Phone.key(Canvas.GAME_A);
		assertEquals("level 1, 0 moves, 0 pushes", Phone.progress());
	}

	// moves

	@Test
	public void movesStepPushAndStopAtWallsAndBoxes() {
		Phone.toMenu();
		Phone.newGame();
		// The first L steps; the second L lands on the goal, shown as '+'.
		Phone.walk("L");
		assertEquals(JobsIT.MICROBAN_1.replace("#. @ .#", "#.@  .#"), Phone.board());
		Phone.walk("L");
		assertEquals(JobsIT.MICROBAN_1.replace("#. @ .#", "#+   .#"), Phone.board());
		// RR returns, and D is blocked because the box below has another box behind it: 4 moves
		// and no push.
		Phone.walk("RRD");
		assertEquals(JobsIT.MICROBAN_1, Phone.board());
		assertEquals("level 1, 4 moves, 0 pushes", Phone.progress());
		// The first U pushes the box onto the row 1 goal; the second is blocked by the wall behind
		// it.
		Phone.walk("UU");
		assertEquals("#######\n#  *  #\n#  @  #\n#.   .#\n#  $  #\n#  $  #\n#     #\n#######\n", Phone.board());
		assertEquals("level 1, 5 moves, 1 pushes", Phone.progress());
		// LUR walks round and pushes the box right, off the goal, leaving the player standing on
		// the goal.
		Phone.walk("LUR");
		assertEquals("#######\n#  +$ #\n#     #\n#.   .#\n#  $  #\n#  $  #\n#     #\n#######\n", Phone.board());
	}

	@Test
	public void aPlayerOnAGoalLeavesItUncovered() {
		Phone.toMenu();
		Phone.newGame();
		// These 18 moves end with the player on the top goal and a box just below it, so only two
		// of the three goals hold boxes.
		Phone.walk("LDDRUDRDRUULULLUUR");
		assertEquals("#######\n#  +  #\n#  $  #\n#*   *#\n#     #\n#     #\n#     #\n#######\n", Phone.board());
		assertEquals(Boolean.FALSE, Phone.call(Phone.game(), "isSolved"));
		// The game canvas must still be shown, with no solved dialog in its place.
		Phone.awaitGame();
	}

	@Test
	public void aTransposedMapKeepsThePlayerOnHisCell() {
		Phone.toMenu();
		Phone.newGame();
		// Microban's second level is nine cells wide and five high: on a portrait screen it is turned
		Phone.key(Canvas.GAME_B);
		assertEquals("#####\n#  .#\n# $ #\n#   #\n#.@$#\n#   #\n# $ #\n#  .#\n#####\n", Phone.board());
		// Moves follow the turned board: UU steps up, then pushes the box above the player one row
		// up.
		Phone.walk("UU");
		assertEquals("#####\n# $.#\n# @ #\n#   #\n#. $#\n#   #\n# $ #\n#  .#\n#####\n", Phone.board());
	}

	// saving

	@Test
	public void solvedLevelsAreKeptPerPack() {
		Phone.toMenu();
		Phone.pack("Demo");
		Phone.newGame();
		// In the demo level, one L pushes the box onto its goal.
		Phone.walk("L");
		assertEquals("[Level 1, Level solved!, 1 moves, 1 pushes]", Phone.dialog());
		Phone.command("OK");
		Phone.command("Exit");
		Phone.pack("Microban");
		Phone.newGame();
		assertEquals("[Level 1, Not solved]", Phone.status());
		Phone.command("Exit");
		Phone.pack("Demo");
		Phone.newGame();
		assertEquals("[Level 1, Solved]", Phone.status());
	}

	@Test
	public void fiveStatusRequestsInARowRecordEveryLevelUpToThisOne() {
		Phone.toMenu();
		Phone.newGame();
		Phone.key(Canvas.GAME_B);
		// Four requests, then a move and its undo; the two requests after that do not make five in
		// a row, so level 2 stays unsolved.
		for (int i = 0; i < 4; i++)
			Phone.status();
		Phone.walk("U");
		Phone.key(Canvas.FIRE);
		Phone.status();
		assertEquals("[Level 2, Not solved]", Phone.status());
		Phone.key(Canvas.GAME_B);
		// After five requests in a row on level 3, the next shows level 3 solved, and levels 2 and
		// 1 show as solved too.
		for (int i = 0; i < 5; i++)
			Phone.status();
		assertEquals("[Level 3, Solved]", Phone.status());
		Phone.key(Canvas.GAME_A);
		assertEquals("[Level 2, Solved]", Phone.status());
		Phone.key(Canvas.GAME_A);
		assertEquals("[Level 1, Solved]", Phone.status());
	}

	@Test
	public void aSavedGameOnALevelPast128ResumesOnThatLevel() throws Exception {
		Phone.toMenu();
		Phone.newGame();
		// a pack of 130 copies of the Demo pack's level, as its count and length bytes lay them out
		byte[] demo = Files.readAllBytes(Paths.get("src/main/resources/demo.bin"));
		ByteArrayOutputStream pack = new ByteArrayOutputStream();
		pack.write(130);
		for (int i = 0; i < 130; i++)
			pack.write(demo, 1, 1 + (demo[1] & 0xff));
		Object game = Phone.game();
		// Runs on the event thread so that these calls do not interleave with the key and paint
		// handling queued there.
		Phone.serially(() -> {
			Phone.call(game, "loadLevels", new ByteArrayInputStream(pack.toByteArray()));
			// Index 129 is level 130, beyond 127, the largest value a signed Java byte holds.
			Phone.call(game, "loadLevel", 129);
		});
		Phone.walk("U");
		Phone.serially(() -> {
			Phone.call(game, "saveGame");
			// Level 0 is loaded before loadGame, so the level shown can only come from the save.
			Phone.call(game, "loadLevel", 0);
			Phone.call(game, "loadGame");
		});
		assertEquals("level 130, 1 moves, 0 pushes", Phone.progress());
	}

	// settings

	@Test
	public void settingsAndPackAreKeptAndAppliedOnTheNextStart() {
		Phone.toMenu();
		Phone.pack("Baker");
		Phone.choose("Options");
		// Sound off, Toxic Lake background (mode 1) and Finnish.
		Phone.choose("Sound on");
		Phone.choose("Background: Galaxy");
		Phone.choose("Toxic Lake");
		Phone.choose("Language");
		Phone.choose("Suomi");
		Phone.command("Back");
		assertEquals("Uusi peli|Valitse taso|Asetukset|Peliohjeet|Tietoja|Avauskoodi|", Phone.text(Phone.awaitTitle("MSoko")));
		// After a restart the menu is in Finnish with Jatka first, the background is mode 1 and
		// the Options screen keeps the other choices.
		assertEquals("Jatka|Uusi peli|Valitse taso|Asetukset|Peliohjeet|Tietoja|Avauskoodi|", Phone.text(Phone.restart()));
		Object game = Phone.field(MIDletBridge.getCurrentMIDlet(), "game");
		assertEquals(Byte.valueOf((byte) 1), Phone.field(game, "backgroundMode"));
		Phone.choose("Asetukset");
		assertEquals("Ääni pois|Tausta: Toxic Lake|Kieli|Palauta asetukset|", Phone.text(Phone.awaitTitle("Asetukset")));
		Phone.command("Takaisin");
		// New game plays the pack chosen before the restart.
		Phone.play("Uusi peli");
		assertEquals("######\n#    #\n# #$ #\n# .@ #\n#  $.#\n#    #\n######\n", Phone.board());
	}

	@Test
	public void aChosenPackOutlivesAVisitToOptions() {
		Phone.toMenu();
		Phone.pack("Baker");
		// Options followed by Back must keep the chosen pack.
		Phone.choose("Options");
		Phone.command("Back");
		Phone.awaitTitle("MSoko");
		Phone.newGame();
		assertEquals("######\n#    #\n# #$ #\n# .@ #\n#  $.#\n#    #\n######\n", Phone.board());
	}

	// trial

	@Test
	public void anEmptyCodeIsRefusedAndCancelLeavesTheForm() {
		Phone.toMenu();
		Phone.choose("Unlock code");
		// OK with the code field left empty gets the same refusal as a wrong code.
		Phone.command("OK");
		Alert wrong = (Alert) Phone.await("the answer", s -> s instanceof Alert);
		assertEquals("The code is wrong. Check it and try again.", wrong.getString());
		Phone.dismiss(wrong);
		Phone.choose("Unlock code");
		// Cancel returns to the main menu with the same items as before.
		Phone.command("Cancel");
		assertEquals("New game|Choose level|Options|How to play|About|Unlock code|", Phone.text(Phone.awaitTitle("MSoko")));
	}
}
