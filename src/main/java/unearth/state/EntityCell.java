package unearth.state;

import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unearth.Log;
import unearth.UnearthMath;
import unearth.sprites.Player;
import unearth.sprites.Sprite;

/**
 * Holds the sprites in one grid cell. gridPos is in grid units, not world units.
 */
public class EntityCell
{
	private ArrayList<Sprite> sprites = new ArrayList<>(); /* sprites within cell */
	private EntityGrid grid;
	private Vector3 gridPos;

	/***********************************************************************************************
	 * Creates a new EntityCell instance.
	 * @param x X refers to the east/west position within the grid.
	 * @param y Y refers to the up/down position within the grid. y = 0 refers to the floor.
	 * @param z Z refers to the north/south position within the grid.
	 **********************************************************************************************/
	public EntityCell(EntityGrid grid, int x, int y, int z)
	{
		this.grid = grid;
		this.gridPos = new Vector3(x, y, z);
	}

	/***********************************************************************************************
	 * Returns all sprites within the cell.
	 **********************************************************************************************/
	public List<Sprite> getSprites()
	{
		// Returns the live list, not a copy; callers that change it change the cell's contents.
		return this.sprites;
	}

	/***********************************************************************************************
	 * Returns the grid position of the cell.
	 **********************************************************************************************/
	public Vector3 getGridPos()
	{
		return this.gridPos;
	}

	/***********************************************************************************************
	 * Adds a sprite to the cell. This should only be called by EntityGrid.updateCells().
	 **********************************************************************************************/
	public void add(Sprite sprite)
	{
		Log.v("cell: adding sprite: " + sprite);
		// No duplicate check is made here. EntityGrid.updateCells checks contains() before it
		// adds.
		this.sprites.add(sprite);
	}

	/***********************************************************************************************
	 * Removes a sprite from the cell. This should only be called by EntityGrid.updateCells().
	 **********************************************************************************************/
	public void remove(Sprite sprite)
	{
		// Removes only the first equal entry, and does nothing if the sprite is absent.
		this.sprites.remove(sprite);
	}

	/***********************************************************************************************
	 * Returns true if the cell contains a sprite.
	 **********************************************************************************************/
	public boolean contains(Sprite sprite)
	{
		return this.sprites.contains(sprite);
	}

	/***********************************************************************************************
	 * Returns the first Player type found, or null.
	 **********************************************************************************************/
	public Sprite findPlayer(Class<Player> type)
	{
		Sprite s;

		for(Iterator<Sprite> iterator = this.sprites.iterator(); iterator.hasNext(); )
		{
			s = iterator.next();

			// Exact class match only: a subclass of Player is not returned.
			if(s.getClass() == type)
				return s;
		}

		return null;
	}

	/***********************************************************************************************
	 * Returns true if the cell does not contain any sprites.
	 **********************************************************************************************/
	public boolean isEmpty()
	{
		return this.sprites.size() == 0;
	}

	/***********************************************************************************************
	 * Returns the EntityGrid this cell belongs to.
	 **********************************************************************************************/
	public EntityGrid getGrid()
	{
		return this.grid;
	}

	@Override
	public String toString()
	{
		return UnearthMath.toStringInt(this.gridPos);
	}

	/***********************************************************************************************
	 * Removes all sprites from the cell. Warning: An event handler could already have a cursor into
	 * the sprite list causing a concurrency issue.
	 **********************************************************************************************/
	public void clear()
	{
		// Only this list is emptied. Sprites keep this cell in their parent lists, and no Leave
		// event is raised.
		this.sprites.clear();
	}
}
