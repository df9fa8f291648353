package unearth;

// TODO move to sprite package

/**
 * How to spawn a cell in the level/matrix.
 */
public enum CellAction {
    Leave, Enter, Entered
}
