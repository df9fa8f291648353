package unearth.state;

import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unearth.UnearthMath;
import unearth.events.EventType;
import unearth.events.Events;
import unearth.events.args.SpriteAddedArgs;
import unearth.events.args.SpriteDeletedArgs;
import unearth.sprites.Sprite;
import unearth.sprites.utility.SpriteException;

/**
 * The live state of one room: its sprites, in the order they were added, and the grid that holds
 * its blocks and the cells its sprites occupy.
 */
public class RoomState
{
	/**
	 * Grid cells per axis; RoomWriter and EntityGrid walk 0..99.
	 */
	private static final int GRID_SIZE = 100;

	private Events events;
	private EntityGrid grid;
	private ArrayList<Sprite> sprites = new ArrayList<Sprite>();
	private Hashtable<Integer, Sprite> spritesById = new Hashtable<Integer, Sprite>();
	private Hashtable<String, Sprite> spritesByName = new Hashtable<String, Sprite>();

	public RoomState(Events events)
	{
		this.events = events;
		this.grid = new EntityGrid(GRID_SIZE, events);
	}

	public EntityGrid getGrid()
	{
		return this.grid;
	}

	/**
	 * Returns the live list, in the order the sprites were added.
	 */
	public List<Sprite> getSprites()
	{
		return this.sprites;
	}

	public Sprite getSprite(int id) throws SpriteException
	{
		Sprite s = findSprite(id);
		if(s == null)
			throw new SpriteException("could not find sprite by id: " + id);
		return s;
	}

	/**
	 * Returns null when no sprite has the id.
	 */
	public Sprite findSprite(int id)
	{
		return this.spritesById.get(id);
	}

	/**
	 * Returns null when no sprite has the name.
	 */
	public Sprite findSprite(String name)
	{
		return name == null ? null : this.spritesByName.get(name);
	}

	public int getWorldBlock(Vector3 worldPos)
	{
		return this.grid.getWorldBlock(worldPos);
	}

	public void setWorldBlock(int type, Vector3 worldPos) throws StateException
	{
		Vector3 gp = UnearthMath.toGridPos(worldPos);
		if(gp.x < 0 || gp.y < 0 || gp.z < 0 || gp.x >= GRID_SIZE || gp.y >= GRID_SIZE || gp.z >= GRID_SIZE)
			throw new StateException("block is outside the grid: " + UnearthMath.toStringFloat(worldPos));
		this.grid.setGridBlock(type, gp);
	}

	public void setGridBlock(int type, int gx, int gy, int gz)
	{
		this.grid.setGridBlock(type, gx, gy, gz);
	}

	/**
	 * Sets every block from x1..x2, y1..y2 and z1..z2, both ends included.
	 */
	public void setGridBlocks(int type, int x1, int x2, int y1, int y2, int z1, int z2)
	{
		for(int x = x1; x <= x2; x++)
			for(int y = y1; y <= y2; y++)
				for(int z = z1; z <= z2; z++)
					this.grid.setGridBlock(type, x, y, z);
	}

	/**
	 * Adds a sprite to the room, creating it first if it has not been created. A sprite that is
	 * already held is ignored.
	 */
	public void addSprite(Sprite s) throws StateException
	{
		if(this.sprites.contains(s))
			return;

		if(!s.isCreated())
		{
			try
			{
				s.create();
			}
			catch(SpriteException e)
			{
				throw new StateException("could not create sprite: " + s, e);
			}
		}

		s.setInState(true);
		this.sprites.add(s);
		this.spritesById.put(s.getId(), s);
		if(s.getName() != null)
			this.spritesByName.put(s.getName(), s);
		this.grid.updateCells(s);
		this.events.raise(EventType.SpriteAdded, new SpriteAddedArgs(s));
	}

	/**
	 * Updates every sprite that is not pending delete, then removes those that are.
	 */
	public void update(float delta) throws SpriteException
	{
		// A copy, so sprites added while updating are not visited until the next update.
		for(Sprite s : new ArrayList<Sprite>(this.sprites))
		{
			if(!s.isDeletePending())
				s.update(delta);
		}

		for(Sprite s : new ArrayList<Sprite>(this.sprites))
		{
			if(s.isDeletePending())
				remove(s);
		}
	}

	private void remove(Sprite s)
	{
		this.sprites.remove(s);
		this.spritesById.remove(s.getId());
		if(s.getName() != null && this.spritesByName.get(s.getName()) == s)
			this.spritesByName.remove(s.getName());
		s.removeFromCells();
		s.setInState(false);
		this.events.raise(EventType.SpriteDeleted, new SpriteDeletedArgs(s));
	}

	/**
	 * Empties the grid and forgets every sprite.
	 */
	public void clear()
	{
		this.grid.clear();
		this.sprites.clear();
		this.spritesById.clear();
		this.spritesByName.clear();
	}

	public void updateGridCells(Sprite s)
	{
		this.grid.updateCells(s);
	}

	public void setInitialized(boolean initialized)
	{
		this.grid.setInitialized(initialized);
	}
}
