package application;

/**
 * A cell of the level grid: row r, column c.
 */
class Pos {
	int r, c;

	Pos(int r, int c) {
		this.r = r;
		this.c = c;
	}
}
