/*
 * Turns keyboard and pointer events into map-editor actions. Ctrl+Z and Ctrl+Y undo and redo
 * through an OperationsList, arrow keys and right-drag move the camera, and number keys pick the
 * block type. Minus and plus change the edit layer, and left click or drag paints or erases blocks
 * in the room state. create() must run first, since it builds the operations list and registers
 * both handlers; dispose() unregisters them.
 */
package unearth.input;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import unearth.Camera;
import unearth.Game;
import unearth.Log;
import unearth.UnearthMath;
import unearth.events.EventHandler;
import unearth.events.EventType;
import unearth.events.args.KeyboardInputArgs;
import unearth.events.args.PointerArgs;

public class EditorInput implements InputDevice {
	
	/**
	 * Block type written when painting; the 1 and 2 keys set it.
	 */
	public int blockId = 1;
	
	/**
	 * Bounds for heightLevel, which starts at 0, so minus and plus keep it at -1, 0 or 1.
	 */
	private static int MIN_LAYER = -1;
	private static int MAX_LAYER =  1;
	/**
	 * Set from both press and release events, so it mirrors the key's current state for the Z and
	 * Y shortcuts.
	 */
	private boolean leftControlPressed;
	private boolean paintMode;	// if true we're painting, if false we're erasing
	private int heightLevel;
	/**
	 * Screen position of the right-button press; each drag measures the camera offset from it.
	 */
	private Vector2 dragStart;
	
	private OperationsList operationsList;

	public void create() {
		operationsList = new OperationsList();
		initEvents();
	}
	
	public void initEvents() {
		Game.events().register(this, EventType.KeyboardInput, new EventHandler<KeyboardInputArgs>() {
			public void handle(KeyboardInputArgs e) throws Exception {
				
				if(e.keycode == Keys.CONTROL_LEFT)
					leftControlPressed = e.pressed;
				
				// Acts only on the press event, so releasing Z does not undo a second time.
				if(e.keycode == Keys.Z && leftControlPressed && e.pressed) {
					Log.d("undo");
					operationsList.undo();
				}
				if(e.keycode == Keys.Y && leftControlPressed && e.pressed) {
					Log.d("redo");
					operationsList.redo();
				}
				
				if(e.keycode == Keys.UP) {
					moveCamera(new Vector2 (0, -1));
				}

				if(e.keycode == Keys.DOWN) {
					moveCamera(new Vector2 (0, 1));
				}
				
				if(e.keycode == Keys.LEFT) {
					moveCamera(new Vector2 (-1, 0));
				}
				if(e.keycode == Keys.RIGHT) {
					moveCamera(new Vector2 (1, 0));
				}
				
				// Switching the block type refreshes the editor info in the debug text.
				if (e.keycode == Keys.NUM_1) {
					blockId = 1;
					Game.getInst().getGui().debugText.updateEditorInfo();
				}
				if (e.keycode == Keys.NUM_2) {
					blockId = 2;
					Game.getInst().getGui().debugText.updateEditorInfo();
				}
				
				if (e.keycode == Keys.MINUS && e.pressed) {
					// Clamped at MIN_LAYER: from -1, -1 - 1 = -2 is below -1, so heightLevel stays
					// -1. The new layer then goes to the debug text and the camera height.
					heightLevel = (heightLevel -1 < MIN_LAYER) ? MIN_LAYER : heightLevel -1;
					Game.getInst().getGui().debugText.setEditorLayer(heightLevel);
					Game.getInst().getGui().debugText.updateEditorInfo();
					Game.getInst().setCameraHeight(heightLevel);
				}
				
				if (e.keycode == Keys.PLUS && e.pressed) {
					// Clamped the same way at MAX_LAYER: from 1, the result stays 1.
					heightLevel = (heightLevel +1 > MAX_LAYER) ? MAX_LAYER : heightLevel +1;
					Game.getInst().getGui().debugText.setEditorLayer(heightLevel);
					Game.getInst().getGui().debugText.updateEditorInfo();
					Game.getInst().setCameraHeight(heightLevel);
				}
			}
			
		});
		
		Game.events().register(this, EventType.Pointer, new EventHandler<PointerArgs>() {

			// move the camera with right click and drag
			// place/delete blocks with left click and drag
			public void handle(PointerArgs e) throws Exception {
				Vector2 screenPos = new Vector2 (e.x, e.y);
				if (e.button == 0) { // left click
					Vector3 worldPos = UnearthMath.toWorldVector(screenPos, Game.getInst().getCamera());

					// offset needed to get the right block coordinates
					worldPos.add(-32, -64, 64);
					// The snapped position is used for the block read, the write and the pushed
					// undo entry alike.
					UnearthMath.truncateToBlock(worldPos);
					
					Game.getInst().setDebugEditorBlockPos(UnearthMath.toGridPos(worldPos));
					
					// determine if we're in paint mode - this is the case if the first
					// block we touch is empty
					if (e.mode == PointerArgs.PointerMode.Press)
						paintMode = Game.getRoomState().getWorldBlock(worldPos) == 0;
					
					// Press and drag both edit; a release only rescans the blocks.
					if (e.mode != PointerArgs.PointerMode.Release) {
						if (paintMode) {
							
							// Recorded only when the cell is empty, so dragging across already
							// filled cells adds no undo entries.
							if (Game.getRoomState().getWorldBlock(worldPos) == 0) {
								Log.d("add a block of type: %d", blockId);
								operationsList.push(blockId, worldPos.cpy(), true);
							}
							
							Game.getRoomState().setWorldBlock(blockId, worldPos);
						} else {
							
							if (Game.getRoomState().getWorldBlock(worldPos) != 0) {
								Log.d("remove a block of type: %d", Game.getRoomState().getWorldBlock(worldPos));
								// Stores the type being removed so undo can put it back.
								operationsList.push(Game.getRoomState().getWorldBlock(worldPos), worldPos.cpy(), false);
							}
							
							Game.getRoomState().setWorldBlock(0, worldPos);
						}
							
					}
						
					// Runs for every left-button event, release included.
					Game.getInst().scanBlocks();
				} else if (e.button == 1) { // right click
					Camera camera = Game.getInst().getCamera();
					if(e.mode == PointerArgs.PointerMode.Press) {
						dragStart = screenPos;
					}
					else if(e.mode == PointerArgs.PointerMode.Drag) {
						// diff is half the world-space distance from the press point to the
						// current point, opposite to the drag direction, and is the total since
						// the press rather than a step since the last event.
						Vector3 diff = UnearthMath.toWorldVector(dragStart.cpy().sub(screenPos));
						diff.div(2);
						camera.setWorldOffset(diff);
					} else {
						// Any mode other than press or drag commits the offset and rescans the
						// blocks.
						camera.saveOffset();
						Game.getInst().scanBlocks();
					}
				}
			}
		});
	}

	// set the offset of the camera
	private void moveCamera(Vector2 vector) {
		// Scales the unit step to 10 screen units, e.g. LEFT gives (-10, 0), then converts it to
		// world space and saves it at once, as a right-drag release does.
		vector.mul(10);
		Camera camera = Game.getInst().getCamera();
		camera.setWorldOffset(UnearthMath.toWorldVector(vector));
		camera.saveOffset();
	}

	@Override public void update(float delta) { }
	@Override public void render() { }
	@Override public void resize(Vector2 size) { }

	@Override
	public void dispose() {
		// Removes both handlers registered with this object as owner in initEvents.
		Game.events().unregister(this);
	}
}
