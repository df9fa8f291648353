package unearth.sprites.modifiers;

import java.util.Hashtable;
import java.util.Set;

import unearth.Game;
import unearth.sprites.utility.SpriteException;

public class AnimatorChain extends SpriteModifier {
	private static final int INVALID_INDEX = -1;
	private int index = INVALID_INDEX; // index of the currently active animator
	private int size;
	private int targetIndex = INVALID_INDEX;
	private String globalVariable;
	private Hashtable<String, SpriteModifier> modifiers;

	public AnimatorChain(Hashtable<String, SpriteModifier> modifiers) {
		this.modifiers = modifiers;
	}

	public void startNextAnimator() throws SpriteException {
		boolean found = false;
		
		// Hide current animator and show next.
		int oldIndex = this.index;
		// The first call moves from -1 to 0; it wraps at size, e.g. size 3 gives 0, 1, 2, 0.
		this.index++;
		if (this.index == this.size) {
			this.index = 0; 
		}
		Set<String> keys = this.modifiers.keySet();
		for (String key : keys) {
			SpriteModifier modifier = this.modifiers.get(key);
			if (modifier instanceof ChainedAnimator) {
				int smIndex = ((ChainedAnimator)modifier).getIndex();
				// The guard keeps the first call from hiding anything.
				if (smIndex == oldIndex && oldIndex != INVALID_INDEX) {
					((ChainedAnimator)modifier).hide();
				}
				// Every animator sharing the index is started, not only the first.
				if (smIndex == this.index) {
					found = true;
					((ChainedAnimator)modifier).start(true);
				}
			}
		}
		
		// If no animator picked up because index is invalid, then will not have set found to true.
		if (!found) {
			// By now the old animator is already hidden and index has advanced.
			throw new SpriteException("cannot find animator with index: " + this.index);
		}
		
		// Increment game variable if target is reached. Decrement after leaving target.
		if (!this.globalVariable.isEmpty()) {
			// The variable counts chains currently at their target: +1 on arrival, -1 on leaving.
			if (this.targetIndex == oldIndex) {
				// Leaving target index. Decrement.
				int result = (Integer)Game.getInst().getVar(this.globalVariable) - 1;
				Game.getInst().setVar(this.globalVariable, result);
			} else if (this.targetIndex == this.index) {
				// At target index. Increment.
				int result = (Integer)Game.getInst().getVar(this.globalVariable) + 1;
				Game.getInst().setVar(this.globalVariable, result);
			}
		}
	}
	
	public int getSize() {
		return this.size;
	}

	public void setSize(int value) {
		this.size = value;
	}

	public void setGlobalVariableName(String value) {
		this.globalVariable = value;
		// Initialised to 0 only when absent, so chains using the same name share one counter.
		if (!this.globalVariable.isEmpty() && Game.getInst().getVar(this.globalVariable) == null) {
			Game.getInst().setVar(this.globalVariable, 0);
		}
	}
	
	public int getTargetIndex() {
		return this.targetIndex;
	}

	public void setTargetIndex(int value) {
		this.targetIndex = value;
	}
}
