// Stand-in for androidx.webkit.WebViewAssetLoader (R8 name q1.b_2; a = the list of q1.a_2 path matchers, b = the response headers map)
package q1;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class b_2 {
    public static final Map b = new HashMap();
    public final List a;

    public b_2(List matchers) { this.a = matchers; }
}
