/*
 * Models a 1x1x2 block rolling on a grid of strings where '-' marks cells the block may not rest
 * on. It tracks the two cells it covers, (r1,c1) and (r2,c2), and every move keeps r1<=r2 and
 * c1<=c2; equal corners mean the block stands upright. Each canMove method checks bounds and floor
 * cells for the orientation from getState, and the matching move method rolls one step and changes
 * the orientation.
 */
package application;

import java.util.List;

public class Block {
	// Blocks position on puzzle.
	private int r1, c1, r2, c2;
	// Level that it is.
	private List<String> level;
	// Number of rows and columns it has.
	private int NR, NC;
	// Where it starts and where it should end.
	private Pos source, target;
	
	Block(List<String> level, Pos source, Pos target)
	{
		this.level = level;
		this.source = source;
		this.target = target;
		r1 = this.source.r;
		r2 = r1;
		c1 = this.source.c;
		c2 = c1;
		NR = this.level.size();
		// The column count comes from the first row alone, and an empty level fails here.
		NC = this.level.get(0).length();
	}
	
	Pos getPos()
	{
		return new Pos(r1,c1);
	}
	
	BlockStateEnum getState()
	{
		// Same cell means standing, same row means lying along a row, and anything else means
		// lying along a column.
		if(r1==r2)
		{
			if(c1==c2)
				return BlockStateEnum.STANDING;
			else
				return BlockStateEnum.LYING_SAME_ROW;
		}
		else
			return BlockStateEnum.LYING_SAME_COL;
	}
	
	void reset()
	{
		r1 = source.r;
		c1 = source.c;
		r2 = source.r;
		c2 = source.c;
	}
	
	boolean isBlockOnTarget()
	{
		// True only when the block stands on the target; lying across it does not count.
		return r1==r2&&c1==c2&&target.r==r1&&target.c==c1;
	}
	boolean isUp()
	{
		return r1==r2&&c1==c2;
	}
	boolean isDownOnSameRow()
	{
		return r1==r2&&c1!=c2;
	}
	boolean canMoveRight()
	{
		switch (getState()) {
		case STANDING:
			// Standing, a roll right covers cells c1+1 and c1+2, so both must be in range and not
			// '-'.
			return (c1+2 < NC && level.get(r1).charAt(c1 + 1) != '-' && level.get(r1).charAt(c1+2) != '-');
		case LYING_SAME_ROW:
			return (c2+1 < NC && level.get(r1).charAt(c2 + 1) != '-');
		default:
			return (c1+1 < NC && level.get(r1).charAt(c1 + 1) != '-' && level.get(r2).charAt(c1+1) != '-');
		}
	}
	boolean canMoveLeft()
	{
		switch (getState()) {
		case STANDING:
			return (c1-2 >= 0 && level.get(r1).charAt(c1 - 1) != '-' && level.get(r1).charAt(c1-2) != '-');
		case LYING_SAME_ROW:
			return (c1-1 >= 0 && level.get(r1).charAt(c1 - 1) != '-');
		default:
			return (c1-1 >= 0 && level.get(r1).charAt(c1 - 1) != '-' && level.get(r2).charAt(c1-1) != '-');
		}
	}
	boolean canMoveUp()
	{
		switch (getState()) {
		case STANDING:
			return (r1-2 >= 0 && level.get(r1 - 1).charAt(c1) != '-' && level.get(r1-2).charAt(c1) != '-');
		case LYING_SAME_ROW:
			return (r1-1 >= 0 && level.get(r1 - 1).charAt(c1) != '-' && level.get(r1-1).charAt(c2) != '-');
		default:
			// Lying along a column, a roll up stands the block on the single cell above r1.
			return (r1-1 >= 0 && level.get(r1 - 1).charAt(c1) != '-');
		}
	}
	boolean canMoveDown()
	{
		switch (getState()) {
		case STANDING:
			return (r1+2 < NR && level.get(r1 + 1).charAt(c1) != '-' && level.get(r1+2).charAt(c1) != '-');
		case LYING_SAME_ROW:
			return (r1+1 < NR && level.get(r1 + 1).charAt(c1) != '-' && level.get(r1+1).charAt(c2) != '-');
		default:
			return (r2+1 < NR && level.get(r2 + 1).charAt(c1) != '-');
		}
	}
	
	/**
	 * Following 4 methods change positions of blocks in the -same- way the methods before them do.
	 */
	void Right()
	{
		switch (getState()) {
		case STANDING:
			// E.g. standing at column 3 becomes lying on columns 4 and 5, and the case below
			// stands on c2+1.
			c2 = c1 + 2;
			c1++;
			break;
		case LYING_SAME_ROW:
			c1 = c2 + 1;
			c2 = c1;
			break;
		default:
			c1++;
			c2++;
		}
	}
	void Left()
	{
		switch (getState()) {
		case STANDING:
			c2 = c1 - 1;
			c1 -= 2;
			break;
		case LYING_SAME_ROW:
			c1--;
			c2 = c1;
			break;
		default:
			c1--;
			c2--;
		}
	}
	void Up()
	{
		switch (getState()) {
		case STANDING:
			r1 = r2 - 2;
			r2--;
			break;
		case LYING_SAME_ROW:
			r1--;
			r2 = r1;
			break;
		default:
			r1--;
			r2 = r1;
		}
	}
	void Down()
	{
		switch (getState()) {
		case STANDING:
			r2 = r1 + 2;
			r1++;
			break;
		case LYING_SAME_ROW:
			r1++;
			r2++;
			break;
		default:
			// Lying along a column, a roll down stands the block on the cell below r2.
			r1 = r2 + 1;
			r2 = r1;
		}
	}
	
	/**
	 * Enum for states that block can be in.
	 *
	 */
	public static enum BlockStateEnum { STANDING, LYING_SAME_ROW, LYING_SAME_COL };

}
