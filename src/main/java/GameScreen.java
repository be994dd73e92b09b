import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * Main game canvas
 */
final class GameScreen extends GameCanvas implements CommandListener,
		ScreenCallback {

	private Image spriteImage;
	private Image backgroundImage;
	private final MSokoMIDlet midlet;
	private int offsetX = 0;
	private int offsetY = 0;
	private int cellSize = 0;
	private int cellOffset = 0;
	private int statusRequests = 0;
	private boolean scrollX = false;
	private boolean scrollY = false;
	private byte backgroundMode = 0;
	private MusicThread soundThread;
	/**
	 * Game commands
	 */
	private Command menuCommand = null;

	/**
	 * Tile sizes, largest first. cellOffset adds up the sizes skipped before the chosen one and
	 * acts as the vertical shift into the sprite sheet. Only the first ten entries are ever used.
	 */
	private static final byte[] cellSizes = { 28, 24, 21, 19, 17, 16, 15, 13,
			12, 10, 9, 8 };

	GameScreen(MSokoMIDlet midlet) {
		// false leaves key events delivered to keyPressed.
		super(false);
		super.setFullScreenMode(true);
		this.midlet = midlet;
		backgroundMode = -1;
		// load game images
		try {
			spriteImage = Image.createImage("/objects.png");
		} catch (IOException e) {
		}
		updateBackground();

		// load and assign menu commands
		menuCommand = new Command(Strings.getString(Strings.MENU_EXIT), Command.EXIT, 1);
		addCommand(menuCommand);
		setCommandListener(this);
		soundThread = new MusicThread();
	}

	/**
	 * Reloads only when the setting has changed. The constructor sets backgroundMode to -1, which
	 * forces the first load.
	 */
	final void updateBackground() {
		byte mode = Settings.getBackground();
		if (mode != backgroundMode) {
			backgroundMode = Settings.getBackground();
			try {
				switch (backgroundMode) {
				case 0:
					switch (getWidth()) {
					case 128:
						backgroundImage = Image.createImage("/ngc1300.jpg");
						break;
					case 176:
						backgroundImage = Image.createImage("/ngc1300b.jpg");
						break;
					case 240:
						backgroundImage = Image.createImage("/ngc1300c.jpg");
						break;
					default:
						backgroundImage = Image.createImage("/ngc1300d.jpg");
						break;
					}
					// In landscape, the portrait image is rotated 90 degrees.
					if (getWidth() > getHeight()) {
						backgroundImage = Image.createImage(backgroundImage, 0,
								0, backgroundImage.getWidth(), backgroundImage
										.getHeight(), Sprite.TRANS_ROT90);
					}
					break;
				case 1:
					backgroundImage = Image.createImage("/toxic.jpg");
					break;
				case 2:
					backgroundImage = Image.createImage("/wallpaper.jpg");
					break;
				case 3:
					backgroundImage = Image.createImage(128, 128);
					Graphics g = backgroundImage.getGraphics();
					g.setColor(0x134B13);
					g.fillRect(0, 0, 128, 128);
					break;
				case 4:
					backgroundImage = Image.createImage(128, 128);
					g = backgroundImage.getGraphics();
					g.setColor(0);
					g.fillRect(0, 0, 128, 128);
					break;
				}
			} catch (IOException e) {
				// On a load failure, falls back to black mode 4 and stores it, so later calls stop
				// retrying the failed image.
				backgroundMode = 4;
				Settings.setBackground((byte) 4);
				backgroundImage = Image.createImage(128, 128);
				Graphics g = backgroundImage.getGraphics();
				g.setColor(0);
				g.fillRect(0, 0, 128, 128);
			}
		}
	}

	/**
	 * Determine the action based on the given key code
	 * 
	 * @param keyCode the key code that represents the
	 * movement action.
	 */
	public final void keyPressed(int keyCode) {
		// getGameAction throws for key codes that are not valid.
		int action;
		try {
			action = getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			// not a valid game key press
			return;
		}
		if (action == FIRE || keyCode == KEY_NUM5) {
			// undo the current move...
			statusRequests = 0;
			if (midlet.progress.undo())
				repaint();
		} else if (action == GAME_B) {
			// go to next level
			statusRequests = 0;
			if (midlet.progress.hasMoves()) {
				// confirm level change...
				showLevelPrompt(1);
			} else {
				midlet.progress.nextLevel();
				computeLayout();
			}
		} else if (action == GAME_A) {
			// go to previous level
			statusRequests = 0;
			if (midlet.progress.hasMoves()) {
				// confirm level change...
				showLevelPrompt(2);
			} else {
				midlet.progress.previousLevel();
				computeLayout();
			}
		} else if (action == GAME_C) {
			// show status...
			Vector v = new Vector(2);
			v.addElement(Strings.getString(30)
					+ midlet.progress.getLevelNumberText());
			if (midlet.progress.isLevelSolved())
				v.addElement(Strings.getString(9));
			else
				v.addElement(Strings.getString(49));
			Displayable d = Display.getDisplay(midlet).getCurrent();
			MessageCanvas msgDialog = new MessageCanvas(this, d, v, false,
					0);
			Display.getDisplay(midlet).setCurrent(msgDialog);
			msgDialog.init(30000);

			// save all levels on the fifth status request in a row
			statusRequests++;
			if (statusRequests == 5)
				midlet.progress.saveAllLevels();
		} else if (action != 0) {
			// check for a valid move...
			statusRequests = 0;
			// move returns 0 when the move is not possible. A non-zero code is pushed so that undo
			// and peekMove can use it.
			int moveCode = midlet.progress.move(action, false);
			if (moveCode != 0) {
				// record the move
				midlet.progress.pushMove(moveCode);
				repaint();
			}
		} else if (keyCode == KEY_POUND) {
			return;
		}
	}

	/**
	 * Replaces the active display on the midlet
	 */
	public final void returnTo(Displayable displayable,
			boolean callbackParameter, int result) {
		Display.getDisplay(midlet).setCurrent(displayable);
		if (callbackParameter) {
			// Result 1 and 2 match the codes passed to showLevelPrompt. They act only when the
			// callback flag is true.
			switch (result) {
			case 1:
				// prompt to move to next level...
				midlet.progress.nextLevel();
				computeLayout();
				break;
			case 2:
				// prompt to move to previous level...
				midlet.progress.previousLevel();
				computeLayout();
				break;
			}
		}
		repaint();
	}

	/**
	 * Calculates drawing offsets, scale, start position.
	 */
	final void computeLayout() {
		final SokobanGame model = midlet.progress;
		// when the width equals the height, the game
		// is set to portrait (not flipped)
		int vWidth = getWidth();
		int vHeight = getHeight();

		// tile size that fits the screen in each direction
		int tileHeight = vHeight / (model.getRowCount() - 1);
		int tileWidth = vWidth / (model.getColCount() - 1);

		// Transposes the map so its longer side runs along the screen's longer side.
		if (tileHeight < tileWidth && vWidth > vHeight
				&& model.getColCount() < model.getRowCount()) {
			model.transpose();
			tileWidth = vWidth / (model.getColCount() - 1);
			tileHeight = vHeight / (model.getRowCount() - 1);
		} else if (tileHeight > tileWidth && vWidth < vHeight
				&& model.getColCount() > model.getRowCount()) {
			model.transpose();
			tileWidth = vWidth / (model.getColCount() - 1);
			tileHeight = vHeight / (model.getRowCount() - 1);
		}
		// best fit level map
		cellSize = tileWidth < tileHeight ? tileWidth : tileHeight;

		cellOffset = 0;

		// For example, a fit of 20 skips 28, 24 and 21, so cellOffset is 73 and cellSize becomes
		// 19.
		for (int i = 0; i < 10; i++) {
			if (cellSize >= cellSizes[i]) {
				cellSize = cellSizes[i];
				break;
			} else
				cellOffset += cellSizes[i];
		}
		// Below 10 the loop adds all ten sizes, giving 175. Subtracting 10 gives 165, the offset
		// for the 10-pixel size, which is then forced.
		if (cellSize < cellSizes[9]) {
			cellSize = cellSizes[9];
			cellOffset -= cellSizes[9];
		}

		// The offset is negative when the map is wider than the screen. Scrolling turns on only
		// when more than one cell overflows.
		offsetX = (vWidth - model.getColCount() * cellSize) / 2;
		offsetY = (vHeight - model.getRowCount() * cellSize) / 2;

		scrollX = false;
		scrollY = false;

		if (offsetX < -cellSize) {
			scrollX = true;
		}

		if (offsetY < -cellSize) {
			scrollY = true;
		}

		repaint();
	}

	/**
	 * Animation code uses this to determine which player frame is drawn
	 * 
	 * @return value representing the player sprite
	 */
	private int getPlayerFrame() {
		// Turns the last recorded move code into a player column offset. Unknown codes and an
		// empty history give 0.
		switch (midlet.progress.peekMove()) {
		case UP:
			return 3;
		case LEFT:
			return 0;
		case RIGHT:
			return 1;
		case DOWN:
			return 2;
		default:
			return 0;
		}
	}

	/**
	 * Main game screen paint method
	 */
	public final void paint(Graphics g) {
		int vWidth = getWidth();
		int vHeight = getHeight();

		final SokobanGame model = midlet.progress;
		// Moves the map one whole cell at a time until the player is at least one cell from the
		// left edge and two from the right, stopping when a pass makes no change.
		if (scrollX) {
			int oldX = 0;
			do {
				oldX = offsetX;
				if ((offsetX + (cellSize * model.getPlayerCol())) > (vWidth - (cellSize << 1))) {
					offsetX -= cellSize;
				} else if ((offsetX + (cellSize * model.getPlayerCol())) < cellSize) {
					offsetX += cellSize;
				}
			} while (oldX != offsetX);
		}
		if (scrollY) {
			int oldY = 0;
			do {
				oldY = offsetY;
				if ((offsetY + (cellSize * model.getPlayerRow())) > (vHeight - (cellSize << 1))) {
					offsetY -= cellSize;
				} else if ((offsetY + (cellSize * model.getPlayerRow())) < cellSize) {
					offsetY += cellSize;
				}
			} while (oldY != offsetY);
		}

		// draw the screen background
		if (backgroundMode == 0) {
			g.setColor(0);
			g.fillRect(0, 0, vWidth, vHeight);
			g.drawImage(backgroundImage, getWidth() / 2, getHeight() / 2,
					Graphics.VCENTER | Graphics.HCENTER);
		} else {
			// Tiles in 128-pixel steps, the size of the generated fill images.
			for (int drawX = 0; drawX < vWidth; drawX += 128) {
				for (int drawY = 0; drawY < vHeight; drawY += 128) {
					g.drawImage(backgroundImage, drawX, drawY, Graphics.TOP
							| Graphics.LEFT);
				}
			}
		}

		// the sprite sheet is shifted so that the wanted cell
		// lands inside the clip of the tile
		for (int row = 0; row < model.getRowCount(); row++) {
			for (int col = 0; col < model.getColCount(); col++) {
				final int index = model.getTile(row, col);
				g.setClip(offsetX + col * cellSize,
						offsetY + row * cellSize, cellSize, cellSize);
				switch (index) {
				case 1:
					g.drawImage(spriteImage, offsetX + col * cellSize,
							offsetY + row * cellSize - cellOffset,
							Graphics.TOP | Graphics.LEFT);
					break;
				case 2:
					g.drawImage(spriteImage, offsetX + col * cellSize
							- cellSize * (3 + getPlayerFrame()), offsetY + row
							* cellSize - cellOffset, Graphics.TOP
							| Graphics.LEFT);
					break;
				// Draws column 2 first and puts the second image over it.
				case 3:
					g.drawImage(spriteImage, offsetX + col * cellSize
							- (cellSize << 1), offsetY + row * cellSize
							- cellOffset, Graphics.TOP | Graphics.LEFT);
					g.drawImage(spriteImage, offsetX + col * cellSize
							- cellSize * (3 + getPlayerFrame()), offsetY + row
							* cellSize - cellOffset, Graphics.TOP
							| Graphics.LEFT);
					break;
				case 4:
					g.drawImage(spriteImage, offsetX + col * cellSize
							- cellSize, offsetY + row * cellSize - cellOffset,
							Graphics.TOP | Graphics.LEFT);
					break;
				case 5:
					g.drawImage(spriteImage, offsetX + col * cellSize
							- (cellSize << 1), offsetY + row * cellSize
							- cellOffset, Graphics.TOP | Graphics.LEFT);
					g.drawImage(spriteImage, offsetX + col * cellSize
							- cellSize, offsetY + row * cellSize - cellOffset,
							Graphics.TOP | Graphics.LEFT);
					break;
				case 6:
					g.drawImage(spriteImage, offsetX + col * cellSize
							- (cellSize << 1), offsetY + row * cellSize
							- cellOffset, Graphics.TOP | Graphics.LEFT);
					break;
				}
			}
		}

		// when the level is solved, show the result dialog
		if (midlet.progress.isSolved()) {
			// play the sound when enabled
			if (Settings.isSoundOn()) {
				soundThread.wakeUp();
			}

			Displayable d = Display.getDisplay(midlet).getCurrent();
			Vector v = new Vector(3);
			v.addElement(Strings.getString(30)
					+ midlet.progress.getLevelNumberText());
			v.addElement(Strings.getString(47));
			v.addElement(midlet.progress.getMoveCountText()
					+ Strings.getString(7));
			v.addElement(midlet.progress.getPushCountText()
					+ Strings.getString(60));
			MessageCanvas msgDialog = new MessageCanvas(midlet.game, d, v,
					false, 1);
			Display.getDisplay(midlet).setCurrent(msgDialog);
			msgDialog.init(30000);

			// save the level state once it is solved
			midlet.progress.saveLevelState();
		}
	}

	/**
	 * Create and display a prompt for loading the next or previous level.
	 * 
	 * @param command the command value for the clicked prompt button, as well
	 * as the return result returned to the screen callback method.
	 */
	private void showLevelPrompt(int command) {
		// command is also the result handed back to returnTo.
		final Vector msg = new Vector(3);
		msg.addElement(Strings.getString(30)
				+ midlet.progress.getLevelNumberText()
				+ Strings.getString(4));
		msg.addElement(Strings.getString(48));
		msg.addElement(Strings.getString(15));
		Displayable dl = Display.getDisplay(midlet).getCurrent();
		// show a message dialog on top of the game canvas...
		MessageCanvas msgDialog = new MessageCanvas(this, dl, msg, true,
				command);
		Display.getDisplay(midlet).setCurrent(msgDialog);
		msgDialog.init(30000);
	}

	/**
	 * Command action event handler
	 */
	public final void commandAction(Command command, Displayable displayable) {
		// any command returns to the main menu
		midlet.showMainMenu();
	}

	public final void stopSound() {
		soundThread.stopPlayback();
	}
}
