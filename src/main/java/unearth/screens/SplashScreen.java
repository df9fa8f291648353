/*
 * Centred 1024x1024 splash image that starts the theme music when created. Only a gamepad button
 * leads on to the menu, while keyboard back keys exit the app.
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

public class SplashScreen extends Screen {

	Vector2 splashPoint = new Vector2(0, 0);
	Vector2 splashSize = new Vector2(1024, 1024);

	private Texture texture;
	
	public SplashScreen(Game game, Events events) {
		super(game, events);
		
		this.texture = Game.getInst().getTextures().get("screens/splash");
		
		events().register(this, EventType.KeyboardInput, new EventHandler<KeyboardInputArgs>() {
			@Override
			public void handle(KeyboardInputArgs e) throws Exception {
				// Other keys are ignored, so on keyboard the splash only leaves by exiting.
				if (backKeyPressed(e))
				{
					exitApp();
				}
			}
		});
		
		events.register(this, EventType.GamepadButton, new EventHandler<GamepadButtonArgs>() {
			
			@Override
			public void handle(GamepadButtonArgs e) throws Exception {
				// Any pressed gamepad button goes to the menu.
				if (e.pressed) {
					showMenu();
				}
			}
		});
		
	}
	
	@Override
	public void create() throws UnearthException {
		super.create();
		// Same track as the coming-soon screen, raised on the game-wide bus.
		Game.events().raise(EventType.PlayMusic, new PlayMusicArgs("theme/Unfinished Space.mp3"));
	}

	@Override
	public void render(float delta) throws UnearthException {
		
		super.render(delta);
		
	    Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	    Gdx.gl.glClearColor(0, 0, 0, 1);

		// For example, a 1280x720 window places the image at (128, -152).
		Vector2 pos = size().cpy().sub(splashSize).mul(.5f);
		
	    sb().begin();
		sb().draw(texture, 
				(int) pos.x, 
				(int) pos.y,
				(int) splashSize.x, 
				(int) splashSize.y,
				0, 1, 1, 0);
	    sb().end();
	}
}
