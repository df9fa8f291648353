/*
 * Owns the single active screen and switches it when `swap` is called. Screens ask for a change by
 * raising ChangeScreen on the shared bus; the handler only records the requested type, and `swap`
 * later disposes the old screen, builds the new one, creates it and applies the last known size.
 * `showError` replaces the active screen at once with an error screen.
 */
package unearth.screens;

import com.badlogic.gdx.math.Vector2;

import unearth.Game;
import unearth.Log;
import unearth.Settings;
import unearth.UnearthException;
import unearth.events.EventHandler;
import unearth.events.EventType;
import unearth.events.Events;
import unearth.events.args.ChangeScreenArgs;

public class ScreenController {

	private Screen active;
	/**
	 * `None` means no change is pending.
	 */
	private ScreenType typeQueued = ScreenType.None;
	private Vector2 size = new Vector2();
	/**
	 * One bus is passed to every screen, so their handlers and ChangeScreen requests all share it.
	 */
	private Events events = new Events("screens");
	private Game game;
	
	public ScreenController(Game game) throws UnearthException {
		
		this.game = game;

		if (Settings.inst().skipIntro) {
			typeQueued = ScreenType.Load;
		}
		else {
			typeQueued = ScreenType.Splash;
		}
		
		// Recording instead of switching here avoids disposing a screen while its own handler or
		// update is still running.
		events.register(this, EventType.ChangeScreen, new EventHandler<ChangeScreenArgs>() {
			@Override
			public void handle(ChangeScreenArgs e) throws Exception {
				typeQueued = e.type;		
			}
		});
	}
	
	public Events events() {
		return events;
	}
	
	public Screen active() {
		return active;
	}
	
	public void swap() throws UnearthException {
		if (typeQueued != ScreenType.None) {
			try {
				changeScreen(typeQueued);
			}
			finally {
				typeQueued = ScreenType.None;
			}
		}		
	}
	
	private void changeScreen(ScreenType type)  throws UnearthException {
		
		if (active != null) {
			Log.d("disposing old screen");

			// Disposal errors are logged and dropped so the new screen is still built.
			try {
				active.dispose();
			}
			catch (Exception ex) {
				Log.e("error while disposing", ex);
			}
		}
		
		Log.d("new screen type: " + type.toString());
		

		switch (type) {
			case Splash:
				active = new SplashScreen(game, events);
				break;
			case Menu:
				active = new MenuScreen(game, events);
				break;
			case Game:
				active = new GameScreen(game, events);
				break;
			case Load:
				active = new LoadScreen(game, events);
				break;
			case Credits:
				active = new CreditsScreen(game, events);
				break;
			case Soon:
				active = new SoonScreen(game, events);
				break;
			case Help:
				active = new HelpScreen(game, events);
				break;
			// Both `None` and `Error` reach this branch; error screens are built only through
			// `showError`.
			default:
				throw new UnearthException("unhandled screen type: " + type);
		}
		
		Log.d("creating new screen");
		active.create();
		
		// Skipped before the first `resize`, while the size is still zero.
		if (size.len() != 0) {
			active.resize(size);
		}

	}

	/**
	 * Failures at either step are only logged, so this never throws; the error screen is resized
	 * even if the size is still zero.
	 */
	public void showError(Exception exception) {
		try {
			if (active != null) {
				active.dispose();
			}
		}
		catch (Exception e) {
			Log.w("could not dispose screen: " + active, e);
		}
		
		try {
			active = new ErrorScreen(game, events, exception);
			active.create();
			active.resize(size);
		}
		catch (Exception e) {
			Log.w("failed to create error screen", e);
			Log.e("error: ",e);
		}
	}
	
	public void resize(Vector2 size) throws UnearthException {
		this.size.set(size);
		
		if (active != null) {
			active.resize(size);
		}
	}
	
	// compares the active screen's simple class name
	public boolean screenActive(String screenName)
	{   
		// Needs a screen to be active; for example, it returns true for "MenuScreen" while the
		// menu is shown.
		return active.getClass().getSimpleName().equals(screenName);
	}
	
}
