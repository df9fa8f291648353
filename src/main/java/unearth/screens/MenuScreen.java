/*
 * Main menu that draws a 1024x1024 background centred in the window and a small marker sprite
 * beside the selected entry. Keyboard and gamepad handlers move `buttonIndex` through entries 0 to
 * 4 with wrap-around and run the chosen action on Enter or button A. Entry 1 is skipped while no
 * save file exists. Both the background image and the marker row positions are fixed when the menu
 * is constructed.
 */
package unearth.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

import unearth.Game;
import unearth.UnearthException;
import unearth.events.EventHandler;
import unearth.events.EventType;
import unearth.events.Events;
import unearth.events.args.ChangeScreenArgs;
import unearth.events.args.GamepadButtonArgs;
import unearth.events.args.KeyboardInputArgs;
import unearth.input.InputAction;
import unearth.state.StateReader;

public class MenuScreen extends Screen {

	/**
	 * Highest entry index, so there are five entries, 0 to 4.
	 */
	private static final int BUTTON_INDEX_MAX = 4;
	private static final int BUTTON_HEIGHT = 52;
	
		/**
		 * Offset of the first marker position inside the background image, with y measured down
		 * from the image's top edge.
		 */
		private static final int NIBLET_X = 215;
		private static final int NIBLET_Y = 505;
		
		final Vector2 splashPoint = new Vector2(0, 0);
		final Vector2 splashSize = new Vector2(1024, 1024);

		private final Texture backgroundTexture;
		private final Texture nibletTexture;

		private final Vector2 nibletTilePos = new Vector2(150, 70);
		private final Vector2 nibletTileSize = new Vector2(18, 26);
		/**
		 * The marker is drawn at twice its 18x26 source tile, i.e. 36x52.
		 */
		private final Vector2 nibletRenderSize = nibletTileSize.cpy().mul(2);
		
		private int buttonIndex = 0;
						
		private ArrayList<Vector2> buttonPosList = new ArrayList<Vector2>();
		
		/**
		 * A new reader is built on each call, so the check reflects the save state at the moment
		 * of navigation.
		 */
		private boolean hasSaveFile() 
		{
			StateReader reader = new StateReader();
			return reader.hasSaveFile();
		}
		
		protected void menuSelect() throws UnearthException {
			
			// Index 0 opens the load screen, 1 erases the save and then loads, 2 shows help, 3
			// shows credits, 4 exits the app.
			switch (buttonIndex)
			{
				case 0:  
					loadGame();
					break;
				case 1:  
					newGame();
					break;
				case 2:  
					showHelp();
					break;
				case 3:  
					showCredits();
					break;
				case 4:
					exitApp();
					break;
			}				
		}
		
		private void showHelp()
		{
			events().raise(EventType.ChangeScreen, new ChangeScreenArgs(ScreenType.Help));
		}

		private void newGame() throws UnearthException
		{	
			Game.getInst().eraseSavedGame();
			loadGame();
		}

		private void showCredits()
		{
			events().raise(EventType.ChangeScreen, new ChangeScreenArgs(ScreenType.Credits));
		}
		
		protected void menuDown() {
			// Wraps from the last entry to 0; going down from 0 with no save file gives 1, which
			// is bumped to 2.
			if (buttonIndex == BUTTON_INDEX_MAX)
				buttonIndex = 0;
			else {
				buttonIndex++;
				// skip the second entry when there is no save file
				if (buttonIndex == 1 && !hasSaveFile()) {
					buttonIndex = 2;
				}
			}
		}
		
		protected void menuUp() {
			// Wraps from 0 to 4; going up from 2 with no save file gives 1, which drops to 0.
			if (buttonIndex == 0)
				buttonIndex = BUTTON_INDEX_MAX;
			else {
				buttonIndex--;
				if (buttonIndex == 1 && !hasSaveFile()) {
					buttonIndex = 0;
				}
			}
		}
		
		private void loadGame() {
			events().raise(EventType.ChangeScreen, new ChangeScreenArgs(ScreenType.Load));
		}
		
		public MenuScreen(Game game, Events events) {
			super(game, events);

			//create the button positions
			for (int i = 0; i <= BUTTON_INDEX_MAX; i++) {
				// Rows are 52 apart, e.g. i = 2 gives y = 505 + 104 = 609.
				buttonPosList.add(new Vector2(NIBLET_X, NIBLET_Y + (i * (BUTTON_HEIGHT))));
			}

			// The background image is chosen once, so it does not change if a save appears or
			// disappears while this menu is shown.
			if (!hasSaveFile())
			{
				backgroundTexture = Game.getInst().getTextures().get("screens/menu1");
			} else {
				backgroundTexture = Game.getInst().getTextures().get("screens/menu2");
			}

			nibletTexture = Game.getInst().getTextures().get("nibletFree");
					
			events().register(this, EventType.KeyboardInput, new EventHandler<KeyboardInputArgs>() {
				@Override
				public void handle(KeyboardInputArgs e) throws Exception {
					
					// back button pressed
					if (backKeyPressed(e))
					{
						exitApp();
					}
					
					// handle if press is needed
					if (e.pressed) {
						
						// dpad down
						if (e.keycode == Input.Keys.DOWN) {
							menuDown();
						} else if (e.keycode == Input.Keys.UP) {
							menuUp();
						}
						
						// activate selected menu action
						if (e.keycode == Input.Keys.ENTER)
						{					
							menuSelect();
						}
					}
				}
			});
			
			// Mirrors the keyboard handler: Down and Up navigate and button A selects; there is no
			// gamepad exit.
			events.register(this, EventType.GamepadButton, new EventHandler<GamepadButtonArgs>() {
				@Override
				public void handle(GamepadButtonArgs e) throws Exception {					
					if (e.pressed) {
						
						// dpad down
						if (e.inputAction == InputAction.Down) {
							menuDown();
						} else if (e.inputAction == InputAction.Up) {
							menuUp();
						}
						
						// activate selected menu action
						if (e.inputAction == InputAction.ButtonA)
						{					
							menuSelect();
						}
					}
				}
			});
			
		}

		@Override
		public void create() throws UnearthException {
			super.create();
		}
		
		@Override
		public void render(float delta) throws UnearthException {
			
			super.render(delta);
			
		    Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		    Gdx.gl.glClearColor(0, 0, 0, 1);

			// Centres the image, e.g. a 1280x720 window gives (1280-1024)/2 = 128 and (720-1024)/2
			// = -152.
			Vector2 startPos = size().cpy().sub(splashSize).mul(.5f);
			
		    sb().begin();
		    drawBackground(startPos);
		    drawNiblet(startPos);
		    sb().end();
		    
		}
		
		private void drawBackground(Vector2 startPos) {
			// The v coordinates 1 and 0 flip the texture vertically when it is drawn.
			sb().draw(backgroundTexture, 
					(int) startPos.x, 
					(int) startPos.y,
					(int) splashSize.x, 
					(int) splashSize.y,
					0, 1, 1, 0);	
		}
		
		private void drawNiblet(Vector2 startPos) {

			// `topLeft.y` is the image's top edge, because the ortho projection puts y = 0 at the
			// bottom.
			Vector2 topLeft = startPos.cpy().add(splashSize);
			
			final Vector2 ts = nibletTileSize;
			final Vector2 rs = nibletRenderSize;
			final Vector2 tp = nibletTilePos;
			final Vector2 pos = buttonPosList.get(buttonIndex);
			
			int h = nibletTexture.getHeight();
			int w = nibletTexture.getWidth();

			float x = (int) (startPos.x + pos.x);
			// With startPos (128, -152) and entry 0 this gives x = 343 and y = 872 - 505 = 367.
			float y = (int) (topLeft.y - pos.y);

			// texture coordinates are mirrored horizontally and vertically
			float u = (tp.x + ts.x) / w;
			float v = (tp.y + ts.y) / h;
			float u2 = (tp.x) / w;
			float v2 = (tp.y) / h;
			
			sb().draw(nibletTexture, 
					x, 
					y, 
					rs.x, 
					rs.y,
					u, v, u2, v2);		
		}
}
