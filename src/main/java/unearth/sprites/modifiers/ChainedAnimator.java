package unearth.sprites.modifiers;

/**
 * An animator that takes its turn in the sprite's AnimatorChain, at the position given by index.
 */
public class ChainedAnimator extends TileAnimator {

	private int index;

	public ChainedAnimator() {
		super();
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
