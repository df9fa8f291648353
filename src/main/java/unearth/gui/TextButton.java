/*
 * Text-only button: it passes no texture to Button, so Button's render draws no image and only the
 * hover, press and toggle handling apply, after which this class draws the label. Its position
 * vector is stored by reference, so code changing getPos moves it directly.
 */
package unearth.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import unearth.UnearthException;

public class TextButton extends Button {
	
	private String text;
	private Vector2 pos;
	private Vector2 texPos;
	private BitmapFont font;
	private SpriteBatch spriteBatch;

	public TextButton(Gui gui, String text, boolean toggle, Vector2 pos) {
		super(gui, null, toggle);
		this.text = text;
		this.pos = pos;
		texPos = new Vector2(64,0);
		font = new BitmapFont();
		font.setColor(new Color(1,1,1,1));
		spriteBatch = gui.getSpriteBatch();
		
		// Sets the hit area to 192 by 64, which MenuGui also uses for centring.
		setSize(new Vector2(192, 64));
	}

	@Override
	protected Vector2 getPos() {
		return pos;
	}

	@Override
	protected Vector2 getTexPos() {
		return texPos;
	}
	
	public final String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public void setTexPos(Vector2 texPos) {
		this.texPos = texPos;
	}
	
	@Override
	public void create() throws UnearthException {}

	@Override
	public void update(float delta) throws UnearthException {}
	
	@Override
	public void render() throws UnearthException {
		if(!isVisible()) return;
		
		super.render();
		
		// Flips pos.y to the batch's bottom-left origin and insets the label: at pos (304, 268) on
		// a 600-high GUI the text is drawn at (324, 307).
		font.draw(spriteBatch, text, pos.x + 20, gui().getSize().y - pos.y - 25);
	}

}
