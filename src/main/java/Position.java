/**
 * A cell on the board, by row and column.
 */
final class Position {

	int row;
	int col;

	Position(int row, int col) {
		set(row, col);
	}

	final void set(int row, int col) {
		this.row = row;
		this.col = col;
	}
}
