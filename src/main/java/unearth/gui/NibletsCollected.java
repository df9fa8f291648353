/*
 * HUD counter that draws one cell of the nibletFree texture at a fixed spot near the bottom-left
 * of the screen, with the collected and total niblet counts beside it. create must run before
 * render, since it loads the texture, computes the UVs and builds the font.
 */
package unearth.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL11;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import unearth.Game;
import unearth.UnearthException;

public class NibletsCollected extends GuiElement {

	private static final int TEXTURE_COLUMN = 2;
	private static final int TEXTURE_ROW = 0;
	/**
	 * The sheet is read as a grid of 8 columns and 4 rows, each cell 0.125 wide and 0.25 tall.
	 */
	private static final float UV_OFFSET_X = 0.125f;
	private static final float UV_OFFSET_Y = 0.25f;
	private static final Vector2 SCREEN_OFFSET = new Vector2(195.0f, -1.0f);
	private static final Vector2 RENDER_SIZE = new Vector2(128, 256);
	private static final Vector2 FONT_OFFSET = new Vector2(100, 91);
	
	private Texture		niblet;
	private Vector2		uv1;
	private Vector2		uv2;
	private BitmapFont	font;

	public NibletsCollected() {
		uv1 = new Vector2();
		uv2 = new Vector2();
	}
	
	@Override
	public void create() throws UnearthException {
		niblet = Game.getInst().getTextures().get("nibletFree");
		
		// For column 2, row 0: uv1 = (0.25, 0.25) and uv2 = (0.375, 0); uv1 holds the bottom v so
		// the cell is drawn upright in the y-up batch.
		uv1.x = TEXTURE_COLUMN * UV_OFFSET_X;
		uv1.y = TEXTURE_ROW * UV_OFFSET_Y + UV_OFFSET_Y;
		uv2.x = TEXTURE_COLUMN * UV_OFFSET_X + UV_OFFSET_X;
		uv2.y = TEXTURE_ROW * UV_OFFSET_Y;
		
		font = new BitmapFont();
		font.setColor(Color.WHITE);		
	}

	@Override
	public void update(float delta) throws UnearthException {}

	@Override
	public void render() throws UnearthException {
		Vector2 sbPos = new Vector2(SCREEN_OFFSET.x, SCREEN_OFFSET.y);
		// Draws with the main game GUI's batch rather than one passed in.
		SpriteBatch sb = Game.getInst().getGui().getSpriteBatch();
		sb.setBlendFunction(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		
		if(niblet != null) {
			sb.draw(niblet, sbPos.x, sbPos.y, RENDER_SIZE.x, RENDER_SIZE.y, uv1.x, uv1.y, uv2.x, uv2.y);
		}
		
		sb.setColor(Color.WHITE);
		String str = Game.getInst().getNibletCollected() + " / " + Game.getInst().getNibletTotal();
		// The text starts at (295, 90), 100 pixels right of the icon's left edge.
		font.drawMultiLine(sb, str, sbPos.x + FONT_OFFSET.x, sbPos.y + FONT_OFFSET.y);
	}

	@Override
	public GuiElement hit(int x, int y) {
		return null;
	}

}
