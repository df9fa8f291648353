package unearth;

/**
 * Simple enum for direction.
 */
public enum Direction {
    /**
     * The eight compass directions, listed clockwise from North.
     */
    North, NorthEast, East, SouthEast, South, SouthWest, West, NorthWest
}
