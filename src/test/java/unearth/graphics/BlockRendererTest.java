/*
 * Fills a fresh room's grid with blocks, builds a BlockRenderer on the game camera and checks what
 * it hands to the last mesh constructed: the vertex floats and the number of indices drawn. The
 * mesh is taken from the fixture's record of constructed meshes, so the renderer must be built
 * just before that list is read.
 */
package unearth.graphics;

import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

import unearth.Game;
import unearth.GameFixture;
import unearth.rooms.Room;

public class BlockRendererTest {

    private GameFixture fixture;
    private Room room;

    @Before
    public void setUp() throws Exception {
        fixture = GameFixture.created();
        room = new Room(Game.events(), "level01-room01");
        Game.getInst().setRoom(room);
    }

    @After
    public void tearDown() throws Exception {
        fixture.close();
    }

    @Test
    public void rendersSixIndicesForEachBlockTheScanWrote() throws Exception {
        room.getState().setGridBlocks(1, 0, 9, 0, 1, 0, 9);
        BlockRenderer renderer = new BlockRenderer(false, Game.getInst().getCamera(), 1);
        List<Mesh> meshes = fixture.meshes.constructed();
        // The renderer's mesh is the newest one in the record.
        Mesh mesh = meshes.get(meshes.size() - 1);
        renderer.setEnabled(true);

        renderer.render();

        ArgumentCaptor<float[]> vertices = ArgumentCaptor.forClass(float[].class);
        verify(mesh).setVertices(vertices.capture());
        // each block is a quad of 4 vertices x 6 floats; its packed colour (float 3) is never 0
        float[] v = vertices.getValue();
        int blocks = 0;
        // Counts quads from the start of the array until one has a colour float of 0 or the array
        // ends.
        while (blocks * 24 < v.length && v[blocks * 24 + 3] != 0f) {
            blocks++;
        }
        // With very few blocks, either stride could pass. At five or more, the count only works
        // out if each block takes 24 floats.
        assertTrue("the scan must see enough blocks to tell 24 floats from 20: " + blocks, blocks >= 5);
        // Two triangles per quad give 6 indices for each block; for example, 5 blocks render 30
        // indices.
        verify(mesh).render(GL10.GL_TRIANGLES, 0, blocks * 6);
    }

    @Test
    public void aLargeWindowOverDenseTerrainDrawsAsManyBlocksAsTheBuffersHold() throws Exception {
        room.getState().setGridBlocks(1, 0, 99, 40, 60, 0, 99);
        // A 3840 by 2160 view over the dense grid, together with editor mode set through
        // reflection to lift the distance limit, gives the scan more blocks than the buffers can
        // hold.
        Game.getInst().getCamera().getSize().set(3840, 2160); // as Game.resize sets it
        Game.getInst().getCamera().setTarget(false, new Vector3(3200, 3264, 3200));
        Field editorMode = Game.class.getDeclaredField("editorMode"); // F1: no distance limit
        editorMode.setAccessible(true);
        editorMode.set(Game.getInst(), true);
        BlockRenderer renderer = new BlockRenderer(false, Game.getInst().getCamera(), 1);
        List<Mesh> meshes = fixture.meshes.constructed();
        Mesh mesh = meshes.get(meshes.size() - 1);
        renderer.setEnabled(true);

        renderer.render();

        // The draw is capped at MAX_BLOCKS quads of 6 indices each.
        verify(mesh).render(GL10.GL_TRIANGLES, 0, BlockRenderer.MAX_BLOCKS * 6);
    }
}
