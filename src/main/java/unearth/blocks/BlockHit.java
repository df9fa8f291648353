/*
 * Carries the result of a hit test in one of two forms: a block with type, world position, face
 * and in-cell offset, or a sprite. toString reports the sprite whenever one is set, and the block
 * otherwise.
 */
package unearth.blocks;

import com.badlogic.gdx.math.Vector3;

import unearth.UnearthMath;
import unearth.sprites.Sprite;

/**
 * The result of a block hit test.
 */
public class BlockHit {

    public int type;
    /**
     * The actual location of the block in the world.
     */
    public Vector3 worldPos;
    public BlockSide side;
    public Vector3 innerPos;
    /**
     * Null for block hits.
     */
    public Sprite sprite;

    public BlockHit(int type, BlockSide side, Vector3 worldPos, Vector3 innerPos) {
        this.type = type;
        this.worldPos = worldPos;
        this.side = side;
        this.innerPos = innerPos;
    }

    /**
     * Leaves type at 0 (NONE) and the vectors null.
     */
    public BlockHit(Sprite sprite) {
        this.sprite = sprite;
    }

    @Override
    public String toString() {
        return sprite != null ?
                "sprite: " +
                        sprite + ", worldPos: " + UnearthMath.toStringInt(sprite.getWorldPos()) :
                "type: " + type + ", worldPos: " + UnearthMath.toStringInt(worldPos);
    }

}
