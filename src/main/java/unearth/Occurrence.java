package unearth;

/**
 * When an event should occur. If Once, should remove trigger/command/event/etc
 * after occurring once.
 */
public enum Occurrence {
    On, Off, Once
}
