/*
 * Builds and draws the visible block terrain as batched textured quads, with one mesh and vertex
 * buffer per texture page. A scan walks a staggered grid of columns around the camera and looks up
 * each block in the room state. For each block it appends a four-vertex quad with distance-based
 * grey shading to the page's buffer, and that buffer is then uploaded to the mesh. render draws as
 * many quads as the last scan wrote, scanning first if no scan has run, and update rescans at most
 * once per SCAN_INTERVAL milliseconds. Nothing is scanned or drawn while enabled is false, which
 * is its initial value.
 */
package unearth.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Mesh.VertexDataType;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import unearth.Camera;
import unearth.Game;
import unearth.Log;
import unearth.UnearthMath;
import unearth.blocks.Block;
import unearth.sprites.utility.SpriteException;
import unearth.sprites.utility.VisibilityInfo;

public class BlockRenderer {

    public static final int SCAN_INTERVAL = 100;
    public static final int MAX_BLOCKS = 3000;
    public static final int MAX_DISTANCE = 12;
    /**
     * getTexPagesNumber returns 1, so there is a single page and only texture[0] is loaded.
     */
    public static final int TEX_PAGES = getTexPagesNumber();

    private final Mesh[] mesh;
    private final int blockSize;
    private final Camera camera;
    /**
     * Each page holds 24 floats per block (4 vertices of x, y, z, packed colour, u, v).
     * vertexIndex[page] is the next free float and blockCount[page] is the number of quads
     * written.
     */
    private final float[][] vertexBuffer;
    private Texture[] texture;
    private int[] vertexIndex;
    private int[] blockCount;
    private int border;
    private long lastScan;
    /**
     * Reused scratch vectors for the world and render position of the block being tested.
     */
    private Vector3 rp = new Vector3();
    private Vector3 wp = new Vector3();
    private boolean enabled;
    private final float invTexWidth;
    private final float invTexHeight;
    private boolean scanned;

    private static final int SCAN_START_X = 1;
    private static final int SCAN_START_Y = 1;
    private static final int SCAN_END_X = 4;
    private static final int SCAN_END_Y = 4;

    public BlockRenderer(boolean expandXZ, Camera camera, int border) {
        blockSize = 128;
        this.camera = camera;
        this.border = border;

        // Texture coordinates are given in texels of a 1024x1024 atlas, and these factors scale
        // them to the 0..1 range.
        invTexWidth = 1f / 1024f;
        invTexHeight = 1f / 1024f;

        mesh = new Mesh[TEX_PAGES];
        for (int i = 0; i < TEX_PAGES; i++) {
            mesh[i] = createMesh();
        }

        vertexBuffer = new float[TEX_PAGES][];
        for (int i = 0; i < TEX_PAGES; i++) {
            // 4 vertices of 6 floats per block
            vertexBuffer[i] = new float[24 * MAX_BLOCKS];
        }
        // All pages share one index array because every quad uses the same pattern.
        short[] indices = createIndices();
        for (int i = 0; i < TEX_PAGES; i++) {
            mesh[i].setIndices(indices);
        }
        texture = new Texture[TEX_PAGES];

        texture[0] = Game.getInst().getTextures().get("editor");

        vertexIndex = new int[TEX_PAGES];
        blockCount = new int[TEX_PAGES];
        lastScan = System.currentTimeMillis();
    }

    private static int getTexPagesNumber() {
        return 1;
    }

    private Mesh createMesh() {
        return new Mesh(VertexDataType.VertexArray, false, 4 * MAX_BLOCKS,
                6 * MAX_BLOCKS,
                new VertexAttribute(Usage.Position, 3, "a_position"),
                new VertexAttribute(Usage.ColorPacked, 4, "a_color"),
                new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoords"));
    }

    public void update() throws SpriteException {
        // Rescans only once SCAN_INTERVAL ms have passed since the previous scan finished.
        if (enabled && System.currentTimeMillis() - lastScan > SCAN_INTERVAL) {
            scan();
        }
    }

    public void render() throws SpriteException {
        if (enabled) {
            if (!scanned) {
                scan();
            }
            Gdx.gl.glEnable(GL10.GL_TEXTURE_2D);
            for (int i = 0; i < TEX_PAGES; i++) {
                texture[i].bind();
                // Each block takes 24 floats and needs 6 indices, so only the quads written by the
                // last scan are drawn and any leftover buffer data past them is not.
                int blocks = vertexIndex[i] / 24;
                mesh[i].render(GL10.GL_TRIANGLES, 0, blocks * 6);
            }
            Gdx.gl.glDisable(GL10.GL_TEXTURE_2D);
        }
    }

    public void scan() throws SpriteException {
        for (int i = 0; i < TEX_PAGES; i++) {
            scan(i);
        }
    }

    public void scan(int index) throws SpriteException {
        if (enabled) {
            Log.v("scanning blocks, index=%d", index);

            // Kept so the tail left over from a larger previous scan can be zeroed below.
            int lastVertexIndex = vertexIndex[index];

            long startTime = System.currentTimeMillis();
            // This clears the counters of every page, not just this one, and the grid scan below
            // refills whichever pages its blocks map to.
            resetScan();

            Vector2 camSize = camera.getSize();
            Vector3 camPos = camera.getWorldPos();

            // figure out how many blocks visible for both axes
            int hBlocks = (int) (camSize.x / blockSize) + SCAN_END_X;
            // Blocks are 128 units wide but 64 high on screen, plus margins. For example, an
            // 800x480 view gives hBlocks = 800/128=6 +4 +1 = 11 and vBlocks = 480/64=7 +4 = 11.
            int vBlocks = (int) (camSize.y / (blockSize / 2)) + SCAN_END_Y;
            hBlocks = hBlocks + 1;

            // scan through the columns in direction 1, then direction 2
            scan(camPos, hBlocks, vBlocks);

            // Zeroes the floats between the new and old end so stale quads do not stay in the
            // array that is uploaded next.
            if (lastVertexIndex > vertexIndex[index]) {
                Log.v("clearing vertex buffer garbage, index=%d", index);
                for (int i = vertexIndex[index]; i < lastVertexIndex; i++) {
                    vertexBuffer[index][i] = 0f;
                }
            }

            // Uploads the whole buffer, not only the part in use.
            mesh[index].setVertices(vertexBuffer[index]);

            // Set by any page's scan; from then on render no longer forces scans and relies on
            // update.
            scanned = true;

            lastScan = System.currentTimeMillis();
            long t = System.currentTimeMillis() - startTime;
            Log.v("scan, index=%d time=%dms, blocks=%d, vertices=%d", index, t,
                    blockCount[index], vertexIndex[index]);
        }
    }

    /**
     *
     * @param camPos The position of the camera in world units
     * @param hBlocks The horizontal amount of blocks (blocks that appear on the same horizontal plane
     * in projection) excluding border, where the width of a block is 2.
     * @param vBlocks The vertical amount of blocks where the height of a block is 1.
     * @throws SpriteException
     */
    private void scan(Vector3 camPos, int hBlocks, int vBlocks) throws SpriteException {
        // starting position in blocks (isometric)
        Vector3 start = new Vector3(camPos);
        // Converts the camera position into 64-unit grid cells, rounding each axis to the nearest
        // cell.
        start.div(blockSize / 2);
        start.x = Math.round(start.x);
        start.y = Math.round(start.y);
        start.z = Math.round(start.z);

        // adjust start to corner of screen, pretend camera is at origo
        start.x += vBlocks / 2 - hBlocks / 2 - 1;
        // Moves the start to the grid corner of the view. With hBlocks=vBlocks=11 this is x-1 and
        // z-9 from the camera cell, before the border shift.
        start.z -= (vBlocks / 2 + hBlocks / 2 - 1);

        // skip border blocks
        start.x -= border;

        // horizontal dimension gets extended by border
        hBlocks += border;

        // add 1 block on the y axis for interpolation room above the player
        start.y += 1;

        // gp is mutated for every column and drawBlock lowers its y, so x, y and z are all
        // reassigned before each call.
        Vector3 gp = new Vector3(start);

        // scan through the columns in direction 1, then direction 2
        for (int y = 0; y < vBlocks; y++) {
            // Direction 1 : \
            for (int x = 0; x < hBlocks; x++) {
                // test for each block in column
                gp.x = start.x + x - y;
                // Each step in x moves +1 in both x and z, and each step in y moves -1 in x and +1
                // in z. Each row is therefore a diagonal line of columns, and successive rows
                // advance across the view.
                gp.z = start.z + x + y;
                gp.y = start.y;
                drawBlock(gp);
            }

            // Direction 2 : /
            for (int x = 0; x < hBlocks-1; x++) {
                gp.x = start.x + x - y;
                // The extra +1 in z places these columns between those of direction 1, so each row
                // tests 2*hBlocks-1 columns.
                gp.z = start.z + x + y + 1;
                gp.y = start.y;
                drawBlock(gp);
            }
        }
    }

    /**
     * Tests five consecutive levels of one column, from gp.y down to gp.y-4, and emits a quad for
     * each non-empty block in range, so higher blocks are written first.
     */
    private void drawBlock(Vector3 gp) throws SpriteException {

        // walk down the column from the top
        for (int teleportDown = 0; teleportDown <= 4; teleportDown++) {


            // Converts the grid cell back to world units (64 per cell), then to a render position.
            wp.set(gp).mul(blockSize / 2);
            rp.set(UnearthMath.toRenderPos(wp));

            VisibilityInfo info = new VisibilityInfo();
            info.distance = Game.getInst().getCamera().getWorldPos().dst(wp);
            info.visible = true;
            // Type 0 means empty and is never drawn.
            info.type = Game.getRoomState().getWorldBlock(wp);

            int type = info.type;
            float maxDistance = 48 * 16;
            boolean editor = Game.getInst().isEditorMode();

            // Outside the editor, blocks 768 or more units from the camera are skipped; the editor
            // draws every distance at full brightness.
            if ((info.distance < maxDistance || editor) && type != 0) {
                float colour;
                if (editor) {
                    colour = 1f;
                } else {
                    // Brightness fades linearly with distance and is clamped at 0.1 from below.
                    // For example, 384 units gives 0.5, while 720 units gives 0.0625, which is
                    // raised to 0.1.
                    colour = 1f - (info.distance / maxDistance);
                }
                if (colour < 0.1f) {
                    colour = 0.1f;
                }

                // Packed into one float for the ColorPacked attribute.
                float brightness = Color.toFloatBits(colour, colour, colour, 1f);
                drawBlock(rp, brightness, type);
            }

            gp.y -= 1;
        }
    }

    /**
     * Frees the meshes only; the textures come from the shared provider and are not disposed here.
     */
    public void dispose() {
        for (int i = 0; i < TEX_PAGES; i++) {
            mesh[i].dispose();
        }
    }

    /**
     * Two triangles per quad, 0-1-2 and 2-3-0, offset by 4 per block. The largest index is
     * 4*3000-1 = 11999, which fits in a short.
     */
    private short[] createIndices() {
        short[] indices = new short[6 * MAX_BLOCKS];
        int i = 0;
        for (int n = 0; n < MAX_BLOCKS; n++) {
            int offset = n * 4;
            indices[i++] = (short)(0 + offset);
            indices[i++] = (short)(1 + offset);
            indices[i++] = (short)(2 + offset);
            indices[i++] = (short)(2 + offset);
            indices[i++] = (short)(3 + offset);
            indices[i++] = (short)(0 + offset);
        }
        return indices;
    }

    private void drawBlock(Vector3 p, float brightness, int type) throws SpriteException {
        // Render positions are truncated to whole units.
        int x = (int) p.x;
        int y = (int) p.y;
        int z = (int) p.z;
        Vector2 tv = Block.getTexCoords(type);
        // Types start at 1, so type 1 is the first tile of page 0. The page indexes the per-page
        // arrays and must be below TEX_PAGES.
        int page = (type - 1) / Block.TILES_PER_PAGE;
        drawBlock(x, y, z, (int) tv.x, (int) tv.y, brightness, page);
    }

    private void drawBlock(int x, int y, int z, int tx, int ty, float brightness, int page) {
        // The buffers hold MAX_BLOCKS blocks; blocks past that are not drawn.
        if (blockCount[page] >= MAX_BLOCKS) {
            return;
        }
        // The quad then spans y-32 to y+96 relative to the block's render position.
        y -= 32;

        // Vertices go top-right, top-left, bottom-left, bottom-right, matching the index pattern.
        // The top edge samples ty and the bottom edge ty+128, so with tx=256 and ty=128, u runs
        // from 0.25 to 0.375 and v from 0.125 to 0.25.
        addVertex(page, (x + blockSize));
        addVertex(page, (y + blockSize));
        addVertex(page, z);
        addVertex(page, brightness);
        addVertex(page, (invTexWidth * (tx + blockSize)));
        addVertex(page, (invTexHeight * ty));

        addVertex(page, x);
        addVertex(page, (y + blockSize));
        addVertex(page, z);
        addVertex(page, brightness);
        addVertex(page, (invTexWidth * tx));
        addVertex(page, (invTexHeight * ty));

        addVertex(page, x);
        addVertex(page, y);
        addVertex(page, z);
        addVertex(page, brightness);
        addVertex(page, (invTexWidth * tx));
        addVertex(page, (invTexHeight * (ty + blockSize)));

        addVertex(page, (x + blockSize));
        addVertex(page, y);
        addVertex(page, z);
        addVertex(page, brightness);
        addVertex(page, (invTexWidth * (tx + blockSize)));
        addVertex(page, (invTexHeight * (ty + blockSize)));

        blockCount[page]++;
    }

    /**
     * Resets only the counters; old data stays in the buffers until it is overwritten or zeroed by
     * scan.
     */
    private void resetScan() {
        for (int i = 0; i < TEX_PAGES; i++) {
            blockCount[i] = 0;
            vertexIndex[i] = 0;
        }
    }

    private void addVertex(int page, float value) {
        // Writes one float and advances the page's cursor; the MAX_BLOCKS check in drawBlock keeps
        // this within the buffer.
        vertexBuffer[page][vertexIndex[page]++] = value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
