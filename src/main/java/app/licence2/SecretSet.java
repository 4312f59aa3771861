/*
 * Holds a numeric id with a key and a value string, compared field by field and printed with all
 * three fields, the value included.
 */
package app.licence2;

import app.util.Hashing;
import kotlin.jvm.internal.Intrinsics;

public final class SecretSet extends NetworkUtils {
    public final String key;
    public final long id;
    public final String value;

    public SecretSet(long id, String key, String value) {
        this.id = id;
        this.key = key;
        this.value = value;
    }

    public final long getId() {
        return this.id;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SecretSet)) {
            return false;
        }
        SecretSet secretSet = (SecretSet) obj;
        // Compares id first, then key and value; Intrinsics.areEqual counts two nulls as equal.
        if (this.id != secretSet.id) {
            return false;
        }
        if (!Intrinsics.areEqual(this.key, secretSet.key)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.value, secretSet.value)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // The hash folds id and key through Hashing.combine and then adds the hash of value, so it
        // uses the same three fields as equals.
        return this.value.hashCode() + Hashing.combine(
            Long.hashCode(this.id) * 31, this.key, 31
        );
    }

    public final String toString() {
        return "SecretSet(id=" + this.id + ", key=" + this.key + ", value=" + this.value + ")";
    }
}
