/*
 * Holds the sprite AIs and drives their lifecycle in list order: create adds each AI with this as
 * its main and then creates it, update passes the frame delta to each, and dispose disposes them
 * and empties the list.
 */
package unearth.ai;

import java.util.ArrayList;

import unearth.UnearthException;
import unearth.sprites.Sprite;

public class MainAi
{
	private ArrayList<SpriteAi<? extends Sprite>> spriteAis = new ArrayList<>();

	private void add(SpriteAi<? extends Sprite> spriteAi)
	{
		spriteAi.setMain(this);
		spriteAis.add(spriteAi);
	}

	public void create() throws UnearthException
	{
		add(new MarvinatorAi());
		
		for (SpriteAi<? extends Sprite> spriteAi : spriteAis)
		{
			spriteAi.create();
		}
	}

	public void update(float delta) throws UnearthException
	{
		for (SpriteAi<? extends Sprite> spriteAi : spriteAis)
		{
			spriteAi.update(delta);
		}
	}

	public void dispose()
	{
		for (SpriteAi<? extends Sprite> spriteAi : spriteAis)
		{
			spriteAi.dispose();
		}
		spriteAis.clear();
	}

	public void reset() throws UnearthException
	{
		// Dispose must come first, because create adds a new AI each time it runs and would
		// otherwise leave duplicates in the list.
		dispose();
		create();
	}
}
