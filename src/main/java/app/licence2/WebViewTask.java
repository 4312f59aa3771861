package app.licence2;

import android.webkit.WebView;

import tv.playertv.app.MainActivity;

/**
 * kind 0 evaluates payload as JavaScript in the activity's WebView; any other kind forwards it as
 * a bridge message.
 */
public final class WebViewTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final String payload;

    public WebViewTask(MainActivity activity, String payload, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                WebView webView = this.activity.webView;
                webView.evaluateJavascript(this.payload, null);
                break;
            default:
                WebView webView2 = this.activity.webView;
                // Forwarded only while the page's current URL passes WebUrls.isAllowed; otherwise
                // the message is dropped without notice.
                if (WebUrls.isAssetUrl(webView2.getUrl())) {
                    this.activity.onBridgeMessage(this.payload);
                    break;
                }
                break;
        }
    }
}
