/*
 * One track described by its language and by supported and selected flags. It has value equality
 * over all three fields, and the language may be null.
 */
package app.licence2;

import kotlin.jvm.internal.Intrinsics;

public final class Track {
    public final String language;
    public final boolean supported;
    public final boolean selected;

    public Track(String language, boolean supported, boolean selected) {
        this.language = language;
        this.supported = supported;
        this.selected = selected;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Track)) {
            return false;
        }
        Track other = (Track) obj;
        // Language is compared null-safely by content, and the flags are compared directly.
        if (!Intrinsics.areEqual(this.language, other.language)) {
            return false;
        }
        if (this.supported != other.supported) {
            return false;
        }
        return this.selected == other.selected;
    }

    @Override
    public final int hashCode() {
        // Folds the three hashes with multiplier 31 in field order, with a null language counting
        // as 0, which keeps it consistent with equals.
        String language = this.language;
        int hashCode = (language == null ? 0 : language.hashCode()) * 31;
        int result = (Boolean.hashCode(this.supported) + hashCode) * 31;
        return Boolean.hashCode(this.selected) + result;
    }

    @Override
    public final String toString() {
        return "Track(language=" + this.language + ", supported=" + this.supported + ", selected=" + this.selected + ")";
    }
}
