/*
 * Holds one undoable editor edit: the block type, the world position, and whether the block was
 * added or removed, which undo and redo read back.
 */
package unearth.input;

import com.badlogic.gdx.math.Vector3;

public class EditorOperation {
	private int blockID;
	private Vector3 worldPos;
	private boolean added;
	
	
	public void setBlockID(int blockID) {
		this.blockID = blockID;
	}
	
	public void setWorldPos(Vector3 worldPos) {
		this.worldPos = worldPos;
	}
	
	public void setAdded(boolean added) {
		this.added = added;
	}
	
	public boolean getAdded() {
		return added;
	}
	
	public Vector3 getWorldPos() {
		return worldPos;
	}
	
	public int getBlockID() {
		return blockID;
	}
}
