/*
 * Damages everything that touches this sprite while a named animator plays a chosen range of
 * frames. Each update checks the animator's current frame against from and to, both inclusive.
 * While the frame is in range, every collided sprite takes the set damage. The damage repeats on
 * every update for as long as the frame stays in range.
 */
package unearth.sprites.modifiers;

import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

import unearth.Game;
import unearth.blocks.BlockFinder;
import unearth.sprites.Sprite;
import unearth.sprites.utility.SpriteException;

public class DamageFrame extends SpriteModifier {
	private String animator;
	private int from;
	private int to;
	/**
	 * Damage dealt per update, 10 unless set.
	 */
	private int damage = 10;
	
	public DamageFrame() {
		
	}
	
	@Override
	public void update(float deltaTime) throws SpriteException {
		// The named animator must exist on the sprite.
		TileAnimator tileAnimator = this.getSprite().getAnimator(this.animator);
		// Inclusive range: with from 3 and to 5, frames 3, 4 and 5 deal damage and frame 6 does
		// not.
		if (tileAnimator.getFrame() >= this.from && tileAnimator.getFrame() <= this.to) {
			// Damage every sprite this one collides with.
	        BlockFinder blockFinder = Game.getInst().getBlockFinder();
	        Sprite self = getSprite();
	        if (blockFinder.collidesWithSprite(self.getWorldPos(), self.getWorldSize(), self)) {
	        	// The collided sprites are read only after the collision test succeeds.
	        	ArrayList<Sprite> collidedSprites = blockFinder.getCollidedSprites();
	        	for (Sprite sprite : collidedSprites) {
	        		sprite.takeDamage(this.damage, new Vector3());
	        	}
	        }
		}
	}

	public String getAnimator() {
		return animator;
	}

	public void setAnimator(String animator) {
		this.animator = animator;
	}

	public int getTo() {
		return to;
	}

	public void setTo(int to) {
		this.to = to;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public int getDamage() {
		return damage;
	}

	public void setDamage(int value) {
		this.damage = value;
	}

}
