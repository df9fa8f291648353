/*
 * Moves the player standing on the owner sprite, as long as the owner is collidable at its top.
 * Each update looks for a Player in the cells 64 units above the owner. With a push force set, the
 * player is pushed in proportion to how much of it overlaps the conveyor. Without one, the player
 * is carried by the owner's own movement.
 */
package unearth.sprites.modifiers;

import com.badlogic.gdx.math.Vector3;

import unearth.Game;
import unearth.sprites.Actor;
import unearth.sprites.Player;
import unearth.sprites.Sprite;
import unearth.sprites.utility.SpriteException;
import unearth.state.EntityCell;

public class Conveyor extends SpriteModifier {
	private static final float FIFTY_PERCENT = 0.5f;
	private Vector3 pushForce = null;
	Sprite owner;

	public Conveyor(Sprite value) {
		this.owner = value;
	}

	@Override
	public void update(float deltaTime) throws SpriteException {
		if (owner.isCollidableAtTop()) {
			Actor actor = playerAbove();
			if (actor != null) {
				// The overlap fraction serves both as the threshold and as the scale for the push.
				float percentage = actor.enteredPercentage(getSprite().getWorldPos(), getSprite().getWorldSize());
				if (pushForce != null) {
					// The threshold is 0.25; for example, force (100,0,0), overlap 0.5 and delta
					// 0.02 give a move of (1,0,0), while an overlap of 0.2 adds nothing.
					if(percentage >= FIFTY_PERCENT / 2){
						// Works on a copy, because mul changes the vector in place and would
						// otherwise scale the stored force on every update.
						actor.addExternalMove(pushForce.cpy().mul(percentage).mul(deltaTime));
					}
				}
				else {
					// Without a push force, carry the actor along once it is at least half on the conveyor.
					if(percentage >= FIFTY_PERCENT){
						actor.addExternalMove(owner.getMoveDist());
					}
				}
			}
		}
		super.update(deltaTime);
	}
	
	private Actor playerAbove() {
		// Copies the owner position before offsetting it, so the owner itself does not move; the
		// cells searched span the owner's own size.
		Vector3 above = this.owner.getWorldPos().cpy().add(0, 64.0f, 0);
		for (EntityCell cell : Game.getRoomState().getGrid().getWorldCells(above, this.owner.getWorldSize())) {
			for (Sprite sprite : cell.getSprites()) {
				if (sprite instanceof Player) {
					// Returns the first Player found and ignores other sprites; returns null when
					// none is above.
					return (Actor)sprite;
				}
			}
		}
		return null;
	}

	public Vector3 getPushForce() { return pushForce; }

	public void setPushForce(Vector3 value) { pushForce = value; }
}
