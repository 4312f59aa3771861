/*
 * Value pairing a URL with its PlayOptions; equality, hashing and toString use exactly these two
 * fields.
 */
package app.licence2;

import kotlin.jvm.internal.Intrinsics;


public final class PlayRequest extends NetworkUtils {
    public final String url;
    public final PlayOptions opts;

    public PlayRequest(String url, PlayOptions opts) {
        this.url = url;
        this.opts = opts;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PlayRequest)) return false;
        PlayRequest that = (PlayRequest) o;
        if (!Intrinsics.areEqual(this.url, that.url)) return false;
        if (!Intrinsics.areEqual(this.opts, that.opts)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier combine: a url hash of 7 and an opts hash of 2 give 7*31+2 = 219,
        // matching equals on both fields.
        return (this.url.hashCode() * 31) + this.opts.hashCode();
    }

    @Override
    public final String toString() {
        return "Play(url=" + this.url + ", opts=" + this.opts + ")";
    }
}
