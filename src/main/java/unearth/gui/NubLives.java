/*
 * HUD element that draws one 80-pixel cell of the nubStand texture at a fixed point with the
 * remaining lives to its right, or a dash when lives are off in the settings. create loads the
 * texture, UVs and font, so it must precede render.
 */
package unearth.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL11;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import unearth.Game;
import unearth.Settings;
import unearth.UnearthException;

public class NubLives extends GuiElement {

	private static final int TEXTURE_COLUMN = 2;
	private static final int TEXTURE_ROW = 0;
	/**
	 * One UV step for both axes, reading the texture as an 8 by 8 grid.
	 */
	private static final float UV_OFFSET = 0.125f;
	private static final Vector2 SCREEN_OFFSET = new Vector2(110.0f, 50.0f);
	private static final Vector2 RENDER_SIZE = new Vector2(80, 80);
	
	private Texture		nub;
	private Vector2		uv1;
	private Vector2		uv2;
	private BitmapFont	font;
	
	public NubLives() {
		uv1 = new Vector2();
		uv2 = new Vector2();
	}
	
	@Override
	public void create() throws UnearthException {
		nub = Game.getInst().getTextures().get("nubStand");
		
		// Column 2, row 0 gives uv1 = (0.25, 0.125) and uv2 = (0.375, 0), the larger v first so
		// the cell appears upright.
		uv1.x = TEXTURE_COLUMN * UV_OFFSET;
		uv1.y = TEXTURE_ROW * UV_OFFSET + UV_OFFSET;
		uv2.x = TEXTURE_COLUMN * UV_OFFSET + UV_OFFSET;
		uv2.y = TEXTURE_ROW * UV_OFFSET;
		
		font = new BitmapFont();
		font.setColor(Color.WHITE);
	}

	@Override
	public void update(float delta) throws UnearthException {}

	@Override
	public void render() throws UnearthException {
		Vector2 sbPos = new Vector2(SCREEN_OFFSET.x, SCREEN_OFFSET.y);
		SpriteBatch sb = Game.getInst().getGui().getSpriteBatch();
		sb.setBlendFunction(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		
		if(nub != null) {
			sb.draw(nub, sbPos.x, sbPos.y, RENDER_SIZE.x, RENDER_SIZE.y, uv1.x, uv1.y, uv2.x, uv2.y);
		}
		
		sb.setColor(Color.WHITE);
		
		String str = Integer.toString(Game.getInst().getNubLives());
		if(!Settings.inst().enableLives)
			str = "-";
		
		// Places the text at the icon's right edge, halfway up: x = 110 + 80 = 190, y = 50 + 40 =
		// 90.
		font.drawMultiLine(sb, str, sbPos.x + RENDER_SIZE.x, sbPos.y + RENDER_SIZE.y / 2.0f);
	}

	@Override
	public GuiElement hit(int x, int y) {
		return null;
	}

}
