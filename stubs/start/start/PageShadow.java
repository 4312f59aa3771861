// Start runner (stands in for the page's script): prints each event the app evaluates in the WebView as one JSON line.
package start;

import android.webkit.ValueCallback;
import android.webkit.WebView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class PageShadow extends ShadowWebView {
    static final String CALL = "window.ptEvent&&ptEvent(";

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        if (script.startsWith(CALL)) System.out.println(script.substring(CALL.length(), script.length() - 1));
    }
}
