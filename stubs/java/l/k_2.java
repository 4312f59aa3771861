// Stand-in for the player engine (Media3 DataSpec): a = uri, d = request headers, e = position, f = length (-1 = unbounded).
package l;

import java.util.Collections;
import java.util.Map;

public final class k_2 {
    public final android.net.Uri a;
    public final Map d = Collections.emptyMap();
    public final long e = 0;
    public final long f = -1;

    public k_2(android.net.Uri uri) {
        a = uri;
    }
}
