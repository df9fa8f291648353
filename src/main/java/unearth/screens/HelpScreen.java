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

/**
 * Draws a single 1024×1024 splash texture centred on the screen. Keyboard back or any gamepad
 * press returns to the menu.
 */
public class HelpScreen extends Screen {
	/**
	 * Position on the texture of the splash picture.
	 */
	Vector2 splashPoint = new Vector2(0, 0);

	/**
	 * The size of the splash to show on the screen.
	 */
	Vector2 splashSize = new Vector2(1024, 1024);
	
	/**
	 * The texture to show.
	 */
	private Texture texture;
	
	/**
	 * Constructor.
	 *
	 * @param game
	 * @param events
	 */
	public HelpScreen(Game game, Events events) {
		super(game, events);
		// The texture comes from the shared texture store and is not disposed by this screen.
		this.texture = Game.getInst().getTextures().get("screens/help");
		
		// back
		events().register(this, EventType.KeyboardInput, new EventHandler<KeyboardInputArgs>() {
			@Override
			public void handle(KeyboardInputArgs e) throws Exception {
				if (backKeyPressed(e)) {
					showMenu();
				}
			}
		});
		events.register(this, EventType.GamepadButton, new EventHandler<GamepadButtonArgs>() {
			@Override
			public void handle(GamepadButtonArgs e) throws Exception {
				if (e.pressed)
					showMenu();
			}
		});
	}

	@Override
	public void render(float delta) throws UnearthException {
		super.render(delta);
		
		// clear frame
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		
		// centered position
		Vector2 pos = size().cpy().sub(splashSize).mul(0.5f);
		
		// draw splash, flipped vertically
		sb().begin();
		// The position is (size − splashSize) / 2, so 1280×720 gives (128, −152) and the splash is
		// cropped on screens shorter than 1024. The v coordinates run 1 to 0, which flips the
		// image vertically.
		sb().draw(
				texture,
				(int) pos.x, (int) pos.y,
				(int) splashSize.x, (int) splashSize.y,
				0f, 1f, 1f, 0f);
		sb().end();
	}
}
