/*
 * Defines three fixed states that a value of this type can take.
 */
package app.licence2;

public enum PlayMode {
    PLAY,
    RESTART,
    INTERRUPTED
}
