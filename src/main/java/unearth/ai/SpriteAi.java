/*
 * Keeps a list of sprites per room name for the sprites whose class simple name equals the type
 * string, kept up to date by sprite added and deleted event handlers. Subclasses read the current
 * room's list through getSprites in update. Tracking only starts after create registers the
 * handlers, and dispose empties every list and the map.
 */
package unearth.ai;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import unearth.Game;
import unearth.Log;
import unearth.UnearthException;
import unearth.events.EventHandler;
import unearth.events.EventType;
import unearth.events.args.SpriteAddedArgs;
import unearth.events.args.SpriteDeletedArgs;
import unearth.sprites.Sprite;

public abstract class SpriteAi<S extends Sprite>
{
	private MainAi main;
	private String type;
	/**
	 * A room has no entry until a matching sprite is added there, so getSprites returns null for
	 * it.
	 */
	private Hashtable<String, ArrayList<S>> roomsSprites = new Hashtable<>();

	/**
	 * Registers the event handlers of this AI.
	 */
	public void create() throws UnearthException
	{
		initEvents();
	}

	private void initEvents()
	{
		// add the sprite to the map of the current room when added to world
		Game.events().register(this, EventType.SpriteAdded, new EventHandler<SpriteAddedArgs>()
		{
			@Override
			public void handle(SpriteAddedArgs e) throws Exception
			{
				// Matches on the simple class name only, so a subclass with its own name is not
				// tracked by this AI.
				if (e.sprite.getClass().getSimpleName().equals(type))
				{
					// The sprite is filed under whichever room is current when the event arrives.
					String currentRoom = Game.getInst().getCurrentRoom();

					Log.d("ai: adding:" + e.sprite + "in " + currentRoom);
					
					if (roomsSprites.get(currentRoom) != null)
					{
						roomsSprites.get(currentRoom).add((S) e.sprite);
					}
					else
					{
						ArrayList<S> sprites = new ArrayList<>();
						sprites.add((S) e.sprite);
						roomsSprites.put(currentRoom, sprites);
					}
				}
			}
		});
		
		// remove the sprite from map when removed from world
		Game.events().register(this, EventType.SpriteDeleted, new EventHandler<SpriteDeletedArgs>()
		{
			@Override
			public void handle(SpriteDeletedArgs e) throws Exception
			{
				if (e.sprite.getClass().getSimpleName().equals(type))
				{
					String currentRoom = Game.getInst().getCurrentRoom();
					
					Log.d("ai: removing:" + e.sprite);

					// Removal only searches the current room's list.
					if (roomsSprites.get(currentRoom) != null)
					{
						roomsSprites.get(currentRoom).remove(e.sprite);
					}
				}
			}
		});

	}

	public MainAi main()
	{
		return main;
	}

	public void setMain(MainAi ai)
	{
		main = ai;
	}

	public String getType()
	{
		return type;
	}


	public void setType(String type)
	{
		this.type = type;
	}

	public ArrayList<S> getSprites()
	{
		String currentRoom = Game.getInst().getCurrentRoom();
		// Null for a room with no tracked sprite yet, a case MobAi.update checks for.
		return roomsSprites.get(currentRoom);
	}

	/**
	 * Disposes of this AI.
	 */
	public void dispose()
	{
		Iterator<Map.Entry<String, ArrayList<S>>> it = roomsSprites.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry<String, ArrayList<S>> entry = it.next();
			// Each list is cleared before the map is emptied, so a list obtained earlier from
			// getSprites is left empty as well.
			entry.getValue().clear();
		}
		
		roomsSprites.clear();
	}

	/**
	 * Updates this AI.
	 * 
	 * @param delta The time since the last execution of the update method
	 */
	public abstract void update(float delta) throws UnearthException;

}
