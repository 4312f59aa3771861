package app.licence2;

import java.util.ArrayList;

/** Notice of type "servers": further licence server base URLs. */
public final class ServerNotice extends SignedNotice {
    public final ArrayList hosts;

    public ServerNotice(String id, long iat, long exp, ArrayList hosts) {
        super(id, iat, exp);
        this.hosts = hosts;
    }
}
