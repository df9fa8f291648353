/*
 * A non-collidable animated sprite that saves game state when the player enters its cell. The
 * handler acts only on CellSpriteAction events that name this checkpoint as owner and a Player as
 * intruder, and only while saving is enabled in Settings. The major flag is passed to saveState.
 */
package unearth.sprites;

import com.badlogic.gdx.math.Vector3;

import unearth.CellAction;
import unearth.Game;
import unearth.Log;
import unearth.Settings;
import unearth.events.EventHandler;
import unearth.events.EventType;
import unearth.events.args.CellSpriteActionArgs;
import unearth.sprites.modifiers.TileAnimator;
import unearth.sprites.utility.SpriteException;

/**
 * There are minor and major checkpoints. Entering one with the player saves the state.
 */
public class Checkpoint extends Sprite {
	
	private boolean blockSave;
	protected TileAnimator animator;
	private boolean major;
	
	public Checkpoint() throws SpriteException {
		animator = new TileAnimator("checkpointMinor", 16, 10);
		setAnimator("checkpoint", animator);
		setRenderPosOffset(new Vector3(0,-64,64));
		setCollidable(false);
	}
	
	@Override
	public void create() throws SpriteException {
		super.create();
		startAnimator("checkpoint");
	}

	@Override
	public void initEvents() {
		super.initEvents();
		
		Game.events().register(this, EventType.CellSpriteAction, new EventHandler<CellSpriteActionArgs>() {
			@Override
			public void handle(CellSpriteActionArgs e) throws Exception {
				if (Settings.inst().enableSave) {
					if (e.owner == Checkpoint.this) {
						if (e.intruder instanceof Player) {
							// blockSave lets a checkpoint save only once per visit. It stays set
							// until a Leave action, so staying in the cell never saves twice, but
							// leaving and entering again saves anew.
							if (!blockSave && e.action == CellAction.Entered) {
								Log.d("checkpoint: entered");
								Game.getInst().saveState(major);
								blockSave = true;
							}
							
							if (e.action == CellAction.Leave) {
								Log.d("checkpoint: leave");
								blockSave = false;
							}
						}
					}
				}
			}
		});
	}

	public boolean isMajor() {
		return major;
	}

	public void setMajor(boolean major) {
		this.major = major;
	}

}
