package unearth.blocks;

import com.badlogic.gdx.math.Vector3;

import unearth.Game;

public class BlockProvider {

    /**
     * Adds a cuboid of blocks to the world where the x, y, z axis are the length, height, and depth
     * of the cuboid.
     *
     * @param start The world position to start from.
     * @param size  The size of the cuboid.
     * @param type  The type of block to add.
     */
    public void addCuboid(Vector3 start, Vector3 size, int type) {

        // The end bounds are inclusive, hence the minus one. A start x of 2 with size 3 fills 2 to
        // 4.
        Game.getRoomState().setGridBlocks(type,
                (int) start.x, (int) start.x + (int) size.x - 1,
                (int) start.y, (int) start.y + (int) size.y - 1,
                (int) start.z, (int) start.z + (int) size.z - 1);
    }

}
