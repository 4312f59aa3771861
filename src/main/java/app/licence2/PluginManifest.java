/*
 * Keeps a manifest's id, version, entry list and tag list. Of the constructor's eight arguments,
 * only those four are stored.
 */
package app.licence2;

import java.util.ArrayList;

public final class PluginManifest {
    /**
     * Lowercase dotted name of two or more segments, each starting with a letter, such as a.b or
     * com.example_1.
     */
    public static final h2.h_2 NAME_PATTERN = new h2.h_2("^[a-z][a-z0-9_]*(\\.[a-z][a-z0-9_]*)+$");
    /**
     * An '@' followed by 1 to 32 letters, digits or underscores.
     */
    public static final h2.h_2 HANDLE_PATTERN = new h2.h_2("^@[A-Za-z0-9_]{1,32}$");
    public final String id;
    public final int version;
    public final ArrayList entries;
    public final ArrayList tags;

    public PluginManifest(String id, int version, ArrayList entries, String text, ArrayList tags, String note, String detail, String hint) {
        this.id = id;
        this.version = version;
        this.entries = entries;
        this.tags = tags;
    }
}
