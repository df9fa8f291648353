/*
 * Draws one line segment as a two-vertex mesh in render space. create must run before render,
 * because the mesh is built there. setCoords converts both end points with UnearthMath.toRenderPos
 * and flags the vertices as changed. The next render then uploads the vertices once and draws the
 * segment.
 */
package unearth.sprites.local;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;

import unearth.UnearthMath;
import unearth.sprites.utility.SpriteException;

/**
 * Draws a line between two points.
 */
public class Line extends LocalSprite {
	private Mesh mesh;
	private Vector3 startRenderPos, endRenderPos;
	private float color;
	private boolean coordsChanged;

	public Line() {
		// Creates the sprite without debug lines.
		super(false);
	}

	@Override
	public void create() throws SpriteException {
		super.create();
		
		// Create dynamic mesh.
		mesh = new Mesh(true, 2, 2,
				new VertexAttribute(VertexAttributes.Usage.Position, 3, ShaderProgram.POSITION_ATTRIBUTE),
	 			new VertexAttribute(VertexAttributes.Usage.ColorPacked, 4, ShaderProgram.COLOR_ATTRIBUTE));
		// One segment, from vertex 0 to vertex 1.
		mesh.setIndices(new short [] {0,1});
	}

	@Override
	public void render() throws SpriteException {
		if (this.isVisible()) {
			// Vertices are re-uploaded only after setCoords changes them.
			if (coordsChanged) {
				// Four floats per vertex, x, y, z and the packed color, matching the three-float
				// Position and the ColorPacked attributes declared in create.
				mesh.setVertices(new float[] {
					startRenderPos.x, startRenderPos.y, startRenderPos.z, color,
					endRenderPos.x, endRenderPos.y, endRenderPos.z, color,
				});
				coordsChanged = false;
			}
			Gdx.gl10.glPushMatrix();
			// With only two vertices, the line loop draws the single segment.
			mesh.render(GL10.GL_LINE_LOOP, 0, 2);
			Gdx.gl10.glPopMatrix();
		}
	}

	public void setCoords(Vector3 start, Vector3 end, float color) {
		// The sprite's world position follows the start point only; the end point affects only
		// drawing.
		setWorldPos(start);
		this.startRenderPos = UnearthMath.toRenderPos(start);
		this.endRenderPos = UnearthMath.toRenderPos(end);
		this.color = color;
		this.coordsChanged = true;
	}

	@Override
	public boolean isCollidable() {
		// A line never takes part in collisions.
		return false;
	}
}
