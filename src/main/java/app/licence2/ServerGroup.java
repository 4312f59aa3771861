package app.licence2;

import java.util.ArrayList;

/**
 * Keeps the given entries list itself, not a copy, so later changes by the caller show here.
 */
public final class ServerGroup {
    public final String label, value;
    public final ArrayList entries;

    public ServerGroup(String label, String value, ArrayList entries) {
        this.entries = entries;
        this.label = label;
        this.value = value;
    }
}
