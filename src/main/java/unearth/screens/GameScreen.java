/*
 * Hosts the running game: update, render and resize are passed on to game() after the base class
 * handles them. The constructor makes the back key and gamepad Start open the menu and turns on
 * the time display. It also relays ChangeScreen events from the game's own event bus,
 * Game.events(), onto this screen's bus, events().
 */
package unearth.screens;

import com.badlogic.gdx.math.Vector2;

import unearth.Game;
import unearth.UnearthException;
import unearth.events.EventHandler;
import unearth.events.EventType;
import unearth.events.Events;
import unearth.events.args.ChangeScreenArgs;
import unearth.events.args.GamepadButtonArgs;
import unearth.events.args.KeyboardInputArgs;
import unearth.input.InputAction;

public class GameScreen extends Screen {
	public GameScreen(Game game, Events events) {
		super(game, events);
		
		// back key?
		events().register(this, EventType.KeyboardInput, new EventHandler<KeyboardInputArgs>() {
			@Override
			public void handle(KeyboardInputArgs e) throws Exception {
				if (backKeyPressed(e)) {
					showMenu();
				}
			}
		});
		
		// listen for change screen
		Game.events().register(this, EventType.ChangeScreen, new EventHandler<ChangeScreenArgs>() {
			// The two buses are separate, so screen changes requested from inside the game are
			// re-raised on the screen bus, where the other screens raise their own ChangeScreen
			// requests.
			@Override
			public void handle(ChangeScreenArgs e) throws Exception {
				// raise it so unearth can hear about it
				events().raise(EventType.ChangeScreen, e);
			}
		});
		
		// back
		events.register(this, EventType.GamepadButton, new EventHandler<GamepadButtonArgs>() {
			@Override
			public void handle(GamepadButtonArgs e) throws Exception {
				if (e.pressed && e.inputAction == InputAction.Start)
					showMenu();
			}
		});
		
		// show the time!
		Game.getInst().setShowTime();
	}
	
	@Override
	public void update(float delta) throws UnearthException {
		// The base update runs before the game world advances, matching the order used in render
		// and resize.
		super.update(delta);
		
		// update game world
		game().update(delta);
	}
	
	@Override
	public void render(float delta) throws UnearthException {
		super.render(delta);
		
		// render the game world
		game().render(delta);
	}

	@Override
	public void resize(Vector2 size) throws UnearthException {
		super.resize(size);
		
		// notify game
		game().resize(size);
	}
}
