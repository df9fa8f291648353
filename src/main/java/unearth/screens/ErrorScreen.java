/*
 * Shows an exception to the player: the chain of causes in red, then the full stack trace. The
 * constructor logs the exception and turns the trace and the cause chain into strings once. It
 * registers handlers: a pointer press, the back key or gamepad A return to the menu, Delete erases
 * the saved game and asks for the load screen, and gamepad Start exits. render draws the text from
 * the top down, and after its first failure it draws nothing again.
 */
package unearth.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.TextBounds;

import java.io.PrintWriter;
import java.io.StringWriter;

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
import unearth.input.InputAction;

public class ErrorScreen extends Screen {
	/**
	 * Bitmap font for rendering text.
	 */
	private BitmapFont font;
	
	/**
	 * Whether rendering failed ;-(
	 */
	private boolean renderFail;

	/**
	 * Various errors.
	 */
	private String errors = "";
	
	/**
	 * Stack trace.
	 */
	private String trace = "";
	
	/**
	 * Constructor.
	 * @param game
	 * @param events
	 * @param exception 
	 */
	public ErrorScreen(Game game, Events events, Exception exception) {
		super(game, events);
		
		// log stack trace
		Log.e("exception", exception);
		
		// set trace
		StringWriter sw = new StringWriter();
		// The writer flushes itself on each println, and the stack trace collects in sw.
		PrintWriter pw = new PrintWriter(sw, true);
		exception.printStackTrace(pw);
		pw.flush();
		sw.flush();
		
		// set errors
		Throwable cause = exception;
		// Follows getCause from the exception itself, adding one "Error: Class: message" line per
		// throwable, with a newline between lines and none after the last one.
		while (cause != null) {
			// add cause
			errors += String.format("Error: %s: %s", cause.getClass().getSimpleName(), cause.getMessage());
			
			cause = cause.getCause();
			if (cause != null) {
				// new line
				errors += "\n";
			}
		}
		
		// set stack trace
		trace = sw.toString();
		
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
				// Delete erases the saved game before the load screen is requested, so the reload
				// starts without that save.
				if (backKeyPressed(e)) {
					showMenu();
				} else if (e.pressed && e.keycode == KeyboardInputArgs.KEY_DELETE) {
					// erase saved game
					Game.getInst().eraseSavedGame();
					
					// reload
					events().raise(EventType.ChangeScreen, new ChangeScreenArgs(ScreenType.Load));
				}
			}
		});
		events.register(this, EventType.GamepadButton, new EventHandler<GamepadButtonArgs>() {
			@Override
			public void handle(GamepadButtonArgs e) throws Exception {
				if (e.pressed) {
					if (e.inputAction == InputAction.ButtonA)
						showMenu();
					else if (e.inputAction == InputAction.Start)
						exitApp();
				}
			}
		});
	}
	
	@Override
	public void create() throws UnearthException {
		super.create();
		font = new BitmapFont();
	}
	
	@Override
	public void render(float delta) throws UnearthException {
		// Once a frame has thrown, renderFail stays true and later frames do nothing, not even
		// super.render, so a broken screen logs one warning instead of one per frame.
		if (!renderFail) {
			super.render(delta);
			
			try {
				// clear frame
				Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
				Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
				
				sb().begin();
				
				// The layout starts 30 pixels below the top edge and moves down after each block.
				// The title and message use fixed steps, and the error block steps by its measured
				// height plus 10, so a long cause chain pushes the trace further down.
				int y = (int) (size().y - 30);
				
				font.setColor(Color.RED);
				font.setScale(1.2f);
				font.drawMultiLine(sb(), "Error! :-(\n\n", 30, y);
				// The scale is reset so that only the title is drawn enlarged.
				font.setScale(1f);
				
				y -= 30;
				
				font.setColor(Color.WHITE);
				font.drawMultiLine(sb(), "Damn! Bloody programmers screwed up again...\n" +
						 				 "Could you let them know? Here's the error. Cheers!\n\n", 30, y);
				
				y -= 50;
				
				// render class + message
				font.setColor(Color.RED);
				TextBounds errorBounds = font.drawMultiLine(sb(), errors + "\n\n", 30, y);
				y -= (errorBounds.height + 10);
				
				// render stack trace
				font.setColor(new Color(0.3f, 0.3f, 1f, 1f));
				font.drawMultiLine(sb(), "Trace (you can ignore this stuff):\n" + trace, 30, y);
				
				sb().end();
			} catch (Exception e) {
				renderFail = true;
				Log.w("failed to render error screen", e);
			}
		}
	}
}
