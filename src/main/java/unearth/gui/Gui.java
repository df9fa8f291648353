/*
 * Container that forwards create, update, render and resize to its elements in insertion order and
 * shares a sprite batch, event bus, texture and size with them. update and render are skipped
 * while the GUI is hidden; create and resize are not.
 */
package unearth.gui;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

import unearth.UnearthException;
import unearth.events.Events;

public abstract class Gui {
	
	private ArrayList<GuiElement> 	elements;
	private Vector2					size;
	private boolean					visible;
	private Events					events;
	private SpriteBatch				spriteBatch;
	private Texture					texture;
	
	public Gui(Events events, SpriteBatch spriteBatch, Texture texture) {
		this.elements = new ArrayList<GuiElement>();
		// Starts at zero, so elements added before the first resize receive a zero size.
		this.size = new Vector2();
		this.visible = true;
		this.events = events;
		this.spriteBatch = spriteBatch;
		this.texture = texture;
	}
	
	public Events events() {
		return events;
	}
	
	public void create() throws UnearthException {
		for(GuiElement e : elements) e.create();
	}
	
	public void update(float delta) throws UnearthException {
		if(!visible) return;
		
		for(GuiElement e : elements) e.update(delta);
	}
	
	public void render() throws UnearthException {
		if(!visible) return;
		
		for(GuiElement e : elements) e.render();
	}
	
	public void resize(Vector2 size) {
		// Copies into the existing vector, so references taken from getSize stay current; elements
		// get the caller's vector.
		this.size.set(size);
		
		for(GuiElement e : elements) {
			e.screenResize(size);
		}
	}
	
	/**
	 * Returns the first element in insertion order whose hit test succeeds, or null; elements
	 * whose hit always returns null are never found.
	 */
	public GuiElement findElement(int x, int y) {
		GuiElement hit;
		for(GuiElement e : elements) {
			hit = e.hit(x, y);
			if(hit != null) return hit;
		}
		
		return null;
	}
	
	public SpriteBatch getSpriteBatch() {
		return spriteBatch;
	}
	
	public Texture getTexture() {
		return texture;
	}
	
	public Vector2 getSize() {
		return size;
	}
	
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public void addElement(GuiElement e) {
		elements.add(e);
		// Lets a new element lay itself out at once using the current size.
		if(size != null) e.screenResize(size);
	}
	
	public void removeElement(GuiElement e) {
		elements.remove(e);
	}
	
	public ArrayList<GuiElement> getElements() {
		return elements;
	}
	
}
