/*
 * Base for GUI parts: subclasses implement the lifecycle and hit test, while visibility defaults
 * to shown and the resize hook does nothing.
 */
package unearth.gui;

import com.badlogic.gdx.math.Vector2;

import unearth.UnearthException;

public abstract class GuiElement {
	
	private boolean visible;
	
	public GuiElement() {
		visible = true;
	}
	
	public abstract void create() throws UnearthException;
	public abstract void update(float delta) throws UnearthException;
	public abstract void render() throws UnearthException;
	public abstract GuiElement hit(int x, int y);
	
	/**
	 * Converts a top-left-origin position to bottom-left: screen 600, element 64 tall and pos.y
	 * 110 give y = 600 - 64 - 110 = 426; x is unchanged.
	 */
	protected Vector2 getPosInv(Vector2 pos, float screenHeight, float elementHeight) {
		Vector2 invPos = new Vector2(0, screenHeight - elementHeight);
		
		invPos.x = pos.x;
		invPos.y -= pos.y;
		
		return invPos;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public void screenResize(Vector2 size) {}
	
}
