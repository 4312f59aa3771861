package requests;

import java.util.LinkedHashMap;

import app.licence2.ProxyHeaders;
import app.licence2.ServerGroup;
import kotlin.jvm.functions.Function1;

/* The /net request headers for one hop: User-Agent, Referer, the server group's headers that may go to this hop
   (ProxyHeaders.filterHeadersFor), and the page's Range. */
public final class RequestHeaders implements Function1 {
    public final String userAgent;
    public final String referer;
    public final String range;
    public final ServerGroup group;

    public RequestHeaders(String userAgent, String referer, String range, ServerGroup group) {
        this.userAgent = userAgent;
        this.referer = referer;
        this.range = range;
        this.group = group;
    }

    @Override
    public Object invoke(Object hop) {
        LinkedHashMap out = new LinkedHashMap();
        out.put("User-Agent", userAgent);
        if (referer != null) {
            out.put("Referer", referer);
        }
        if (group != null) {
            out.putAll(ProxyHeaders.filterHeadersFor(group, (String) hop));
        }
        if (range != null) {
            out.put("Range", range);
        }
        return out;
    }
}
