/*
 * Named text file with a type label. Content must be non-null and is checked in the constructor,
 * while name and type may be null.
 */
package app.licence2;

import kotlin.jvm.internal.Intrinsics;

public final class TextFile {
    public final String name;
    public final String type;
    public final String content;

    public TextFile(String name, String type, String content) {
        Intrinsics.checkNotNullParameter(content, "content");
        this.name = name;
        this.type = type;
        this.content = content;
    }
}
