/*
 * Receives messages from WebView JavaScript through postMessage and posts each one as a
 * WebViewTask to the activity's main handler.
 */
package app.licence2;

import android.webkit.JavascriptInterface;

import tv.playertv.app.MainActivity;

public final class JsBridge {

    public final MainActivity activity;

    public JsBridge(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @JavascriptInterface
    public final void postMessage(String message) {
        activity.mainHandler.post(new WebViewTask(activity, message, 1));
    }
}
