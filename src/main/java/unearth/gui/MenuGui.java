/*
 * Main menu of three stacked text buttons that are re-centred on every resize.
 */
package unearth.gui;

import com.badlogic.gdx.graphics.GL11;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import unearth.UnearthException;
import unearth.events.Events;

public class MenuGui extends Gui {

	public TextButton					newGameButton;
	public TextButton					creditsButton;
	public TextButton					quitButton;
	
	public MenuGui(Events events, SpriteBatch spriteBatch) {
		super(events, spriteBatch, null);
		
		// These positions hold only until the first resize; the buttons get no center, so their
		// own screenResize leaves them alone.
		newGameButton = new TextButton(this, "", false, new Vector2(15, 110));
		addElement(newGameButton);
		
		creditsButton = new TextButton(this, "", false, new Vector2(15, 170));
		addElement(creditsButton);
		
		quitButton = new TextButton(this, "", false, new Vector2(15, 230));
		addElement(quitButton);
	}
	
	@Override
	public void render() throws UnearthException {
		if(!isVisible()) return;
		
		getSpriteBatch().setBlendFunction(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		super.render();
	}
	
	@Override
	public void resize(Vector2 size) {
		super.resize(size);
		updateButtonPositions();
	}
	
	private void updateButtonPositions() {
		Vector2 size = newGameButton.getSize();
		Vector2 screen = getSize();
		
		// Centres the 192 by 64 button: on an 800 by 600 screen x = 304 and y = 268, so the
		// buttons sit at y 208, 268 and 328, 60 apart, in top-left-origin coordinates.
		int x = (int)(screen.x / 2 - size.x / 2);
		int y = (int)(screen.y / 2 - size.y / 2);
		
		// Changes each TextButton's stored position vector in place through getPos.
		newGameButton.getPos().set(x, y - 60);
		creditsButton.getPos().set(x, y);
		quitButton.getPos().set(x, y + 60);
	}
	
}
