/*
 * Groups server entries under one scheme and host-port pair; the entries list is stored as passed.
 */
package app.licence2;

import java.util.ArrayList;

public final class ServerGroup {
    public final String scheme, hostPort;
    public final ArrayList entries;

    public ServerGroup(String scheme, String hostPort, ArrayList entries) {
        this.entries = entries;
        this.scheme = scheme;
        this.hostPort = hostPort;
    }
}
