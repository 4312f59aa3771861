/*
 * Mutable holder for a long time value, an int count and a flag.
 */
package app.licence2;

public final class Checkpoint {
    public long timeMs;
    public int count;
    public boolean flagged;

    public Checkpoint() {
    }
}
