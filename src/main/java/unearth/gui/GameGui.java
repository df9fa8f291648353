/*
 * In-game GUI that always holds a DebugText element, exposed as a public field. create first
 * creates the elements, then registers a pointer handler on the global Game event bus rather than
 * on this GUI's own bus.
 */
package unearth.gui;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import unearth.Game;
import unearth.UnearthException;
import unearth.events.EventHandler;
import unearth.events.EventType;
import unearth.events.Events;
import unearth.events.args.PointerArgs;

public class GameGui extends Gui {
	
	public DebugText debugText;

	public GameGui(Events events, SpriteBatch spriteBatch, Texture texture) {
		super(events, spriteBatch, texture);
		debugText = new DebugText(spriteBatch);
		addElement(debugText);		
	}
	
	@Override
	public void create() throws UnearthException {
		super.create();
		initEvents();
	}
	
	private void initEvents() {
		Game.events().register(this, EventType.Pointer, new EventHandler<PointerArgs>() {
			
			@Override
			public void handle(PointerArgs e) throws Exception {
				GuiElement element = findElement(e.x, e.y);
				
				// Considers only valid pointer events over an element, and only when this GUI
				// holds input focus or focus is not locked.
				if(element != null && e.valid) {
					if(Game.getInst().hasInputFocus(GameGui.this) || !Game.getInst().inputFocusLocked()) {
					}
				}
			}
			
		});
	}
}
