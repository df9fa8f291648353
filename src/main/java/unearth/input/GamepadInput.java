/*
 * Turns gamepad stick events into walk events for the active actor. The constructor registers the
 * axis handler, so events arrive as soon as the object exists. Each stick reading is mapped to a
 * world-space vector and raised as ActiveActorWalk with a speed and a four-way direction.
 * dispose() unregisters the handler.
 */
package unearth.input;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import unearth.Direction;
import unearth.Game;
import unearth.UnearthException;
import unearth.UnearthMath;
import unearth.events.EventHandler;
import unearth.events.EventType;
import unearth.events.args.ActiveActorWalkArgs;
import unearth.events.args.GamepadAxisArgs;
import unearth.sprites.utility.SpriteException;

public class GamepadInput implements InputDevice {
	private Vector3 worldVector;
	
	public GamepadInput() {
		initEvents();
	}
	
	public void initEvents() {
		// register for gamepad axis events
		Game.events().register(this, EventType.GamepadAxis, new EventHandler<GamepadAxisArgs>() {
			@Override
			public void handle(GamepadAxisArgs e) throws Exception {
				updateWalk(new Vector2(e.x, e.y));
			}
		});
	}

	@Override public void create() {}
	
	protected void updateWalk(Vector2 gamepadVector) throws SpriteException {
		// Speed is the stick deflection's length, e.g. (0.6, 0.8) gives 1.
		float speed = gamepadVector.len();
		// Stick x maps to world x and stick y to negated world z; world y stays 0.
		worldVector = new Vector3(gamepadVector.x, 0, gamepadVector.y * -1);
		
		Direction direction = null;
		// A centred stick leaves direction null, so the event carries speed 0 and no direction.
		if(!worldVector.isZero()) {
			try {
				direction = UnearthMath.vectorToDirection(worldVector, 4);
			} catch(UnearthException ex) {
				throw new SpriteException("could not get direction", ex);
			}
		}
		
		// raise event with new arguments
		Game.events().raise(EventType.ActiveActorWalk, new ActiveActorWalkArgs(speed, direction));
	}

	@Override public void update(float delta) { }
	@Override public void render() { }
	@Override public void resize(Vector2 size) { }
	@Override public void dispose() { Game.events().unregister(this); }
}
