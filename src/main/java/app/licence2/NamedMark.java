/*
 * Value object wrapping a single name: equality, hash and string form all derive from that name
 * alone, so two marks with the same name are interchangeable as set or map keys.
 */
package app.licence2;

import kotlin.jvm.internal.Intrinsics;

/** A mark identified by its name. */
public final class NamedMark extends NetworkUtils {
    public final String name;
    public String getName() { return name; }
    public NamedMark(String name) {
        this.name = name;
    }
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof NamedMark)) return false;
        NamedMark o = (NamedMark) other;
        if (!Intrinsics.areEqual(name, o.name)) return false;
        return true;
    }
    @Override
    public int hashCode() { return name.hashCode(); }
    @Override
    public String toString() {
        return "Mark(name=" + name + ")";
    }
}
