/*
 * Centred 512x512 "coming soon" image. A pointer press, any key press or any gamepad button
 * returns to the menu. Creating the screen starts the theme music through the game-wide event bus.
 */
package unearth.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;

import unearth.Game;
import unearth.UnearthException;
import unearth.events.EventHandler;
import unearth.events.EventType;
import unearth.events.Events;
import unearth.events.args.GamepadButtonArgs;
import unearth.events.args.KeyboardInputArgs;
import unearth.events.args.PlayMusicArgs;
import unearth.events.args.PointerArgs;

public class SoonScreen extends Screen {

	Vector2 splashPoint = new Vector2(0, 0);
	Vector2 splashSize = new Vector2(512, 512);

	private Texture texture;
	
	public SoonScreen(Game game, Events events) {
		super(game, events);
		
		
		// The texture is fetched at construction, before `create`.
		this.texture = Game.getInst().getTextures().get("screens/comingSoon");
		
		events().register(this, EventType.Pointer, new EventHandler<PointerArgs>() {
			@Override
			public void handle(PointerArgs e) throws Exception {
				// Only presses count, not other pointer modes.
				if (e.mode == PointerArgs.PointerMode.Press) {
					showMenu();
				}
			}
		});
		
		events().register(this, EventType.KeyboardInput, new EventHandler<KeyboardInputArgs>() {
			@Override
			public void handle(KeyboardInputArgs e) throws Exception {
				// Any pressed key works, including the back keys, which here go to the menu
				// instead of exiting.
				if (e.pressed) {		
					showMenu();
				}
			}
		});
		
		events.register(this, EventType.GamepadButton, new EventHandler<GamepadButtonArgs>() {
			
			@Override
			public void handle(GamepadButtonArgs e) throws Exception {
				if (e.pressed) {
					showMenu();
				}
			}
		});
		
	}
	
	@Override
	public void create() throws UnearthException {
		super.create();
		// This is raised on `Game.events()`, not on this screen's bus, so it is not removed by
		// `dispose`.
		Game.events().raise(EventType.PlayMusic, new PlayMusicArgs("theme/Unfinished Space.mp3"));
	}

	@Override
	public void render(float delta) throws UnearthException {
		
		super.render(delta);
		
	    Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	    Gdx.gl.glClearColor(0, 0, 0, 1);

		// For example, an 800x480 window places the image at (144, -16).
		Vector2 pos = size().cpy().sub(splashSize).mul(.5f);
		
	    sb().begin();
		// The v values 1 and 0 flip the image vertically.
		sb().draw(texture, 
				(int) pos.x, 
				(int) pos.y,
				(int) splashSize.x, 
				(int) splashSize.y,
				0, 1, 1, 0);
	    sb().end();
	}
}
