/*
 * Holds block type constants and static lookups. getTexCoords maps a type number to the pixel
 * origin of its tile on an 8 by 8 texture page. canWalkThrough treats only empty space as
 * passable.
 */
package unearth.blocks;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import unearth.sprites.utility.SpriteException;

public class Block {
    public static final int TILE_SIZE = 64;
    public static final int RENDER_SIZE = 128;
    public static final int COLUMNS = 8;
    public static final int ROWS = 8;
    public static final int TILES_PER_PAGE = COLUMNS * ROWS;
    /**
     * WORLD_SIZE is the one-cell step in world units used by the neighbour and fall searches; the
     * screen scan steps by TILE_SIZE instead.
     */
    public static final int WORLD_SIZE = 64;
    public static final int HALF_WORLD_SIZE = 32;

    public static final int NONE = 0;

    // Ground blocks.
    public static final int NORMAL = 1;
    public static final int FALL_THROUGH = 2;

    public Vector3 worldPos;
    public int type;

    public Block(final int type, final Vector3 worldPos) {
        this.type = type;
        this.worldPos = worldPos;
    }

    public static Vector2 getTexCoords(final int type) throws SpriteException {
        return getTexCoords(type, RENDER_SIZE);
    }

    public static Vector2 getTexCoords(final int type, final int renderSize) throws SpriteException {
        // Types count from 1, so type 1 is index 0 and types past 64 wrap onto the same page
        // slots. Example: type 10 gives index 9, column 1, row 1, so (128, 128) at the default
        // render size; NONE gives index -1 and so (-128, 0).
        int index = (type - 1) % TILES_PER_PAGE;
        final int tx = (index % COLUMNS) * renderSize;
        final int ty = (index / COLUMNS) * renderSize;
        return new Vector2(tx, ty);
    }

    public static int getDigRemaining(final int type) throws SpriteException {
        return 0;
    }

    public static boolean canWalkThrough(final int type) {
        // Only NONE is passable, so a FALL_THROUGH block stops a walker here just as NORMAL does.
        return type == NONE;
    }

}
