/*
 * Carries a payload to the activity's WebView: kind 0 evaluates it as JavaScript, while any other
 * kind hands it to onBridgeMessage.
 */
package app.licence2;

import tv.playertv.app.MainActivity;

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
                // Passing a null callback discards the script's result.
                this.activity.webView.evaluateJavascript(this.payload, null);
                break;
            default:
                // Forwarded only while the page's current URL passes WebUrls.isAssetUrl; otherwise
                // the message is dropped without notice.
                if (WebUrls.isAssetUrl(this.activity.webView.getUrl())) {
                    this.activity.onBridgeMessage(this.payload);
                    break;
                }
                break;
        }
    }
}
