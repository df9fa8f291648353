/*
 * Answers spatial queries against the current room's EntityGrid, which is fetched from Game on
 * every call. It finds which block a screen point hits, which neighbouring cells can be stepped
 * onto, where a falling body lands, and whether a move is blocked. getWalkVector drives movement:
 * it offsets the position by direction times speed, then getWalkInfo tests the moved footprint
 * against sprites, then against blocks at its four corners, then for ground under those corners.
 * The collision tests record the sprite they hit in collidedSprites, which stays readable until
 * the next collision call clears it.
 */
package unearth.blocks;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.List;

import unearth.Camera;
import unearth.Direction;
import unearth.Game;
import unearth.Log;
import unearth.Settings;
import unearth.UnearthMath;
import unearth.sprites.CustomBoundingBox;
import unearth.sprites.Sprite;
import unearth.sprites.utility.SpriteException;
import unearth.state.EntityCell;
import unearth.state.EntityGrid;

public class BlockFinder {

    /**
     * getWalkVector zeroes the move for Nothing, BlockInPath and SpriteInPath, so only HasSurface
     * and SpriteUnderPath let a walk proceed.
     */
    public enum Directional {
        HasSurface, // Has surface below it.
        BlockInPath, // Block in the way.
        Nothing, // Nothing to stand on and block that would stop a fall.
        SameBlock,
        SpriteInPath, // Can not walk through the sprite.
        SpriteUnderPath // Can not walk on the sprite.
    }

    /**
     * newPos always holds the requested destination even when vector has been zeroed, so callers
     * must check directional or vector before moving.
     */
    public class WalkInfo {
        public Directional directional;
        public Vector3 newPos;
        public Vector3 vector;
    }

    /**
     * worldPos is the blocking cell for BlockInPath, and otherwise the cell beneath the target
     * cell.
     */
    public class DirectionalInfo {
        public Directional directional;
        public Vector3 worldPos;
    }

    /**
     * Rows are height layers and columns are the four horizontal neighbours. getNeighbours fills
     * yCount rows plus the one above them, so that total must stay at most 4.
     * The buffer is shared, which is why getNeighbours is synchronized.
     */
    Vector3[][] optionsBuffer = new Vector3[4][4];
    /**
     * Cleared at the start of each collision test and given at most one sprite, the first one hit.
     */
    private ArrayList<Sprite> collidedSprites = new ArrayList<>();
    /**
     * Only isBlockVisible reads this camera; findAtScreen2D projects with its own cam argument.
     */
    private Camera camera;

    public BlockFinder(Camera camera) {
        this.camera = camera;
    }

    public BlockHit findAtScreen2D(int x, int y, Camera cam) {

        // Number of scan steps: frustum depth divided by the 64-unit tile, truncated.
        final int maxDepth = (int) (cam.getFrustumDepth() / Block.TILE_SIZE);

        final float yIsometricOffset = 80.0f;
        // The touch point is pushed by the fat-finger setting plus the fixed isometric offset
        // before it is projected into the world.
        final float yOffset = Settings.inst().fatFinger + yIsometricOffset;

        final Vector2 pos = new Vector2(x, y);
        final Vector3 worldPos = UnearthMath.toWorldVector(pos, cam, maxDepth, yOffset);

        ArrayList<BlockHit> hits = scanDepth(maxDepth, worldPos, true);
        // scanDepth returns as soon as it records a hit, so the list holds zero or one entries and
        // this yields that hit or null.
        return hits.size() > 0 ? hits.get(0) : null;
    }

    public synchronized List<Vector3> getNeighboursForWalk(final Vector3 origin, Sprite ignoreSprite, final boolean ignoreFallThroughBlocks) {
        // Looks at the origin's own height, one layer, and requires the cell above each candidate
        // to be walkable.
        return getNeighbours(origin, 0, 1, true, ignoreSprite, ignoreFallThroughBlocks);
    }

    /**
     * Returns, for each of yCount layers starting yStart layers from origin, those of the four
     * horizontal neighbours that pass the block and sprite tests; coordinates are truncated to
     * ints.
     */
    public synchronized List<Vector3> getNeighbours(final Vector3 origin, final int yStart, final int yCount, final boolean checkSurfaceClear, Sprite ignoreSprite, final boolean ignoreFallThroughBlocks) {
        ArrayList<Vector3> result = new ArrayList<>();

        // Example: origin.y 128 with yStart -1 starts at y 64.
        int y = (int) (origin.y + (yStart * Block.WORLD_SIZE));
        // The extra layer gives each candidate row i a row i+1 above it, which the sprite check
        // reads even when checkSurfaceClear is off.
        int yMax = yCount + 1;

        // Calculate all the potential grid positions.
        for (int i = 0; i < yMax; i++) {
            // Column order is +z, +x, -z, -x, and accepted positions are added in that order
            // within each layer.
            optionsBuffer[i][0] = new Vector3((int) origin.x, y, (int) (origin.z + Block.WORLD_SIZE));
            optionsBuffer[i][1] = new Vector3((int) (origin.x + Block.WORLD_SIZE), y, (int) (origin.z));
            optionsBuffer[i][2] = new Vector3((int) origin.x, y, (int) (origin.z - Block.WORLD_SIZE));
            optionsBuffer[i][3] = new Vector3((int) (origin.x - Block.WORLD_SIZE), y, (int) origin.z);
            y += Block.WORLD_SIZE;
        }

        for (int i = 0; i < yCount; i++) {
            for (int j = 0; j < 4; j++) {

                Vector3 v = optionsBuffer[i][j];
                int type = getGrid().getWorldBlock(v);
                boolean blockUsable = true;

                Vector3 above = optionsBuffer[i + 1][j];
                if (checkSurfaceClear) {
                    int aboveType = getGrid().getWorldBlock(above);
                    // With the surface check on, a candidate counts only if the cell above it is
                    // empty.
                    blockUsable = Block.canWalkThrough(aboveType);
                }

                boolean walkThroughSprite = true;
                Vector3 blockSize = new Vector3(Block.WORLD_SIZE, Block.WORLD_SIZE, Block.WORLD_SIZE);
                // Any sprite other than ignoreSprite in the cube above the candidate makes the
                // step depend on no sprite in that cell being collidable.
                if (hasSprite(above, blockSize, ignoreSprite)) {
                    walkThroughSprite = canWalkThroughSpritesAt(ignoreSprite, above);
                }

                // False when a sprite in the candidate's own cell is collidable at its top.
                boolean fallThroughSprite = fallThroughSpritesAt(ignoreSprite, v);

                // A top-collidable sprite on the candidate lets it pass even with a block above,
                // while a collidable sprite above always rejects it. Example: surface check on,
                // block above, top-collidable sprite in the cell: blockUsable false,
                // fallThroughSprite false, so it is accepted if walkThroughSprite holds.
                if ((blockUsable || !fallThroughSprite) && walkThroughSprite) {
                    // With ignoreFallThroughBlocks set, any non-empty block is accepted. Otherwise
                    // only NORMAL is.
                    if (type != Block.NONE && ignoreFallThroughBlocks) {
                        result.add(v);
                    }
                    if (type == Block.NORMAL && !ignoreFallThroughBlocks) {
                        result.add(v);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns false at the first sprite other than ignoreSprite in the cell holding wp that is
     * collidable at its top; a null or empty cell gives true.
     */
    public boolean fallThroughSpritesAt(Sprite ignoreSprite, Vector3 wp) {
        EntityCell cell = getGrid().getWorldCell(wp);
        if (cell != null) {
            for (Sprite s : cell.getSprites()) {
                if (s.isCollidableAtTop() && s != ignoreSprite) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns false and logs the sprite's name at the first collidable sprite other than
     * ignoreSprite in wp's cell; a null cell gives true.
     */
    public boolean canWalkThroughSpritesAt(Sprite ignoreSprite, Vector3 wp) {
        EntityCell cell = getGrid().getWorldCell(wp);
        if (cell != null) {
            for (Sprite s : cell.getSprites()) {
                if (s.isCollidable() && s != ignoreSprite) {
                    Log.v("can not walk through sprite: " + s.getName());
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isBlockVisible(Vector3 worldPos) {
        // Visible means from the camera's height down to 128 units below it, inclusive. Example:
        // camera y 256 accepts blocks at y 128 through 256.
        return worldPos.y <= camera.getWorldPos().y &&
                worldPos.y >= camera.getWorldPos().y - (Block.TILE_SIZE * 2);
    }

    /**
     * Walks diagonally from startWorldPos for up to depth cells and returns a list holding the
     * first visible block face it meets, or an empty list.
     */
    public ArrayList<BlockHit> scanDepth(final int depth, final Vector3 startWorldPos, boolean blockSideTest) {

        final float x = startWorldPos.x;
        final float y = startWorldPos.y;
        final float z = startWorldPos.z;

        // Java remainders keep the coordinate's sign, so innerPos can be negative; the same vector
        // goes into every hit.
        final Vector3 innerPos = new Vector3(x % Block.TILE_SIZE, y % Block.TILE_SIZE, z % Block.TILE_SIZE);

        // x rounds up while y and z round down. Example: (100, 100, 100) gives cell (2, 1, 1).
        int dx = (int) Math.ceil(x / Block.TILE_SIZE);
        int dy = (int) Math.floor(y / Block.TILE_SIZE);
        int dz = (int) Math.floor(z / Block.TILE_SIZE);
        // A Top hit keeps a reference to this reused vector; returning right after the add stops
        // the next step from overwriting it.
        Vector3 worldPos = new Vector3();

        ArrayList<BlockHit> hits = new ArrayList<>();
        for (int d = 0; d < depth; d++) {

            int worldX = dx * Block.TILE_SIZE;
            int worldY = dy * Block.TILE_SIZE;
            int worldZ = dz * Block.TILE_SIZE;

            worldPos.set(worldX, worldY, worldZ);

            final int type = getGrid().getWorldBlock(worldX, worldY, worldZ);
            // An occupied cell outside the visible height window is passed through as if empty.
            if (type != Block.NONE && isBlockVisible(worldPos)) {
                hits.add(new BlockHit(type, BlockSide.Top, worldPos, innerPos));
                return hits;
            } else {
                if (blockSideTest) {
                    // Offset of the ray inside its cell on x and z, shifted into 0 to 63 for
                    // negative coordinates. Example: x -10 gives -10, then 54.
                    Vector3 offset = new Vector3(x % Block.TILE_SIZE, 0, z % Block.TILE_SIZE);
                    if (offset.x < 0) {
                        offset.x += Block.TILE_SIZE;
                    }
                    if (offset.z < 0) {
                        offset.z += Block.TILE_SIZE;
                    }
                    Vector3 point = new Vector3(worldX + offset.x, worldY, worldZ + offset.z);
                    // a and b are opposite corners of the cell's footprint; with a third corner
                    // each test forms a triangle that decides whether the point lies over that
                    // neighbour's face.
                    Vector3 a = new Vector3(worldX, worldY, worldZ + Block.TILE_SIZE);
                    Vector3 b = new Vector3(worldX + Block.TILE_SIZE, worldY, worldZ);

                    // The block behind the block our view is going through.
                    Vector3 behindVector = new Vector3(worldX - Block.TILE_SIZE, worldY, worldZ);
                    int behindType = getGrid().getWorldBlock(behindVector);

                    // Test if the point can be seen on the right side of the block behind.
                    if (behindType != Block.NONE) {
                        Log.v("p-in-poly left?");
                        Vector3 behindA = new Vector3(worldX, worldY, worldZ);
                        // Visibility is judged on the current cell, not on the neighbouring block
                        // that is reported.
                        if (UnearthMath.pointInTriangle(point, behindA, a, b) && isBlockVisible(worldPos)) {
                            Log.v("p-in-poly left!");
                            hits.add(new BlockHit(behindType, BlockSide.Left, behindVector, innerPos));
                            return hits;
                        }
                    }

                    // Test if the point can be seen on the front side of the block behind.
                    behindVector = new Vector3(worldX, worldY, worldZ + Block.TILE_SIZE);
                    behindType = getGrid().getWorldBlock(behindVector);
                    if (behindType != Block.NONE) {
                        Log.v("p-in-poly right?");
                        Vector3 behindA = new Vector3(worldX + Block.TILE_SIZE, worldY, worldZ + Block.TILE_SIZE);
                        if (UnearthMath.pointInTriangle(point, behindA, a, b) && isBlockVisible(worldPos)) {
                            Log.v("p-in-poly right!");
                            hits.add(new BlockHit(behindType, BlockSide.Right, behindVector, innerPos));
                            return hits;
                        }
                    }

                    // Test behind other block.
                    behindVector = new Vector3(worldX - Block.TILE_SIZE, worldY, worldZ + Block.TILE_SIZE);
                    behindType = getGrid().getWorldBlock(behindVector);
                    if (behindType != Block.NONE) {
                        Log.v("behind!");
                        Vector3 behindA = new Vector3(worldX + Block.TILE_SIZE, worldY, worldZ + Block.TILE_SIZE);
                        BlockSide side;
                        // For the diagonal neighbour the triangle only picks Left or Right; the
                        // hit then counts if the current cell is visible.
                        if (UnearthMath.pointInTriangle(point, behindA, a, b)) {
                            side = BlockSide.Left;
                        } else {
                            side = BlockSide.Right;
                        }
                        if (isBlockVisible(worldPos)) {
                            hits.add(new BlockHit(behindType, side, behindVector, innerPos));
                            return hits;
                        }
                    }
                }
                // Next cell along the view line: x and y go down and z goes up. Example: (2, 1, 1)
                // becomes (1, 0, 2).
                dx--;
                dy--;
                dz++;
            }

        }
        return hits;
    }

    /**
     * @param yLimit The maximum allowable difference between the source height and destination height.
     */
    public BlockHit findFallTarget(Vector3 worldPosition, int yLimit) {

        // Works on a copy so the caller's vector is not moved; the copy then drops one 64-unit
        // layer per loop.
        Vector3 pos = worldPosition.cpy();
        Vector3 innerPos = new Vector3(pos.x % Block.TILE_SIZE, pos.y % Block.TILE_SIZE, pos.z % Block.TILE_SIZE);

        BlockHit foundBlock = null;
        while (foundBlock == null) {
            pos.sub(0, Block.WORLD_SIZE, 0);
            // Example: from y 256 with yLimit 128 it checks 192 and 128, then returns null at 64.
            if (Math.abs(worldPosition.y - pos.y) > yLimit) {
                Log.w("gave up trying to find fall target");
                return null;
            }
            final int found = getGrid().getWorldBlock(pos);
            if (found != Block.NONE) {
                // The hit stores pos itself, which is not changed once the loop ends.
                foundBlock = new BlockHit(found, BlockSide.Top, pos, innerPos);
            }
        }

        Log.d("found fall target: " + foundBlock);
        return foundBlock;
    }

    public List<Vector3> getJoeyPutPositions() {
        return getSurroundingGridPositions(getOrePositions());
    }

    private List<Vector3> getSurroundingGridPositions(List<Vector3> source) {
        List<Vector3> target = new ArrayList<>();
        for (final Vector3 origin : source) {
            // Looks one layer below each origin, skips the clear-above test, ignores no sprite and
            // accepts only NORMAL blocks; duplicate positions from adjacent origins are kept.
            target.addAll(getNeighbours(origin, -1, 1, false, null, false));
        }
        return target;
    }

    private List<Vector3> getOrePositions() {

        List<Vector3> positions = new ArrayList<>();
        Vector3 playerGridPos = UnearthMath.toGridPos(Game.getInst().getPlayer().getWorldPos());
        Vector3 gridPos = new Vector3();

        // Covers 20 by 20 grid cells around the player's grid position at the player's height.
        for (int x = (int) (playerGridPos.x - 10); x < playerGridPos.x + 10; x++) {
            for (int z = (int) (playerGridPos.z - 10); z < playerGridPos.z + 10; z++) {
                gridPos.set(x, (int) playerGridPos.y, z);
            }
        }

        return positions;
    }

    public DirectionalInfo getInDirection(final Vector3 wp, final Direction direction) {
        // Works in grid units: steps one cell in the direction and reports BlockInPath with that
        // cell if it is not empty; otherwise it looks one cell lower and reports HasSurface or
        // Nothing with that lower cell.
        Vector3 gp = UnearthMath.toGridPos(wp);
        // Rounding turns the direction vector into a whole-cell offset.
        gp.add(UnearthMath.round(UnearthMath.directionToVector3(direction)));

        DirectionalInfo di = new DirectionalInfo();
        int blockInWay = getGridBlock(gp);

        if (!Block.canWalkThrough(blockInWay)) {
            di.worldPos = UnearthMath.toWorldPos(gp);
            di.directional = Directional.BlockInPath;
        } else {
            gp.sub(0, 1, 0);
            int block = getGridBlock(gp);
            di.worldPos = UnearthMath.toWorldPos(gp);

            if (block != Block.NONE) {
                di.directional = Directional.HasSurface;
            } else {
                di.directional = Directional.Nothing;
            }
        }

        return di;
    }

    public int getGridBlock(final Vector3 gp) {
        return getGrid().getGridBlock(gp);
    }

    public boolean hasSprite(final Vector3 wp, final Vector3 size, final Sprite ignoreSprite) {
        // True for any sprite other than ignoreSprite in the cells the box covers, collidable or
        // not; null cells are skipped.
        for (EntityCell cell : getGrid().getWorldCells(wp, size)) {
            if (cell == null)
                continue;

            for (Sprite s : cell.getSprites()) {
                if (s != ignoreSprite) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasSpriteType(final Vector3 wp, final Vector3 size, Class<?> t) {
        for (EntityCell cell : getGrid().getWorldCells(wp, size)) {
            if (cell == null)
                continue;

            for (Sprite s : cell.getSprites()) {
                // Compares exact runtime classes, so a subclass of t does not match.
                if (s.getClass() == t) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean collidesWithSprite(final Vector3 wp, final Vector3 size, final Sprite ignoreSprite) {
        collidedSprites.clear();
        for (EntityCell cell : getGrid().getWorldCells(wp, size)) {
            if (cell == null) {
                continue;
            }
            for (Sprite s : cell.getSprites()) {
                // Stops at the first colliding sprite, so collidedSprites ends with zero or one
                // entry.
                if (s != ignoreSprite && s.collides(wp, size)) {
                    collidedSprites.add(s);
                    return true;
                }
            }
        }
        return false;
    }

    public boolean collidesWithSpriteBelow(final Vector3 wp, final Vector3 size, final Sprite ignoreSprite) {
        collidedSprites.clear();
        final Vector3 below = wp.cpy().add(0, -Block.WORLD_SIZE, 0);
        for (EntityCell cell : getGrid().getWorldCells(below, size)) {
            if (cell == null) {
                continue;
            }
            for (Sprite s : cell.getSprites()) {
                // Cells come from one layer lower, but collidesAtTop is tested with the original
                // wp; hidden sprites never count.
                if ((s != ignoreSprite && s.collidesAtTop(wp, size)) && s.isVisible()) {
                    collidedSprites.add(s);
                    return true;
                }
            }
        }
        return false;
    }

    private EntityGrid getGrid() {
        // Fetched on each call, so every query uses whichever room is current.
        return Game.getRoomState().getGrid();
    }

    private boolean hasBlock(Vector3 worldPos) {
        return getGridBlock(UnearthMath.toGridPos(worldPos)) != Block.NONE;
    }

    public boolean hasBlockUnder(Vector3 worldPos) {
        return hasBlockUnder(worldPos, false);
    }

    /**
     * @param ignoreFallThroughBlocks Ignore blocks that the player can fall through if it falls on it.
     */
    public boolean hasBlockUnder(Vector3 worldPos, boolean ignoreFallThroughBlocks) {

        // Only the cell directly below is checked. With ignoreFallThroughBlocks only NORMAL counts
        // as ground; otherwise any non-empty type does. Example: FALL_THROUGH below gives false
        // with the flag and true without it.
        boolean result = true;
        Vector3 gp = UnearthMath.toGridPos(worldPos).sub(0, 1, 0);
        if (ignoreFallThroughBlocks) {
            if (getGridBlock(gp) != Block.NORMAL) {
                result = false;
            }
        } else {
            if (getGridBlock(gp) == Block.NONE) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Returns a WalkInfo object that can be a walkable state or a unwalkable state that contains the relevant
     * information about collisions.
     */
    public WalkInfo getWalkVector(Sprite sprite, Direction direction, Vector3 worldPosition, Vector3 worldSize, float speed) throws SpriteException {
        Vector3 vector = UnearthMath.directionToVector3(direction);
        vector.mul(speed);
        // newPos is computed before the vector may be zeroed, so it keeps the requested
        // destination.
        final Vector3 newPos = worldPosition.cpy().add(vector);

        WalkInfo wi = getWalkInfo(sprite, worldPosition, worldSize, direction, vector);
        wi.vector = vector;
        wi.newPos = newPos;

        if (wi.directional == Directional.Nothing ||
                wi.directional == Directional.BlockInPath ||
                wi.directional == Directional.SpriteInPath) {
            // wi.vector is the same object as vector, so the zeroed value is what callers read.
            wi.vector.set(0, 0, 0);
        }

        return wi;
    }

    private WalkInfo getWalkInfo(Sprite sprite, Vector3 worldPos, Vector3 worldSize, Direction direction, Vector3 vector) {

        // The four corners of the moved footprint on the x-z plane; the footprint's height does
        // not affect them.
        final Vector3 bottomLeft = worldPos.cpy().add(vector);
        final Vector3 bottomRight = bottomLeft.cpy().add(worldSize.x, 0, 0);
        final Vector3 topLeft = bottomLeft.cpy().add(0, 0, worldSize.z);
        final Vector3 topRight = bottomLeft.cpy().add(worldSize.x, 0, worldSize.z);

        WalkInfo wi = new WalkInfo();

        // Check for another sprite in the way we collide.
        if (collidesWithSprite(bottomLeft, worldSize, sprite)) {
            wi.directional = Directional.SpriteInPath;
        } else if (collidesWithSpriteBelow(bottomLeft, worldSize, sprite)) {
            wi.directional = Directional.SpriteUnderPath;
        } else {
            // Check for blocks we collide with.
            if (hasBlock(bottomLeft) || hasBlock(bottomRight) || hasBlock(topRight) || hasBlock(topLeft)) {
                // A custom bounding box in the way counts as a surface.
                if (hasSpriteType(bottomLeft, worldSize, CustomBoundingBox.class)) {
                    wi.directional = Directional.HasSurface;
                } else {
                    wi.directional = Directional.BlockInPath;
                }
            } else {
                // Check if sprites have a surface they fall on.
                if (hasBlockUnder(bottomLeft) && hasBlockUnder(bottomRight) && hasBlockUnder(topRight) && hasBlockUnder(topLeft)) {
                    wi.directional = Directional.HasSurface;
                } else {
                    wi.directional = Directional.Nothing;
                }
            }
        }

        return wi;
    }

    public ArrayList<Sprite> getCollidedSprites() {
        // Returns the live list, which the next collision test clears.
        return collidedSprites;
    }

    public void setCollidedSprites(ArrayList<Sprite> collidedSprites) {
        // After replacement, collision tests clear and fill the given list.
        this.collidedSprites = collidedSprites;
    }

}
