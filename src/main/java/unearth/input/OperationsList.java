package unearth.input;

import com.badlogic.gdx.math.Vector3;

import unearth.Game;
import unearth.Log;
import unearth.sprites.utility.SpriteException;
import unearth.state.StateException;

/**
 * Ring buffer of up to MAX_OPERATIONS (100) editor edits. startIndex is the oldest entry and
 * endIndex the newest. currentIndex is the entry the next undo reverts, and stays -1 until the
 * first push. startUndone is set once the oldest entry has been undone as well.
 */
public class OperationsList {

	private static int MAX_OPERATIONS = 100;
	
	private int currentIndex;
	private int count;
	private int startIndex;
	private int endIndex;
	private boolean firstPush;
	private boolean startUndone;
	
	private EditorOperation[] operations;
	
	public OperationsList() {
		currentIndex = -1;
		firstPush = true;
		// Slots are preallocated and reused; push only overwrites their fields.
		operations = new EditorOperation[MAX_OPERATIONS];
		for (int i = 0; i < MAX_OPERATIONS; ++i)
			operations[i] = new EditorOperation();
	}
	
	public void push(int blockID, Vector3 worldPos, boolean added) {
		
		int nextIndex = getNextIndex(currentIndex);

		// if push causes overflow
		if (nextIndex == startIndex & ! firstPush)
			startIndex = getNextIndex(startIndex);
		
		operations[nextIndex].setBlockID(blockID);
		operations[nextIndex].setWorldPos(worldPos.cpy());
		operations[nextIndex].setAdded(added);

		++currentIndex;
		
		// Every push makes the new entry the newest, so earlier-undone entries past it can no
		// longer be redone.
		endIndex = nextIndex; 
		currentIndex = endIndex;
		
		firstPush = false;
		startUndone = false;

		// Stored count. After a wrap, start 5 and end 4 give 0, which is treated as 100.
		int diff = endIndex - startIndex + 1;
		if (diff <= 0) 
			diff = MAX_OPERATIONS;
		this.count = diff;
		Log.d("push: count: %d, startIndex: %d, endIndex: %d, currentIndex: %d", count, startIndex, endIndex, currentIndex);
	}
	
	public void undo() throws StateException, SpriteException {
		if (currentIndex != -1) {
			Vector3 worldPos = operations[currentIndex].getWorldPos();
			
			if (operations[currentIndex].getAdded()) {
				Game.getRoomState().setWorldBlock(0, worldPos);
			} else {
				int blockID = operations[currentIndex].getBlockID();
				Game.getRoomState().setWorldBlock(blockID, worldPos);
			}
				
			// Once at startIndex, the index stays there and the next redo starts from it.
			if (currentIndex != startIndex) {
				currentIndex = getPreviousIndex(currentIndex);
			} else {
				startUndone = true;
			}
		
			Game.getInst().scanBlocks();
			
			Log.d("undo: count: %d, startIndex: %d, endIndex: %d, currentIndex: %d", count, startIndex, endIndex, currentIndex);
		}
		
	}
	
	public void redo() throws StateException, SpriteException {
		if (currentIndex != -1) {
			// The last entry undone is redone: the one after currentIndex, or the oldest itself.
			if (currentIndex != endIndex && !startUndone) {
				currentIndex = getNextIndex(currentIndex);
			}
			startUndone = false;
			
			Vector3 worldPos = operations[currentIndex].getWorldPos();
			
			if (worldPos != null) { 
				if (operations[currentIndex].getAdded()) {
					int blockID = operations[currentIndex].getBlockID();
					Game.getRoomState().setWorldBlock(blockID, worldPos);
				} else {
					Game.getRoomState().setWorldBlock(0, worldPos);
				} 
				
				Game.getInst().scanBlocks();
				
				Log.d("redo: count: %d, startIndex: %d, endIndex: %d, currentIndex: %d", count, startIndex, endIndex, currentIndex);
			}
		}
	}

	private int getNextIndex(int i) {
		// Wraps 99 to 0.
		return (i + 1 == MAX_OPERATIONS) ? 0 : i + 1;
	}

	private int getPreviousIndex(int i) {
		// Wraps 0 to 99.
		return (i - 1 < 0) ? MAX_OPERATIONS - 1: i - 1;
	}
	
	
}
