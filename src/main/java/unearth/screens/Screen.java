/*
 * Base for every screen. It holds the game, the shared event bus, a sprite batch and the current
 * window size. `create` must run before `resize` or `dispose`, because both use the batch that
 * `create` makes. `dispose` drops every event handler this screen registered.
 */
package unearth.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import unearth.Game;
import unearth.UnearthException;
import unearth.events.EventType;
import unearth.events.Events;
import unearth.events.args.ChangeScreenArgs;
import unearth.events.args.KeyboardInputArgs;

public abstract class Screen {

	private SpriteBatch sb;
	/**
	 * Stays (0, 0) until the first `resize`.
	 */
	private Vector2 size = new Vector2();
	
	private Game game;
	private Events events;

	public Screen(Game game, Events events) {
		this.game = game;
		this.events = events;
	}
	
	protected Game game() {
		return game;
	}
	
	public Events events() {
		return events;
	}
	
	public Vector2 size() {
		return size;
	}
	
	protected SpriteBatch sb() {
		return sb;
	}
	
	public void create() throws UnearthException {
		sb = new SpriteBatch();
	}
	
	public void update(float delta) throws UnearthException { }
	
	public void render(float delta) throws UnearthException {	
	}

	public void pause() {
		
	}
	
	public void resume() {
		
	}
	
	public void resize(Vector2 size) throws UnearthException {
		
		this.size.set(size);
		
		// Maps drawing units one-to-one onto pixels, with the origin at the bottom-left.
		sb.getProjectionMatrix().setToOrtho2D(0, 0, size.x, size.y);
	}
	
	public void showMenu() {
		events.raise(EventType.ChangeScreen, new ChangeScreenArgs(ScreenType.Menu));
	}
	
	protected void exitApp() {
		Gdx.app.exit();
	}
	
	public boolean backKeyPressed(KeyboardInputArgs e) {
		// Back, Escape and Q each count, only on the press event.
		return (e.pressed && (e.keycode == Input.Keys.BACK || e.keycode == Input.Keys.ESCAPE || e.keycode == Input.Keys.Q));
	}
	
	public void dispose() throws UnearthException {		
		// Unregistering first stops handlers from firing into a screen whose batch is gone.
		events.unregister(this);
		sb.dispose();
	}

}
