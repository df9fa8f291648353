/*
 * Shows the credits text scrolling up the screen while it fades in, then returns to the menu. The
 * constructor reads the text file and registers handlers so that any pointer press, key press or
 * gamepad button press goes straight to the menu. create builds the font that render and dispose
 * use, so create must run before the first render.
 */
package unearth.screens;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.TextBounds;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

import unearth.Game;
import unearth.Log;
import unearth.UnearthException;
import unearth.events.EventHandler;
import unearth.events.EventType;
import unearth.events.Events;
import unearth.events.args.ChangeScreenArgs;
import unearth.events.args.GamepadButtonArgs;
import unearth.events.args.KeyboardInputArgs;
import unearth.events.args.PointerArgs;

public class CreditsScreen extends Screen {
	/**
	 * Font size.
	 */
	private static final int FONT_SIZE = 50;

	/**
	 * Speed, in resolution pixels.
	 */
	private static final float SPEED = 40f;
	
	/**
	 * The font.
	 */
	private BitmapFont font;
	
	/**
	 * The Y pos to draw the text.
	 */
	private float y = 300;
	
	/**
	 * The color to draw the text in.
	 */
	private Color color = new Color(Color.WHITE);
	
	/**
	 * The credits text.
	 */
	private String credits;

	/**
	 * Constructor.
	 * @param game
	 * @param events
	 */
	public CreditsScreen(Game game, Events events) {
		super(game, events);
		
		// back
		events().register(this, EventType.Pointer, new EventHandler<PointerArgs>() {
			@Override
			public void handle(PointerArgs e) throws Exception {
				if (e.mode == PointerArgs.PointerMode.Press)
					showMenu();
			}
		});
		events().register(this, EventType.KeyboardInput, new EventHandler<KeyboardInputArgs>() {
			@Override
			public void handle(KeyboardInputArgs e) throws Exception {
				if (e.pressed)
					showMenu();
			}
		});
		events.register(this, EventType.GamepadButton, new EventHandler<GamepadButtonArgs>() {
			@Override
			public void handle(GamepadButtonArgs e) throws Exception {
				if (e.pressed)
					showMenu();
			}
		});
		
		// load the credits
		FileHandle file = Gdx.files.getFileHandle("data/text/credits.txt", Files.FileType.Internal);
		// The whole file is read once and drawn as multi-line text.
		credits = file.readString();
		
		// initially transparent
		color.a = 0f;
	}

	@Override
	public void create() throws UnearthException {
		super.create();
		
		// generate font
		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("data/fonts/visitor1.ttf"));
		font = generator.generateFont(FONT_SIZE);
		generator.dispose();
	}
	
	@Override
	public void render(float delta) throws UnearthException {
		super.render(delta);
		
		// clear frame
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		// The clear color set here applies to the next glClear call, so it takes effect from the
		// following frame.
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		
		// move text up
		y += (SPEED * delta);
		
		// set font color to reflect transparency
		if (color.a < 0.9f)
			color.a += delta / 4f;
		
		// draw
		sb().begin();
		// Alpha rises by delta/4 each frame until it reaches at least 0.9; starting from 0, that
		// takes about 3.6 seconds. Meanwhile the text climbs 40 pixels per second from y 300.
		font.setColor(color);
		// drawMultiLine takes y as the top of the text and returns its bounds, so y minus the
		// height is the text's bottom edge.
		TextBounds textBounds = font.drawMultiLine(sb(), credits, 30f, y);
		
		// if finished
		if (y - textBounds.height > size().y) {
			// This is reached once the bottom of the text has moved above the top of the screen.
			Log.d("credits finished");
			
			// change back to menu
			events().raise(EventType.ChangeScreen,
						   new ChangeScreenArgs(ScreenType.Menu));
		}
		sb().end();
	}

	@Override
	public void dispose() throws UnearthException {
		super.dispose();
		// The font is owned by this screen; it was generated in create.
		font.dispose();
	}
}
