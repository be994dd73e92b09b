import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the built MIDlet jar in MicroEmulator's Headless and uses it as a player does: the screen
 * Display shows, its commands and the canvas keys. The game's own classes live in the emulator's
 * class loader, so what no screen shows is read by reflection.
 */
final class Phone {

	interface Check {
		boolean holds(Displayable screen);
	}

	private Phone() {
	}

	/** A fresh install: Headless keeps the record stores in memory, so they start empty. */
	static void install() {
		// the game before leaves as at Exit, so that it saves into its own record stores
		MIDlet before = MIDletBridge.getCurrentMIDlet();
		if (before != null)
			MIDletBridge.getMicroEmulator().notifyDestroyed(MIDletBridge.getMIDletContext(before));
		Headless.main(new String[] { System.getProperty("midlet.jar", "target/msoko.jar") });
		await("the splash", s -> s.getClass().getName().equals("SplashCanvas"));
	}

	/** Installs, skips the splash with a key and dismisses the trial notice: the main menu. */
	static List toMenu() {
		install();
		return pastSplash();
	}

	static List pastSplash() {
		key(Canvas.FIRE);
		dismiss(await("the trial notice", s -> s instanceof Alert));
		return (List) awaitTitle("MSoko");
	}

	/** The next start, to the main menu. */
	static List restart() {
		relaunch();
		return pastSplash();
	}

	/** Exit, the main menu's one command, then Start in the emulator's launcher: the splash. */
	static void relaunch() {
		Displayable menu = awaitTitle("MSoko");
		serially(() -> listener(menu).commandAction((Command) ((Vector) call(menu, "getCommands")).elementAt(0), menu));
		choose("MSoko");
		await("the splash", s -> s.getClass().getName().equals("SplashCanvas"));
	}

	static Canvas newGame() {
		return play("New game");
	}

	/** Chooses a main menu item that opens the game canvas. */
	static Canvas play(String item) {
		choose(item);
		return awaitGame();
	}

	static Canvas awaitGame() {
		return (Canvas) await("the game", s -> s.getClass().getName().equals("GameScreen"));
	}

	/** Level status through the C key, then back to the game with OK. */
	static String status() {
		key(Canvas.GAME_C);
		String lines = dialog();
		command("OK");
		awaitGame();
		return lines;
	}

	/** Plays and backs out of the level pack list with this pack chosen. */
	static void pack(String name) {
		choose("Choose level");
		choose(name);
		await("the pack list", s -> s instanceof List);
		command("Back");
		awaitTitle("MSoko");
	}

	static Displayable screen() {
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		return midlet == null ? null : Display.getDisplay(midlet).getCurrent();
	}

	static Displayable await(String what, Check check) {
		long end = System.currentTimeMillis() + 10000;
		Displayable s;
		while (!((s = screen()) != null && check.holds(s))) {
			if (System.currentTimeMillis() > end)
				fail("no " + what + " on screen, but " + describe(s));
			pause(20);
		}
		return s;
	}

	static Displayable awaitTitle(String title) {
		return await(title, s -> title.equals(s.getTitle()));
	}

	/** The lines of the message dialog on screen. */
	static String dialog() {
		return field(await("a dialog", s -> s.getClass().getName().equals("MessageCanvas")), "textLines").toString();
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Presses the key of a game action on the canvas shown. */
	static void key(int gameAction) {
		Canvas canvas = (Canvas) await("a canvas", s -> s instanceof Canvas);
		press(canvas.getKeyCode(gameAction));
	}

	/** Arrow keys by letter: U, D, L, R. */
	static void walk(String moves) {
		for (int i = 0; i < moves.length(); i++)
			key(new int[] { Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT }["UDLR".indexOf(moves.charAt(i))]);
	}

	/** A key of the phone's keypad, handled on the event thread as keys and paints are. */
	static void press(int keyCode) {
		await("a canvas", s -> s instanceof Canvas);
		MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess().keyPressed(keyCode);
		serially(() -> {
		});
	}

	/**
	 * Runs on the phone's event thread, after what is queued there, and waits for it and for the
	 * screen it shows.
	 */
	static void serially(Runnable action) {
		once(action);
		once(() -> {
		});
	}

	private static void once(Runnable action) {
		final Object[] done = new Object[1];
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
			Object result = "done";
			try {
				action.run();
			} catch (RuntimeException e) {
				result = e;
			}
			synchronized (done) {
				done[0] = result;
				done.notifyAll();
			}
		});
		synchronized (done) {
			long end = System.currentTimeMillis() + 10000;
			while (done[0] == null && System.currentTimeMillis() < end)
				try {
					done.wait(100);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
		}
		if (done[0] instanceof RuntimeException)
			throw (RuntimeException) done[0];
	}

	/** Runs the command with this label on the screen shown. */
	static void command(String label) {
		Displayable s = await("a command " + label, shown -> find(shown, label) != null);
		serially(() -> listener(s).commandAction(find(s, label), s));
	}

	static Command find(Displayable s, String label) {
		Vector commands = (Vector) call(s, "getCommands");
		for (int i = 0; i < commands.size(); i++)
			if (((Command) commands.elementAt(i)).getLabel().equals(label))
				return (Command) commands.elementAt(i);
		return null;
	}

	/** Selects the item with this text in the list shown. */
	static void choose(String item) {
		List list = (List) await("a list with " + item, s -> s instanceof List && text(s).contains(item + "|"));
		for (int i = 0; i < list.size(); i++)
			if (list.getString(i).equals(item))
				list.setSelectedIndex(i, true);
		serially(() -> listener(list).commandAction(List.SELECT_COMMAND, list));
	}

	static void dismiss(Displayable alert) {
		serially(() -> listener(alert).commandAction(Alert.DISMISS_COMMAND, alert));
	}

	/** Activates the item with this label on the form shown, as its default command does. */
	static void activate(String label) {
		Form form = (Form) screen();
		for (int i = 0; i < form.size(); i++) {
			Item item = form.get(i);
			if (label.equals(item.getLabel())) {
				serially(() -> ((ItemCommandListener) field(item, "commandListener")).commandAction((Command) field(item, "defaultCommand"), item));
				return;
			}
		}
		fail("no item " + label + " on " + describe(form));
	}

	/** An alert's text, a form's labels and texts, a list's items, each followed by '|'. */
	static String text(Displayable s) {
		if (s instanceof Alert)
			return ((Alert) s).getString();
		StringBuffer sb = new StringBuffer();
		if (s instanceof Form)
			for (int i = 0; i < ((Form) s).size(); i++) {
				Item item = ((Form) s).get(i);
				if (item.getLabel() != null)
					sb.append(item.getLabel()).append('|');
				if (item instanceof StringItem)
					sb.append(((StringItem) item).getText()).append('|');
			}
		if (s instanceof List)
			for (int i = 0; i < ((List) s).size(); i++)
				sb.append(((List) s).getString(i)).append('|');
		return sb.toString();
	}

	static String describe(Displayable s) {
		return s == null ? "nothing" : s.getClass().getName() + " " + s.getTitle() + ": " + text(s);
	}

	static CommandListener listener(Displayable s) {
		return (CommandListener) call(s, "getCommandListener");
	}

	/** The game model, the MIDlet's SokobanGame. */
	static Object game() {
		return field(MIDletBridge.getCurrentMIDlet(), "progress");
	}

	/** The board as the game holds it, a line a row: ' ', '#', '@', '+', '$', '*', '.'. */
	static String board() {
		Object game = game();
		StringBuffer sb = new StringBuffer();
		for (int row = 0; row < ((Integer) call(game, "getRowCount")).intValue(); row++) {
			for (int col = 0; col < ((Integer) call(game, "getColCount")).intValue(); col++)
				sb.append(" #@+$*.".charAt(((Integer) call(game, "getTile", row, col)).intValue()));
			sb.append('\n');
		}
		return sb.toString();
	}

	/** "level N, M moves, P pushes" of the game in play. */
	static String progress() {
		Object game = game();
		return "level " + call(game, "getLevelNumberText") + ", " + call(game, "getMoveCountText") + " moves, "
				+ call(game, "getPushCountText") + " pushes";
	}

	static Object field(Object owner, String name) {
		for (Class c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	static Object call(Object owner, String name, Object... args) {
		for (Class c = owner.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					try {
						m.setAccessible(true);
						return m.invoke(owner, args);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
		throw new IllegalArgumentException(name);
	}
}
