/*
 * Shows a centred "Loading..." text and, only after that text has been drawn once, starts the game
 * or loads the next room, then asks for the game screen. The `rendered` flag set by `render` gates
 * `update`, so the loading text reaches the screen before the game work in `update` runs.
 */
package unearth.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;

import unearth.Game;
import unearth.UnearthException;
import unearth.events.EventType;
import unearth.events.Events;
import unearth.events.args.ChangeScreenArgs;

public class LoadScreen extends Screen {

	private BitmapFont font;
	/**
	 * Set by the first `render` call; until then `update` does nothing.
	 */
	private boolean rendered;
	/**
	 * True once a room has been provided, either by `start()` or by `loadNextRoom()`, so neither
	 * runs twice.
	 */
	private boolean levelLoaded;
	/**
	 * Keeps `start()` from being called again on later updates while `isStarted()` still reports
	 * false.
	 */
	private boolean starting;

	public LoadScreen(Game game, Events events) {
		super(game, events);
	}
	
	@Override
	public void create() throws UnearthException {
		super.create();
		font = new BitmapFont();
		font.setColor(Color.WHITE);
	}
	
	@Override
	public void update(float delta) throws UnearthException {
		super.update(delta);
		if (rendered) {
			
			// if not started then trigger start
			if (!game().isStarted() && !starting) {
				game().start();
				starting = true;
				levelLoaded = true;
			}
					
			// once started, load the room if needed and switch to the game screen
			if (game().isStarted()) {
				if (!levelLoaded) {
					game().loadNextRoom();
					levelLoaded = true;
				}
				
				// This is raised on every update while the game is started; the controller keeps
				// only the latest queued type.
				events().raise(EventType.ChangeScreen, new ChangeScreenArgs(ScreenType.Game));
			}
		}
	}
	
	@Override
	public void render(float delta) throws UnearthException {
		super.render(delta);
		
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        Gdx.gl.glClearColor(0, 0, 0, 1);

        sb().begin();
        BitmapFont.TextBounds bounds = font.getBounds("Loading...");
        Vector2 size = size();
		// Centres the text, e.g. a 800x480 screen and 100x20 bounds give x = 400 - 50 = 350 and y
		// = 240 - 10 = 230.
		int x = (int) ((size.x / 2) - (bounds.width / 2));
		int y  = (int) ((size.y / 2) - (bounds.height / 2));
		font.draw(sb(), "Loading...", x, y);
		sb().end();
		rendered = true;
	}
	
	@Override
	public void resize(Vector2 size) throws UnearthException {
		super.resize(size);
		game().resize(size);
	}

	@Override
	public void dispose() throws UnearthException {
		super.dispose();
		font.dispose();
	}
}
