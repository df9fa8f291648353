/*
 * Major checkpoint: after the parent constructor runs, this one puts the "checkpoint" animation
 * under the same key, replacing the minor one, and sets major for saves.
 */
package unearth.sprites;

import com.badlogic.gdx.math.Vector3;

import unearth.sprites.modifiers.TileAnimator;
import unearth.sprites.utility.SpriteException;

public class CheckpointMajor extends Checkpoint {

	public CheckpointMajor() throws SpriteException {
		animator = new TileAnimator("checkpoint", 16, 10);
		setAnimator("checkpoint", animator);
		setRenderPosOffset(new Vector3(0,-64,64));
		setCollidable(false);
		setMajor(true);
	}

}
