/*
 * Pairs a Scope state with a long timestamp in one immutable value.
 */
package app.licence2;

public final class StateSnapshot {
    public final Scope state;
    public final long timestamp;

    public StateSnapshot(Scope scope, long timestamp) {
        this.state = scope;
        this.timestamp = timestamp;
    }
}
