package unearth.state;

import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.List;

import unearth.CellAction;
import unearth.Log;
import unearth.UnearthMath;
import unearth.events.EventType;
import unearth.events.Events;
import unearth.events.args.CellActionArgs;
import unearth.sprites.Sprite;

/***************************************************************************************************
 * Provides an abstraction in block terms over a singular map data structure.
 **************************************************************************************************/
public class EntityGrid
{
	/* the cells: [X][Y][Z], where X is the east-west axis, Y is the vertical axis and Z is the
	 * north-south axis. */
	private int[][][] blockCells;
	/**
	 * Cell events are raised only once this is true; see updateCells.
	 */
	private boolean initialized;
	private int size;
	private Events events;

	/**
	 * Allocated lazily in addGridSprite: an x slab, then a y row, then the cell. Any level may be
	 * null.
	 */
	private EntityCell[][][] spriteCells; // [X][Y][Z], where X is the east-west axis.

	/**
	 * Changed by setGridBlock: +1 when a non-zero type fills an empty cell and -1 when a zero write
	 * empties a set one.
	 */
	private int blockCount;

	/***********************************************************************************************
	 * Creates a new EntityGrid instance.
	 **********************************************************************************************/
	public EntityGrid(int size, Events events)
	{
		this.size = size;
		this.events = events;
		// Only the outer dimension is allocated here; inner arrays are created when first needed.
		this.spriteCells = new EntityCell[size][][];

		// Each EntityGrid, including VisibilityGrid, has its own blocks of its own size.
		blockCells = new int[size][size][size];
	}

	/***********************************************************************************************
	 * Sets a world block using the world position `p`.
	 **********************************************************************************************/
	public void setWorldBlock(int type, Vector3 p)
	{
		this.setWorldBlock(type, p.x, p.y, p.z);
	}

	/***********************************************************************************************
	 * Sets a world block using `x`, `y` and `z` as world coordinates.
	 **********************************************************************************************/
	public void setWorldBlock(int type, float x, float y, float z)
	{
		this.setGridBlock(type, this.toGridPos(x), this.toGridPos(y), this.toGridPos(z));
	}

	/***********************************************************************************************
	 * Converts a world position into a grid position.
	 **********************************************************************************************/
	private int toGridPos(float axis)
	{
		// Truncates toward zero: 130 gives 2 and 63.9 gives 0. -10 also gives 0, so small
		// negatives map to cell 0.
		return (int)(axis / 64f);
	}

	/***********************************************************************************************
	 * Sets a grid block using `p` as the grid coordinates.
	 **********************************************************************************************/
	public void setGridBlock(int type, Vector3 p)
	{
		this.setGridBlock(type, (int)p.x, (int)p.y, (int)p.z);
	}

	/***********************************************************************************************
	 * Sets a grid block using `x`, `y` and `z` as grid coordinates.
	 **********************************************************************************************/
	public void setGridBlock(int type, int x, int y, int z)
	{
		// No bounds check here: indices outside the array throw ArrayIndexOutOfBoundsException.
		// getGridBlock does check bounds.
		this.blockCount += (type == 0 ? 0 : 1) - (blockCells[x][y][z] == 0 ? 0 : 1);
		blockCells[x][y][z] = type;
	}

	/***********************************************************************************************
	 * Adds a sprite to the grid creating a new EntityCell if necessary.
	 **********************************************************************************************/
	private EntityCell addGridSprite(Sprite sprite, Vector3 gp)
	{
		return this.addGridSprite(sprite, (int)gp.x, (int)gp.y, (int)gp.z);
	}

	/***********************************************************************************************
	 * Adds a sprite to the grid creating a new EntityCell if necessary.
	 **********************************************************************************************/
	private EntityCell addGridSprite(Sprite sprite, int x, int y, int z)
	{
		// Out-of-range positions return null and the sprite is not stored.
		if(x >= 0 && y >= 0 && z >= 0 && x < this.size && y < this.size && z < this.size)
		{
			if(this.spriteCells[x] == null)
				this.spriteCells[x] = new EntityCell[this.size][];

			if(this.spriteCells[x][y] == null)
				this.spriteCells[x][y] = new EntityCell[this.size];

			if(this.spriteCells[x][y][z] == null)
				this.spriteCells[x][y][z] = new EntityCell(this, x, y, z);

			this.spriteCells[x][y][z].add(sprite);

			return this.spriteCells[x][y][z];
		}

		return null;
	}

	/***********************************************************************************************
	 * Returns the block type for the specified grid position `p`.
	 * @param p Grid position.
	 **********************************************************************************************/
	public int getGridBlock(Vector3 p)
	{
		return this.getGridBlock((int)p.x, (int)p.y, (int)p.z);
	}

	/***********************************************************************************************
	 * Returns the block type for the specified grid position x, y, z.
	 **********************************************************************************************/
	public int getGridBlock(int x, int y, int z)
	{
		// Positions outside the grid read as 0, the empty block type.
		return x < 0 || y < 0 || z < 0 || x >= this.size || y >= this.size || z >= this.size ? 0 :
			blockCells[x][y][z];
	}

	/***********************************************************************************************
	 * Returns the cell that contains the specified grid position `gp`.
	 **********************************************************************************************/
	public EntityCell getGridCell(Vector3 gp)
	{
		return this.getGridCell((int)gp.x, (int)gp.y, (int)gp.z);
	}

	/***********************************************************************************************
	 * Returns the cell that contains the specified grid position `x`, `y`, `z`.
	 **********************************************************************************************/
	public EntityCell getGridCell(int x, int y, int z)
	{
		// Returns null when the position is out of range or its slab, row or cell was never
		// allocated.
		return x < 0 || y < 0 || z < 0 || x >= this.size || y >= this.size || z >= this.size ||
			this.spriteCells[x] == null || this.spriteCells[x][y] == null ? null :
			this.spriteCells[x][y][z];
	}

	/***********************************************************************************************
	 * Returns the first cell that contains the specified world position `v`.
	 **********************************************************************************************/
	public EntityCell getWorldCell(Vector3 v)
	{
		return this.getWorldCell((int)v.x, (int)v.y, (int)v.z);
	}

	/***********************************************************************************************
	 * Returns the first cell that contains the specified world position `x`, `y`, `z`.
	 **********************************************************************************************/
	public EntityCell getWorldCell(int x, int y, int z)
	{
		Vector3 p = new Vector3(x, y, z);
		// This is a one-block box. Block-aligned x = 128 covers only cell 2, while x = 130 spans
		// cells 2 and 3 on that axis. Up to eight cells are gathered, and the first non-empty one
		// in x, y, z order wins.
		Vector3 s = UnearthMath.newVector3(64f);
		List<EntityCell> result = this.getWorldCells(p, s);
		return result.size() > 0 ? result.get(0) : null;
	}

	/***********************************************************************************************
	 * Returns a list of cells that are located at the world position `pos` and extend `size` world
	 * units along each axis.
	 * @return List
	 **********************************************************************************************/
	public List<EntityCell> getWorldCells(Vector3 pos, Vector3 size)
	{
		return this.getWorldCells(this.getGridPositions(pos, size));
	}

	/***********************************************************************************************
	 * Returns a list of cells equivalent to the list of grid positions provided.
	 **********************************************************************************************/
	private List<EntityCell> getWorldCells(List<Vector3> cellPositions)
	{
		List<EntityCell> result = new ArrayList<>();

		for(Vector3 pos : cellPositions)
		{
			EntityCell sc = this.getGridCell(pos);

			// Allocated cells that hold no sprites are skipped, so callers only see occupied
			// cells.
			if(sc != null && !sc.getSprites().isEmpty())
				result.add(sc);
		}

		return result;
	}

	/***********************************************************************************************
	 * Returns a list of grid positions that are occupied given a world position and a size.
	 **********************************************************************************************/
	private List<Vector3> getGridPositions(Vector3 pos, Vector3 size)
	{
		int fromX = (int)(pos.x / 64f);
		int fromY = (int)(pos.y / 64f);
		int fromZ = (int)(pos.z / 64f);
		List<Vector3> result = new ArrayList<>();

		// A zero size still occupies the single cell containing pos.
		if(size.isZero())
			result.add(new Vector3(fromX, fromY, fromZ));
		else
		{
			// Subtracting 0.001 keeps an exact far edge in the lower cell: x = 0 with size 64
			// gives toX = 0, not 1.
			int toX = (int)((pos.x + size.x - 0.001f) / 64f);
			int toY = (int)((pos.y + size.y - 0.001f) / 64f);
			int toZ = (int)((pos.z + size.z - 0.001f) / 64f);

			for(int x = fromX; x <= toX; x++)
				for(int y = fromY; y <= toY; y++)
					for(int z = fromZ; z <= toZ; z++)
						result.add(new Vector3(x, y, z));
		}

		return result;
	}

	/***********************************************************************************************
	 * Ensures the cells occupied by a sprite are updated.
	 **********************************************************************************************/
	public void updateCells(Sprite s)
	{
		EntityCell cell;
		// First the sprite is added to every expected cell it is not yet in. Then it is removed
		// from old cells it no longer occupies. Finally its parent list is replaced.
		List<Vector3> expectCells = this.getGridPositions(s.getWorldPos(), s.getWorldSize());

		for(Vector3 pos : expectCells)
		{
			cell = this.getGridCell(pos);

			if(cell == null || !cell.contains(s))
			{
				cell = this.addGridSprite(s, pos);

				// cell is null when the position is outside the grid; then no sprite is stored and
				// no Enter event is raised.
				if(this.initialized && s.canRaiseCellEvent() && cell != null)
					this.events.raise(EventType.CellAction, new CellActionArgs(CellAction.Enter, cell, s));
			}
		}

		List<EntityCell> oldList = s.getParentCells();
		// Because the sprite was just added to every in-range expected cell, those cells are
		// non-empty and all appear here.
		List<EntityCell> newList = this.getWorldCells(expectCells);

		for(EntityCell old : oldList)
		{
			if(!newList.contains(old))
			{
				old.remove(s);

				if(this.initialized && s.canRaiseCellEvent())
					this.events.raise(EventType.CellAction, new CellActionArgs(CellAction.Leave, old, s));
			}
		}

		// The sprite's own list is updated in place, so the parents list fetched below is this new
		// list.
		oldList.clear();
		oldList.addAll(newList);

		List<EntityCell> parents = s.getParentCells();

		// Entered fires only when the sprite sits in exactly one cell that differs from its
		// current single parent. Unlike Enter and Leave, it does not check canRaiseCellEvent.
		if(parents.size() == 1)
		{
			EntityCell singleParent = parents.get(0);

			if(s.getSingleParent() != singleParent)
			{
				s.setSingleParent(singleParent);

				if(this.initialized)
					this.events.raise(EventType.CellAction, new CellActionArgs(CellAction.Entered, s.getSingleParent(), s));
			}
		}
	}

	/***********************************************************************************************
	 * Returns a block using the world position `pos`.
	 **********************************************************************************************/
	public int getWorldBlock(Vector3 pos)
	{
		return this.getWorldBlock(pos.x, pos.y, pos.z);
	}

	/***********************************************************************************************
	 * Returns a block using the world position `x`, `y` and `z`.
	 **********************************************************************************************/
	public int getWorldBlock(float x, float y, float z)
	{
		return this.getGridBlock(this.toGridPos(x), this.toGridPos(y), this.toGridPos(z));
	}

	/***********************************************************************************************
	 * Sets the Vector3 components of `v` truncated to grid units.
	 **********************************************************************************************/
	public static void snapToGrid(Vector3 v)
	{
		v.x = snapToGrid(v.x);
		v.y = snapToGrid(v.y);
		v.z = snapToGrid(v.z);
	}

	/***********************************************************************************************
	 * Returns a floating point axis value truncated to grid units.
	 **********************************************************************************************/
	public static float snapToGrid(float axis)
	{
		// Truncates toward zero: 130 gives 128 and -10 gives 0.
		int gridPos = (int)(axis / 64f);
		return gridPos * 64;
	}

	/***********************************************************************************************
	 * Returns the dimensions of the grid.
	 **********************************************************************************************/
	public int getSize()
	{
		return this.size;
	}

	/***********************************************************************************************
	 * Returns the grid within a one-dimensional array.
	 **********************************************************************************************/
	public int[] getBlocks()
	{
		// size × size × size entries; with size 100, 1,000,000. Index = (x * size + y) * size + z.
		int[] buffer = new int[this.size * this.size * this.size];
		int index = 0;

		for(int x = 0; x < this.size; x++)
		{
			for(int y = 0; y < this.size; y++)
			{
				for(int z = 0; z < this.size; z++)
					buffer[index++] = this.getGridBlock(x, y, z);
			}
		}

		return buffer;
	}

	/***********************************************************************************************
	 * Adds blocks to the grid given a flat array of integers.
	 **********************************************************************************************/
	public void addBlocks(int[] buffer)
	{
		int index = 0;

		// Reads in the same x, y, z order as getBlocks, so buffer needs at least size³ entries.
		// Each write also adjusts blockCount.
		for(int x = 0; x < this.size; x++)
		{
			for(int y = 0; y < this.size; y++)
			{
				for(int z = 0; z < this.size; z++)
					this.setGridBlock(buffer[index++], x, y, z);
			}
		}
	}

	/***********************************************************************************************
	 * Clears all blocks and sprites from the grid.
	 **********************************************************************************************/
	public void clear()
	{
		Log.d("clearing grid");

		// Covers every grid position.
		for(int x = 0; x < this.size; x++)
		{
			for(int y = 0; y < this.size; y++)
			{
				for(int z = 0; z < this.size; z++)
				{
					this.setGridBlock(0, x, y, z);
					// Raises no Leave events and leaves the sprites' parent lists unchanged.
					this.clearSpriteBlock(x, y, z);
				}
			}
		}
	}

	/***********************************************************************************************
	 * Clears all blocks from the grid.
	 **********************************************************************************************/
	public void clearBlocks()
	{
		Log.d("clearing grid (blocks only)");

		for(int x = 0; x < this.size; x++)
		{
			for(int y = 0; y < this.size; y++)
			{
				for(int z = 0; z < this.size; z++)
					this.setGridBlock(0, x, y, z);
			}
		}
	}

	/***********************************************************************************************
	 * Clears all sprites from the cell at the given grid position.
	 * @param x Grid coordinate.
	 * @param y Grid coordinate.
	 * @param z Grid coordinate.
	 **********************************************************************************************/
	private void clearSpriteBlock(int x, int y, int z)
	{
		EntityCell cell = this.getGridCell(x, y, z);

		if(cell != null)
			cell.clear();
	}

	/***********************************************************************************************
	 * Returns the number of blocks that are set.
	 **********************************************************************************************/
	public int getBlockCount()
	{
		return this.blockCount;
	}

	/***********************************************************************************************
	 * Returns true if the EntityGrid is initialized.
	 **********************************************************************************************/
	public boolean isInitialized()
	{
		return this.initialized;
	}

	/***********************************************************************************************
	 * Sets whether the EntityGrid is initialized.
	 **********************************************************************************************/
	public void setInitialized(boolean initialized)
	{
		this.initialized = initialized;
	}
}
