/*
 * Draws one textured quad for a sprite through libGDX's fixed-function GL10 calls. update rebuilds
 * the mesh's four vertices from renderPoint, renderSize and tileSize, but only while the renderer
 * is visible. render draws only once an update has completed, translating by the sum of several
 * position offsets and zOrder. Both methods throw SpriteException when the mesh or texture is
 * missing. Visibility doubles as the enabled state through setEnabled.
 */
package unearth.sprites.modifiers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import unearth.Game;
import unearth.UnearthMath;
import unearth.sprites.utility.SpriteException;

public class TileRenderer extends SpriteModifier {
	
	/**
	 * setTileSize derives renderSize as tile size times this value, matching the defaults of 64
	 * and 128.
	 */
	private static final float RENDER_SCALE = 2f;
	/**
	 * Added to every draw position, shifting each quad down 32 units.
	 */
	public static final Vector3 HARD_RENDER_OFFSET = new Vector3(0, -32f, 0);
		
	/**
	 * Measured in render-size units rather than texels; update converts it with tu and tv.
	 */
	private Vector2 renderPoint;
	private Vector2 tileSize;
	private Vector2 renderSize;
	private Vector3 spriteRenderPos = new Vector3();
	private Vector3 spriteRenderPosOffset = new Vector3();
	private Vector3 renderPos;
	private boolean visible;
	private Mesh mesh;
	private Color color;
	private Texture texture;
	private int zOrder;
	/**
	 * Stays false until a visible update has filled the mesh, so render never draws empty
	 * vertices.
	 */
	private boolean updated;
	private String name;
	
	public TileRenderer() {
		renderPoint = new Vector2();
		tileSize = UnearthMath.newVector2(64f);
		renderPos = new Vector3();
		renderSize = UnearthMath.newVector2(128f);
		visible = false;
		mesh = createMesh();
		color = new Color(1f,1f,1f,1f);
	}
		
	public TileRenderer(String textureName) {
		this(textureName, 0, true);
	}
	public TileRenderer(String textureName, int zOrder, boolean visible) {
		this();
		this.zOrder = zOrder;
		this.visible = visible;
		setTexture(textureName);
	}
			
	/**
	 * Each vertex has 3 position floats and 2 texture-coordinate floats, 5 in all, matching the
	 * 20-float array in update.
	 */
	private Mesh createMesh() {
		return new Mesh(true, 4, 4, 
				new VertexAttribute(Usage.Position, 3, "a_position"),
				new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord"));
	}
	
	public void update(float delta) throws SpriteException {
				
		if (!visible)
			return;
		
		if (mesh == null)
			throw new SpriteException("mesh not set for tile renderer.");
		if (texture == null)
			throw new SpriteException("texture not set for tile renderer.");
				
		final Mesh m = mesh;
		final Vector2 rp = renderPoint;
		final Vector2 s = renderSize;
		// Example: tile 64, render size 128, texture width 256 give tu = 1/512. renderPoint.x =
		// 128 then maps to u from 0.25 to 0.5, which is the second 64-texel column.
		final float tu = tileSize.x / renderSize.x / texture.getWidth();
		final float tv = tileSize.y / renderSize.y / texture.getHeight();
			
		// Corners run top-left, top-right, bottom-right, bottom-left; the top edge samples the
		// smaller v, rp.y*tv.
		m.setVertices(new float[] {
				0, s.y, 0f, 		rp.x*tu, rp.y*tv,
				s.x, s.y, 0f, 		(rp.x+s.x)*tu, rp.y*tv,
				s.x, 0f, 	0f, 		(rp.x+s.x)*tu, (rp.y+s.y)*tv,
				0f, 0f, 	0f, 		rp.x*tu, (rp.y+s.y)*tv
		});
		m.setIndices(new short[] {0, 1, 2, 3});
		
		updated = true;
	}

	public void render() throws SpriteException {
		
		if (visible && updated) {
			Mesh m = mesh;
			Texture t = texture;
			
			if (m == null)
				throw new SpriteException("mesh cannot be null");
			
			if (t == null)
				throw new SpriteException("texture cannot be null");
							
			Gdx.gl.glEnable(GL10.GL_TEXTURE_2D);
			
			Color c = color;
			Gdx.gl10.glColor4f(c.r,c.g,c.b,c.a);
							
			t.bind();
			
			// A fresh vector on each call keeps the summed offsets from building up in renderPos.
			Vector3 p = new Vector3();
			p.add(renderPos);
			// Only the sprite position is rounded; the other offsets are added as they are.
			p.add(UnearthMath.round(spriteRenderPos));
			p.add(spriteRenderPosOffset);
			p.add(HARD_RENDER_OFFSET);
			p.add(0, 0, zOrder);
						
			// Push and pop keep the translation from affecting later draws.
			Gdx.gl10.glPushMatrix();
			Gdx.gl10.glTranslatef(p.x,p.y,p.z);
			
			// the four quad corners drawn as one triangle fan
			m.render(GL10.GL_TRIANGLE_FAN, 0, 4);
					
			Gdx.gl10.glPopMatrix();
			
			Gdx.gl.glDisable(GL10.GL_TEXTURE_2D);
		}
	}

	public Texture getTexture() {
		return texture;
	}

	public void setTexture(String textureName) {
		texture = Game.getInst().getTextures().get(textureName);
	}

	public void setTexture(Texture texture) {
		this.texture = texture;
	}

	public Mesh getMesh() {
		return mesh;
	}

	/**
	 * Returns the live vector, which TileAnimator changes directly.
	 */
	public Vector2 getRenderPoint() {
		return renderPoint;
	}

	public void setRenderPoint(Vector2 renderPoint) {
		this.renderPoint = renderPoint;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void show() {
		visible = true;
	}

	public void hide() {
		visible = false;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}
	
	public Vector3 getSpriteRenderPos() {
		return spriteRenderPos;
	}
	
	public void setSpriteRenderPos(Vector3 renderPos) {
		this.spriteRenderPos = renderPos;
	}
	
	public Vector3 getSpriteRenderPosOffset() {
		return spriteRenderPosOffset;
	}
	
	public void setSpriteRenderPosOffset(Vector3 renderPosOffset) {
		this.spriteRenderPosOffset = renderPosOffset;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getZOrder() {
		return zOrder;
	}

	public void setZOrder(int zOrder) {
		this.zOrder = zOrder;
	}

	public Vector2 getTileSize() {
		return tileSize;
	}

	public void setTileSize(Vector2 tileSize) {
		this.tileSize = tileSize;
		// setRenderSize alone leaves tileSize unchanged, which alters the texture scale computed
		// in update.
		setRenderSize(tileSize.cpy().mul(RENDER_SCALE));
	}

	public Vector2 getRenderSize() {
		return renderSize;
	}

	public void setRenderSize(Vector2 renderSize) {
		this.renderSize = renderSize;
	}

	public Vector3 getRenderPos() {
		return renderPos;
	}

	public void setRenderPos(Vector3 renderPos) {
		this.renderPos = renderPos;
	}
	
	@Override
	public void setEnabled(boolean enabled) throws SpriteException {
		super.setEnabled(enabled);
		// Disabling hides the renderer, which stops both the mesh rebuilds and the drawing.
		setVisible(enabled);
	}
		
}
