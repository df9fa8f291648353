/*
 * Base for clickable GUI buttons. A pointer handler registered at construction tracks hover and
 * whether a press began over the button, raises ButtonPressed when that press is released over it,
 * and flips selection on toggle buttons. render turns that state into a tint and draws a texture
 * region at the subclass's getPos. When a center is set, screenResize places the button relative
 * to the camera size.
 */
package unearth.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL11;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import unearth.Game;
import unearth.UnearthException;
import unearth.events.EventHandler;
import unearth.events.EventType;
import unearth.events.args.ButtonPressedArgs;
import unearth.events.args.PointerArgs;

public abstract class Button extends GuiElement {
	
	private Vector2			center;
	private boolean			pointerActive;
	private boolean			selected;
	private boolean			wasPointerPressed;
	private Gui				gui;
	private Texture			texture;
	private boolean			toggle;
	private Vector2			size;
	private Color			colourModifier;
	
	public Button(Gui gui, Texture texture, boolean toggle) {
		this.gui = gui;
		this.texture = texture;
		this.toggle = toggle;
		this.size = new Vector2(64,64);
		this.colourModifier = new Color(1,1,1,1);
		
		// Change highlighted state on mouse move:
		gui.events().register(this, EventType.Pointer, new EventHandler<PointerArgs>() {
			
			@Override
			public void handle(PointerArgs e) throws Exception {
				if(Button.this.hit(e.x, e.y) != null) {
					
					// Read before wasPointerPressed is cleared below, so only a release that
					// follows a press over this button raises the event.
					if(wasPointerPressed && e.mode == PointerArgs.PointerMode.Release) {
						gui.events().raise(EventType.ButtonPressed, new ButtonPressedArgs(Button.this));
					}
					
					pointerActive = e.mode != PointerArgs.PointerMode.Release;
					if(e.mode == PointerArgs.PointerMode.Press) wasPointerPressed = true;
					// Flips on any release over the button, even if the press started elsewhere.
					if(toggle && e.mode == PointerArgs.PointerMode.Release) { 
						selected = !selected; 
					}
					
				} else {
					pointerActive = false;
				}
				// Any release ends the press, so a later press elsewhere can not click on release.
				if(e.mode == PointerArgs.PointerMode.Release) wasPointerPressed = false;
			}
		});

	}
	
	@Override
	public void render() throws UnearthException {
		if(!isVisible()) return;
		
		Vector2 texPos = getTexPos();
		Vector2 sbPos = getPosInv();
		Vector2 size = getSize();
		
		SpriteBatch sb = gui.getSpriteBatch();
		sb.setBlendFunction(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		
		// Hover beats selected, which beats the default tint.
		if(pointerActive) {
			sb.setColor(getActiveColor());
		} else if(selected) {
			sb.setColor(getSelectedColor());
		} else {
			sb.setColor(getDefaultColor());
		}
		
		if(texture != null) {
			sb.draw(texture, (int)sbPos.x, (int)sbPos.y, (int)texPos.x, (int)texPos.y, (int)size.x, (int)size.y);
		}
		
		// Resets the shared batch tint for later draws.
		sb.setColor(Color.WHITE);
	}
	
	/**
	 * mul changes only the new colour, not colourModifier; a modifier of (1, 0.5, 1, 1) gives
	 * (0.8, 0.4, 0.8, 1). The selected colour ignores the modifier.
	 */
	protected Color getDefaultColor() {
		return new Color(0.8f,0.8f,0.8f,1.0f).mul(colourModifier);
	}
	
	protected Color getSelectedColor() {
		return new Color(0.5f,0.9f,0.5f,1.0f);
	}
	
	protected Color getActiveColor() {
		return new Color(1.0f,1.0f,1.0f,1.0f).mul(colourModifier);
	}
	
	protected abstract Vector2 getPos();
	protected abstract Vector2 getTexPos();
	
	/**
	 * Get this element's position with the origin set to be in the top-left.
	 */
	protected Vector2 getPosInv() {
		return getPosInv(getPos(), gui.getSize().y, getSize().y);
	}
	
	@Override
	public GuiElement hit(int x, int y) {
		Vector2 size = getSize();
		Vector2 pos = getPos();
		// With pos.x 15 and width 192, integer x from 16 to 207 hits; y works the same way.
		return (x > pos.x && y > pos.y && x < pos.x+size.x+1 && y < pos.y+size.y+1) ? this : null;
	}
	
	public Gui gui() {
		return gui;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public Vector2 getSize() {
		return size;
	}
	
	/**
	 * Duplicate is set.
	 * @param s
	 */
	public void setSize(Vector2 s) {
		size = s.cpy();
	}
	
	public void setColourModifier(Color cm) {
		colourModifier = cm;
	}
	
	@Override
	public void screenResize(Vector2 size) {
		super.screenResize(size);
		if(center != null) {
			Vector2 offset = new Vector2();
			Vector2 cameraSize = Game.getInst().getCamera().getSize().cpy();
			
			// Camera 800 by 600, width 192 and center (0.5, 0.25) give (304, 150); y does not
			// subtract the height, and the camera size is used instead of the size argument.
			offset.x = (cameraSize.x - getSize().x) * center.x;
			offset.y = (cameraSize.y) * center.y;
			// Writes into the vector getPos returns, so subclasses must return their stored
			// position.
			getPos().set(offset);
		}
	}
	
	/**
	 * The button's position relative to the camera size, applied on resize.
	 */
	public Vector2 getCenter() {		
		return center;
	}
	
	public void setCenter(Vector2 center) {
		this.center = center;
	}
	
}
