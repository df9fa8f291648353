/*
 * A Mob that can fall, has 20 hit points and walks at 2 instead of Mob's 1.5. Its damage rules
 * exclude other Marvinators, and each reset puts it back in state.
 */
package unearth.sprites;

import unearth.UnearthException;
import unearth.sprites.utility.SpriteException;

public class Marvinator extends Mob {

	public Marvinator() throws SpriteException {
		setCanFall(true);
		setMaxHitPoints(20);
		setCenterOnCreate(true);
		walkSpeed = 2f;
	}

	// marvinators should not hurt each other
	@Override
	public boolean canDamageSprite(Sprite sprite) {
		return super.canDamageSprite(sprite) && !(sprite instanceof Marvinator);
	}

	@Override
	public void reset() throws UnearthException {
		super.reset();
		this.setInState(true);
	}

}
