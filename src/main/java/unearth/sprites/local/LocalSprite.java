package unearth.sprites.local;

import unearth.sprites.Sprite;

/**
 * Denotes sprites that are not part of game play. These sprites do not raise cell events
 * and are not added to the sprite grid.
 */
public abstract class LocalSprite extends Sprite {
	
	public LocalSprite() {
		this(false);
	}
	
	public LocalSprite(boolean createDebugLines) {
		super(createDebugLines);
		// Do not center the sprite on its world position when created.
		setCenterOnCreate(false);
	}

	@Override
	protected boolean addToSpriteGrid() {
		// Kept out of the grid so cell lookups and collision queries never return it.
		return false;
	}

	@Override
	public boolean canRaiseCellEvent() {
		return false;
	}
}
