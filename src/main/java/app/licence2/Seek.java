/*
 * Command to seek to an absolute position in milliseconds. Equality depends only on that position.
 */
package app.licence2;

public final class Seek extends Command {
    public final long positionMs;

    public Seek(long positionMs) {
        this.positionMs = positionMs;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Seek)) {
            return false;
        }
        Seek other = (Seek) object;
        return positionMs == other.positionMs;
    }

    @Override
    public final int hashCode() {
        // Hashes only positionMs, matching equals, so equal seeks hash alike.
        return Long.hashCode(positionMs);
    }

    @Override
    public final String toString() {
        return "Seek(ms=" + positionMs + ")";
    }
}
