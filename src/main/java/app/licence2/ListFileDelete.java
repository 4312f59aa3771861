/*
 * Wraps one id as a value type. Equality, hash and text form all come from id alone, so instances
 * with equal ids behave as the same key.
 */
package app.licence2;

import kotlin.jvm.internal.Intrinsics;

public final class ListFileDelete extends NetworkUtils {
    public final String id;

    public ListFileDelete(String id) {
        this.id = id;
    }

    public final String id() {
        return this.id;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ListFileDelete)) {
            return false;
        }
        return Intrinsics.areEqual(this.id, ((ListFileDelete) obj).id);
    }

    @Override
    public final int hashCode() {
        // id must be non-null here, although equals accepts null ids.
        return this.id.hashCode();
    }

    @Override
    public final String toString() {
        return "ListFileDelete(id=" + this.id + ')';
    }
}
