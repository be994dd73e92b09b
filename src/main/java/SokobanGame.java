import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Stack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * Game state for one level: the board holds level characters ('#', '@', '$' and so on) indexed
 * [row][col], the move stack records play for undo, counts and saving, and solved levels are kept
 * in a record store.
 */
public final class SokobanGame
{
	/** Position of the player */
	private Position cursor;

	/** Number of rows in the game collission area*/
	private int rowCount = 0;

	/** Number of columns in the game collission area*/
	private int colCount = 0;

	/** Level being displayed*/
	private int levelIndex = 0;

	/** Cell characters */
	private byte emptyCell = (byte)' ';
	private byte goalCell = (byte)'.';
	private byte boxCell = (byte)'$';
	private byte boxOnGoalCell = (byte)'*';
	private byte playerCell = (byte)'@';
	private byte playerOnGoalCell = (byte)'+';

	/** Size of the board's first dimension */
	private int maxRows = 40;

	/** Size of the board's second dimension */
	private int maxCols = 40;

	/** Moves made so far, one byte per move; box pushes are stored negated */
	private Stack moveStack = new Stack();


	/** Board characters, indexed by tile id */
	private static final byte[] cellChars = {
		(byte)' ',      // 0
		(byte)'#',      // 1
		(byte)'@',      // 2
		(byte)'+',      // 3
		(byte)'$',      // 4
		(byte)'*',      // 5
		(byte)'.',      // 6
        };

    /**
     * Used to read the current level-set name, which names the solved-levels record store, and
     * to lay out a resumed level before its moves are replayed.
     */
    private final MSokoMIDlet midlet;
    
	/** Collision area */
	private byte[][] board = new byte[maxRows][maxCols];

	/** All the levels in a 2D array: levelData[NumberOfLevel][DataForLevel] */
	private static byte[][] levelData = null;

    /**
     * Shared by all save and load methods; each one opens the store and closes it again.
     */
    private static RecordStore recordStore = null;

	/**
	 * Constructor; creates the player position and calls reset().
	 */
	public SokobanGame(final MSokoMIDlet midlet)
	{
        this.midlet = midlet;
		cursor = new Position(0, 0);
		reset();
	}

	/**
	 * Returns the tile id (index into cellChars) of the given cell.
	 * @param rowindex row of the cell
     * @param colindex column of the cell
	 * @return tile id found at the location, 0 if unknown
	 */
	final int getTile(int rowindex, int colindex)
	{
		// No bounds check: rowindex and colindex must lie within the 40 by 40 board. Characters
		// not in cellChars map to 0, the empty tile.
		byte cell = board[rowindex][colindex];
        for (int i = 0; i < cellChars.length; i++) {
            if (cellChars[i] == cell) {
                return i;
            }
        }
        return 0;
	}

	final int getRowCount() {
		return rowCount;
	}

	final int getColCount() {
		return colCount;
	}

	/**
	 * Stream layout: one byte with the level count N, then for each level a length byte L followed
	 * by L data bytes. levelData gets N+1 slots, and the extra one is a zero-length sentinel that
	 * loadLevel uses to wrap back to level 0. An IOException keeps whatever was read so far and
	 * skips loading level 0.
	 */
	final void loadLevels(final InputStream is)
	{
		int tempByteFromStream = 0;
		int level = 0;

		try {
			// Get the first byte from stream which is number of levels
			tempByteFromStream = is.read();

			// Make levelData 1st dimension large enough for the number of levels
			// if new levels are loaded with loadLevels(), cheeky java will
			// automatically gc the old levels and allocate memory for the new ones
			levelData = null;
			// +1 for the sentinel slot added after the loop.
			levelData = new byte[tempByteFromStream+1][];

			level = 0;

			// Each level starts with the length of its data
			while( (tempByteFromStream = is.read()) != -1)
			{
				// Slot 0 keeps the length. read() gives 0 to 255, but the byte cast stores 128 to
				// 255 as negative values, which loadLevel converts back.
				levelData[level] = new byte[tempByteFromStream+1];
				// First 1byte at the level data is the length of that level data
				levelData[level][0] = (byte) tempByteFromStream;
				for (int dataIndex = 1; dataIndex <= tempByteFromStream; dataIndex++)
				{
					levelData[level][dataIndex] = (byte) is.read();
				}

				level++;
			}
			// A length of 0 marks the end of the level list.
			levelData[level] = new byte[1];
			levelData[level][0] = 0;	// this level length is 0
			// since the game always starts from the first level (index 0),
			// load it now
			loadLevel(0);
		}
		catch (IOException ioe)
		{
		}
	}

	/**
	 * Moves to the next level.
	 */
	final void nextLevel() { 
		// Past the last level the sentinel makes loadLevel wrap to level 0.
		loadLevel(levelIndex + 1);
	}

    /**
	 * Moves to the previous level.
	 */
	final void previousLevel() {
		// At level 0 this reloads level 0, since loadLevel clamps negatives.
		loadLevel(levelIndex - 1);
	}

	/**
	 * Decode the given level from the levelData[][] array
	 * into the board[][] array
	 * @param level the number of the level to load
	 */
	final void loadLevel(int level)
	{
		// reset variables
		reset();

		// make sure the level is never below 0
		if(level < 0) level = 0;
		// reset() above must run before decoding: it blanks the old level's area and empties the
		// move stack.
		levelIndex = level;

		// decoder state: 0 = plain tile, 1 = escape code 7 read, 2 = repeat count read
		int compressedLine = 0;
		byte previousByte = 0;
		int leftoverBits = 0;
		int y = 0;
		int x = 0;
		byte compressFrequency = 0;
		byte shiftedByte = 0;

		// always start from the first level if the given level is past the last one
		if(levelData[level][0] == 0)
		{
			// Wrapping also makes the displayed level number 1 again.
			levelIndex = 0;   // first level is 0
			level = 0;
		}

		// get the data length from the first (0) index of the level data;
		// lengths above 127 are stored as negative bytes
		int levelDataLength = levelData[level][0];
		// Example: a stored length byte of -56 means 200 data bytes.
		if(levelDataLength < 0)
			levelDataLength = 256 + levelDataLength;

		// The level data is a stream of 3-bit codes, read from the low bits upwards
		// and spanning byte boundaries. Codes 0-6 are indices into cellChars.
		// Code 7 is an escape: a following 0 ends the row, any other value is a
		// repeat count for the tile code after it.
		for(int levelDataReadIndex = 0; levelDataReadIndex < levelDataLength; levelDataReadIndex++)
        {
			// Data starts at slot 1; slot 0 is the length.
			byte currentByteInData = levelData[level][levelDataReadIndex+1];
			int bitsLeft = 8;
			// The unshifted byte is kept so the next byte can take its unread top bits.
			byte originalByte = currentByteInData;
			// The bit count cycles every three bytes. 8 bits give two codes with 2 left over; the
			// next byte completes one code and gives two more with 1 left; the third completes one
			// and gives two with 0 left. So three bytes hold exactly eight codes.
			while(bitsLeft >= 3)
			{
				// leftoverBits is how many unread bits the previous byte still has at its top (0,
				// 1 or 2). They form the low bits of the next code.
				if(leftoverBits == 0)
				{
					shiftedByte = (byte) (currentByteInData & 0x7);
					// Only bits 0-2 are masked after each shift, so sign extension from shifting a
					// byte never reaches a code.
					currentByteInData >>= 3;
					bitsLeft -= 3;
				}
				else if(leftoverBits == 1)
				{
					// 2 bits of this byte plus the top bit of the previous one
					shiftedByte = (byte) ((currentByteInData << 1 |
							(previousByte >> 7 & 0x1)) & 0x7);
					currentByteInData >>= 2;
					bitsLeft -= 2;
					leftoverBits = 0;
				}
				else if(leftoverBits == 2)
				{
					// 1 bit of this byte plus the top 2 bits of the previous one
					shiftedByte = (byte) ((currentByteInData << 2 |
							(previousByte >> 6 & 0x3)) & 0x7);
					// Either shift kind gives the same code here, because only the low 3 bits are
					// kept.
					currentByteInData >>>= 1;
					bitsLeft--;
					leftoverBits = 0;
				}

				// State 0: codes 0-6 are tiles written straight to the board, and the player's
				// tile also sets the cursor.
				if(compressedLine == 0 && shiftedByte != 7)
				{
					byte tile = cellChars[shiftedByte];
					board[y][x] = tile;

					if(tile == playerCell || tile == playerOnGoalCell)
					{
                            cursor.set(y, x);
					}
					x++;
					continue;
				}
				if(compressedLine == 0 && shiftedByte == 7)
				{
					compressedLine = 1;
					continue;
				}
				if(compressedLine == 1)
				{
					// Example: codes 7, 3, 4 write three boxes ('$'); codes 7, 0 end the row.
					if(shiftedByte != 0)
					{
						compressFrequency = shiftedByte;
						compressedLine = 2;
						continue;
					}
					// end of the row
					compressedLine = 0;
					compressFrequency = 0;
					y++;
					x = 0;
					continue;
				}
				if(compressedLine == 2)
				{
					// State 2: shiftedByte is the tile code to repeat. A player tile written here
					// does not move the cursor.
					for(int l = 0; l < compressFrequency; l++)
					{
						board[y][x+l] = cellChars[shiftedByte];
					}
					x += compressFrequency;
					compressedLine = 0;
				}
			}
			// Its top leftoverBits bits are still unread.
			previousByte = originalByte;
			leftoverBits = bitsLeft;
        }

		// decode the bits left over at the end of the data
		if(leftoverBits > 0)
		{
			// The trailing 1 or 2 bits at the top of the last byte form one final code, so only
			// codes 0-3 fit. Example: with 2 bits left the shift is 6.
			byte rightShiftedByData = (byte) (previousByte >> 8 - leftoverBits);
			byte tile = (leftoverBits == 1) ? (byte)(rightShiftedByData & 0x1) : (byte) (rightShiftedByData & 0x3);

			if(compressedLine == 0)
			{
				board[y][x] = cellChars[tile];
			}
			else if(compressedLine == 1)
			{
				// A trailing escape counts as a row end.
				y++;
			}
			else if(compressedLine == 2)
			{
				for(int l = 0; l < compressFrequency; l++)
				{
					board[y][x+l] = cellChars[tile];
				}
			}
		}
		// set the final width and height
		rowCount = y+1;

		// the width is given by the rightmost wall
		int rightmostWall = 0;

        // rowCount counts the last row even without a closing row end. Width is one past the
        // rightmost '#' in any row. Example: a rightmost wall at column 9 gives colCount 10.
        for (int i = 0; i < rowCount; i ++) {
            for (int j = 0; j < maxCols; j ++) {
                byte c = board[i][j];
                if (c == '#' && j > rightmostWall) {
                    rightmostWall = j;
                }
            }
        }
		colCount = (rightmostWall+1);
	}

	/**
	 * Resets the state of the board to its defaults.
	 */
	private void reset()
	{
        // reset move stack
       while(!moveStack.empty())
           moveStack.pop();

		// fill the level with empty spaces to overwrite any old levels properly
		for(int i=0 ; i<rowCount ; i++) {
			// Clears only the previous level's rowCount by colCount area, so this must run before
			// those counts are zeroed. Cells outside that area are expected to be blank already.
			for(int i1=0 ; i1<colCount ; i1++) {
				board[i][i1] = (byte)' ';
			}
		}
		rowCount = 0;
		colCount = 0;
	}

	/**
	 * Moves the player one cell in a Canvas direction. Returns 0 if blocked, dir for a plain step,
	 * and -dir if a box was pushed; the sign is how the move stack counts pushes. The pushBox
	 * argument only presets that flag. Canvas directions are small (UP 1, LEFT 2, RIGHT 5, DOWN
	 * 6), so the result fits in a byte. Neighbours are read without bounds checks, so the player
	 * must be walled in.
	 */
	final int move(final int dir, final boolean pushBox)
	{
        boolean boxPushed = pushBox;
		int reallyMoved = 0;    // check if the move is possible (in the game), return 0 if not
        byte cell;
        int row, col;

        // At most two passes: when the next cell holds a box that can be pushed, the box moves
        // first and the loop repeats so the player steps into the freed cell.
        while (true) {

        row = cursor.row;
        col = cursor.col;

        if ((dir == Canvas.LEFT)) {
            // 120 means wall, box or player; only empty cells and goals can be entered.
            if ((cell = getCell(row, col - 1)) != 120) {
                reallyMoved = dir;
                if (cell == goalCell) {
                    board[row][col - 1] = playerOnGoalCell;
                } else {
                    board[row][col - 1] = playerCell;
                }
                cursor.set(row, col - 1);
            } else if (isBoxCell(row, col - 1) && pushBox(row, col - 1, dir)) {
                boxPushed = true;
                continue;
            }
        } else if ((dir == Canvas.RIGHT)) {
            if ((cell = getCell(row, col + 1)) != 120) {
                reallyMoved = dir;
                if (cell == goalCell) {
                    board[row][col + 1] = playerOnGoalCell;
                } else {
                    board[row][col + 1] = playerCell;
                }
                cursor.set(row, col + 1);
            } else if (isBoxCell(row, col + 1) && pushBox(row, col + 1, dir)) {
                boxPushed = true;
                continue;
            }
        } else if ((dir == Canvas.UP)) {
            if ((cell = getCell(row - 1, col)) != 120) {
                reallyMoved = dir;
                if (cell == goalCell) {
                    board[row - 1][col] = playerOnGoalCell;
                } else {
                    board[row - 1][col] = playerCell;
                }
                cursor.set(row - 1, col);
            } else if (isBoxCell(row - 1, col) && pushBox(row - 1, col, dir)) {
                boxPushed = true;
                continue;
            }
        } else if ((dir == Canvas.DOWN)) {
            if ((cell = getCell(row + 1, col)) != 120) {
                reallyMoved = dir;
                if (cell == goalCell) {
                    board[row + 1][col] = playerOnGoalCell;
                } else {
                    board[row + 1][col] = playerCell;
                }
                cursor.set(row + 1, col);
            } else if (isBoxCell(row + 1, col) && pushBox(row + 1, col, dir)) {
                boxPushed = true;
                continue;
            }
        }
        // After a step, row and col still hold the old cell, which is restored below.
        break; // no more moves left
        } // end while
        
		// Is it a real move?
		if (reallyMoved != 0)
		{
            // Leave behind what lay under the player: a goal or empty floor.
            if (board[row][col] == playerOnGoalCell) {
				board[row][col] = goalCell;
            } else if (board[row][col] == playerCell) {
				board[row][col] = emptyCell;
			}
            if (boxPushed) { //gave minus value for box pushing moves
                reallyMoved = -reallyMoved;
            }
        }
		return reallyMoved;
	}

    /**
     * Attempts to push a box from the specified coordinates.
	 *
     * @return Whether a box was pushed.
     */
    private boolean pushBox(final int row, final int col, final int dir)
	{
        // Moves the box at (row, col) one cell in dir if that cell is empty or a goal. The old
        // cell becomes empty, or a goal for a box that stood on one.
        boolean b = false;
        byte cell;
        if ((dir == Canvas.LEFT)) {
            if ((cell = getCell(row, col - 1)) != 120) {
                b = true;
                if (cell == goalCell) {
                    board[row][col - 1] = boxOnGoalCell;
                } else {
                    board[row][col - 1] = boxCell;
                }
            }
        } else if ((dir == Canvas.RIGHT)) {
            if ((cell = getCell(row, col + 1)) != 120) {
                b = true;
                if (cell == goalCell) {
                    board[row][col + 1] = boxOnGoalCell;
                } else {
                    board[row][col + 1] = boxCell;
                }
            }
        } else if ((dir == Canvas.UP)) {
            if ((cell = getCell(row - 1, col)) != 120) {
                b = true;
                if (cell == goalCell) {
                    board[row - 1][col] = boxOnGoalCell;
                } else {
                    board[row - 1][col] = boxCell;
                }
            }
        } else if ((dir == Canvas.DOWN)) {
            if ((cell = getCell(row + 1, col)) != 120) {
                b = true;
                if (cell == goalCell) {
                    board[row + 1][col] = boxOnGoalCell;
                } else {
                    board[row + 1][col] = boxCell;
                }
            }
        }

        if (b) {
            if (board[row][col] == boxCell) {
                board[row][col] = emptyCell;
            } else {
				board[row][col] = goalCell;
			}
        }
        return b;
    }

    /** Returns empty space and goals as they are, 120 ('x') for any other cell */
    private byte getCell(final int row, final int col) {
        // No bounds check; callers pass neighbours of the walled-in player.
        byte result = board[row][col];
        if (result!= emptyCell && result!= goalCell) {
            return 120;
        }
        return result;
    }

    private boolean isBoxCell(final int row, final int col) {
        byte result = board[row][col];
        return result == boxCell || result == boxOnGoalCell;
    }

    /**
     * Push a move to the move stack.
     * @param dir The direction of the move
     */
    final void pushMove(final int dir) {
        // dir is move()'s result with its sign, so pushes stay countable; it must fit in a byte.
        moveStack.push(new Byte((byte) dir));
    }

	/**
     * Pops the most recent move from the stack and performs an opposite
     * move.
	 */
	final boolean undo()
	{
        // The player steps back first, then the box is pushed into the cell the player left.
        // Example: pushing LEFT from column 5 leaves the player at 4 and the box at 3. Undo steps
        // right to 5, then pushes the box from 3 to 4. Nothing is recorded, so the move count
        // drops by one.
        if (!moveStack.empty()) {
			// Get the move off the stack and transform it to the opposite one.
            int b = ((Byte) moveStack.pop()).byteValue();

            boolean boxPush = false;
            if (b < 0) {
                boxPush = true;
                b = -b;
            }
			int opDir;

			// Perform the reverse move.
            switch(b) {
            case Canvas.LEFT:
                opDir = Canvas.RIGHT;
                break;
            case Canvas.RIGHT:
				opDir = Canvas.LEFT;
                break;
            case Canvas.UP:
				opDir = Canvas.DOWN;
                break;
            case Canvas.DOWN:
				opDir = Canvas.UP;
                break;
			default:
				// Other values, such as 0, fall through move() without effect.
				opDir = b;
                break;
            }
            Position pos = new Position(cursor.row, cursor.col);
            move(opDir, false);

            if (boxPush) { // pull the pushed box back after the player
				int row = pos.row, col = pos.col;
                if (opDir == Canvas.LEFT) {
                    col ++;
                } else if (opDir == Canvas.RIGHT) {
					col --;
                } else if (opDir == Canvas.UP) {
                    row ++;
                } else if (opDir == Canvas.DOWN) {
					row --;
                }
                pos.set(row, col);
                pushBox(pos.row, pos.col, opDir);
            }
            return true;
		}
		else return false;
	}

	/**
	 * Check whether the game is solved (no more empty goals left).
	 * @return true if the level is solved, false otherwise
	 */
	final boolean isSolved() {
		// Solved when no uncovered goal remains, including one under the player. A level without
		// goals counts as solved.
		boolean result = true;
		byte c;
		for (int i = 0; i < rowCount; i++) {
			for (int i1 = 0; i1 < colCount; i1++) {
				c = board[i][i1];
				if (c == goalCell || c == playerOnGoalCell) {
					result = false;
					break;
				}
			}
			if (result == false) {
				break;
			}
		}
		return result;
	}

	/**
	 * Transposes the level, swapping rows and columns.
	 */
	final void transpose()
	{
		byte[][] newArr = new byte[maxRows][maxCols];

		// Both bounds use maxRows, which equals maxCols.
		for(int i = 0 ; i < maxRows ; i++) {
			for(int i1 = 0 ; i1 < maxRows ; i1++) {
				newArr[i][i1] = (byte)' ';
			}
		}

		// swap x's and y's over in new array
		for(int i = 0; i < rowCount; i++) {
			for(int i1 = 0 ; i1 < colCount ; i1++) {
				newArr[i1][i] = board[i][i1];
				// The old area is blanked before copying back because, where the two areas don't
				// overlap, stale tiles would stay outside the new area, which reset() never
				// clears.
				board[i][i1] = (byte)' ';
			}
		}

		// copy new array to the board array and update cursor.row and cursor.col
		for(int i = 0; i < rowCount; i++) {
			for(int i1 = 0 ; i1 < colCount ; i1++) {
				board[i1][i] = newArr[i1][i];

				if(board[i1][i] == playerCell || board[i1][i] == playerOnGoalCell) {
					cursor.set(i1, i);
				}
			}
		}

		// swap old Height and Width values over
		int tempWidth = rowCount;
		rowCount = colCount;
		colCount = (tempWidth);
	}

	/** Return the row of the player */
	final int getPlayerRow() { return cursor.row; }

	/** Return the column of the player */
	final int getPlayerCol() { return cursor.col; }

	/** Return the current level number */
	final String getLevelNumberText() {
		// Shown 1-based.
		return Integer.toString(levelIndex + 1);
	}

	/** Return the number of moves in the move stack */
	final String getMoveCountText() {
        return Integer.toString(moveStack.size());
    }

    /** Return the number of pushes in the move stack */
	final String getPushCountText() {
        int pushes = 0;
		// Push moves are stored as negative values.
		for (Enumeration moves = moveStack.elements(); moves.hasMoreElements(); ) {
            byte i = ((Byte)moves.nextElement()).byteValue();
            if (i<0) {
                pushes++;
            }
        }
        return Integer.toString(pushes);
    }

	/** Are there moves*/
	final boolean hasMoves() {
        if (moveStack.size()>0) {
            return true;
        }
        return false;
    }

    final int peekMove() {
        if (!moveStack.empty()) {
            byte b = ((Byte) moveStack.peek()).byteValue();
            if (b<0) {
                return -b;
            }
            return b;
        }
        // returned when there are no moves
        return Canvas.LEFT;
    }
    
    /** 
     * Saves the current game state */
	final void saveGame()
	{
        byte[] levelRecord = null;
        byte[] moveRecord = null;
		try{
            // Deleting first makes records 1 and 2 of the new store hold the level and the moves,
            // as loadGame expects. A failure here, such as no store yet, is ignored.
            RecordStore.deleteRecordStore("RSsaveGame");
        } catch (Exception e) {}
        try {
            int i = 0;
            recordStore = RecordStore.openRecordStore("RSsaveGame", true);
            // first record is the current level index
            levelRecord = new byte[1];
            // One byte: indices above 127 are stored as negative values.
            levelRecord[0] = (byte) levelIndex;
            recordStore.addRecord(levelRecord, 0, 1);
            // the second record contains the moves
            moveRecord = new byte[moveStack.size()];
            for (Enumeration moves = moveStack.elements(); moves.hasMoreElements(); ) {
                byte mv = ((Byte)moves.nextElement()).byteValue();
                if (mv<0) { // pushing?
                    // Signs are dropped; on load, move() detects the pushes again.
                    mv = (byte) -mv;
                }
                moveRecord[i++] = mv;
            }
            recordStore.addRecord(moveRecord, 0, moveStack.size());
            recordStore.closeRecordStore();
            recordStore = null;
        } catch (Exception e) {
            // a write that fails, as on full storage, still closes the store
            try {
                recordStore.closeRecordStore();
            } catch (Exception e2) {}
        }
    }

    /**
     * Resumes the game */
	final boolean loadGame()
	{
		try {
			recordStore = RecordStore.openRecordStore("RSsaveGame", false);
            // loadLevel empties the move stack, then each stored move is replayed and its result,
            // with its push sign, is recorded again. Errors while reading or replaying still end
            // with true.
            try {
            // load the current level
				loadLevel(recordStore.getRecord(1)[0] & 0xff);
				// the moves were made on the level as laid out on this screen, transposed or not
				midlet.game.computeLayout();
            // get the moves
                byte[] moveRecord = recordStore.getRecord(2);
                for (int i = 0; i < moveRecord.length; i++) {
                // replay the move and record it on the move stack
                    pushMove(move(moveRecord[i], false));
                }
            } catch (Exception e) {}
			recordStore.closeRecordStore();

		} catch(Exception e) {
			// Only a missing or unopenable store gives false.
			return false;
		}
		return true;
	}

    /** Saves the state of all of the levels up to the current one. */
	final void saveAllLevels() {
        // Marks every level from 0 to the current one as solved. levelIndex is changed for each
        // call and restored afterwards.
        int i = levelIndex;
        for (int s = 0; s <= i; s++) {
            levelIndex = s;
            saveLevelState();
        }
        levelIndex = i;
    }

	/**
     * Saves the state of the level in record store.
	 */
	final void saveLevelState()
	{
		// One store per level set, named by currentPackName(). Record 1 lists the solved level
		// indices, one byte each.
		try {
			// open record store
			recordStore = RecordStore.openRecordStore (midlet.levelMenu.currentPackName(), true);

			boolean levelExists = false;
			byte[] tempRecordForLevel = new byte[1];
			tempRecordForLevel[0] = (byte) levelIndex;
            byte[] levelRecord = null;
			try
			{
                // The buffer is one byte longer than the record and ends with this level's index.
                // If the index isn't already listed, writing the buffer back appends it.
                levelRecord = new byte[recordStore.getRecordSize(1) + 1];
                levelRecord[levelRecord.length - 1] = (byte) levelIndex;
                recordStore.getRecord(1, levelRecord, 0);
				// loop through the level record data to see
				// if the level was on the record already

				for(int i = 0; i < levelRecord.length - 1; i++)
				{
					if (levelIndex == (levelRecord[i] & 0xff)) {
                        // level already saved
						levelExists = true;
						break;
					}
				}
			}
			catch(InvalidRecordIDException e) {
				// there is no records at this db, so insert new
				recordStore.addRecord(tempRecordForLevel, 0, 1);
				// Already written, so the setRecord below is skipped.
				levelExists = true;
			}
			if(!levelExists) {
                // level not saved
                recordStore.setRecord(1, levelRecord, 0, levelRecord.length);
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {
			// a write that fails, as on full storage, still closes the store
			try {
				recordStore.closeRecordStore();
			} catch (Exception e2) {}
		}
	}

	final boolean isLevelSolved() {

		boolean isSolved = false;

		try {

			// Returns false if the store, record 1 or this level's index is missing; any exception
			// counts as unsolved.
			recordStore = RecordStore.openRecordStore (midlet.levelMenu.currentPackName(), false);

			byte[] levels = recordStore.getRecord(1);

			if(levels == null)
				;

			else
			{
				// loop through the level record data to see
				// if the level was on the record already

				for(int i = 0; i < levels.length; i++)
				{
					if( levelIndex == (levels[ i ] & 0xff) ) {
						// level already saved
						isSolved = true;
						break;
					}
				}
			}
			recordStore.closeRecordStore ();
		} catch (Exception e) {}

		return isSolved ;

	}

}
