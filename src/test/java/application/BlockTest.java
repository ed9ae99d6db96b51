/*
 * Checks Block's rolling rules on small text grids, where '-' cells and cells off the grid refuse
 * a move. Each test builds a Block from rows and two positions, then checks its cell, its state,
 * which moves are allowed and the on-target test.
 */
package application;

import static application.Block.BlockStateEnum.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class BlockTest {
	/**
	 * For a lying state the expected cell is the top or left one of the two cells the block
	 * covers.
	 */
	static void assertAt(Block block, int r, int c, Block.BlockStateEnum state) {
		assertEquals(r, block.getPos().r);
		assertEquals(c, block.getPos().c);
		assertEquals(state, block.getState());
	}

	@Test
	void movesFromEachStateLandOnTheRightCells() {
		Block block = new Block(List.of("ooooo", "ooooo", "ooooo", "ooooo", "ooooo"), new Pos(2, 2), new Pos(0, 0));
		block.Right();
		assertAt(block, 2, 3, LYING_SAME_ROW);
		block.Down();
		assertAt(block, 3, 3, LYING_SAME_ROW);
		block.Left();
		assertAt(block, 3, 2, STANDING);
		block.Up();
		assertAt(block, 1, 2, LYING_SAME_COL);
		block.Right();
		assertAt(block, 1, 3, LYING_SAME_COL);
		block.Down();
		assertAt(block, 3, 3, STANDING);
	}

	@Test
	void movesOntoHolesOrOffTheGridAreRefused() {
		// Standing at the corner, the grid edge is to its left and above, and rolling right or
		// down would cover the hole at (0,2) or (2,0).
		Block block = new Block(List.of("So-", "ooo", "-oo"), new Pos(0, 0), new Pos(2, 2));
		assertFalse(block.canMoveLeft());
		assertFalse(block.canMoveUp());
		assertFalse(block.canMoveRight());
		assertFalse(block.canMoveDown());
		block = new Block(List.of("So-", "ooo", "-oo"), new Pos(1, 0), new Pos(2, 2));
		block.Right();
		assertFalse(block.canMoveRight());
		assertFalse(block.canMoveUp());
		assertTrue(block.canMoveDown());
	}

	@Test
	void onTargetOnlyWhenStandingOnT() {
		List<String> level = List.of("STo");
		Block block = new Block(level, new Pos(0, 0), new Pos(0, 1));
		assertFalse(block.isBlockOnTarget());
		block.Right();
		assertFalse(block.isBlockOnTarget());
		assertTrue(new Block(level, new Pos(0, 1), new Pos(0, 1)).isBlockOnTarget());
	}
}
