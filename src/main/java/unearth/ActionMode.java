package unearth;

/**
 * The type of action the player can do.
 */
public enum ActionMode {
    /**
     * The four kinds of action a player can pick between.
     */
    Walk, Fire, Dig, Put
}
