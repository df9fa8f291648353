/*
 * Draws a backdrop of two textured squares, stacked vertically, centred on the camera view and
 * placed far back at z 9000. create builds one quad mesh and fetches both textures, and render
 * draws that quad twice, once per texture. The square's side comes from the camera width, and
 * resize refreshes it.
 */
package unearth.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.math.Vector2;

import unearth.Game;

public class Background {

    private Mesh mesh;
    private Texture texture1;
    private Texture texture2;

    public static final Color COLOR = Color.BLACK;

    public void create() {
        mesh = new Mesh(true, 4, 4,
                new VertexAttribute(Usage.Position, 3, "a_position"),
                new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord"));
        setVertices();
        mesh.setIndices(new short[] {0, 1, 2, 3});
        texture1 = Game.getInst().getTextures().get("temp/bg1");
        texture2 = Game.getInst().getTextures().get("temp/bg2");
    }

    private void setVertices() {
        // The mesh is null before create, so an early resize does nothing; create sets the
        // vertices itself.
        if (mesh != null) {
            Vector2 size = getSize();
            mesh.setVertices(new float [] {
                    0, size.y, 0, 0, 0,
                    size.x, size.y, 0, 1, 0,
                    size.x, 0, 0, 1, 1,
                    0, 0, 0, 0, 1 });
        }
    }

    private Vector2 getSize() {
        Vector2 cam = Game.getInst().getCamera().getSize();
        // The camera width is rounded up to a multiple of 512; for example, 800 gives
        // ceil(1.5625)*512 = 1024.
        int scaled = (int)(Math.ceil(cam.x / 512)) * 512;
        return new Vector2(scaled, scaled);
    }

    public void render() {
        Vector2 size = getSize();
        Vector2 cam = Game.getInst().getCamera().getSize();
        // The quad spans 0..size, so together the two copies cover cam.y/2-size to cam.y/2+size.
        int y = (int)((cam.y - size.y) * 0.5f);
        int x = (int)((cam.x - size.x) * 0.5f);

        Gdx.gl.glEnable(GL10.GL_TEXTURE_2D);
        Gdx.gl10.glPushMatrix();
        Gdx.gl10.glTranslatef(x, y + size.y / 2, 9000f);
        texture1.bind();
        mesh.render(GL10.GL_TRIANGLE_FAN, 0, 4);
        Gdx.gl10.glPopMatrix();

        Gdx.gl10.glPushMatrix();
        Gdx.gl10.glTranslatef(x, y - size.y / 2, 9000f);
        texture2.bind();
        mesh.render(GL10.GL_TRIANGLE_FAN, 0, 4);
        Gdx.gl10.glPopMatrix();
        Gdx.gl.glDisable(GL10.GL_TEXTURE_2D);
    }

    /**
     * The argument is unused; the size is read from the camera again.
     */
    public void resize(Vector2 size) {
        setVertices();
    }
}
