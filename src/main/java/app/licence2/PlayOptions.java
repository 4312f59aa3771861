/*
 * Immutable playback options with value semantics. equals, hashCode and toString cover all eight
 * fields, and string fields are compared by content, with null allowed. The no-argument
 * constructor describes a live, non-HLS, non-seekable stream with a 500 ms start buffer, no user
 * agent, referer or sid, and a start position of 0.
 */
package app.licence2;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class PlayOptions {
    public static final int VERSION = 0;
    public final boolean live;
    public final String userAgent;
    public final String referer;
    public final boolean hls;
    public final int startBufferMs;
    public final String sid;
    public final boolean seekable;
    public final long startMs;

    static {
        // The listed keys follow the constructor's field order, with "type" in the place of hls.
        CollectionsKt.listOf(new String[]{"live", "userAgent", "referer", "type", "startBufferMs", "sid", "seekable", "startMs"});
    }

    public PlayOptions() {
        this(true, null, null, false, 500, null, false, 0L);
    }

    public PlayOptions(boolean live, String userAgent, String referer, boolean hls, int startBufferMs, String sid, boolean seekable, long startMs) {
        this.live = live;
        this.userAgent = userAgent;
        this.referer = referer;
        this.hls = hls;
        this.startBufferMs = startBufferMs;
        this.sid = sid;
        this.seekable = seekable;
        this.startMs = startMs;
    }

    @Override
    public final boolean equals(Object obj) {
        // Fields are compared in declaration order, and the first difference returns false.
        // Primitives use ==, and strings use null-safe content equality.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PlayOptions)) {
            return false;
        }
        PlayOptions other = (PlayOptions) obj;
        if (this.live != other.live) {
            return false;
        }
        if (!Intrinsics.areEqual(this.userAgent, other.userAgent)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.referer, other.referer)) {
            return false;
        }
        if (this.hls != other.hls) {
            return false;
        }
        if (this.startBufferMs != other.startBufferMs) {
            return false;
        }
        if (!Intrinsics.areEqual(this.sid, other.sid)) {
            return false;
        }
        if (this.seekable != other.seekable) {
            return false;
        }
        return this.startMs == other.startMs;
    }

    @Override
    public final int hashCode() {
        int hashCode = Boolean.hashCode(this.live);
        int hashCode2 = this.userAgent == null ? 0 : this.userAgent.hashCode();
        int hashCode3 = this.referer == null ? 0 : this.referer.hashCode();
        int hashCode4 = Boolean.hashCode(this.hls);
        // Folds the field hashes with multiplier 31 in declaration order, with null strings
        // counting as 0. This keeps the result consistent with equals.
        return (((((((((((((hashCode * 31) + hashCode2) * 31) + hashCode3) * 31) + hashCode4) * 31) + Integer.hashCode(this.startBufferMs)) * 31) + (this.sid != null ? this.sid.hashCode() : 0)) * 31) + Boolean.hashCode(this.seekable)) * 31) + Long.hashCode(this.startMs);
    }

    @Override
    public final String toString() {
        return "PlayOptions(live=" + this.live + ", userAgent=" + this.userAgent + ", referer=" + this.referer + ", hls=" + this.hls + ", startBufferMs=" + this.startBufferMs + ", sid=" + this.sid + ", seekable=" + this.seekable + ", startMs=" + this.startMs + ")";
    }
}
