package a0;

import app.licence2.NetworkDataSource;
import app.licence2.ServerGroup;

import java.util.Map;

/* The app's DataSource.Factory for a server group with a sensitive header: each source fetches through
   NetworkDataSource with the group, the User-Agent, the Referer and the group's other headers. */
public final class GroupSourceFactory implements l.g_2 {
    public final ServerGroup group;
    public final String userAgent;
    public final String referer;
    public final Map<String, String> headers;

    public GroupSourceFactory(ServerGroup group, String userAgent, String referer, Map<String, String> headers) {
        this.group = group;
        this.userAgent = userAgent;
        this.referer = referer;
        this.headers = headers;
    }

    @Override
    public l.c_2 a() {
        NetworkDataSource source = new NetworkDataSource(group, referer, userAgent);
        source.requestHeaders.putAll(headers);
        return source;
    }
}
