/*
 * Base type for the parts attached to a Sprite: it holds the owning sprite and an enabled flag
 * that starts true. Its update, render, naming, render-position and XML marshall/parse methods are
 * empty hooks that do nothing unless a subclass overrides them.
 */
package unearth.sprites.modifiers;

import com.badlogic.gdx.math.Vector3;

import org.w3c.dom.Element;

import unearth.sprites.Sprite;
import unearth.sprites.utility.SpriteException;

public class SpriteModifier {
	
	private Sprite sprite;
	private boolean enabled;

	public SpriteModifier() {
		enabled = true;
	}
	
	public Sprite getSprite() {
		return sprite;
	}

	public void setSprite(Sprite sprite) {
		this.sprite = sprite;
	}

	public void setName(String name) {
		
	}

	public void update(float delta) throws SpriteException {
		
	}

	public void render() throws SpriteException {
		
	}

	public void setSpriteRenderPos(Vector3 renderPos) {
	}
	
	public void setSpriteRenderPosOffset(Vector3 renderPosOffset) {
		
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * enable and disable both go through this method, so an override such as TileRenderer's, which
	 * also changes visibility, applies to them too.
	 */
	public void setEnabled(boolean enabled) throws SpriteException {
		this.enabled = enabled;
	}

	public void enable() throws SpriteException {
		setEnabled(true);
	}
	
	public void disable() throws SpriteException {
		setEnabled(false);
	}

	public void marshall(Element e) {
		
	}

	public void parse(Element e) {
		
	}

}
