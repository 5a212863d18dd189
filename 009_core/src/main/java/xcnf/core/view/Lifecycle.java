package xcnf.core.view;

/**
 * The states of a view model from its creation to its destruction.
 */
public enum Lifecycle {
    /** created, in use */
    NEW,
    /** being destroyed, its listeners are being released */
    DESTROYING,
    /** destroyed, not to be used any more */
    DESTROYED
}
