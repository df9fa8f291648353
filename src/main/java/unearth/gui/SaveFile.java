/*
 * Plays a one-shot animation from the saveFile sheet near the bottom-right corner when show is
 * called, then hides itself. create must run first, since it builds the texture and animator that
 * show, update and render use.
 */
package unearth.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL11;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import unearth.Game;
import unearth.UnearthException;
import unearth.sprites.modifiers.TileAnimator;
import unearth.sprites.utility.SpriteException;

public class SaveFile extends GuiElement {
	
	private static final int ROWS = 8;
	private static final float UV_OFFSET = 0.125f;
	private static final Vector2 RENDER_SIZE = new Vector2(128,128);
	private static final Vector2 RENDER_OFFSET = new Vector2(-165, -25);	
	
	private TileAnimator 	animator;
	private Texture			texture;
	/**
	 * Separate from the inherited visibility: update and render read only this flag, which show
	 * sets and update clears when the animation ends.
	 */
	private boolean			visible;
	
	@Override
	public void create() throws UnearthException {
		texture = Game.getInst().getTextures().get("saveFile");
		animator = new TileAnimator("saveFile", 10, 10, false, true);
		animator.show();
	}
	
	@Override
	public void update(float delta) throws UnearthException {
		if(visible) {
			animator.update(delta);
			if(animator.hasEnded()) {
				visible = false;
			}
		}
	}
	
	@Override
	public void render() throws UnearthException {
		if(!visible || texture == null) return;
		
		int frame = animator.getFrame();	
		
		// Frames run down a column of 8 before moving right; frame 11 is column 1, row 3, giving
		// uv1 = (0.125, 0.5) and uv2 = (0.25, 0.375).
		int column = frame/ROWS;
		int row = frame%ROWS;
		
		Vector2 uv1 = new Vector2(column, row + 1).mul(UV_OFFSET);
		Vector2 uv2 = uv1.cpy().add(UV_OFFSET, -UV_OFFSET);
		
		Vector2 screenSize = Game.getInst().getGui().getSize();
		
		// Anchored to the right edge: on an 800-wide screen the quad's left edge is at 635,
		// starting 25 pixels below the bottom of the screen.
		Vector2 sbPos = new Vector2(screenSize.x + RENDER_OFFSET.x, RENDER_OFFSET.y);
		SpriteBatch sb = Game.getInst().getGui().getSpriteBatch();
		sb.setBlendFunction(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		
		sb.draw(texture, sbPos.x, sbPos.y, RENDER_SIZE.x, RENDER_SIZE.y, uv1.x, uv1.y, uv2.x, uv2.y);
		
		sb.setColor(Color.WHITE);
	}
	
	@Override
	public GuiElement hit(int x, int y) {
		return null;
	}
	
	/**
	 * Starts the animator and makes the element draw until update sees the animation end.
	 */
	public void show() throws SpriteException {
		animator.start();
		visible = true;
	}

}
