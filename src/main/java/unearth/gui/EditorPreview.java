/*
 * Shows a 128-pixel preview of the block selected in the editor near the top-right corner of the
 * screen, only while the game is in editor mode.
 */
package unearth.gui;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import unearth.Game;
import unearth.UnearthException;
import unearth.blocks.Block;
import unearth.graphics.BlockRenderer;
import unearth.input.EditorInput;

public class EditorPreview extends GuiElement {
	
	private SpriteBatch		spriteBatch;
	private Texture[]		textures;
	
	public EditorPreview(SpriteBatch spriteBatch) {
		this.spriteBatch = spriteBatch;
		// Page i is the texture named blocks followed by i + 1.
		textures = new Texture[BlockRenderer.TEX_PAGES];
		for(int i = 0; i< BlockRenderer.TEX_PAGES; ++i) {
			textures[i] = Game.getInst().getTextures().get("blocks"+(i+1));
		}
	}

	@Override
	public void create() throws UnearthException {}

	@Override
	public void update(float delta) throws UnearthException {}

	@Override
	public void render() throws UnearthException {
		if(!Game.getInst().isEditorMode()) return;
		
		Vector2 p = Game.getInst().getCamera().getSize().cpy();
		// Subtracting 138 from the camera size leaves a 10-pixel margin from the right and top
		// edges for the 128-pixel quad.
		p.sub(138, 138);
		
		// Assumes the input device is an EditorInput whenever editor mode is on.
		EditorInput editor = (EditorInput)Game.getInst().getInputDevice();
		
		Vector2 tp = Block.getTexCoords(editor.blockId, 64);
		// Block ids start at 1, so id TILES_PER_PAGE is still on page 0 and the next id starts
		// page 1.
		Texture texture = textures[(editor.blockId-1) / Block.TILES_PER_PAGE];

		int sheetSize = 512;
		// Pixel coordinates of a 64-pixel tile on a 512-pixel sheet become UVs one eighth wide;
		// the larger v is passed first so the quad's bottom edge samples the tile's bottom row.
		float u2 = tp.x / sheetSize;
		float v2 = tp.y / sheetSize;
		float u = u2 + 64f / sheetSize;
		float v = v2 + 64f / sheetSize;
		
		spriteBatch.draw(texture, p.x, p.y, 128, 128, u2, v, u, v2);
	}

	@Override
	public GuiElement hit(int x, int y) {
		return null;
	}
	
}
