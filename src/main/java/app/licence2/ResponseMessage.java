package app.licence2;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * code and items must be non-null. title, subtitle and note may be null.
 */
public final class ResponseMessage {
    public final String code;
    public final int count;
    public final boolean flagged;
    public final boolean ok;
    public final String note;
    public final List items;
    public final String subtitle;
    public final long timestamp;
    public final String title;

    public ResponseMessage(
        boolean ok, String code, long timestamp, boolean flagged,
        String title, String subtitle, List items, int count, String note
    ) {
        Intrinsics.checkNotNullParameter(code, "code");
        Intrinsics.checkNotNullParameter(items, "items");
        this.ok = ok;
        this.code = code;
        this.timestamp = timestamp;
        this.flagged = flagged;
        this.title = title;
        this.subtitle = subtitle;
        this.items = items;
        this.count = count;
        this.note = note;
    }

    // The mask bits select defaults for flagged (8), items (64) and count (128).
    public ResponseMessage(
        boolean ok, String code, long timestamp, boolean flagged,
        List items, int count, int mask
    ) {
        // This constructor always sets title, subtitle and note to "", and ignores any other mask
        // bits. For example, mask 192 sets items to CollectionsKt.emptyList() and count to 0, and keeps flagged.
        this(
            ok, code, timestamp,
            (mask & 8) != 0 ? false : flagged,
            "",
            "",
            (mask & 64) != 0 ? CollectionsKt.emptyList() : items,
            (mask & 128) != 0 ? 0 : count,
            ""
        );
    }
}
