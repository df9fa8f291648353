/*
 * Names the block face a hit lands on: Top, Left or Right.
 */
package unearth.blocks;

public enum BlockSide {
    Top,
    Left,
    Right
}
