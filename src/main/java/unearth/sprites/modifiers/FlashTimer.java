/*
 * Flashes a sprite, switching it between hidden and shown each time the interval in seconds
 * passes. Time is measured with the system clock, not with deltaTime. Unless toggleCollidable is
 * turned off, the sprite's collision is switched along with its visibility. Disabling the timer
 * leaves the sprite shown and collidable.
 */
package unearth.sprites.modifiers;

import unearth.sprites.Sprite;
import unearth.sprites.utility.SpriteException;

public class FlashTimer extends SpriteModifier {
	private float interval;
	/**
	 * Start of the current period, in milliseconds.
	 */
	private long start;
	private boolean toggleCollidable = true;

	public FlashTimer() {
		reset();
	}
	
	private void reset() {
		this.start = System.currentTimeMillis();
	}

	@Override
	public void update(float deltaTime) throws SpriteException {
		if (this.isEnabled()) {
			// For example, with an interval of 0.5 and 600 ms elapsed, 0.6 > 0.5 toggles the
			// sprite; the test is strict, so exactly 0.5 waits.
			float elapsed = (System.currentTimeMillis() - this.start) / 1000.0f;
			if (elapsed > this.interval) {
				// Restarts the period before toggling, so the next switch comes one full interval
				// later.
				this.reset();
				if (this.getSprite().isVisible()) {
					this.hide();
				} else {
					this.show();
				}
			}
		}
	}
	
	private void hide() {
		Sprite sprite = this.getSprite();
		if (sprite != null) {
			sprite.hide();
			if (this.toggleCollidable) {
				sprite.setCollidable(false);
				sprite.setCollidableAtTop(false);
			}
		}
	}
	
	private void show() throws SpriteException {
		Sprite sprite = this.getSprite();
		if (sprite != null) {
			sprite.show();
			if (this.toggleCollidable) {
				sprite.setCollidable(true);
				sprite.setCollidableAtTop(true);
			}
		}
	}
	
	public float getInterval() { 
		return interval; 
	}

	public void setInterval(float value) { 
		interval = value; 
	}

	@Override
	public void setEnabled(boolean value) throws SpriteException {
		// When starting, reset the timer. When stopping, restore sprite to visible.
		if (value) {
			// Restarts the clock, so the first toggle comes a full interval after enabling rather
			// than counting from construction.
			this.reset();
		} else {
			// Shows the sprite before stopping, so it is not left hidden and without collision.
			this.show();
		}
		super.setEnabled(value);
	}
	
	public boolean isToggleCollidable() {
		return this.toggleCollidable;
	}

	public void setToggleCollidable(boolean value) {
		this.toggleCollidable = value;
	}

}
