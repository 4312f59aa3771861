/*
 * Mutable pair of a count and a byte total, both starting at zero.
 */
package app.licence2;

public final class TransferCounters {

    public int count;
    public long bytes;
}
