/*
 * Creates sprites by reflection from a class name in the unearth.sprites package and wraps any
 * failure in SpriteException. The overloads add a position, then an id and a name, on top of that
 * base.
 */
package unearth.sprites.utility;

import com.badlogic.gdx.math.Vector3;

import unearth.sprites.Sprite;

public class SpriteProvider
{
	public Sprite create(String typeName) throws SpriteException
	{
		try
		{
			Class<?> c = Class.forName("unearth.sprites." + typeName);
			// This needs an accessible no-argument constructor; a class that is not a Sprite fails
			// the cast and is wrapped too.
			return (Sprite)c.newInstance();
		}
		catch(Exception ex)
		{
			throw new SpriteException("could not create sprite: " + typeName, ex);
		}
	}
	
	public Sprite create(String typeName, int x, int y, int z) throws SpriteException
	{
		Sprite s = this.create(typeName);
		s.setWorldPos(new Vector3(x, y, z));
		return s;
	}
	
	public Sprite create(String typeName, int x, int y, int z, int spriteId, String name) throws SpriteException
	{
		Sprite s = this.create(typeName, x, y, z);
		s.setId(spriteId);
		s.setName(name);
		return s;
	}
	
	public Sprite create(String typeName, Vector3 pos) throws SpriteException
	{
		// Coordinates are truncated toward zero, so 63.9 becomes 63.
		return this.create(typeName, (int)pos.x, (int)pos.y, (int)pos.z);
	}
}
